package com.cyviren.compass.ads

import com.jaldevel.drive.kernel.architecture.config.ConfigManager

/**
 * 获取AdInitParams的ndutFmtFetcher
 *
 */
object AdInitParamsNdutFmt : () -> String {
    /**
     * Value of config key "ndut_fmt", read from ConfigManager on every call.
     */
    override fun invoke(): String {
        return ConfigManager.getInstance().getString("ndut_fmt")
    }
}
