/*
 * Classifies a Page by matching its URL against five platform regexes and derives a display name
 * or a timestamped tracking id from the match. Checks run in a fixed order, TikTok, Facebook,
 * Instagram, Twitter, YouTube, and the first match wins. A page that matches none falls back to
 * page.host.
 */
package com.jaldevel.drive.sniffer

import com.jaldevel.drive.sniffer.model.Page
import java.util.regex.Pattern

/**
 * Platform detection and tracking ID generation for social media platforms.
 * Handles TikTok, Facebook, Instagram, Twitter, and YouTube.
 */
class PlatformMatcher {

    fun buildTrackingId(page: Page): String =
        when {
            isTikTok(page) -> "TT_${System.currentTimeMillis()}"
            isFacebook(page) -> "FB_${System.currentTimeMillis()}"
            isInstagram(page) -> "INS_${System.currentTimeMillis()}"
            isTwitter(page) -> "TW_${System.currentTimeMillis()}"
            isYouTube(page) -> "YTB_${System.currentTimeMillis()}"
            else -> "${page.host}_${System.currentTimeMillis()}"
        }

    /**
     * 获取 webhost platform name
     */
    fun platformName(page: Page): String {
        return when {
            isTikTok(page) -> "tiktok"
            // The returned text is "faceBook" with a capital B, and callers comparing names must
            // use it exactly.
            isFacebook(page) -> "faceBook"
            isInstagram(page) -> "instagram"
            isTwitter(page) -> "twitter"
            isYouTube(page) -> "youtube"
            else -> page.host
        }
    }

    /**
     * URL 是否是 TikTok 的链接
     */
    fun isTikTok(page: Page): Boolean {
        return Pattern.matches("^(https|http)://((.)+\\.)?tiktok.com(\\S)*", page.url)
    }

    fun isFacebook(page: Page): Boolean {
        return Pattern.matches("^(https|http)://((.)+\\.)?facebook.com(\\S)*", page.url)
    }

    fun isInstagram(page: Page): Boolean {
        return Pattern.matches("^(https|http)://((.)+\\.)?instagram.com(\\S)*", page.url)
    }

    fun isTwitter(page: Page): Boolean {
        return Pattern.matches("^(https|http)://((.)+\\.)?twitter.com(\\S)*", page.url)
    }

    fun isYouTube(page: Page): Boolean {
        return Pattern.matches("^(https|http)://((.)+\\.)?youtube.com(\\S)*", page.url)
    }
}
