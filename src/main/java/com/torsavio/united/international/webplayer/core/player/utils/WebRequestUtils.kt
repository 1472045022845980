package com.torsavio.united.international.webplayer.core.player.utils

import android.webkit.WebResourceRequest
import java.net.HttpURLConnection
import java.net.URL

object WebRequestUtils {
    /**
     * Fetches what a WebView asked for, with the request's method and headers, as UTF-8 text.
     * Throws on a network failure or an answer other than 2xx.
     */
    @JvmStatic
    fun fetchAsString(request: WebResourceRequest): String {
        val connection = URL(request.url.toString()).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = request.method ?: "GET"
            request.requestHeaders?.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            val code = connection.responseCode
            if (code !in 200..299) throw java.io.IOException("HTTP $code for ${request.url}")
            return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally {
            connection.disconnect()
        }
    }
}
