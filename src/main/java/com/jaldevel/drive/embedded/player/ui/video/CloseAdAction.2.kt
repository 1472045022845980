package com.jaldevel.drive.embedded.player.ui.video

import com.jaldevel.drive.ads.AdManager
import com.jaldevel.drive.statistics.logEvent

/**
 * Stateless singleton. The click is logged before the ad is marked closed.
 */
internal object CloseAdAction : () -> Unit {
    override fun invoke() {
        logEvent("resource_horizontal_video_pause_close_click")
        AdManager.getInstance().setAdClosed(true)
    }
}
