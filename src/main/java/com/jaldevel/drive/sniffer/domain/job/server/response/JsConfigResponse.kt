/*
 * Gson target grouping a named, versioned set of script entries, each property defaulting to
 * empty.
 */
package com.jaldevel.drive.sniffer.domain.job.server.response

import com.google.gson.annotations.SerializedName

data class JsConfigResponse(
    @SerializedName("name")
    val name: String = "",
    @SerializedName("version")
    val version: String = "",
    @SerializedName("config")
    val config: List<JsConfigItem> = listOf()
)
