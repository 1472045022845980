/*
 * Gson-mapped pair of icon strings, default and selected, for one tab.
 */
package com.cyviren.compass.config

import com.google.gson.annotations.SerializedName

data class HomeTabIconConfig(
    @SerializedName("defaultIcon")
    private var defaultIcon: String? = null,
    @SerializedName("selectIcon")
    private var selectIcon: String? = null,
)
