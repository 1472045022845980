/*
 * Retrofit endpoint for a static JSON host list wrapped in ApiResponse.
 */
package com.cyviren.compass.debug.fe.server

import com.cyviren.compass.response.ApiResponse

import retrofit2.Call
import retrofit2.http.GET

interface ITaskApi {
    @GET("/fe-opera-static/map-remote/api.json")
    fun fetchHosts(): Call<ApiResponse<List<String>>>
}
