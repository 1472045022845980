/*
 * Retrofit service for the sniffer's two server calls. The first is a form-encoded POST to the
 * relative path parse. The second is a GET whose target is given per call.
 */
package com.jaldevel.drive.sniffer.domain.job.server

import com.jaldevel.drive.sniffer.domain.job.server.response.JsConfigResponse
import com.jaldevel.drive.sniffer.domain.job.server.response.VideoParseResponse

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Sniffer 相关的服务端接口
 */
interface ISnifferApi {

    @POST("parse")
    @FormUrlEncoded
    fun parseVideoUrl(
        @Field("link") url: String,
        @Field("from") from: String = "terabox_search",
    ): Call<VideoParseResponse?>

    @GET
    fun fetchJsConfig(@Url url: String): Call<JsConfigResponse?>

}
