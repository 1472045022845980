/*
 * Builds a video-quality reward ad on each invoke. A new factory creates a reward source keyed by
 * adName, and the presenter is wrapped with that same name.
 */
package com.cyviren.compass.ads

import com.torsavio.united.international.ads.init.AdSourceFactory
import com.cyviren.compass.ads.reward.VideoQualityRewardAd
import com.cyviren.compass.config.RemoteConfigHolder

object VideoQualityRewardAdProvider : () -> VideoQualityRewardAd {
    override fun invoke(): VideoQualityRewardAd {
        val adName = "reward_video_quality"
        val presenter = AdSourceFactory().createRewardAdSource(
            AdManager.rewardAdSourceOf(), adName
        ) {
            // True only when the remote switch is on and adName's count is under the quality
            // limit. For example, count 2 with limit 3 passes, while count 3 fails; the count is
            // not read when the switch is off.
            RemoteConfigHolder.ConfigStore.getBoolean("switch_reward_video_quality") &&
                    VideoPlaybackConfig.getRewardVideoCount(adName) <
                    AdManager.rewardVideoCountOf().videoQuality

        }
        return VideoQualityRewardAd(presenter, adName)
    }
}
