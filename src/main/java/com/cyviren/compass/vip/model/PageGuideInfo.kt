/*
 * Carries a page guide's title and subtitle resource ids, an image URL and an int guideInfo across
 * Android components as a Parcelable; createFromParcel reads the four values back in the order
 * writeToParcel writes them: int, string, int, int.
 */
package com.cyviren.compass.vip.model

import android.os.Parcel
import android.os.Parcelable

data class PageGuideInfo(
    val titleResId: Int,
    val imgResUrl: String,
    val subTitleResId: Int,
    val guideInfo: Int
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(titleResId)
        parcel.writeString(imgResUrl)
        parcel.writeInt(subTitleResId)
        parcel.writeInt(guideInfo)
    }

    companion object CREATOR : Parcelable.Creator<PageGuideInfo> {
        override fun createFromParcel(parcel: Parcel): PageGuideInfo {
            // The readString()!! call throws if the parcel holds a null string at that position.
            return PageGuideInfo(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<out PageGuideInfo?> {
            return arrayOfNulls<PageGuideInfo>(size)
        }
    }
}
