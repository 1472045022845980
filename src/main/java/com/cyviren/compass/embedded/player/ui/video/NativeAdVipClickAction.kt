/*
 * Callback for the VIP click on the pause native ad. It starts the VIP web activity through the
 * fragment, then reports the open-VIP click event.
 */
package com.cyviren.compass.embedded.player.ui.video

import androidx.fragment.app.FragmentActivity
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.vip.ui.VipWebActivity

private class NativeAdVipClickAction(
    private val fragment: VideoPlayHorizontalFragment,
    private val activity: FragmentActivity,
) : () -> Unit {
    override fun invoke() {
        fragment.startActivity(
            VipWebActivity.buildIntent(
                activity,
                28,
            )
        )
        // Runs only after startActivity returns, so an exception while starting the activity skips
        // this event.
        StatisticsReporter.reportEvent("resource_horizontal_video_pause_open_vip_click")
    }
}
