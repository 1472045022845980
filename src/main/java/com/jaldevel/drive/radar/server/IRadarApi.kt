/*
 * Retrofit interface with two endpoints: a GET that returns the radar card result, and a POST that
 * sends a share id and share uk as query parameters.
 */
package com.jaldevel.drive.radar.server

import com.jaldevel.drive.network.base.Response
import com.jaldevel.drive.radar.domain.RadarResultResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface IRadarApi {
    @GET("getradarcard")
    fun getRadarCard(): Call<RadarResultResponse>

    @POST("storecardstate")
    fun storeCardState(
        @Query("share_id") shareId: Long,
        @Query("share_uk") shareUk: Long
    ): Call<Response>
}
