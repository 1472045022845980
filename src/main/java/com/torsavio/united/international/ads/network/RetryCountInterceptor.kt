/*
 * OkHttp interceptor that adds a wp_retry_num query parameter holding the configured count to each
 * request. It leaves the URL unchanged when the URL already has a non-empty value for it or when
 * the count is zero or negative.
 */
package com.torsavio.united.international.ads.network

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class RetryCountInterceptor(private val retryCount: Int) : Interceptor {

    private fun addRetryParam(request: Request): Request {

        val requestBuilder = request.newBuilder()

        val realUrl = request.url

        val originRetry = realUrl.queryParameter("wp_retry_num")
        if (originRetry.isNullOrEmpty() && retryCount > 0) {
            val newUrl = realUrl.newBuilder()
                .addQueryParameter("wp_retry_num", retryCount.toString())
                .build()
            requestBuilder.url(newUrl)
        }


        return requestBuilder.build()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(addRetryParam(chain.request()))
    }


}
