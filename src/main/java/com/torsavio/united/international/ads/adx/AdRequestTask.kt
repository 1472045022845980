/*
 * Base Runnable for ad requests that stores AdxResponse objects as Gson JSON in an
 * AdCacheRepository, which is built lazily on the ad context. cacheResponse serialises a non-empty
 * response together with an absolute expiry time. getCachedResponse polls a cached entry back,
 * parses it and stamps its cache id into the data.
 */
package com.torsavio.united.international.ads.adx

import com.google.gson.Gson
import com.torsavio.kotlin.extension.e
import com.torsavio.united.international.ads.adx.model.AdxResponse
import com.torsavio.united.international.ads.adx.model.DirectAdResponse
import com.torsavio.united.international.ads.adx.model.RtbSeat
import com.torsavio.united.international.ads.cache.AdCacheRepository

internal abstract class AdRequestTask : Runnable {

    private val adCacheRepository by lazy {
        AdCacheRepository(AdxGlobal.getAppContext())
    }

    /**
     * Returns null when nothing is cached, the JSON is null or cannot be parsed, or the response
     * has no data.
     */
    fun getCachedResponse(adUnit: String): AdxResponse? {
        val cache = adCacheRepository.pollCache(adUnit) ?: return null
        return cache.json?.let { json ->
            val response: AdxResponse? = try {
                Gson().fromJson(json, AdxResponse::class.java)
            } catch (e: Exception) {
                e.e()
                null
            }
            response ?: return null
            response.data ?: return null
            response.data!!.cacheId = cache.cacheId
            response
        }
    }

    /**
     * Returns the saveCache result, or an empty string when the response is empty or an RTB ad
     * lacks adExpire.
     */
    fun cacheResponse(adUnit: String, response: AdxResponse): String {
        val json = Gson().toJson(response)
        if (json.isNullOrBlank()) return ""
        if (!response.isNotEmpty()) return ""
        val directAd: DirectAdResponse? = response.data?.directAd
        val rtbSeat: RtbSeat? = response.data?.rtbSeat?.firstOrNull()
        // 先判断广告有效期
        val adExpireTime = if (directAd != null) {
            Int.MAX_VALUE.toLong()
        } else {
            val adExpire = rtbSeat?.adExpire ?: return ""
            adExpire * 1000L
        }
        // Expiry is absolute: an adExpire of 300 gives now plus 300000 ms, and a direct ad gives
        // now plus Int.MAX_VALUE ms.
        val finalCurrentTime = System.currentTimeMillis() + adExpireTime
        // 缓存广告
        return adCacheRepository.saveCache(true, adUnit, json, finalCurrentTime)
    }
}
