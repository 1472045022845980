/*
 * Wraps one ADX ad unit as a native ad source: it loads an ad through AdxNativeAdLoader, keeps the
 * returned data for a lifetime set by the response, and builds a view from that data when the ad
 * is shown. requestAd feeds scheduleLoad, which posts loadRunnable on the main handler. The loader
 * then calls back onLoaded or onLoadFailed, and a failure re-enters scheduleLoad with a retry
 * delay. Two counters on NativeAdCachePool, refreshCount (successful loads) and preloadLimit
 * (failures since the last success), are shared by all instances and stop further loads once
 * configured limits are passed. Each stage reports to the optional statistics listener on
 * AdSdkInitializer.params.
 */
package com.torsavio.united.international.ads.adsource.nativead

import android.content.Context
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.util.mainthread.MainThreadHelper
import com.torsavio.united.international.ads.adsource.INativeAdSource
import com.torsavio.united.international.ads.adx.AdxManager
import com.torsavio.united.international.ads.adx.banner.AdxBannerAdView
import com.torsavio.united.international.ads.adx.helper.AdxRetryDelay
import com.torsavio.united.international.ads.adx.model.AdxAdError
import com.torsavio.united.international.ads.adx.model.AdxData
import com.torsavio.united.international.ads.adx.model.AdxDspName
import com.torsavio.united.international.ads.adx.model.AdxResponse
import com.torsavio.united.international.ads.adx.model.DirectAdResponse
import com.torsavio.united.international.ads.adx.model.RtbSeat
import com.torsavio.united.international.ads.adx.nativead.AdxNativeAdLoader
import com.torsavio.united.international.ads.adx.nativead.AdxNativeAdView
import com.torsavio.united.international.ads.adx.nativead.AdxNativeDirectAdView
import com.torsavio.united.international.ads.adx.nativead.OnAdxNativeAdListener
import com.torsavio.united.international.ads.init.AdSdkInitializer
import com.torsavio.united.international.ads.init.AdUnitWrapper
import com.torsavio.united.international.ads.pool.NativeAdCachePool
import com.torsavio.united.international.ads.statistics.AdStatisticsEvent
import com.torsavio.united.international.ads.statistics.ElapsedTimer
import com.torsavio.united.international.ads.statistics.RequestIdGenerator

/**
 * Counts as a loaded ad only while adData is set and the load is inside its expiry window.
 * placement is overwritten by each showAd, so later reports carry the most recent placement.
 */
@Tag("AdxNativeAd")
class AdxNativeAd(placement: String, unit: AdUnitWrapper) : INativeAdSource(),
    OnAdxNativeAdListener {
    var placement: String = placement

    private val adUnit = unit

    private val adSourceName = "Adx_Native"

    private val statistics = ElapsedTimer()
    private val loader by lazy { AdxNativeAdLoader() }
    /**
     * ecpm, networkName, expireSeconds and revenue are filled by onLoaded from either the direct
     * ad or the first RTB seat. When a response has neither, they keep the previous load's values.
     */
    private var ecpm = 0.0
    private var networkName: String? = null
    private var revenue = 0.0
    /**
     * Stays 0 until a load succeeds, and while it is 0 isDataValid returns false.
     */
    private var expireSeconds = 0L
    /**
     * When non-null, the direct ad takes precedence over RTB seats in both onLoaded and
     * createAdView. destroy does not clear it.
     */
    private var directAd: DirectAdResponse? = null
    override val adInfo: AdUnitWrapper get() = adUnit
    private var adData: AdxData? = null
    private fun createAdView(viewParams: NativeViewParams?) {
        // Passed to every view's fill as its callback. It reports onAdLoadStart with the same
        // fields as the show events, including the direct ad's click and exposure keys when
        // present.
        val adClickListener: () -> Unit = {
            AdSdkInitializer.params?.onStatisticsListener?.onAdLoadStart(
                AdStatisticsEvent.factory.create(
                    false,
                    adSourceName = adSourceName,
                    requestId = adUnitId,
                    placement = placement,
                    unitId = adUnit.unitId,
                    networkName = networkName ?: "",
                    revenue = revenue,
                    clickKey = directAd?.clickKey,
                    exposureKey = directAd?.exposureKey
                )
            )
        }

        // Chooses the view in order of precedence: a direct ad, which needs both directAd and
        // adData; then the first RTB seat, built as a banner or a native view; otherwise null.
        // showAd treats a null result as a view error.
        adView = AdxManager.appContext.run {
            val adInfo = directAd
            val adData = adData
            val rtbSeat = adData?.rtbSeat?.firstOrNull()
            if (adInfo != null && adData != null) {
                AdxNativeDirectAdView(this, adData, adInfo).apply {
                    // Caller-supplied NativeViewParams set the layout and view ids. Without them,
                    // the default direct-ad layout is used.
                    viewParams?.run {
                        fill(
                            layoutId = layoutId,
                            mediaViewIds = mediaViewIds,
                            adViewIds = adViewIds,
                            callback = adClickListener
                        )
                    } ?: run {
                        fill(layoutId = getDirectAdLayoutId(), callback = adClickListener)
                    }
                }
            } else if (rtbSeat != null) {
                // Only the exact string "banner" selects the banner view. Any other ad_type goes
                // to the native view.
                if (rtbSeat.ad_type == "banner") {
                    // Any exception while building or filling the banner leaves adView null
                    // instead of propagating out of showAd.
                    try {
                        AdxBannerAdView(this, adData).apply {
                            rtbSeat.getBannerAdm()?.let {
                                fill(it, adClickListener)
                            }
                        }
                    } catch (_: Exception) {
                        null
                    }
                } else {
                    AdxNativeAdView(this, adData).apply {
                        rtbSeat.getNativeAdm()?.let {
                            viewParams?.run {
                                fill(
                                    adData = it,
                                    layoutId = layoutId,
                                    mediaViewIds = mediaViewIds,
                                    titleViewId = titleViewId,
                                    adViewIds = adViewIds,
                                    lifeCycleId = lifeCycleId,
                                    callback = adClickListener
                                )
                            } ?: run {
                                // Without caller params, the layout is chosen from the seat's
                                // nativeSize.
                                fill(
                                    adData = it,
                                    layoutId = getNativeLayoutId(rtbSeat),
                                    callback = adClickListener
                                )
                            }
                        }
                    }
                }
            } else {
                null
            }
        }
    }

    override fun isAdLoaded(): Boolean {
        // Expiry is checked first, so stale data reports false even though adData is still set.
        return if (isDataValid()) adData != null else false
    }

    override fun getEcpm2(): Double {
        return ecpm
    }

    override fun isDataValid(): Boolean {
        // Example: with adExpire 3600, the ad stays valid until 3,600,000 ms after loadTime. The
        // product is computed as a Long, so a direct ad's Int.MAX_VALUE seconds doesn't overflow.
        return System.currentTimeMillis() - loadTime < expireSeconds * 1000
    }

    /**
     * Counts the attempts scheduled since the last requestAd. At 0 the next attempt is posted at
     * once; larger values are passed to AdxRetryDelay to compute the delay.
     */
    private var retryCount = 0.0

    /**
     * The limits are checked again when the runnable runs, because other instances may change the
     * shared pool counters between posting and running. The timer reset here is what onLoaded
     * reads as loadTimeCost. A single lazy instance lets removeCallbacks cancel a pending post.
     */
    private val loadRunnable: Runnable by lazy {
        Runnable {
            "$placement AdxNativeAd start load".d()
            if (!checkLoadSuccessLimit() && !checkLoadFailedLimit()) {
                AdSdkInitializer.params?.onStatisticsListener?.onAdRewarded(
                    AdStatisticsEvent.factory.create(
                        false,
                        adSourceName = adSourceName,
                        placement = placement,
                        unitId = adUnit.unitId
                    )
                )
                statistics.reset()
                adxLoader.loadAd(adUnit.unitId, placement, false, this)
            }
        }
    }

    /**
     * Only active when the configured limit is at least 1. Example: with limit 3, refreshCount 4
     * blocks loading, while refreshCount 3 does not. A null or 0 limit never blocks.
     */
    private fun checkLoadSuccessLimit(): Boolean {
        val adxNativeAdLoadSuccessLimit =
            AdSdkInitializer.params?.nativeAdCacheConfig?.invoke()?.adxNativeAdLoadSuccessLimit
        if (adxNativeAdLoadSuccessLimit != null && adxNativeAdLoadSuccessLimit >= 1
            && NativeAdCachePool.refreshCount > adxNativeAdLoadSuccessLimit
        ) {
            // Clears isLoading and reports onAdDismissed with the limit and count, so a blocked
            // load never reaches the loader.
            isLoading = false
            AdSdkInitializer.params?.onStatisticsListener?.onAdDismissed(
                AdStatisticsEvent.factory.create(
                    false,
                    adSourceName = adSourceName,
                    placement = placement,
                    unitId = adUnit.unitId,
                    failReason = "LOAD LIMIT load success limit $adxNativeAdLoadSuccessLimit, count ${NativeAdCachePool.refreshCount}"
                )
            )
            return true
        }
        return false
    }
    /**
     * preloadLimit is raised by onLoadFailed and reset to 0 by onLoaded, so this gate trips after
     * more than the configured number of failures in a row across all instances.
     */
    private fun checkLoadFailedLimit(): Boolean {
        val adxNativeAdLoadFailedLimit =
            AdSdkInitializer.params?.nativeAdCacheConfig?.invoke()?.adxNativeAdLoadFailedLimit
        if (adxNativeAdLoadFailedLimit != null
            && adxNativeAdLoadFailedLimit >= 1
            && NativeAdCachePool.preloadLimit > adxNativeAdLoadFailedLimit
        ) {
            isLoading = false
            AdSdkInitializer.params?.onStatisticsListener?.onAdDismissed(
                AdStatisticsEvent.factory.create(
                    false,
                    adSourceName = adSourceName,
                    placement = placement,
                    unitId = adUnit.unitId,
                    failReason = "LOAD LIMIT load failed limit $adxNativeAdLoadFailedLimit, count ${NativeAdCachePool.preloadLimit}"
                )
            )
            return true
        }
        return false
    }

    /**
     * The loader is created lazily, on the first load.
     */
    private val adxLoader: AdxNativeAdLoader
        get() {
            return loader
        }

    /**
     * Both limits are checked before anything is posted. If either trips, no load is scheduled and
     * retryCount is left unchanged.
     */
    private fun scheduleLoad() {
        if (!checkLoadSuccessLimit() && !checkLoadFailedLimit()) {
            if (retryCount == 0.0) {
                // Cancels a pending post of the same runnable, so repeated requestAd calls
                // collapse into one immediate load.
                MainThreadHelper.getMainHandler().removeCallbacks(loadRunnable)
                isLoading = true
                MainThreadHelper.getMainHandler().post(loadRunnable)
            } else {
                val adxRetryInterval =
                    AdSdkInitializer.params?.nativeAdCacheConfig?.invoke()?.adxRetryInterval
                // A configured interval of 0 or less stops retries, and isLoading stays false. A
                // missing config still allows retries.
                if (adxRetryInterval == null || adxRetryInterval > 0) {
                    isLoading = true
                    MainThreadHelper.getMainHandler().postDelayed(
                        /* r = */ loadRunnable,
                        /* delayMillis = */ AdxRetryDelay.computeRetryDelay(retryCount, true)
                    )
                }
            }
            // Counted even when the retry was not posted because the interval was 0 or less.
            retryCount++
        }
    }

    override fun requestAd() {
        // Resetting the counter makes a fresh request load immediately instead of waiting out a
        // retry delay.
        retryCount = 0.0
        scheduleLoad()
    }

    override fun showAd(context: Context, parentLayout: ViewGroup, placement: String, viewParams: Any?): Boolean {
        this.placement = placement
        // Fails with AD_NOT_READY when the data is missing or its expiry window has passed.
        if (!isAdLoaded()) {
            "isAdAvailable = false placement=$placement".e("MARS_AD_CACHE_LOG")
            AdSdkInitializer.params?.onStatisticsListener?.reportAdFailure(
                adSourceName,
                placement,
                "AD_NOT_READY"
            )
            return false
        }
        // The view is built once per loaded response, because onLoaded sets adView to null; later
        // shows reuse it.
        if (adView == null) {
            createAdView(viewParams as? NativeViewParams)
            "adxBanner createAdView placement=$placement ".d("MARS_AD_CACHE_LOG")
        }
        if (adView == null) {
            "adView = null placement=$placement".e("MARS_AD_CACHE_LOG")
            AdSdkInitializer.params?.onStatisticsListener?.reportAdFailure(
                adSourceName,
                placement,
                "ADX_NATIVE_VIEW_ERROR"
            )
            return false
        }
        // A View can have only one parent, and addView throws IllegalStateException for a view
        // that is still attached, so the view is detached first.
        if (adView?.parent != null) {
            (adView?.parent as? ViewGroup)?.removeView(adView)
        }
        AdSdkInitializer.params?.onStatisticsListener?.reportAdRequest(adSourceName, placement)

        // Clears the container so only this ad's view is shown in it.
        parentLayout.removeAllViews()
        parentLayout.addView(adView)
        // isExpired is false only for the first show after a successful load. That show reports
        // onAdClicked, reportAdRevenue and checkAdRevenueParams, while repeat shows of the same
        // load report onAdLoaded instead.
        if (!isExpired) {
            AdSdkInitializer.params?.onStatisticsListener?.onAdClicked(
                AdStatisticsEvent.factory.create(
                    false,
                    adSourceName = adSourceName,
                    requestId = adUnitId,
                    placement = placement,
                    unitId = adUnit.unitId,
                    networkName = networkName ?: "",
                    revenue = revenue,
                    clickKey = directAd?.clickKey,
                    exposureKey = directAd?.exposureKey
                )
            )
            AdSdkInitializer.params?.onStatisticsListener?.reportAdRevenue(
                "adx",
                adUnit.unitId,
                "Native",
                networkName ?: "",
                AdStatisticsEvent.factory.create(
                    false,
                    adSourceName = adSourceName,
                    requestId = adUnitId,
                    placement = placement,
                    unitId = adUnit.unitId,
                    networkName = networkName ?: "",
                    revenue = revenue,
                    clickKey = directAd?.clickKey,
                    exposureKey = directAd?.exposureKey
                )
            )
            AdSdkInitializer.params?.onStatisticsListener?.checkAdRevenueParams(
                "adx",
                adUnit.unitId,
                "Native",
                networkName ?: "",
                AdSdkInitializer.params?.isLocalBiddingSwitch == true,
                AdStatisticsEvent.factory.create(
                    false,
                    adSourceName = adSourceName,
                    requestId = adUnitId,
                    placement = placement,
                    unitId = adUnit.unitId,
                    networkName = networkName ?: "",
                    revenue = revenue,
                    clickKey = directAd?.clickKey,
                    exposureKey = directAd?.exposureKey
                )
            )
            "show success placement=$placement first".d("MARS_AD_CACHE_LOG")
        } else {
            AdSdkInitializer.params?.onStatisticsListener?.onAdLoaded(
                AdStatisticsEvent.factory.create(
                    false,
                    adSourceName = adSourceName,
                    requestId = adUnitId,
                    placement = placement,
                    unitId = adUnit.unitId,
                    networkName = networkName ?: "",
                    revenue = revenue,
                    clickKey = directAd?.clickKey,
                    exposureKey = directAd?.exposureKey
                )
            )
            "show success placement=$placement duplicate".d("MARS_AD_CACHE_LOG")
        }
        // Marks the load as shown, so later showAd calls take the repeat branch until the next
        // onLoaded.
        isExpired = true
        return true
    }

    override fun onLoaded(nativeAdResponse: AdxResponse) {
        "$placement $adSourceName ad loaded".d("MARS_AD_LOG")
        // A new request id is made for each response, empty ones included, and it tags every later
        // event of this load.
        adUnitId = RequestIdGenerator.generateRequestId()
        isLoading = false
        val data = nativeAdResponse.data
        // An empty response goes through onLoadFailed with code 0, so it counts as a failure and
        // schedules a retry.
        if (data == null || !nativeAdResponse.isNotEmpty()) {
            onLoadFailed(AdxAdError(0, "no data"))
        } else {
            // A success resets the shared failure counter and adds one to the shared success
            // counter checked by checkLoadSuccessLimit.
            NativeAdCachePool.preloadLimit = 0
            NativeAdCachePool.refreshCount = NativeAdCachePool.refreshCount + 1
            // destroy must run before the new fields are set, because it detaches the old view and
            // sets adView and adData to null.
            destroy()
            isExpired = false
            directAd = data.directAd
            adData = data
            adView = null
            loadTime = System.currentTimeMillis()
            // The price offset is taken from data.max.ecpm, which may differ from the ecpm chosen
            // below.
            AdxManager.setPriceOffset(data.max.ecpm)
            val rtbSeat = data.rtbSeat.firstOrNull()
            val directAd = directAd
            if (directAd != null) {
                ecpm = directAd.ecpm ?: 0.0
                networkName = AdxDspName.DIRECT_AD.networkName
                // Int.MAX_VALUE seconds is about 68 years, so a direct ad does not expire in
                // practice.
                expireSeconds = Int.MAX_VALUE.toLong()
            } else if (rtbSeat != null) {
                ecpm = rtbSeat.ecpm
                networkName = rtbSeat.network
                expireSeconds = rtbSeat.adExpire
            }
            // Revenue is per impression. Example: an ecpm of 2.5 gives 2.5 / 1000 = 0.0025.
            revenue = ecpm / 1000

            // The instance is cached after all its fields are set, so the pool sees a ready ad.
            NativeAdCachePool.cacheAd(this)

            AdSdkInitializer.params?.onStatisticsListener?.onAdImpression(
                AdStatisticsEvent.factory.create(
                    false,
                    adSourceName = adSourceName,
                    requestId = adUnitId,
                    placement = placement,
                    unitId = adUnit.unitId,
                    networkName = networkName ?: "",
                    loadTimeCost = statistics.takeElapsed(),
                    revenue = revenue
                )
            )
        }
    }

    override fun onLoadFailed(error: AdxAdError) {
        // Counts failures in a row for checkLoadFailedLimit.
        NativeAdCachePool.preloadLimit = NativeAdCachePool.preloadLimit + 1
        "$placement $adSourceName ad load failed:${error.message}".d()
        // isLoading is cleared before scheduleLoad, so a posted retry can set it back to true. If
        // a limit or a 0 retry interval blocks the retry, it stays false.
        isLoading = false
        scheduleLoad()
        val message = error.message
        AdSdkInitializer.params?.onStatisticsListener?.onAdClosed(
            AdStatisticsEvent.factory.create(
                false,
                adSourceName = adSourceName,
                placement = placement,
                unitId = adUnit.unitId,
                failReason = message ?: "",
                errorCode = error.code
            )
        )
    }

    @LayoutRes
    private fun getDirectAdLayoutId(): Int {
        return R.layout.ad_native_direct_ad
    }

    @LayoutRes
    private fun getNativeLayoutId(rtbSeat: RtbSeat): Int {
        // A nativeSize of 1 selects the small layout. Any other value, including null, uses the
        // medium layout.
        return when (rtbSeat.extra?.nativeSize) {
            1 -> R.layout.ad_native_small
            else -> R.layout.ad_native_medium
        }
    }

    /**
     * Detaches the view, releases it if it is a banner, and drops both the view and the ad data.
     * Because adData is set to null, isAdLoaded returns false afterwards until the next onLoaded.
     */
    override fun destroy() {
        "show ad old source release ,placement=$placement ".d("MARS_AD_CACHE_LOG")
        releaseViewFromParent()
        when (val view = adView) {
            is AdxBannerAdView -> view.release()
        }
        adView = null
        adData = null
    }

    override fun isShowing(): Boolean {
        // Always reports not showing, whatever showAd has done.
        return false
    }
}
