package com.cyviren.compass.ads.respone

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One entry of the ad config's reward_ads: the reward place id and how many rewards the user can
 * still use. The parcel holds id, then a 0/1 presence flag and userCanUse when present.
 */
class RewardAdConfigResponse(
    @SerializedName("id")
    val id: Int,
    @SerializedName("user_can_use")
    val userCanUse: Int?,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        if (userCanUse == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(userCanUse)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RewardAdConfigResponse> = RewardAdConfigResponseCreator()
    }

    class RewardAdConfigResponseCreator : Parcelable.Creator<RewardAdConfigResponse> {
        override fun createFromParcel(parcel: Parcel): RewardAdConfigResponse {
            val id = parcel.readInt()
            val userCanUse = if (parcel.readInt() == 0) null else parcel.readInt()
            return RewardAdConfigResponse(id = id, userCanUse = userCanUse)
        }

        override fun newArray(size: Int): Array<RewardAdConfigResponse?> = arrayOfNulls(size)
    }
}
