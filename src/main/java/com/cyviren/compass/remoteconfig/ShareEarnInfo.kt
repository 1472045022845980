/*
 * Channel and country lists for share-earn. @Keep preserves the field names through shrinking, and
 * both lists default to empty.
 */
package com.cyviren.compass.remoteconfig

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ShareEarnInfo(
    @SerializedName("enable_channel")
    val enableChannel: List<String> = listOf(),
    @SerializedName("enable_country")
    val enableCountry: List<String> = listOf()
)
