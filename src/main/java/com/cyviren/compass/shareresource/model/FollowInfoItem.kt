/*
 * FollowInfoItem is a Gson-mapped follow entry, with JSON keys renamed onto Kotlin fields, that
 * can also travel in a Parcel. isFollowing reads and writes the raw followStatus code, while
 * writeToParcel and CREATOR must keep the same field order.
 */
package com.cyviren.compass.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.torsavio.united.international.webplayer.account.model.SubscribeInfoItem

@Keep
data class FollowInfoItem(
    @SerializedName("relation_id")
    var id: Long,
    @SerializedName("name")
    var title: String,
    @SerializedName("head_url")
    var iconPath: String,
    @SerializedName("follow_status")
    var followStatus: Int,
    @SerializedName("follower_cnt")
    var followerNum: Long,
    var youtubeSubscribeInfo: SubscribeInfoItem? = null
) : Parcelable {

    /**
     * Only status 1 counts as following; 2 or any other value reads as not following.
     * Setting it writes 1 for following, 2 for not following.
     */
    var isFollowing: Boolean
        get() = followStatus == 1
        set(value) {
            followStatus = if (value) 1 else 2
        }

    /**
     * The write order (id, title, iconPath, followStatus, followerNum, youtubeSubscribeInfo) is
     * the exact order createFromParcel reads back, so adding or reordering a field means changing
     * both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeString(iconPath)
        parcel.writeInt(followStatus)
        parcel.writeLong(followerNum)
        // writeParcelable stores the class name along with the object, so the nullable
        // youtubeSubscribeInfo can be read back without the reader knowing its type in advance.
        parcel.writeParcelable(youtubeSubscribeInfo, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FollowInfoItem> {
        override fun createFromParcel(parcel: Parcel): FollowInfoItem {
            return FollowInfoItem(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readLong(),
                parcel.readParcelable(FollowInfoItem::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<FollowInfoItem?> {
            return arrayOfNulls(size)
        }
    }
}
