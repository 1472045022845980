/*
 * Counts app starts per day. Each process run appends the current time to a comma-separated list
 * in ConfigManager2, keeps only entries from the same day, and reports the list size.
 */
package com.cyviren.compass

import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.time.TimeUtils
import com.cyviren.compass.statistics.StatisticsReporter

private var recordedThisSession = false

fun recordStartup() {
    // The flag makes repeat calls within the same process do nothing.
    if (recordedThisSession) return
    recordedThisSession = true
    val configManager = ConfigManager2.getInstance()
    val key = configManager.getString("key_startup_times")
    val startupTimes =
        key.split(",").filter { it.toLongOrNull()?.let { time -> TimeUtils.isSameDay(time) } ?: false }
    val list = startupTimes + System.currentTimeMillis().toString()
    val totalStartupTimes = list.reduce { acc, s -> "$acc,$s" }
    configManager.putString("key_startup_times", totalStartupTimes)
    StatisticsReporter.reportValue("day_live_startup_times", list.size.toString())
    "${list.size} $totalStartupTimes".d("startup times")
}
