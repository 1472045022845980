/*
 * Wraps the server public key payload from the passport endpoint and makes it parcelable. The
 * parcel carries a presence flag followed by the bean, and CREATOR reads them back in the same
 * order.
 */
package com.cyviren.compass.login.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ServerPublicKeyResponse(
    @SerializedName("data") val data: ServerPublicKeyBean?
) : PassportResponse() {

    override fun toString(): String {
        return "${super.toString()}, pp3=${data?.pp3}"
    }

    /**
     * Writes 0 for a null payload, or 1 followed by the bean, which matches the flag check in
     * createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<ServerPublicKeyResponse> {
        override fun createFromParcel(parcel: Parcel): ServerPublicKeyResponse {
            val data = if (parcel.readInt() == 0) null else ServerPublicKeyBean.CREATOR.createFromParcel(parcel)
            return ServerPublicKeyResponse(data)
        }

        override fun newArray(size: Int): Array<ServerPublicKeyResponse?> = arrayOfNulls(size)
    }
}
