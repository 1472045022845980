/*
 * Holds one observed HTTP exchange along with its request and response headers. Content type,
 * content length and referer are each computed lazily, once per instance, by reading the response
 * headers first and falling back to the request headers. The charset lookup reads only the
 * response headers. Missing values end up as empty strings or 0.
 */
package com.jaldevel.drive.sniffer.http

import okhttp3.Headers

data class WebHttpResource(
    val url: String,
    private val method: String,
    private val statusCode: Int = -1,
    private val message: String = "",
    private val isRedirect: Boolean = false,
    val requestHeaders: Headers,
    val responseHeaders: Headers? = null,
    private val requestTime: Long = System.currentTimeMillis()
) {

    private val contentTypeLazy by lazy {
        // Keeps only the text before the first ";", so "text/html; charset=utf-8" gives
        // "text/html".
        responseHeaders?.get(HttpResponseHeaderType.CONTENT_TYPE.headerName).extractMimeType()
            ?: requestHeaders[HttpResponseHeaderType.CONTENT_TYPE.headerName].extractMimeType() ?: ""
    }

    private val contentLengthLazy by lazy {
        val lengthStr =
            responseHeaders?.get(HttpResponseHeaderType.CONTENT_LENGTH.headerName) ?: requestHeaders[HttpResponseHeaderType.CONTENT_LENGTH.headerName] ?: ""
        // An absent or non-numeric header gives 0.
        lengthStr.toLongOrNull() ?: 0L
    }

    private val charsetLazy by lazy {
        // Any Content-Encoding header yields a non-null result, even an empty one, so Content-Type
        // is consulted only when Content-Encoding is absent.
        responseHeaders?.get(HttpResponseHeaderType.CONTENT_ENCODING.headerName).extractCharset()
            ?: responseHeaders?.get(HttpResponseHeaderType.CONTENT_TYPE.headerName).extractCharset() ?: ""
    }

    private val refererLazy by lazy {
        responseHeaders?.get(HttpRequestHeaderType.REFERER.headerName)
            ?: requestHeaders[HttpRequestHeaderType.REFERER.headerName] ?: ""
    }

    val contentLength: Long get() = contentLengthLazy

    val contentType: String get() = contentTypeLazy

    val referer: String get() = refererLazy

    private fun String?.extractCharset(): String? {
        return this?.charsetFromParams()
    }

    private fun String.charsetFromParams(): String {
        // Only the second ";" segment is read, and its key is not checked: "text/html;
        // charset=utf-8" gives " charset=utf-8", then "utf-8".
        return this.split(";").takeIf { it.size > 1 }?.let {
            val target = it[1]
            if (target.contains("=")) {
                target.substring(target.indexOf("=") + 1)
            } else {
                ""
            }
        } ?: ""
    }

    private fun String?.extractMimeType() = this?.mainValue()

    private fun String.mainValue(): String {
        return split(";")[0]
    }
}
