/*
 * Wraps an AppLovin MAX rewarded ad as a RewardAdSource. The first load creates one MaxRewardedAd,
 * attaches a single listener and starts a request, while show plays the ad only when it is ready
 * and not already on screen. The SDK listener drives the state: isLoaded marks a request in
 * flight, isShown marks an ad on screen, and rewardListener holds the caller of the current show
 * until the ad hides or fails to display. A failed load schedules retryRunnable on the main
 * handler, with a delay computed from the attempt count, and hiding or a display failure starts
 * the next load at once. Each callback also sends an AdStatisticsEvent to the configured
 * statistics listener.
 */
package com.torsavio.united.international.ads.adsource.reward

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.mainthread.MainHandlerHolder
import com.torsavio.united.international.ads.adsource.RewardAdSource
import com.torsavio.united.international.ads.adsource.nativead.defaultRevenue
import com.torsavio.united.international.ads.init.AdSdkInitializer
import com.torsavio.united.international.ads.init.revenue.MaxRevenueReporter
import com.torsavio.united.international.ads.statistics.AdStatisticsEvent
import com.torsavio.united.international.ads.statistics.ElapsedTimer
import com.torsavio.united.international.ads.statistics.RequestIdGenerator

/**
 * The parameter is only copied into adUnitId; the unitId assigned and read inside member functions
 * is a property of RewardAdSource, not this parameter.
 */
class MaxRewardAd(unitId: String) : RewardAdSource() {
    /**
     * Used in every statistics event and in the fallback placement, which becomes
     * "no_placement-Max_Reward".
     */
    private val adType: String = "Max_Reward"

    /**
     * Created by the first load and reused after that; while it is still null, show and
     * startLoading do nothing with it.
     */
    private var rewardedAd: MaxRewardedAd? = null
    private val adUnitId: String = unitId

    /**
     * Listener of the current show call; it is cleared when the ad hides, fails to display or show
     * gives up, so callbacks from a later ad never reach an earlier caller.
     */
    private var rewardListener: OnRewardShowListener? = null

    /**
     * Count of consecutive failed loads, passed to calculateRetryDelayMillis; load and each
     * successful load reset it to zero.
     */
    private var retryAttempt = 0.0

    /**
     * Reset whenever a request starts and read in onAdLoaded as startTimeToLoadAdInMs.
     */
    private val retryTimer = ElapsedTimer()
    /**
     * Per-mille value from the last paid impression; stays 0.0 until the first revenue callback.
     */
    private var revenue = 0.0

    // Reloads the ad after a failed load, only while an activity is available
    private val retryRunnable by lazy {
        // Held as one lazy instance so that removeCallbacks in load cancels the exact runnable
        // posted by onAdLoadFailed. With no top activity, nothing is loaded and no further retry
        // is scheduled.
        Runnable {
            AdSdkInitializer.params?.topActivity?.invoke()?.let {
                retryTimer.reset()
                AdSdkInitializer.params?.onStatisticsListener?.onAdRewarded(
                    AdStatisticsEvent.factory.create(
                        isFullscreen = true,
                        adType = adType,
                        placement = "no_placement-$adType",
                        adUnitId = adUnitId,
                    )
                )
                rewardedAd?.loadAd()
            }
        }
    }


    /**
     * Falls back to defaultRevenue until a revenue callback sets a positive value: 0.0 gives
     * defaultRevenue, while 2.0 is returned as is.
     */
    override val price: Double get() {
        return revenue.takeIf { it > 0 } ?: defaultRevenue
    }

    override val isReady: Boolean get() {
        // Needs both the SDK's ready flag and the base class cache check, so a filled ad can still
        // count as not ready.
        return rewardedAd?.isReady == true && isCacheValid()
    }

    override val isLoading: Boolean get() {
        return true
    }

    /**
     * Starts a request unless one is already in flight; if an ad is already ready, listeners are
     * notified with true instead of loading again.
     */
    override fun load(activity: Activity) {
        if (isLoaded) return
        if (isReady) {
            postNotifyListeners(true)
            return
        }
        // An explicit load replaces any pending backoff retry and restarts the attempt count.
        MainHandlerHolder.mainHandler.removeCallbacks(retryRunnable)
        retryAttempt = 0.0
        isLoaded = true
        // The instance and its listeners are set up only once, so repeated loads never register
        // duplicate listeners.
        if (rewardedAd == null) {
            rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity)
            rewardedAd?.setListener(object : MaxRewardedAdListener {
                override fun onAdLoaded(ad: MaxAd?) {
                    // Each successful load gets a fresh request id, which later display, click,
                    // reward and revenue events for this ad carry.
                    unitId = RequestIdGenerator.generateRequestId()
                    retryAttempt = 0.0
                    // Clearing isLoaded lets the next load call through again, and loadTime
                    // records when this ad was filled.
                    isLoaded = false
                    loadTime = System.currentTimeMillis()
                    d("MARS_AD_LOG MaxRewardAd onAdLoaded")
                    AdSdkInitializer.params?.onStatisticsListener?.let { listener ->
                        listener.onAdImpression(
                            AdStatisticsEvent.factory.create(
                                isFullscreen = true,
                                adType = adType,
                                unitId = unitId,
                                placement = "no_placement-$adType",
                                adUnitId = adUnitId,
                                revenue = ad?.revenue,
                                networkName = ad?.networkName,
                                startTimeToLoadAdInMs = retryTimer.takeElapsed()
                            )
                        )
                    }
                    postNotifyListeners(true)
                }

                override fun onAdLoadFailed(failedUnitId: String?, error: MaxError?) {
                    // The first failure makes retryAttempt 1.0 and the second 2.0, so the delay
                    // can grow with each consecutive failure until a load succeeds or load resets
                    // it.
                    retryAttempt++
                    isLoaded = false
                    MainHandlerHolder.mainHandler.postDelayed(
                        retryRunnable,
                        AdSdkInitializer.calculateRetryDelayMillis(retryAttempt)
                    )
                    d("MARS_AD_LOG MaxRewardAd onAdLoadFailed $error")
                    AdSdkInitializer.params?.onStatisticsListener?.onAdClosed(
                        AdStatisticsEvent.factory.create(
                            isFullscreen = true,
                            adType = adType,
                            placement = "no_placement-$adType",
                            adUnitId = adUnitId,
                            errorMessage = error?.message,
                            errorCode = error?.code
                        )
                    )
                    postNotifyListeners(false)
                }

                override fun onAdDisplayed(ad: MaxAd?) {
                    d("MARS_AD_LOG MaxRewardAd onAdDisplayed")
                    // While isShown is true, show turns down new requests.
                    isShown = true
                    AdSdkInitializer.params?.onStatisticsListener?.onAdClicked(
                        AdStatisticsEvent.factory.create(
                            isFullscreen = true,
                            adType = adType,
                            unitId = unitId,
                            placement = ad?.placement ?: "no_placement-$adType",
                            adUnitId = adUnitId,
                            revenue = ad?.revenue,
                            networkName = ad?.networkName
                        )
                    )
                    rewardListener?.onAdShown()
                }

                override fun onAdClicked(ad: MaxAd?) {
                    d("MARS_AD_LOG MaxRewardAd onAdClicked")
                    AdSdkInitializer.params?.onStatisticsListener?.onAdLoadStart(
                        AdStatisticsEvent.factory.create(
                            isFullscreen = true,
                            adType = adType,
                            unitId = unitId,
                            placement = ad?.placement ?: "no_placement-$adType",
                            adUnitId = adUnitId,
                            revenue = ad?.revenue,
                            networkName = ad?.networkName.orEmpty()
                        )
                    )
                    rewardListener?.onAdClicked()
                }

                override fun onAdHidden(ad: MaxAd?) {
                    isShown = false
                    d("MARS_AD_LOG MaxRewardAd onAdHidden")
                    rewardListener?.onAdClosed()
                    // Cleared after onAdClosed so that the next show starts with its own listener.
                    rewardListener = null
                    // Preloads the next ad right after the current one closes.
                    startLoading()
                }

                override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
                    isShown = false
                    // A new load starts before the caller is told of the failure.
                    startLoading()
                    d("MARS_AD_LOG MaxRewardAd onAdDisplayFailed $error")
                    AdSdkInitializer.params?.onStatisticsListener?.onAdShown(
                        AdStatisticsEvent.factory.create(
                            isFullscreen = true,
                            adType = adType,
                            unitId = unitId,
                            placement = ad?.placement ?: "no_placement-$adType",
                            adUnitId = adUnitId,
                            errorMessage = error?.message,
                            errorCode = error?.code,
                            networkName = ad?.networkName,
                            revenue = ad?.revenue,
                        )
                    )
                    rewardListener?.onShowFailed()
                    rewardListener = null
                }

                override fun onRewardedVideoStarted(ad: MaxAd?) {
                    d("MARS_AD_LOG MaxRewardAd onRewardedVideoStarted")
                }

                override fun onRewardedVideoCompleted(ad: MaxAd?) {
                    d("MARS_AD_LOG MaxRewardAd onRewardedVideoCompleted")
                }

                override fun onUserRewarded(ad: MaxAd?, reward: MaxReward?) {
                    d("MARS_AD_LOG MaxRewardAd onUserRewarded")
                    AdSdkInitializer.params?.onStatisticsListener?.onAdPaid(
                        AdStatisticsEvent.factory.create(
                            isFullscreen = true,
                            adType = adType,
                            unitId = unitId,
                            placement = ad?.placement ?: "no_placement-$adType",
                            adUnitId = adUnitId,
                            revenue = ad?.revenue,
                            networkName = ad?.networkName
                        )
                    )
                    // The reward goes only to the listener of the current show.
                    rewardListener?.onRewardEarned()
                }
            })
            // Revenue callbacks are handled apart from the ad listener and update price.
            rewardedAd?.setRevenueListener { ad ->
                onAdRevenuePaid(ad)
            }
        }
        d("MARS_AD_LOG MaxRewardAd loadAd")
        retryTimer.reset()
        AdSdkInitializer.params?.onStatisticsListener?.onAdRewarded(
            AdStatisticsEvent.factory.create(
                isFullscreen = true,
                adType = adType,
                placement = "no_placement-$adType",
                adUnitId = adUnitId,
            )
        )
        rewardedAd?.loadAd()
    }

    override fun show(
        activity: Activity,
        placement: String,
        rewardListener: OnRewardShowListener?,
        customData: String
    ): Boolean {
        // A second show while an ad is on screen fails at once and leaves the current listener in
        // place.
        if (isShown) {
            rewardListener?.onShowFailed()
            return false
        }
        // Stored before the ready check so that SDK callbacks from this show reach it.
        this.rewardListener = rewardListener
        AdSdkInitializer.params?.onStatisticsListener?.reportAdRequest(
            adType,
            placement
        )
        if (isReady) {
            // The SDK is given the caller's activity before the ad is shown.
            MaxRewardedAd.updateActivity(activity)
            // Blank custom data is replaced by a fixed placeholder string rather than passed
            // through.
            if (customData.isBlank()) {
                rewardedAd?.showAd(placement, "emptyPlaceHolder")
            } else {
                rewardedAd?.showAd(placement, customData)
            }
            return true
        }
        // When no ad is ready, the caller is told at once, the listener is dropped and a load
        // starts so that a later show may succeed.
        this.rewardListener?.onShowFailed()
        this.rewardListener = null
        load(activity)
        return false
    }

    /**
     * Reports the paid impression both to the statistics listener and through MaxRevenueReporter,
     * then keeps the value for price.
     */
    private fun onAdRevenuePaid(ad: MaxAd) {
        AdSdkInitializer.params?.onStatisticsListener?.reportAdRevenue(
            "appLovin",
            ad.adUnitId,
            ad.format.displayName,
            ad.networkName,
            AdStatisticsEvent.factory.create(
                isFullscreen = true,
                adType = adType,
                unitId = unitId,
                placement = ad.placement ?: "no_placement-$adType",
                adUnitId = adUnitId,
                revenue = ad.revenue,
                networkName = ad.networkName
            )
        )
        MaxRevenueReporter.reportImpression(ad)
        // Scales per-impression revenue by 1000, so 0.002 becomes 2.0.
        revenue = ad.revenue * 1000
    }

    /**
     * Reloads after a show ends. It needs an existing ad and a top activity, and unlike load it
     * does not check isLoaded, cancel a pending retry or reset retryAttempt.
     */
    private fun startLoading() {
        rewardedAd?.also { rewarded ->
            AdSdkInitializer.params?.topActivity?.invoke()?.let {
                isLoaded = true
                retryTimer.reset()
                AdSdkInitializer.params?.onStatisticsListener?.onAdRewarded(
                    AdStatisticsEvent.factory.create(
                        isFullscreen = true,
                        adType = adType,
                        placement = "no_placement-$adType",
                        adUnitId = adUnitId,
                    )
                )
                rewarded.loadAd()
            }
        }
    }
}
