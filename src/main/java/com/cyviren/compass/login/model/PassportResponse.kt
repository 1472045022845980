/*
 * Base Gson and Parcelable response for passport calls, mapping code, logid and msg onto
 * BaseResponse; code 0 means success, and msg falls back to an empty string.
 */
package com.cyviren.compass.login.model

import android.os.Parcelable

import com.jaldevel.drive.network.base.BaseResponse
import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
open class PassportResponse(
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("logid")
    val logid: Long? = null,
    @SerializedName("msg")
    val msg: String? = null,
) : BaseResponse(), Parcelable {
    override fun isSuccess() = code == 0

    override fun getErrorNo() = code

    override fun getErrorMsg() = msg ?: ""

    override fun getHeaderYme(): String {
        return ""
    }

    override fun setHeaderYme(headerYme: String) {

    }

    /**
     * A null logid yields the string "null", not a null value.
     */
    override fun getRequestId() = logid.toString()

    override fun toString(): String {
        return "code = $code, logid= $logid, msg=$msg"
    }

}
