/*
 * Enumerates preview stream qualities, each paired with the string code used in cache folder names
 * and records.
 */
package com.torsavio.united.video.preload.contract

/**
 * Description: 预览视频类型
 */
enum class PreviewType(val value: String) {
    TYPE_1080("M3U8_AUTO_1080"),
    TYPE_720("M3U8_AUTO_720"),
    TYPE_480("M3U8_AUTO_480"),
    TYPE_360("M3U8_AUTO_360")
}
