/*
 * An immutable holder for a banner's image URL, title, subtitle and video URL, all nullable, made
 * Parcelable by hand. The writer and the creator must keep the same field order.
 */
package com.jaldevel.drive.home.homecard.model

import android.os.Parcel
import android.os.Parcelable

data class ThirdVideoActivityBanner(
    val imageUrl: String?,
    val title: String?,
    val titleSub: String?,
    val videoUrl: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        with(parcel) {
            // Written in constructor order. createFromParcel reads the four strings back
            // positionally, and null values survive the round trip.
            writeString(imageUrl)
            writeString(title)
            writeString(titleSub)
            writeString(videoUrl)
        }
    }

    class ThirdVideoActivityBannerCreator : Parcelable.Creator<ThirdVideoActivityBanner> {
        override fun createFromParcel(source: Parcel): ThirdVideoActivityBanner {
            return with(source) {
                // The four readString calls run left to right and map onto imageUrl, title,
                // titleSub and videoUrl.
                ThirdVideoActivityBanner(
                    readString(),
                    readString(),
                    readString(),
                    readString()
                )
            }
        }

        override fun newArray(size: Int): Array<ThirdVideoActivityBanner?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * The static CREATOR field required for Parcelable lookup.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ThirdVideoActivityBanner> = ThirdVideoActivityBannerCreator()
    }
}
