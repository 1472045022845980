package com.jaldevel.drive.embedded.player.ui.video

import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.statistics.logEvent
import com.jaldevel.drive.vip.ui.VipWebActivity

/**
 * Callback that opens the VIP page from the horizontal player fragment.
 */
internal class OpenVipAction(
    private val fragment: WebVideoPlayHorizontalFragment,
    private val activity: FragmentActivity
) : () -> Unit {
    /**
     * The page is started before the click event is logged.
     */
    override fun invoke() {
        fragment.startActivity(VipWebActivity.newIntent(activity, 28))
        logEvent("resource_horizontal_video_pause_open_vip_click")
    }
}
