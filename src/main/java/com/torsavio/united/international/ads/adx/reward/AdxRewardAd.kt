/*
 * Loads, caches and shows one rewarded video ad for a single ad unit, and reports each stage to
 * the SDK's statistics listener. Both load and the retry path hand a listener to
 * RewardAdRequester, whose background task answers through handleAdLoaded or handleLoadFailure. A
 * failure posts retryRunnable on the main handler after a delay computed from retryCount. A
 * successful load stores the response, its first seat's eCPM and network, and the load time that
 * isReady checks against the seat's expiry. show launches the stored ad with rewardCallback, which
 * forwards the launcher's events to the caller's OnRewardShowListener and starts a new fetch once
 * the ad closes or fails to show.
 */
package com.torsavio.united.international.ads.adx.reward

import android.app.Activity
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.mainthread.MainThreadHelper
import com.torsavio.united.international.ads.adsource.RewardAdSource
import com.torsavio.united.international.ads.adsource.reward.OnRewardShowListener
import com.torsavio.united.international.ads.adx.AdxLoadListener
import com.torsavio.united.international.ads.adx.AdxManager
import com.torsavio.united.international.ads.adx.model.AdxAdLoadError
import com.torsavio.united.international.ads.adx.model.AdxData
import com.torsavio.united.international.ads.adx.ui.AdxRewardLauncher
import com.torsavio.united.international.ads.init.AdSdkInitializer
import com.torsavio.united.international.ads.statistics.AdStatisticsEvent
import com.torsavio.united.international.ads.statistics.ElapsedTimer
import com.torsavio.united.international.ads.statistics.RequestIdGenerator
import java.util.concurrent.TimeUnit

/**
 * State is shared between load, show and the callbacks: isLoaded is set while a request is in
 * flight, and isShown blocks a second show while it is set.
 */
class AdxRewardAd(private val adUnitId: String) : RewardAdSource() {
    /**
     * Counts consecutive failed loads and is passed to calculateRetryDelayMillis; a successful
     * load or a fresh load call resets it to 0.
     */
    private var retryCount = 0.0
    private var adxData: AdxData? = null
    private var ecpm = 0.0
    // eCPM is per thousand impressions, this is the value of a single one
    private var revenue = 0.0

    private var network: String? = null
    /**
     * Wall-clock time of the last successful load, in ms; isReady adds the seat's adExpire to it.
     */
    private var loadTime2: Long = 0
    private var listener: OnRewardShowListener? = null
    private val adTag = "Adx_Reward"
    /**
     * Reports false whatever the state; load uses isLoaded to detect a request in flight.
     */
    override val isLoading: Boolean
        get() = false

    private val adLoader: RewardAdRequester by lazy {
        RewardAdRequester(adUnitId)
    }

    private val timer = ElapsedTimer()

    /**
     * Sent with the reward request, and keeps this value until show supplies the caller's
     * customData.
     */
    private var customData = "emptyPlaceHolder"
    /**
     * A single shared instance, so load can cancel a pending retry with removeCallbacks.
     */
    private val retryRunnable by lazy {
        Runnable {
            fetchAd()
        }
    }
    /**
     * Receives the load results of requests started by load and the display events from
     * AdxRewardLauncher; unlike the listener used by fetchAd, its load callbacks also call
     * postNotifyListeners.
     */
    private val rewardCallback = object : AdxRewardListener() {
        override fun onLoadError(adxLoadError: AdxAdLoadError) {
            handleLoadFailure(adxLoadError)
            postNotifyListeners(false)
        }

        override fun onAdLoaded(adxResponse: AdxData) {
            handleAdLoaded(adxResponse)
            postNotifyListeners(true)
        }

        override fun onRewardReady(adxData: AdxData) {
            "AdxAwardAd onAdClicked: $adxData".d("MARS_AD_LOG")
            AdSdkInitializer.getParams()?.onStatisticsListener?.onAdLoadStart(
                AdStatisticsEvent.create(
                    false, adTag, unitId, adxData.placement, adUnitId, network ?: "",
                    revenue = revenue
                )
            )
            listener?.onAdShown()
        }

        // Clears isShown, starts a new fetch, reports the error under a fallback placement when
        // data is null, then notifies and drops the show listener so later events reach no caller.
        override fun onRewardShowFailed(data: AdxData?, msg: String) {
            isShown = false
            "AdxAwardAd onAdDisplayFailed: $msg".d("MARS_AD_LOG")
            fetchAd()
            AdSdkInitializer.getParams()?.onStatisticsListener?.onAdShown(
                AdStatisticsEvent.create(
                    false, adTag, unitId, data?.placement
                        ?: "no_placement-$adTag", adUnitId, network ?: "",
                    revenue = revenue, showError = msg, showErrorCode = null
                )
            )
            listener?.onShowFailed()
            listener = null
        }

        override fun onRewardEarned(adxData: AdxData) {
            isShown = true
            "AdxAwardAd onAdDisplayed: $adxData".d("MARS_AD_LOG")
            // Dropping the stored data makes isReady false, so the same ad cannot be shown twice.
            this@AdxRewardAd.adxData = null
            AdSdkInitializer.getParams()?.onStatisticsListener?.onAdClicked(
                AdStatisticsEvent.create(
                    false, adTag, unitId, adxData.placement, adUnitId, network ?: "",
                    revenue = revenue
                )
            )
            AdSdkInitializer.getParams()?.onStatisticsListener?.reportAdRevenue(
                "adx",
                adUnitId,
                "RewardVideo",
                network ?: "",
                AdStatisticsEvent.create(
                    false, adTag, unitId, adxData.placement, adUnitId, network ?: "",
                    revenue = revenue
                )
            )
            // A placement change is reported when the shown data's max.ecpm is below the eCPM
            // stored at load.
            if (adxData.max.ecpm < ecpm)
                AdSdkInitializer.getParams()?.onStatisticsListener?.onPlacementChange("adxDSP")
            listener?.onAdShown()
        }

        override fun onRewardClosed(adxData: AdxData) {
            isShown = false
            "AdxAwardAd onAdHidden: $adxData".d("MARS_AD_LOG")
            // Starts loading the next ad before the caller hears that this one closed.
            fetchAd()
            listener?.onAdClosed()
            listener = null
        }

        override fun onRewardClicked(adxData: AdxData) {
            // The reward request runs on the shared executor with the transaction id, or an empty
            // string when it is null, and the customData from show; its callback only reports
            // statistics, and the caller's onRewardEarned fires at once without waiting for it.
            AdxManager.requestExecutor.execute(
                UserRewardRequestTask(
                    adUnitId, adxData.transactionId ?: "", adxData.placement, customData
                ) {
                    "AdxAwardAd onUserRewarded: $adxData".d("MARS_AD_LOG")
                    AdSdkInitializer.getParams()?.onStatisticsListener?.onAdPaid(
                        AdStatisticsEvent.create(
                            false, adTag, unitId, adxData.placement, adUnitId, network ?: "",
                            revenue = revenue
                        )
                    )
                }
            )
            listener?.onRewardEarned()
        }
    }

    private fun fetchAd() {
        // Without a top activity nothing is requested and isLoaded stays unchanged, so a retry
        // that finds no activity ends the retry chain.
        val topActivity = AdSdkInitializer.getParams()?.topActivity?.invoke() ?: return
        isLoaded = true
        timer.reset()
        AdSdkInitializer.getParams()?.onStatisticsListener?.onAdRewarded(
            AdStatisticsEvent.create(
                false, adTag, placement = "no_placement-$adTag",
                unitId = adUnitId
            )
        )
        // This listener only updates state; it does not call postNotifyListeners.
        adLoader.requestAd(object : AdxLoadListener() {
            override fun onLoadError(adxLoadError: AdxAdLoadError) {
                handleLoadFailure(adxLoadError)
            }

            override fun onAdLoaded(adxResponse: AdxData) {
                handleAdLoaded(adxResponse)
            }
        })
    }


    private fun handleLoadFailure(adxLoadError: AdxAdLoadError) {
        retryCount++
        isLoaded = false
        // retryRunnable calls fetchAd, so failures keep retrying until a load succeeds or no top
        // activity is available.
        MainThreadHelper.getMainHandler()
            .postDelayed(retryRunnable, AdSdkInitializer.calculateRetryDelayMillis(retryCount))
        "MARS_AD_LOG MaxRewardAd onAdLoadFailed $adxLoadError".d()
        AdSdkInitializer.getParams()?.onStatisticsListener?.onAdClosed(
            AdStatisticsEvent.create(
                isAppOpen = false, adType = adTag,
                placement = "no_placement-$adTag", unitId = adUnitId,
                showError = adxLoadError.message,
                showErrorCode = adxLoadError.code,
            )
        )
    }

    private fun handleAdLoaded(data: AdxData) {
        // Each successful load gets a new request id in unitId, which the statistics events for
        // this ad then carry.
        unitId = RequestIdGenerator.generateRequestId()
        retryCount = 0.0
        isLoaded = false
        loadTime2 = System.currentTimeMillis()
        adxData = data
        // Only the first seat is read; if the list is empty, ecpm, revenue and network keep their
        // values from the previous load. Example: ecpm 2.5 gives revenue 0.0025.
        data.rtbSeat.firstOrNull()?.let {
            ecpm = it.ecpm
            revenue = it.ecpm / 1000
            network = it.network
        }
        AdSdkInitializer.getParams()?.onStatisticsListener?.onAdImpression(
            AdStatisticsEvent.create(
                isAppOpen = false, adType = adTag,
                requestId = unitId,
                placement = "no_placement-$adTag",
                unitId = adUnitId,
                adSource = network ?: "", elapsedTimeMs = timer.takeElapsed(),
                revenue = revenue
            )
        )
    }

    override val price: Double
        get() {
            // Returns the first seat's eCPM unchanged, or 0.0 before any successful load.
            return ecpm
        }

    // the loaded ad stays valid for adExpire seconds
    override val isReady: Boolean
        get() = adxData?.rtbSeat?.getOrNull(0)?.adExpire?.let {
            // Example: adExpire 3600 gives 3,600,000 ms, so the ad stays ready until an hour after
            // loadTime2; with no data or no first seat the result is false.
            val loadTime = TimeUnit.SECONDS.toMillis(it)
            loadTime2 + loadTime > System.currentTimeMillis()
        }
            ?: false


    override fun load(activity: Activity) {
        // In debug mode a blank user id fails at once, with no request sent.
        if (AdSdkInitializer.isDebugMode() && AdSdkInitializer.getUserId().isBlank()) {
            postNotifyListeners(false)
            return
        }
        // A request is already in flight, so this returns without notifying anyone.
        if (isLoaded) {
            return
        }
        // An ad that is still valid reports success without a new request.
        if (isReady) {
            postNotifyListeners(true)
            return
        }
        // Cancels any pending retry so it cannot start a second request alongside this one.
        MainThreadHelper.getMainHandler().removeCallbacks(retryRunnable)
        retryCount = 0.0
        isLoaded = true
        "MARS_AD_LOG AdxRewardAd loadAd".d()
        timer.reset()
        AdSdkInitializer.getParams()?.onStatisticsListener?.onAdRewarded(
            AdStatisticsEvent.create(
                isAppOpen = false, adType = adTag,
                placement = "no_placement-$adTag", unitId = adUnitId
            )
        )
        adLoader.requestAd(rewardCallback)
    }

    override fun show(
        activity: Activity,
        placement: String,
        listener: OnRewardShowListener?,
        customData: String
    ): Boolean {
        // Refuses while an ad is showing and tells the given listener at once.
        if (isShown) {
            listener?.onShowFailed()
            return false
        }
        // Stored before the readiness check so rewardCallback can reach it; on the not-ready path
        // it is notified and cleared.
        this.listener = listener
        AdSdkInitializer.getParams()?.onStatisticsListener?.reportAdRequest(
            adTag,
            placement
        )
        if (isReady) {
            this.customData = customData
            adxData?.apply {
                // The placement is written onto the stored data, so later events and the reward
                // request report it.
                this.placement = placement
                AdxRewardLauncher.launchRewardVideo(activity, this, rewardCallback)
            }
            return true
        } else {
            this.listener?.onShowFailed()
            this.listener = null
            // Starts a load for a later call; this call still returns false.
            load(activity)
        }
        return false
    }
}
