/*
 * Retrofit declaration of a paged GET to list for a share, given page, page size, share id, uk,
 * directory, sign and timestamp. Results are sorted by name in ascending order unless by and order
 * are passed.
 */
package com.jaldevel.drive.ui.preview.video.recommend

import com.jaldevel.drive.ui.preview.video.recommend.response.SerialResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 分享文件列表
 */
interface IShareApi {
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
