/*
 * Loads one interstitial through the loader, keeps the returned data with its load time, and shows
 * it through the launcher. isAdAvailable relies on the data stored by loadAd's success callback.
 * show passes on whatever data is held and does not check expiry.
 */
package com.torsavio.united.international.ads.adx.interstitial

import com.torsavio.united.international.ads.adx.AdxManager
import com.torsavio.united.international.ads.adx.AdxLoadListener
import com.torsavio.united.international.ads.adx.model.AdxAdLoadError
import com.torsavio.united.international.ads.adx.model.AdxData
import com.torsavio.united.international.ads.adx.ui.AdxInterstitialLauncher
import java.util.concurrent.TimeUnit

/**
 *
adUnitId: Adx Interstitial 对应的 ADUnit Id
listener: 加载与展示的回调
 *
 */
class AdxInterstitialAd(
    private val adUnitId: String,
    private val listener: AdxInterstitialListener?
) {

    private val adLoader by lazy { AdxInterstitialLoader(adUnitId) }

    private var adxData: AdxData? = null

    // 数据的加载时间
    private var loadTimeMillis: Long = 0L


    // 提供给外部检查
    fun isAdAvailable(): Boolean {
        // Only the first seat's adExpire, in seconds, is used. For example, 3600 keeps the ad
        // available for 3,600,000 ms after load.
        val ad = adxData ?: return false
        val adInfo = ad.rtbSeat?.getOrNull(0) ?: return false
        // 获取广告过期时间的毫秒值
        val expMillis = TimeUnit.SECONDS.toMillis(adInfo.adExpire)
        // 判断当前数据是否过期
        val isDelayed = System.currentTimeMillis() - loadTimeMillis < expMillis
        return isDelayed
    }

    fun loadAd() {
        val adLoadListener = object : AdxLoadListener() {
            override fun onLoadError(adxLoadError: AdxAdLoadError) {
                listener?.onLoadError(adxLoadError)
            }

            override fun onAdLoaded(adxData: AdxData) {
                // 广告有填充
                listener?.onAdLoaded(adxData)
                this@AdxInterstitialAd.adxData = adxData
                loadTimeMillis = System.currentTimeMillis()
            }
        }
        adLoader.load(adLoadListener)
    }

    fun show(
        placement: String
    ) {
        // The placement is written onto the held data itself before launch. With no data, the
        // failure callback receives null and a message.
        adxData?.placement = placement
        val finalAdData = adxData
        if (finalAdData == null) {
            listener?.onInterstitialShowFailed(null, "adxInterstitialData=null")
        } else {
            AdxInterstitialLauncher.launchInterstitial(
                AdxManager.appContext,
                finalAdData,
                listener
            )
        }
    }
}
