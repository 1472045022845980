/*
 * Blocking network and media helpers for the sniffer, sharing one OkHttpClient. Raw probes and
 * script downloads use that client directly, while JSON endpoints use a Retrofit service that the
 * SnifferManager factory builds on each call. probeResource turns a GET into a WebHttpResource
 * with copied headers, and extractResourceItem reads media metadata into a ResourceItem.
 */
package com.jaldevel.drive.sniffer.domain.job.server

import android.media.MediaMetadataRetriever

import com.cyviren.compass.business.paths.AppConfig
import com.jaldevel.drive.sniffer.SnifferManager
import com.jaldevel.drive.sniffer.domain.job.server.response.JsConfigResponse
import com.jaldevel.drive.sniffer.domain.job.server.response.VideoParseResponse
import com.jaldevel.drive.sniffer.http.WebHttpResource
import com.jaldevel.drive.sniffer.model.ResourceItem
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d

import okhttp3.Headers
import okhttp3.Headers.Companion.toHeaders
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * One client serves every request here and also backs httpClientInstance, so they share its
 * connection pool.
 */
private val httpClient = OkHttpClient.Builder().build()

// 用于测试是否可用
private val detectServerFn: (String) -> Response = {
    httpClient.newCall(
        Request.Builder().url(it).build()
    ).execute()
}

/**
 * The returned Response is left open, so whoever calls it must close it, as probeResource does.
 */
val detectServer get() = detectServerFn

/**
 * Text is returned only for 2xx responses, and use closes the response either way; network errors
 * from execute propagate to the caller.
 */
private val jsFn: (String) -> String? = {
    httpClient.newCall(
        Request.Builder().url(it).build()
    ).execute().use { response ->
        if (response.isSuccessful) response.body?.charStream()?.readText() else null
    }
}

fun getJs(url: String): String? = jsFn(url)

private val jsConfigFn: () -> JsConfigResponse? = {
    SnifferManager.getApiFactory()
        .createApi(
            ISnifferApi::class.java,
            AppConfig.getBaseUrl()
        )
        .fetchJsConfig("${AppConfig.getCdnHost()}/libs/sniffer-v2/config.json")
        .execute().body()
}

fun getJsConfig(): JsConfigResponse? = jsConfigFn()

val httpClientInstance: OkHttpClient get() = httpClient

val noAdsScriptUrl get() = "${AppConfig.getCdnHost()}/libs/sniffer-no-ads/noads.min.js"

/**
 * The trailing slash makes Retrofit resolve the relative path parse to .../api/thirdvideo/parse.
 */
private val parseThirdVideoFn: (String) -> VideoParseResponse? = {
    SnifferManager.getApiFactory().createApi(
        ISnifferApi::class.java,
        "${AppConfig.getBaseUrl()}/api/thirdvideo/"
    ).parseVideoUrl(it).execute().body()
}

val parseThirdVideo get() = parseThirdVideoFn

@Suppress("TooGenericExceptionCaught", "PrintStackTrace")
@Tag("Sniffer")
fun probeResource(url: String): WebHttpResource? {
    // Network failures and invalid URLs both throw, and both become null here.
    val response = runCatching { detectServer(url) }.getOrNull()
    if (response == null || !response.isSuccessful) {
        response?.close()
        return null
    }
    val requestHeaders = HashMap<String, String>()
    // response.request is the request behind the final response, so after a redirect these are its
    // headers; each name keeps only its last value.
    response.request.headers.names().forEach { key ->
        response.request.headers[key]?.let { value ->
            requestHeaders[key] = value
        }
    }
    val responseHeaders = HashMap<String, String>()
    response.headers.names().forEach { key ->
        response.headers[key]?.let { value ->
            responseHeaders[key] = value
        }
    }
    // The body is never read, and request, code and message stay usable after close.
    response.close()
    // toHeaders throws on invalid names or values, so request headers fall back to empty and
    // response headers to null.
    return WebHttpResource(
        url,
        response.request.method,
        response.code,
        response.message,
        false,
        runCatching { requestHeaders.toHeaders() }.getOrNull() ?: emptyMap<String, String>().toHeaders(),
        runCatching { responseHeaders.toHeaders() }.getOrNull()
    )
}

@Suppress("TooGenericExceptionCaught", "PrintStackTrace")
@Tag("Sniffer")
fun extractResourceItem(url: String): ResourceItem? {
    val retriever = MediaMetadataRetriever()
    return try {
        // Any failure from setDataSource or the reads below lands in the catch and yields null,
        // and finally always releases the retriever.
        retriever.setDataSource(url, mutableMapOf())
        val typeValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
            ?.takeIf { it.isNotBlank() }
        val type = typeValue?.d("type").orEmpty()
        val durationValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        // Milliseconds are rounded to the nearest second: 61499 gives 61 and 61500 gives 62.
        val duration = (durationValue.d("duration")?.toLongOrNull()
            ?.let { (it + 500) / 1000 }) ?: 0L
        val videoTitle = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
        val title = videoTitle.d("title")?.takeIf { it.isNotBlank() }.orEmpty()
        val bitrateValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)
        // Bitrate is in bits per second, so the size below is bitrate/8 times seconds over 1000 in
        // integer steps: 800000 and 60 give 6000, and a missing bitrate gives 0.
        val bitrate = bitrateValue.d("bitrate")?.toLongOrNull() ?: 0L
        // 根据码率和时长估算大小
        val videoSize = (bitrate / 8 * duration / 1000).d("size")
        val widthValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            ?.takeIf { it.isNotBlank() }
        val width = widthValue.d("width")?.toIntOrNull() ?: 0
        val heightValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            ?.takeIf { it.isNotBlank() }
        val height = heightValue.d("height")?.toIntOrNull() ?: 0
        ResourceItem(url, type, videoSize, duration, title, width, height)
    } catch (e: Exception) {
        e.toString().d()
        null
    } finally {
        retriever.release()
    }
}
