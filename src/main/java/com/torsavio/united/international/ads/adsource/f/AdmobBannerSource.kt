/*
 * Loads one AdMob adaptive anchored banner for a placement and passes its lifecycle events to the
 * statistics listener from AdSdkInitializer params, when one is set. loadAd builds the AdView
 * once, attaches a listener, sizes the banner to the given width, resets the load timer and then
 * sends the request; later calls return early because an AdView already exists. When an ad loads,
 * the listener sets a fresh request id through setUnitId, runs the caller's callback and reports
 * the elapsed load time. Click and open events carry that id and the serving adapter's source
 * name. getAdView returns the same view, detached from any earlier parent; show and destroy do
 * nothing here.
 */
package com.torsavio.united.international.ads.adsource.f

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.torsavio.kotlin.extension.d
import com.torsavio.united.international.ads.adsource.BaseAdSource
import com.torsavio.united.international.ads.init.AdSdkInitializer
import com.torsavio.united.international.ads.statistics.AdStatisticsEvent
import com.torsavio.united.international.ads.statistics.ElapsedTimer
import com.torsavio.united.international.ads.statistics.RequestIdGenerator

class AdmobBannerSource(
    private val placement: String,
    private val adUnitId: String
) : BaseAdSource() {

    /**
     * Source label attached to every statistics event and request report from this banner.
     */
    private val sourceName = "Admob_Banner"
    /**
     * Reset just before the request is sent and read in onAdLoaded, so the reported outCome covers
     * the time from request to load.
     */
    private val loadTimer = ElapsedTimer()

    /**
     * Null until the first loadAd. It is never cleared here, so each instance builds and loads at
     * most one banner.
     */
    private var adView: AdView? = null

    @SuppressLint("MissingPermission")
    override fun loadAd(context: Context, adWidth: Int, callback: (() -> Unit)?) {
        // Makes loadAd one-shot per instance: a second call, even with a different width or
        // callback, returns without requesting.
        if (adView != null) return

        adView?.destroy()
        adView = AdView(context).apply {
            // Inside apply, a bare adUnitId resolves to the AdView's own property, so the
            // constructor value must be qualified with this@AdmobBannerSource. The listener
            // callbacks below read that bare AdView property.
            this.adUnitId = this@AdmobBannerSource.adUnitId
            adListener = object : AdListener() {
                override fun onAdClicked() {
                    d("onAdClicked $placement", "MARS_AD_LOG")
                    // Every statistics call is null-safe: with no params or no listener the event
                    // is dropped, but the ad still loads and behaves normally.
                    AdSdkInitializer.getParams()?.onStatisticsListener?.onAdClicked(
                        AdStatisticsEvent.factory.create(
                            success = true,
                            source = sourceName,
                            unitId = getUnitId(),
                            placement = placement,
                            id = adUnitId,
                            adSource = adView?.responseInfo?.loadedAdapterResponseInfo?.adSourceName
                        )
                    )
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    d("onAdLoadFailed $placement", "MARS_AD_LOG")
                    // Load failures are reported through onAdClosed with the AdMob error message
                    // and code and no unit id; the callback is not invoked.
                    AdSdkInitializer.getParams()?.onStatisticsListener?.onAdClosed(
                        AdStatisticsEvent.factory.create(
                            success = true,
                            source = sourceName,
                            placement = placement,
                            id = adUnitId ?: "",
                            errorMessage = adError.message,
                            errorCode = adError.code
                        )
                    )
                }

                override fun onAdOpened() {
                    d("onAdDisplayed $placement", "MARS_AD_LOG")
                    AdSdkInitializer.getParams()?.onStatisticsListener?.onAdShown(
                        AdStatisticsEvent.factory.create(
                            success = true,
                            source = sourceName,
                            unitId = getUnitId(),
                            placement = placement,
                            id = adUnitId,
                            adSource = adView?.responseInfo?.loadedAdapterResponseInfo?.adSourceName
                        )
                    )
                }

                override fun onAdClosed() {
                    d("onAdClosed", "MARS_AD_LOG")
                }

                override fun onAdLoaded() {
                    // The new request id is set before the callback runs, so code in the callback
                    // and later click and open events see this load's id.
                    setUnitId(RequestIdGenerator.generateRequestId())
                    d("onAdLoaded $placement", "MARS_AD_LOG")
                    // Runs only on a successful load, before the loaded event is reported.
                    callback?.invoke()
                    AdSdkInitializer.getParams()?.onStatisticsListener?.onAdLoaded(
                        AdStatisticsEvent.factory.create(
                            success = true,
                            source = sourceName,
                            placement = placement,
                            id = adUnitId,
                            outCome = loadTimer.takeElapsed()
                        )
                    )
                }
            }
        }
        // The SDK picks the banner height from adWidth, taken in dp, and the current orientation.
        // A caller must pass the width in dp, not pixels.
        val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
        adView?.setAdSize(adSize)
        val adRequest = AdRequest.Builder().build()
        // The request is reported before the timer reset, so the reporting call does not count
        // toward the measured load time.
        AdSdkInitializer.getParams()?.onStatisticsListener?.reportAdRequest(sourceName, placement)
        loadTimer.reset()
        adView?.loadAd(adRequest)
    }

    override fun show() {

    }

    /**
     * Returns the same instance on every call, or null before loadAd.
     */
    override fun getAdView(): View? {
        // Detach from any previous parent so the caller can attach the banner again
        if (adView?.parent != null) {
            (adView?.parent as? ViewGroup)?.removeView(adView)
        }
        return adView
    }

    override fun destroy() {

    }

}
