/*
 * Enables the share link native ad only when its remote switch is on and the launch count is past
 * AdManager's newbie protection threshold.
 */
package com.cyviren.compass.ads

import com.cyviren.compass.config.RemoteConfigHolder
import com.cyviren.compass.remoteconfig.LaunchTimesConfig

internal object ShareLinkNativeAdCondition : () -> Boolean {
    override fun invoke(): Boolean {
        // Example: if shareLinkNativeAdProtectTimes is 3, launches one to three return false and
        // the fourth returns true.
        return RemoteConfigHolder.instance.isSwitchOn("switch_share_link_native_ad") && !LaunchTimesConfig.isLaunchCountAtMost(AdManager.adNewbieProtectConfig.shareLinkNativeAdProtectTimes)
    }
}
