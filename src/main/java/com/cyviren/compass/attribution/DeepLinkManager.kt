/*
 * Hands out the stored deep_link_value once per install. consumeDeepLink reads it without clearing
 * it, so onFirstOpen must be called after the jump to clear the value and set deep_link_jumped.
 */
package com.cyviren.compass.attribution

import com.jaldevel.drive.kernel.architecture.config.GlobalConfig
import com.cyviren.compass.deeplink.RouteTable
import com.cyviren.compass.statistics.StatisticsReporter
import java.net.URLDecoder

object DeepLinkManager {

    /**
     * 读取待跳转的 deeplink：已跳转过或 scheme 不受支持时返回空串。
     */
    fun consumeDeepLink(): String {
        val config = GlobalConfig.getInstance()
        if (config.getBoolean("deep_link_jumped", false)) {
            return ""
        }
        val utf8 = "UTF-8"
        val encoded = config.getString("deep_link_value", "")
        // Malformed escapes such as "%zz" throw IllegalArgumentException and yield ""; "+" decodes
        // to a space.
        val decoded = try {
            URLDecoder.decode(encoded, utf8)
        } catch (e: IllegalArgumentException) {
            return ""
        }
        return if (RouteTable.isAppScheme(decoded)) decoded else ""
    }

    /**
     * 清除 deeplink、标记已跳转并上报统计。
     */
    fun onFirstOpen() {
        val config = GlobalConfig.getInstance()
        config.putString("deep_link_value", "")
        // Because the flag is checked first, any deep_link_value written after this is never
        // returned.
        config.putBoolean("deep_link_jumped", true)
        val afCampaign = config.getString("af_campaign", "")
        val arrayOfString = arrayOf(afCampaign)
        StatisticsReporter.reportEvent("af_new_install_open_page", *arrayOfString)
    }
}
