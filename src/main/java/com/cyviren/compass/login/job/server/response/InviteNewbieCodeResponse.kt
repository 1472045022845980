package com.cyviren.compass.login.job.server.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * invitenewbiecode
 */
@Parcelize
data class InviteNewbieCodeResponse(
    @SerializedName("code")
    val code: String? = ""
) : Parcelable
