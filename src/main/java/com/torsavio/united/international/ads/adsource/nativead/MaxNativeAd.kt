/*
 * Wraps one AppLovin MAX native ad unit as a cached ad source: requestAd loads an ad through a
 * single reused MaxNativeAdLoader, the listener records the result and hands the source to
 * NativeAdCachePool, and showAd later renders and attaches the stored ad. Load attempts pass
 * through three gates (successful-load count, consecutive-failure count and a frequency limiter),
 * and failures schedule a delayed retry on the main handler. The success and failure counters are
 * shared through NativeAdCachePool, so they apply across all instances rather than to one source.
 * Statistics events for load start, success, failure, click, show and revenue go to the optional
 * listener from AdSdkInitializer.getParams().
 */
package com.torsavio.united.international.ads.adsource.nativead

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.util.mainthread.MainHandlerHolder
import com.torsavio.united.international.ads.adsource.INativeAdSource
import com.torsavio.united.international.ads.init.AdSdkInitializer
import com.torsavio.united.international.ads.init.AdUnitWrapper
import com.torsavio.united.international.ads.init.revenue.MaxRevenueReporter
import com.torsavio.united.international.ads.pool.NativeAdCachePool
import com.torsavio.united.international.ads.statistics.AdStatisticsEvent
import com.torsavio.united.international.ads.statistics.ElapsedTimer
import com.torsavio.united.international.ads.statistics.RequestIdGenerator

/**
 * MAX原生广告
 */
@Tag("MaxNativeAd")
class MaxNativeAd(
    var placement: String,
    private val unit: AdUnitWrapper
) : INativeAdSource() {

    /**
     * Created on the first requestAd and kept across destroy(), so later loads reuse the same
     * loader, placement and revenue listener.
     */
    private var nativeAdLoader: MaxNativeAdLoader? = null
    /**
     * The ad from the most recent successful load, or null after destroy(); isAdLoaded and showAd
     * depend on it.
     */
    private var loadedAd: MaxAd? = null
    /**
     * Set from the revenue callback as revenue times 1000; stays 0.0 until the first revenue
     * event, so getEcpm2 falls back until then.
     */
    private var lastRevenue: Double = 0.0
    /**
     * Reset just before every loadAd call so that takeElapsed in the success callback measures
     * only that attempt.
     */
    private val adLoadTimer = ElapsedTimer()
    private val sourceName = "Max_Native"
    /**
     * Lazy so that one Runnable instance exists per source; removeCallbacks in requestAd only
     * cancels a pending retry when it is given that same instance.
     */
    private val fetchRunnable by lazy {
        // The retry path re-checks the limits because they may have been reached while the delay
        // ran, then reloads with the listener set by the last requestAd.
        Runnable {
            if (isLoadSuccessLimitReached() || isLoadFailedLimitReached() || isFrequencyCapped()) {
                return@Runnable
            }
            AdSdkInitializer.getParams()?.onStatisticsListener?.onAdRewarded(
                AdStatisticsEvent.factory.create(
                    isCache = true,
                    source = sourceName,
                    placement = placement,
                    unitId = adInfo.unitId
                )
            )
            adLoadTimer.reset()
            nativeAdLoader?.loadAd()
        }
    }
    /**
     * Consecutive failures since the last requestAd, passed to calculateRetryDelayMillis when the
     * next retry delay is worked out.
     */
    private var failureCount = 0.0

    override val adInfo: AdUnitWrapper
        get() = unit

    /**
     * For example, a revenue callback with ad.revenue 0.0025 stores 2.5, which is returned here;
     * before any revenue arrives the shared defaultRevenue is returned.
     */
    override fun getEcpm2(): Double = if (lastRevenue > 0) lastRevenue else defaultRevenue

    /**
     * Both conditions are needed: a non-null ad older than the validity window counts as not
     * loaded.
     */
    override fun isAdLoaded(): Boolean {
        return loadedAd != null && isDataValid()
    }

    /**
     * loadTime is set in the success callback, so for example an ad loaded 3,599,999 ms ago is
     * still valid and one loaded 3,600,000 ms ago is not.
     */
    override fun isDataValid(): Boolean {
        // a loaded ad stays valid for one hour
        return System.currentTimeMillis() - loadTime < 3600000L
    }

    override fun isPreloaded(): Boolean = true

    /** MAX ads are kept in the MAX pool, which takes only sources that answer true here. */
    override fun isShowing(): Boolean = true

    @SuppressLint("MissingPermission")
    override fun requestAd() {
        d("max ad native load()", "MARS_AD_CACHE_LOG")
        // Drops any pending retry first so that an explicit request and a scheduled retry cannot
        // both call loadAd, and the retry backoff starts again from zero.
        MainHandlerHolder.mainHandler.removeCallbacks(fetchRunnable)
        failureCount = 0.0
        // The checks short-circuit in this order, so only the first limit that is reached reports
        // its event and clears isLoading.
        if (isLoadSuccessLimitReached() || isLoadFailedLimitReached() || isFrequencyCapped()) {
            d("max ad native load intercept", "MARS_AD_CACHE_LOG")
            return
        }
        val listener: MaxNativeAdListener = object : MaxNativeAdListener() {
            // Runs for the initial load and for every retry, since the retry reuses the loader
            // that holds this listener.
            override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd?) {
                // A success callback without an ad is routed through the failure path, so it
                // counts as a failure and may schedule a retry.
                if (ad == null) {
                    onNativeAdLoadFailed(adInfo.unitId, null)
                    return
                }
                // Releases the previously held ad and its view before the new one replaces them;
                // without this the old ad would stay with the loader and its view could stay
                // attached.
                this@MaxNativeAd.destroy()
                // Each successful load gets a fresh request id, which ties the load, click, show
                // and revenue events for this ad together.
                adUnitId = RequestIdGenerator.generateRequestId()
                // A success resets the shared consecutive-failure counter checked by
                // isLoadFailedLimitReached and increments the success counter checked by
                // isLoadSuccessLimitReached.
                NativeAdCachePool.maxCacheSize = 0
                NativeAdCachePool.adCacheSize = NativeAdCachePool.adCacheSize + 1
                loadedAd = ad
                // Clearing isExpired makes the next showAd report a first show instead of a repeat
                // show.
                isExpired = false
                loadTime = System.currentTimeMillis()
                isLoading = false
                d("MARS_AD_LOG $placement load success")
                AdSdkInitializer.getParams()?.onStatisticsListener?.onAdLoaded(
                    AdStatisticsEvent.factory.create(
                        isCache = true,
                        source = sourceName,
                        requestId = adUnitId,
                        placement = placement,
                        unitId = adInfo.unitId,
                        sourceId = ad.networkName,
                        durationMillis = adLoadTimer.takeElapsed(),
                        revenue = ad.revenue
                    )
                )
                // Cached only after all state is set, so the pool never receives a source whose
                // ad, load time or loading flag is stale.
                val maxCacheAdService = NativeAdCachePool
                maxCacheAdService.cacheAd(this@MaxNativeAd)
            }

            override fun onNativeAdLoadFailed(placementId: String?, error: MaxError?) {
                // isLoading is cleared and set again only when a retry is scheduled, so the source
                // looks busy while a retry is pending.
                isLoading = false
                NativeAdCachePool.maxCacheSize = NativeAdCachePool.maxCacheSize + 1
                d("MARS_AD_LOG $placement load error $error")
                failureCount += 1.0
                val maxRetryInterval =
                    AdSdkInitializer.getParams()?.nativeAdCacheConfig?.invoke()?.maxRetryInterval
                // A missing config or missing value still retries; only an explicit value of zero
                // or less turns retries off.
                if (maxRetryInterval == null || maxRetryInterval > 0) {
                    isLoading = true
                    MainHandlerHolder.mainHandler.postDelayed(
                        fetchRunnable,
                        AdSdkInitializer.calculateRetryDelayMillis(failureCount, true)
                    )
                }
                AdSdkInitializer.getParams()?.onStatisticsListener?.onAdClosed(
                    AdStatisticsEvent.factory.create(
                        isCache = true,
                        source = sourceName,
                        placement = placement,
                        unitId = placementId.orEmpty(),
                        errorCode = error?.code,
                        errorMsg = error?.message
                    )
                )
            }

            override fun onNativeAdClicked(ad: MaxAd?) {
                d("MARS_AD_LOG $placement onAdClicked")
                AdSdkInitializer.getParams()?.onStatisticsListener
                    ?.onAdLoadStart(
                        AdStatisticsEvent.factory.create(
                            isCache = true,
                            source = sourceName,
                            requestId = adUnitId,
                            placement = placement,
                            unitId = adInfo.unitId,
                            sourceId = ad?.networkName,
                            revenue = ad?.revenue
                        )
                    )
            }
        }
        // The loader is built once; only the listener is replaced on each call, so setPlacement
        // and the revenue listener are not added again.
        if (nativeAdLoader == null) {
            nativeAdLoader = MaxNativeAdLoader(
                adInfo.unitId,
                AdSdkInitializer.getParams()?.applicationContext
            )
            nativeAdLoader?.setPlacement(placement)
            nativeAdLoader?.setRevenueListener { ad -> this@MaxNativeAd.reportRevenue(ad) }
        }
        nativeAdLoader?.setNativeAdListener(listener)
        d("MARS_AD_LOG $placement MaxNativeAd start load ad")
        // Marks the source busy before the asynchronous load; the callbacks and the limit checks
        // clear it.
        isLoading = true
        AdSdkInitializer.getParams()?.onStatisticsListener?.onAdRewarded(
            AdStatisticsEvent.factory.create(
                isCache = true,
                source = sourceName,
                placement = placement,
                unitId = adInfo.unitId
            )
        )
        adLoadTimer.reset()
        nativeAdLoader?.loadAd()
    }

    override fun showAd(
        context: Context,
        parentLayout: ViewGroup,
        placement: String,
        any: Any?
    ): Boolean {
        // The show placement replaces the constructor placement, so later events and logs from
        // this source use the latest one.
        this.placement = placement
        if (!isAdLoaded()) {
            AdSdkInitializer.getParams()
                ?.onStatisticsListener
                ?.reportAdFailure(
                    sourceName,
                    placement,
                    "AD_NOT_READY"
                )
            e("show ad placement=$placement isAdAvailable =false", "MARS_AD_CACHE_LOG")
            return false
        }
        // The view is rendered once per loaded ad and reused on later shows; destroy() clears it
        // so the next ad gets a new render.
        if (adView == null) {
            // A binder passed through the untyped argument wins; anything else, including null,
            // uses the built-in medium layout binder.
            val binder: MaxNativeAdViewBinder = (any as? MaxNativeAdViewBinder) ?: defaultBinder
            val maxNativeAdView = MaxNativeAdView(
                binder,
                context.applicationContext
            )
            nativeAdLoader?.render(maxNativeAdView, loadedAd)
            adView = maxNativeAdView
            e("show ad placement=$placement adView bind success", "MARS_AD_CACHE_LOG")
        }
        val showAdView = adView
        if (showAdView == null) {
            return false
        }
        AdSdkInitializer.getParams()
            ?.onStatisticsListener
            ?.reportAdRequest(sourceName, placement)
        // Android lets a view have only one parent, so the view is removed from any previous
        // container before it is added here.
        parentLayout.removeAllViews()
        showAdView.parent?.let {
            (it as? ViewGroup)?.removeView(showAdView)
        }
        parentLayout.addView(showAdView)
        if (!isExpired) {
            AdSdkInitializer.getParams()?.onStatisticsListener
                ?.onAdClicked(
                    AdStatisticsEvent.factory.create(
                        isCache = true,
                        source = sourceName,
                        requestId = adUnitId,
                        placement = placement,
                        unitId = adInfo.unitId,
                        sourceId = loadedAd?.networkName,
                        revenue = loadedAd?.revenue
                    )
                )
            d("show success placement=$placement first", "MARS_AD_CACHE_LOG")
        } else {
            d("show success placement=$placement duplicate", "MARS_AD_CACHE_LOG")
            AdSdkInitializer.getParams()?.onStatisticsListener
                ?.onAdImpression(
                    AdStatisticsEvent.factory.create(
                        isCache = true,
                        source = sourceName,
                        requestId = adUnitId,
                        placement = placement,
                        unitId = adInfo.unitId,
                        sourceId = loadedAd?.networkName,
                        revenue = loadedAd?.revenue
                    )
                )
        }
        isExpired = true
        return true
    }

    /**
     * Releases the ad through the loader, detaches the view and clears both references; the loader
     * stays for the next requestAd.
     */
    override fun destroy() {
        d("show ad old source release ,placement=$placement ", "MARS_AD_CACHE_LOG")
        loadedAd?.let {
            nativeAdLoader?.destroy(it)
        }
        releaseViewFromParent()
        loadedAd = null
        adView = null
    }

    /**
     * Asks the shared limiter whether this unit id is capped; when it is, it clears isLoading and
     * reports the blocked load.
     */
    private fun isFrequencyCapped(): Boolean {
        val unitId = adInfo.unitId
        if (maxNativeAdFrequency.isFrequencyCapped(unitId)) {
            e(
                "show ad placement=$placement " +
                        "maxFrequency", "MARS_AD_CACHE_LOG"
            )
            isLoading = false
            AdSdkInitializer.getParams()?.onStatisticsListener?.onAdDismissed(
                AdStatisticsEvent.factory.create(
                    isCache = true,
                    source = sourceName,
                    placement = placement,
                    unitId = adInfo.unitId,
                    errorMsg = "LOAD LIMIT load failed limit " + "maxNativeAdFrequency}",
                    errorCode = null
                )
            )
            return true
        }
        return false
    }

    /**
     * A limit below 1 or a missing limit disables the check, and the comparison is strict: with a
     * limit of 3, loads are blocked only once the shared success count reaches 4.
     */
    private fun isLoadSuccessLimitReached(): Boolean {
        val maxNativeAdLoadSuccessLimit =
            AdSdkInitializer.getParams()?.nativeAdCacheConfig?.invoke()?.maxNativeAdLoadSuccessLimit
        if (maxNativeAdLoadSuccessLimit != null && maxNativeAdLoadSuccessLimit >= 1 && NativeAdCachePool.adCacheSize > maxNativeAdLoadSuccessLimit) {
            isLoading = false
            AdSdkInitializer.getParams()?.onStatisticsListener?.onAdDismissed(
                AdStatisticsEvent.factory.create(
                    isCache = true,
                    source = sourceName,
                    placement = placement,
                    unitId = adInfo.unitId,
                    errorMsg = "LOAD LIMIT load success limit " + maxNativeAdLoadSuccessLimit + ", count " + NativeAdCachePool.adCacheSize,
                    errorCode = null
                )
            )
            return true
        }
        return false
    }

    /**
     * Counts consecutive failures across sources, because successes reset the shared counter; with
     * a limit of 2, a third failure in a row blocks later loads until a success resets the count.
     */
    private fun isLoadFailedLimitReached(): Boolean {
        val maxNativeAdLoadFailedLimit =
            AdSdkInitializer.getParams()?.nativeAdCacheConfig?.invoke()?.maxNativeAdLoadFailedLimit
        if (maxNativeAdLoadFailedLimit != null && maxNativeAdLoadFailedLimit >= 1 && NativeAdCachePool.maxCacheSize > maxNativeAdLoadFailedLimit) {
            isLoading = false
            AdSdkInitializer.getParams()?.onStatisticsListener?.onAdDismissed(
                AdStatisticsEvent.factory.create(
                    isCache = true,
                    source = sourceName,
                    placement = placement,
                    unitId = adInfo.unitId,
                    errorMsg = "LOAD LIMIT load failed limit " + maxNativeAdLoadFailedLimit + ", count " +
                            NativeAdCachePool.maxCacheSize,
                    errorCode = null
                )
            )
            return true
        }
        return false
    }

    /**
     * Called by the loader's revenue listener; it reports the event, runs the listener's revenue
     * parameter check and stores the per-thousand value for getEcpm2.
     */
    private fun reportRevenue(ad: MaxAd?) {
        ad?.let {
            AdSdkInitializer.getParams()?.onStatisticsListener?.reportAdRevenue(
                "appLovin",
                ad.adUnitId,
                ad.format.displayName,
                ad.networkName,
                AdStatisticsEvent.factory.create(
                    isCache = true,
                    source = sourceName,
                    requestId = adUnitId,
                    placement = placement,
                    unitId = adInfo.unitId,
                    sourceId = it.networkName,
                    revenue = ad.revenue
                )
            )
            AdSdkInitializer.getParams()?.onStatisticsListener
                ?.checkAdRevenueParams(
                    "appLovin",
                    ad.adUnitId,
                    ad.format.displayName,
                    ad.networkName,
                    AdSdkInitializer.getParams()
                        ?.isLocalBiddingSwitch ?: false,
                    AdStatisticsEvent.factory.create(
                        isCache = true,
                        source = sourceName,
                        requestId = adUnitId,
                        placement = placement,
                        unitId = adInfo.unitId,
                        sourceId = ad.networkName,
                        revenue = ad.revenue,
                    )
                )
            // Scaling by 1000 turns per-impression revenue into a per-thousand figure, which is
            // what getEcpm2 returns.
            lastRevenue = ad.revenue * 1000
            MaxRevenueReporter.reportImpression(ad)
        }
    }
}
