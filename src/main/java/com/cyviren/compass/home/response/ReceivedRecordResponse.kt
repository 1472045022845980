/*
 * Wraps an optional ReceivedData as the data of a Response for the task-claim result, and parcels
 * it behind an int flag: 0 means null, and 1 means the reward count follows.
 */
package com.cyviren.compass.home.response

import android.os.Parcel
import android.os.Parcelable

import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

/**
 * 领取任务结果
 */
data class ReceivedRecordResponse(
    @SerializedName("data")
    val data: ReceivedData?
): Response(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The nested data writes its own int right after the flag, which is the order
            // createFromParcel expects when it reads.
            data.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<ReceivedRecordResponse> {
        override fun createFromParcel(parcel: Parcel): ReceivedRecordResponse {
            // A flag of 0 yields null data; any other value reads one more int as the reward
            // count.
            return ReceivedRecordResponse(
                if (parcel.readInt() == 0) null else ReceivedData.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<ReceivedRecordResponse?> {
            return arrayOfNulls(size)
        }
    }

}
