/*
 * Wraps one AppLovin MAX app-open ad unit as a loadable ad source: destroy() starts a load, show()
 * displays a loaded ad, and one MaxAdListener handles every outcome. The SDK object is created on
 * the first load that finds a top activity, and its listener and revenue listener stay attached
 * for all later loads. A failed load schedules retryRunnable on the main handler with a growing
 * attempt count, and a hidden ad triggers preloadNextAd. The flags isLoading, isReady and isShown
 * are shared with the listener and decide whether loading or showing may go ahead, and each step
 * sends an event to the statistics listener.
 */
package com.torsavio.united.international.ads.adsource.interstitial

import android.os.Looper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.mainthread.MainHandlerHolder
import com.torsavio.united.international.ads.adsource.AdLoadState
import com.torsavio.united.international.ads.adsource.LoadableAdSource
import com.torsavio.united.international.ads.adsource.nativead.defaultRevenue
import com.torsavio.united.international.ads.init.AdSdkInitializer
import com.torsavio.united.international.ads.init.revenue.MaxRevenueReporter
import com.torsavio.united.international.ads.statistics.AdStatisticsEvent
import com.torsavio.united.international.ads.statistics.ElapsedTimer
import com.torsavio.united.international.ads.statistics.RequestIdGenerator

class MaxAppOpenScreenAd(private val adUnitId: String) : LoadableAdSource() {

    /**
     * Created once with the top activity of the first load that finds one, then reused for every
     * later load and show.
     */
    private var appOpenAd: MaxAppOpenAd? = null
    /**
     * Counts failed loads in a row; it is zeroed when destroy() starts a load and when a load
     * succeeds.
     */
    private var retryAttempt = 0.0
    override val isExpired: Boolean
        get() = true

    /**
     * Set by show() and run at most once, by whichever of onAdHidden or onAdDisplayFailed comes
     * first, which then clears it.
     */
    private var dismissCallback: (() -> Unit)? = null

    private var impressionRevenue: Double = 0.0
    /**
     * Reset just before each loadAd request; takeElapsed() in the load callbacks supplies the
     * event's loadTime.
     */
    private val loadTimer = ElapsedTimer()
    private val adType = "Max_AppOpen"
    /**
     * Runs as the SDK revenue listener. It sends the revenue to the statistics listener, falling
     * back to "no_placement-Max_AppOpen" when the ad has no placement, then keeps revenue × 1000
     * for ecpm before passing the ad to MaxRevenueReporter.
     */
    private fun reportImpression(ad: MaxAd) {
        AdSdkInitializer.getParams()?.run {
            onStatisticsListener?.apply {
                reportAdRevenue(
                    "appLovin",
                    ad.adUnitId,
                    ad.format.displayName,
                    ad.networkName,
                    AdStatisticsEvent.factory.create(
                        isMax = true,
                        adType = adType,
                        adId = unitId,
                        adPlacement = ad.placement ?: ("no_placement-${adType}"),
                        adUnitId = this@MaxAppOpenScreenAd.adUnitId,
                        adNetwork = ad.networkName,
                        revenue = ad.revenue
                    )
                )
            }
        }
        impressionRevenue = ad.revenue * 1000
        MaxRevenueReporter.reportImpression(ad)
    }

    override fun isAvailable(): Boolean {
        // isReady is set in onAdDisplayed and cleared in onAdLoaded, so an ad that has already
        // been displayed stays unavailable until the next load succeeds.
        return appOpenAd?.isReady == true && isLoadedRecently() && !isReady
    }

    // A loaded ad is only shown within four hours of loading
    fun isLoadedRecently(): Boolean {
        // This is 14,400,000 ms. The comparison is strict, so an ad loaded at time T is recent at
        // T+14,399,999 ms and stale from exactly T+4 h.
        val timeToKeep = 4 * 60 * 60 * 1000L
        return (System.currentTimeMillis() - timestamp) < timeToKeep
    }

    /**
     * Posted after a failed load. If there is no top activity it does nothing, and no further
     * retry is scheduled until another load fails.
     */
    private val retryRunnable: Runnable by lazy {
        Runnable {
            val activity = AdSdkInitializer.getParams()?.topActivity?.invoke() ?: return@Runnable
            d("retryFetchAdRunnable MaxAppOpenScreenAd", "MARS_AD_LOG")
            loadTimer.reset()
            AdSdkInitializer.getParams()?.onStatisticsListener?.onAdRewarded(
                AdStatisticsEvent.factory.create(
                    isMax = true,
                    adType = adType,
                    adPlacement = "no_placement-${adType}",
                    adUnitId = adUnitId
                )
            )
            // isLoading stays false during this retry. destroy() cancels any pending retry before
            // it starts its own load.
            appOpenAd?.loadAd()
        }
    }

    private fun loadAdOnMainThread() {
        appOpenAd?.loadAd()
    }

    /**
     * Starts a load despite its name. It returns early while an ad is available or a load is in
     * progress, so repeated calls from show() do not stack requests.
     */
    override fun destroy() {
        if (isAvailable()) return
        if (isLoading) return
        isLoading = true
        MainHandlerHolder.mainHandler.removeCallbacks(retryRunnable)
        retryAttempt = 0.0

        // A new listener is built on every call, but it is only attached when appOpenAd is first
        // created, so the first call's listener serves all loads.
        val listener = object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd?) {
                // Each successful load gets a fresh request id, and later display, click and
                // revenue events carry it as adId.
                unitId = RequestIdGenerator.generateRequestId()
                timestamp = System.currentTimeMillis()
                isLoading = false
                isReady = false
                retryAttempt = 0.0
                d("MARS_AD_LOG MaxAppOpenScreenAd load success")
                AdSdkInitializer.getParams()?.onStatisticsListener?.onAdImpression(
                    AdStatisticsEvent.factory.create(
                        isMax = true,
                        adType = adType,
                        adId = unitId,
                        adPlacement = "no_placement-${adType}",
                        adUnitId = adUnitId,
                        adNetwork = ad?.networkName,
                        loadTime = loadTimer.takeElapsed(),
                        revenue = ad?.revenue
                    )
                )

                stateLiveData.value = AdLoadState.SUCCESS
            }

            override fun onAdLoadFailed(failedAdUnitId: String?, error: MaxError?) {
                // The count is raised before the delay is computed, so the first failure passes
                // 1.0 to calculateRetryDelayMillis.
                retryAttempt++
                MainHandlerHolder.mainHandler.postDelayed(retryRunnable, AdSdkInitializer.calculateRetryDelayMillis(retryAttempt))
                isLoading = false
                d("onAdLoadFailed MaxAppOpenScreenAd $error", "MARS_AD_LOG")
                AdSdkInitializer.getParams()?.onStatisticsListener?.onAdClosed(
                    AdStatisticsEvent.factory.create(
                        isMax = true,
                        adType = adType,
                        adPlacement = "no_placement-${adType}",
                        adUnitId = failedAdUnitId ?: "",
                        loadTime = loadTimer.takeElapsed(),
                        error = error?.message,
                        errorCode = error?.code
                    )
                )
                stateLiveData.value = AdLoadState.FAILED
            }

            override fun onAdDisplayed(ad: MaxAd?) {
                d("onAdDisplayed MaxAppOpenScreenAd", "MARS_AD_LOG")
                // isShown makes show() refuse reentry, and isReady makes isAvailable() false for
                // the ad just displayed.
                isShown = true
                isReady = true

                AdSdkInitializer.getParams()?.onStatisticsListener?.onAdClicked(
                    AdStatisticsEvent.factory.create(
                        isMax = true,
                        adType = adType,
                        adId = unitId,
                        adPlacement = ad?.placement ?: ("no_placement-${adType}"),
                        adUnitId = adUnitId,
                        adNetwork = ad?.networkName,
                        revenue = ad?.revenue
                    )
                )
            }

            override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
                d("onAdDisplayFailed MaxAppOpenScreenAd $error", "MARS_AD_LOG")
                isShown = false
                // On a failed display the caller's dismiss callback still runs, so a flow waiting
                // on it resumes, but no new ad is preloaded.
                dismissCallback?.invoke()
                dismissCallback = null

                AdSdkInitializer.getParams()?.onStatisticsListener?.onAdShown(
                    AdStatisticsEvent.factory.create(
                        isMax = true,
                        adType = adType,
                        adId = unitId,
                        adPlacement = ad?.placement ?: ("no_placement-${adType}"),
                        adUnitId = adUnitId,
                        adNetwork = ad?.networkName,
                        revenue = ad?.revenue,
                        error = error?.message,
                        errorCode = error?.code
                    )
                )
            }

            override fun onAdClicked(ad: MaxAd?) {
                d("onAdClicked MaxAppOpenScreenAd", "MARS_AD_LOG")

                AdSdkInitializer.getParams()?.onStatisticsListener?.onAdLoadStart(
                    AdStatisticsEvent.factory.create(
                        isMax = true,
                        adType = adType,
                        adId = unitId,
                        adPlacement = ad?.placement ?: ("no_placement-${adType}"),
                        adUnitId = adUnitId,
                        adNetwork = ad?.networkName,
                        revenue = ad?.revenue
                    )
                )
            }

            override fun onAdHidden(ad: MaxAd?) {
                isShown = false
                dismissCallback?.invoke()
                dismissCallback = null
                d("onAdHidden MaxAppOpenScreenAd", "MARS_AD_LOG")
                // A new load starts only after the shown ad is hidden.
                preloadNextAd()
            }
        }

        d("load ad MaxAppOpenScreenAd", "MARS_AD_LOG")
        // Without an activity the flag is released so a later call can try again; no retry is
        // scheduled here.
        val activity = AdSdkInitializer.getParams()?.topActivity?.invoke() ?: run {
            isLoading = false
            return
        }
        if (appOpenAd == null) {
            appOpenAd = MaxAppOpenAd(adUnitId, activity)
            appOpenAd?.setListener(listener)
            appOpenAd?.setRevenueListener { ad -> reportImpression(ad) }
        }

        loadTimer.reset()
        AdSdkInitializer.getParams()?.onStatisticsListener?.onAdRewarded(
            AdStatisticsEvent.factory.create(
                isMax = true,
                adType = adType,
                adPlacement = "no_placement-${adType}",
                adUnitId = adUnitId
            )
        )
        // The ad has to be loaded on the main thread
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            appOpenAd?.loadAd()
        } else {
            // The posted load runs later, but isLoading is already true, so calls made before it
            // runs return early.
            MainHandlerHolder.mainHandler.post { loadAdOnMainThread() }
        }
    }

    private fun preloadNextAd() {
        // Inside apply the receiver is the SDK ad, so the outer class's fields are qualified and
        // loadAd() goes to the SDK object. Unlike destroy(), this path neither resets retryAttempt
        // nor cancels a pending retry.
        appOpenAd?.apply {
            val activity = AdSdkInitializer.getParams()?.topActivity?.invoke() ?: return
            this@MaxAppOpenScreenAd.isLoading = true
            d("preloadNext MaxAppOpenScreenAd", "MARS_AD_LOG")
            loadTimer.reset()
            AdSdkInitializer.getParams()?.onStatisticsListener?.onAdRewarded(
                AdStatisticsEvent.factory.create(
                    isMax = true,
                    adType = adType,
                    adPlacement = "no_placement-${adType}",
                    adUnitId = this@MaxAppOpenScreenAd.adUnitId
                )
            )
            loadAd()
        }
    }

    override val ecpm: Double
        get() = impressionRevenue.takeIf { it > 0.0 } ?: defaultRevenue

    override fun show(
        adPlacement: String,
        onStartShow: (() -> Unit)?,
        onDismiss: (() -> Unit)?
    ): Boolean {
        if (isShown) return false
        // When no ad is ready, destroy() is called to start a load, and this request is reported
        // as AD_NOT_READY.
        if (!isAvailable()) {
            destroy()
            AdSdkInitializer.getParams()?.onStatisticsListener?.reportAdFailure(adType, adPlacement, "AD_NOT_READY")
            return false
        }
        val activity = AdSdkInitializer.getParams()?.topActivity?.invoke() ?: run {
            AdSdkInitializer.getParams()?.onStatisticsListener?.reportAdFailure(adType, adPlacement, "NO_ACTIVITY")
            return false
        }

        // Stored before showAd so that the hide or display-failure callback can invoke it.
        dismissCallback = onDismiss

        d("showAd MaxAppOpenScreenAd", "MARS_AD_LOG")
        AdSdkInitializer.getParams()?.onStatisticsListener?.reportAdRequest(adType, adPlacement)
        onStartShow?.invoke()
        appOpenAd?.showAd(adPlacement)
        // true only means showAd was requested; whether the ad appears is reported through the
        // listener.
        return true
    }
}
