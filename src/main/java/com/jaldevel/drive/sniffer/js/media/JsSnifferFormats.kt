package com.jaldevel.drive.sniffer.js.media

import com.google.gson.annotations.SerializedName

/** A thumbnail of a video as the page script reports it. */
data class JsSnifferThumbnail(
    @SerializedName("url")
    val url: String,
    @SerializedName("width")
    val width: Int = 0,
    @SerializedName("height")
    val height: Int = 0
)

/**
 * One stream of a video as the page script reports it: its link, MIME type (possibly with codec
 * parameters), size in bytes as text, frame size and average bit rate.
 */
data class JsSnifferVideoItem(
    @SerializedName("url")
    val url: String,
    @SerializedName("mimeType")
    val mimeType: String,
    @SerializedName("contentLength")
    val contentLength: String = "",
    @SerializedName("width")
    val width: Int = 0,
    @SerializedName("height")
    val height: Int = 0,
    @SerializedName("averageBitrate")
    val averageBitrate: Double = 0.0
)
