/*
 * Reply holding only vipExpireTime, which Gson maps from vip_expire_time and which round-trips
 * through a Parcel as a single long.
 */
package com.cyviren.compass.vip.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Reminder(
    @SerializedName("vip_expire_time")
    val vipExpireTime: Long
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(vipExpireTime)
    }

    class ReminderCreator : Parcelable.Creator<Reminder> {
        override fun createFromParcel(parcel: Parcel): Reminder {
            // Reads the one long written by writeToParcel, so both sides must stay a single long.
            return Reminder(parcel.readLong())
        }

        override fun newArray(size: Int): Array<Reminder?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Reminder> = ReminderCreator()
    }
}
