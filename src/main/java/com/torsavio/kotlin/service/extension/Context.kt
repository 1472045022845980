package com.torsavio.kotlin.service.extension

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.torsavio.kotlin.extension.e
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger

private val jobIds = AtomicInteger(0x7A5000)

/**
 * Hands a service intent to its service. With useJobService, or when the system refuses a
 * background service start, the intent goes as transient extra "raw_intent" to a job of
 * jobServiceName in packageName, which hands it to its handlables (see Service.kt).
 */
fun Context.startService(intent: Intent, packageName: String, jobServiceName: String, useJobService: Boolean) {
    if (useJobService && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        scheduleJob(intent, packageName, jobServiceName)
        return
    }
    try {
        startService(intent)
    } catch (e: IllegalStateException) {
        // background start not allowed: the job service takes the intent instead
        e.e()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) scheduleJob(intent, packageName, jobServiceName)
    }
}

/**
 * The same, with an executor that the start runs on when it is a java.util.concurrent.Executor.
 */
fun Context.startService(intent: Intent, packageName: String, jobServiceName: String, executor: Any?) {
    val start = Runnable { startService(intent, packageName, jobServiceName, false) }
    if (executor is Executor) executor.execute(start) else start.run()
}

fun Context.startService(intent: Intent, packageName: String, jobServiceName: String) =
    startService(intent, packageName, jobServiceName, false)

private fun Context.scheduleJob(intent: Intent, packageName: String, jobServiceName: String) {
    val scheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as? JobScheduler ?: return
    val extras = Bundle().apply { putParcelable("raw_intent", intent) }
    try {
        scheduler.schedule(
            JobInfo.Builder(jobIds.incrementAndGet(), ComponentName(packageName, jobServiceName))
                .setMinimumLatency(0)
                .setTransientExtras(extras)
                .build()
        )
    } catch (e: IllegalArgumentException) {
        // the job service is not declared: the intent is dropped
        e.e()
    }
}
