/*
 * Reads the string under "PANPSC_KEY" from ConfigManager3 on every call, so the value follows
 * config updates.
 */
package com.cyviren.compass.ads

import com.jaldevel.drive.kernel.architecture.config.ConfigManager3

/**
 * 获取AdInitParams的panPscFetcher
 *
 */
object AdInitParamsPanPsc : () -> String {
    override fun invoke(): String {
        return ConfigManager3.getInstance().getString("PANPSC_KEY")
    }
}
