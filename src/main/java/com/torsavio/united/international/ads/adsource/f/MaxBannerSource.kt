/*
 * Loads one AppLovin MAX banner for a placement and passes its lifecycle and revenue to the
 * statistics listener in AdSdkInitializer params. loadAd creates the MaxAdView once and wires an
 * ad listener and a revenue listener. It fixes the layout to full width and 50 dp high, resets the
 * load timer, reports load start and the request, then loads. show starts auto refresh and destroy
 * stops it, so refresh runs only between those calls. getAdView returns the single view detached
 * from any earlier parent. Each successful load sets a fresh request id through setUnitId, which
 * later click, display and revenue events carry.
 */
package com.torsavio.united.international.ads.adsource.f

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.sdk.AppLovinSdkUtils
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.torsavio.kotlin.extension.d
import com.torsavio.united.international.ads.adsource.BaseAdSource
import com.torsavio.united.international.ads.init.AdSdkInitializer
import com.torsavio.united.international.ads.init.revenue.MaxRevenueReporter
import com.torsavio.united.international.ads.statistics.AdStatisticsEvent
import com.torsavio.united.international.ads.statistics.ElapsedTimer
import com.torsavio.united.international.ads.statistics.RequestIdGenerator

class MaxBannerSource(
    private val placement: String,
    private val adUnitId: String
) : BaseAdSource() {

    /**
     * Reset right before onAdLoadStart and read in onAdLoaded, so outCome covers the time from
     * load start to the loaded callback.
     */
    private val loadTimer = ElapsedTimer()
    private val sourceName = "Max_Banner"

    /**
     * Set once by loadAd and never reassigned or set back to null here.
     */
    private var adView: MaxAdView? = null

    // Reports the paid impression revenue of a displayed ad
    private fun onRevenuePaid(ad: MaxAd?) {
        // Null ads are ignored, so neither the statistics listener nor MaxRevenueReporter sees
        // them.
        if (ad != null) {
            // Network, format and unit id are passed on their own and inside the event. The
            // placement falls back to "no_placement-Max_Banner" when the ad carries none.
            AdSdkInitializer.getParams()?.onStatisticsListener?.reportAdRevenue(
                "appLovin",
                ad.adUnitId,
                ad.format.displayName,
                ad.networkName,
                AdStatisticsEvent.factory.create(
                    success = true,
                    source = sourceName,
                    unitId = getUnitId(),
                    placement = ad.placement ?: "no_placement-$sourceName",
                    id = adUnitId,
                    adSource = ad.networkName,
                    value = ad.revenue
                )
            )
            // Runs for every non-null ad, even when no statistics listener is registered.
            MaxRevenueReporter.reportImpression(ad)
        }
    }

    override fun loadAd(context: Context, adWidth: Int, callback: (() -> Unit)?) {
        // Makes loadAd one-shot per instance: later calls return before anything is rebuilt or
        // requested.
        if (adView != null) return

        adView?.stopAutoRefresh()
        adView = MaxAdView(adUnitId, context).apply {
            setListener(object : MaxAdViewAdListener {
                override fun onAdClicked(ad: MaxAd?) {
                    d("onAdClicked $placement", "MARS_AD_LOG")
                    AdSdkInitializer.getParams()?.onStatisticsListener?.onAdClicked(
                        AdStatisticsEvent.factory.create(
                            success = true,
                            source = sourceName,
                            unitId = getUnitId(),
                            placement = placement,
                            id = adUnitId,
                            adSource = ad?.networkName,
                            value = ad?.revenue
                        )
                    )
                }

                override fun onAdCollapsed(ad: MaxAd?) {
                    d("onAdCollapsed $placement", "MARS_AD_LOG")
                }

                // A display failure goes through onAdShown like a normal display, with the
                // MaxError code and message attached; a null error leaves both null.
                override fun onAdDisplayFailed(ad: MaxAd?, e: MaxError?) {
                    d("onAdDisplayFailed $placement", "MARS_AD_LOG")
                    val statsListener = AdSdkInitializer.getParams()?.onStatisticsListener
                    statsListener?.onAdShown(
                        AdStatisticsEvent.factory.create(
                            success = true,
                            source = sourceName,
                            unitId = getUnitId(),
                            placement = ad?.placement ?: "no_placement-$sourceName",
                            id = adUnitId,
                            adSource = ad?.networkName,
                            errorCode = e?.code,
                            errorMessage = e?.message,
                            value = ad?.revenue
                        )
                    )
                }

                // Placement comes from the ad when present, otherwise from the fallback label.
                // Click events use the constructor placement instead.
                override fun onAdDisplayed(ad: MaxAd?) {
                    d("onAdDisplayed $placement", "MARS_AD_LOG")
                    AdSdkInitializer.getParams()?.onStatisticsListener?.onAdShown(
                        AdStatisticsEvent.factory.create(
                            success = true,
                            source = sourceName,
                            unitId = getUnitId(),
                            placement = ad?.placement ?: "no_placement-$sourceName",
                            id = adUnitId,
                            adSource = ad?.networkName,
                            value = ad?.revenue
                        )
                    )
                }

                override fun onAdExpanded(ad: MaxAd?) {
                    d("onAdExpanded $placement", "MARS_AD_LOG")
                }

                override fun onAdHidden(ad: MaxAd?) {
                    d("onAdHidden $placement", "MARS_AD_LOG")
                }

                // Load failures go to onAdClosed with the unit id supplied by the SDK, or an empty
                // string if it is null, rather than the constructor id.
                override fun onAdLoadFailed(adId: String?, e: MaxError?) {
                    d("onAdLoadFailed $placement", "MARS_AD_LOG")
                    AdSdkInitializer.getParams()?.onStatisticsListener?.onAdClosed(
                        AdStatisticsEvent.factory.create(
                            success = true,
                            source = sourceName,
                            placement = placement,
                            id = adId ?: "",
                            errorCode = e?.code,
                            errorMessage = e?.message
                        )
                    )
                }

                override fun onAdLoaded(ad: MaxAd?) {
                    // Each successful load, including those started by auto refresh, gets a new
                    // id. That id is set before the callback, so the callback and the events that
                    // follow share it.
                    setUnitId(RequestIdGenerator.generateRequestId())
                    d("onAdLoaded $placement", "MARS_AD_LOG")
                    // Runs on every successful load, so with auto refresh running the callback can
                    // fire more than once.
                    callback?.invoke()
                    AdSdkInitializer.getParams()?.onStatisticsListener?.onAdLoaded(
                        AdStatisticsEvent.factory.create(
                            success = true,
                            source = sourceName,
                            placement = placement,
                            unitId = getUnitId(),
                            id = adUnitId,
                            adSource = ad?.networkName,
                            outCome = loadTimer.takeElapsed(),
                            value = ad?.revenue
                        )
                    )
                }
            })
        }
        // 50 dp converted to pixels for the display density, for example 100 px at density 2.0.
        val height = AppLovinSdkUtils.dpToPx(context, 50)
        // Set on the view so ad.placement in callbacks carries it; the fallback label applies only
        // when that comes back null.
        adView?.setPlacement(placement)
        // Width fills the parent and height is fixed at the converted 50 dp value.
        adView?.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            height
        )
        loadTimer.reset()
        AdSdkInitializer.getParams()?.onStatisticsListener?.onAdLoadStart(
            AdStatisticsEvent.factory.create(
                success = true,
                source = sourceName,
                placement = placement,
                id = adUnitId,
            )
        )
        // The revenue listener is registered before loadAd, so the first impression's revenue
        // reaches onRevenuePaid.
        adView?.setRevenueListener { onRevenuePaid(it) }
        AdSdkInitializer.getParams()?.onStatisticsListener?.reportAdRequest(sourceName, placement)
        adView?.loadAd()
    }

    override fun show() {
        // Refresh starts only here, so a loaded banner does not refresh until show is called.
        adView?.startAutoRefresh()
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
        // Only stops refresh. The view is not destroyed or cleared, so the guard in loadAd still
        // blocks a new load on this instance.
        adView?.stopAutoRefresh()
    }

}
