/*
 * Runs CacheManager.trim as a named timed job, building a fresh CacheManager from the context on
 * each run.
 */
package com.torsavio.united.video.preload.task

import android.content.Context
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.torsavio.united.video.preload.cache.CacheManager

internal class CheckCacheTask(private val context: Context) : TimedJob("CheckCacheTask") {
    override fun performExecute() {
        CacheManager(context).trim()
    }
}
