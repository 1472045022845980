/*
 * Maps sniffed data into SniffResult and ResourceItem values: page links, web HTTP resources,
 * parsed M3U8 playlists and results from the JS sniffer API. The video builders take the title and
 * resources from the Page and the cover from the web link. The M3U8 and web-resource extensions
 * each turn one source object into ResourceItem values. fromJsMediaInfo builds a complete result
 * from progressive formats, adaptive video and audio formats and images, sorting each list by
 * width. None of these functions keeps state between calls.
 */
package com.jaldevel.drive.sniffer.model

import com.jaldevel.drive.sniffer.PlatformMatcher
import com.jaldevel.drive.sniffer.domain.job.server.response.M3U8PlayListType
import com.jaldevel.drive.sniffer.domain.job.server.response.M3U8MediaPlaylist
import com.jaldevel.drive.sniffer.domain.job.server.response.M3u8ParseResponse
import com.jaldevel.drive.sniffer.http.getExtension
import com.jaldevel.drive.sniffer.http.WebHttpResource
import com.jaldevel.drive.sniffer.js.media.JsSnifferApiResult
import com.jaldevel.drive.sniffer.util.fileNameFromUrl
import com.jaldevel.drive.sniffer.util.sanitizeFileName

/**
 * Each image uses its own URL as the thumbnail.
 */
fun buildImageMedia(page: Page, webLinks: List<ResourceItem>): SniffResult {
    // The page argument is not read, and fields not passed here keep the ResourceItem defaults.
    return SniffResult(
        type = "image",
        imageResources = webLinks.map {
            ResourceItem(
                url = it.url,
                type = it.type,
                size = it.size,
                duration = it.duration,
                width = it.width,
                height = it.height,
                mimeType = it.mimeType,
                thumbnails = it.url,
            )
        },
    )
}

fun buildVideoMedia(page: Page, webLink: WebHttpResource): SniffResult {
    // The title falls back in order: first the sanitized page title, then the sanitized file name
    // from the URL, then "video". A title that sanitizes to blank, such as all spaces, moves on to
    // the next choice.
    val title = page.title
        ?.sanitizeFileName()
        ?.takeIf { it.isNotBlank() }
        ?: webLink.url.fileNameFromUrl
            ?.sanitizeFileName()
            ?.takeIf { it.isNotBlank() }
        ?: "video"
    return SniffResult(
        title = title,
        cover = webLink.url,
        resources = page.netResources,
        type = "video"
    )
}

/**
 * Unlike buildVideoMedia, the page title is used without sanitizing and may be empty.
 */
fun buildVideoMediaWithPageInfo(page: Page, webLink: WebHttpResource): SniffResult {
    val pageInfo = PageInfo(
        pageType = 1,
        refer = webLink.referer,
    )
    return SniffResult(
        title = page.title.orEmpty(),
        cover = webLink.url,
        pageInfo = pageInfo,
        resources = page.netResources,
        type = "video",
    )
}

/**
 * A resolution of "1280x720" gives width 1280 and height 720. A missing value, or one that does
 * not parse, gives 0. A value with no "x" goes whole to both parts, so "720" sets width and height
 * to 720.
 */
fun M3U8MediaPlaylist.fromM3u8Segment(): ResourceItem {
    return ResourceItem(
        url = this.mediaUrl,
        type = "m3u8",
        duration = this.duration,
        width = this.resolution?.substringBefore("x")?.toIntOrNull() ?: 0,
        height = this.resolution?.substringAfter("x")?.toIntOrNull() ?: 0,
        mimeType = "",
        thumbnails = this.mediaUrl,
        isAdaptiveStream = false
    )
}

fun WebHttpResource.fromWebResource(): ResourceItem {
    return ResourceItem(
        url = url,
        type = getExtension(contentType),
        size = contentLength,
        mimeType = contentType,
        thumbnails = url,
        isAdaptiveStream = false
    )
}

/**
 * A master playlist yields one item per variant and an empty list if it has no playlists.
 * Otherwise the single media playlist yields one item.
 */
fun M3u8ParseResponse.fromM3u8Playlist(): List<ResourceItem> {
    return when {
        playListType == M3U8PlayListType.MasterPlayList ->
            masterPlaylist?.playlist?.map { it.fromM3u8Segment() } ?: emptyList()
        mediaPlayList != null -> listOf(mediaPlayList!!.fromM3u8Segment())
        else -> emptyList()
    }
}

fun JsSnifferApiResult.fromJsMediaInfo(page: Page): SniffResult {
    // For Instagram referers the duration is parsed as a decimal and truncated, so "12.7" becomes
    // 12. Other duration strings must be whole numbers; "12.7" becomes 0.
    val videoDuration = if (refer.contains("instagram")) {
        video?.duration?.toDoubleOrNull()?.toLong() ?: 0L
    } else {
        video?.duration?.toLongOrNull() ?: 0L
    }
    // The title is the sanitized title, or the platform tracking id for the page when that is
    // blank.
    val bizId = title.sanitizeFileName().ifBlank { PlatformMatcher().buildTrackingId(page) }
    return SniffResult(
        code = code,
        message = message,
        pageInfo = PageInfo(refer = refer, from = from, cookie = cookie),
        title = bizId,
        duration = videoDuration,
        type = dataType,
        cover = video?.thumbnails?.firstOrNull()?.url ?: "",
        resources = video?.formats?.map {

            // Drops codec parameters, so "video/mp4; codecs=avc1" becomes "video/mp4". A MIME type
            // with no semicolon is kept whole.
            val mimeType = it.mimeType.substringBefore(";", it.mimeType)
            // The type falls back to "mp4" when the extension lookup is blank. An unparseable
            // content length becomes 0, and the list is sorted by ascending width.
            ResourceItem(
                url = it.url,
                type = getExtension(mimeType)
                    .takeIf { it.isNotBlank() }
                    ?: "mp4",
                size = it.contentLength.toLongOrNull() ?: 0L,
                duration = videoDuration,
                width = it.width,
                height = it.height,
                mimeType = mimeType,
                thumbnails = video?.thumbnails?.firstOrNull()?.url ?: "",
                isAdaptiveStream = false
            )
        }?.sortedBy { it.width },
        videoList = video?.adaptiveFormats?.filter {
            // Adaptive formats are split by a case-insensitive match on the MIME type. A format
            // matching neither "video" nor "audio" appears in neither list.
            it.mimeType.contains("video", ignoreCase = true)
        }?.map {
            val mimeType = it.mimeType.substringBefore(";", it.mimeType)
            ResourceItem(
                url = it.url,
                type = getExtension(mimeType)
                    .takeIf { it.isNotBlank() }
                    ?: "mp4",
                size = it.contentLength.toLongOrNull() ?: 0L,
                duration = videoDuration,
                width = it.width,
                height = it.height,
                mimeType = mimeType,
                thumbnails = video?.thumbnails?.firstOrNull()?.url ?: "",
                isAdaptiveStream = true,
            )
        }?.sortedBy { it.width },
        audioList = video?.adaptiveFormats?.filter {
            // Average bitrate is divided by 1000, so 128000 becomes 128.0.
            it.mimeType.contains("audio", ignoreCase = true)
        }?.map {
            val mimeType = it.mimeType.substringBefore(";", it.mimeType)
            ResourceItem(
                url = it.url,
                type = getExtension(mimeType)
                    .takeIf { it.isNotBlank() }
                    ?: "mp4",
                size = it.contentLength.toLongOrNull() ?: 0L,
                duration = videoDuration,
                width = it.width,
                height = it.height,
                mimeType = mimeType,
                thumbnails = video?.thumbnails?.firstOrNull()?.url ?: "",
                averageBitrate = it.averageBitrate / 1_000,
                isAdaptiveStream = true,
            )
        }?.sortedBy { it.width },
        imageResources = image?.map {
            // Image entries fall back to the "jpg" type and carry no size or duration.
            val mimeType = it.mimeType.substringBefore(";", it.mimeType)
            ResourceItem(
                url = it.url,
                type = getExtension(mimeType)
                    .takeIf { it.isNotBlank() }
                    ?: "jpg",
                thumbnails = it.url,
                width = it.width,
                height = it.height,
                mimeType = mimeType,
            )
        }?.sortedBy { it.width },
    )
}
