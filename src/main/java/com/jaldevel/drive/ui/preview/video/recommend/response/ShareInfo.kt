/*
 * Describes one shared file from a response: owner and share ids, name, path, link, times,
 * duration, size, md5, and optional thumbnail and cover image sets. writeToParcel and InfoCreator
 * flatten and rebuild it field by field, so both must keep the same order. getResourceCover picks
 * an image URL for a size level and prefers the cover over the thumbnails.
 */
package com.jaldevel.drive.ui.preview.video.recommend.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ShareInfo(
    @SerializedName("uk")
    val uk: Long = 0,
    @SerializedName("server_filename")
    val fileName: String = "",
    @SerializedName("fs_id")
    val fsId: Long = 0,
    @SerializedName("share_id")
    val shareId: Long = 0,
    @SerializedName("path")
    val path: String = "",
    @SerializedName("link")
    val link: String = "",
    @SerializedName("server_ctime")
    val serverCTime: Long = 0,
    @SerializedName("server_time")
    val serverTime: Long = 0,
    @SerializedName("duration")
    val duration: Long = 0,
    @SerializedName("size")
    val fileSize: Long = 0,
    @SerializedName("thumbs")
    val shareThumbs: ShareThumbs?,
    @SerializedName("cover")
    val shareCover: ShareCover?,
    @SerializedName("md5")
    val md5: String = ""
) : Parcelable, Serializable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareInfo> = InfoCreator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(uk)
        parcel.writeString(fileName)
        parcel.writeLong(fsId)
        parcel.writeLong(shareId)
        parcel.writeString(path)
        parcel.writeString(link)
        parcel.writeLong(serverCTime)
        parcel.writeLong(serverTime)
        parcel.writeLong(duration)
        parcel.writeLong(fileSize)
        // Each nullable nested object gets a 0/1 marker and is then written inline rather than as
        // its own parcelable. The reader must check the marker before calling the nested creator.
        if (shareThumbs == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            shareThumbs.writeToParcel(parcel, flags)
        }
        if (shareCover == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            shareCover.writeToParcel(parcel, flags)
        }
        parcel.writeString(md5)

    }

    override fun describeContents(): Int = 0

    class InfoCreator : Parcelable.Creator<ShareInfo> {
        /**
         * The arguments follow constructor order, which matches the write order. For example, the
         * two Long reads after fileName give fsId and then shareId.
         */
        override fun createFromParcel(parcel: Parcel): ShareInfo {
            return ShareInfo(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                if (parcel.readInt() == 0) null else ShareThumbs.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else ShareCover.CREATOR.createFromParcel(parcel),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ShareInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * A cover URL is returned whenever shareCover is non-null, even if that string is empty.
     * Thumbnails are used only when there is no cover object, and the result is null only when
     * both are absent. Levels other than 1 and 3 use the url2 pair, so getResourceCover(5) gives
     * the same result as the default of 2.
     */
    fun getResourceCover(level: Int = 2): String? {
        return when (level) {
            1 -> shareCover?.coverUrl1 ?: shareThumbs?.thumbUrl1
            3 -> shareCover?.coverUrl3 ?: shareThumbs?.thumbUrl3
            else -> shareCover?.coverUrl2 ?: shareThumbs?.thumbUrl2
        }
    }

}
