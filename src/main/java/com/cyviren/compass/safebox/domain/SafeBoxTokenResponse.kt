/*
 * Gson-mapped server reply that carries the safe box secret token and an unblock value, both
 * nullable, and is parcelable so it can travel in a Bundle.
 */
package com.cyviren.compass.safebox.domain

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
): Response(), Parcelable
