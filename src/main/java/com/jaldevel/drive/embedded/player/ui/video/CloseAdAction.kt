/*
 * Shared no-argument callback that logs a close-click event, then marks the ad as closed through
 * the ad manager's singleton.
 */
package com.jaldevel.drive.embedded.player.ui.video

import com.cyviren.compass.ads.AdManager
import com.jaldevel.drive.statistics.StatisticsLogger

internal class CloseAdAction : () -> Unit {
    override fun invoke() {
        StatisticsLogger.log("resource_horizontal_video_pause_close_click")
        AdManager.getInstance().setAdClosed(true)
    }

    companion object {
        val CLOSE_AD_ACTION = CloseAdAction()
    }
}
