/*
 * Builds a bid request that carries one impression for the given ad unit. For example,
 * createRequest("u") yields placementId "" and isRefresh false.
 */
package com.torsavio.united.international.ads.adx.helper

import com.torsavio.united.international.ads.adx.model.BidRequest
import com.torsavio.united.international.ads.adx.model.ImpData

fun createRequest(
    adUnit: String,
    placementId: String = "",
    isRefresh: Boolean = false,
): BidRequest {
    return BidRequest(
        impl = listOf(ImpData(adUnit = adUnit, placementId = placementId)),
        isRefresh = isRefresh
    )
}
