/*
 * Gson maps a sniffed video's JSON fields onto this class by their serialized names, and the
 * thumbnails, formats and adaptive-format lists may each be null.
 */
package com.jaldevel.drive.sniffer.js.media

import com.google.gson.annotations.SerializedName

data class SnifferResultVideoData(
    @SerializedName("videoId")
    val videoId: String,
    @SerializedName("duration")
    val duration: String,
    @SerializedName("thumbnails")
    val thumbnails: List<JsSnifferThumbnail>?,
    @SerializedName("formats")
    val formats: List<JsSnifferVideoItem>?,
    @SerializedName("adaptiveFormats")
    val adaptiveFormats: List<JsSnifferVideoItem>?
)
