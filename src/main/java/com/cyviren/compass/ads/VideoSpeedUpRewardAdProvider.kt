/*
 * Builds a speed-up reward ad on each invoke. A new factory creates a reward source keyed by
 * adName, and the presenter is wrapped with the same name.
 */
package com.cyviren.compass.ads

import com.torsavio.united.international.ads.init.AdSourceFactory
import com.cyviren.compass.ads.reward.VideoSpeedUpRewardAd
import com.cyviren.compass.config.RemoteConfigHolder

object VideoSpeedUpRewardAdProvider : () -> VideoSpeedUpRewardAd {
    override fun invoke(): VideoSpeedUpRewardAd {
        val adName = "reward_share_resource_video_play_speed_up"
        val presenter = AdSourceFactory().createRewardAdSource(
            AdManager.rewardAdSourceOf(), adName
        ) {
            // Passes only while the switch is on and adName's count is below the speed-up limit.
            // For example, count 0 with limit 1 passes; with limit 0, no count passes.
            RemoteConfigHolder.ConfigStore.getBoolean("switch_reward_video_speed_up") &&
                    VideoPlaybackConfig.getRewardVideoCount(adName) <
                    AdManager.rewardVideoCountOf().videoSpeedUp
        }
        return VideoSpeedUpRewardAd(presenter, adName)
    }
}
