/*
 * Carries three strings for a preloaded M3U8: a cache key, the local playlist path and the cache
 * root. They can be parsed from JSON under snake_case keys and passed between components as a
 * Parcelable.
 */
package com.jaldevel.drive.preview.video.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PreloadM3U8(
    @SerializedName("cache_key") val cacheKey: String,
    @SerializedName("local_m3u8_path") val localM3U8Path: String,
    @SerializedName("cache_root_path") val cacheRootPath: String
) : Parcelable {

    override fun describeContents() = 0

    /**
     * Writes in the same order that createFromParcel reads: key, playlist path, root.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(cacheKey)
        writeString(localM3U8Path)
        writeString(cacheRootPath)
    }

    class ParcelCreator : Parcelable.Creator<PreloadM3U8> {
        /**
         * The !! makes reading throw when any of the three strings comes back null.
         */
        override fun createFromParcel(parcel: Parcel) = PreloadM3U8(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun newArray(size: Int) = arrayOfNulls<PreloadM3U8>(size)
    }

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<PreloadM3U8> = ParcelCreator()
    }
}
