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

    private var nativeAdLoader: MaxNativeAdLoader? = null
    private var loadedAd: MaxAd? = null
    private var lastRevenue: Double = 0.0
    private val adLoadTimer = ElapsedTimer()
    private val sourceName = "Max_Native"
    /**
     * Lazy so the same Runnable instance is posted by the retry path and removed in requestAd; a
     * new instance per access would leave pending retries uncancellable.
     */
    private val fetchRunnable by lazy {
        Runnable {
            // Retry re-checks the limits because they may have been reached during the delay. ||
            // short-circuits, so only the first limit hit clears loading and reports.
            if (isLoadSuccessLimitReached() || isLoadFailedLimitReached() || isFrequencyCapped()) {
                return@Runnable
            }
            AdSdkInitializer.getParams()?.getOnStatisticsListener()?.onAdRewarded(
                AdStatisticsEvent.factory.create(
                    isCache = true,
                    source = sourceName,
                    placement = placement,
                    unitId = adInfo.getUnitId()
                )
            )
            adLoadTimer.reset()
            nativeAdLoader?.loadAd()
        }
    }
    /**
     * Consecutive failures of the current request cycle; passed to calculateRetryDelayMillis as
     * the backoff step and reset by each requestAd.
     */
    private var failureCount = 0.0

    override val adInfo: AdUnitWrapper
        get() = unit

    /**
     * Until a revenue callback sets lastRevenue, the shared defaultRevenue is reported instead.
     */
    override val ecpm2: Double
        get() = if (lastRevenue > 0) lastRevenue else defaultRevenue

    override fun isAdLoaded(): Boolean {
        // Both conditions are needed: a stored ad older than one hour counts as not loaded.
        return loadedAd != null && isDataValid()
    }

    override fun isDataValid(): Boolean {
        // a loaded ad stays valid for one hour
        return System.currentTimeMillis() - loadTime < 3600000L
    }

    override fun isPreloaded(): Boolean = true

    @SuppressLint("MissingPermission")
    override fun requestAd() {
        d("max ad native load()", "MARS_AD_CACHE_LOG")
        // An explicit request cancels any pending retry and restarts the backoff at step 1, so two
        // loads never run from one cycle.
        MainHandlerHolder.getMainHandler().removeCallbacks(fetchRunnable)
        failureCount = 0.0
        if (isLoadSuccessLimitReached() || isLoadFailedLimitReached() || isFrequencyCapped()) {
            d("max ad native load intercept", "MARS_AD_CACHE_LOG")
            return
        }
        // A new listener is attached on every request, while the loader itself is created only
        // once and reused.
        val listener: MaxNativeAdListener = object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd?) {
                // A null ad is routed through the failure path so it still counts and schedules a
                // retry.
                if (ad == null) {
                    onNativeAdLoadFailed(adInfo.getUnitId(), null)
                    return
                }
                // Must run before loadedAd is assigned: destroy releases the previous ad and view
                // and nulls loadedAd, so showAd renders the new ad.
                this@MaxNativeAd.destroy()
                // Each successful load gets a fresh request id, used as requestId in every later
                // event for this ad.
                setAdUnitId(RequestIdGenerator.generateRequestId())
                // The pool's max cache size serves as the consecutive-failure count: reset here on
                // success, incremented on failure, checked in isLoadFailedLimitReached.
                NativeAdCachePool.instance.setMaxCacheSize(0)
                NativeAdCachePool.instance.setAdCacheSize(NativeAdCachePool.instance.getAdCacheSize() + 1)
                loadedAd = ad
                // Marks the ad as not yet shown, so showAd reports the first display differently
                // from repeats.
                isExpired = false
                setLoadTime(System.currentTimeMillis())
                setLoading(false)
                d("MARS_AD_LOG $placement load success")
                AdSdkInitializer.getParams()?.getOnStatisticsListener()?.onAdLoaded(
                    AdStatisticsEvent.factory.create(
                        isCache = true,
                        source = sourceName,
                        requestId = adUnitId,
                        placement = placement,
                        unitId = adInfo.getUnitId(),
                        sourceId = ad.networkName,
                        durationMillis = adLoadTimer.takeElapsed(),
                        revenue = ad.revenue
                    )
                )
                val maxCacheAdService = NativeAdCachePool.instance
                // Cached only after ad, load time and loading state are set, so the pool sees a
                // ready ad.
                maxCacheAdService.cacheAd(this@MaxNativeAd)
            }

            override fun onNativeAdLoadFailed(placementId: String?, error: MaxError?) {
                setLoading(false)
                NativeAdCachePool.instance.setMaxCacheSize(NativeAdCachePool.instance.getMaxCacheSize() + 1)
                d("MARS_AD_LOG $placement load error $error")
                failureCount += 1.0
                val maxRetryInterval =
                    AdSdkInitializer.getParams()?.adCacheConfig?.invoke()?.maxRetryInterval
                // A missing config still retries; a maxRetryInterval of zero or below disables
                // retries. Loading stays true while a retry is pending.
                if (maxRetryInterval == null || maxRetryInterval > 0) {
                    setLoading(true)
                    MainHandlerHolder.getMainHandler().postDelayed(
                        fetchRunnable,
                        AdSdkInitializer.calculateRetryDelayMillis(failureCount, true)
                    )
                }
                AdSdkInitializer.getParams()?.getOnStatisticsListener()?.onAdClosed(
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
                AdSdkInitializer.getParams()?.getOnStatisticsListener()
                    ?.onAdLoadStart(
                        AdStatisticsEvent.factory.create(
                            isCache = true,
                            source = sourceName,
                            requestId = adUnitId,
                            placement = placement,
                            unitId = adInfo.getUnitId(),
                            sourceId = ad?.networkName,
                            revenue = ad?.revenue
                        )
                    )
            }
        }
        // Placement and revenue listener are bound once, when the loader is created; a later
        // placement change does not reach the loader.
        if (nativeAdLoader == null) {
            nativeAdLoader = MaxNativeAdLoader(
                adInfo.getUnitId(),
                AdSdkInitializer.getParams()?.applicationContext
            )
            nativeAdLoader?.setPlacement(placement)
            nativeAdLoader?.setRevenueListener { ad -> this@MaxNativeAd.reportRevenue(ad) }
        }
        nativeAdLoader?.setNativeAdListener(listener)
        d("MARS_AD_LOG $placement MaxNativeAd start load ad")
        setLoading(true)
        AdSdkInitializer.getParams()?.getOnStatisticsListener()?.onAdRewarded(
            AdStatisticsEvent.factory.create(
                isCache = true,
                source = sourceName,
                placement = placement,
                unitId = adInfo.getUnitId()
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
        // Overwrites the load placement; later events and revenue reports use the show placement.
        this.placement = placement
        if (!isAdLoaded()) {
            AdSdkInitializer.getParams()
                ?.getOnStatisticsListener()
                ?.reportAdFailure(
                    source = sourceName,
                    placement = placement,
                    "AD_NOT_READY"
                )
            e("show ad placement=$placement isAdAvailable =false", "MARS_AD_CACHE_LOG")
            return false
        }
        // Rendered once per loaded ad; the binder passed in any only applies on that first render,
        // later shows reuse the view.
        if (adView == null) {
            val binder: MaxNativeAdViewBinder = (any as? MaxNativeAdViewBinder) ?: defaultBinder
            val maxNativeAdView = MaxNativeAdView(
                binder,
                context.applicationContext
            )
            nativeAdLoader?.render(maxNativeAdView, loadedAd)
            setAdView(maxNativeAdView)
            e("show ad placement=$placement adView bind success", "MARS_AD_CACHE_LOG")
        }
        val showAdView = adView
        if (showAdView == null) {
            return false
        }
        AdSdkInitializer.getParams()
            ?.getOnStatisticsListener()
            ?.reportAdRequest(sourceName, placement)
        // A View can have only one parent, and addView throws if it still has one, so the view is
        // detached from any previous container first.
        parentLayout.removeAllViews()
        showAdView.parent?.let {
            (it as? ViewGroup)?.removeView(showAdView)
        }
        parentLayout.addView(showAdView)
        // isExpired is false only for the first show after a load; later shows of the same ad take
        // the duplicate branch.
        if (!isExpired) {
            AdSdkInitializer.getParams()?.getOnStatisticsListener()
                ?.onAdClicked(
                    AdStatisticsEvent.factory.create(
                        isCache = true,
                        source = sourceName,
                        requestId = adUnitId,
                        placement = placement,
                        unitId = adInfo.getUnitId(),
                        sourceId = loadedAd?.networkName,
                        revenue = loadedAd?.revenue
                    )
                )
            d("show success placement=$placement first", "MARS_AD_CACHE_LOG")
        } else {
            d("show success placement=$placement duplicate", "MARS_AD_CACHE_LOG")
            AdSdkInitializer.getParams()?.getOnStatisticsListener()
                ?.onAdImpression(
                    AdStatisticsEvent.factory.create(
                        isCache = true,
                        source = sourceName,
                        requestId = adUnitId,
                        placement = placement,
                        unitId = adInfo.getUnitId(),
                        sourceId = loadedAd?.networkName,
                        revenue = loadedAd?.revenue
                    )
                )
        }
        isExpired = true
        return true
    }

    override fun destroy() {
        d("show ad old source release ,placement=$placement ", "MARS_AD_CACHE_LOG")
        // Only the ad is destroyed; the loader is kept for reuse by the next requestAd.
        loadedAd?.let {
            nativeAdLoader?.destroy(it)
        }
        releaseViewFromParent()
        loadedAd = null
        setAdView(null)
    }

    /**
     * Capped per unit id through the limiter shared by all instances.
     */
    private fun isFrequencyCapped(): Boolean {
        val unitId = adInfo.getUnitId()
        if (maxNativeAdFrequency.isFrequencyCapped(unitId)) {
            e(
                "show ad placement=$placement " +
                        "maxFrequency", "MARS_AD_CACHE_LOG"
            )
            setLoading(false)
            AdSdkInitializer.getParams()?.getOnStatisticsListener()?.onAdDismissed(
                AdStatisticsEvent.factory.create(
                    isCache = true,
                    source = sourceName,
                    placement = placement,
                    unitId = adInfo.getUnitId(),
                    errorMsg = "LOAD LIMIT load failed limit " + "maxNativeAdFrequency}",
                    errorCode = null
                )
            )
            return true
        }
        return false
    }

    private fun isLoadSuccessLimitReached(): Boolean {
        val maxNativeAdLoadSuccessLimit =
            AdSdkInitializer.getParams()?.adCacheConfig?.invoke()?.maxNativeAdLoadSuccessLimit
        // A null limit or one below 1 disables the check. The comparison is strict: with a limit
        // of 3 a load is still allowed at count 3, and blocked once four successes are counted.
        if (maxNativeAdLoadSuccessLimit != null && maxNativeAdLoadSuccessLimit >= 1 && NativeAdCachePool.instance.getAdCacheSize() > maxNativeAdLoadSuccessLimit) {
            setLoading(false)
            AdSdkInitializer.getParams()?.getOnStatisticsListener()?.onAdDismissed(
                AdStatisticsEvent.factory.create(
                    isCache = true,
                    source = sourceName,
                    placement = placement,
                    unitId = adInfo.getUnitId(),
                    errorMsg = "LOAD LIMIT load success limit " + maxNativeAdLoadSuccessLimit + ", count " + NativeAdCachePool.instance.getAdCacheSize(),
                    errorCode = null
                )
            )
            return true
        }
        return false
    }

    private fun isLoadFailedLimitReached(): Boolean {
        val maxNativeAdLoadFailedLimit =
            AdSdkInitializer.getParams()?.adCacheConfig?.invoke()?.maxNativeAdLoadFailedLimit
        // Same rule as the success limit, applied to the consecutive-failure count kept in the
        // pool's max cache size.
        if (maxNativeAdLoadFailedLimit != null && maxNativeAdLoadFailedLimit >= 1 && NativeAdCachePool.instance.getMaxCacheSize() > maxNativeAdLoadFailedLimit) {
            setLoading(false)
            AdSdkInitializer.getParams()?.getOnStatisticsListener()?.onAdDismissed(
                AdStatisticsEvent.factory.create(
                    isCache = true,
                    source = sourceName,
                    placement = placement,
                    unitId = adInfo.getUnitId(),
                    errorMsg = "LOAD LIMIT load failed limit " + maxNativeAdLoadFailedLimit + ", count " +
                            NativeAdCachePool.instance.getMaxCacheSize(),
                    errorCode = null
                )
            )
            return true
        }
        return false
    }

    private fun reportRevenue(ad: MaxAd?) {
        ad?.let {
            AdSdkInitializer.getParams()?.getOnStatisticsListener()?.reportAdRevenue(
                platform = "appLovin",
                unitId = ad.adUnitId,
                format = ad.format.displayName,
                networkName = ad.networkName,
                event = AdStatisticsEvent.factory.create(
                    isCache = true,
                    source = sourceName,
                    requestId = adUnitId,
                    placement = placement,
                    unitId = adInfo.getUnitId(),
                    sourceId = it.networkName,
                    revenue = ad.revenue
                )
            )
            AdSdkInitializer.getParams()?.getOnStatisticsListener()
                ?.checkAdRevenueParams(
                    platform = "appLovin",
                    unitId = ad.adUnitId,
                    format = ad.format.displayName,
                    networkName = ad.networkName,
                    isLocalBiddingSwitchOpen = AdSdkInitializer.getParams()
                        ?.isLocalBiddingSwitch ?: false,
                    event = AdStatisticsEvent.factory.create(
                        isCache = true,
                        source = sourceName,
                        requestId = adUnitId,
                        placement = placement,
                        unitId = adInfo.getUnitId(),
                        sourceId = ad.networkName,
                        revenue = ad.revenue,
                    )
                )
            // Per-impression revenue scaled by 1000, e.g. 0.0025 becomes 2.5.
            lastRevenue = ad.revenue * 1000
            MaxRevenueReporter.reportImpression(ad)
        }
    }
}
