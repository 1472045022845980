/*
 * Describes one media stream entry and flattens it into a Parcel as four strings, one long and one
 * double.
 */
package com.jaldevel.drive.sniffer.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable

data class MediaEntity(
    val format_id: String = "",
    // 文件的媒体格式
    val ext: String = "",
    // 清晰度分辨率
    val resolution: String = "",
    // 媒体资源地址
    val url: String = "",
    // 媒体资源大小
    val size: Long = 0L,
    val tbr: Double = 0.0,
): Parcelable {
    class MediaEntityCreator : Parcelable.Creator<MediaEntity> {
        /**
         * Fields are read in exactly the order that writeToParcel writes them. Reordering either
         * side would shift every later value. Each !! throws if that string was written as null.
         */
        override fun createFromParcel(parcel: Parcel) = MediaEntity(
            format_id = parcel.readString()!!,
            ext = parcel.readString()!!,
            resolution = parcel.readString()!!,
            url = parcel.readString()!!,
            size = parcel.readLong(),
            tbr = parcel.readDouble()
        )

        override fun newArray(size: Int) = arrayOfNulls<MediaEntity>(size)
    }

    companion object {
        @JvmField
        val CREATOR = MediaEntityCreator()
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(format_id)
        writeString(ext)
        writeString(resolution)
        writeString(url)
        writeLong(size)
        writeDouble(tbr)
    }

}
