/*
 * Holds one script entry parsed by Gson; each property maps to the identically named JSON field.
 */
package com.jaldevel.drive.sniffer.domain.job.server.response

import com.google.gson.annotations.SerializedName

data class JsConfigItem(
    @SerializedName("key")
    var key: String,
    @SerializedName("jsName")
    var jsName: String,
    @SerializedName("version")
    var version: String,
    @SerializedName("js")
    var js: String
)
