package com.torsavio.united.international.ads.adx.model

import com.google.gson.annotations.SerializedName
import com.torsavio.united.international.ads.network.Response

/**
 * The ad server's answer (errno, errmsg, request_id) with its ad data, which is absent on failure.
 */
class AdxResponse(
    @SerializedName("data")
    val data: AdxData? = null
) : Response() {

    /** True when the answer carries a bid seat or a direct ad to show. */
    fun isNotEmpty(): Boolean = data?.hasAd() == true
}
