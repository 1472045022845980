package com.cyviren.compass.shareresource.ui

import com.cyviren.compass.config.RemoteConfigHolder

/**
 * Reads the video quality from the "shorts_video_quality" setting.
 */
internal object VideoQualityProvider : () -> Int {
    /**
     * Read on every call, so a changed setting applies on the next invoke.
     */
    override fun invoke(): Int = RemoteConfigHolder.ConfigStore.getNumber("shorts_video_quality").toInt()
}
