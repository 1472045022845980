/*
 * Carries an error number, an optional secret token, an optional unlock value and errorNo between
 * Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must keep the
 * same field order: errorNum, secretToken, the unlock flag and its value, then errorNo.
 */
package com.cyviren.compass.safebox.domain

import android.os.Parcel
import android.os.Parcelable

data class SafeBoxCreateLocalResponse(
    val errorNum: Int,
    val secretToken: String?,
    val unlock: Int?,
    val errorNo: Int = 0
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(errorNum)
        // Parcel.writeString accepts null and readString returns it, so the token needs no flag of
        // its own, unlike unlock.
        parcel.writeString(secretToken)
        // A leading 1 marks a present value, a lone 0 marks null
        if (unlock == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(unlock)
        }
        parcel.writeInt(errorNo)
    }

    companion object CREATOR : Parcelable.Creator<SafeBoxCreateLocalResponse> {
        override fun createFromParcel(parcel: Parcel): SafeBoxCreateLocalResponse {
            // Kotlin evaluates arguments left to right, so the reads follow write order: for
            // unlock = 5 the parcel holds 1 then 5; for null it holds only 0, and the next int
            // becomes errorNo.
            return SafeBoxCreateLocalResponse(
                parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<SafeBoxCreateLocalResponse?> {
            return arrayOfNulls(size)
        }
    }
}
