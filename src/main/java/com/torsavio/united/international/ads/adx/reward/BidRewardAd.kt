/*
 * Loads a bid-based rewarded ad, keeps the first seat's price and network from the response, shows
 * it through AdxUi and reports each stage to the statistics listener. A show call stores the
 * caller's RewardStateLiveData and observes it. It then either shows a still-valid ad at once or
 * calls loadAd, whose listener posts AD_LOAD_SUCCESS and so triggers the show. After the ad is
 * hidden or fails to display, fetchAdWithActivity reloads in the background. Failed loads schedule
 * retryFetchAdRunnable. adxData, loadTime, price and network are shared by loading, expiry checks
 * and every statistics event.
 */
package com.torsavio.united.international.ads.adx.reward

import android.app.Activity
import androidx.lifecycle.Observer
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.handler.MainHandler
import com.torsavio.united.international.ads.adsource.BaseRewardAd
import com.torsavio.united.international.ads.adsource.reward.state.RewardState
import com.torsavio.united.international.ads.adsource.reward.state.RewardStateLiveData
import com.torsavio.united.international.ads.adx.AdxGlobal
import com.torsavio.united.international.ads.adx.AdxLoadCallback
import com.torsavio.united.international.ads.adx.model.AdxData
import com.torsavio.united.international.ads.adx.model.BidAdLoadError
import com.torsavio.united.international.ads.adx.ui.AdxUi
import com.torsavio.united.international.ads.cache.AdCacheRepository
import com.torsavio.united.international.ads.init.AdsInit
import com.torsavio.united.international.ads.statistics.ElapsedTimer
import com.torsavio.united.international.ads.statistics.StatisticsEvents
import java.util.concurrent.TimeUnit

class BidRewardAd(private val adUnitId: String) : BaseRewardAd() {
    private val sourceName = "Bid_Reward"
    private val adLoader by lazy { BidAdLoader(adUnitId) }
    private val loadTimer = ElapsedTimer()
    private var stateLiveData: RewardStateLiveData? = null
    /**
     * Counts consecutive failed loads for AdsInit.getRetryDelay; it is reset to 0 by a successful
     * load and by a fresh loadAd.
     */
    private var retryCount = 0.0
    private var adxData: AdxData? = null
    /**
     * CPM of the first seat of the latest response, sent with every statistics event; a response
     * with no seat leaves the previous value in place.
     */
    private var price: Double = 0.0
    private var network: String? = null
    /**
     * Wall-clock time of the last successful load, which isAdAvailable measures expiry from.
     */
    private var loadTime: Long = 0L
    /**
     * Overwritten by each show just before AdxUi.show and read later when the reward task is
     * built.
     */
    private var customData = "emptyPlaceHolder"


    /**
     * Lazy, so the same Runnable instance is always posted, which lets loadAd's removeCallbacks
     * cancel a pending retry.
     */
    private val retryFetchAdRunnable by lazy {
        Runnable {
            fetchAdWithActivity()
        }
    }

    /**
     * Serves both foreground loads from loadAd and the display callbacks passed to AdxUi.show.
     */
    private val adLoadListenerWrapper = object : AdxAdListener {
        override fun onUserRewarded(adxData: AdxData) {
            // A missing transactionId becomes an empty string rather than skipping the task.
            val userRewardTask =
                UserRewardTask(adUnitId, adxData.transactionId ?: "", adxData.placement, customData) {
                    "AdxAwardAd onUserRewarded: $adxData".d("MARS_AD_LOG")
                    AdsInit.getInstance()?.getStatisticsListener()?.onAdReward(
                        StatisticsEvents.create(sourceName, adxData.placement, adUnitId, network ?: "", cpm = price)
                    )
                }
            AdxGlobal.settings.addRewardTask(userRewardTask)
            stateLiveData?.postValue(RewardState.SDK_REWARD_SUCCESS)
        }

        override fun onAdHidden(adxData: AdxData) {
            "AdxAwardAd onAdHidden: $adxData".d("MARS_AD_LOG")
            stateLiveData?.postValue(RewardState.AD_HIDDEN)
            // Starts a reload right after the ad closes, so a later show may find an ad ready.
            fetchAdWithActivity()
        }

        override fun onAdDisplayed(adxData: AdxData) {
            "AdxAwardAd onAdDisplayed: $adxData".d("MARS_AD_LOG")
            "adx award ad display delete cache id = ${adxData.cacheId}".d("MARS_AD_LOG")
            // Clearing adxData makes isAdAvailable false until the next load, so the same response
            // cannot be shown twice.
            this@BidRewardAd.adxData = null
            AdCacheRepository(AdxGlobal.appContext).removeCache(adxData.cacheId)
            AdsInit.getInstance()?.getStatisticsListener()?.onAdImpression(
                StatisticsEvents.create(sourceName, adxData.placement, adUnitId, network ?: "", cpm = price)
            )
            val maxEvent = adxData.max
            AdsInit.getInstance()?.getStatisticsListener()?.onAdRevenue(
                "adx",
                adUnitId,
                "Native",
                (network ?: ""),
                price / 1000.0,
                "USD",
                StatisticsEvents.create(sourceName, adxData.placement, adUnitId, network ?: "", cpm = price)
            )
            // Fires the extra event only when the max event's ecpm is below the bid price.
            if (maxEvent.ecpm < price) {
                AdsInit.getInstance()?.getStatisticsListener()?.onEvent("adxDSP")
            }
        }

        override fun onAdDisplayFailed(data: AdxData?, msg: String) {
            stateLiveData?.postValue(RewardState.AD_SHOW_FAILED)
            "AdxAwardAd onAdDisplayFailed: $msg".d("MARS_AD_LOG")
            fetchAdWithActivity()
            AdsInit.getInstance()?.getStatisticsListener()?.onAdShowFailed(
                StatisticsEvents.create(
                    sourceName, data?.placement ?: "no_placement", adUnitId, network ?: "",
                    cpm = price, errorMsg = msg
                )
            )
        }

        override fun onAdClicked(adxData: AdxData) {
            "AdxAwardAd onAdClicked: $adxData".d("MARS_AD_LOG")
            AdsInit.getInstance()?.getStatisticsListener()?.onAdClick(
                StatisticsEvents.create(sourceName, adxData.placement, adUnitId, network ?: "", cpm = price)
            )
        }

        override fun onAdLoadFailed(bidLoadError: BidAdLoadError) {
            // The reward listener is posted to the main thread, while state is sent with
            // postValue, so this callback may arrive on any thread.
            MainHandler.get().post {
                getMaxRewardListener()?.invoke(false)
            }
            stateLiveData?.postValue(RewardState.AD_LOAD_FAILED)
            onLoadFailed(bidLoadError)
        }

        override fun onAdLoaded(adxResponse: AdxData) {
            MainHandler.get().post {
                getMaxRewardListener()?.invoke(true)
            }
            stateLiveData?.postValue(RewardState.AD_LOAD_SUCCESS)
            onLoadSucceeded(adxResponse)
        }
    }

    private fun fetchAdWithActivity() {
        val activity = AdsInit.getInstance()?.getActivityProvider()?.invoke() ?: return
        setLoading(true)
        loadTimer.reset()
        AdsInit.getInstance()?.getStatisticsListener()
            ?.onAdLoad(StatisticsEvents.createLoadStart(sourceName, "no_placement", adUnitId))
        // Background reloads use a plain callback. They post reward state only to a show still
        // waiting in LOADING and never call the reward listener; otherwise they refresh cached data and stats.
        adLoader.load(object : AdxLoadCallback {
            override fun onAdLoadFailed(bidLoadError: BidAdLoadError) {
                onLoadFailed(bidLoadError)
            }

            override fun onAdLoaded(adxResponse: AdxData) {
                onLoadSucceeded(adxResponse)
                // Only a show still waiting in LOADING gets AD_LOAD_SUCCESS, which leaves other
                // states such as AD_HIDDEN untouched.
                if (stateLiveData?.value == RewardState.LOADING) {
                    stateLiveData?.postValue(RewardState.AD_LOAD_SUCCESS)
                }
            }
        })
    }

    private fun onLoadSucceeded(adxData: AdxData) {
        retryCount = 0.0
        setLoading(false)
        loadTime = System.currentTimeMillis()
        this.adxData = adxData
        // Only the first seat is read; with no seats, price and network stay as they were.
        adxData.rtbSeat.firstOrNull()?.let { seat ->
            price = seat.price
            network = seat.network
        }
        AdsInit.getInstance()?.getStatisticsListener()
            ?.onAdLoadSuccess(
                StatisticsEvents.create(
                    sourceName, "no_placement", adUnitId, network ?: "",
                    loadTimer.takeElapsed(), price
                )
            )
    }

    private fun onLoadFailed(e: BidAdLoadError) {
        // The first failure makes retryCount 1.0 and the second 2.0, and each value is passed to
        // getRetryDelay.
        retryCount++
        setLoading(false)
        // Retry later; the delay grows with the number of failed attempts
        MainHandler.get().postDelayed(retryFetchAdRunnable, AdsInit.getRetryDelay(retryCount))
        "MARS_AD_LOG MaxRewardAd onAdLoadFailed $e".d()
        AdsInit.getInstance()?.getStatisticsListener()?.onAdLoadFailed(
            StatisticsEvents.create(
                sourceName, "no_placement", adUnitId,
                errorMsg = e.message, errorCode = e.errorCode()
            )
        )
    }

    override fun isAdAvailable(): Boolean {
        val seat = adxData?.rtbSeat?.getOrNull(0) ?: return false
        // adExpire is in seconds, e.g. 3600 gives 3,600,000 ms, and the ad counts as available
        // while less time than that has passed since loadTime.
        val expire = TimeUnit.SECONDS.toMillis(seat.adExpire)
        val now = System.currentTimeMillis()
        return now - loadTime < expire
    }

    override fun isPreloaded(): Boolean = false

    override fun loadAd(activity: Activity) {
        // Loading is skipped entirely when a user id is required but blank.
        if (AdsInit.requiresUserId() && AdsInit.getUserId().isBlank())
            return
        // A load is already in flight, so the waiting show only gets LOADING and will hear the
        // result later.
        if (isLoading()) {
            stateLiveData?.setValue(RewardState.LOADING)
            return
        }
        // A valid ad already exists; setValue delivers AD_LOAD_SUCCESS at once, which runs the
        // show observer.
        if (isAdAvailable()) {
            getMaxRewardListener()?.invoke(true)
            stateLiveData?.setValue(RewardState.AD_LOAD_SUCCESS)
            return
        }
        // Cancels any pending retry, so it cannot start a second load alongside this one.
        MainHandler.get().removeCallbacks(retryFetchAdRunnable)
        retryCount = 0.0
        setLoading(true)
        "MARS_AD_LOG BidRewardAd loadAd".d()
        loadTimer.reset()
        AdsInit.getInstance()?.getStatisticsListener()
            ?.onAdLoad(StatisticsEvents.createLoadStart(sourceName, "no_placement", adUnitId))
        adLoader.load(adLoadListenerWrapper)
    }

    override fun showAdIfAvailable(
        activity: Activity,
        placement: String,
        stateContext: RewardStateLiveData,
        customData: String
    ): Boolean {
        // Later state posts, including those from background reloads, go to this context.
        stateLiveData = stateContext

        AdsInit.getInstance()?.getStatisticsListener()?.onAdShowRequest(sourceName, placement)

        // showReward can be reached both directly and from the observer, so this flag limits it to
        // one show per call.
        var isAdRewardShown = false
        lateinit var rewardObserver: Observer<RewardState>

        val showReward = {
            if (!isAdRewardShown) {
                // When canShow is not true, nothing happens and the observer stays in place for
                // the next AD_LOAD_SUCCESS.
                if (stateLiveData?.canShow() == true) {
                    isAdRewardShown = true
                    // The observer is removed before showing, so later state changes cannot
                    // trigger another show.
                    stateContext.removeObserver(rewardObserver)
                    if (isAdAvailable()) {
                        this.customData = customData
                        AdsInit.getInstance()?.getStatisticsListener()?.onAdShow(sourceName, placement)
                        stateLiveData?.setValue(RewardState.AD_TO_SHOW)
                        adxData?.run {
                            // The placement is stored on the data, so display, click and reward
                            // callbacks report it.
                            this.placement = placement
                            AdxUi.show(activity, this, adLoadListenerWrapper)
                        }
                    } else {
                        stateLiveData?.setValue(RewardState.AD_SHOW_FAILED)
                    }
                }
            }
        }
        // The observer is declared lateinit because its own body removes it.
        rewardObserver = Observer<RewardState> {
            if (it == RewardState.AD_LOAD_SUCCESS) {
                showReward.invoke()
            } else if (it == RewardState.AD_LOAD_FAILED) {
                // A failed load ends the wait; no show follows for this call.
                stateContext.removeObserver(rewardObserver)
            }
        }
        stateContext.observeForever(rewardObserver)

        // true is returned in both branches; the outcome arrives later through stateContext.
        if (isAdAvailable()) {
            showReward.invoke()
            return true
        }
        loadAd(activity)
        return true
    }

    /**
     * Returns the last seat price, 0.0 before any successful load.
     */
    override fun getEcpm(): Double {
        return price
    }
}
