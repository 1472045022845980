package com.torsavio.united.international.ads.statistics.server

import com.google.gson.JsonArray
import com.torsavio.united.international.ads.adx.model.AdxResponse
import com.torsavio.united.international.ads.init.AdSdkInitializer
import com.torsavio.united.international.ads.network.ApiClient
import com.torsavio.united.international.ads.network.CommonParameters
import com.torsavio.united.international.ads.network.HttpClientHolder

/**
 * execute() blocks the calling thread, so call this off the main thread. Missing init params fall
 * back to empty identifiers. The result is the parsed body with its yme header, which may be null.
 */
val reportServer: (JsonArray) -> AdxResponse? = { data ->
    val response = ApiClient
        .createService(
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
    with(HttpClientHolder) { response.applyYmeHeader() }
}
