/*
 * Gson request body that pairs impression entries with device and user details and a refresh flag;
 * device and user default to newly built objects.
 */
package com.torsavio.united.international.ads.adx.model

import com.google.gson.annotations.SerializedName

data class BidRequest(
    @SerializedName(
        value = "imp_data"
    )
    private val impl: List<ImpData>,
    @SerializedName(
        value = "device",
    )
    private val device: DeviceInfo = DeviceInfo(),
    @SerializedName(
        value = "user"
    )
    private val user: UserInfo = UserInfo(),
    @SerializedName(
        value = "is_refresh"
    )
    private val isRefresh: Boolean
)
