/*
 * Rate-limits preload event reports sent through StatisticsReporter, keeping its counters in
 * ConfigManager2 so they persist. A report needs at least 20 minutes since the last report and
 * fewer than 10 reports in the current day window. PreloadStatistics exposes the same check and
 * turns its values into strings.
 */
package com.torsavio.united.video.preload

import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.cyviren.compass.statistics.StatisticsReporter

// 同一时间20分钟内，不能频繁进行上报
internal fun record(key: String, vararg other: String) {
    // 距上次重置超过一天，则重置上报次数
    if (System.currentTimeMillis() - ConfigManager2.getInstance()
            .getLong(PRELOAD_LAST_UPLOAD_TIME_NEW, 0L) > 24 * 60 * 60 * 1000L
    ) {
        // The window restarts at now with a count of 0. With no stored time the default 0 makes
        // the gap large, so the first call always resets.
        ConfigManager2.getInstance().putLong(PRELOAD_LAST_UPLOAD_TIME_NEW, System.currentTimeMillis())
        ConfigManager2.getInstance().putInt(PRELOAD_UPLOAD_TIMES_NEW, 0)
    }
    //如果当前时间与上次上报时间不超过20分钟，则不进行上报
    val previousTime = ConfigManager2.getInstance().getLong(PRELOAD_PER_LAST_UPLOAD_TIME_NEW, 0L)
    // Example: a report 10 minutes ago gives 600000 < 1200000, so this call is skipped and no
    // stored value changes.
    if (System.currentTimeMillis() - previousTime < UPLOAD_CYCLE_TIMES) {
        return
    }
    //上报不超过10次
    val previousTimes = ConfigManager2.getInstance().getInt(PRELOAD_UPLOAD_TIMES_NEW, 0)
    if (previousTimes >= 10) {
        return
    }
    StatisticsReporter.report(key, *other)
    // The time and count are stored only after a report is actually sent.
    ConfigManager2.getInstance().putLong(PRELOAD_PER_LAST_UPLOAD_TIME_NEW, System.currentTimeMillis())
    ConfigManager2.getInstance()
        .putInt(PRELOAD_UPLOAD_TIMES_NEW, previousTimes + 1)
}

// 视频预加载成功
internal const val PRELOAD_SUCCESS: String = "preload_success"

// 视频预加载失败
internal const val PRELOAD_FAIL: String = "preload_fail"

/**
 * Number of reports sent in the current day window.
 */
private const val PRELOAD_UPLOAD_TIMES_NEW = "preload_upload_times_new"

// 上次上报的时间
private const val PRELOAD_LAST_UPLOAD_TIME_NEW = "preload_last_upload_time_new"

/**
 * Time of the most recent report, used for the 20-minute gap.
 */
private const val PRELOAD_PER_LAST_UPLOAD_TIME_NEW = "preload_per_last_upload_time_new"

/**
 * 20分钟内，不能频繁进行上报
 */
private const val UPLOAD_CYCLE_TIMES = 20 * 60 * 1000

/**
 * The name that callers use for [record]; each extra value is reported as its text.
 */
object PreloadStatistics {
    @JvmStatic
    fun recordEvent(key: String, vararg other: Any?) {
        // Each value goes through Kotlin's Any?.toString(), so null is reported as "null".
        record(key, *other.map { it.toString() }.toTypedArray())
    }
}
