/*
 * Supplies the newbie ad protection settings by delegating to DeviceUtil on each call; nothing is
 * held here.
 */
package com.cyviren.compass.ads

import com.cyviren.compass.remoteconfig.AdNewbieProtectConfig
import com.cyviren.compass.util.DeviceUtil

internal object AdNewbieProtectConfigProvider : () -> AdNewbieProtectConfig {
    override fun invoke(): AdNewbieProtectConfig {
        return DeviceUtil.getAdNewbieProtectConfig()
    }
}
