/*
 * Retrofit endpoints for the ad backend: getconfig fetches the ad configuration and consume spends
 * a download reward, each returning a Call of ApiResponse.
 */
package com.cyviren.compass.ads.server

import com.cyviren.compass.ads.respone.AdConfigResponse
import com.cyviren.compass.ads.respone.DownloadRewardResponse
import com.cyviren.compass.response.ApiResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

internal interface IApi {
    @GET("getconfig")
    fun getAdConfig(): Call<ApiResponse<AdConfigResponse>>

    /**
     * @param ptype  会员类型，可不传，默认为3
     */
    @GET("consume")
    fun consume(
        @Query("ptype") ptype: String = "3"
    ): Call<ApiResponse<DownloadRewardResponse>>
}
