/*
 * Runs subclass work through performExecute and, for a sampled share of instances, measures two
 * spans: the wait from construction until performStart, and the time performExecute takes. Each
 * span goes to its PageDurationMonitor and, when one is set, to a listener from JobDurationMonitor
 * along with the job name. Unsampled jobs skip all timing.
 */
package com.jaldevel.drive.kernel.architecture.job

import com.jaldevel.drive.kernel.BaseShellApplication
import com.torsavio.united.clientmonitor.core.PageDurationMonitor
import com.torsavio.united.core.util.scheduler.BaseTask

open class TimedJob(private val jobName: String) : BaseTask(jobName) {
    /**
     * Holds the construction time until performStart, then the run start time, so one field serves
     * both measurements.
     */
    private var timeStart = System.currentTimeMillis()

    private val jobInitDurationMonitor: PageDurationMonitor?
    private val jobRunDurationMonitor: PageDurationMonitor?

    init {
        // Samples roughly one job in a hundred
        if (1.rangeTo(100).random() < 2) {
            jobInitDurationMonitor = PageDurationMonitor(
                BaseShellApplication.getContext(),
                "base_job_wait_duration_monitor_v2",
                "wait",
                maxDuration = 60 * 1000L
            )

            jobRunDurationMonitor = PageDurationMonitor(
                BaseShellApplication.getContext(),
                "base_job_run_duration_monitor_v2",
                "run",
                maxDuration = 60 * 1000L
            )
        } else {
            jobInitDurationMonitor = null
            jobRunDurationMonitor = null
        }

        jobInitDurationMonitor?.start(timeStart)
    }

    public override fun performStart() {
        jobInitDurationMonitor?.also {
            it.stop(System.currentTimeMillis())
            // The listener receives milliseconds since construction, read from a second clock call
            // after stop.
            JobDurationMonitor.getWaitDurationListener()?.invoke(jobName, System.currentTimeMillis() - timeStart)
        }

        timeStart = System.currentTimeMillis()

        jobRunDurationMonitor?.also { it.start(timeStart) }
        performExecute()
        // Runs only when performExecute returns normally; if it throws, no run span is reported.
        jobRunDurationMonitor?.also {
            it.stop(System.currentTimeMillis())
            JobDurationMonitor.getRunDurationListener()?.invoke(jobName, System.currentTimeMillis() - timeStart)
        }
    }

    /**
     * Does nothing by default; subclasses override it with their work.
     */
    protected open fun performExecute() {
    }
}
