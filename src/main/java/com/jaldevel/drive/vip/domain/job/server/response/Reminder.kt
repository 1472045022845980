/*
 * Wraps the VIP expiry time from JSON and parcels it as a single long, the only field written or
 * read.
 */
package com.jaldevel.drive.vip.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Reminder(@SerializedName("vip_expire_time") val vipExpireTime: Long) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(vipExpireTime)
    }

    companion object CREATOR : Parcelable.Creator<Reminder> {
        override fun createFromParcel(parcel: Parcel) = readFromParcel(parcel)

        override fun newArray(size: Int) = newReminderArray(size)

        /**
         * Reads the single long back; the parcel must be at the position where writeToParcel wrote
         * it.
         */
        private fun readFromParcel(parcel: Parcel) = Reminder(parcel.readLong())

        private fun newReminderArray(size: Int): Array<Reminder?> {
            return arrayOfNulls(size)
        }
    }
}
