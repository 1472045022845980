/*
 * Models the reply to storing a login protection setting, holding the returned LoginProtectBean
 * under the JSON key data on top of the passport fields.
 */
package com.jaldevel.drive.login.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 存储登录保护的返回值
 */
class LoginProtectResponse : PassportResponse() {
    @SerializedName("data")
    var data: LoginProtectBean? = null

    /**
     * The parcel form is a single int 1, which createFromParcel reads before returning a new
     * instance with default values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<LoginProtectResponse> = object :
            Parcelable.Creator<LoginProtectResponse> {
            override fun createFromParcel(source: Parcel): LoginProtectResponse {
                source.readInt()
                return LoginProtectResponse()
            }

            override fun newArray(size: Int): Array<LoginProtectResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
