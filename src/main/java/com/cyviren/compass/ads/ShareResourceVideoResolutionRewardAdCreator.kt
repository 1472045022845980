/*
 * Wraps a reward ad source for the play resolution placement in VideoQualityRewardAd, using
 * AdManager's reward ad source and a resolution condition keyed on the same string.
 */
package com.cyviren.compass.ads

import com.torsavio.united.international.ads.init.AdSourceFactory
import com.cyviren.compass.ads.reward.VideoQualityRewardAd

internal object ShareResourceVideoResolutionRewardAdCreator : () -> VideoQualityRewardAd {
    override fun invoke(): VideoQualityRewardAd {
        // The placement, the condition's count lookup and the wrapper all receive the identical
        // key, so changing one without the others would split their counts.
        return VideoQualityRewardAd(
            AdSourceFactory().createRewardAdSource(
                AdManager.rewardAdSourceOf(),
                "reward_video_play_resolution",
                ShareResourceVideoResolutionCondition("reward_video_play_resolution")
            ), "reward_video_play_resolution"
        )
    }
}
