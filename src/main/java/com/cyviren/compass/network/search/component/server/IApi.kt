package com.cyviren.compass.network.search.component.server

import com.cyviren.compass.network.search.component.server.response.ResMatchByUrlResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The resource-match calls of the network search: which shared resource a web page or a sniffed
 * video belongs to. Paths resolve against "/api/resource/".
 */
internal interface IApi {

    /** Matches the resource by the page's url. */
    @GET("matchbyurl")
    fun matchByUrl(
        @Query("source_type") sourceType: Int,
        @Query("url") url: String
    ): Call<ResMatchByUrlResponse>

    /** Matches the resource by a media feature (its name) and its length in milliseconds. */
    @GET("matchbyfeature")
    fun matchByFeature(
        @Query("source_type") sourceType: Int,
        @Query("feature_key") featureKey: String,
        @Query("duration") durationMs: Long
    ): Call<ResMatchByUrlResponse>
}
