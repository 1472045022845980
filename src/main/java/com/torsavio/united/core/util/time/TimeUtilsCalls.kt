package com.torsavio.united.core.util.time

import java.util.Calendar

/** The time helpers of TimeUtils.kt under the object name their callers use. */
object TimeUtils {
    @JvmStatic
    fun formatDuration(millisec: Long, forceDelimiter: Boolean): String =
        com.torsavio.united.core.util.time.formatDuration(millisec, forceDelimiter)

    @JvmStatic
    fun formatSecondsShort(seconds: Int): String = com.torsavio.united.core.util.time.formatSecondsShort(seconds)

    @JvmStatic
    fun formatWithPattern(timeInMillis: Long, pattern: String): String =
        com.torsavio.united.core.util.time.formatWithPattern(timeInMillis, pattern)

    @JvmStatic
    fun isSameDay(timeInMillis: Long): Boolean = com.torsavio.united.core.util.time.isSameDay(timeInMillis)

    /** Whether the time falls on the current day. */
    @JvmStatic
    fun isToday(timeInMillis: Long): Boolean = isSameDay(timeInMillis)

    @JvmStatic
    fun toCalendar(timeInMillis: Long): Calendar = timeInMillis.toCalendar()
}
