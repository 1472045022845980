/*
 * Holds the server's metadata for one media file. Gson fills it from JSON through the
 * SerializedName keys, and Android passes it between components as a Parcelable. writeToParcel and
 * the private Parcel constructor must handle the seventeen fields in the same order and with the
 * same types, and CREATOR rebuilds instances through that constructor. The extra_info value
 * arrives as a JSON string, and metaExtraInfo turns it into a MetaExtraInfo only when first read.
 */
package com.cyviren.compass.files.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.cloudfile.io.model.Thumbs
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.e

class MediaFileMetaInfo(
        @SerializedName("server_mtime")
        val mtime: Long = 0,
        @SerializedName("server_ctime")
        val ctime: Long = 0,
        @SerializedName("category")
        val category: Int = 0,
        @SerializedName("fs_id")
        val fsid: String? = null,
        @SerializedName("dlink")
        val dlink: String? = null,
        @SerializedName("play_source")
        val playSource: Int = -1,
        @SerializedName("thumbs")
        val thumbs: Thumbs? = null,
        @SerializedName("height")
        val height: Int = 0,
        @SerializedName("width")
        val width: Int = 0,
        @SerializedName("duration")
        val duration: Long = 0,
        @SerializedName("size")
        val size: Long = 0,
        @SerializedName("resolution")
        val resolution: String? = null,
        @SerializedName("md5")
        val md5: String? = null,
        @SerializedName("server_filename")
        val fileName: String? = null,
        @SerializedName("path")
        val path: String? = null,
        @SerializedName("extra_info")
        val extraInfo: String? = null,
        @SerializedName("from_type")
        val fromType: Int = 0
) : Parcelable {

    /**
     * This is a cached parse result that is not part of the parcel, so an unparcelled copy parses
     * extraInfo again on first access.
     */
    var metaExtraInfo: MetaExtraInfo? = null
        get() {
            // Once a parse has succeeded, the cached object is returned without touching Gson
            // again.
            if (field != null) return field
            // A null or blank extraInfo yields null and caches nothing.
            if (extraInfo.isNullOrBlank()) return null
            // If the JSON is malformed, the exception is logged, the field stays null, and every
            // later read retries the parse.
            try {
                field = Gson().fromJson(extraInfo, MetaExtraInfo::class.java)
            } catch (e: Exception) {
                e.e()
            }
            return field
        }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(mtime)
        out.writeLong(ctime)
        out.writeInt(category)
        out.writeString(fsid)
        out.writeString(dlink)
        out.writeInt(playSource)
        // thumbs may be null and is written as a nested Parcelable, which the constructor reads
        // back using this class's class loader.
        out.writeParcelable(thumbs, flags)
        out.writeInt(height)
        out.writeInt(width)
        out.writeLong(duration)
        out.writeLong(size)
        out.writeString(resolution)
        out.writeString(md5)
        out.writeString(fileName)
        out.writeString(path)
        out.writeString(extraInfo)
        out.writeInt(fromType)
    }

    /**
     * Returns 0 because none of the fields carry file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaFileMetaInfo> = object : Parcelable.Creator<MediaFileMetaInfo> {
            override fun createFromParcel(source: Parcel): MediaFileMetaInfo = MediaFileMetaInfo(source)
            override fun newArray(size: Int): Array<MediaFileMetaInfo?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so any added or moved field
     * has to change both places.
     */
    private constructor(source: Parcel) : this(
            source.readLong(),
            source.readLong(),
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readParcelable<Thumbs>(MediaFileMetaInfo::class.java.classLoader),
            source.readInt(),
            source.readInt(),
            source.readLong(),
            source.readLong(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readInt()
    )

}
