/*
 * Reads the "ndut_fmt" string from ConfigManager3 on every call, so later config changes are
 * picked up.
 */
package com.cyviren.compass.ads

import com.jaldevel.drive.kernel.architecture.config.ConfigManager3

/**
 * 获取AdInitParams的ndutFmtFetcher
 *
 */
object AdInitParamsNdutFmt : () -> String {
    override fun invoke(): String {
        return ConfigManager3.getInstance().getString("ndut_fmt")
    }
}
