/*
 * Wraps a single unblock integer, which Gson reads from the unblock JSON key, and parcels it as
 * one int.
 */
package com.cyviren.compass.safebox.domain

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

data class SafeBoxModifyPwdResponse(
    @SerializedName("unblock")
    val unblock: Int
) : Response(), Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The parcel holds only this int, so createFromParcel reads exactly one int back.
        parcel.writeInt(unblock)
    }

    companion object CREATOR : Parcelable.Creator<SafeBoxModifyPwdResponse> {
        override fun createFromParcel(parcel: Parcel): SafeBoxModifyPwdResponse {
            return SafeBoxModifyPwdResponse(parcel.readInt())
        }

        override fun newArray(size: Int): Array<SafeBoxModifyPwdResponse?> {
            return arrayOfNulls(size)
        }
    }
}
