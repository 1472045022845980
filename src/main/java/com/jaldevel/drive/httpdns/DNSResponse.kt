package com.jaldevel.drive.httpdns

import com.google.gson.annotations.SerializedName

/**
 * The JSON answer of a DNS-over-HTTPS resolve call: its status (0 is NOERROR) and answer rows.
 */
data class DNSResponse(
    @SerializedName("Status") val status: Int? = null,
    @SerializedName("Answer") val answer: List<DNSAnswerResponse>? = null
)

/** One answer row: its record type (1 is A, 28 is AAAA) and the address. */
data class DNSAnswerResponse(
    @SerializedName("name") val name: String = "",
    @SerializedName("type") val type: Int = 0,
    @SerializedName("data") val data: String = ""
)
