/*
 * Each call wraps a fresh reward ad source in a new H5SignInRewardAd. The source is built from
 * AdManager's reward source and the H5 sign-in placement.
 */
package com.cyviren.compass.ads

import com.torsavio.united.international.ads.init.AdSourceFactory
import com.cyviren.compass.ads.reward.H5SignInRewardAd
import com.cyviren.compass.config.RemoteConfigHolder

object H5SignInRewardAdProvider : () -> H5SignInRewardAd {

    override fun invoke(): H5SignInRewardAd {
        return H5SignInRewardAd(
            AdSourceFactory().createRewardAdSource(
                AdManager.rewardAdSourceOf(),
                "ad_placement_reward_h5_sign_in",
            ) {
                // The remote switch is read each time the condition is evaluated.
                RemoteConfigHolder.instance.getBoolean("switch_reward_video_h5_sign_in")
            },
        )
    }

}
