/*
 * Carries a single count that Gson parses from all_reward_cnt, and parcels it as one int that
 * CREATOR reads back.
 */
package com.cyviren.compass.home.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ReceivedData(
    /** 用户领取任务数**/
    @SerializedName("all_reward_cnt")
    val rewardCount: Int = 0
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(rewardCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReceivedData> {
        override fun createFromParcel(parcel: Parcel): ReceivedData {
            // Reads exactly one int, matching writeToParcel, so an enclosing parcel's next value
            // starts right after it.
            return ReceivedData(parcel.readInt())
        }

        override fun newArray(size: Int): Array<ReceivedData?> {
            return arrayOfNulls(size)
        }
    }

}
