/*
 * Wraps a reward ad source for the download speed-up placement in a DownloadRewardAd, building
 * both anew on each call.
 */
package com.cyviren.compass.ads

import com.torsavio.united.international.ads.init.AdSourceFactory
import com.cyviren.compass.ads.reward.DownloadRewardAd

/**
 * 获得下载奖励广告的provider
 *
 */
object DownloadRewardAdProvider : () -> DownloadRewardAd {
    override fun invoke(): DownloadRewardAd {
        // The source type comes from AdManager.rewardAdSourceOf(), and DownloadRewardSwitch
        // decides availability.
        return DownloadRewardAd(
            AdSourceFactory().createRewardAdSource(
                AdManager.rewardAdSourceOf(),
                "reward_download_speed_up",
                DownloadRewardSwitch
            )
        )
    }
}
