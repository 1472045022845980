/*
 * Retrofit interface that fetches a fixed JSON path whose response wraps a list of strings.
 */
package com.jaldevel.drive.debug.fe.server

import com.jaldevel.drive.response.ApiResponse
import retrofit2.Call
import retrofit2.http.GET

interface ITaskApi {

    @GET("/fe-opera-static/map-remote/api.json")
    fun fetchMapRemoteApi(): Call<ApiResponse<List<String>>>
}
