package com.jaldevel.drive.login.model

import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

/**
 * RSA公钥
 */
class RSAPublicKey(@SerializedName("key") val key: String?) : Response()
