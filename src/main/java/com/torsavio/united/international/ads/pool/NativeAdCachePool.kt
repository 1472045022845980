/*
 * Combines the Max and AdX native pools behind one entry point and lets a placement reserve an ad
 * ahead of use. cacheAd sends an ad to a pool based on isShowing() and then notifies the refresh
 * listeners. obtainAd and takeAd hand out the placement's reserved ad first, then a pool ad. Once
 * scheduleRefresh runs, it reposts itself on the main thread and calls the listeners whenever a
 * top activity exists.
 */
package com.torsavio.united.international.ads.pool

import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.mainthread.MainThreadHelper
import com.torsavio.united.international.ads.adsource.INativeAdSource
import com.torsavio.united.international.ads.adx.helper.AdxBannerRefreshManager
import com.torsavio.united.international.ads.init.AdSdkInitializer
import com.torsavio.united.international.ads.init.AdUnitWrapper
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.max

object NativeAdCachePool {

    var maxCacheSize = 0
    var adCacheSize = 0
    var refreshCount = 0

    var preloadLimit = 0

    private val adxPool by lazy { AdxNativeAdCachePool() }
    private val maxPool by lazy { MaxNativeAdCachePool() }

    /**
     * Holds ads reserved per placement by reserveAd; each one is handed out once and then removed.
     */
    private val occupiedCache: MutableMap<String, INativeAdSource> by lazy { LinkedHashMap() }

    private val refreshListeners = ConcurrentLinkedQueue<() -> Unit>()

    fun addRefreshListener(listener: () -> Unit) {
        refreshListeners.add(listener)
    }

    private fun notifyRefreshListeners() {
        refreshListeners.forEach { it.invoke() }
    }

    private val adxBannerRefreshManager by lazy { AdxBannerRefreshManager() }

    private fun scheduleRefresh() {
        val activity = AdSdkInitializer.params?.topActivity?.invoke()
        if (activity != null) {
            "pool handlerRefresh delayMillis=$nativeAdRefreshDurationMillis".d("MARS_AD_LOG")
            notifyRefreshListeners()
        } else "handlerRefresh no activity".d()

        // Reposting the same runnable keeps the refresh going at each interval; a negative
        // interval stops the loop.
        if (nativeAdRefreshDurationMillis > 0) {
            MainThreadHelper.getMainHandler().postDelayed(refreshRunnable, nativeAdRefreshDurationMillis)
        }
    }

    private val nativeAdRefreshDurationMillis by lazy {
        val duration = AdSdkInitializer.params?.nativeAdCacheConfig?.invoke()?.nativeAdAutoRefreshMillis
        when {
                // No configured value gives 5000 ms and a negative one disables refresh. Any other
                // value is raised to at least 3000 ms, so 0 and 1000 both become 3000.
                duration == null -> 5000L
                duration < 0 -> -1L
                else -> max(3000L, duration)
        }
    }

    private val refreshRunnable = Runnable { runScheduledRefresh() }

    private fun runScheduledRefresh() {
        scheduleRefresh()
    }

    fun cacheAd(element: INativeAdSource) {
        if (element.isShowing()) {
            maxPool.addToCache(element)
        } else {
            adxPool.addToCache(element)
        }

        notifyRefreshListeners()
    }

    fun obtainAd(placement: String, maxPoolUnitWrapper: AdUnitWrapper?, adxWrapper: AdUnitWrapper?): INativeAdSource? {
        // 优先取该广告位已占用的广告源
        occupiedCache.remove(placement)?.also {
            return it
        }
        val maxPoolBestEcpm = maxPoolUnitWrapper?.let { maxPool.getBestCached(it) }
        val adxPoolBestEcpm = adxWrapper?.let { adxPool.getHighestEcpmAd(it) }
        // A pool with no candidate counts as -1.0, so the other pool wins the comparison.
        val maxPoolEcpm = maxPoolBestEcpm?.getEcpm2() ?: -1.0
        val adxPoolEcpm = adxPoolBestEcpm?.getEcpm2() ?: -1.0
        // Max高于或等于ADX时取Max，反之取ADX
        val repair = (maxPoolEcpm < adxPoolEcpm)
        var adSource: INativeAdSource? = null
        if (repair) {
            adxWrapper?.let {
                adSource = adxPool.takeAd(it)
            }
        } else {
            maxPoolUnitWrapper?.let {
                adSource = maxPool.pollCached(it)
            }
        }
        return adSource
    }

    fun takeAd(placement: String, unit: AdUnitWrapper): INativeAdSource? {
        // 优先取该广告位已占用的广告源
        occupiedCache.remove(placement)?.also { return it }
        val adSource =
            maxPool.pollCached(unit) ?: adxPool.takeAd(unit)
        return adSource
    }

    fun hasAdFor(placement: String, units: List<AdUnitWrapper>): Boolean {
        if (occupiedCache[placement] != null) return true
        return maxPool.hasCachedFor(units) || adxPool.hasCachedAd(units)
    }
    fun reserveAd(placement: String, units: List<AdUnitWrapper>): Boolean {
        if (occupiedCache[placement] != null) return true
        for (unitWrapper in units) {
            // Units are tried in order, and the first ad found is parked under the placement until
            // obtainAd or takeAd returns it.
            val adSource = takeAd(placement, unitWrapper)
            if (adSource != null) {
                occupiedCache[placement] = adSource
                return true
            }
        }
        return false
    }
}
