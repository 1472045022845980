/*
 * Holds a user's account details as a Gson-mapped data class. Every property is nullable and
 * defaults to null, so JSON that lacks any key still deserializes. Several properties read from
 * JSON keys that differ from their Kotlin names.
 */
package com.cyviren.compass.account.model

import com.google.gson.annotations.SerializedName

data class AccountInfo(
    @SerializedName("aRz")
    val nduss: String? = null,
    @SerializedName("uid")
    val uid: String? = null,
    @SerializedName("headUrl")
    val headUrl: String? = null,
    @SerializedName("aRA")
    val loginType: Int? = null,
    @SerializedName("displayName")
    val displayName: String? = null,
    @SerializedName("aRB")
    val curCountry: String? = null,
    @SerializedName("aRC")
    val regCountry: String? = null,
    @SerializedName("aRD")
    val lockPassword: String? = null,
    @SerializedName("aRg")
    val bindEmail: String? = null,
    @SerializedName("uk")
    val uk: Long? = null,
    @SerializedName("regTimeSeconds")
    val regTimeSeconds: Long? = null
)
