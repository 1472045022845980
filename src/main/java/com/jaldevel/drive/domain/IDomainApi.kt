/*
 * Retrofit interface with one GET call that fetches the domain configuration JSON.
 */
package com.jaldevel.drive.domain

import retrofit2.Call
import retrofit2.http.GET

interface IDomainApi {

    @GET("general-conf/coco-domain.json")
    fun getDomainConfig(): Call<DomainConfigResponse>
}
