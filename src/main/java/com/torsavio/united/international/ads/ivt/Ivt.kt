package com.torsavio.united.international.ads.ivt

import com.google.gson.JsonObject
import com.torsavio.united.international.ads.statistics.statisticsReporter

/**
 * Marks an ad show in the statistics upload, so the ad server can weigh shows against clicks when
 * it looks for invalid traffic.
 */
fun sendIvtInfo() {
    statisticsReporter.addStatistic(JsonObject().apply {
        addProperty("op", "ivt")
        addProperty("time", System.currentTimeMillis())
    })
}
