/*
 * Carries a banner's image URL, title, subtitle and video URL across Android Parcel boundaries
 * using hand-written Parcelable code. All four fields are nullable strings, written and read in
 * the same fixed order.
 */
package com.cyviren.compass.home.homecard.model

import android.os.Parcel
import android.os.Parcelable

data class ThirdVideoActivityBanner(
    val imageUrl: String?,
    val title: String?,
    val titleSub: String?,
    val videoUrl: String?
) : Parcelable {

    /**
     * The order must match createFromParcel, or the fields are swapped on read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imageUrl)
        parcel.writeString(title)
        parcel.writeString(titleSub)
        parcel.writeString(videoUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR, the field Android requires for rebuilding a Parcelable.
     */
    companion object CREATOR : Parcelable.Creator<ThirdVideoActivityBanner> {
        override fun createFromParcel(parcel: Parcel): ThirdVideoActivityBanner {
            return ThirdVideoActivityBanner(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ThirdVideoActivityBanner?> {
            return arrayOfNulls(size)
        }
    }
}
