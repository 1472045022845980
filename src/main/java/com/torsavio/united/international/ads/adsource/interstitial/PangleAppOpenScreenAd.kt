/*
 * Loads and shows one Pangle app-open ad for a fixed ad unit, and reports each step to the
 * statistics listener from AdSdkInitializer. Loading starts in destroy(), which does nothing if a
 * usable ad is already held, if there is no top activity, or if a request is already in flight
 * (isReady); otherwise it calls requestAd(). The SDK answers through appOpenAdListener. A failed
 * load posts requestAd() again after a delay computed from retryCount, while a successful load
 * stores the ad, stamps timestamp and publishes SUCCESS to stateLiveData. show() attaches an
 * interaction listener, and once the ad is skipped or counts down, it drops the ad and posts
 * another destroy() to load the next one.
 */
package com.torsavio.united.international.ads.adsource.interstitial

import android.os.Looper
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppOpenAd
import com.bytedance.sdk.openadsdk.core.k
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.util.mainthread.MainHandlerHolder
import com.torsavio.united.international.ads.adsource.AdLoadState
import com.torsavio.united.international.ads.adsource.LoadableAdSource
import com.torsavio.united.international.ads.adx.AdxManager
import com.torsavio.united.international.ads.init.AdSdkInitializer
import com.torsavio.united.international.ads.statistics.AdStatisticsEvent
import com.torsavio.united.international.ads.statistics.ElapsedTimer
import com.torsavio.united.international.ads.statistics.RequestIdGenerator

class PangleAppOpenScreenAd(
    private val adUnitId: String
) : LoadableAdSource() {

    /**
     * Counts consecutive load failures: each onError adds 1 (first failure 1.0, second 2.0) before
     * the retry delay is computed, and both a successful load and destroy() reset it to 0.
     */
    private var retryCount = 0.0

    private val sourceName = "Pangle_AppOpen"

    private var appOpenAd: TTAppOpenAd? = null

    /**
     * Evaluated once, on first access, from the application context of the top activity at that
     * moment; when no activity exists then, the value is null and requestAd() returns without
     * loading.
     */
    private val adManager: TTAdNative? by lazy {
        val activity = AdSdkInitializer.getParams()?.topActivity?.invoke() ?: return@lazy null
        TTAdSdk.getAdManager().createAdNative(activity.applicationContext)
    }

    private val adSlot by lazy {
        AdSlot.Builder()
            .setCodeId(adUnitId)
            .build()
    }

    /**
     * Kept as a single instance so destroy() can cancel a pending retry with removeCallbacks,
     * which only matches the same Runnable object that was posted.
     */
    private val retryFetchAdRunnable by lazy {
        Runnable { requestAd() }
    }

    private val appOpenAdListener: TTAdNative.AppOpenAdListener = object : TTAdNative.AppOpenAdListener {
        override fun onAppOpenAdLoaded(ad: TTAppOpenAd) {
            // Each successful load gets a new request id in unitId, and the later click and show
            // events reuse it.
            unitId = RequestIdGenerator.generateRequestId()
            retryCount = 0.0
            appOpenAd = ad
            timestamp = System.currentTimeMillis()
            // Clears the in-flight flag set by destroy() and the isLoading flag set when a
            // previous ad was shown, so isAvailable() can report this ad.
            isReady = false
            isLoading = false
            "MARS_AD_LOG PangleAppOpenScreenAd load success".d()
            AdSdkInitializer.getParams()?.onStatisticsListener?.onAdImpression(
                AdStatisticsEvent.factory.create(
                    isSuccess = true,
                    ad = sourceName,
                    adUnitId = unitId,
                    adUnitName = "no_placement-$sourceName",
                    adShowUnitId = this@PangleAppOpenScreenAd.adUnitId,
                    adPlatform = "pangle",
                    loadTime = loadTimer.takeElapsed()
                )
            )
            // Assigning LiveData.value directly requires the caller to be on the main thread.
            stateLiveData.value = AdLoadState.SUCCESS
        }

        override fun onError(errorCode: Int, message: String) {
            "MARS_AD_LOG PangleAppOpenScreenAd load error code = $errorCode message = $message".e()
            retryCount += 1
            // The retry posts requestAd() itself, not destroy(), so retries skip the availability
            // and isReady guards.
            MainHandlerHolder.mainHandler.postDelayed(
                retryFetchAdRunnable,
                AdSdkInitializer.calculateRetryDelayMillis(retryCount)
            )
            // Cleared so that a later destroy() call can start a new load even while the retry is
            // still pending.
            isReady = false
            AdSdkInitializer.getParams()?.onStatisticsListener?.onAdClosed(
                AdStatisticsEvent.factory.create(
                    isSuccess = false,
                    ad = sourceName,
                    adUnitName = "no_placement-$sourceName",
                    adShowUnitId = this@PangleAppOpenScreenAd.adUnitId,
                    errorMsg = message,
                    errorCode = errorCode
                )
            )
            stateLiveData.value = AdLoadState.FAILED
        }
    }

    private val loadTimer = ElapsedTimer()

    private fun requestAd() {
        // Only checks that a top activity exists; the activity itself is not used here.
        AdSdkInitializer.getParams()?.topActivity?.invoke() ?: return
        val adManager = adManager ?: return
        // Restarted here so that loadTime in the success event covers only this request.
        loadTimer.reset()
        AdSdkInitializer.getParams()?.onStatisticsListener?.onAdRewarded(
            AdStatisticsEvent.factory.create(
                isSuccess = true,
                ad = sourceName,
                adUnitName = "no_placement-$sourceName",
                adShowUnitId = this@PangleAppOpenScreenAd.adUnitId
            )
        )
        // The SDK load is always issued from the main thread, either directly or by posting to the
        // main handler.
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            adManager.loadAppOpenAd(
                adSlot, appOpenAdListener, 5000
            )
        } else {
            MainHandlerHolder.mainHandler.post {
                adManager.loadAppOpenAd(
                    adSlot, appOpenAdListener, 5000
                )
            }
        }
    }

    private fun schedulePreload() {
        "MARS_AD_LOG PangleAppOpenScreenAd preloadNext".d()
        // Posts a call to destroy(), so its guards and the in-flight flag apply to the preload.
        MainHandlerHolder.mainHandler.post { destroy() }
    }

    // A loaded ad is considered usable for four hours.
    fun isFresh(): Boolean {
        // Example: an ad loaded 3 hours ago gives 10,800,000 ms, which is below the limit, so it
        // is fresh; at 4 hours 1 minute the difference is 14,460,000, so it is stale.
        return System.currentTimeMillis() - timestamp < 14400000L
    }

    override fun destroy() {
        // Serves as the load entry point: nothing happens if a usable ad is already held.
        if (isAvailable()) return
        AdSdkInitializer.getParams()?.topActivity?.invoke() ?: return
        if (isReady) {
            return
        }
        // Marks a request as in flight, so repeated calls return at the check above until the load
        // listener clears the flag.
        isReady = true
        MainHandlerHolder.mainHandler.removeCallbacks(retryFetchAdRunnable)
        // A load started here restarts the retry delay sequence from zero failures.
        retryCount = 0.0

        "MARS_AD_LOG PangleAppOpenScreenAd load ad".d()
        requestAd()
    }

    override val ecpm: Double
        get() = AdxManager.price

    /**
     * isLoading is set once the ad is shown, so a shown ad stops counting as available even before
     * appOpenAd is cleared.
     */
    override fun isAvailable(): Boolean = appOpenAd != null && isFresh() && !isLoading

    /**
     * Reports true regardless of the ad's age; age is checked through isFresh() inside
     * isAvailable().
     */
    override val isExpired: Boolean
        get() = true

    override fun show(
        placement: String,
        onShown: (() -> Unit)?,
        onClosed: (() -> Unit)?
    ): Boolean {
        // A second show() call while an ad is on screen is refused.
        if (isShown) {
            return false
        }
        if (!isAvailable()) {
            // Starts a load so that a later call may succeed, then reports AD_NOT_READY.
            destroy()
            AdSdkInitializer.getParams()?.onStatisticsListener?.reportAdFailure(sourceName, placement, "AD_NOT_READY")
            return false
        }
        val activity = AdSdkInitializer.getParams()?.topActivity?.invoke() ?: run {
            AdSdkInitializer.getParams()?.onStatisticsListener?.reportAdFailure(sourceName, placement, "NO_ACTIVITY")
            return false
        }

        val ad = appOpenAd ?: return false
        ad.setOpenAdInteractionListener(object : TTAppOpenAd.AppOpenAdInteractionListener {
            override fun onAdClicked() {
                AdSdkInitializer.getParams()?.onStatisticsListener?.onAdLoadStart(
                    AdStatisticsEvent.factory.create(
                        isSuccess = true,
                        ad = sourceName,
                        adUnitId = unitId,
                        adUnitName = placement,
                        adShowUnitId = this@PangleAppOpenScreenAd.adUnitId,
                        adPlatform = "pangle"
                    )
                )
            }

            override fun onAdShow() {
                "MARS_AD_LOG PangleAppOpenScreenAd onAdShow".d()
                isShown = true
                // Setting isLoading makes isAvailable() false for this ad until the next
                // successful load clears the flag.
                isLoading = true
                AdSdkInitializer.getParams()?.onStatisticsListener?.onAdClicked(
                    AdStatisticsEvent.factory.create(
                        isSuccess = true,
                        ad = sourceName,
                        adUnitId = unitId,
                        adUnitName = placement,
                        adShowUnitId = this@PangleAppOpenScreenAd.adUnitId,
                        adPlatform = "pangle"
                    )
                )
            }

            override fun onAdSkip() {
                "MARS_AD_LOG PangleAppOpenScreenAd onAdSkip".d()
                // Skip and countdown end the ad the same way: the ad is dropped, the caller is
                // told, and a new load is posted.
                appOpenAd = null
                isShown = false
                onClosed?.invoke()
                schedulePreload()
            }

            override fun onAdCountdownToZero() {
                "MARS_AD_LOG PangleAppOpenScreenAd onAdCountdownToZero".d()
                appOpenAd = null
                isShown = false
                onClosed?.invoke()
                schedulePreload()
            }
        })
        // Reported after the listener is attached and before the SDK initialization check, so a
        // request is counted even if show() then returns false.
        AdSdkInitializer.getParams()?.onStatisticsListener?.reportAdRequest(sourceName, placement)
        // If the SDK is still not initialized after the forced initialization, false is returned.
        // The ad and its listener stay attached.
        if (!TTAdSdk.isInitSuccess()) {
            k.a(1)
            "pangle sdk init delay".d("MARS_AD_LOG")
            if (!TTAdSdk.isInitSuccess()) {
                return false
            }
        }

        // onShown runs before showAppOpenAd is called, and independently of the SDK's onAdShow
        // callback.
        onShown?.invoke()
        ad.showAppOpenAd(activity)
        return true
    }
}
