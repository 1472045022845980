/*
 * Callback for the pause native ad's close click. It reports the close event first, then marks the
 * horizontal video pause native ad as closed.
 */
package com.cyviren.compass.embedded.player.ui.video

import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.statistics.StatisticsReporter

private object NativeAdCloseAction : () -> Unit {
    override fun invoke() {
        StatisticsReporter.reportEvent("resource_horizontal_video_pause_close_click")
        AdManager.horizontalVideoPauseNativeAd.setClosed(true)
    }
}
