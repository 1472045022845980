package com.torsavio.united.core.util

object NumberFormatUtils {
    /** The number with at least two digits: 5 gives "05", 12 gives "12". */
    @JvmStatic
    fun formatTwoDigits(value: Long): String = if (value in 0..9) "0$value" else value.toString()
}
