/*
 * Each call creates an interstitial controller for the exit-cloud-video placement, gated by an
 * entry parsed with PlayVideoExitAdConfig.
 */
package com.cyviren.compass.ads

import com.torsavio.united.international.ads.control.AdController
import com.torsavio.united.international.ads.init.AdSourceFactory
import com.cyviren.compass.ads.insert.PlayVideoExitAdConfig
import com.cyviren.compass.remoteconfig.LaunchTimesConfig

internal object ExitCloudVideoInsertAd : () -> AdController {
    override fun invoke(): AdController {
        return AdSourceFactory().createInterstitialAdSource(
            "ad_placement_exit_cloud_video_insert",
            getInterstitialAdUnitList(),
        ) {
            val config = PlayVideoExitAdConfig.fromConfigKey("exit_cloud_video_insert_ad_config")
            // The ad is enabled only when the switch is on and
            // isLaunchCountAtMost(leastLaunchTime) returns false, so the launch check can veto an
            // enabled switch.
            config.switch && !LaunchTimesConfig.isLaunchCountAtMost(config.leastLaunchTime)
        }
    }
}
