/*
 * Holds the result of a video preload lookup (cache key, local M3U8 playlist path and cache root)
 * as a Parcelable, so it can be passed between Android components. The three strings are written
 * and read back in one fixed order.
 */
package com.cyviren.compass.preview.video.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 预加载返回值
 */
data class PreloadM3U8(
    @SerializedName("cache_key") val cacheKey: String,
    @SerializedName("local_m3u8_path") val localM3U8Path: String,
    @SerializedName("cache_root_path") val cacheRootPath: String
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(cacheKey)
        out.writeString(localM3U8Path)
        out.writeString(cacheRootPath)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PreloadM3U8> = PreloadM3U8Creator()
    }

    class PreloadM3U8Creator : Parcelable.Creator<PreloadM3U8> {
        override fun createFromParcel(parcel: Parcel): PreloadM3U8 {
            // Reads the strings in the same order writeToParcel wrote them, and throws if any read
            // comes back null.
            return PreloadM3U8(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<PreloadM3U8?> {
            return arrayOfNulls(size)
        }
    }
}
