/*
 * Retrofit endpoints for radar cards, relative to the base path the caller supplies: a GET that
 * fetches cards and a POST sending share_id and share_uk as query parameters.
 */
package com.cyviren.compass.radar.server

import com.jaldevel.drive.network.base.Response
import com.cyviren.compass.radar.domain.RadarResultResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface IRadarApi {

    /**
     * Returns an unexecuted Call, so the caller chooses between a synchronous and an asynchronous
     * run.
     */
    @GET("getradarcard")
    fun getRadarCard() : Call<RadarResultResponse>

    //扫雷卡片，统计翻牌成功数据
    @POST("storecardstate")
    fun storeCardState(@Query("share_id") shareId: Long, @Query("share_uk") shareUk: Long) : Call<Response>
}
