/*
 * Formats seconds as clock time, byte counts in 1024-based units, and kbps values snapped to
 * common rates.
 */
package com.jaldevel.drive.sniffer.util

import java.util.Formatter
import java.util.Locale
import kotlin.math.abs

fun Long.formatDuration(): String {
    var second = this
    val second_i = second % 60
    second /= 60
    val minutes = second % 60
    second /= 60
    // Hours do not wrap at 24: 90061 gives "25:01:01". 125 gives "02:05".
    val hours = second

    return if (hours > 0) "%02d:%02d:%02d".format(hours, minutes, second_i)
    else "%02d:%02d".format(minutes, second_i)
}

fun Long.formatSize(): String {
    val formatter = Formatter(Locale.ENGLISH)
    return when {
        // Decimal TB appears only from 10 TB; sizes over 1 GB and below that stay in whole GB, so
        // 5 TB prints as 5120GB.
        this >= 1024L * 1024 * 1024 * 1024 * 10 -> formatter.format("%.1fTB", this * 1.0 / (1024.0 * 1024 * 1024 * 1024)).toString()
        this > 1024 * 1024 * 1024 -> formatter.format("%dGB", this / (1024 * 1024 * 1024)).toString()
        this > 1024 * 1024 -> formatter.format("%dMB", this / (1024 * 1024)).toString()
        // This holds from 11 bytes, so 11 prints 0KB while 10 prints 10B.
        this * 100 / (1024) > 0 -> formatter.format("%dKB", this / (1024)).toString()
        else -> formatter.format("%dB", this).toString()
    }
}

fun Double.formatBitrate(): String {
    val value = when {
        // The checks run in order, so 40, which is within 8 of both 32 and 48, gives 32kbps.
        abs(this - 32) <= 8 -> "32kbps"
        abs(this - 48) <= 8 -> "48kbps"
        abs(this - 96) <= 8 -> "96kbps"
        abs(this - 128) <= 8 -> "128kbps"
        else -> this.toInt().toString() + "kbps"
    }

    return value
}
