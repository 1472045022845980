/*
 * Wraps an RSAPublicKey reply; toString appends key, printing null when data or its key is
 * missing.
 */
package com.jaldevel.drive.login.model

import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

class RSAKeyResponse(@SerializedName("data") val data: RSAPublicKey?) : Response() {
    override fun toString() = "${super.toString()}, key=${data?.key}"
}
