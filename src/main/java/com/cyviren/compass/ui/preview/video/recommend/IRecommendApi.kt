/*
 * Declares a Retrofit call to the relatedreco endpoint that returns related recommended videos for
 * a country and a content string.
 */
package com.cyviren.compass.ui.preview.video.recommend

import com.cyviren.compass.ui.preview.video.recommend.response.RecommendVideoResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface IRecommendApi {
    @GET("relatedreco")
    fun getRelatedVideos(
        @Query("country") country: String,
        @Query("content") content: String
    ): Call<RecommendVideoResponse>
}
