package com.cyviren.compass.util

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

/**
 * Formats byte counts for display: the largest unit (B, KB, MB, GB, TB, PB, base 1024) in which
 * the value is at least 1, rounded half-up to a number of decimals with trailing zeros dropped,
 * e.g. 1536 -> "1.5KB", 0 -> "0B". A negative size shows as 0B. Also formats a label pattern with
 * a number (e.g. "%d days").
 */
object FileSizeFormatter {
    private val UNITS = arrayOf("B", "KB", "MB", "GB", "TB", "PB")
    private const val DEFAULT_SCALE = 2

    @JvmStatic
    @JvmOverloads
    fun formatSize(size: Long, scale: Int = DEFAULT_SCALE): String {
        var value = BigDecimal.valueOf(size.coerceAtLeast(0L))
        val base = BigDecimal.valueOf(1024L)
        var unit = 0
        while (unit < UNITS.size - 1 && value >= base) {
            value = value.divide(base)
            unit++
        }
        val rounded = value.setScale(scale.coerceAtLeast(0), RoundingMode.HALF_UP)
        // Rounding may carry into the next unit, e.g. 1023.999KB -> 1MB.
        if (rounded >= base && unit < UNITS.size - 1) {
            return "1" + UNITS[unit + 1]
        }
        return rounded.stripTrailingZeros().toPlainString() + UNITS[unit]
    }

    @JvmStatic
    fun format(size: Long): String = formatSize(size)

    @JvmStatic
    fun format(size: Long, scale: Int): String = formatSize(size, scale)

    @JvmStatic
    fun formatFileSize(size: Long): String = formatSize(size)

    @JvmStatic
    fun formatSpaceSize(size: Long): String = formatSize(size)

    @JvmStatic
    fun formatSizeWithScale(size: Long, scale: Int): String = formatSize(size, scale)

    @JvmStatic
    fun formatSizeWithPrecision(size: Long, precision: Int): String = formatSize(size, precision)

    /** Puts [number] into [pattern] (a format string such as "%d days"). */
    @JvmStatic
    fun format(pattern: String, number: Int): String = String.format(Locale.getDefault(), pattern, number)

    @JvmStatic
    fun formatStr(pattern: String, number: Int): String = format(pattern, number)
}

/** Puts [number] into [pattern], as [FileSizeFormatter.formatStr]. */
fun formatStr(pattern: String, number: Int): String = FileSizeFormatter.formatStr(pattern, number)
