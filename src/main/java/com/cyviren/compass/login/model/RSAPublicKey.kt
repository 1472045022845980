/*
 * Response subclass carrying one nullable key string, which Gson reads from the key field.
 */
package com.cyviren.compass.login.model

import android.annotation.SuppressLint

import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
class RSAPublicKey(@SerializedName("key")
                        val key: String?):Response()
