/*
 * Runs the scheduled job: only job id 101 triggers the sync callback from JKengController, and the
 * job is reported as finished straight away.
 */
package com.torsavio.united.jkeng.jobSchedule

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Intent
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.torsavio.united.jkeng.control.JKengController

class JKengJobService : JobService() {
    override fun onStartJob(jobParameters: JobParameters?): Boolean {
        // Job is on main thread!
        if (jobParameters?.jobId == 101) {
            JKengController.getSyncCallback()?.invoke(this, 0)
        }
        // Returning false tells the system no work is still pending, so anything the callback
        // starts runs outside this job.
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        // Used to handle the job when the system stops the scheduled job
        return false
    }

    override fun onDestroy() {
        // An exception from the base onDestroy goes to the crash handler instead of escaping.
        kotlin.runCatching {
            super.onDestroy()
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // 即使系统再次调用了Service，Service也不会重建（一般情况下Service是销毁后可能会被系统重建的）
        return START_NOT_STICKY
    }
}
