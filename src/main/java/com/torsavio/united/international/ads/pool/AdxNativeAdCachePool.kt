/*
 * Keeps per-unit pools of preloaded native ads for units whose adUnit reports isAdxUnit. Each unit
 * has a deque of pending loads and a sorted set of loaded ads. preloadAds tops a unit up toward
 * its configured size, addToCache moves a finished ad from pending to sorted, and takeAd removes
 * the best ad and then triggers a refill. Ads are ordered by eCPM when local bidding is on and by
 * load time otherwise. The mutating methods synchronize on the pool, while hasCachedAd reads the
 * maps without the lock.
 */
package com.torsavio.united.international.ads.pool

import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.debug.DevelopException
import com.torsavio.united.international.ads.adsource.INativeAdSource
import com.torsavio.united.international.ads.init.AdSdkInitializer
import com.torsavio.united.international.ads.init.AdUnitWrapper
import java.util.Comparator
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.ConcurrentSkipListSet
import kotlin.comparisons.compareValues

class AdxNativeAdCachePool {

    /**
     * Read once on first use, so later config changes to pool sizes are not seen.
     */
    private val cachePoolSize: Map<String, Int>? by lazy {
        AdSdkInitializer.getParams()?.nativeAdCacheConfig?.invoke()?.nativeCachePoolSize
    }
    private val adxUnits: List<AdUnitWrapper>? by lazy {
        AdSdkInitializer.getParams()?.nativeUnitIds?.filter { it.adUnit.isAdxUnit() }
    }
    /**
     * Fixed on first use; with no ADX unit ids configured, preload, add, peek and take all do
     * nothing.
     */
    private val loadSwitchEnabled: Boolean by lazy {
        !adxUnits.isNullOrEmpty()
    }
    private val sortedCacheByUnit: MutableMap<String, ConcurrentSkipListSet<INativeAdSource>> =
        mutableMapOf()
    private val pendingByUnit: MutableMap<String, ConcurrentLinkedDeque<INativeAdSource>> =
        mutableMapOf()

    /**
     * The tie-break matters because the skip-list set treats compare == 0 as a duplicate, so two
     * ads with equal eCPM would otherwise keep only one.
     */
    private val ecpmComparator = TieBreakComparator(EcpmComparator())
    private val priorityComparator = PriorityComparator()

    /**
     * Starts at -1 so the first throttle check always passes.
     */
    private var lastBackgroundLoadTime = -1L

    @Synchronized
    private fun preloadAds(adUnit: AdUnitWrapper): Boolean {
        if (!loadSwitchEnabled) {
            return false
        }

        if (!adUnit.adUnit.isAdxUnit()) {
            return false
        }

        // A null top activity is treated as background, and loading is then blocked only when the
        // config explicitly sets the switch to false.
        if (AdSdkInitializer.getParams()?.topActivity?.invoke() == null) {
            if (AdSdkInitializer.getParams()?.nativeAdCacheConfig?.invoke()?.backgroundAdxLoadSwitch == false) {
                "backgroundAdxLoadSwitch = false".d()
                return false
            }
        }
        val cachePoolSize = cachePoolSize ?: emptyMap()

        // Units missing from the config default to a pool of 4.
        val queueSize = cachePoolSize[adUnit.unitId] ?: 4

        val sortedCache = getOrCreateSortedCache(adUnit.unitId)
        val pendingAds = getOrCreateDeque(adUnit.unitId)
        // For example, a size of 4 with 1 cached and 2 pending gives 1 new load; a negative result
        // makes the loop below run zero times.
        val loadCount = queueSize - (sortedCache.size + pendingAds.size)

        // This branch runs only when pending loads fill the pool and nothing has finished, and it
        // restarts loads that have gone idle.
        if (loadCount <= 0 && sortedCache.size <= 0) {
            // Restart idle pending loads at most once every 15 seconds
            if (System.currentTimeMillis() - lastBackgroundLoadTime < 15000) {
                return true
            }
            // Each pass calls loadAd on every pending ad that is not currently loading.
            for (index in 0 until pendingAds.size) {
                pendingAds.forEach { ad ->
                    if (!ad.isLoading) {
                        ad.loadAd(true)
                        lastBackgroundLoadTime = System.currentTimeMillis()
                    }
                }
            }
        }

        for (i in 0 until loadCount) {
            val nativeAd =
                adUnit.adUnit.createNativeSourceAd("native_cache_placement", adUnit)
            "add ad load unit=${adUnit.adUnit.name}".d("MARS_AD_CACHE_LOG")
            // The ad is queued before loading starts so it is counted as pending right away.
            pendingAds.addLast(nativeAd)
            nativeAd.loadAd(true)
        }
        return true
    }

    private fun getOrCreateSortedCache(unitId: String): ConcurrentSkipListSet<INativeAdSource> {
        var cache = sortedCacheByUnit[unitId]
        if (cache == null) {
            // The comparator is fixed when a unit's set is created, so flipping the bidding switch
            // later does not reorder existing sets.
            cache = if (AdSdkInitializer.getParams()?.isLocalBiddingSwitch == true) {
                ConcurrentSkipListSet(ecpmComparator)
            } else {
                ConcurrentSkipListSet(priorityComparator)
            }
            sortedCacheByUnit[unitId] = cache
        }
        return cache
    }

    private fun getOrCreateDeque(unitId: String): ConcurrentLinkedDeque<INativeAdSource> {
        return pendingByUnit.getOrPut(unitId) { ConcurrentLinkedDeque() }
    }

    @Synchronized
    fun addToCache(ad: INativeAdSource) {
        if (!loadSwitchEnabled) {
            return
        }

        // A showing ad is rejected, and builds with logging enabled throw instead of silently
        // returning.
        if (ad.isShowing()) {
            if (Logger.enable) {
                throw DevelopException("add cache error")
            }
            return
        }

        if (ad.isPreloaded()) {
            "${ad.adInfo.unitId} add duplicate".e()
            return
        }

        val sortedCache = getOrCreateSortedCache(ad.adInfo.unitId)
        val pendingAds = getOrCreateDeque(ad.adInfo.unitId)

        pendingAds.remove(ad)
        sortedCache.add(ad)

        "adx cache log start size：${sortedCache.size} -----------------".d("MARS_AD_CACHE_LOG")
        ("load success add cachePool"+
                "  adUnit=${ad.adInfo.adUnit.name}"+
                " queueSize=${sortedCache.size}").d("MARS_AD_CACHE_LOG")
        // The flag is set last so a repeated callback for the same ad hits the duplicate check
        // above.
        ad.setPreloaded(true)
    }

    @Synchronized
    fun getHighestEcpmAd(unit: AdUnitWrapper): INativeAdSource? {
        if (!loadSwitchEnabled) {
            return null
        }

        if (!unit.adUnit.isAdxUnit()) {
            return null
        }

        val sortedCache = sortedCacheByUnit[unit.unitId]
        while (true) {
            val ad = sortedCache?.firstOrNull()
            if (ad == null) {
                "max high ecpm:null".d("MARS_AD_CACHE_LOG")
                return null
            }

            if (ad.isAdLoaded()) {
               "max high ecpm:${ad.getEcpm2()}".d("MARS_AD_CACHE_LOG")
                return ad
            }

            ("error : cachePool isAdAvailable=false" +
                    " adUnit=${unit.adUnit.name}" +
                    " queueSize=${sortedCache.size}").e("MARS_AD_CACHE_LOG")
            sortedCache.pollFirst()
        }
    }

    fun hasCachedAd(units: List<AdUnitWrapper>): Boolean {
        // True when any ADX unit has a non-empty set; it does not check whether those ads are
        // still loaded.
        return units.any {
            if (it.adUnit.isAdxUnit()) {
                val sortedCache = sortedCacheByUnit[it.unitId]
                !sortedCache.isNullOrEmpty()
            } else {
                false
            }
        }
    }

    @Synchronized
    fun takeAd(unit: AdUnitWrapper): INativeAdSource? {
        if (!loadSwitchEnabled) {
            return null
        }

        if (!unit.adUnit.isAdxUnit()) {
            return null
        }

        val sortedCache = sortedCacheByUnit[unit.unitId]

        while (true) {
            val ad = sortedCache?.pollFirst()
            if (ad == null) {
                preloadAds(unit)
                return null
            }

            if (ad.isAdLoaded()) {
                preloadAds(unit)
                return ad
            } else {
                ("error : cachePool isAdAvailable=false" +
                    " adUnit=${unit.adUnit.name}" +
                    " queueSize=${sortedCache.size}").e("MARS_AD_CACHE_LOG")
                preloadAds(unit)
            }
        }
    }

    private class EcpmComparator : Comparator<INativeAdSource> {
        override fun compare(o1: INativeAdSource, o2: INativeAdSource): Int {
            // Negation puts higher eCPM first; for example, 5.0 against 3.0 compares -5.0 to -3.0,
            // so the 5.0 ad sorts first.
            return compareValues(-o1.getEcpm2(), -o2.getEcpm2())
        }
    }

    private class PriorityComparator : Comparator<INativeAdSource> {
        override fun compare(o1: INativeAdSource, o2: INativeAdSource): Int {
            // Negation puts the most recent loadTime first.
            return compareValues(-o1.loadTime, -o2.loadTime)
        }
    }

    private class TieBreakComparator(
        private val comparator: Comparator<INativeAdSource>
    ) : Comparator<INativeAdSource> {
        override fun compare(o1: INativeAdSource, o2: INativeAdSource): Int {
            val result = comparator.compare(o1, o2)
            return if (result == 0) {
                // When the primary order ties, the earlier load sorts first, and 0 is returned
                // only when loadTime also matches.
                compareValues(o1.loadTime, o2.loadTime)
            } else {
                result
            }
        }
    }
}
