/*
 * Wraps a WebMasterInfo from the "data" key. @Keep guards it against code shrinking, and
 * @Parcelize generates its Parcel code.
 */
package com.cyviren.compass.login.job.server.response

import androidx.annotation.Keep
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName
import com.cyviren.compass.account.model.WebMasterInfo
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class WebMasterInfoResponse(
    @SerializedName("data")
    val data: WebMasterInfo
) : Response()
