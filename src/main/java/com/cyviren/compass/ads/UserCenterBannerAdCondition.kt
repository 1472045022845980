/*
 * Enables the user center banner only when its remote switch is on and the launch count exceeds
 * AdManager's userCenterBannerAdProtectTimes.
 */
package com.cyviren.compass.ads

import com.cyviren.compass.config.RemoteConfigHolder
import com.cyviren.compass.remoteconfig.LaunchTimesConfig

internal object UserCenterBannerAdCondition : () -> Boolean {
    override fun invoke(): Boolean {
        return RemoteConfigHolder.instance.isSwitchOn("switch_user_center_ad") && !LaunchTimesConfig.isLaunchCountAtMost(AdManager.adNewbieProtectConfig.userCenterBannerAdProtectTimes)
    }

}
