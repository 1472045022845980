/*
 * Shows the download list ad only while remote flag "switch_translist_banner_ad" is true; the key
 * differs from the placement name.
 */
package com.cyviren.compass.ads

import com.cyviren.compass.switchconfig.RemoteConfigHolder

/**
 * 下载列表广告的开关
 *
 */
object DownloadListSwitch : () -> Boolean {
    override fun invoke(): Boolean {
        return RemoteConfigHolder.getBoolean("switch_translist_banner_ad")
    }
}
