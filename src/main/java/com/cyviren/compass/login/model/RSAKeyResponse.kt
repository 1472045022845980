/*
 * Response holding an RSAPublicKey under data; toString adds its key, or null when data or key is
 * missing.
 */
package com.cyviren.compass.login.model

import android.annotation.SuppressLint

import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
class RSAKeyResponse(@SerializedName("data")
                          val data: RSAPublicKey?):Response() {

    override fun toString(): String {
        return super.toString()+ ", key=${data?.key}"
    }
}
