package com.torsavio.united.international.ads.statistics.server

import com.google.gson.JsonArray
import com.torsavio.united.international.ads.adx.model.AdxResponse
import com.torsavio.united.international.ads.init.AdSdkInitializer
import com.torsavio.united.international.ads.network.ApiFactory
import com.torsavio.united.international.ads.network.CommonParameters
import com.torsavio.united.international.ads.network.parseResponse

/**
 * execute() blocks the calling thread, so call this off the main thread. Missing init params fall
 * back to empty identifiers. The result is whatever parseResponse yields, which may be null.
 */
val reportServer: (JsonArray) -> AdxResponse? = { data ->
    val response = ApiFactory
        .create(
            CommonParameters(
                AdSdkInitializer.params?.nduss?.invoke() ?: "",
                AdSdkInitializer.params?.uid?.invoke() ?: ""
            ),
            "/adx/v1/data/",
            IStatisticsApi::class.java,
            0
        )
        .report(data)
        .execute()
    parseResponse(response)
}
