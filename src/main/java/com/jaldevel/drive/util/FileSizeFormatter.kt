package com.jaldevel.drive.util

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Byte counts as people read them: "512B", "1.5KB", "50MB", "2.25GB", units of 1024, trailing
 * zeros dropped.
 */
object FileSizeFormatter {

    private val UNITS = arrayOf("B", "KB", "MB", "GB", "TB", "PB")

    /** [size] with at most [scale] decimals; a negative size counts as 0. */
    @JvmStatic
    fun format(size: Long, scale: Int): String {
        var value = BigDecimal.valueOf(size.coerceAtLeast(0))
        val step = BigDecimal.valueOf(1024)
        var unit = 0
        while (value >= step && unit < UNITS.size - 1) {
            value = value.divide(step, 10, RoundingMode.HALF_UP)
            unit++
        }
        val text = value.setScale(scale.coerceAtLeast(0), RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
        return text + UNITS[unit]
    }

    @JvmStatic
    fun formatSize(size: Long): String = format(size, 2)

    @JvmStatic
    fun formatFileSize(size: Long): String = format(size, 2)
}
