package com.cyviren.compass.ads

import com.jaldevel.drive.kernel.architecture.config.ConfigManager

/**
 * 获取AdInitParams的panPscFetcher
 *
 */
object AdInitParamsPanPsc : () -> String {
    /**
     * Value of config key "PANPSC_KEY", read from ConfigManager on every call.
     */
    override fun invoke(): String {
        return ConfigManager.getInstance().getString("PANPSC_KEY")
    }
}
