package com.torsavio.united.international.ads.cache

/** One cached ad answer of an ad unit, valid until [expiredTimeMillis] (epoch ms). */
data class AdCacheEntry(
    val adCacheId: String,
    val expiredTimeMillis: Long,
    val adUnitId: String,
    val jsonContent: String
) {
    /** The answer's JSON, as AdRequestTask reads it. */
    val json: String get() = jsonContent

    /** The entry's id, as AdRequestTask reads it. */
    val cacheId: String get() = adCacheId
}
