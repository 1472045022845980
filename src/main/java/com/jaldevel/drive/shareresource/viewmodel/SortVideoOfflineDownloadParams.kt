/*
 * Describes one downloadable video as a Parcelable. It holds the url, type, size, duration and
 * title, formats duration and size into display text, and classifies the video by its type string.
 * writeToParcel and CREATOR must keep the same field order.
 */
package com.jaldevel.drive.shareresource.viewmodel

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.util.FileSizeFormatter

data class SortVideoOfflineDownloadParams(
    val url: String,
    val type: String = "",
    val size: Long = 0L,
    val duration: Long = 0L,
    var title: String = ""
) : Parcelable {

    /**
     * Lazy and computed once; safe to cache because duration and size are vals.
     */
    val formatDuration: String by lazy { DurationFormatter.formatDuration(duration) }

    val formatSize: String by lazy { FileSizeFormatter.formatFileSize(size) }

    fun checkIsVideo() = checkIsMp4() || checkIsM3u8()

    fun checkIsMp4() = "mp4".equals(type, true)

    fun checkIsM3u8() = "m3u8".equals(type, true)

    /**
     * Title "clip" with type "mp4" gives "clip.mp4"; an empty type leaves a trailing dot.
     */
    fun nameWithExt() = "$title.$type"

    fun changeTitle(name: String) {
        title = name
    }

    override fun describeContents(): Int = 0

    /**
     * Order written here (url, type, size, duration, title) must match the reads in
     * createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(url)
            writeString(type)
            writeLong(size)
            writeLong(duration)
            writeString(title)
        }
    }

    companion object CREATOR : Parcelable.Creator<SortVideoOfflineDownloadParams> {
        override fun createFromParcel(parcel: Parcel): SortVideoOfflineDownloadParams {
            with(parcel) {
                // The !! reads rely on the three strings having been written from non-null
                // properties.
                return SortVideoOfflineDownloadParams(
                    readString()!!,
                    readString()!!,
                    readLong(),
                    readLong(),
                    readString()!!,
                )
            }
        }

        override fun newArray(size: Int): Array<SortVideoOfflineDownloadParams?> {
            return arrayOfNulls(size)
        }
    }
}
