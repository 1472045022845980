/*
 * The unregister check response: an optional login way entry, a code and a message. The Parcel
 * holds a presence flag, the nested entry's own fields, then the code and the message.
 * parseFromParcel reads them in that order.
 */
package com.jaldevel.drive.login.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

/**
 * 注销校验接口返回的数据类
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
        when (data) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                // The nested write adds its own flag. A present data with a null loginWay writes 1
                // and then 0.
                data.writeToParcel(parcel, flags)
            }
        }
        parcel.writeInt(code)
        parcel.writeString(msg)
    }

    companion object CREATOR : Parcelable.Creator<UnRegisterCheckResponse> {

        override fun createFromParcel(parcel: Parcel): UnRegisterCheckResponse {
            return parseFromParcel(parcel)
        }

        fun parseFromParcel(parcel: Parcel): UnRegisterCheckResponse {
            // The flag must be read before the nested entry. Otherwise the code and message would
            // be read from the wrong place.
            val data = when (parcel.readInt()) {
                0 -> null
                else -> LoginOffCheckResponse.CREATOR.createFromParcel(parcel)
            }
            return UnRegisterCheckResponse(
                data,
                parcel.readInt(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<UnRegisterCheckResponse?> {
            return newUnRegisterCheckArray(size)
        }

        fun newUnRegisterCheckArray(size: Int): Array<UnRegisterCheckResponse?> {
            return arrayOfNulls(size)
        }
    }
}
