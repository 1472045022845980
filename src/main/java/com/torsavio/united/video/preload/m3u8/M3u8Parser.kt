package com.torsavio.united.video.preload.m3u8

import com.torsavio.united.video.preload.contract.PreviewType
import java.io.File
import java.security.MessageDigest

/**
 * Reads the media segments of an HLS playlist file.
 */
class M3u8Parser {

    /**
     * Returns null when the file does not start with #EXTM3U. The slices keep the playlist order.
     */
    fun parse(file: File, videoMD5: String, previewType: PreviewType): M3u8Info? {
        val lines = file.readLines().map { it.trim() }.filter { it.isNotEmpty() }
        if (lines.firstOrNull()?.removePrefix("\uFEFF") != HEADER) {
            return null
        }
        val slices = arrayListOf<Slice>()
        var duration = -1.0
        var size = -1L
        for (line in lines.drop(1)) {
            when {
                line.startsWith(TAG_INF) -> {
                    duration = line.substring(TAG_INF.length).substringBefore(',').trim()
                        .toDoubleOrNull() ?: -1.0
                }
                line.startsWith(TAG_BYTE_RANGE) -> {
                    size = line.substring(TAG_BYTE_RANGE.length).substringBefore('@').trim()
                        .toLongOrNull() ?: -1L
                }
                line.startsWith("#") -> Unit
                else -> {
                    // A URI line closes the segment that its preceding tags describe.
                    if (duration >= 0) {
                        slices.add(Slice(line, duration, size))
                    }
                    duration = -1.0
                    size = -1L
                }
            }
        }
        return M3u8Info(sliceCacheKey(videoMD5, previewType, slices.firstOrNull()), slices)
    }

    /**
     * The query string of a segment URI carries expiring signatures, so only the part before it
     * goes into the key, together with the video and its preview type.
     */
    private fun sliceCacheKey(videoMD5: String, previewType: PreviewType, firstSlice: Slice?): String {
        val source = videoMD5 + "_" + previewType.value + "_" + firstSlice?.url?.substringBefore('?').orEmpty()
        return MessageDigest.getInstance("MD5").digest(source.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }

    private companion object {
        const val HEADER = "#EXTM3U"
        const val TAG_INF = "#EXTINF:"
        const val TAG_BYTE_RANGE = "#EXT-X-BYTERANGE:"
    }
}
