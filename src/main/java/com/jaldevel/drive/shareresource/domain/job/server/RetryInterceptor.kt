/*
 * OkHttp interceptor that sends the same request repeatedly, returning the first successful
 * response and otherwise a synthetic 500 response with an empty JSON body.
 */
package com.jaldevel.drive.shareresource.domain.job.server

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

private const val SERVER_ERR_CODE = 500

/**
 * Retries the request up to [maxRetryCount] times until a successful response arrives;
 * otherwise answers with an empty server error response.
 */
internal class RetryInterceptor(private val maxRetryCount: Int = 3) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var response: Response? = null
        val request: Request = chain.request()
        // With the default of 3 this makes three attempts in total; a count of zero or less goes
        // straight to the 500.
        for (i in 0 until maxRetryCount) {
            // Any exception thrown by an attempt is swallowed, so the loop moves on.
            runCatching {
                response = chain.proceed(request)
                if (response?.isSuccessful == true) {
                    return response as Response
                }
                // Each unsuccessful response is closed before the next attempt.
                response?.close()
            }
        }
        return Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .code(SERVER_ERR_CODE)
            .message("")
            .body(ResponseBody.create(MediaType.get("application/json; charset=utf-8"), ""))
            .build()
    }
}
