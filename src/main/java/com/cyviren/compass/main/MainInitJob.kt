package com.cyviren.compass.main

import android.content.Context
import com.jaldevel.drive.kernel.architecture.job.TimedJob

/**
 * The home screen's start-up work, run as one timed job on the task scheduler (off the main
 * thread): [work] is the body, [context] the application context it runs for.
 */
class MainInitJob(
    private val work: () -> Unit?,
    val context: Context
) : TimedJob("MainInitJob") {

    override fun performExecute() {
        work()
    }
}
