/*
 * Builds a new Retrofit client with a Gson converter on each createApi call, so every returned
 * service decodes JSON bodies against the given base URL.
 */
package com.jaldevel.drive.sniffer.domain.job.server

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitSnifferApiFactory : ISnifferApiFactory {

    override fun createApi(clz: Class<ISnifferApi>, url: String): ISnifferApi {
        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(url)
            .build()
            .create(clz)
    }
}
