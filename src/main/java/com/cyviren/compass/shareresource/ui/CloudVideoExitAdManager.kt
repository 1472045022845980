/*
 * Tracks when the interstitial shown on leaving a cloud video may appear. The play and shown
 * counters live only in memory, while the last show time and today's count are stored through
 * ConfigManager2. showExitAdIfNeeded asks the ad whether to show, saves the new count and time,
 * then displays it.
 */
package com.cyviren.compass.shareresource.ui

import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.kernel.util.TimeUtil
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.ads.insert.PlayVideoExitAdConfig

internal var videoPlayCount = 0
    private set

internal var exitAdShownCount = 0
    private set

private val adConfigDelegate = lazy { PlayVideoExitAdConfig.fromConfigKey("exit_cloud_video_insert_ad_config") }

internal val exitAdConfig by adConfigDelegate

internal var lastShowTime: Long
    get() = ConfigManager2.getInstance().getLong("last_show_exit_cloud_video_insert_ad_time", 0L)
    set(value) {
        ConfigManager2.getInstance().putLong("last_show_exit_cloud_video_insert_ad_time", value)
    }

/**
 * Reading this can change stored data: if the last show was not today, the stored count is reset
 * to 0. Example: a last show yesterday with 3 stored returns 0, so the next show saves 1.
 */
internal val showCountToday get() = if (TimeUtil.isToday(lastShowTime)) {
    ConfigManager2.getInstance().getInt("show_exit_cloud_video_insert_ad_count", 0)
} else {
    ConfigManager2.getInstance().putInt("show_exit_cloud_video_insert_ad_count", 0)
    0
}

internal fun incrementVideoPlayCount() {
    videoPlayCount++
}

internal fun incrementExitAdShownCount() {
    exitAdShownCount++
}

internal fun saveAdShowState(showTime: Int) {
    lastShowTime = System.currentTimeMillis()
    ConfigManager2.getInstance().putInt("show_exit_cloud_video_insert_ad_count", showTime)
}

internal fun showExitAdIfNeeded() {
    if (AdManager.getExitCloudVideoInsertAd().showAd()) {
        saveAdShowState(showCountToday + 1)
        AdManager.getExitCloudVideoInsertAd()
            .showAdIfAvailable("ad_placement_exit_cloud_video_insert")
    }
}
