/*
 * Enables the exit dialog ad when its remote flag is on and the launch count has passed the newbie
 * protection limit.
 */
package com.cyviren.compass.ads

import com.cyviren.compass.remoteconfig.LaunchTimesConfig
import com.cyviren.compass.switchconfig.RemoteConfigHolder

object ExitAppDialogSwitch : () -> Boolean {
    override fun invoke(): Boolean {
        // A true result from isLaunchCountAtMost means the user is still protected, so .not()
        // blocks the ad; with limit 3, a count of 3 blocks and 4 allows.
        return RemoteConfigHolder.getBoolean("switch_exit_app_dialog_ad")
                && LaunchTimesConfig.isLaunchCountAtMost(AdManager.adNewbieProtectConfig.exitAppDialogAdProtectTimes)
                .not()

    }
}
