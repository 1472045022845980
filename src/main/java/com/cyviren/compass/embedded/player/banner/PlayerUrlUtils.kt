/*
 * Builds player URLs: an embed address from a video id, and three loading banner image addresses
 * on the AppConfig CDN host. PlayerUrlUtils forwards to both for Java callers.
 */
package com.cyviren.compass.embedded.player.banner

import com.cyviren.compass.business.paths.AppConfig

fun getYoutubeEmbedUrl(youtubeVideoId: String): String {
    return "https://www.youtube.com/embed/${youtubeVideoId}"
}

/**
 * Evaluated once, when the file's class is initialized, so a later change of the CDN host is not
 * reflected in these addresses.
 */
val loadingBannerUrls = arrayOf(
    "${AppConfig.getCdnHost()}/moder_cdn_resource/bg_video_loading_banner_item_1.webp",
    "${AppConfig.getCdnHost()}/moder_cdn_resource/bg_video_loading_banner_item_2.webp",
    "${AppConfig.getCdnHost()}/moder_cdn_resource/bg_video_loading_banner_item_3.webp"
)

/** The callers' name for the functions of this file. */
object PlayerUrlUtils {
    @JvmStatic
    fun getYoutubeEmbedUrl(youtubeVideoId: String): String =
        com.cyviren.compass.embedded.player.banner.getYoutubeEmbedUrl(youtubeVideoId)

    @JvmStatic
    fun getLoadingBannerUrls(): Array<String> = loadingBannerUrls
}
