/*
 * Loads, shows and reloads a single AdMob interstitial for one ad unit. It also reports each step
 * to the optional statistics listener in AdSdkInitializer.params. destroy() starts a load, and its
 * results arrive in loadCallback. On success, loadCallback stores the ad and its timestamp. On
 * failure, it schedules retryFetchAdRunnable after a backoff delay, and that runnable calls
 * destroy() again. show() attaches a FullScreenContentCallback whose dismissal path calls
 * reloadAd(), so each shown ad is followed by a new load. The base-class flags act as gates:
 * isReady marks a load in flight, isLoading hides the ad while it is on screen, and isShown
 * refuses a second show.
 */
package com.torsavio.united.international.ads.adsource.interstitial

import android.content.ActivityNotFoundException
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.util.mainthread.MainThreadHelper
import com.torsavio.united.international.ads.adsource.AdLoadState
import com.torsavio.united.international.ads.adsource.LoadableAdSource
import com.torsavio.united.international.ads.adx.AdxManager
import com.torsavio.united.international.ads.init.AdSdkInitializer
import com.torsavio.united.international.ads.statistics.AdStatisticsEvent
import com.torsavio.united.international.ads.statistics.ElapsedTimer
import com.torsavio.united.international.ads.statistics.RequestIdGenerator

class AdmobInterstitialScreenAd(private val adUnitId: String) : LoadableAdSource() {

    private var interstitialAd: InterstitialAd? = null
    /**
     * Consecutive load failures, passed as is to calculateRetryDelayMillis. It is reset to 0 when
     * a load succeeds and when destroy() starts a load.
     */
    private var failureCount = 0.0
    /**
     * Dismissal handler from the current show(). It is invoked once and cleared when the ad is
     * dismissed or fails to show.
     */
    private var onDismissed: (() -> Unit)? = null

    private val adRequest by lazy {
        AdRequest.Builder().build()
    }

    private val loadTimer = ElapsedTimer()

    override val ecpm: Double
        get() = AdxManager.price

    private val adTag = "Admob_Interstitial"

    /**
     * Always true for this source, whatever the ad's age; age is checked by isFresh() instead.
     */
    override val isExpired: Boolean
        get() = true

    private val retryFetchAdRunnable by lazy {
        Runnable {
            // With no top activity the retry is dropped and nothing reschedules it.
            val activity = AdSdkInitializer.params?.topActivity?.invoke()
                ?: return@Runnable

            d("retryFetchAdRunnable AdmobInterstitialScreenAd", "MARS_AD_LOG")

            // A retry keeps the consecutive failure count so the delay keeps backing off.
            val failures = failureCount
            // destroy() zeroes failureCount before loading, so the saved value is written back
            // afterwards. For example, with three failures, the retry's own failure makes the
            // count 4, not 1.
            destroy()
            failureCount = failures
        }
    }

    private val loadCallback by lazy {
        object : InterstitialAdLoadCallback() {

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // The count is raised before the delay is computed, so the first retry uses a
                // count of 1.
                failureCount += 1

                MainThreadHelper.getMainHandler().postDelayed(
                    retryFetchAdRunnable,
                    AdSdkInitializer.calculateRetryDelayMillis(failureCount)
                )

                // Clearing isReady lets the retry's destroy() pass its in-flight guard.
                isReady = false

                d("onAdLoadFailed AdmobInterstitialScreenAd $loadAdError", "MARS_AD_LOG")

                // Load failures go to the listener's onAdClosed with the SDK error message and
                // code.
                AdSdkInitializer.params?.onStatisticsListener?.onAdClosed(
                    AdStatisticsEvent.factory.create(
                        isSuccess = false,
                        adTag = adTag,
                        placement = "no_placement-$adTag",
                        adUnit = adUnitId,
                        error = loadAdError.message,
                        errorCode = loadAdError.code,
                    )
                )

                stateLiveData.value = AdLoadState.FAILED
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                // A new request id is made for each loaded ad, and all show-time events for that
                // ad reuse it.
                unitId = RequestIdGenerator.generateRequestId()

                this@AdmobInterstitialScreenAd.interstitialAd = interstitialAd
                // Starts the four-hour window checked by isFresh().
                timestamp = System.currentTimeMillis()
                // isReady ends the in-flight guard in destroy(), and isLoading must be false for
                // isAvailable() to report the ad.
                isReady = false
                isLoading = false

                failureCount = 0.0

                d("MARS_AD_LOG AdmobInterstitialScreenAd load success")

                // Success goes to onAdImpression. Its duration comes from loadTimer, which
                // destroy() reset when it started this load.
                AdSdkInitializer.params?.onStatisticsListener?.onAdImpression(
                    AdStatisticsEvent.factory.create(
                        isSuccess = true,
                        adTag = adTag,
                        requestId = unitId,
                        placement = "no_placement-$adTag",
                        adUnit = adUnitId,
                        adSource = interstitialAd.responseInfo.loadedAdapterResponseInfo?.adSourceName,
                        duration = loadTimer.takeElapsed(),
                    )
                )

                stateLiveData.value = AdLoadState.SUCCESS
            }
        }
    }

    /**
     * Loads with the application context, and results arrive in the shared loadCallback.
     */
    private fun loadInterstitial(activity: FragmentActivity, ad: AdmobInterstitialScreenAd) {
        InterstitialAd.load(
            activity.applicationContext,
            ad.adUnitId,
            ad.adRequest,
            ad.loadCallback
        )
    }

    // A loaded ad stays usable for four hours.
    fun isFresh(): Boolean = System.currentTimeMillis() - timestamp < 14400000L

    /**
     * isLoading is set while the ad is on screen, so a displayed ad is never reported available.
     */
    override fun isAvailable(): Boolean = interstitialAd != null && isFresh() && !isLoading

    override fun show(
        placement: String,
        onShow: (() -> Unit)?,
        onDismissed: (() -> Unit)?
    ): Boolean {
        // isShown is true from display until dismissal or display failure, so a second show() in
        // that window is refused.
        if (isShown) {
            AdSdkInitializer.params?.onStatisticsListener?.reportAdFailure(
                adTag,
                placement,
                "AD_ACTIVITY_DUPLICATE"
            )

            return false
        }

        if (!isAvailable()) {
            // An unusable ad starts a new load here, so a later show() may succeed.
            destroy()

            AdSdkInitializer.params?.onStatisticsListener?.reportAdFailure(

                adTag,

                placement,

                "AD_NOT_READY"

            )

            return false
        }

        val activity = AdSdkInitializer.params?.topActivity?.invoke()

        if (activity == null) {
            AdSdkInitializer.params?.onStatisticsListener?.reportAdFailure(
                adTag,
                placement,
                "NO_ACTIVITY"
            )

            return false
        }

        // The callback captures placement, so each show's events are reported under its own
        // placement.
        val callback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                d("onAdClicked AdmobInterstitialScreenAd", "MARS_AD_LOG")

                // Clicks are reported through onAdLoadStart.
                AdSdkInitializer.params?.onStatisticsListener?.onAdLoadStart(
                    AdStatisticsEvent.factory.create(
                        isSuccess = true,
                        adTag = adTag,
                        placement = placement,
                        adUnit = adUnitId,
                        requestId = unitId,
                        adSource = interstitialAd?.responseInfo?.loadedAdapterResponseInfo?.adSourceName
                    )
                )
            }

            override fun onAdDismissedFullScreenContent() {
                // The ad object is single-use: it is dropped, the caller's handler runs once, and
                // reloadAd() starts the next load.
                interstitialAd = null
                isShown = false

                this@AdmobInterstitialScreenAd.onDismissed?.invoke()
                this@AdmobInterstitialScreenAd.onDismissed = null

                d("onAdHidden AdmobInterstitialScreenAd", "MARS_AD_LOG")

                reloadAd()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                d("onAdDisplayFailed AdmobInterstitialScreenAd $adError", "MARS_AD_LOG")

                // The ad source is read before the reference is cleared, since it comes from the
                // ad object.
                val failedAdSource = interstitialAd?.responseInfo?.loadedAdapterResponseInfo?.adSourceName
                interstitialAd = null
                isShown = false

                this@AdmobInterstitialScreenAd.onDismissed?.invoke()
                this@AdmobInterstitialScreenAd.onDismissed = null

                // No load starts here; the next show() finds no ad and loads through destroy().
                AdSdkInitializer.params?.onStatisticsListener?.onAdShown(
                    AdStatisticsEvent.factory.create(
                        isSuccess = false,
                        adTag = adTag,
                        adUnit = adUnitId,
                        placement = placement,
                        error = adError.message,
                        requestId = unitId,
                        errorCode = adError.code,
                        adSource = failedAdSource
                    )
                )
            }

            override fun onAdShowedFullScreenContent() {
                d("onAdDisplayed AdmobInterstitialScreenAd", "MARS_AD_LOG")

                isShown = true
                // This makes isAvailable() false while the ad is displayed; onAdLoaded clears it
                // after the next load.
                isLoading = true

                // Display is reported through onAdClicked.
                AdSdkInitializer.params?.onStatisticsListener?.onAdClicked(
                    AdStatisticsEvent.factory.create(
                        isSuccess = true,
                        adTag = adTag,
                        adUnit = adUnitId,
                        placement = placement,
                        requestId = unitId,
                        adSource = interstitialAd?.responseInfo?.loadedAdapterResponseInfo?.adSourceName
                    )
                )
            }
        }

        // The callback is attached before show() so it receives every full-screen event.
        interstitialAd?.fullScreenContentCallback = callback

        try {
            // The top activity is fetched again. If it has become null since the check above,
            // show() returns false without showing. Otherwise onShow runs and the dismissal
            // handler is stored before the ad is shown.
            return AdSdkInitializer.params?.topActivity
                ?.invoke()
                ?.let { activity ->
                    AdSdkInitializer.params?.onStatisticsListener?.reportAdRequest(
                        adTag,
                        placement
                    )

                    d("showAd AdmobInterstitialScreenAd", "MARS_AD_LOG")

                    this.onDismissed = onDismissed

                    onShow?.invoke()

                    interstitialAd?.let { interstitialAd ->
                        interstitialAd.show(activity)
                        true
                    }
                } ?: false
        } catch (exception: ActivityNotFoundException) {
            // A missing activity for the ad is logged and treated as a failed show.
            e(exception)
            return false
        }
    }

    override fun destroy() {
        // No load starts while a usable ad exists or a load is already in flight.
        if (isAvailable()) return
        if (isReady) return

        // isReady stays true until loadCallback resolves the request or no activity is found.
        isReady = true

        // Removes any pending retry so a direct load and a scheduled retry do not both run.
        MainThreadHelper.getMainHandler().removeCallbacks(retryFetchAdRunnable)

        failureCount = 0.0

        val activity = AdSdkInitializer.params?.topActivity?.invoke()
            ?: run {
                // Without an activity the guard is released so a later call can try again.
                isReady = false
                return
            }

        d("load ad AdmobInterstitialScreenAd", "MARS_AD_LOG")

        loadTimer.reset()

        // Load start is reported through onAdRewarded.
        AdSdkInitializer.params?.onStatisticsListener?.onAdRewarded(
            AdStatisticsEvent.factory.create(
                isSuccess = true,
                adTag = adTag,
                adUnit = adUnitId,
                placement = "no_placement-$adTag",
            )
        )

        d("MARS_AD_LOG load app open ad")

        // InterstitialAd.load is called on the main thread; from any other thread the call is
        // posted to the main handler.
        val isMainThread = (Looper.getMainLooper().thread === Thread.currentThread())

        if (isMainThread) {
            loadInterstitial(activity, this)
        } else {
            MainThreadHelper.getMainHandler().post {
                loadInterstitial(activity, this@AdmobInterstitialScreenAd)
            }
        }
    }

    /**
     * Called after dismissal; destroy() loads only if no usable ad exists and no load is in
     * flight.
     */
    private fun reloadAd() {
        destroy()
    }
}
