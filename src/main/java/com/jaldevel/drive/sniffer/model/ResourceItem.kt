/*
 * Holds metadata for one network resource, derives display strings from it, classifies it by its
 * type field and flattens it to and from an Android Parcel. The formatted strings are computed
 * lazily on first access and then cached. Each of their sources is a val, so the cache never goes
 * stale. The Parcel write and read sequences must list the fields in the same order.
 */
package com.jaldevel.drive.sniffer.model

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.sniffer.http.isImageMimeType
import com.jaldevel.drive.sniffer.util.formatBitrate
import com.jaldevel.drive.sniffer.util.formatDuration
import com.jaldevel.drive.sniffer.util.formatSize

data class ResourceItem(
    val url: String,
    val type: String = "",
    val size: Long = 0,
    val duration: Long = 0,
    var title: String = "",
    val width: Int = 0,
    val height: Int = 0,
    val mimeType: String = "",
    val thumbnails: String = "",
    // 音频流码率
    val averageBitrate: Double = 0.0,
    val isAdaptiveStream: Boolean = false
) : Parcelable, INetResource {

    /**
     * Uses height only: height 720 gives "720P", and zero gives an empty string.
     */
    val resolution: String get() = if (height != 0) "${height}P" else ""

    fun changeTitle(name: String) {
        title = name
    }

    val formatDuration: String by lazy { duration.formatDuration() }
    val formatSize: String by lazy { size.formatSize() }
    val formatAudioTbrQuality: String by lazy { averageBitrate.formatBitrate() }
    /**
     * Images show both sides, such as "1920x1080". Other media show the smaller side with P, so
     * 1920x1080 gives "1080P". A zero side gives "--".
     */
    val formatResolution: String by lazy {
        if (mimeType.isImageMimeType()) {
            if (width == 0 || height == 0) "--" else "${width}x$height"
        } else {
            if (width == 0 || height == 0) "--" else "${width.coerceAtMost(height)}" + "P"
        }
    }

    fun checkIsM3u8() = type.equals("m3u8", true)
    fun checkIsMp4() = type.equals("mp4", true)
    fun checkIsVideo() = checkIsMp4() || checkIsM3u8()
    /**
     * Any non-blank type other than mp4 or m3u8, in any letter case, counts as an image.
     */
    fun checkIsImage(): Boolean = type.isNotBlank() && !checkIsVideo()
    fun nameWithExt() = "$title.$type"

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(type)
        parcel.writeLong(size)
        parcel.writeLong(duration)
        parcel.writeString(title)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeString(mimeType)
        parcel.writeString(thumbnails)
        parcel.writeDouble(averageBitrate)
        // The boolean is stored as an int, 1 or 0.
        parcel.writeInt(if (isAdaptiveStream) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<ResourceItem> {

        /**
         * The non-null assertions throw if a string slot held null.
         */
        override fun createFromParcel(parcel: Parcel) =
            ResourceItem(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readInt() != 0
            )

        override fun newArray(size: Int): Array<ResourceItem?> {
            return arrayOfNulls(size)
        }
    }
}
