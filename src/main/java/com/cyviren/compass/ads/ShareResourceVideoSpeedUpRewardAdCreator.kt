/*
 * Wraps a reward ad source for the play speed-up placement in VideoSpeedUpRewardAd, using
 * AdManager's reward ad source and a speed-up condition keyed on the same string.
 */
package com.cyviren.compass.ads

import com.torsavio.united.international.ads.init.AdSourceFactory
import com.cyviren.compass.ads.reward.VideoSpeedUpRewardAd

internal object ShareResourceVideoSpeedUpRewardAdCreator : () -> VideoSpeedUpRewardAd {
    override fun invoke(): VideoSpeedUpRewardAd {
        // The placement, the condition's count lookup and the wrapper all receive the same key,
        // which keeps the counting and the display tied to one placement.
        return VideoSpeedUpRewardAd(
            AdSourceFactory().createRewardAdSource(
                AdManager.rewardAdSourceOf(),
                "reward_video_play_speed_up",
                ShareResourceVideoSpeedUpCondition("reward_video_play_speed_up")
            ),
            "reward_video_play_speed_up"
        )
    }
}
