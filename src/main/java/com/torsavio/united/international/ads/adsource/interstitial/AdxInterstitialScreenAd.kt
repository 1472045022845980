/*
 * Wraps an Adx interstitial as a loadable ad source: it starts loads, shows the ad and turns the
 * Adx listener callbacks into ad state and statistics events. destroy() and retryFetchAd() start a
 * load on the main thread. The nested listener handles the result: on success it stores the bid
 * data and publishes SUCCESS, and on failure it schedules retryFetchAd() after a delay that
 * depends on the count. isReady marks a load in flight and blocks a second one. isLoading, set
 * after a click or a failed show, keeps isAvailable() false until the next successful load.
 */
package com.torsavio.united.international.ads.adsource.interstitial

import android.os.Looper
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.mainthread.MainThreadHelper
import com.torsavio.united.international.ads.adsource.AdLoadState
import com.torsavio.united.international.ads.adsource.LoadableAdSource
import com.torsavio.united.international.ads.adx.AdxManager
import com.torsavio.united.international.ads.adx.helper.AdxRetryDelay
import com.torsavio.united.international.ads.adx.interstitial.AdxInterstitialAd
import com.torsavio.united.international.ads.adx.interstitial.AdxInterstitialListener
import com.torsavio.united.international.ads.adx.model.AdxAdLoadError
import com.torsavio.united.international.ads.adx.model.AdxData
import com.torsavio.united.international.ads.init.AdSdkInitializer
import com.torsavio.united.international.ads.statistics.AdStatisticsEvent
import com.torsavio.united.international.ads.statistics.ElapsedTimer
import com.torsavio.united.international.ads.statistics.RequestIdGenerator

internal class AdxInterstitialScreenAd(private val adUnitId: String) : LoadableAdSource() {
    /**
     * Number of consecutive load failures, passed to AdxRetryDelay to size the next retry delay.
     * Only a successful load or destroy() sets it back to zero.
     */
    private var retryCount = 0.0
    /**
     * Created on first use with a listener that holds this instance, so every Adx callback writes
     * straight into this object's state.
     */
    private val adxAd by lazy {
        AdxInterstitialAd(
            adUnitId,
            listener = AdxInterstitialScreenAdListener(this@AdxInterstitialScreenAd)
        )
    }

    /**
     * Response from the last successful load. It stays null until then, which makes ecpm return
     * -1.0.
     */
    private var adxData: AdxData? = null
    /**
     * onClose from the current show(). It is invoked and cleared together, so it fires at most
     * once per show.
     */
    private var closeCallback: (() -> Unit)? = null
    /**
     * eCPM of the first RTB seat of the last load. On click it is compared with the response's max
     * eCPM.
     */
    private var seatEcpm = 0.0
    private var revenue = 0.0
    private var networkName: String? = null

    private val adSourceName: String = "Adx_Interstitial"

    private val loadTimer = ElapsedTimer()

    /**
     * Built once and reused for every delayed retry that onLoadError posts.
     */
    private val retryRunnable: Runnable by lazy {
        return@lazy Runnable {
            d("retryFetchAdRunnable adx_Interstitial", "MARS_AD_LOG")
            retryFetchAd()
        }
    }

    /**
     * Starts a load like destroy() but keeps retryCount, so the delays that follow keep being
     * sized from the running failure count.
     */
    private fun retryFetchAd() {
        // Skips the load when an ad is already usable or a load is already in flight, so retries
        // and explicit loads never overlap.
        if (isAvailable() || isReady) {
            return
        }
        d("AdxInterstitialScreenAd retryFetchAd Times: $retryCount", "MARS_AD_LOG")
        // isReady means a load is in flight here. The load callbacks clear it on success or error.
        isReady = true
        loadTimer.reset()
        AdSdkInitializer.getParams()?.onStatisticsListener?.onAdRewarded(
            AdStatisticsEvent.factory.create(
                false,
                networkName = adSourceName,
                placement = "no_placement-$adSourceName",
                adUnitId = adUnitId
            )
        )
        // loadAd() always runs on the main thread: it is called directly when already there and
        // posted to the main handler otherwise.
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            adxAd.loadAd()
        } else {
            MainThreadHelper.getMainHandler().post {
                adxAd.loadAd()
            }
        }
    }

    /**
     * Takes the eCPM of the first RTB seat, or -1.0 when nothing is loaded or the seat list is
     * empty.
     */
    override val ecpm: Double
        get() = adxData?.rtbSeat?.firstOrNull()?.ecpm ?: -1.0

    /**
     * Needs both a loaded Adx ad and isLoading false. After a click or a failed show, this stays
     * false until onAdLoaded clears isLoading.
     */
    override fun isAvailable(): Boolean {
        return adxAd.isAdAvailable() && !isLoading
    }

    /**
     * Despite its name, this starts a fresh load with the failure count reset. show() calls it
     * when nothing is available, and the listener calls it once the ad has finished.
     */
    override fun destroy() {
        if (isAvailable() || isReady) {
            return
        }
        d("AdxInterstitialScreenAd fetchAd", "MARS_AD_LOG")
        isReady = true
        retryCount = 0.0
        loadTimer.reset()
        AdSdkInitializer.getParams()?.onStatisticsListener?.onAdRewarded(
            AdStatisticsEvent.factory.create(
                false,
                networkName = adSourceName,
                placement = "no_placement-$adSourceName",
                adUnitId = adUnitId
            )
        )
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            adxAd.loadAd()
        } else {
            MainThreadHelper.getMainHandler().post {
                adxAd.loadAd()
            }
        }
    }

    override val isExpired: Boolean
        get() = false

    override fun show(
        placement: String,
        onShow: (() -> Unit)?,
        onClose: (() -> Unit)?
    ): Boolean {
        // A show already in progress makes a second call fail and report a duplicate instead of
        // opening another ad.
        if (isShown) {
            AdSdkInitializer.getParams()?.onStatisticsListener?.reportAdFailure(
                adSourceName,
                placement,
                "AD_ACTIVITY_DUPLICATE"
            )
            return false
        }
        // When the ad is not ready, the call fails, and it also starts a load so that a later call
        // can succeed.
        if (!isAvailable()) {
            d("AdxInterstitialScreenAd isAdAvailable false", "MARS_AD_LOG")
            destroy()
            AdSdkInitializer.getParams()?.onStatisticsListener?.reportAdFailure(
                adSourceName,
                placement,
                "AD_NOT_READY"
            )
            return false
        }
        // onClose is stored before showing so the listener can invoke it when the ad ends or
        // fails. onShow runs before the Adx show call.
        closeCallback = onClose
        onShow?.invoke()
        adxAd.show(placement = placement)
        return true
    }

    // Nested so that it can reach the ad's private state and the protected state of its base class
    private class AdxInterstitialScreenAdListener(
        private val screenAd: AdxInterstitialScreenAd
    ) : AdxInterstitialListener() {

        override fun onAdLoaded(adxResponse: AdxData) {
            // The new request id is set right away, outside the main-thread post. Every later
            // event for this load is tagged with it as reqId.
            val adUnitId = RequestIdGenerator.generateRequestId()
            screenAd.unitId = adUnitId
            MainThreadHelper.getMainHandler().post {
                screenAd.adxData = adxResponse
                AdxManager.price = adxResponse.max.ecpm
                screenAd.isReady = false
                screenAd.isLoading = false
                // A success ends the failure streak, so the next failure starts again from the
                // shortest retry delay.
                screenAd.retryCount = 0.0
                d("AdxInterstitialScreenAd onAdLoaded: $adxResponse", "MARS_AD_LOG")
                val bid = adxResponse.rtbSeat.firstOrNull()
                if (bid != null) {
                    // Without an RTB seat, the eCPM, revenue and network from the previous load
                    // are kept.
                    screenAd.seatEcpm = bid.ecpm
                    // eCPM is the price per thousand impressions
                    screenAd.revenue = bid.ecpm / 1000
                    screenAd.networkName = bid.network
                }
                AdSdkInitializer.getParams()?.onStatisticsListener?.onAdImpression(
                    AdStatisticsEvent.factory.create(
                        false,
                        networkName = screenAd.adSourceName,
                        reqId = screenAd.unitId,
                        placement = "no_placement-${screenAd.adSourceName}",
                        adUnitId = screenAd.adUnitId,
                        requestNetworkName = screenAd.networkName.orEmpty(),
                        elapsedTime = screenAd.loadTimer.takeElapsed(),
                        revenue = screenAd.revenue
                    )
                )
                // Records when the load finished, and only then publishes SUCCESS to observers.
                screenAd.timestamp = System.currentTimeMillis()
                screenAd.stateLiveData.value = AdLoadState.SUCCESS
            }
        }

        /**
         * Reports only the onAdLoadStart statistic, tagged with the request id and revenue of the
         * current load. It changes no state.
         */
        override fun onInterstitialReady(adxData: AdxData) {
            d("AdxInterstitialScreenAd onAdClicked: $adxData", "MARS_AD_LOG")
            AdSdkInitializer.getParams()?.onStatisticsListener?.onAdLoadStart(
                AdStatisticsEvent.factory.create(
                    false,
                    networkName = screenAd.adSourceName,
                    reqId = screenAd.unitId,
                    placement = adxData.placement,
                    adUnitId = screenAd.adUnitId,
                    requestNetworkName = screenAd.networkName.orEmpty(),
                    revenue = screenAd.revenue
                )
            )
        }

        override fun onInterstitialShowFailed(data: AdxData?, msg: String) {
            d("AdxInterstitialScreenAd onAdDisplayFailed: $msg", "MARS_AD_LOG")
            // Clears isShown so the source can be shown again. It sets isLoading so isAvailable()
            // stays false until a new load succeeds, then fires the close callback once.
            screenAd.isShown = false
            screenAd.isLoading = true
            screenAd.closeCallback?.invoke()
            screenAd.closeCallback = null
            AdSdkInitializer.getParams()?.onStatisticsListener?.onAdShown(
                AdStatisticsEvent.factory.create(
                    false,
                    networkName = screenAd.adSourceName,
                    reqId = screenAd.unitId,
                    placement = data?.placement ?: "no_placement-${screenAd.adSourceName}",
                    adUnitId = screenAd.adUnitId,
                    requestNetworkName = screenAd.networkName.orEmpty(),
                    revenue = screenAd.revenue,
                    msg = msg,
                    errorCode = null
                )
            )
        }

        /**
         * Reports statistics only. Show state and the close callback are handled in
         * onInterstitialImpression.
         */
        override fun onInterstitialClosed(data: AdxData?, msg: String) {
            AdSdkInitializer.getParams()?.onStatisticsListener?.onAdShown(
                AdStatisticsEvent.factory.create(
                    false,
                    networkName = screenAd.adSourceName,
                    reqId = screenAd.unitId,
                    placement = data?.placement ?: "no_placement-${screenAd.adSourceName}",
                    adUnitId = screenAd.adUnitId,
                    requestNetworkName = screenAd.networkName.orEmpty(),
                    revenue = screenAd.revenue,
                    msg = msg,
                    errorCode = null
                )
            )
        }

        override fun onInterstitialClicked(adxData: AdxData) {
            d("AdxInterstitialScreenAd onAdDisplayed: $adxData", "MARS_AD_LOG")
            // Marks the ad as shown and, through isLoading, no longer available, so show() rejects
            // repeat calls.
            screenAd.isShown = true
            screenAd.isLoading = true
            AdSdkInitializer.getParams()?.onStatisticsListener?.onAdClicked(
                AdStatisticsEvent.factory.create(
                    false,
                    networkName = screenAd.adSourceName,
                    reqId = screenAd.unitId,
                    placement = adxData.placement,
                    adUnitId = screenAd.adUnitId,
                    requestNetworkName = screenAd.networkName.orEmpty(),
                    revenue = screenAd.revenue
                )
            )
            // When the response's max eCPM is below the stored seat eCPM, for example 1.0 against
            // 1.5, a placement change to "adxDSP" is reported.
            if (adxData.max.ecpm < screenAd.seatEcpm) {
                AdSdkInitializer.getParams()?.onStatisticsListener?.onPlacementChange("adxDSP")
            }
            AdSdkInitializer.getParams()?.onStatisticsListener?.reportAdRevenue(
                "adx",
                screenAd.adUnitId,
                "Interstitial",
                screenAd.networkName.orEmpty(),
                AdStatisticsEvent.factory.create(
                    false,
                    networkName = screenAd.adSourceName,
                    reqId = screenAd.unitId,
                    placement = adxData.placement,
                    adUnitId = screenAd.adUnitId,
                    requestNetworkName = screenAd.networkName.orEmpty(),
                    revenue = screenAd.revenue
                )
            )
        }

        override fun onInterstitialImpression(adxData: AdxData) {
            d("AdxInterstitialScreenAd onAdHidden: $adxData", "MARS_AD_LOG")
            // Ends the show: isShown is cleared, onClose fires once, and destroy() starts loading
            // the next ad.
            screenAd.isShown = false
            screenAd.closeCallback?.invoke()
            screenAd.closeCallback = null
            screenAd.destroy()
        }

        override fun onLoadError(adxLoadError: AdxAdLoadError) {
            MainThreadHelper.getMainHandler().post {
                // The count is raised first so the delay grows with each failure: the first
                // failure asks AdxRetryDelay for count 1.0, the next for 2.0.
                screenAd.retryCount++
                MainThreadHelper.getMainHandler().postDelayed(
                    screenAd.retryRunnable,
                    AdxRetryDelay.computeRetryDelay(screenAd.retryCount)
                )
                // Clearing the in-flight flag lets the delayed retryFetchAd() pass its guard. Both
                // steps run in this one main-thread post, before the delayed retry runs.
                screenAd.isReady = false
                d(
                    "AdxInterstitialScreenAd onAdLoadFailed: ${adxLoadError.code}, ${adxLoadError.message}",
                    "MARS_AD_LOG"
                )
                AdSdkInitializer.getParams()?.onStatisticsListener?.onAdClosed(
                    AdStatisticsEvent.factory.create(
                        false,
                        networkName = screenAd.adSourceName,
                        placement = "no_placement-${screenAd.adSourceName}",
                        adUnitId = screenAd.adUnitId,
                        msg = adxLoadError.message,
                        errorCode = adxLoadError.code
                    )
                )
                // Observers see FAILED while the retry is already scheduled.
                screenAd.stateLiveData.value = AdLoadState.FAILED
            }
        }
    }
}
