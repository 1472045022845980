package com.jaldevel.drive.embedded.player.ui.video

import androidx.fragment.app.FragmentActivity
import com.cyviren.compass.embedded.player.ui.video.VideoPlayHorizontalFragment
import com.jaldevel.drive.statistics.StatisticsLogger
import com.cyviren.compass.vip.ui.VipWebActivity

/**
 * Callback that opens the VIP page from the horizontal player fragment.
 * Starts the VIP page from the fragment first, then logs the pause-screen open click.
 */
internal class OpenVipAction(
    private val fragment: VideoPlayHorizontalFragment,
    private val activity: FragmentActivity
) : () -> Unit {
    /**
     * The page is started before the click event is logged.
     */
    override fun invoke() {
        fragment.startActivity(VipWebActivity.createIntent(activity, 28))
        StatisticsLogger.log("resource_horizontal_video_pause_open_vip_click")
    }
}
