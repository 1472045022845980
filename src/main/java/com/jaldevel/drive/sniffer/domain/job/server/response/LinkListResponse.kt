/*
 * Collects image and video URL strings that Gson reads from the "imgs" and "videos" JSON fields.
 */
package com.jaldevel.drive.sniffer.domain.job.server.response

import com.google.gson.annotations.SerializedName

data class LinkListResponse(
    @SerializedName("imgs")
    val images: List<String> = emptyList(),
    @SerializedName("videos")
    val videos: List<String> = emptyList(),
)
