/*
 * Maps a preview-type string code back to its PreviewType by exact, case-sensitive match.
 */
package com.torsavio.united.video.preload.contract

import com.torsavio.kotlin.extension.Logger
import com.torsavio.united.core.debug.DevelopException

fun String.parse(): PreviewType? {
    return when (this) {
        PreviewType.TYPE_1080.value -> PreviewType.TYPE_1080
        PreviewType.TYPE_720.value -> PreviewType.TYPE_720
        PreviewType.TYPE_480.value -> PreviewType.TYPE_480
        PreviewType.TYPE_360.value -> PreviewType.TYPE_360
        else -> {
            // 日志开启时抛出异常以暴露未知类型
            if (Logger.enable) {
                // An unknown code throws only while logging is enabled. Otherwise the caller gets
                // null, so every caller must handle null.
                throw DevelopException("can not handle previewType $this")
            }
            null
        }
    }
}
