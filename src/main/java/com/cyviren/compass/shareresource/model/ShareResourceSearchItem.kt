/*
 * Holds one search result for a shared resource. Gson fills it from JSON using the SerializedName
 * keys, and it travels between Android components either as a Parcelable or through Java
 * Serializable. writeToParcel writes the eighteen properties in constructor order, and CREATOR
 * reads them back positionally in that same order. The two lists must therefore stay aligned
 * whenever a property is added, removed or retyped. The nested thumbs object is written and read
 * inline by its own type's methods, not through writeParcelable.
 */
package com.cyviren.compass.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ShareResourceSearchItem(
    @SerializedName("uk") val uk: Long = 0,
    @SerializedName("server_filename") val fileName: String = "",
    @SerializedName("fs_id") val fsId: Long = 0,
    @SerializedName("share_id") val shareId: Long = 0,
    @SerializedName("path") val path: String = "",
    @SerializedName("link") val link: String = "",
    @SerializedName("server_ctime") val serverCTime: Long = 0,
    @SerializedName("server_time") val duration: Long = 0,
    @SerializedName("size") val fileSize: Long = 0,
    @SerializedName("thumbs") val shareThumbs: ShareResourceDataItem.ShareThumbs,
    @SerializedName("head_url") val userHeadUrl: String = "",
    @SerializedName("name") val userName: String = "",
    @SerializedName("id") val id: Long = 0,
    @SerializedName("liked_count") val likeNum: Int = 0,
    @SerializedName("liked") val likeState: Int = 0,
    @SerializedName("type") val type: Int,
    @SerializedName("shared") val shared: Int = 0,
    @SerializedName("kind") var kind: Int = 1,
) : Parcelable, Serializable {

    /**
     * Returns 0 because no special contents, such as file descriptors, are flagged.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(uk)
        // Each String is read back with !!, which holds because the non-null Kotlin properties
        // never write a null here.
        parcel.writeString(fileName)
        parcel.writeLong(fsId)
        parcel.writeLong(shareId)
        parcel.writeString(path)
        parcel.writeString(link)
        parcel.writeLong(serverCTime)
        parcel.writeLong(duration)
        parcel.writeLong(fileSize)
        // The thumbs are written inline, with no class name or null marker. createFromParcel must
        // therefore call the matching CREATOR at exactly this position, between fileSize and
        // userHeadUrl.
        shareThumbs.writeToParcel(parcel, flags)
        parcel.writeString(userHeadUrl)
        parcel.writeString(userName)
        parcel.writeLong(id)
        parcel.writeInt(likeNum)
        parcel.writeInt(likeState)
        parcel.writeInt(type)
        parcel.writeInt(shared)
        // kind is a var, so the copy receives whatever value it holds at the moment of writing,
        // not the value it was parsed with.
        parcel.writeInt(kind)
    }

    companion object CREATOR : Parcelable.Creator<ShareResourceSearchItem> {
        override fun createFromParcel(parcel: Parcel): ShareResourceSearchItem {
            // Arguments are positional and must match the write order one for one. Reading a Long
            // where an Int was written, or swapping two Strings, would shift or corrupt every
            // later field.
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

        /**
         * Used for typed array reads; the slots start null until filled.
         */
        override fun newArray(size: Int): Array<ShareResourceSearchItem?> {
            return arrayOfNulls(size)
        }
    }
}
