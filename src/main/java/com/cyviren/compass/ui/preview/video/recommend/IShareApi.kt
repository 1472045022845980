/*
 * Declares a Retrofit call that fetches one page of a shared directory listing, identified by
 * share id, uk, dir, sign and timestamp.
 */
package com.cyviren.compass.ui.preview.video.recommend

import com.cyviren.compass.ui.preview.video.recommend.response.SerialResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface IShareApi {
    /**
     * Unless the caller overrides them, results are sorted by name in ascending order.
     */
    @GET("list")
    fun getSerialList(
        @Query("page") page: Int,
        @Query("num") pageSize: Int,
        @Query("shareid") shareId: String,
        @Query("uk") uk: String,
        @Query("dir") dir: String,
        @Query("sign") sign: String,
        @Query("timestamp") timeStamp: String,
        @Query("by") by: String = "name",
        @Query("order") order: String = "asc"
    ): Call<SerialResponse>
}
