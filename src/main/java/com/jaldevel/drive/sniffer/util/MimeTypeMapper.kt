/*
 * Turns a response content type, or an mp4 URL suffix, into a short format name by scanning an
 * ordered table of MIME lists.
 */
package com.jaldevel.drive.sniffer.util

object MimeTypeMapper {

    private val videoSuffixes = listOf(
        "m3u8", "mp4", "flv", "f4v", "mpeg", "mpg", "mpe", "webm", "avi", "wmv", "m4v", "qt", "mov",
    )

    private val formatMimeTypes = listOf(
        "m3u8" to listOf(
            "application/octet-stream",
            "application/vnd.apple.mpegurl",
            "application/mpegurl",
            "application/x-mpegurl",
            "audio/mpegurl",
            "audio/x-mpegurl",
            "video/MP2T",
        ),
        "mp4" to listOf("video/mp4", "application/mp4", "video/h264"),
        "flv" to listOf("video/x-flv"),
        "f4v" to listOf("video/x-f4v"),
        "mpeg" to listOf("video/vnd.mpegurl"),
    )

    /**
     * 根据 URL 后缀与响应的 mime 类型，解析出视频格式（m3u8/mp4/flv 等）。
     *
     * @return 匹配到的格式名称；mime 为空或不匹配支持的格式时返回 null。
     */
    fun resolveFormat(url: String, contentType: String): String? {
        // The suffix wins over the header, so a .mp4 URL served as octet-stream still resolves to
        // mp4.
        val mimeType = if (url.urlSuffix.equals("mp4", ignoreCase = true)) {
            "video/mp4"
        } else {
            // Parameters are cut off, so "video/mp4; codecs=avc1" becomes "video/mp4".
            contentType.substringBefore(';').trim()
        }
        if (mimeType.isBlank()) return null
        // A match only needs a listed type to contain the value, so "mpegurl" or octet-stream
        // resolves to m3u8, the first entry.
        return formatMimeTypes.firstOrNull { (_, types) ->
            types.any { it.contains(mimeType, ignoreCase = true) }
        }?.first
    }
}
