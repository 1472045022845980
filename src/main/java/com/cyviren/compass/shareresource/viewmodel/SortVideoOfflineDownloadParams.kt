/*
 * Holds one offline video download's URL, type, byte size, duration and editable title, and can be
 * passed between Android components as a Parcelable. The type checks and display strings read
 * these fields. The parcel write and read steps must keep the same field order.
 */
package com.cyviren.compass.shareresource.viewmodel

import android.os.Parcel
import android.os.Parcelable
import com.cyviren.compass.util.FileSizeFormatter

data class SortVideoOfflineDownloadParams(
    val url: String,
    val type: String = "",
    val size: Long = 0L,
    val duration: Long = 0L,
    var title: String = ""
) : Parcelable {

    fun changeTitle(name: String) {
        title = name
    }

    fun checkIsM3u8(): Boolean {
        // This match ignores case, so "M3U8" and "m3u8" both count, while the empty default type
        // matches neither check.
        return type.equals("m3u8", ignoreCase = true)
    }

    fun checkIsMp4(): Boolean {
        return type.equals("mp4", ignoreCase = true)
    }

    fun checkIsVideo(): Boolean {
        return checkIsMp4() || checkIsM3u8()
    }

    fun getFormatDuration(): String {
        return formatDurationLazy
    }

    fun getFormatSize(): String {
        return formatSizeLazy
    }

    /**
     * Formatted once on first access; size and duration are vals, so the cached text never goes
     * stale.
     */
    private val formatDurationLazy by lazy { DurationFormatter.formatDuration(duration) }

    private val formatSizeLazy by lazy { FileSizeFormatter.formatSize(size) }

    fun nameWithExt(): String {
        // Uses the current title, so a rename through changeTitle shows here; for example, title
        // "clip" and type "mp4" give "clip.mp4".
        return "$title.$type"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Order url, type, size, duration, title must match the reads in createFromParcel.
        out.writeString(url)
        out.writeString(type)
        out.writeLong(size)
        out.writeLong(duration)
        out.writeString(title)
    }

    class ParamsCreator : Parcelable.Creator<SortVideoOfflineDownloadParams> {
        override fun createFromParcel(parcel: Parcel): SortVideoOfflineDownloadParams {
            return SortVideoOfflineDownloadParams(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<SortVideoOfflineDownloadParams?> {
            return arrayOfNulls(size)
        }

    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SortVideoOfflineDownloadParams> = ParamsCreator()
    }
}
