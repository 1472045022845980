/*
 * Packs an error number, an optional secret token, an optional unlock value and errorNo into a
 * Parcel and rebuilds them, in the same shape as the create local response. The reader depends on
 * the writer's order: errorNum, secretToken, the unlock flag and its optional value, then errorNo.
 */
package com.cyviren.compass.safebox.domain

import android.os.Parcel
import android.os.Parcelable

data class SafeBoxTokenLocalResponse(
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
        // A null token is written and read back as null, with no extra flag.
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

    companion object CREATOR : Parcelable.Creator<SafeBoxTokenLocalResponse> {
        override fun createFromParcel(parcel: Parcel): SafeBoxTokenLocalResponse {
            // For errorNum 0, token "t", unlock null and errorNo 3, the parcel holds 0, "t", 0, 3,
            // and the reads rebuild exactly those values.
            return SafeBoxTokenLocalResponse(
                parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<SafeBoxTokenLocalResponse?> {
            return arrayOfNulls(size)
        }
    }
}
