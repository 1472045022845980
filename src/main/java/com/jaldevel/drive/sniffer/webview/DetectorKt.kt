/*
 * Supplies one process-wide OkHttp client for probe requests. It is created lazily on the first
 * read of getWebViewRequestOkHttpClient, and every later read returns that same instance, which
 * shares cookies with the WebView through the CookieManager singleton.
 */
package com.jaldevel.drive.sniffer.webview

import android.webkit.CookieManager
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

private val lazyClient = lazy {
    val okClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .followRedirects(true)
        .followSslRedirects(true)
        .retryOnConnectionFailure(true)
    CookieManager.getInstance().let { CookieManager ->
        okClient.cookieJar(CookieJarImpl(CookieManager)).build()
    }
}

val getWebViewRequestOkHttpClient: OkHttpClient
    get() = webViewRequestOkHttpClient()

private fun webViewRequestOkHttpClient(): OkHttpClient {
    return lazyClient.value
}
