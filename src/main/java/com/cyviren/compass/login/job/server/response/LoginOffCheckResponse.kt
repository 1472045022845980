package com.cyviren.compass.login.job.server.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * loginoffcheck 返回值，代表登录方式
 */
@Parcelize
class LoginOffCheckResponse(
    @SerializedName("login_way")
    val loginWay: Int?,
) : Parcelable
