/*
 * Passport response whose data field Gson fills with a LoginProtectBean object.
 */
package com.cyviren.compass.login.model

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
class LoginProtectResponse : PassportResponse() {
    @SerializedName("data")
    var data: LoginProtectBean? = null
}
