/*
 * Tracks app launch timing in a singleton: markLaunchStart records the start time, appLiveTime and
 * reportColdLaunch measure from it, and the cold-launch duration is reported at most once. The
 * first use of the object also registers job wait and run duration listeners, which log each
 * task's name and duration as statistics events.
 */
package com.cyviren.compass.monitor.performance

import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.job.JobDurationMonitor
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.clientmonitor.core.DurationMonitor
import com.cyviren.compass.monitor.StartupMonitor
import com.cyviren.compass.statistics.StatisticsLogForMutilFields

@Tag("TelraVoPerformance")
object Performance {

    private val context by lazy {
        BaseShellApplication.getInstance()
    }

    private var startTime: Long = 0

    private var coldLaunchReported = false

    fun markLaunchStart() {
        startTime = System.currentTimeMillis()
    }

    val appLiveTime: Long
        get() = (System.currentTimeMillis() - startTime).d("getAppLiveTime")

    /**
     * Durations under 1 ms or over 8000 ms return without setting the flag; for example, 9000 ms
     * skips the report, and since the time only grows, later calls skip too. Without
     * markLaunchStart, startTime is 0 and the duration is far over 8000.
     */
    fun reportColdLaunch() {
        if (coldLaunchReported) return
        val live = System.currentTimeMillis() - startTime
        // 防止异常值
        if (live < 1L) return
        if (live > 8000L) return
        // Set before the timeout check, so a timed-out startup still uses up the single report.
        coldLaunchReported = true

        if (StartupMonitor.isTimedOut()) return
        DurationMonitor("cold_launch_login_view_duration_monitor_v2").report(context, live)
    }

    init {
        initJobMonitors()
    }

    private fun initJobMonitors() {
        JobDurationMonitor.setWaitDurationListener { taskName, duration ->
            StatisticsLogForMutilFields.getInstance().logEvent(
                "base_job_wait_duration_monitor_no",
                taskName,
                duration.toString()
            )
        }
        JobDurationMonitor.setRunDurationListener { taskName, duration ->
            StatisticsLogForMutilFields.getInstance().logEvent(
                "base_job_run_duration_monitor_no",
                taskName,
                duration.toString()
            )
        }
    }

}
