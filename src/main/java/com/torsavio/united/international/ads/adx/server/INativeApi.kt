/*
 * Declares the Retrofit endpoints used by the ad exchange code: a POST that sends a BidRequest
 * body to getad, a GET to adxcallback that carries reward details as query parameters, and a GET
 * to a caller-supplied URL. Each method returns a Call, which the functions in Server.kt execute
 * synchronously.
 */
package com.torsavio.united.international.ads.adx.server

import com.torsavio.united.international.ads.adx.model.AdxResponse
import com.torsavio.united.international.ads.adx.model.BidRequest
import com.torsavio.united.international.ads.init.AdSdkInitializer
import com.torsavio.united.international.ads.network.Response
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

internal interface INativeApi {

    @POST("getad")
    fun getAd(@Body adxRequest: BidRequest): Call<AdxResponse>

    /**
     * When a caller leaves out user_uid, Kotlin evaluates AdSdkInitializer.getUserId() at that
     * call, so each request carries the current id.
     */
    @GET("adxcallback")
    fun getUserReward(
        @Query("ad_unit_id") adUnitId: String,
        @Query("transaction_id") transactionId: String,
        @Query("placement") placement: String,
        @Query("custom_data") customData: String,
        @Query("user_uid") userUid: String = AdSdkInitializer.getUserId()
    ): Call<AdxResponse>

    @GET
    fun fetchUrl(@Url url: String): Call<Response>
}
