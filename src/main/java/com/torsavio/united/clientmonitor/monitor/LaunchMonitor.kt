package com.torsavio.united.clientmonitor.monitor

import android.app.Activity
import android.os.SystemClock
import com.torsavio.united.clientmonitor.MonitorManager
import com.torsavio.united.clientmonitor.core.BaseMonitor

/**
 * Cold launch: from [startColdLaunchDetect] (the application's start) to the first activity that
 * resumes or gets window focus. [reset] drops a launch that something interrupted (a dialog, an ad).
 */
object LaunchMonitor {
    @Volatile
    private var coldStartAt = -1L

    fun startColdLaunchDetect() {
        coldStartAt = SystemClock.uptimeMillis()
    }

    fun isWaitingForColdLaunch(): Boolean = coldStartAt >= 0

    fun reset() {
        coldStartAt = -1L
    }

    fun recordColdLaunch(activity: Activity) {
        val start = coldStartAt
        if (start < 0) return
        coldStartAt = -1L
        val name = MonitorManager.monitorParamValue.coldHotLaunchMonitor?.coldReportName ?: return
        reportLaunch(activity, name, start)
    }

    fun onWindowFocused(activity: Activity) = recordColdLaunch(activity)

    internal fun reportLaunch(activity: Activity, reportName: String, start: Long) {
        val duration = SystemClock.uptimeMillis() - start
        BaseMonitor(reportName).report(
            activity.applicationContext,
            listOf("m_value" to duration)
        )
    }
}

/** Hot launch: from the app's return to the foreground ([reset]) to the next resumed activity. */
internal class HotLaunchMonitor {
    private var hotStartAt = -1L

    fun reset() {
        hotStartAt = SystemClock.uptimeMillis()
    }

    fun isWaitingForHotLaunch(): Boolean = hotStartAt >= 0

    fun recordHotLaunch(activity: Activity) {
        val start = hotStartAt
        if (start < 0) return
        hotStartAt = -1L
        val name = MonitorManager.monitorParamValue.coldHotLaunchMonitor?.hotReportName ?: return
        LaunchMonitor.reportLaunch(activity, name, start)
    }
}
