/*
 * Fetches an interstitial bid synchronously on the executor thread and maps the outcome onto one
 * listener callback. A thrown exception gives -2 with its message, and a null response gives -1.
 * An unsuccessful response gives the server's errorNo. A success without data or seats gives -3.
 */
package com.torsavio.united.international.ads.adx.interstitial

import com.torsavio.kotlin.extension.d
import com.torsavio.united.international.ads.adx.AdxLoadListener
import com.torsavio.united.international.ads.adx.AdxRunnable
import com.torsavio.united.international.ads.adx.helper.createRequest
import com.torsavio.united.international.ads.adx.model.AdxAdLoadError
import com.torsavio.united.international.ads.adx.server.getAd

/**
 * 请求 Interstitial
 */
class AdxInterstitialRequestTask(
    private val adUnit: String,
    private val adLoadListener: AdxLoadListener
) : AdxRunnable() {

    override fun run() {
        runCatching {
            // Only the ad unit is sent; placement and the refresh flag keep their defaults.
            getAd(createRequest(adUnit))
        }.onFailure { throwable ->
            d("AdxInterstitialAdRequestTask onFailure: ${throwable.message}", "MARS_AD_LOG")
            adLoadListener.onLoadError(AdxAdLoadError(-2, throwable.message ?: ""))
        }.onSuccess {
            d("AdxInterstitialAdRequestTask onSuccess: $it", "MARS_AD_LOG")
            val adxData = it?.data
            // Because of the order of these checks, a response with isSuccess false reports its
            // errorNo even when its data is also null.
            if (it == null || !it.isSuccess || adxData == null) {
                // 服务器返回的数据失败
                if (it != null && !it.isSuccess) {
                    adLoadListener.onLoadError(AdxAdLoadError(it.errorNo))
                } else if (it == null) {
                    adLoadListener.onLoadError(AdxAdLoadError(-1))
                } else {
                    adLoadListener.onLoadError(AdxAdLoadError(-3))
                }
            } else {
                val rtbSeats = adxData.rtbSeat
                // Only a non-empty seat list counts as a fill, which matches isAdAvailable reading
                // seat zero.
                if (rtbSeats.isNullOrEmpty()) {
                    // 接口数据为空
                    adLoadListener.onLoadError(AdxAdLoadError(-3))
                } else {
                    // 有广告填充
                    adLoadListener.onAdLoaded(adxData)
                }
            }
        }
    }
}
