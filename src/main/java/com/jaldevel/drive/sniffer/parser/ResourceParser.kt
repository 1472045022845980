package com.jaldevel.drive.sniffer.parser

import com.jaldevel.drive.sniffer.domain.job.server.httpClientInstance
import com.jaldevel.drive.sniffer.domain.job.server.parseThirdVideo
import com.jaldevel.drive.sniffer.domain.job.server.probeResource
import com.jaldevel.drive.sniffer.domain.job.server.response.M3U8MasterPlaylist
import com.jaldevel.drive.sniffer.domain.job.server.response.M3U8MediaPlaylist
import com.jaldevel.drive.sniffer.domain.job.server.response.M3U8PlayListType
import com.jaldevel.drive.sniffer.domain.job.server.response.M3u8ParseResponse
import com.jaldevel.drive.sniffer.domain.job.server.response.VideoParseResponse
import com.jaldevel.drive.sniffer.model.ResourceItem
import com.jaldevel.drive.sniffer.model.fromWebResource
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request

/**
 * Reads what the sniffed urls point at: an HLS playlist (its variants or its total duration), a
 * video (through [VideoSourceParser] or the parse server) or an image (its response headers). Runs
 * off the main thread.
 */
class ResourceParser {

    private val videoParser = VideoSourceParser()

    fun parseVideo(url: String): ResourceItem? = videoParser.parse(url)

    /** The parse server's answer for a video page link; null when the server can't be reached. */
    fun parseVideoLink(link: String): VideoParseResponse? = runCatching { parseThirdVideo(link) }.getOrNull()

    /** The image at [url]; when it can't be probed, an item with the url alone. */
    fun parseImage(url: String): ResourceItem = probeResource(url)?.fromWebResource() ?: ResourceItem(url)

    /**
     * The playlist at [url]: a master playlist lists one variant per #EXT-X-STREAM-INF, a media
     * playlist adds up its #EXTINF durations (seconds). Null when it can't be fetched or isn't HLS.
     */
    fun parseM3u8(url: String): M3u8ParseResponse? {
        val text = runCatching {
            httpClientInstance.newCall(Request.Builder().url(url).build()).execute().use { it.body?.string() }
        }.getOrNull() ?: return null
        val lines = text.lines().map { it.trim() }.filter { it.isNotEmpty() }
        if (lines.firstOrNull() != "#EXTM3U") return null
        val variants = lines.mapIndexedNotNull { index, line ->
            if (!line.startsWith("#EXT-X-STREAM-INF:")) return@mapIndexedNotNull null
            val uri = lines.drop(index + 1).firstOrNull { !it.startsWith("#") } ?: return@mapIndexedNotNull null
            val attributes = attributes(line.substringAfter(':'))
            M3U8MediaPlaylist(
                mediaUrl = resolve(url, uri),
                bandwidth = attributes["BANDWIDTH"]?.toIntOrNull() ?: 0,
                resolution = attributes["RESOLUTION"],
                codecs = attributes["CODECS"],
            )
        }
        if (variants.isNotEmpty()) {
            return M3u8ParseResponse(url = url, title = "", playListType = M3U8PlayListType.MasterPlayList,
                masterPlaylist = M3U8MasterPlaylist(url, variants))
        }
        val seconds = lines.filter { it.startsWith("#EXTINF:") }
            .sumOf { it.substringAfter(':').substringBefore(',').toDoubleOrNull() ?: 0.0 }
        return M3u8ParseResponse(url = url, title = "", duration = seconds.toLong(),
            playListType = M3U8PlayListType.MediaPlayList,
            mediaPlayList = M3U8MediaPlaylist(mediaUrl = url, duration = seconds.toLong()))
    }

    /** KEY=value pairs split on commas outside quotes; quotes are dropped. */
    private fun attributes(list: String): Map<String, String> =
        Regex("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)").findAll(list)
            .associate { it.groupValues[1] to it.groupValues[2].trim('"') }

    private fun resolve(base: String, uri: String): String =
        base.toHttpUrlOrNull()?.resolve(uri)?.toString() ?: uri
}
