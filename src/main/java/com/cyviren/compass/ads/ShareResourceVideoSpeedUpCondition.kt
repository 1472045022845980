/*
 * Allows the speed-up reward ad only while its remote switch is on and the reward count stored
 * under the given key is below the configured videoSpeedUp limit.
 */
package com.cyviren.compass.ads

import com.cyviren.compass.config.RemoteConfigHolder

internal class ShareResourceVideoSpeedUpCondition(
    private val key: String
) : () -> Boolean {
    override fun invoke(): Boolean {
        return RemoteConfigHolder.instance.isSwitchOn("resource_circle_switch_reward_video_speed_up") && isBelowSpeedUpLimit(key)
    }

    /**
     * 激励视频倍速播放次数已经小于配置
     */
    private fun isBelowSpeedUpLimit(placementId: String): Boolean {
        // The comparison is strict: a count equal to videoSpeedUp fails, so with a limit of 2 only
        // counts 0 and 1 pass.
        return VideoPlaybackConfig.getRewardVideoCount(placementId) < AdManager.rewardVideoCountOf().videoSpeedUp
    }
}
