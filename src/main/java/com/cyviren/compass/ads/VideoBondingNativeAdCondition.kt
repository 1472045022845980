/*
 * Enables the video bonding native ad only when its remote switch is on and the launch count
 * exceeds AdManager's videoBondingAdProtectTimes.
 */
package com.cyviren.compass.ads

import com.cyviren.compass.config.RemoteConfigHolder
import com.cyviren.compass.remoteconfig.LaunchTimesConfig

internal object VideoBondingNativeAdCondition : () -> Boolean {
    override fun invoke(): Boolean {
        return RemoteConfigHolder.instance.isSwitchOn("switch_video_bonding_manual_native_ad") && !LaunchTimesConfig.isLaunchCountAtMost(AdManager.adNewbieProtectConfig.videoBondingAdProtectTimes)
    }
}
