/*
 * Describes a prefetch rule: the keys it covers, the API URL to call and a maxAge number.
 */
package com.jaldevel.drive.login.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PrefetchBean(@SerializedName("key") val key: List<String>?,
                   @SerializedName("apiUrl") val apiUrl: String?,
                   @SerializedName("maxAge") val maxAge: Int) : Serializable
