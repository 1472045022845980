/*
 * Click action for the VIP upgrade button on the horizontal pause ad. It opens VipWebActivity
 * through the fragment, using an intent built from the activity and the value 28, and only then
 * reports the click event.
 */
package com.cyviren.compass.embedded.player.ui.video

import androidx.fragment.app.FragmentActivity
import com.cyviren.compass.statistics.reportEvent
import com.cyviren.compass.vip.ui.VipWebActivity

/**
 * 水平播放暂停广告 VIP升级按钮点击
 */
internal class VipUpgradeClickAction(
    private val fragment: VideoPlayHorizontalFragment,
    private val activity: FragmentActivity,
) : () -> Unit {
    override fun invoke() {
        fragment.startActivity(
            VipWebActivity.createIntent(activity, 28)
        )
        reportEvent("resource_horizontal_video_pause_open_vip_click")
    }
}
