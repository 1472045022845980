/*
 * Holds one experiment switch from JSON and passes it through a Parcel as a single int.
 */
package com.cyviren.compass.ads.respone

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ExpResponse(
    @SerializedName("hit_new_reward_video")
    val hitNewRewardVideo: Boolean = false,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Written as 1 for true and 0 for false, the same encoding the creator decodes.
        parcel.writeInt(if (hitNewRewardVideo) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExpResponse> = ExpResponseCreator()
    }

    class ExpResponseCreator : Parcelable.Creator<ExpResponse> {
        override fun createFromParcel(parcel: Parcel): ExpResponse {
            return ExpResponse(
                hitNewRewardVideo = parcel.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<ExpResponse?> {
            return arrayOfNulls(size)
        }
    }
}
