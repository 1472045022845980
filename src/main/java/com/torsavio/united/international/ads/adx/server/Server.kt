/*
 * Exposes INativeApi calls as top-level function values. Each one builds a service through
 * ApiClient, runs the request with a blocking execute(), and returns whatever HttpClientHolder's
 * applyYmeHeader extension yields for the response. getAd and reportImpression read nduss and uid
 * from AdSdkInitializer's params on every call. They use empty strings when the params or either
 * supplier is null.
 */
package com.torsavio.united.international.ads.adx.server

import com.torsavio.united.international.ads.adx.model.AdxResponse
import com.torsavio.united.international.ads.adx.model.BidRequest
import com.torsavio.united.international.ads.init.AdSdkInitializer
import com.torsavio.united.international.ads.network.ApiClient
import com.torsavio.united.international.ads.network.CommonParameters
import com.torsavio.united.international.ads.network.HttpClientHolder
import com.torsavio.united.international.ads.network.Response

/**
 * execute() blocks the calling thread and throws on I/O failure, so callers need to run this off
 * the main thread and catch exceptions.
 */
internal val getAd: (BidRequest) -> AdxResponse? = { adxRequest ->
    val nduss = AdSdkInitializer.getParams()?.nduss?.invoke().orEmpty()
    val uid = AdSdkInitializer.getParams()?.uid?.invoke().orEmpty()
    val response = ApiClient.createService(CommonParameters(nduss, uid), "/adx/v1/common/", INativeApi::class.java, 0)
        .getAd(adxRequest).execute()
    with(HttpClientHolder) { response.applyYmeHeader() }
}

/**
 * Unlike getAd and reportImpression, this uses CommonParameters.empty instead of building
 * parameters from the current nduss and uid.
 */
internal val getUserReward: (String, String, String, String) -> AdxResponse? =
    { adUnitId, transactionId, placement, customData ->
        // user_uid falls back to the interface's default value
        val response = ApiClient.createService(CommonParameters.empty, "/adx/v1/common/", INativeApi::class.java, 0)
            .getUserReward(adUnitId, transactionId, placement, customData)
            .execute()
        with(HttpClientHolder) { response.applyYmeHeader() }
    }

internal val reportImpression: (String) -> Response? = { url ->
    val nduss = AdSdkInitializer.getParams()?.nduss?.invoke().orEmpty()
    val uid = AdSdkInitializer.getParams()?.uid?.invoke().orEmpty()
    val response = ApiClient.createService(CommonParameters(nduss, uid), "", INativeApi::class.java, 0)
        .fetchUrl(url)
        .execute()
    with(HttpClientHolder) { response.applyYmeHeader() }
}
