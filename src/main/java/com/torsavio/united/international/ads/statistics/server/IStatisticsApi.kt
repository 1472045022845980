/*
 * Retrofit contract that POSTs a JSON array of statistic records to report and yields an
 * AdxResponse call.
 */
package com.torsavio.united.international.ads.statistics.server

import com.google.gson.JsonArray
import com.torsavio.united.international.ads.adx.model.AdxResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface IStatisticsApi {
    @POST("report")
    fun report(@Body data: JsonArray): Call<AdxResponse>
}
