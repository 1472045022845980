/*
 * Picks one subtitle track and applies it to the player view. It prefers the device language, then
 * English, then the first entry.
 */
@file:JvmName("SubtitleSelector")

package com.cyviren.compass.embedded.player.util

import com.jaldevel.drive.kernel.locale.LocaleUtils
import com.media.vast.VastView
import com.cyviren.compass.embedded.player.ui.video.SubtitleInfo

/**
 * 字幕选择
 * 本地语言>英语>其他
 */
fun selectSubtitle(vastView: VastView?, subtitleInfoList: List<SubtitleInfo>) {
    // The list must be non-empty, because index 0 is read before any check.
    var selectTitle = subtitleInfoList[0].title
    var matchChinese = false
    val locale = LocaleUtils.getLanguageCode()
    var enSubtitleIndex = -1
    subtitleInfoList.forEachIndexed { index, subtitleInfo ->
        val language = subtitleInfo.language
        if (language != null) {
            // Matching is by substring, and a later match replaces an earlier one. For example,
            // with locale zh and languages [fr, en, zh-CN], zh-CN is chosen.
            if (language.contains(locale)) {
                selectTitle = subtitleInfo.title
                matchChinese = true
            } else if (language.contains("en")) {
                enSubtitleIndex = index
            }
        }
    }

    if (!matchChinese && enSubtitleIndex != -1) {
        selectTitle = subtitleInfoList[enSubtitleIndex].title
    }

    vastView?.changeSubtitle(1, selectTitle)
}
