package com.jaldevel.drive.sniffer.js.media

import com.google.gson.annotations.SerializedName

/** A click on a download button of a page, as the injected script reports it. */
data class JsClickApiModel(
    @SerializedName("refer")
    val refer: String = "",
    @SerializedName("requestId")
    val requestId: String = ""
)

/** A warning of the injected script (for instance a page it could not read). */
data class JsSnifferWarnApiModel(
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("refer")
    val refer: String = "",
    @SerializedName("requestId")
    val requestId: String = ""
)

/**
 * The media the injected script found on a page: code 0 on success, the page it came from
 * (refer, from, cookie), the title and kind of data ("video" or "image"), the video with its
 * streams, and the images.
 */
data class JsSnifferApiResult(
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("message")
    val message: String = "",
    @SerializedName("refer")
    val refer: String = "",
    @SerializedName("from")
    val from: String = "",
    @SerializedName("cookie")
    val cookie: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("dataType")
    val dataType: String = "",
    @SerializedName("requestId")
    val requestId: String = "",
    @SerializedName("video")
    val video: SnifferResultVideoData? = null,
    @SerializedName("image")
    val image: List<JsSnifferVideoItem>? = null
)
