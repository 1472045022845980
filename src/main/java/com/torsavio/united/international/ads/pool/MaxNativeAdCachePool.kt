/*
 * Keeps, per ad unit id, a sorted set of loaded native ads plus a queue of ads still loading, and
 * tops the two up to a per-unit limit. addToCache moves a finished ad from the loading queue into
 * the set. getBestCached looks at the head without removing it, while pollCached removes it and
 * calls fillCacheFor to start loads for the free slots. Everything is skipped when no non-AdX
 * native unit is configured, and all methods except hasCachedFor lock the instance.
 */
package com.torsavio.united.international.ads.pool

import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.debug.DevelopException
import com.torsavio.united.international.ads.adsource.INativeAdSource
import com.torsavio.united.international.ads.init.AdSdkInitializer
import com.torsavio.united.international.ads.init.AdUnitWrapper
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.ConcurrentSkipListSet

/**
 * Native ad成功后的缓存池
 */
class MaxNativeAdCachePool {
    /**
     * Sets are created lazily by getCacheSet, so a unit that was never filled or added has no set
     * and readers get null.
     */
    private val cacheSets: MutableMap<String, ConcurrentSkipListSet<INativeAdSource>> = LinkedHashMap()

    /**
     * Puts the highest ecpm first by negating both values: 2.5 and 1.0 compare as -2.5 and -1.0.
     */
    private class EcpmDescComparator : Comparator<INativeAdSource> {
        override fun compare(o1: INativeAdSource, o2: INativeAdSource) =
            compareValues(-o1.getEcpm2(), -o2.getEcpm2())
    }

    /**
     * On an ecpm tie the earlier loadTime wins. A zero result makes the skip-list set treat two
     * ads as one, so the later of two ads with equal ecpm and equal loadTime is not added.
     */
    private class TieBreakComparator(private val primary: Comparator<INativeAdSource>) : Comparator<INativeAdSource> {
        override fun compare(o1: INativeAdSource, o2: INativeAdSource): Int {
            val res = primary.compare(o1, o2)
            return if (res != 0) res else compareValues(o1.loadTime, o2.loadTime)
        }
    }

    /**
     * Puts the newest loadTime first and ignores ecpm; ads with equal loadTimes also collapse to
     * one entry.
     */
    private class PriorityDescComparator : Comparator<INativeAdSource> {
        override fun compare(o1: INativeAdSource, o2: INativeAdSource) =
            compareValues(-o1.loadTime, -o2.loadTime)
    }

    private val ecpmComparator: Comparator<INativeAdSource> = TieBreakComparator(EcpmDescComparator())
    private val priorityComparator: Comparator<INativeAdSource> = PriorityDescComparator()

    /**
     * The comparator is fixed when a unit's set is created, so later bidding-switch values do not
     * reorder an existing set.
     */
    private fun getCacheSet(unitId: String): ConcurrentSkipListSet<INativeAdSource> {
        return cacheSets.getOrPut(unitId) {
            if (AdSdkInitializer.params?.isLocalBiddingSwitch == true) {
                ConcurrentSkipListSet(ecpmComparator)
            } else {
                ConcurrentSkipListSet(priorityComparator)
            }
        }
    }

    private fun isPoolEnabled(): Boolean {
        return switch
    }

    // key: ad unit id
    private val loadingQueues: MutableMap<String, ConcurrentLinkedDeque<INativeAdSource>> = LinkedHashMap()

    private val nativeCachePoolSize by lazy {
        AdSdkInitializer.params?.nativeAdCacheConfig?.invoke()?.nativeCachePoolSize
    }

    private val nativeUnitIds by lazy {
        AdSdkInitializer.params?.nativeUnitIds?.filter { !it.adUnit.isAdxUnit() }
    }

    /**
     * 是否启用Native预加载池：存在非AdX的 native unit
     */
    private val switch by lazy {
        !nativeUnitIds.isNullOrEmpty()
    }

    @Synchronized
    private fun fillCacheFor(unit: AdUnitWrapper): Boolean {
        if (!isPoolEnabled()) return false
        if (unit.adUnit.isAdxUnit()) return false
        // With no top activity, nothing is loaded and false is returned.
        val activity = AdSdkInitializer.params?.topActivity?.invoke() ?: return false

        val loadLimit = nativeCachePoolSize?.get(unit.unitId) ?: 4

        val cacheQueue = getCacheSet(unit.unitId)
        val loadingQueue = getLoadingQueue(unit.unitId)
        // With the default limit of 4, 1 cached and 2 loading, willAdd is 1; a negative value
        // makes the repeat below do nothing.
        val willAdd = loadLimit - (cacheQueue.size + loadingQueue.size)

        "adcache size:$loadLimit;cacheQueue:${cacheQueue.size};loadingQueue:${loadingQueue.size}".d("MARS_AD_CACHE_LOG")

        // Reached when every slot is loading and nothing is cached. Idle loads are then restarted
        // at most once per 15 s, and lastRefreshMillis starts at -1, so the first check passes.
        if (willAdd <= 0 && cacheQueue.size <= 0) {

            if (System.currentTimeMillis() - lastRefreshMillis < 15000L) {
                return true
            }

            //防止loading的卡主，一直不刷新
            repeat(loadingQueue.size) {
                // Restarts entries that are not loading and stamps the refresh time; the whole
                // pass runs once per queued entry.
                loadingQueue.forEach {
                    if (!it.isLoading) {
                        it.loadAd(true)
                        lastRefreshMillis = System.currentTimeMillis()
                    }
                }
            }
        }

        // 根据池子大小补充预加载
        repeat(willAdd) {
            val loader = unit.adUnit.createNativeSourceAd("native_cache_placement", unit)

            "add ad load unit=${unit.adUnit.name}".d("MARS_AD_CACHE_LOG")

            // The loader counts as loading until addToCache moves it, so later calls do not start
            // another load for the same slot.
            loadingQueue.add(loader)
            loader.loadAd(true)
        }
        return true
    }

    private var lastRefreshMillis = -1L

    private fun getLoadingQueue(token: String): ConcurrentLinkedDeque<INativeAdSource> {
        return loadingQueues.getOrPut(token) {
            ConcurrentLinkedDeque()
        }
    }

    @Synchronized
    fun addToCache(element: INativeAdSource) {
        if (!isPoolEnabled()) return
        // Only ads with isShowing() true are accepted. Otherwise it throws when Logger.enable is
        // set and silently returns when it is not.
        if (!element.isShowing()) {
            if (Logger.enable) {
                throw DevelopException("add cache error")
            } else return
        }
        // setPreloaded(true) at the end marks an ad as added, so adding the same ad again is
        // ignored.
        if (element.isPreloaded()) {
            "${element.adInfo.unitId} add duplicate".e("MARS_AD_CACHE_LOG")
            return
        }

        "${element.adInfo.unitId} add cache".e("MARS_AD_CACHE_LOG")
        val queue = getCacheSet(element.adInfo.unitId)
        // Moving the ad from loading to cached keeps the total that fillCacheFor counts the same.
        getLoadingQueue(element.adInfo.unitId).remove(element)
        queue.add(element)

        "max cache log start unitId:${element.adInfo.unitId} size：${queue.size} -----------------".d("MARS_AD_CACHE_LOG")

        "load success add cachePool  adUnit=${element.adInfo.adUnit.name} queueSize=${queue.size}".d("MARS_AD_CACHE_LOG")
        element.setPreloaded(true)
    }

    @Synchronized
    fun getBestCached(unit: AdUnitWrapper): INativeAdSource? {
        if (!isPoolEnabled()) return null
        if (unit.adUnit.isAdxUnit()) return null
        val cacheQueue = cacheSets[unit.unitId]
        // Discards heads that are no longer loaded; the best loaded ad itself stays in the set.
        while (cacheQueue?.firstOrNull()?.isAdLoaded() == false) {
            "error : cachePool isAdAvailable=false adUnit=${unit.adUnit.name} queueSize=${cacheQueue.size}".e("MARS_AD_CACHE_LOG")
            cacheQueue.pollFirst()
        }
        val bestCached = cacheQueue?.firstOrNull()
        "max high ecpm:${bestCached?.getEcpm2()}".d("MARS_AD_CACHE_LOG")
        return bestCached
    }

    fun hasCachedFor(units: List<AdUnitWrapper>): Boolean {
        for (unit in units) {
            // Counts entries whether they are loaded or not, without the lock and without the pool
            // switch.
            if (!unit.adUnit.isAdxUnit() && cacheSets[unit.unitId]?.isNotEmpty() == true) {
                return true
            }
        }
        return false
    }

    @Synchronized
    fun pollCached(unit: AdUnitWrapper): INativeAdSource? {
        if (!isPoolEnabled()) return null
        if (unit.adUnit.isAdxUnit()) return null
        val cacheQueue = cacheSets[unit.unitId]
        "max poll data，queue hash：${cacheQueue?.hashCode() ?: 0}".d("MARS_AD_CACHE_LOG")
        while (true) {
            // Each removed ad, usable or stale, triggers fillCacheFor to load a replacement.
            val element = cacheQueue?.pollFirst() ?: break
            if (element.isAdLoaded()) {
                fillCacheFor(unit)
                "max poll data,element hash:${element.hashCode()}".d("MARS_AD_CACHE_LOG")
                return element
            }

            "error : cachePool isAdAvailable=false adUnit=${unit.adUnit.name} queueSize=${cacheQueue.size}".e("MARS_AD_CACHE_LOG")
            fillCacheFor(unit)
        }
        // When the set is empty or missing, a refill is still started so a later call may find an
        // ad.
        fillCacheFor(unit)
        return null
    }
}
