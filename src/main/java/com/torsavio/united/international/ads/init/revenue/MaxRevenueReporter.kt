package com.torsavio.united.international.ads.init.revenue

import com.applovin.mediation.MaxAd
import com.google.gson.JsonObject
import com.torsavio.united.international.ads.statistics.statisticsReporter

/**
 * Queues the impression-level revenue that MAX reports for each shown ad with the ad statistics
 * upload.
 */
object MaxRevenueReporter {

    fun reportImpression(ad: MaxAd) {
        statisticsReporter.addStatistic(JsonObject().apply {
            addProperty("op", "max_impression_revenue")
            addProperty("ad_unit", ad.adUnitId)
            addProperty("ad_format", ad.format?.label.orEmpty())
            addProperty("network", ad.networkName.orEmpty())
            addProperty("placement", ad.placement.orEmpty())
            addProperty("revenue", ad.revenue)
            addProperty("revenue_precision", ad.revenuePrecision.orEmpty())
        })
    }
}
