/*
 * Wraps one AppLovin MAX interstitial ad unit as a loadable ad source that loads, retries, reports
 * and shows ads. destroy() starts a load, and the MAX listener attached to the single ad object
 * updates the shared flags isReady, isLoading and isShown, along with timestamp and unitId. It
 * then publishes SUCCESS or FAILED to stateLiveData. Failed loads are retried through the main
 * handler after a delay computed from retryCount, and hiding a shown ad triggers preloadNext.
 * show() checks those flags before handing the ad to the SDK, and most steps also send an event to
 * the statistics listener.
 */
package com.torsavio.united.international.ads.adsource.interstitial

import android.os.Looper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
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

/**
 * 全屏
 */
class MaxInterstitialScreenAd(
    private val adUnitId: String
) : LoadableAdSource() {

    /**
     * Created once, on the first load that finds a top activity, and reused by every later load
     * and show.
     */
    private var interstitialAd: MaxInterstitialAd? = null
    /**
     * Counts consecutive load failures for calculateRetryDelayMillis; a successful load and each
     * destroy() call set it back to 0.
     */
    private var retryCount = 0.0
    /**
     * Holds show()'s onDismiss until the ad is hidden or fails to display; it is cleared after one
     * call, so it fires at most once per show.
     */
    private var showCallback: (() -> Unit)? = null
    /**
     * Set by the revenue listener to revenue times 1000; for example, a revenue of 0.0025 gives
     * 2.5.
     */
    private var cpm: Double = 0.0
    /**
     * Reset right before each loadAd call and read in onAdLoaded or onAdLoadFailed, so the
     * reported time covers one load attempt.
     */
    private val elapsedTimer = ElapsedTimer()

    private val adType = "Max_Interstitial"

    /**
     * Uses defaultRevenue until a positive revenue has been seen, so a cpm of 0 is never reported.
     */
    override val ecpm: Double get() = if (cpm > 0) cpm else defaultRevenue

    /** Marks a MAX source, which the mediator keeps as its fallback. */
    override val isExpired: Boolean
        get() = true

    /**
     * True while less than 4 hours (14,400,000 ms) have passed since timestamp, which onAdLoaded
     * sets.
     */
    fun isNotExpired(): Boolean {
        return System.currentTimeMillis() - timestamp < 1000 * 60 * 60 * 4 //超过4小时任务过期
    }

    /**
     * Lazy, so the same Runnable instance is both posted and passed to removeCallbacks; a new
     * instance could not be cancelled. Without a top activity it does nothing, and no further
     * retry is scheduled.
     */
    private val retryFetchAdRunnable by lazy {
        Runnable {
            val topActivity = AdSdkInitializer.params?.topActivity?.invoke() ?: return@Runnable
            "retryFetchAdRunnable MaxInterstitialScreenAd".d("MARS_AD_LOG")
            elapsedTimer.reset()
            // Reports the start of the retried load; unlike the success and failure events, it
            // carries no request id.
            AdSdkInitializer.params?.onStatisticsListener?.onAdRewarded(
                AdStatisticsEvent.factory.create(
                    isPreload = true,
                    adType = adType,
                    placement = "no_placement-$adType",
                    adUnitId = this.adUnitId
                )
            )
            interstitialAd?.loadAd()
        }
    }

    /**
     * Starts a load of the interstitial. It returns early when an ad is ready or when isReady
     * marks a load as in flight; onAdLoaded, onAdLoadFailed or a missing activity clears that
     * mark.
     */
    override fun destroy() {
        if (isAvailable() || isReady) { //已初始化直接返回
            return
        }
        isReady = true
        // Cancels a pending retry so it cannot run a second loadAd alongside this one.
        MainHandlerHolder.mainHandler().removeCallbacks(retryFetchAdRunnable)
        retryCount = 0.0
        // Built on each call but attached only when the MAX ad object is first created below.
        val maxCall = object : MaxAdListener {
            override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
                "onAdDisplayFailed MaxInterstitialScreenAd $error".d("MARS_AD_LOG")
                // Clears isShown so show() does not reject the next call as a duplicate; the
                // dismiss callback still fires so the caller is not left waiting.
                isShown = false
                showCallback?.invoke()
                showCallback = null
                AdSdkInitializer.params?.onStatisticsListener?.onAdShown(
                    AdStatisticsEvent.factory.create(
                        isPreload = true,
                        adType = adType,
                        requestId = unitId,
                        placement = ad?.placement ?: "no_placement-$adType",
                        adUnitId = adUnitId,
                        adPlatform = ad?.networkName,
                        adSourceRevenue = ad?.revenue,
                        errorMessage = error?.message,
                        errorCode = error?.code
                    )
                )
            }

            override fun onAdClicked(ad: MaxAd?) {
                "onAdClicked MaxInterstitialScreenAd".d("MARS_AD_LOG")
                // Clicks are reported through onAdLoadStart.
                AdSdkInitializer.params?.onStatisticsListener?.onAdLoadStart(
                    AdStatisticsEvent.factory.create(
                        isPreload = true,
                        adType = adType,
                        requestId = unitId,
                        placement = ad?.placement ?: "no_placement-$adType",
                        adUnitId = adUnitId,
                        adPlatform = ad?.networkName,
                        adSourceRevenue = ad?.revenue,
                    )
                )
            }

            override fun onAdDisplayed(ad: MaxAd?) {
                "onAdDisplayed MaxInterstitialScreenAd".d("MARS_AD_LOG")
                isShown = true
                // Setting isLoading keeps isAvailable() false for the ad already on screen until
                // the next onAdLoaded clears it.
                isLoading = true
                // The display is reported through onAdClicked.
                AdSdkInitializer.params?.onStatisticsListener?.onAdClicked(
                    AdStatisticsEvent.factory.create(
                        isPreload = true,
                        adType = adType,
                        requestId = unitId,
                        placement = ad?.placement ?: "no_placement-$adType",
                        adUnitId = adUnitId,
                        adPlatform = ad?.networkName,
                        adSourceRevenue = ad?.revenue,
                    )
                )
            }

            override fun onAdHidden(ad: MaxAd?) {
                isShown = false
                showCallback?.invoke()
                showCallback = null
                "onAdHidden MaxInterstitialScreenAd".d("MARS_AD_LOG")
                // Loads the next ad right after dismissal, once the dismiss callback has run.
                preloadNext()
            }

            override fun onAdLoaded(ad: MaxAd?) {
                // A new request id per filled ad ties that ad's impression, click, display and
                // revenue events together.
                unitId = RequestIdGenerator.generateRequestId()
                // Starts the 4-hour window checked by isNotExpired().
                timestamp = System.currentTimeMillis()
                // Ends the in-flight mark, so destroy() can load again once this ad has been used.
                isReady = false
                isLoading = false
                retryCount = 0.0
                "MARS_AD_LOG MaxInterstitialScreenAd load success".d()
                AdSdkInitializer.params?.onStatisticsListener?.onAdImpression(
                    AdStatisticsEvent.factory.create(
                        isPreload = true,
                        adType = adType,
                        requestId = unitId,
                        placement = "no_placement-$adType",
                        adUnitId = adUnitId,
                        adPlatform = ad?.networkName,
                        adSourceRevenue = ad?.revenue,
                        timeConsuming = elapsedTimer.takeElapsed()
                    )
                )
                // Set only after every field is updated, so observers see a consistent state.
                stateLiveData.value = AdLoadState.SUCCESS
            }

            // The adUnitId parameter shadows the class field here; orEmpty turns a null id into an
            // empty string for the event.
            override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                // Incremented before the delay is computed, so the first failure uses retryCount
                // 1.0.
                retryCount++
                MainHandlerHolder.mainHandler().postDelayed(
                    retryFetchAdRunnable,
                    AdSdkInitializer.calculateRetryDelayMillis(retryCount)
                )
                // Clears the in-flight mark, so a show() made before the retry runs can start a
                // new load through destroy(), which also cancels the retry.
                isReady = false
                "onAdLoadFailed MaxInterstitialScreenAd $error".d("MARS_AD_LOG")
                // Load failures go to onAdClosed with the error and the elapsed time.
                AdSdkInitializer.params?.onStatisticsListener?.onAdClosed(
                    AdStatisticsEvent.factory.create(
                        isPreload = true,
                        adType = adType,
                        placement = "no_placement-$adType",
                        adUnitId = adUnitId.orEmpty(),
                        timeConsuming = elapsedTimer.takeElapsed(),
                        errorCode = error?.code,
                        errorMessage = error?.message,
                    )
                )
                // Observers get FAILED even though a retry is already scheduled.
                stateLiveData.value = AdLoadState.FAILED
            }

        }

        "load ad MaxInterstitialScreenAd".d("MARS_AD_LOG")
        val activity = AdSdkInitializer.params?.topActivity?.invoke()
        if (activity == null) {
            // Clears the in-flight mark so a later call can try again once an activity exists.
            isReady = false
            return
        } else {
            if (interstitialAd == null) {
                interstitialAd = MaxInterstitialAd(adUnitId, activity).also {
                    it.setListener(maxCall)
                    // Forwards each paid ad's revenue to the statistics listener, updates cpm and
                    // passes the ad to MaxRevenueReporter.
                    it.setRevenueListener { ad ->
                        if (ad != null) {
                            AdSdkInitializer.params?.onStatisticsListener?.reportAdRevenue(
                                "appLovin",
                                ad.adUnitId,
                                ad.format.displayName,
                                ad.networkName,
                                AdStatisticsEvent.factory.create(
                                    isPreload = true,
                                    adType = adType,
                                    requestId = unitId,
                                    placement = ad.placement ?: "no_placement-$adType",
                                    adUnitId = adUnitId,
                                    adPlatform = ad.networkName,
                                    adSourceRevenue = ad.revenue,
                                )
                            )
                        }
                        cpm = ad.revenue * 1000
                        MaxRevenueReporter.reportImpression(ad)
                    }
                }
            }
        }

        elapsedTimer.reset() //执行load前重置计时器
        // The load start is reported through onAdRewarded.
        AdSdkInitializer.params?.onStatisticsListener?.onAdRewarded(
            AdStatisticsEvent.factory.create(
                isPreload = true,
                adType = adType,
                placement = "no_placement-$adType",
                adUnitId = adUnitId,
            )
        )
        // loadAd always runs on the main thread: directly when already on it, otherwise posted to
        // the main handler.
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            interstitialAd?.loadAd()
        } else {
            MainHandlerHolder.mainHandler().post {
                interstitialAd?.loadAd()
            }
        }
    }

    /**
     * Requires all three conditions: the SDK holds a ready ad, it is under 4 hours old, and no
     * display has set isLoading since the last load.
     */
    override fun isAvailable(): Boolean {
        if (interstitialAd != null) {
            return interstitialAd?.isReady == true && isNotExpired() && !isLoading
        }
        return false
    }

    /**
     * 再次load
     */
    private fun preloadNext() {
        // Returns without loading if no ad object exists yet or no activity is present; the
        // activity is only checked, not used.
        val interAd = interstitialAd ?: return
        val context = AdSdkInitializer.params?.topActivity?.invoke() ?: return
        // Marks a load as in flight so destroy() returns early instead of starting a second one.
        isReady = true
        "preloadNext MaxInterstitialScreenAd".d("MARS_AD_LOG")
        elapsedTimer.reset()
        AdSdkInitializer.params?.onStatisticsListener?.onAdRewarded(
            AdStatisticsEvent.factory.create(
                isPreload = true,
                adType = adType,
                placement = "no_placement-$adType",
                adUnitId = adUnitId,
            )
        )
        interAd.loadAd()
    }

    /**
     * Returns true once showAd is called, not once the ad appears; a later display failure arrives
     * through onAdDisplayFailed, which still calls onDismiss.
     */
    override fun show(
        placement: String,
        onShow: (() -> Unit)?,
        onDismiss: (() -> Unit)?
    ): Boolean {
        val statisticsParams = AdSdkInitializer.params?.onStatisticsListener
        // The checks run in order (duplicate, not ready, no activity), and each reports its reason
        // and returns false.
        if (isShown) {
            statisticsParams?.reportAdFailure(
                adType,
                placement,
                "AD_ACTIVITY_DUPLICATE"
            )
            return false
        }
        if (!isAvailable()) {
            // Starts a load so a later call may find an ad ready.
            destroy()
            statisticsParams?.reportAdFailure(
                adType,
                placement,
                "AD_NOT_READY"
            )
            return false
        }
        val activity = AdSdkInitializer.params?.topActivity?.invoke()
        if (activity == null) {
            statisticsParams?.reportAdFailure(
                adType,
                placement,
                "NO_ACTIVITY"
            )
            return false
        }
        // Stored before showAd so the hidden and display-failed callbacks can invoke it.
        showCallback = onDismiss
        "showAd MaxInterstitialScreenAd".d("MARS_AD_LOG")
        statisticsParams?.reportAdRequest(adType, placement)
        // onShow runs before showAd is called, not when the SDK reports the display.
        onShow?.invoke()
        interstitialAd?.showAd(placement)
        return true
    }

    /**
     * Always true for this source.
     */
    fun isFullScreen(): Boolean {
        return true
    }

}
