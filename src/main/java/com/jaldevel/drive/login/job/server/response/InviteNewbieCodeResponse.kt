/*
 * Holds the one "code" string and parcels it as a single string.
 */
package com.jaldevel.drive.login.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class InviteNewbieCodeResponse(
    @SerializedName("code")
    val code: String? = ""
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeString accepts null, so a null code is read back as null. The "" default is used
        // only when the constructor is called without the argument.
        parcel.writeString(code)
    }

    /**
     * The companion is named CREATOR, so it acts as the static Parcelable creator.
     */
    companion object CREATOR : Parcelable.Creator<InviteNewbieCodeResponse> {
        override fun createFromParcel(parcel: Parcel): InviteNewbieCodeResponse {
            return parseFromParcel(parcel)
        }

        fun parseFromParcel(parcel: Parcel): InviteNewbieCodeResponse {
            return InviteNewbieCodeResponse(
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<InviteNewbieCodeResponse?> {
            return newCodeArray(size)
        }

        fun newCodeArray(size: Int): Array<InviteNewbieCodeResponse?> {
            return arrayOfNulls(size)
        }
    }
}
