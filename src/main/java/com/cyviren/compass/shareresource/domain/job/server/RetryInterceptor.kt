/*
 * Retries a request up to maxRetryCount times inside an OkHttp chain. If no attempt succeeds, it
 * returns a synthetic 500 response instead of throwing.
 */
package com.cyviren.compass.shareresource.domain.job.server

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.io.IOException

private const val SERVER_ERR_CODE = 500

class RetryInterceptor(private val maxRetryCount: Int = 3) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Failed status codes and exceptions thrown by proceed both count as attempts. A
        // maxRetryCount of 0 or less goes straight to the 500.
        repeat(maxRetryCount) {
            runCatching {
                val response = chain.proceed(request)
                if (response.isSuccessful) {
                    // repeat and runCatching are inline, so this return exits intercept itself.
                    return response
                }
                // Releases the failed response before the next attempt.
                response.close()
            }.getOrNull()
        }
        val responseMediaType = "application/json; charset=utf-8".toMediaType()
        // Callers get an ordinary unsuccessful response with an empty JSON-typed body.
        return Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(SERVER_ERR_CODE)
            .message("").body("".toResponseBody(responseMediaType)).build()

    }
}
