/*
 * Allows the video resolution reward ad only while its remote switch is on and the reward count
 * stored under the given key stays below the configured videoQuality limit.
 */
package com.cyviren.compass.ads

import com.cyviren.compass.config.RemoteConfigHolder

internal class ShareResourceVideoResolutionCondition(private val key: String) : () -> Boolean {
    override fun invoke(): Boolean {
        return RemoteConfigHolder.instance.isSwitchOn("youtube_switch_reward_video_quality") && isBelowPlayLimit(key)
    }

    private fun isBelowPlayLimit(placementId: String): Boolean {
        // The comparison is strict: with videoQuality 3, counts 0 to 2 pass and a count of 3
        // fails.
        return VideoPlaybackConfig.getRewardVideoCount(placementId) < AdManager.rewardVideoCountOf().videoQuality
    }
}
