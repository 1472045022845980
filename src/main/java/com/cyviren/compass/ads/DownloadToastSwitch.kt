/*
 * Turns the download toast ad on only while remote flag "switch_download_toast_ad" is true.
 */
package com.cyviren.compass.ads

import com.cyviren.compass.switchconfig.RemoteConfigHolder

internal object DownloadToastSwitch : () -> Boolean {
    override fun invoke(): Boolean {
        return RemoteConfigHolder.getBoolean("switch_download_toast_ad")
    }
}
