/*
 * Describes one guide page: title and subtitle drawables, an image URL and an int guideInfo. It
 * parcels these four fields in declaration order and reads them back in the same order.
 */
package com.jaldevel.drive.vip.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes

data class PageGuideInfo(
    @DrawableRes val titleResId: Int,//标题
    val imgResUrl: String,//图片资源链接
    @DrawableRes val subTitleResId: Int,//子标题
    val guideInfo: Int) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(titleResId)
        parcel.writeString(imgResUrl)
        parcel.writeInt(subTitleResId)
        parcel.writeInt(guideInfo)
    }

    companion object CREATOR : Parcelable.Creator<PageGuideInfo> {
        override fun createFromParcel(parcel: Parcel) = readFromParcel(parcel)

        override fun newArray(size: Int) = newPageGuideInfoArray(size)

        private fun readFromParcel(parcel: Parcel) =
            PageGuideInfo(parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt())

        private fun newPageGuideInfoArray(size: Int): Array<PageGuideInfo?> {
            return arrayOfNulls(size)
        }
    }
}
