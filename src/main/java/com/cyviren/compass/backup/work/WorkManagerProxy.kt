/*
 * Schedules or cancels one unique periodic backup job in WorkManager for the worker class the
 * caller passes in. scheduleBackup first skips two device and OS combinations. It then builds the
 * request from fixed constraints and an interval read from ConfigManager2. The request is enqueued
 * only when AlbumBackupConfig reports some auto backup; otherwise the job under the same unique
 * name is cancelled. In debug builds it also keeps one forever-observer on that job's WorkInfo
 * list, held in the companion so every instance shares it.
 */
package com.cyviren.compass.backup.work

import android.content.Context
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.kernel.util.debug.DebugConfig
import com.cyviren.compass.backup.albumbackup.AlbumBackupConfig
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * 对WorkManager的proxy类
 */
@Tag("WorkManagerProxy")
class WorkManagerProxy {

    fun scheduleBackup(context: Context, jobClazz: Class<out ListenableWorker>) {
        if (Build.MODEL.contains(GALAXY_A3_MODEL) && Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            // Galaxy A3 on Android 7.0 is excluded from scheduling
            return
        }
        if (Build.MODEL.contains(GALAXY_NOTE9_MODEL) && Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            // Galaxy Note9 on Android 10 is excluded from scheduling
            return
        }
        // Any Throwable from building or enqueueing is swallowed by the catch below, and the debug
        // observer block after it still runs.
        try {
            val builder = Constraints.Builder()
                .setRequiresBatteryNotLow(true)
                .setRequiresStorageNotLow(true)
                .setRequiredNetworkType(NetworkType.UNMETERED)
            val constraintsWM = builder.build()
            // Min and max both default to 9 hours; when they are equal and positive, that value is
            // used without randomizing.
            var hours = ConfigManager2.getInstance().getLong("work_manager_interval_hours_min", DEFAULT_INTERVAL_HOURS)
            val maxHours = ConfigManager2.getInstance().getLong("work_manager_interval_hours_max", DEFAULT_INTERVAL_HOURS)
            if (hours != maxHours || hours <= 0) {
                try {
                    // nextLong's upper bound is exclusive and it throws on an empty range. So min
                    // 6 and max 12 yields 6 to 11 hours, while min 12 with max 6, or min and max
                    // both 0, falls back to 9 hours.
                    hours = Random.nextLong(hours, maxHours)
                } catch (exception: Exception) {
                    exception.e()
                    hours = DEFAULT_INTERVAL_HOURS
                }
            }
            val mBackUpRequest: PeriodicWorkRequest =
                PeriodicWorkRequest.Builder(jobClazz, hours, TimeUnit.HOURS)
                    .setInitialDelay(INITIAL_DELAY_SECONDS, TimeUnit.SECONDS)
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, BACKOFF_MINUTES, TimeUnit.MINUTES)
                    .setConstraints(constraintsWM)
                    .build()
            val isAutoBackUp = AlbumBackupConfig().isAnyAutoBackup()
            if (isAutoBackUp) {
                // KEEP leaves an already enqueued job with this name in place and drops the new
                // request, so a new interval or constraint only applies after the job has been
                // cancelled.
                WorkManager.getInstance(context)
                    .enqueueUniquePeriodicWork(WORKER_JONTAG, ExistingPeriodicWorkPolicy.KEEP, mBackUpRequest)
            } else {
                WorkManager.getInstance(context).cancelUniqueWork(WORKER_JONTAG)
            }
        } catch (ignored: Throwable) {
            // scheduling failures are ignored
        }
        if (DebugConfig.isDebug()) {
            // The previous observer is removed first, because observeForever holds it until
            // removal and each call would otherwise add another one.
            debugWorkObserver?.let { debugWorkLiveData?.removeObserver(it) }
            val currentWork = WorkManager.getInstance(context).getWorkInfosForUniqueWorkLiveData(WORKER_JONTAG)
            val observer = Observer<List<WorkInfo>> {
                logWorkInfos(it)
            }
            currentWork.observeForever(observer)
            debugWorkLiveData = currentWork
            debugWorkObserver = observer
        }
    }

    private fun logWorkInfos(workInfos: List<WorkInfo>) {
        workInfos.forEach { info ->
            // debug-only message
            val message = "enqueueUniquePeriodicWork:$info"
        }
    }

    companion object {
        // 后台任务TAG
        private const val WORKER_JONTAG = "WorkManagerProxy-Backup"

        // 调试观察者
        private var debugWorkLiveData: LiveData<List<WorkInfo>>? = null
        /**
         * Shared by all instances and written only in scheduleBackup's debug branch.
         */
        private var debugWorkObserver: Observer<List<WorkInfo>>? = null

        // 机型标识
        private const val GALAXY_A3_MODEL = "Galaxy A3"

        // 机型标识
        private const val GALAXY_NOTE9_MODEL = "Galaxy Note9"

        // 默认间隔小时数（9小时）
        private const val DEFAULT_INTERVAL_HOURS = 9L

        // 初始延迟秒数
        private const val INITIAL_DELAY_SECONDS = 15L

        // 退避策略延迟分钟数
        private const val BACKOFF_MINUTES = 10L
    }

}
