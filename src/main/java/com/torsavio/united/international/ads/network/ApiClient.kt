/*
 * Builds Retrofit service implementations that share one OkHttp client and one Gson converter.
 * createService is createServiceWithInterceptors with no extra interceptors. It resolves the base
 * URL and derives a client from HttpClientHolder. That client runs the common-parameter
 * interceptor first, the caller's interceptors next and the retry interceptor last. A new Retrofit
 * instance is built on each call.
 */
package com.torsavio.united.international.ads.network

import com.google.gson.Gson
import com.torsavio.united.international.ads.init.AdSdkInitializer
import okhttp3.Interceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    /**
     * Lazy, so declaring it before gson is fine: gson is created on the factory's first access.
     */
    private val converterFactory by lazy { GsonConverterFactory.create(gson) }
    private val gson by lazy { Gson() }

    fun <K : Any> createService(
        commonParameters: CommonParameters,
        path: String,
        clazz: Class<K>,
        retryCount: Int
    ): K {
        return createServiceWithInterceptors(commonParameters, emptyList(), path, clazz, retryCount)
    }

    fun <K : Any> createServiceWithInterceptors(
        commonParameters: CommonParameters,
        interceptors: List<Interceptor>,
        path: String,
        clazz: Class<K>,
        retryCount: Int
    ): K {
        // A path starting with "http" is used as the whole base URL; any other path is appended to
        // the configured domain or the default host. Retrofit rejects a base URL that does not end
        // in a slash, so the result must end with one.
        val url = if (path.startsWith("http")) {
            path
        } else {
            (AdSdkInitializer.params?.domain ?: "https://www.ads-api.example") + path
        }

        val finalInterceptors = ArrayList<Interceptor>()
        finalInterceptors.addAll(interceptors)
        finalInterceptors.add(RetryCountInterceptor(retryCount))

        val bd =
            Retrofit.Builder().baseUrl(url).client(HttpClientHolder.client.newBuilder().apply {
                addInterceptor(CommonParametersInterceptor(commonParameters))
                finalInterceptors.forEach {
                    addInterceptor(it)
                }
            }.build())
                .addConverterFactory(converterFactory).build()
        return bd.create(clazz)
    }
}
