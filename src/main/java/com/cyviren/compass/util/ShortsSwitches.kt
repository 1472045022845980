@file:JvmName("ShortsSwitches")

package com.cyviren.compass.util

/** Whether a short (a YouTube video) may be saved from the shorts feed. */
fun isShortsDownloadEnabled(): Boolean = DeviceUtil.isYoutubeDownloadEnabled()

/** Whether the shorts feed shows the follow button of the video's YouTube channel. */
fun isYoutubeFollowEnabled(): Boolean = DeviceUtil.isYoutubeSupported()
