/*
 * Describes one followed or related user that Gson parses from keys such as relation_id and
 * follower_cnt, and that can be passed around as a Parcelable. The CREATOR rebuilds an item
 * through the private Parcel constructor, which must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.jaldevel.drive.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 关注人、相关人数据实体类
 */
data class FollowInfoItem(
    @SerializedName("relation_id")
    var id: Long,
    @SerializedName("name")
    var title: String,                                                          // 昵称
    @SerializedName("head_url")
    var iconPath: String,                                                       // 头像地址
    @SerializedName("follow_status")
    var followStatus: Int,          // 关注状态，1 表示已关注，2 表示未关注
    @SerializedName("follower_cnt")
    var followerNum: Long                          // 粉丝数
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<FollowInfoItem> {
        override fun createFromParcel(parcel: Parcel): FollowInfoItem {
            return FollowInfoItem(parcel)
        }

        override fun newArray(size: Int): Array<FollowInfoItem?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads long, string, string, int, long, matching writeToParcel. Any change to one side must
     * be made to the other.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readLong()
    )

    /**
     * Any status other than 1, including 2 or an unknown value, counts as not following.
     */
    fun isFollowing(): Boolean {
        return followStatus == 1
    }

    /**
     * Writes only 1 or 2, so after this call isFollowing reflects the flag exactly.
     */
    fun setFollowing(following: Boolean) {
        followStatus = if (following) 1 else 2
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeString(iconPath)
        parcel.writeInt(followStatus)
        parcel.writeLong(followerNum)
    }

    override fun describeContents(): Int {
        return 0
    }
}
