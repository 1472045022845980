/*
 * Builds Retrofit service proxies that resolve relative paths against FeHostConfig's base URL and
 * share one Gson converter. createApiWithInterceptors derives a per-call client that runs
 * CommonParamsInterceptor first, then the caller's interceptors, then the retry, debug-host and
 * response interceptors. Because they run in that order, each later interceptor sees the request
 * the earlier ones rewrote. createService uses the shared client unchanged.
 */
package com.cyviren.compass.network.request

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.IApiFactory
import com.google.gson.Gson
import com.cyviren.compass.business.paths.FeHostConfig
// The retry interceptor of this layer: it tags the request with its attempt number (readTimeOut).
import com.torsavio.united.international.ads.network.RetryCountInterceptor
import okhttp3.Interceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit powered [IApiFactory]
 * 对 Retrofit 支持
 */

object RetrofitApiFactory : IApiFactory {
    /** The factory itself, under the name its callers use (e.g. for ResponseParser.setFactory). */
    @JvmStatic
    val instance: RetrofitApiFactory
        get() = this

    private val gson = Gson()
    private val gsonConverterFactory = GsonConverterFactory.create(gson)

    override fun <K : Any> createApiWithInterceptors(
        commonParameters: CommonParameters,
        interceptors: List<Interceptor>,
        path: String,
        clazz: Class<K>,
        readTimeOut: Int
    ): K {
        // A path starting with "http" is used as the whole base URL; any other path loses one
        // leading slash and is appended to the base URL, so "/api/" becomes base + "api/".
        // Retrofit rejects a base URL that does not end in "/".
        var fullPath = if (path.startsWith("http")) {
            path
        } else {
            FeHostConfig.getBaseUrl() + path.removePrefix("/")
        }

        // 增加缺省拦截器
        val allInterceptors = ArrayList<Interceptor>()
        allInterceptors.addAll(interceptors)
        allInterceptors.add(RetryCountInterceptor(readTimeOut))
        allInterceptors.add(DebugHostInterceptor())
        allInterceptors.add(ResponseInterceptor())

        val builder = Retrofit.Builder().baseUrl(fullPath)
        // newBuilder shares the shared client's connection pool and dispatcher and copies its
        // 60-second timeouts, without changing the shared client itself.
        val client = getClient().newBuilder()
        client.addInterceptor(CommonParamsInterceptor(commonParameters))
        allInterceptors.forEach { interceptor ->
            client.addInterceptor(interceptor)
        }
        return builder.client(client.build())
            .addConverterFactory(gsonConverterFactory)
            .build()
            .create(clazz)
    }


    fun <K : Any> createService(path: String, clazz: Class<K>): K {
        val url = if (path.startsWith("http")) {
            path
        } else {
            FeHostConfig.getBaseUrl() + path.removePrefix("/")
        }
        return Retrofit.Builder().baseUrl(url)
            .client(getClient())
            .addConverterFactory(gsonConverterFactory)
            .build()
            .create(clazz)
    }

}
