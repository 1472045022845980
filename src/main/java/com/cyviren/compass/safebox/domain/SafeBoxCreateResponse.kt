/*
 * Holds the secret token and unlock value that Gson maps from the secret_token and unlock JSON
 * keys, and parcels them. The writer and CREATOR read the token first, then the null flag and the
 * optional unlock integer.
 */
package com.cyviren.compass.safebox.domain

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

data class SafeBoxCreateResponse(
    @SerializedName("secret_token")
    val secretToken: String?,
    @SerializedName("unlock")
    val unlock: Int?
) : Response(), Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(secretToken)
        // A leading 1 marks a present value, a lone 0 marks null
        if (unlock == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(unlock)
        }
    }

    companion object CREATOR : Parcelable.Creator<SafeBoxCreateResponse> {
        override fun createFromParcel(parcel: Parcel): SafeBoxCreateResponse {
            // A written unlock of 7 arrives as 1 then 7 and reads back as 7; null arrives as a
            // single 0, and no second int is read.
            return SafeBoxCreateResponse(
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<SafeBoxCreateResponse?> {
            return arrayOfNulls(size)
        }
    }
}
