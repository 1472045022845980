/*
 * Measures the time from start to recordLaunchDuration and reports it to a duration monitor. A
 * startTime of 0 means no measurement is pending, so each start produces at most one report.
 */
package com.cyviren.compass.monitor

import android.content.Context
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.clientmonitor.core.DurationMonitor

@Tag("HomeLaunchStats")
object HomeLaunchTimer {

    private var startTime = 0L

    fun start() {
        startTime = System.currentTimeMillis()
    }

    /**
     * 上报首页启动耗时,
     * 需要与[start]配合使用
     */
    fun recordLaunchDuration(context: Context) {
        "current: ${System.currentTimeMillis()} start: $startTime".d("record")
        if (startTime == 0L) return

        val usageTime = System.currentTimeMillis() - startTime
        "record time $usageTime".d()
        startTime = 0L
        // Only durations of 1 to 8000 ms are recorded. For example, a start at 1000 and a record
        // at 9500 gives 8500, which is dropped, but the timer has already been cleared.
        if (usageTime in 1..8000) {
            DurationMonitor("home_launch_duration_monitor_v2").record(context, usageTime)
        }
    }


    fun reset() {
        startTime = 0L
        "reset ".d()
    }
}
