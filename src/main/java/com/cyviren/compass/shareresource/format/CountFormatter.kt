/*
 * Turns a count into a short display string. Counts of 1000 and above are scaled down to one
 * truncated decimal and inserted into a string resource. The object at the end forwards to the
 * top-level function.
 */
@file:JvmName("CountFormatting")

package com.cyviren.compass.shareresource.format

import android.content.Context
import com.cyviren.compass.shareresource.R
import java.math.BigDecimal
import java.math.RoundingMode

// Below 1000 the plain number, up to 99999 in thousands, above that in ten-thousands
fun formatCount(count: Long, context: Context): String {
    // Negative counts match no range and come back as the plain number.
    return when {
        count in 0..999 -> {
            "$count"
        }
        count in 1000..99999 -> {
            // For example, 12345 / 1000 gives "12.3", and 99999 gives "99.9" because extra digits
            // are cut, not rounded.
            context.getString(R.string.share_resource_count_format_1, formatBigNum2(count, 1000.0))
        }
        count >= 100000 -> {
            // For example, 123456 / 10000 gives "12.3", and 100000 gives "10.0".
            context.getString(R.string.share_resource_count_format_2, formatBigNum2(count, 10000.0))
        }
        else -> {
            "$count"
        }
    }
}

private fun formatBigNum2(count: Long, mod:Double):String{
    // Scale 1 with RoundingMode.DOWN truncates toward zero, and toString keeps a trailing zero, so
    // 1000 gives "1.0".
    return BigDecimal.valueOf(count).divide(BigDecimal.valueOf(mod), 1, RoundingMode.DOWN).toString()
}

/** The formatter as the profile screen reaches it: [CountFormatter.formatCount]. */
object CountFormatter {
    /**
     * The full qualification is needed: an unqualified formatCount here would resolve to this
     * member itself and recurse forever.
     */
    fun formatCount(count: Long, context: Context): String =
        com.cyviren.compass.shareresource.format.formatCount(count, context)
}
