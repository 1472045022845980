/*
 * Holds two counts that Gson parses from JSON, and passes them through a Parcel as two ints that
 * CREATOR reads back in the same order they were written.
 */
package com.cyviren.compass.home.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GetRecordData(
    /** 可用数量 **/
    @SerializedName("can_used_cnt")
    val canUsedCount: Int = 0,
    /** 即将过期数量 **/
    @SerializedName("will_expire_cnt")
    val expireCount: Int = 0
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(canUsedCount)
        parcel.writeInt(expireCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GetRecordData> {
        override fun createFromParcel(parcel: Parcel): GetRecordData {
            // The reads are evaluated left to right, so the first int becomes canUsedCount;
            // swapping the writes in writeToParcel would swap the two counts.
            return GetRecordData(parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<GetRecordData?> {
            return arrayOfNulls(size)
        }
    }

}
