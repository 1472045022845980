package com.cyviren.compass.network.request

import okhttp3.Interceptor
import okhttp3.Response

/**
 * The last of [RetrofitApiFactory]'s interceptors, nearest the network. The response goes back
 * unchanged: [com.jaldevel.drive.network.base.ResponseParser] reads the HTTP status, the body and
 * its "yme" header, and the jobs read the server's errno.
 */
class ResponseInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
