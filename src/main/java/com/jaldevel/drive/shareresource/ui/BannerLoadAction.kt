/*
 * Stateless singleton action that logs a debug line, then asks the shared ad manager to start its
 * auto refresh.
 */
package com.jaldevel.drive.shareresource.ui

import com.jaldevel.drive.ads.AdManager
import com.torsavio.kotlin.extension.d

/**
 * 加载banner广告
 */
internal object BannerLoadAction : () -> Unit {

    override fun invoke() {
        d("详情页 banner loadAd")
        AdManager.getInstance().startAutoRefresh()
    }
}
