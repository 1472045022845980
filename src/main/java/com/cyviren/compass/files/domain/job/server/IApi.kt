/*
 * Declares the Retrofit endpoint that asks the server for file metadata by ids or target paths.
 */
package com.cyviren.compass.files.domain.job.server

import com.cyviren.compass.files.domain.job.server.response.MediaFileMetaResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface IApi {

    /**
     * Query values arrive already JSON-encoded; a null parameter is left out of the request, and
     * media is always "1".
     */
    @GET("filemetas")
    fun getFileMetas(
        @Query("fsids") fsids: String?,
        @Query("target") fileUrls: String?,
        @Query("hidden") hidden: String? = null,
        @Query("dlink") dlink: String? = null,
        @Query("media") media: String = "1"
    ): Call<MediaFileMetaResponse>
}
