/*
 * Formats durations and timestamps as text and builds calendars fixed to GMT+8 with Monday as the
 * first day of the week. formatDuration runs a millisecond count through SimpleDateFormat in GMT+0
 * so it reads as clock time, while formatSeconds does plain arithmetic.
 */
package com.torsavio.united.core.util.time

import android.text.TextUtils
import com.torsavio.united.core.util.NumberFormatUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * 格式化持续时间
 * 少于1s 显示00:01
 * 少于10s 显示xs（forceDelimiter为true时）
 * 少于1min 显示xxs（forceDelimiter为true时）
 * 其余情况
 *      小于1小时  03:23的形式
 *      小于10小时  H:mm:ss
 *      小于1天   HH:mm:ss
 *      大于1天   小时数:mm:ss的形式
 */
fun formatDuration(millisec: Long, forceDelimiter: Boolean): String {
    var rest = millisec

    // 不足1秒按1秒显示
    if (rest < 1000) return "00:01"

    var pattern = "mm:ss"
    var prefix: String? = null

    if (rest < 10 * 1000 && forceDelimiter) {
        pattern = "s"
    } else if (rest < 60 * 1000 && forceDelimiter) {
        pattern = "ss"
    } else if (rest >= 60 * 60 * 1000) {
        // 1小时
        if (rest < 10 * 60 * 60 * 1000) {
            pattern = "H:mm:ss"         // 10小时内
        } else if (rest < 24 * 60 * 60 * 1000) {
            pattern = "HH:mm:ss"        // 1天内
        } else {
            // Past one day, the whole hours become a prefix: 30 hours 5 minutes gives "30" and
            // leaves 5 minutes for mm:ss, yielding "30:05:00".
            prefix = (rest / (60 * 60 * 1000)).toString()
            rest %= 60 * 60 * 1000
        }
    }

    val format = SimpleDateFormat(pattern, Locale.getDefault())
    // GMT+0 stops the local offset from shifting the hour fields.
    format.timeZone = TimeZone.getTimeZone("GMT+0")
    val time = format.format(Date(rest))

    val duration = if (!TextUtils.isEmpty(prefix)) {
        "$prefix:$time"
    } else {
        time
    }

    // With forceDelimiter, 45000 ms formats as "45" under pattern ss and becomes "45s".
    return if (millisec < 60 * 1000 && forceDelimiter) {
        "${duration}s"
    } else {
        duration
    }
}

// 时间戳转Calendar对象(北京时间)
fun Long.toCalendar(): Calendar  {
    return createGmt8Calendar().apply {
        timeInMillis=this@toCalendar
    }
}

/**
 * 格式化时间戳
 */
fun formatWithPattern(timeInMillis:Long, patten:String) : String {
    val calendar=Calendar.getInstance().apply {
        this.timeInMillis = timeInMillis
    }
    // Uses the device's default time zone and locale, unlike the GMT+8 helpers.
    val format=SimpleDateFormat(patten)
    return format.format(calendar.time)
}

/**
 * 格式化时长（秒）
 */
fun formatSecondsShort(seconds: Int): String {
    return formatSeconds(seconds.toLong())
}

/**
 * 生成北京时间的Calendar对象
 */
fun createGmt8Calendar(): Calendar {
    val calendar = Calendar.getInstance()
    calendar.timeZone = TimeZone.getTimeZone("GMT+8")
    calendar.firstDayOfWeek = Calendar.MONDAY
    return calendar
}

fun isSameDay(timeInMillis: Long): Boolean {
    // Both dates are rendered in the device's default time zone, so "same day" follows local
    // midnight.
    val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    return (format.format(System.currentTimeMillis()) == format.format(timeInMillis))
}

/**
 * 格式化时长（秒）
 */
fun formatSeconds(seconds: Long): String {
    // For 3725 seconds: hour 1, minute 2, second 5; hours are never wrapped at 24.
    var hour = seconds / 3600
    val minute = seconds % 3600 / 60
    val second = seconds % 60
    if (hour > 0) {
        return "$hour:${NumberFormatUtils.formatTwoDigits(minute)}:${NumberFormatUtils.formatTwoDigits(second)}"
    } else {
        return "${NumberFormatUtils.formatTwoDigits(minute)}:${NumberFormatUtils.formatTwoDigits(second)}"
    }
}
