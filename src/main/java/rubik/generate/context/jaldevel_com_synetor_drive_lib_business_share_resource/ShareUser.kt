/*
 * Holds the sharing user's avatar URL, nickname, follower count and follow status, and parcels
 * them as two strings, a long and an int, in that order.
 */
package rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import com.google.gson.annotations.SerializedName

/**
 *@Describe user who shared the item
 **/
@ModelMarker
@Keep
class ShareUser(
    // 用户头像
    @SerializedName("head_url") val userHeadUrl: String,
    // 用户昵称
    @SerializedName("name") val userName: String,
    // 用户的粉丝数量
    @SerializedName("follower_cnt") val followerNum: Long,
    // 用户的关注状态
    @SerializedName("follow_status") val followStatus: Int
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * A long is written for followerNum and an int for followStatus; the reader must use readLong
     * and readInt at the same positions, or every later value shifts.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(userHeadUrl)
            writeString(userName)
            writeLong(followerNum)
            writeInt(followStatus)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareUser> = ShareUserParcelCreator()
    }

    class ShareUserParcelCreator : Parcelable.Creator<ShareUser> {
        override fun createFromParcel(parcel: Parcel): ShareUser {
            // The !! asserts that both strings come back non-null.
            return ShareUser(
                parcel.readString()!!, parcel.readString()!!,
                parcel.readLong(), parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ShareUser?> {
            // Returns a null-filled array of the requested size, as Parcelable.Creator requires
            // for unparceling arrays.
            return arrayOfNulls(size)
        }
    }
}
