/*
 * Helpers for URL and file-name strings; parsing goes through java.net.URL inside runCatching, so
 * malformed input yields an empty string, null or the input itself rather than an exception.
 */
package com.jaldevel.drive.sniffer.util

import java.net.URL

/**
 * The comparison is case-sensitive, so a .MP4 path does not count.
 */
fun String.isM3u8(): Boolean = urlSuffix == "m3u8"

fun String.isMp4(): Boolean = urlSuffix == "mp4"

fun String.isMp4OrM3u8(): Boolean {
    val suffix = urlSuffix
    return suffix == "mp4" || suffix == "m3u8"
}

fun String.sanitizeFileName(): String {
    return replace("[\\\\?/()|<>:*\\t\\n\\r]".toRegex(RegexOption.IGNORE_CASE), "")
        .replace(
            "[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|[\\ud83e\\udd00-\\ud83e\\uddff]|[\\u2600-\\u27ff]|[\\ue000-\\uf8ff]".toRegex(
                RegexOption.IGNORE_CASE
            ),
            ""
        ).let {
            if (it.length > 30) {
                it.substring(0, 30)
            } else it
        }
}

val String.urlSuffix: String
    get() = runCatching { URL(this).path }
        .getOrDefault("")
        .substringAfterLast(".", "")

val String.host2: String
    get() = runCatching { URL(this).host }
        .getOrNull() ?: ""

val String.isHttpUrl: Boolean
    get() = startsWith("http://", true) || startsWith("https://", true)

val String.urlBase: String
    get() = runCatching { replace(URL(this).path, "") }.getOrDefault(this)

val String.fileNameFromUrl: String?
    get() = runCatching {
        var path = URL(this).path
        // "/dir/name/" yields name, and "/a/b.c.mp4" yields b.c.
        if (path.endsWith("/")) {
            path = path.substringBeforeLast("/")
        }
        path.substringAfterLast("/").substringBeforeLast(".")
    }.getOrNull()?.takeIf { it.isNotBlank() }
