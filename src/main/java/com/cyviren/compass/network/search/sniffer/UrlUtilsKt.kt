/*
 * Classifies URL strings for sniffing. It matches hosts by regex, reads extensions from the path
 * that java.net.URL parses, and names supported sites. Parse failures give empty strings rather
 * than exceptions.
 */
@file:JvmName("UrlUtilsKt")

package com.cyviren.compass.network.search.sniffer

import com.torsavio.kotlin.extension.d
import com.cyviren.compass.util.ChannelManager
import java.net.URL
import java.util.regex.Pattern

/**
 * 是否为需要嗅探的YouTube链接
 */
fun isYoutubeUrl(url: String) = (Pattern.matches(
    "^(https|http)://((.)+\\.)?youtube.com(\\S)*",
    url
) && ChannelManager.getInstance().isChannelEnabled()).also {
    d("[嗅探检查]是否符合需要嗅探的标准=$it")
}


/**
 * The comparison is case-sensitive, so "MP4" does not count.
 */
fun String.hasVideoExtension() = getUrlExtension().let { ext ->
    ext.equals("mp4") || ext.equals("m3u8")
}


fun String.getUrlExtension() = runCatching { URL(this).path }
    .getOrDefault("")
    .substringAfterLast(".", "")


fun String.getUrlHost() = runCatching { URL(this).host }
    .getOrNull() ?: ""


/**
 * 非视频文件的http链接中，fb.watch及tiktok/facebook/instagram域名需要嗅探
 */
fun String.isSniffableUrl(): Boolean {
    // The fb.watch case accepts only the https scheme.
    return isHttpUrl() && !hasVideoExtension() && (startsWith("https://fb.watch") ||
            Pattern.matches("^(https|http)://((.)+\\.)?(tiktok|facebook|instagram).com(\\S)*", this))
}

/** A shared fb.watch, TikTok, Facebook or Instagram page link ([isSniffableUrl]). */
fun isFbTkInsShareUrl(url: String): Boolean = url.isSniffableUrl()


fun String.isWebPageUrl() =
    isHttpUrl() && getUrlExtension().let { ext ->
        ext.isBlank() || ext.equals(
            "html",
            true
        ) || ext.equals("htm", true) || ext.equals("php", true)
    }


fun String.isHttpUrl() = startsWith("http", true) || startsWith("https", true)


/**
 * The case-insensitive prefix accepts both "magnet:" and "MAGNET:".
 */
fun String.isMagnetUrl() = startsWith("MAGNET", true)


/**
 * The first matching site wins, and an unmatched URL gives "".
 */
fun String.getSiteName(): String {
    return when {
        Pattern.matches("^(https|http)://((.)+\\.)?tiktok.com(\\S)*", this) -> "tiktok"
        Pattern.matches("^(https|http)://((.)+\\.)?facebook.com(\\S)*", this) -> "facebook"
        Pattern.matches("^(https|http)://((.)+\\.)?instagram.com(\\S)*", this) -> "instagram"
        else -> ""
    }

}
