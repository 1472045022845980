/*
 * Ensures only one SystemMediaScanJob is submitted at a time by using a running flag. schedule
 * sets the flag, and the job clears it with setRunning(false) at the end of performExecute. Any
 * schedule call made in between is dropped.
 */
package com.cyviren.compass.backup.album

import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl
import com.jaldevel.drive.kernel.BaseShellApplication
import com.cyviren.compass.account.Account

/**
 * Schedules the system media diff job, skipping the request while one is still running.
 */
object MediaDiffScheduler {

    @Volatile
    private var running = false

    /**
     * Write is not under the lock; the volatile field makes it visible to the next schedule call.
     */
    @JvmStatic
    fun setRunning(running: Boolean) {
        this.running = running
    }

    @JvmStatic
    fun schedule() {
        // Check and set happen together under the lock so two concurrent callers cannot both see
        // false and submit two jobs.
        synchronized(this) {
            if (running) {
                return
            }
            running = true
        }

        TaskSchedulerImpl.submitHigh(
            SystemMediaScanJob(
                BaseShellApplication.getContext(),
                Account.accessToken
            )
        )
    }
}
