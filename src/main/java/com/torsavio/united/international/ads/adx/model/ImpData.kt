/*
 * Gson model of one impression entry, pairing an ad unit with a placement id.
 */
package com.torsavio.united.international.ads.adx.model

import com.google.gson.annotations.SerializedName

data class ImpData(
    @SerializedName(
        value = "ad_unit"
    )
    private val adUnit: String,
    @SerializedName(
        value = "placement_id"
    )
    private val placementId: String
)
