/*
 * Builds a resolution reward ad as the VideoQualityRewardAd type. It uses its own switch key and
 * adName but the same videoQuality limit as the other quality provider.
 */
package com.cyviren.compass.ads

import com.torsavio.united.international.ads.init.AdSourceFactory
import com.cyviren.compass.ads.reward.VideoQualityRewardAd
import com.cyviren.compass.config.RemoteConfigHolder

object YoutubeVideoResolutionRewardAdProvider : () -> VideoQualityRewardAd {
    override fun invoke(): VideoQualityRewardAd {
        val adName = "reward_video_play_resolution"
        val presenter = AdSourceFactory().createRewardAdSource(
            AdManager.rewardAdSourceOf(), adName
        ){
            // Counts are read per adName, so this placement's count is kept apart from
            // reward_video_quality even though both use one limit value.
            RemoteConfigHolder.ConfigStore.getBoolean("youtube_switch_reward_video_quality") &&
                    VideoPlaybackConfig.getRewardVideoCount(adName) <
                    AdManager.rewardVideoCountOf().videoQuality
        }
        return VideoQualityRewardAd(presenter,adName)
    }
}
