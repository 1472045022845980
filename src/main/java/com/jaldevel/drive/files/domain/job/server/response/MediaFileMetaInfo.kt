/*
 * Holds the metadata the server returns for one media file, filled by Gson through the
 * SerializedName keys, and makes it Parcelable by hand. writeToParcel writes all 17 constructor
 * fields in constructor order, and the creator reads them back in the same order, so the two lists
 * must change together. The raw extraInfo JSON is parceled as a string, and metaExtraInfo is
 * parsed from it on first access, so after unparceling it is rebuilt from extraInfo and not
 * copied.
 */
package com.jaldevel.drive.files.domain.job.server.response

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
    val fromType: Int = 0,
) : Parcelable {
    // Parsed lazily from the extraInfo JSON and cached once parsed
    var metaExtraInfo: MetaExtraInfo? = null
        get() {
            // A cached or assigned value wins, so the JSON is parsed at most once per successful
            // parse.
            if (field != null) {
                return field
            }
            // When extraInfo is null or blank, or parsing fails below, the field stays null and
            // every later get tries again.
            if (!extraInfo.isNullOrBlank()) {
                field = try {
                    Gson().fromJson(extraInfo, MetaExtraInfo::class.java)
                } catch (exception: Exception) {
                    // A malformed JSON string is logged and yields null instead of throwing to the
                    // caller.
                    e(exception)
                    null
                }
            }
            return field
        }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) {
        // Order and types here (Long, Long, Int, String, String, Int, Parcelable, Int, Int, Long,
        // Long, five Strings, Int) must match createFromParcel exactly, or every later read shifts
        // and gets the wrong value.
        parcel.writeLong(this.mtime)
        parcel.writeLong(this.ctime)
        parcel.writeInt(this.category)
        parcel.writeString(this.fsid)
        parcel.writeString(this.dlink)
        parcel.writeInt(this.playSource)
        // Thumbs is written with its class name, so reading it needs a class loader that can find
        // that class.
        parcel.writeParcelable(this.thumbs, flags)
        parcel.writeInt(this.height)
        parcel.writeInt(this.width)
        parcel.writeLong(this.duration)
        parcel.writeLong(this.size)
        parcel.writeString(this.resolution)
        parcel.writeString(this.md5)
        parcel.writeString(this.fileName)
        parcel.writeString(this.path)
        parcel.writeString(this.extraInfo)
        parcel.writeInt(this.fromType)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android's Parcel looks for
         * the creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<MediaFileMetaInfo> =
            MediaFileMetaInfoCreator()

        class MediaFileMetaInfoCreator : Parcelable.Creator<MediaFileMetaInfo> {

            override fun createFromParcel(parcel: Parcel): MediaFileMetaInfo {
                // Arguments are positional and follow the write order in writeToParcel, not field
                // names.
                return MediaFileMetaInfo(
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readParcelable(MediaFileMetaInfo::class.java.classLoader),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt()
                )
            }

            // Returns an array of nulls of the requested size.
            override fun newArray(size: Int): Array<MediaFileMetaInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
