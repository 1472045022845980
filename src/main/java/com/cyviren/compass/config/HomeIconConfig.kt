/*
 * Gson-mapped icon settings: a default and selected icon pair for each of six tabs, plus an avatar
 * decoration string.
 */
package com.cyviren.compass.config

import com.google.gson.annotations.SerializedName

/**
 * Only avatarDecoration can be read from outside the class, because the six tab entries are
 * private and default to null.
 */
data class HomeIconConfig(
    @SerializedName("homeTab")
    private var homeTab: HomeTabIconConfig? = null,
    @SerializedName("fileTab")
    private var fileTab: HomeTabIconConfig? = null,
    @SerializedName("timeLineTab")
    private var timeLineTab: HomeTabIconConfig? = null,
    @SerializedName("downloadTab")
    private var downloadTab: HomeTabIconConfig? = null,
    @SerializedName("videoTab")
    private var videoTab: HomeTabIconConfig? = null,
    @SerializedName("shareTab")
    private var shareTab: HomeTabIconConfig? = null,
    @SerializedName("avatarDecoration")
    var avatarDecoration: String? = null,
)
