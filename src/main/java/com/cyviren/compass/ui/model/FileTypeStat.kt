/*
 * Fixed integer codes for the document kinds counted in statistics.
 */
package com.cyviren.compass.ui.model

/**
 * 文件后缀统计
 */
enum class FileTypeStat(val type: Int) {
    UNKNOWN(0),
    PDF(1),
    EXCEL(2),
    WORD(3),
    PPT(4)
}
