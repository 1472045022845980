/*
 * Wraps the unregister-check reply: an optional LoginOffCheckResponse payload plus an integer code
 * and a message. The parcel layout is a presence int, the payload, the code and then the message,
 * and the creator reads them back in that order.
 */
package com.cyviren.compass.login.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

/**
 * unregistercheck
 */
class UnRegisterCheckResponse(
    @SerializedName("data")
    val data: LoginOffCheckResponse?,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
) : Response() {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The payload uses its Parcelize-generated writer, and parcelableCreator on the read
            // side supplies the matching reader.
            data.writeToParcel(parcel, flags)
        }
        parcel.writeInt(code)
        parcel.writeString(msg)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UnRegisterCheckResponse> = UnRegisterCheckResponseCreator()
    }
}

private class UnRegisterCheckResponseCreator : Parcelable.Creator<UnRegisterCheckResponse> {
    override fun createFromParcel(parcel: Parcel): UnRegisterCheckResponse {
        val data = if (parcel.readInt() == 0) null else kotlinx.parcelize.parcelableCreator<LoginOffCheckResponse>().createFromParcel(parcel)
        // Arguments evaluate left to right, so code is read before msg as written; msg is declared
        // non-null, hence the assertion.
        return UnRegisterCheckResponse(data, parcel.readInt(), parcel.readString()!!)
    }

    override fun newArray(size: Int): Array<UnRegisterCheckResponse?> {
        return arrayOfNulls(size)
    }

}
