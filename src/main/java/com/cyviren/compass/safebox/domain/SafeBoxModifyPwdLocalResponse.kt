/*
 * Carries an error number, an optional unlock value and errorNo as a Parcelable, with the same
 * layout as the create and token local responses but without a token. writeToParcel and
 * createFromParcel share one fixed order, so any field added to one must go in the same place in
 * the other.
 */
package com.cyviren.compass.safebox.domain

import android.os.Parcel
import android.os.Parcelable

data class SafeBoxModifyPwdLocalResponse(
    val errorNum: Int,
    val unlock: Int?,
    val errorNo: Int = 0
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(errorNum)
        // A leading 1 marks a present value, a lone 0 marks null
        if (unlock == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(unlock)
        }
        parcel.writeInt(errorNo)
    }

    companion object CREATOR : Parcelable.Creator<SafeBoxModifyPwdLocalResponse> {
        override fun createFromParcel(parcel: Parcel): SafeBoxModifyPwdLocalResponse {
            // The flag int decides whether a second int is read for unlock, which keeps errorNo
            // aligned in both cases.
            return SafeBoxModifyPwdLocalResponse(
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<SafeBoxModifyPwdLocalResponse?> {
            return arrayOfNulls(size)
        }
    }
}
