/*
 * Each call creates an interstitial controller for the exit-video-detail placement, gated by its
 * own PlayVideoExitAdConfig entry.
 */
package com.cyviren.compass.ads

import com.torsavio.united.international.ads.control.AdController
import com.torsavio.united.international.ads.init.AdSourceFactory
import com.cyviren.compass.ads.insert.PlayVideoExitAdConfig
import com.cyviren.compass.remoteconfig.LaunchTimesConfig

internal object ExitVideoDetailInsertAd : () -> AdController {
    override fun invoke(): AdController {
        return AdSourceFactory().createInterstitialAdSource(
            "exit_video_detail_insert",
            getInterstitialAdUnitList(),
        ) {
            val config = PlayVideoExitAdConfig.fromConfigKey("exit_video_detail_insert_ad_config")
            // The rule matches the cloud-video exit ad: the switch must be on and
            // isLaunchCountAtMost(leastLaunchTime) must be false.
            config.switch && !LaunchTimesConfig.isLaunchCountAtMost(config.leastLaunchTime)
        }
    }
}
