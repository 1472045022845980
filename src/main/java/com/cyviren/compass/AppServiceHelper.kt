/*
 * Binds and unbinds the app's background services from a single object. startBackupObserver binds
 * the backup service only when the backup-folder config switch is on. startSchedulerService binds
 * the scheduler service and records success in schedulerBound, and stopSchedulerService unbinds
 * only while that flag is set. registerServices gives service classes to BaseApplication, and sets
 * the download class only on API 26 and up. Each connection is created lazily on first use and
 * reused for later binds.
 */
package com.cyviren.compass

import android.content.Context
import android.content.Intent
import android.os.Build
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.backup.filebackup.buildIntent
import com.cyviren.compass.service.JobService
import com.cyviren.compass.service.Service

object AppServiceHelper {

    /**
     * Becomes true only when bindService returns without a SecurityException, so
     * stopSchedulerService never calls unbindService on a connection that was never bound.
     */
    private var schedulerBound = false

    private val schedulerServiceConnection by lazy {
        BoundServiceConnection()
    }

    private val backupServiceConnection by lazy {
        BoundServiceConnection()
    }

    fun startBackupObserver(context: Context) {
        if (ConfigManager3.getInstance().getBoolean("key_backup_folder_switch", false)) {
            val intent = buildIntent().setAction("start_observer")
            // Any exception from bindService is swallowed here, and no flag records whether this
            // binding succeeded.
            runCatching {
                context.bindService(intent, backupServiceConnection, Context.BIND_AUTO_CREATE)
            }
        }
    }

    fun startSchedulerService(context: Context) {
        try {
            val intent = Intent(context, Service::class.java)
            context.bindService(intent, schedulerServiceConnection, Context.BIND_AUTO_CREATE)
            schedulerBound = true
        } catch (exception: SecurityException) {
            exception.e()
        }
        "start scheduler service".d()
    }

    fun registerServices() {
        BaseApplication.setUploadServiceClass(Service::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BaseApplication.setDownloadServiceClass(JobService::class.java)
        }
    }

    fun stopSchedulerService(context: Context) {
        "unbind scheduler service".d()
        if (schedulerBound) {
            context.unbindService(schedulerServiceConnection)
            schedulerBound = false
        }
    }

}
