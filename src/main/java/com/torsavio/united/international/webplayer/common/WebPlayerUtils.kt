/*
 * Supplies shared pieces for web player requests: one HTTP client, one coroutine scope, and
 * headers built from the device locale and WebView user agent. defaultHeaders reads the locale and
 * user agent again on each call, and mergeHeaders lets callers layer extra headers on top.
 */
package com.torsavio.united.international.webplayer.common

import android.os.Build
import android.webkit.WebSettings
import com.jaldevel.drive.kernel.BaseShellApplication
import com.cyviren.compass.network.request.getClient
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import okhttp3.Headers
import okhttp3.OkHttpClient
import java.util.Locale
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

object WebPlayerUtils {

private val httpClient = getClient()
/**
 * SupervisorJob stops one failed child from cancelling the scope or its siblings, and the handler
 * below drops every uncaught exception silently.
 */
private val scope: CoroutineScope =
    CoroutineScope(SupervisorJob() + ExceptionHandler())

private class ExceptionHandler :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) = Unit
}

fun Headers.mergeHeaders(that: Headers): Headers =
    Headers.Builder().apply {
        // Each name is read once and get returns its last value, so a repeated header keeps only
        // its last value; headers from that are appended, not replaced, so Accept: a, b merged
        // with Accept: c gives Accept: b and Accept: c.
        this@mergeHeaders.names().map { it to (this@mergeHeaders[it] ?: "") }.forEach { add(it.first, it.second) }
        that.names().map { it to (that[it] ?: "") }.forEach { add(it.first, it.second) }
    }.build()

fun defaultHeaders(): Headers = Headers.Builder().apply {
    add("origin", "https://m.youtube.com")
    add("Accept-Language", getAcceptLanguage())
    add("User-Agent", getUserAgent())
}.build()

fun getHttpClient(): OkHttpClient = httpClient

fun getScope(): CoroutineScope = scope

/**
 * An English, United States locale gives "en-US".
 */
fun getAcceptLanguage(): String =
    Locale.getDefault().language + "-" + Locale.getDefault().country

// 2132281256 is the channel URL format string resource
fun getChannelUrl(channelId: String): String =
    BaseShellApplication.getContext().getString(2132281256, channelId)

fun getUserAgent(): String {
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
        // Below API 17, the http.agent property is tried first, and a null or thrown result falls
        // back to the WebView default.
        runCatching { System.getProperty("http.agent") }.getOrNull() ?: WebSettings.getDefaultUserAgent(
            BaseShellApplication.getContext()
        )
    } else {
        WebSettings.getDefaultUserAgent(BaseShellApplication.getContext())
    }
}
}

/** [WebPlayerUtils.getUserAgent] for callers that import the function itself. */
fun getUserAgent(): String = WebPlayerUtils.getUserAgent()
