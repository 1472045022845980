/*
 * Callback object that writes a debug log line, then asks the ad manager's resource video detail
 * ad to load.
 */
package com.cyviren.compass.shareresource.ui

import com.torsavio.kotlin.extension.d
import com.cyviren.compass.ads.AdManager

internal object BannerLoadAction : () -> Unit {
    override fun invoke() {
        d("详情页 banner loadAd")
        AdManager.instance.resourceVideoDetailsAd.loadAd()
    }
}
