/*
 * Provides dnsServer, a blocking function that sends one Retrofit query to the dns.google resolve
 * endpoint and returns the raw response. The client shares one OkHttp instance with 60-second
 * timeouts.
 */
package com.jaldevel.drive.httpdns

import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * This is called on each dnsServer invocation, so every query builds a new Retrofit instance over
 * the shared client.
 */
private fun <T> buildService(classes: Class<T>): T {
    return Retrofit.Builder()
            .baseUrl("https://dns.google/")
            .client(httpClient)
            .addConverterFactory(gsonConverterFactory)
            .build()
            .create(classes)
}

private val gsonConverterFactory = GsonConverterFactory.create(
    Gson()
)

/**
 * DNS 解析最终使用的 http 请求
 */
private val httpClient = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

// DNS 解析服务
val dnsServer: (host: String, dnsType: Int) -> Response<DNSResponse> = { host, dnsType ->
    buildService(IHttpDNSApi::class.java)
            .resolve(host, dnsType).execute()
}
