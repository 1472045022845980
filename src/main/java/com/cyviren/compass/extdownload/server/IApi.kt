/*
 * Retrofit endpoints whose full URL is given on each call: a GET for downloads and a multipart
 * POST that sends a list of parts for uploads.
 */
package com.cyviren.compass.extdownload.server

import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Streaming
import retrofit2.http.Url

interface IApi {

    /**
     * Streaming leaves the body unbuffered, so the caller reads it from the open response.
     */
    @Streaming
    @GET
    fun downloadFile(@Url url: String?): Call<ResponseBody>

    @Multipart
    @POST
    fun uploadFile(@Url url: String, @Part uploadFiles: MutableList<MultipartBody.Part>): Call<ResponseBody>
}
