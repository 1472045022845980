/*
 * Holds the login way from the unregister check. It is parceled as a 0/1 presence flag followed by
 * the value when one is present.
 */
package com.jaldevel.drive.login.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 校验返回的登录方式信息
 */
class LoginOffCheckResponse(
    @SerializedName("login_way")
    val loginWay: Int?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeInt returns Unit, not null, so the ?: branch runs only when loginWay is null. A
        // value of 5 writes 1,5, and null writes 0.
        loginWay?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<LoginOffCheckResponse> {

        override fun createFromParcel(parcel: Parcel): LoginOffCheckResponse {
            return parseFromParcel(parcel)
        }

        /**
         * Reads the value only after a nonzero flag, matching writeToParcel.
         */
        fun parseFromParcel(parcel: Parcel): LoginOffCheckResponse {
            return LoginOffCheckResponse(
                when (parcel.readInt()) {
                    0 -> null
                    else -> parcel.readInt()
                }
            )
        }

        override fun newArray(size: Int): Array<LoginOffCheckResponse?> {
            return newLoginOffCheckArray(size)
        }

        fun newLoginOffCheckArray(size: Int): Array<LoginOffCheckResponse?> {
            return arrayOfNulls(size)
        }
    }
}
