/*
 * Wraps each load call in a fresh request task on the shared executor. Nothing deduplicates, so
 * overlapping loads each report to their own listener.
 */
package com.torsavio.united.international.ads.adx.interstitial

import com.torsavio.united.international.ads.adx.AdxLoadListener
import com.torsavio.united.international.ads.adx.AdxManager

/**
 * 加载 AdX Interstitial 的 Ad Loader
 * adUnitId: 广告ID
 */
class AdxInterstitialLoader(
    private val adUnitId: String
) {

    fun load(adLoadListener: AdxLoadListener) {
        val adRequestTask = AdxInterstitialRequestTask(adUnitId, adLoadListener)
        AdxManager.requestExecutor.execute(adRequestTask)
    }
}
