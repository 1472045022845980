/*
 * Gson-mapped website entry holding a name, link and icon URL, each defaulting to empty.
 */
package com.cyviren.compass.config

import com.google.gson.annotations.SerializedName

data class VDConfigWebsite(
    @SerializedName("name")
    val name: String = "",
    @SerializedName("url")
    val url: String = "",
    @SerializedName("icon_url")
    val iconUrl: String = "",
)
