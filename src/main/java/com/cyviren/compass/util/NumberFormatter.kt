/*
 * Turns counts into short display strings.
 */
package com.cyviren.compass.util

import java.util.Formatter
import java.util.Locale

fun formatCount(count: Long): String {
    // Examples: 999 stays "999", 1234 gives "1.2k", and 123456 is divided by 10000 to give
    // "12.3w"; Locale.ENGLISH keeps the dot as the decimal separator.
    if (count < 1000) return "${count}"
    val formatter = Formatter(Locale.ENGLISH)
    if (count < 100000) {
        return "${formatter.format("%.1f", (count.toDouble() / 1000))}k"
    }
    return "${formatter.format("%.1f", (count.toDouble() / 10000))}w"
}

fun formatCountCapped(number: Number): String {
    val value = number.toInt()
    // The cap compares the Int value but prints the original number, so 1000 gives "999+" while
    // 999.9 stays "999.9".
    return if (value > 999) "999+" else number.toString()
}

/** The same formats under the name the cards call: NumberFormatter.formatCountCapped(n). */
object NumberFormatter {
    @JvmStatic
    fun formatCount(count: Long): String = com.cyviren.compass.util.formatCount(count)

    @JvmStatic
    fun formatCountCapped(number: Number): String = com.cyviren.compass.util.formatCountCapped(number)
}
