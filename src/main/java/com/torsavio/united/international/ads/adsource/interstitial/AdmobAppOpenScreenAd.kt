/*
 * Wraps an AdMob app-open ad in the LoadableAdSource contract. It loads one ad at a time, keeps it
 * for up to four hours, shows it over the current top activity, then queues the next load. Loading
 * starts through destroy() or the retry runnable; both end in loadAd(), whose result arrives in
 * loadCallback. That callback either stores the ad, its load time and a fresh request id, or
 * schedules a retry. show() checks the shown flag, availability and an activity before it attaches
 * the full-screen and paid-event callbacks, and the dismiss callback clears the ad and queues the
 * next load.
 */
package com.torsavio.united.international.ads.adsource.interstitial

import android.content.ActivityNotFoundException
import android.os.Looper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.util.mainthread.mainHandler
import com.torsavio.united.international.ads.adsource.AdLoadState
import com.torsavio.united.international.ads.adsource.LoadableAdSource
import com.torsavio.united.international.ads.adx.AdxManager
import com.torsavio.united.international.ads.init.AdSdkInitializer
import com.torsavio.united.international.ads.statistics.AdStatisticsEvent
import com.torsavio.united.international.ads.statistics.ElapsedTimer
import com.torsavio.united.international.ads.statistics.RequestIdGenerator

class AdmobAppOpenScreenAd(
    private val adUnitId: String,
    ecpmLimitPrice: Double
) : LoadableAdSource(
    ecpmLimitPrice,
) {

    /**
     * Counts load failures in a row and feeds the retry delay; it is reset to zero on success and
     * whenever destroy() starts a fresh load.
     */
    private var retryCount = 0.0
    private var appOpenAd: AppOpenAd? = null
    /**
     * One request object is built on first use and reused for every load and retry.
     */
    private val adRequest by lazy { AdRequest.Builder().build() }
    private val adTimer = ElapsedTimer()
    private val placementName = "Admob_AppOpen"

    /**
     * Runs on the main thread, because loadAd() only calls AppOpenAd.load from there.
     */
    private val loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            d("MARS_AD_LOG GoogleAppOpenScreenAd load error ${loadAdError.message}")
            retryCount++
            mainHandler.removeCallbacks(retryFetchAdRunnable)
            mainHandler.postDelayed(
                retryFetchAdRunnable,
                AdSdkInitializer.calculateRetryDelayMillis(retryCount + 3)
            )
            // Clearing the flag lets a later destroy() call start a new load while the retry is
            // still queued.
            isLoading = false
            AdSdkInitializer.params?.onStatisticsListener?.onAdClosed(
                AdStatisticsEvent.factory.create(
                    success = true,
                    adType = placementName,
                    placement = "no_placement-$placementName",
                    unitId = adUnitId,
                    errorMessage = loadAdError.message,
                    errorCode = loadAdError.code,
                )
            )
            stateLiveData.value = AdLoadState.FAILED
        }

        override fun onAdLoaded(appOpenAd: AppOpenAd) {
            // A new id is made for each successful load and is sent as requestId with every show,
            // click and revenue event for this ad.
            unitId = RequestIdGenerator.generateRequestId()
            retryCount = 0.0
            this@AdmobAppOpenScreenAd.appOpenAd = appOpenAd
            // isExpired2() measures the ad's age from this load time.
            timestamp = System.currentTimeMillis()
            isLoading = false
            isReady = false
            d("MARS_AD_LOG GoogleAppOpenScreenAd load success")
            AdSdkInitializer.params?.onStatisticsListener?.onAdImpression(
                AdStatisticsEvent.factory.create(
                    success = true,
                    adType = placementName,
                    requestId = unitId,
                    placement = "no_placement-$placementName",
                    unitId = adUnitId,
                    adSource = appOpenAd.responseInfo.loadedAdapterResponseInfo?.adSourceName,
                    timestamp = adTimer.takeElapsed()
                )
            )
            stateLiveData.value = AdLoadState.SUCCESS
        }

    }
    /**
     * One shared Runnable instance, so removeCallbacks can cancel a copy posted earlier.
     */
    private val retryFetchAdRunnable by lazy {
        Runnable {
            // Calls loadAd() directly, so the isLoading and availability checks in destroy() are
            // skipped on retries.
            loadAd()
        }
    }


    /**
     * True only while an ad is held, it was loaded under four hours ago, and no load is running.
     */
    override fun isAvailable(): Boolean =
        appOpenAd != null && isExpired2() && !isLoading

    /**
     * Constant, so freshness is judged only by isExpired2() inside isAvailable().
     */
    override val isExpired: Boolean
        get() = true

    override fun show(
        placement: String,
        onShow: (() -> Unit)?,
        onDismiss: (() -> Unit)?
    ): Boolean {

        // isShown turns true once the ad is on screen and turns false again on dismiss or on a
        // show failure.
        if (isShown) {
            AdSdkInitializer.params?.onStatisticsListener?.reportAdFailure(
                placementName,
                placement,
                "AD_ACTIVITY_DUPLICATE"
            )
            //已经展示过了，不再展示
            return false
        }

        if (!isAvailable()) {
            // When there is no usable ad, destroy() starts a new load if an activity exists and no
            // load is running; this call still returns false.
            destroy()
            AdSdkInitializer.params?.onStatisticsListener?.reportAdFailure(
                placementName,
                placement,
                "AD_NOT_READY"
            )
            return false
        }
        // The activity comes from the supplier in the SDK params; if params or the supplier is
        // missing, this is null and the show is refused.
        val topActivity = AdSdkInitializer.params?.topActivity?.invoke()
        if (topActivity == null) {
            AdSdkInitializer.params?.onStatisticsListener?.reportAdFailure(
                placementName,
                placement,
                "NO_ACTIVITY"
            )
            return false
        }

        // Sets the full screen content callback.
        appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Set the reference to null, so the app open ad can not be shown again.
                d("MARS_AD_LOG GoogleAppOpenScreenAd onAdDismissedFullScreenContent")
                // Dropping the reference makes isAvailable() false until the next load finishes.
                appOpenAd = null
                isShown = false
                onDismiss?.invoke()
                // The next load is queued only after onDismiss has run.
                preloadNext()
            }

            override fun onAdClicked() {
                AdSdkInitializer.params?.onStatisticsListener?.onAdLoadStart(
                    AdStatisticsEvent.factory.create(
                        success = true,
                        adType = placementName,
                        requestId = unitId,
                        placement = placement,
                        unitId = adUnitId,
                        adSource = appOpenAd?.responseInfo?.loadedAdapterResponseInfo?.adSourceName
                    )
                )
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                d("MARS_AD_LOG GoogleAppOpenScreenAd onAdFailedToShowFullScreenContent adError=$adError")
                isShown = false
                onDismiss?.invoke()
                AdSdkInitializer.params?.onStatisticsListener?.onAdShown(
                    AdStatisticsEvent.factory.create(
                        success = true,
                        adType = placementName,
                        requestId = unitId,
                        placement = placement,
                        unitId = adUnitId,
                        adSource = appOpenAd?.responseInfo?.loadedAdapterResponseInfo?.adSourceName,
                        errorCode = adError.code,
                        errorMessage = adError.message
                    )
                )
                // Called when fullscreen content failed to show.
            }

            override fun onAdShowedFullScreenContent() {
                // The source name is read once, before the event is built.
                val adSource = appOpenAd?.responseInfo?.loadedAdapterResponseInfo?.adSourceName
                d("MARS_AD_LOG GoogleAppOpenScreenAd onAdShowedFullScreenContent")
                isShown = true
                isReady = true
                AdSdkInitializer.params?.onStatisticsListener?.onAdClicked(
                    AdStatisticsEvent.factory.create(
                        success = true,
                        adType = placementName,
                        requestId = unitId,
                        placement = placement,
                        unitId = adUnitId,
                        adSource = adSource
                    )
                )
                // Called when fullscreen content is shown.
            }
        }
        // The SDK reports revenue in micros; dividing by 1_000_000.0 turns 1,500,000 micros into
        // 1.5.
        appOpenAd?.setOnPaidEventListener { adValue ->
            AdSdkInitializer.params?.onStatisticsListener?.reportAdRevenue(
                "admob",
                appOpenAd?.adUnitId ?: "",
                placementName,
                appOpenAd?.responseInfo?.loadedAdapterResponseInfo?.adSourceName ?: "",
                AdStatisticsEvent.factory.create(
                    success = true,
                    adType = placementName,
                    requestId = unitId,
                    placement = placement,
                    unitId = adUnitId,
                    adSource = appOpenAd?.responseInfo?.loadedAdapterResponseInfo?.adSourceName
                        ?: "",
                    adValueMicros = adValue.valueMicros / 1_000_000.0
                )
            )
        }
        d("MARS_AD_LOG GoogleAppOpenScreenAd ad show")
        AdSdkInitializer.params?.onStatisticsListener?.reportAdRequest(
            placementName,
            placement
        )
        // onShow runs before the SDK show call, so it has already fired if show throws
        // ActivityNotFoundException and false is returned.
        return try {
            onShow?.invoke()
            appOpenAd?.show(topActivity)
            true
        } catch (e: ActivityNotFoundException) {
            AdSdkInitializer.params?.onStatisticsListener?.reportAdFailure(
                placementName,
                placement,
                "SDK_ERROR_ACTIVITY_NOT_FOUND"
            )
            e(e)
            false
        }
    }

    override fun destroy() {
        // Nothing happens if a fresh ad is already held, no activity exists, or a load is in
        // progress; otherwise the pending retry and the failure count are cleared and a new load
        // begins.
        if (isAvailable()) return
        AdSdkInitializer.params?.topActivity?.invoke() ?: return
        if (isLoading) return
        isLoading = true
        mainHandler.removeCallbacks(retryFetchAdRunnable)
        retryCount = 0.0
        d("MARS_AD_LOG GoogleAppOpenScreenAd load ad")
        loadAd()
    }

    /**
     * The price comes from AdxManager, not from the loaded ad, so it is the same whether or not an
     * ad is held.
     */
    override val ecpm: Double get() = AdxManager.price

    private fun loadAd() {
        // Without an activity the call returns before isLoading is set, so nothing is marked as in
        // progress.
        val topActivity = AdSdkInitializer.params?.topActivity?.invoke() ?: return
        isLoading = true
        // Restarts the timer whose elapsed value is reported when the load succeeds.
        adTimer.reset()
        AdSdkInitializer.params?.onStatisticsListener?.onAdRewarded(
            AdStatisticsEvent.factory.create(
                success = true,
                adType = placementName,
                placement = "no_placement-$placementName",
                unitId = adUnitId
            )
        )
        // The load runs on the main thread; on any other thread it is posted to mainHandler with
        // the activity already captured.
        if (Looper.getMainLooper().thread === Thread.currentThread()) {
            AppOpenAd.load(
                topActivity.applicationContext,
                adUnitId,
                adRequest,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                loadCallback
            )
        } else {
            mainHandler.post {
                AppOpenAd.load(
                    topActivity.applicationContext,
                    adUnitId,
                    adRequest,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    loadCallback
                )
            }
        }
    }

    private fun preloadNext() {
        d("MARS_AD_LOG GoogleAppOpenScreenAd preloadNext")
        mainHandler.removeCallbacks(retryFetchAdRunnable)
        // A zero delay still goes through the handler, so the load runs on a later main-loop turn,
        // after the dismiss callback has returned.
        mainHandler.postDelayed(retryFetchAdRunnable, 0)
    }

    /** Check if ad exceeded four hours. */
    fun isExpired2(): Boolean {
        // The age is measured against the time of the last successful load.
        val dateDifference: Long = System.currentTimeMillis() - timestamp
        val numMilliSecondsPerHour: Long = 3600000
        // Four hours is 14,400,000 ms, so an ad loaded 5 hours ago (18,000,000 ms) gives false and
        // one loaded 3 hours ago gives true.
        return dateDifference < numMilliSecondsPerHour * 4
    }
}
