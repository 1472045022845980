/*
 * Channel number, with a flag marking whether that channel is under store review.
 */
package com.cyviren.compass.remoteconfig

import com.google.gson.annotations.SerializedName

data class StoreAuditAdaptationConfig(
    @SerializedName("channelNo")
    val channelNo: String = "",
    @SerializedName("isUnderReview")
    val isUnderReview: Boolean = false
)
