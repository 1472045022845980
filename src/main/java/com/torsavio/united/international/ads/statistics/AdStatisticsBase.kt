/*
 * Receives ad lifecycle events (SDK init, load start, load, failure, show, impression, click,
 * reward, dismissal, close, payment) and timing data, and subclasses implement most of these
 * callbacks. The two default reports build a JsonObject tagged with an "op" key and hand it to
 * statisticsReporter.addStatistic. reportEvent and checkAdRevenueParams do nothing unless
 * overridden.
 */
package com.torsavio.united.international.ads.statistics

import com.google.gson.JsonObject

abstract class AdStatisticsBase {

    private val userIdMap: MutableMap<String, Any?> = mutableMapOf()

    abstract fun onSdkInit()

    abstract fun onLoadFailed(errorCode: Int)

    abstract fun onAdLoaded(ad: AdStatisticsEvent)

    abstract fun onPlacementChange(placement: String)

    open fun reportEvent(name: String) {}

    abstract fun onUserIdSet(sdk: String)

    abstract fun onAdClosed(ad: AdStatisticsEvent)

    abstract fun onAdRewarded(ad: AdStatisticsEvent)

    abstract fun onAdLoadStart(ad: AdStatisticsEvent)

    abstract fun onAdDismissed(ad: AdStatisticsEvent)

    abstract fun onAdShown(ad: AdStatisticsEvent)

    abstract fun onAdClicked(ad: AdStatisticsEvent)

    open fun reportDisplayExpect(placement: String) {
        // Sends a record with op display_expect and the given placement. Subclasses may override
        // this to add fields or send it elsewhere.
        statisticsReporter.addStatistic(JsonObject().apply {
            addProperty("op", "display_expect")
            addProperty("placement", placement)
        })
    }

    abstract fun reportTiming(placement: String, timeSpanInMS: Long)

    abstract fun reportDuration(placement: String, timeSpanInMS: Long)

    abstract fun onAdImpression(ad: AdStatisticsEvent)

    abstract fun onAdPaid(ad: AdStatisticsEvent)

    abstract fun reportAdRequest(platform: String, adUnitName: String)

    abstract fun reportAdFailure(platform: String, adUnitName: String, adFormat: String)

    open fun checkAdRevenueParams(
        platform: String, adUnitName: String, adFormat: String, adSource: String, sysIsEmpty: Boolean, adOtherParams: AdStatisticsEvent
    ) {
    }

    open fun reportAdRevenue(
        platform: String, adUnitName: String, adFormat: String, adSource: String, adOtherParams: AdStatisticsEvent
    ) {
        // Builds one on_ad_revenue record whose fields are all read from adOtherParams.
        statisticsReporter.addStatistic(JsonObject().apply {
            addProperty("op", "on_ad_revenue")
            addProperty("ad_unit", adOtherParams.adUnitId)
            addProperty("ad_type", adOtherParams.adType)
            // Nullable event fields fall back to an empty string, so requestId, networkName and
            // placement are always present as string properties.
            addProperty("ad_log_id", adOtherParams.requestId ?: "")
            addProperty("network", adOtherParams.networkName ?: "")
            addProperty("ad_price", adOtherParams.price)
            addProperty("placement", adOtherParams.placement ?: "")
        })
    }


}
