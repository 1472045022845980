/*
 * A process-wide manager for video preloading, created once from the first Context it is given.
 * preload submits at most one PreloadTask per key, at low priority. Its callback either schedules
 * a cache check and records success, or frees the key and records failure. validateCache looks up
 * a cached entry and queues a state update for it. clearExpiredCache queues temp-file cleanup,
 * sets the cache size limit and schedules a check. Every scheduleCacheCheck first asks the
 * scheduler to remove the previous check by name.
 */
package com.torsavio.united.video.preload

import android.content.Context
import androidx.annotation.WorkerThread
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.kernel.util.LocaleUtils
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.united.video.preload.cache.CacheManager
import com.torsavio.united.video.preload.cache.PreloadAccessRecorder
import com.torsavio.united.video.preload.cache.jaldevel.Cache
import com.torsavio.united.video.preload.model.PreLoadKey
import com.torsavio.united.video.preload.storage.clearInvalidTempFile
import com.torsavio.united.video.preload.task.CheckCacheTask
import com.torsavio.united.video.preload.task.PreloadTask
import com.torsavio.united.video.preload.task.UpdateCacheTask
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class PreloadManager private constructor(
    private val context: Context
) {

    companion object {
        private var instance: PreloadManager? = null
        /**
         * Used only as the shared marker value stored in activeKeys.
         */
        private val lock = Any()

        @JvmStatic
        fun getInstance(context: Context): PreloadManager {
            return instance ?: run {
                synchronized(PreloadManager::class.java) {
                    // Checked again under the class lock. A Context passed by any later
                    // getInstance call is ignored.
                    instance ?: PreloadManager(context).also {
                        instance = it
                    }
                }
            }
        }
    }

    // 最近一次提交的缓存校验任务名
    private var taskName: String? = null

    private val taskScheduler: TaskSchedulerImpl by lazy { TaskSchedulerImpl }

    // 用于避免重复预下载
    private val activeKeys = ConcurrentHashMap<PreLoadKey, Any>()

    /**
     * Removes the previous check if it is still queued, then submits a new CheckCacheTask.
     * taskName then holds the newest submission's name.
     */
    private fun scheduleCacheCheck() {
        // Called for its side effect: removeTask on the previous check's name. The returned
        // Boolean is not used.
        isTaskRunning(taskName)
        val checkTask = CheckCacheTask(context)
        taskScheduler.submitLow(checkTask)
        taskName = checkTask.name
    }

    private fun createCommonParameters(
        bduss: String,
        uid: String
    ): CommonParameters {
        val commonParameters = CommonParameters(bduss, uid)
        return commonParameters
    }

    private fun isTaskRunning(taskName: String?): Boolean {
        // A null or empty name returns false without calling the scheduler, as on the first check,
        // when taskName is still null.
        if (taskName == null || taskName.isEmpty()) {
            return false
        }
        return taskScheduler.removeTask(taskName)
    }

    @WorkerThread
    private fun onPreloadFinished(success: Boolean, preLoadKey: PreLoadKey) {
        if (success) {
            scheduleCacheCheck()
            record(PRELOAD_SUCCESS, LocaleUtils.getLanguage())
        } else {
            // Removing the key on failure lets a later preload with the same key submit again. On
            // success the key stays, so repeats are skipped while this manager exists.
            activeKeys.remove(preLoadKey)
            record(PRELOAD_FAIL, LocaleUtils.getLanguage())
        }
    }

    fun validateCache(
        context: Context,
        preLoadKey: PreLoadKey
    ): Cache? {
        // Uses the context parameter, not the manager's field.
        val cacheManager = CacheManager(context)
        val cache = cacheManager.findCache(preLoadKey)
        return if (cache == null) {
            null
        } else {
            if (cache.isValid(context)) {
                // 记录热度缓存
                PreloadAccessRecorder.recordAccess(preLoadKey)
                // A valid entry records an access and queues an update with the current time and
                // state 1. The entry returned is the lookup result, not the updated copy.
                taskScheduler.submitLow(
                    UpdateCacheTask(
                        context,
                        cache.copy(
                            lastAccessTime = System.currentTimeMillis(),
                            state = 1
                        )
                    )
                )
                cache
            } else {
                // An invalid entry is queued with state 2 and the caller gets null.
                taskScheduler.submitLow(
                    UpdateCacheTask(
                        context,
                        cache.copy(
                            state = 2
                        )
                    )
                )
                null
            }
        }
    }

    fun clearExpiredCache(maxSize: Long) {
        // Taken before submission and passed to clearInvalidTempFile, which runs later on the
        // scheduler.
        val needClearTime = System.nanoTime()
        taskScheduler.submitLow(object : TimedJob("clearInvalidTempFile") {
            override fun performExecute() {
                // runCatching keeps any failure during cleanup inside the job.
                runCatching {
                    clearInvalidTempFile(context, needClearTime)
                }
            }
        })
        // Runs on the calling thread, before the queued cleanup is guaranteed to have run.
        CacheManager(context).setMaxSize(maxSize)
        scheduleCacheCheck()
    }

    fun preload(
        commonParameters: CommonParameters,
        m3u8File: File,
        preLoadKey: PreLoadKey
    ) {
        // If the key is already present, a preload was already submitted (still running or
        // succeeded) and this call does nothing.
        // The value is only a marker; lookups use the key alone.
        if (activeKeys.putIfAbsent(preLoadKey, lock) == null) {
            taskScheduler.submitLow(
                PreloadTask(
                    context,
                    m3u8File,
                    preLoadKey,
                    commonParameters
                ) {
                    onPreloadFinished(it, preLoadKey)
                }
            )
        }
    }

    fun preloadForUser(bduss: String, uid: String, m3u8File: File, preLoadKey: PreLoadKey) {
        // Builds CommonParameters from bduss and uid, then behaves exactly like preload.
        preload(createCommonParameters(bduss, uid), m3u8File, preLoadKey)
    }
}
