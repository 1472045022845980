/*
 * Retrofit declaration of a GET to relatedreco that passes country and content as query
 * parameters. It returns a Call that has not run yet and holds a RecommendVideoResponse.
 */
package com.jaldevel.drive.ui.preview.video.recommend

import com.jaldevel.drive.ui.preview.video.recommend.response.RecommendVideoResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 推荐 Web接口
 */
interface IRecommendApi {
    @GET("relatedreco")
    fun getRecommendVideos(@Query("country") country: String, @Query("content") content: String): Call<RecommendVideoResponse>
}
