/*
 * Builds a speed-up reward ad as the VideoSpeedUpRewardAd type. It uses its own switch key and
 * adName but the same videoSpeedUp limit as the other speed-up provider.
 */
package com.cyviren.compass.ads

import com.torsavio.united.international.ads.init.AdSourceFactory
import com.cyviren.compass.ads.reward.VideoSpeedUpRewardAd
import com.cyviren.compass.config.RemoteConfigHolder

object YoutubeVideoSpeedUpRewardAdProvider : () -> VideoSpeedUpRewardAd {
    override fun invoke(): VideoSpeedUpRewardAd {
        val adName = "reward_video_play_speed_up"
        val presenter = AdSourceFactory().createRewardAdSource(
            AdManager.rewardAdSourceOf(), adName
        ){
            // With limit 2, this placement passes at counts 0 and 1 and stops at 2, whatever the
            // count on the other speed-up placement is.
            RemoteConfigHolder.ConfigStore.getBoolean("youtube_switch_reward_video_speed_up") &&
                    VideoPlaybackConfig.getRewardVideoCount(adName) <
                    AdManager.rewardVideoCountOf().videoSpeedUp
        }
        return VideoSpeedUpRewardAd(presenter,adName)
    }
}
