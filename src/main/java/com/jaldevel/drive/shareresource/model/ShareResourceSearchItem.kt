/*
 * Holds one share-resource search result that Gson fills through the @SerializedName keys, and
 * flattens it into an Android Parcel so it can be passed between components. writeToParcel and
 * SearchItemCreator.createFromParcel must handle the eighteen fields in the same order and with
 * the same types, because a Parcel stores no field names. CREATOR exposes the creator to the
 * framework.
 */
package com.jaldevel.drive.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * shareThumbs and type have no default, so every direct construction must pass them. The other
 * fields fall back to zero, an empty string, or 1 for kind.
 */
data class ShareResourceSearchItem(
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
    val duration: Long = 0,
    @SerializedName("size")
    val fileSize: Long = 0,

    @SerializedName("thumbs")
    val shareThumbs: ShareResourceDataItem.ShareThumbs,
    @SerializedName("head_url")
    val userHeadUrl: String = "",
    @SerializedName("name")
    val userName: String = "",

    @SerializedName("id")
    val id: Long = 0,
    @SerializedName("liked_count")
    val likeNum: Int = 0,
    @SerializedName("liked")
    val likeState: Int = 0,
    @SerializedName("type")
    val type: Int,
    @SerializedName("shared")
    val shared: Int = 0,
    @SerializedName("kind")
    var kind: Int = 1
) : Parcelable, Serializable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(uk)
        parcel.writeString(fileName)
        parcel.writeLong(fsId)
        parcel.writeLong(shareId)
        parcel.writeString(path)
        parcel.writeString(link)
        parcel.writeLong(serverCTime)
        parcel.writeLong(duration)
        parcel.writeLong(fileSize)
        // The thumbs are written inline with no class name in front. That is why the reader calls
        // ShareThumbs.CREATOR directly at this same position instead of using readParcelable.
        shareThumbs.writeToParcel(parcel, flags)
        parcel.writeString(userHeadUrl)
        parcel.writeString(userName)
        parcel.writeLong(id)
        parcel.writeInt(likeNum)
        parcel.writeInt(likeState)
        parcel.writeInt(type)
        parcel.writeInt(shared)
        parcel.writeInt(kind)
    }

    override fun describeContents(): Int {
        return 0
    }

    class SearchItemCreator : Parcelable.Creator<ShareResourceSearchItem> {
        override fun createFromParcel(parcel: Parcel): ShareResourceSearchItem {
            // Arguments are positional and must follow the write order. For example, swapping path
            // and link here would silently exchange their values, since both are strings. Each
            // readString()!! throws if that slot held null.
            return ShareResourceSearchItem(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                ShareResourceDataItem.ShareThumbs.CREATOR.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ShareResourceSearchItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareResourceSearchItem> = SearchItemCreator()
    }
}
