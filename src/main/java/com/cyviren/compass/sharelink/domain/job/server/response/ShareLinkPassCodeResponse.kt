/*
 * Carries the passcode string the server returns under pwd and parcels it as that one string.
 */
package com.cyviren.compass.sharelink.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

class ShareLinkPassCodeResponse(
    @SerializedName("pwd")
    val pwd: String = ""
) : Response(), Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pwd)
    }

    companion object CREATOR : Parcelable.Creator<ShareLinkPassCodeResponse> {
        override fun createFromParcel(parcel: Parcel): ShareLinkPassCodeResponse {
            // The !! makes reading throw if the parcel holds a null string at this position, so
            // the matching write must have stored a non-null pwd.
            return ShareLinkPassCodeResponse(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ShareLinkPassCodeResponse?> {
            return arrayOfNulls(size)
        }
    }
}
