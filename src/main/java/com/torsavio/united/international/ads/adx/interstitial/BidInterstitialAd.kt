/*
 * Wraps one interstitial ad unit. load() asks a lazily made BidAdLoader for data and keeps it with
 * the time it loaded. isReady() checks that time against the first RTB seat's expiry. show() tags
 * the data with a placement and launches it, reporting a show error when nothing has loaded.
 */
package com.torsavio.united.international.ads.adx.interstitial

import com.torsavio.united.international.ads.adx.AdxGlobal
import com.torsavio.united.international.ads.adx.AdxLoadCallback
import com.torsavio.united.international.ads.adx.model.AdxData
import com.torsavio.united.international.ads.adx.model.BidAdLoadError
import com.torsavio.united.international.ads.adx.ui.AdxInterstitialLauncher
import java.util.concurrent.TimeUnit

internal class BidInterstitialAd(
    private val adUnitId: String,
    private val listener: BidInterstitialAdListener?
) {

    private val adLoader by lazy { BidAdLoader(adUnitId) }
    private var adxData: AdxData? = null
    private var loadedAt: Long = 0

    /**
     * Ready only while the time since loading is under adExpire seconds: with adExpire 60, a load
     * 61000 ms ago gives false, and data with no RTB seat also gives false.
     */
    fun isReady(): Boolean {
        return adxData?.rtbSeat?.getOrNull(0)?.let {
            TimeUnit.SECONDS.toMillis(it.adExpire)
        }?.let { expire ->
            System.currentTimeMillis() - loadedAt < expire
        } ?: false
    }

    fun load() {
        val loadCallback = object : AdxLoadCallback {
            override fun onLoadFailed(bidLoadError: BidAdLoadError) {
                listener?.onLoadFailed(bidLoadError)
            }

            override fun onLoadSuccess(adxData: AdxData) {
                listener?.onLoadSuccess(adxData)
                // The listener hears of success before the data and its timestamp are stored.
                this@BidInterstitialAd.adxData = adxData
                loadedAt = System.currentTimeMillis()
            }
        }
        adLoader.load(loadCallback)
    }

    fun show(placement: String) {
        adxData?.placement = placement
        if (adxData == null) {
            listener?.onShowError(
                adxInterstitialData = adxData,
                errorMessage = "adxInterstitialData=null"
            )
            return
        }
        AdxInterstitialLauncher.launch(
            AdxGlobal.getAppContext(),
            adxData ?: return,
            listener
        )
    }
}
