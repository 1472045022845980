/*
 * Manages pools of native ads per AdUnit and hands them to named placements, each placement
 * mapping to a list of AdUnitConfig in placementUnits. loadAds keeps each configured unit's
 * loading and ready deques filled to its limit, and an ad moves from loading to ready once its
 * load state turns positive. showCachedAd shows the highest-priority ready or reserved ad, while
 * showAd falls back to an ad still loading and shows it when it finishes. Per placement, taking a
 * Max or Bid ad blocks another ad of the same kind for 8000 ms, and each show attempt refills the
 * pools through loadAds.
 */
package com.torsavio.united.international.ads.init

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.os.livedata.observeOnce
import com.torsavio.united.international.ads.adsource.INativeAdSource
import com.torsavio.united.international.ads.adsource.nativead.BidNativeAd
import com.torsavio.united.international.ads.adsource.nativead.MaxNativeAd
import java.util.concurrent.ConcurrentHashMap

@Tag("NativeAdManager")
object NativeAdManager {

    /**
     * getPlacementUnits uses only the first entry whose placement matches.
     */
    private var placementUnits = mutableListOf<PlacementConfig>()
    /**
     * A unit missing here gets a limit of 3.
     */
    private var unitLimits = mutableMapOf<AdUnit, Int>()
    /**
     * Ready ads per unit, newest at the front.
     */
    private val readyAds = mutableMapOf<AdUnit, ArrayDeque<INativeAdSource>>()
    /**
     * Ads still loading per unit; new ones go to the front, so the back holds the oldest.
     */
    private val loadingAds = mutableMapOf<AdUnit, ArrayDeque<INativeAdSource>>()
    private val loadCallbacks = mutableListOf<() -> Unit>()

    // Ads reserved for a placement by preloadAd
    private val consumedAds = mutableMapOf<String, INativeAdSource>()

    // Last time a Max ad was taken for each placement
    private val maxLoadTimes = ConcurrentHashMap<String, Long>()
    private var maxLoadIntervalMillis: Long = 8000L

    // Last time a Bid ad was taken for each placement
    private val bidLoadTimes = ConcurrentHashMap<String, Long>()
    private var bidLoadIntervalMillis: Long = 8000L

    /**
     * Units that loadAds fills, each getting its own pair of queues.
     */
    private var placements = mutableSetOf<AdUnitConfig>()

    @Synchronized
    private fun getReadyQueue(unit: AdUnit): ArrayDeque<INativeAdSource>? {
        return readyAds[unit]
    }

    @Synchronized
    private fun getLoadingQueue(unit: AdUnit): ArrayDeque<INativeAdSource>? {
        return loadingAds[unit]
    }

    /**
     * Removes the ad from the ready queue of every unit of the placement so no other caller can
     * take it.
     */
    @Synchronized
    private fun consumeAd(placement: String, ad: INativeAdSource) {
        getPlacementUnits(placement).forEach { unit ->
            val removed = getReadyQueue(unit.adUnit)?.remove(ad) ?: false
            if (removed) {
                "$placement: consume: cache:${getReadyQueue(unit.adUnit)?.size} loadingCache:${getLoadingQueue(unit.adUnit)?.size}".d()
            }
        }
    }

    @Synchronized
    private fun obtainAd(placement: String, shouldConsume: Boolean): INativeAdSource? {
        // A reservation from preloadAd takes precedence over the ready queues; consuming it
        // releases the reservation.
        val preloaded = consumedAds[placement]
        if (preloaded != null) {
            "$placement: consume occupied".d()
            if (shouldConsume) {
                consumedAds.remove(placement)
                // Taking an ad stamps now for its own kind and resets the other kind to 0, so
                // after a Max ad only another Max ad is throttled for this placement.
                maxLoadTimes[placement] =
                    if (preloaded is MaxNativeAd) System.currentTimeMillis() else 0L
                bidLoadTimes[placement] =
                    if (preloaded is BidNativeAd) System.currentTimeMillis() else 0L
            }
            return preloaded
        }

        val candidates = getPlacementUnits(placement)
            .mapNotNull { unit -> getReadyQueue(unit.adUnit) }
            .flatten()
        // Picks the highest priority across all of the placement's ready queues; maxByOrNull keeps
        // the first of equal priorities and yields null when all are empty.
        val max = candidates.maxByOrNull { ad ->
            ad.priority()
        }
        if (shouldConsume && max != null) {
            consumeAd(placement, max)
            maxLoadTimes[placement] = if (max is MaxNativeAd) System.currentTimeMillis() else 0L
            bidLoadTimes[placement] = if (max is BidNativeAd) System.currentTimeMillis() else 0L
        }
        return max
    }

    private fun getMaxLoadTime(placement: String): Long = maxLoadTimes[placement] ?: 0L

    private fun getBidLoadTime(placement: String): Long = bidLoadTimes[placement] ?: 0L

    private fun isCacheFull(unit: AdUnit): Boolean {
        // Loaded and in-flight ads count together, so with the default limit of 3, two ready plus
        // one loading means full.
        val totalAds =
            (getReadyQueue(unit)?.size ?: 0) + (getLoadingQueue(unit)?.size ?: 0)
        return totalAds >= getCacheLimit(unit)
    }


    private fun loadAds() {
        placements.forEach { unit ->
            if (getReadyQueue(unit.adUnit) == null) {
                readyAds[unit.adUnit] = ArrayDeque()
            }
            if (getLoadingQueue(unit.adUnit) == null) {
                loadingAds[unit.adUnit] = ArrayDeque()
            }

            // Each pass adds one ad to the loading queue, which is what eventually ends this loop.
            while (!isCacheFull(unit.adUnit)) {
                val queue = getLoadingQueue(unit.adUnit)
                if (queue != null) {
                    val nativeAd = unit.adUnit.createNativeSourceAd("", unit)
                    nativeAd.load()
                    // Once loaded, the ad moves from the loading queue to the ready queue
                    nativeAd.loadState().observeOnce {
                        // A null state counts as 0, and only a positive state counts as loaded.
                        // An ad already taken from the loading queue is not added to the ready queue.
                        if ((it ?: 0) > 0 && getLoadingQueue(unit.adUnit)?.remove(nativeAd) == true) {
                            // Added at the front, so among equal priorities obtainAd meets the
                            // newest ad of a unit first.
                            getReadyQueue(unit.adUnit)?.addFirst(nativeAd)
                            loadCallbacks.forEach { callback ->
                                callback()
                            }
                            "${unit.adUnit}: loadAd: cache:${getReadyQueue(unit.adUnit)?.size} loadingCache:${getLoadingQueue(unit.adUnit)?.size}".d()
                        }
                    }
                    // The ad is queued after its observer is attached; it stays here until it
                    // loads or pollAd takes it.
                    queue.addFirst(nativeAd)
                }
            }

            "${unit.adUnit}: loadAd: cache:${getReadyQueue(unit.adUnit)?.size} loadingCache:${getLoadingQueue(unit.adUnit)?.size}".d()
        }
    }

    @Synchronized
    private fun pollAd(placement: String): INativeAdSource? {
        // Only the first unit that has a loading queue is used; if that queue is empty the result
        // is null even when later units have loading ads.
        val nativeAd = getPlacementUnits(placement).firstNotNullOfOrNull { unit ->
            getLoadingQueue(unit.adUnit)
        } ?: return null

        if (nativeAd.isEmpty()) return null
        // removeLast takes the oldest loading ad; once removed, its load observer no longer moves
        // it to a ready queue.
        val pollAd = nativeAd.removeLast()
        maxLoadTimes[placement] = if (pollAd is MaxNativeAd) System.currentTimeMillis() else 0L
        bidLoadTimes[placement] = if (pollAd is BidNativeAd) System.currentTimeMillis() else 0L
        return pollAd
    }

    @Synchronized
    private fun peekAd(placement: String): INativeAdSource? {
        val nativeAd = getPlacementUnits(placement).firstNotNullOfOrNull { unit ->
            getLoadingQueue(unit.adUnit)
        } ?: return null
        if (nativeAd.isEmpty()) return null
        // Same pick as pollAd, but nothing is removed or stamped, letting showAd check the
        // throttle first.
        return nativeAd.last()
    }

    private fun getCacheLimit(unit: AdUnit): Int = unitLimits[unit] ?: 3

    private fun isRecentlyLoaded(placement: String, ad: INativeAdSource?): Boolean {
        // A null ad or any other ad type is never throttled. Example: last Max take at 10000 and
        // now 15000 give 5000 < 8000, so true.
        return when {
            ad is MaxNativeAd && System.currentTimeMillis() - getMaxLoadTime(placement) < maxLoadIntervalMillis -> {
                "last max native ad is load in 8s placement = ${placement}".d("MARS_AD_LOG")
                true
            }

            ad is BidNativeAd && System.currentTimeMillis() - getBidLoadTime(placement) < bidLoadIntervalMillis -> {
                "last adx native ad is load in 8s placement = ${placement}".d("MARS_AD_LOG")
                true
            }

            else -> false
        }
    }

    @Synchronized
    fun preloadAd(placement: String): Boolean {
        // An existing reservation is kept and only reports whether it may be shown yet.
        val existed = consumedAds[placement]
        if (existed != null) {
            return !isRecentlyLoaded(placement, existed)
        }
        val candidate = obtainAd(placement, shouldConsume = false) ?: return false
        return if (isRecentlyLoaded(placement, candidate)) {
            false
        } else {
            // Reserving removes the ad from the ready queues; load times are stamped later, when
            // obtainAd consumes it.
            consumedAds[placement] = candidate
            consumeAd(placement, candidate)
            true
        }
    }

    fun hasAdAvailable(placement: String): Boolean {
        // Counts a reserved or ready ad, but not one still loading.
        val ad = obtainAd(placement, shouldConsume = false)
        return when {
            isRecentlyLoaded(placement, ad) -> false
            else -> ad != null
        }
    }

    fun addLoadCallback(callback: () -> Unit) {
        loadCallbacks.add(callback)
    }

    fun showAd(
        activity: FragmentActivity,
        parentLayout: ViewGroup,
        placement: String,
        overrideSource: Any?,
        isShouldShow: () -> Boolean,
        onClose: (() -> Unit)?,
        onShow: () -> Unit
    ): Boolean {
        when {
            // Only a ready or reserved ad makes this method call onShow itself; otherwise onShow
            // is handed to showWhenLoaded.
            showCachedAd(activity, parentLayout, placement, overrideSource, onClose) -> {
                onShow()
                return true
            }

            // Refuses rather than take a loading ad of a kind taken too recently.
            isRecentlyLoaded(placement, peekAd(placement)) -> {
                return false
            }

            else -> {
                // An ad still loading is taken and shown when its load completes; without one the
                // result is false, and loadAds then refills the pools.
                return pollAd(placement)?.showWhenLoaded(
                    activity,
                    parentLayout,
                    placement,
                    overrideSource,
                    isShouldShow,
                    onClose,
                    onShow
                ).also { loadAds() } ?: false
            }
        }
    }

    fun showCachedAd(
        activity: FragmentActivity,
        parentLayout: ViewGroup,
        placement: String,
        overrideSource: Any?,
        onClose: (() -> Unit)?
    ): Boolean {
        when {
            // The first lookup only checks the throttle; the second takes and consumes the ad.
            isRecentlyLoaded(placement, obtainAd(placement, false)) -> {
                return false
            }

            else -> {
                val ad = obtainAd(placement, true)
                return if (ad != null) {
                    ad.show(activity, parentLayout, placement, overrideSource, onClose)
                    loadAds()
                    true
                } else {
                    loadAds()
                    false
                }
            }
        }
    }

    fun isPlacementRegistered(placement: String): Boolean =
        placementUnits.any { it.placement == placement }

    private fun getPlacementUnits(placement: String): List<AdUnitConfig> {
        // An unknown placement gives an empty list, so every lookup for it comes back empty.
        return placementUnits.firstOrNull { it.placement == placement }?.adUnitConfigs ?: emptyList()
    }

}
