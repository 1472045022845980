/*
 * Retrofit declaration of the tag-configuration GET; the base path is supplied where the service
 * is created.
 */
package com.cyviren.compass.cloudimage.domain.job.server

import com.cyviren.compass.cloudimage.tag.domain.job.server.response.ImageTagConfigResponse
import com.cyviren.compass.response.ListResponse
import retrofit2.Call
import retrofit2.http.GET

interface IApi {
    @GET("getconfig")
    fun getTagConfig(): Call<ListResponse<ImageTagConfigResponse>>
}
