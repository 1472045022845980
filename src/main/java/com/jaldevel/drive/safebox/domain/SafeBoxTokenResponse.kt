/*
 * Carries the server's safe box token reply: Gson fills the nullable secret_token and unblock
 * fields, and Parcelize lets it travel between Android components.
 */
package com.jaldevel.drive.safebox.domain

import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class SafeBoxTokenResponse(
    @SerializedName("secret_token")
    val secretToken: String?,
    @SerializedName("unblock")
    val unblock: Int?
) : Response(), Parcelable
