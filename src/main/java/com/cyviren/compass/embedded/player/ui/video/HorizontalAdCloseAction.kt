/*
 * A singleton click action for closing the horizontal pause ad: it reports the close event, then
 * marks that native ad as closed.
 */
package com.cyviren.compass.embedded.player.ui.video

import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.statistics.reportEvent

/**
 * 水平播放暂停广告的关闭按钮点击
 */
internal object HorizontalAdCloseAction : () -> Unit {
    override fun invoke() {
        reportEvent("resource_horizontal_video_pause_close_click")
        AdManager.horizontalVideoPauseNativeAd.setClosed(true)
    }
}
