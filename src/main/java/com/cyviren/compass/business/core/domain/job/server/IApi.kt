/*
 * Declares the Retrofit endpoint that fetches system configuration for a JSON-encoded list of
 * category keys and a language.
 */
package com.cyviren.compass.business.core.domain.job.server

import com.cyviren.compass.business.core.domain.job.server.response.ConfigResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface IApi {
    @GET("getsyscfg")
    fun getSysConfig(
        @Query("cfg_category_keys") cfgCategoryKey: String,
        @Query("language_type") languageType: String
    ): Call<ConfigResponse>
}
