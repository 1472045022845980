/*
 * Mirrors a WebView request with an OkHttp HEAD call, learning its status and headers without
 * fetching a body, then reports a WebHttpResource to the listener. shouldInterceptRequest returns
 * at once, and the probe runs later on an IO coroutine. Only http or https GET requests are
 * probed. Any other request is reported straight away with just its URL, method, redirect flag and
 * request headers. If a probe fails, nothing is reported for that request.
 */
package com.jaldevel.drive.sniffer.webview

import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import androidx.annotation.RequiresApi
import com.jaldevel.drive.sniffer.http.WebHttpResource
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Headers
import okhttp3.Headers.Companion.toHeaders
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.util.HashMap

@Tag("RequestInterceptor")
class RequestInterceptor(
    private val scope: CoroutineScope,
    private val okHttpClient: OkHttpClient,
    private val onInterceptResourceListener: (WebHttpResource) -> Unit
) {
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun shouldInterceptRequest(request: WebResourceRequest): WebResourceResponse? {
        // Launching instead of blocking frees the caller at once. Returning null lets the WebView
        // load the resource itself, so the probe is an extra request made in parallel.
        scope.launch(Dispatchers.IO) {
            probeResource(request)
        }
        return null
    }

    private fun probeResource(request: WebResourceRequest) {
        val url = request.url.toString()
        // toHeaders throws on names or values it rejects. The request is still probed, with empty
        // headers instead.
        val webHeaders = kotlin.runCatching {
            request.requestHeaders.toHeaders()
        }.getOrNull() ?: emptyMap<String, String>().toHeaders()

        val scheme = request.url.scheme.orEmpty()
        val method = request.method
        // Scheme and method are compared ignoring case. For example, "HTTPS" with "GET" is probed,
        // while a POST to https or a data: URL goes to the else branch.
        if ((scheme.equals("http", ignoreCase = true) ||
                            scheme.equals("https", ignoreCase = true)) &&
            "get".equals(request.method, ignoreCase = true)) {

            val okRequest = Request.Builder()
                .url(url)
                .headers(webHeaders)
                .method("HEAD", null)
                .build()
            try {
                // Closing right away releases the connection. Code, message and headers remain
                // readable afterwards because no body is read.
                val response = okHttpClient.newCall(okRequest).execute().also {
                    it.close()
                    logResponse(it)
                }
                // A repeated header collapses to a single entry here, because headers[name]
                // returns only the last value.
                val hashMap: HashMap<String, String> = HashMap()
                response.headers.names().forEach {
                    response.headers[it]?.let { value ->
                        hashMap[it] = value
                    }
                }
                // WebResourceRequest.isRedirect exists only from API 24 (N), so older devices
                // always report false.
                val isRedirect = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    request.isRedirect
                } else {
                    false
                }
                // If toHeaders rejects a collected name or value, responseHeaders is null instead
                // of the whole report failing.
                val header = kotlin.runCatching {
                    hashMap.toHeaders()
                }.getOrNull()
                // Runs on the IO thread, so the listener must switch threads itself, as Detector
                // does.
                onInterceptResourceListener.invoke(
                    WebHttpResource(
                        url = url,
                        method = method,
                        statusCode = response.code,
                        message = response.message,
                        isRedirect = isRedirect,
                        requestHeaders = webHeaders,
                        responseHeaders = header)
                )
            } catch (e: Exception) {
                // Any failure, such as a malformed URL, a timeout or a network error, is only
                // printed, and this resource is never reported.
                e.printStackTrace()
            }
        } else {
            val isRedirect = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                request.isRedirect
            } else {
                false
            }
            onInterceptResourceListener.invoke(
                WebHttpResource(
                    url = url,
                    method = method,
                    isRedirect = isRedirect,
                    requestHeaders = webHeaders
                )
            )
        }
    }

    /**
     * Writes the request URL and headers, then the response status and headers, under the
     * "web_client" tag. Responses with a 2xx code are logged at debug level, and all others at
     * error level.
     */
    private fun logResponse(response: Response) {
        ("RequestInterceptor : >>>>>>>>>>>>> Request: \n" +
                "url = ${response.request.url} \n" +
                "header = \n${response.request.headers}").d("web_client")
        val responseLog = "RequestInterceptor : <<<<<<<<<<<<< Response Header: \n" +
                "url = ${response.request.url} \n" +
                "code = ${response.code} \n" +
                "isRedirect = ${response.isRedirect}" + "\n" +
                "message = " + (response.message ?: response.code.toString()) + "\n" +
                response.headers.toString()
        if (response.isSuccessful) {
            responseLog.d("web_client")
        } else {
            responseLog.e("web_client")
        }
    }
}
