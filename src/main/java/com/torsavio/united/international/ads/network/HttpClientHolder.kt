/*
 * Holds the single OkHttp client behind every ApiClient service, plus an extension that copies the
 * "yme" response header onto a parsed body. The client is built once, on first access of the
 * object, with 60-second timeouts. A custom DNS from AdSdkInitializer.params is used only if those
 * params are set by then.
 */
package com.torsavio.united.international.ads.network

import com.torsavio.united.international.ads.init.AdSdkInitializer
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

object HttpClientHolder {

    val client: OkHttpClient

    init {
        client = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .apply {
                val networkConfig = AdSdkInitializer.params?.httpDnsOptions
                if (networkConfig != null) {
                    // If reading the configured dns throws, the default resolver is kept.
                    runCatching { networkConfig.dns }.getOrNull()?.let { dns(it) }
                }
            }.build()
    }

    fun <T : BaseResponse> retrofit2.Response<T>.applyYmeHeader(): T? {
       // A missing header gives an empty string; a null body returns null.
       val yme =  headers()["yme"] ?: ""
        return body()?.apply {
            this.headerYme = yme
        }
    }
}
