/*
 * Converts a parsed video response into a SniffResult. Merged formats become resources, the
 * per-container video entries become videoList, and the audio entries become audioList. Every item
 * copies the same title, duration and thumbnail from the response data. When data is null, the
 * text fields are empty, the duration is 0 and all three lists are null.
 */
package com.jaldevel.drive.sniffer.domain.job.server.response

import com.jaldevel.drive.sniffer.model.ResourceItem
import com.jaldevel.drive.sniffer.model.SniffResult

/**
 * Splits a "WxH" string around the first "x", so "1280x720" gives (1280, 720). Without an "x",
 * both halves are the whole string, so "720" gives (720, 720) and "abc" gives (0, 0).
 */
private fun parseResolution(value: String): Pair<Int, Int> {
    val w = value.substringBefore("x").toIntOrNull() ?: 0
    val h = value.substringAfter("x").toIntOrNull() ?: 0
    return w to h
}

fun VideoParseResponse.toSniffResult(): SniffResult {
    val data = data
    // A missing or non-numeric duration becomes 0 and is shared by every item below.
    val durationMs = data?.duration?.toLongOrNull() ?: 0L
    // Passed through unchanged as the result code.
    val errorNo = errorNo
    val title = data?.title ?: ""
    val imgUrl = data?.thumbnail ?: ""

    // Merged formats are the only items marked isAdaptiveStream = false. A blank ext falls back to "mp4",
    // but contentType stays "video/mp4" whatever the ext is.
    val mergedFormats = data?.formats?.map { entity ->
        val (w, h) = parseResolution(entity.resolution)
        ResourceItem(
            url = entity.url,
            type = entity.ext.ifBlank { "mp4" },
            size = entity.size,
            duration = durationMs,
            title = title,
            width = w,
            height = h,
            mimeType = "video/mp4",
            thumbnails = imgUrl,
            isAdaptiveStream = false,
        )
    }

    // Appends mp4 entries first, then 3gp, then webm, so that order is kept in videoList. A null
    // videos object leaves the list null rather than empty.
    val videos = data?.videos?.let { videos ->
        buildList {
            addAll(videos.mp4.map { entity ->
                val (w, h) = parseResolution(entity.resolution)
                ResourceItem(
                    url = entity.url,
                    type = "mp4",
                    size = entity.size,
                    duration = durationMs,
                    title = title,
                    width = w,
                    height = h,
                    mimeType = "video/mp4",
                    thumbnails = imgUrl,
                    isAdaptiveStream = true,
                )
            })
            // The type and MIME type are fixed per container here, so the entity's own ext is
            // ignored.
            addAll(videos.v3gp.map { entity ->
                val (w, h) = parseResolution(entity.resolution)
                ResourceItem(
                    url = entity.url,
                    type = "3gp",
                    size = entity.size,
                    duration = durationMs,
                    title = title,
                    width = w,
                    height = h,
                    mimeType = "video/3gp",
                    thumbnails = imgUrl,
                    isAdaptiveStream = true,
                )
            })
            addAll(videos.webm.map { entity ->
                val (w, h) = parseResolution(entity.resolution)
                ResourceItem(
                    url = entity.url,
                    type = "webm",
                    size = entity.size,
                    duration = durationMs,
                    title = title,
                    width = w,
                    height = h,
                    mimeType = "video/webm",
                    thumbnails = imgUrl,
                    isAdaptiveStream = true,
                )
            })
        }
    }

    // Unlike the video entries, audio items have no resolution and instead carry the entity's tbr
    // as averageBitrate.
    val audios = data?.audios?.let { audios ->
        buildList {
            addAll(audios.m4a.map { entity ->
                ResourceItem(
                    url = entity.url,
                    type = "m4a",
                    size = entity.size,
                    duration = durationMs,
                    title = title,
                    width = 0,
                    height = 0,
                    mimeType = "audio/m4a",
                    thumbnails = imgUrl,
                    averageBitrate = entity.tbr,
                    isAdaptiveStream = true,
                )
            })
            // Shares type "webm" with webm video items, so only mimeType "audio/webm" tells them
            // apart.
            addAll(audios.webm.map { entity ->
                ResourceItem(
                    url = entity.url,
                    type = "webm",
                    size = entity.size,
                    duration = durationMs,
                    title = title,
                    width = 0,
                    height = 0,
                    mimeType = "audio/webm",
                    thumbnails = imgUrl,
                    averageBitrate = entity.tbr,
                    isAdaptiveStream = true,
                )
            })
        }
    }

    // The type is fixed to "video" whatever the response contains.
    return SniffResult(
        code = errorNo,
        title = title,
        duration = durationMs,
        type = "video",
        cover = imgUrl,
        resources = mergedFormats,
        videoList = videos,
        audioList = audios,
    )
}
