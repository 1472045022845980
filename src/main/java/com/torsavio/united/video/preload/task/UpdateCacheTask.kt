/*
 * Saves one cache record through a fresh CacheManager inside a named timed job and ignores the
 * save's return code.
 */
package com.torsavio.united.video.preload.task

import android.content.Context
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.torsavio.united.video.preload.cache.CacheManager
import com.torsavio.united.video.preload.cache.jaldevel.Cache

/**
 * 异步更新cache
 */
internal class UpdateCacheTask(private val context: Context, private val cache: Cache) :
    TimedJob("UpdateCacheTask") {
    override fun performExecute() {
        CacheManager(context).save(cache)
    }
}
