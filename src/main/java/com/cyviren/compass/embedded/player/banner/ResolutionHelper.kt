/*
 * Converts a stored video height in pixels into player settings: a display label from string
 * resources, a web player PlaybackQuality, or a native VideoPlayResolution. buildResolutionItem
 * picks the web or native mapping from its flag and pairs the chosen value with its label in a
 * ResolutionData, while the other functions are single conversions. Each mapping recognizes only
 * fixed heights and falls back on its own default for anything else. ResolutionHelper forwards a
 * subset of these functions for Java callers.
 */
package com.cyviren.compass.embedded.player.banner

import com.jaldevel.drive.kernel.BaseShellApplication
import com.torsavio.united.international.webplayer.core.player.PlayerConstants.PlaybackQuality
import com.cyviren.compass.R
import com.cyviren.compass.embedded.player.model.ResolutionData
import com.cyviren.compass.preview.video.VideoPlayerConstants.VideoPlayResolution
import com.cyviren.compass.util.DeviceUtil

fun buildResolutionItem(isWebh5Reqest: Boolean): ResolutionData {
    // The web path reads DeviceUtil.getWebPlayerResolution; for example, a height of 240 gives the
    // 240p label with PlaybackQuality.SMALL.
    return if (isWebh5Reqest) {
        val quality = DeviceUtil.getWebPlayerResolution()
        ResolutionData(getResolutionTextFor(quality), toPlaybackQuality(quality))
    } else {
        // The native path reads DeviceUtil.getVideoResolution and knows only 360, 480, 720 and
        // 1080, so any other height gets RESOLUTION_360P, while its label comes from the wider
        // table in getResolutionTextFor.
        val resolution = DeviceUtil.getVideoResolution()
        val text = getResolutionTextFor(resolution)
        when (resolution) {
            360L -> ResolutionData(text, VideoPlayResolution.RESOLUTION_360P)
            480L -> ResolutionData(text, VideoPlayResolution.RESOLUTION_480P)
            720L -> ResolutionData(text, VideoPlayResolution.RESOLUTION_720P)
            1080L -> ResolutionData(text, VideoPlayResolution.RESOLUTION_1080P)
            else -> ResolutionData(text, VideoPlayResolution.RESOLUTION_360P)
        }
    }
}

/**
 * Label for the stored native height, limited to four heights, so a stored 144 or 240 yields the
 * 360p text here, unlike getResolutionTextFor.
 */
fun getResolutionText(): String {
    val application = BaseShellApplication.getInstance()
    val height = DeviceUtil.getVideoResolution()
    val rid = when (height) {
        360L -> R.string.resolution_360p_text
        480L -> R.string.resolution_480p_text
        720L -> R.string.resolution_720p_text
        1080L -> R.string.resolution_1080p_text
        else -> R.string.resolution_360p_text
    }
    return application.getString(rid)
}

private fun getResolutionTextFor(height: Long): String {
    val application = BaseShellApplication.getInstance()
    val rid = when (height) {
        144L -> R.string.resolution_144p_text
        240L -> R.string.resolution_240p_text
        360L -> R.string.resolution_360p_text
        480L -> R.string.resolution_480p_text
        720L -> R.string.resolution_720p_text
        1080L -> R.string.resolution_1080p_text
        else -> R.string.resolution_360p_text
    }
    return application.getString(rid)
}

/**
 * Covers three resolutions explicitly; RESOLUTION_144P, RESOLUTION_240P and any other value map to
 * 360.
 */
fun VideoPlayResolution.getResolutionHeight(): Long {
    return when (this) {
        VideoPlayResolution.RESOLUTION_480P -> 480L
        VideoPlayResolution.RESOLUTION_720P -> 720L
        VideoPlayResolution.RESOLUTION_1080P -> 1080L
        else -> 360L
    }
}

/**
 * Any height outside the six listed, such as 1440, gives HIGH_RES.
 */
fun toPlaybackQuality(height: Long): PlaybackQuality {
    return when (height) {
        144L -> PlaybackQuality.TINY
        240L -> PlaybackQuality.SMALL
        360L -> PlaybackQuality.MEDIUM
        480L -> PlaybackQuality.LARGE
        720L -> PlaybackQuality.HD720
        1080L -> PlaybackQuality.HD1080
        else -> PlaybackQuality.HIGH_RES
    }
}

/**
 * Unlike toPlaybackQuality, an unknown height falls back to RESOLUTION_480P, so 1440 gives 480P
 * here.
 */
fun toVideoPlayResolution(height: Long): VideoPlayResolution {
    return when (height) {
        144L -> VideoPlayResolution.RESOLUTION_144P
        240L -> VideoPlayResolution.RESOLUTION_240P
        360L -> VideoPlayResolution.RESOLUTION_360P
        480L -> VideoPlayResolution.RESOLUTION_480P
        720L -> VideoPlayResolution.RESOLUTION_720P
        1080L -> VideoPlayResolution.RESOLUTION_1080P
        else -> VideoPlayResolution.RESOLUTION_480P
    }
}

/** The callers' name for the functions of this file. */
object ResolutionHelper {
    @JvmStatic
    fun buildResolutionItem(isWebh5Reqest: Boolean): ResolutionData =
        com.cyviren.compass.embedded.player.banner.buildResolutionItem(isWebh5Reqest)

    @JvmStatic
    fun getDefaultResolutionName(): String = getResolutionText()

    @JvmStatic
    fun getResolutionHeight(resolution: VideoPlayResolution): Long = resolution.getResolutionHeight()

    @JvmStatic
    fun toVideoPlayResolution(height: Long): VideoPlayResolution =
        com.cyviren.compass.embedded.player.banner.toVideoPlayResolution(height)
}
