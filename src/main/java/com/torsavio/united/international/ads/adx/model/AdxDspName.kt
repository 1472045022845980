package com.torsavio.united.international.ads.adx.model

/**
 * Network names that the exchange reports for an ad that did not come from a bid seat's network.
 */
enum class AdxDspName(val networkName: String) {
    /** The exchange's own direct ad (DirectAdResponse). */
    DIRECT_AD("direct_ad")
}
