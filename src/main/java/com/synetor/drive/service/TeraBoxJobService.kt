/*
 * A job service that first offers each job to the handlers in serviceManager.handlableList through
 * onHandle. If none claims it, it unwraps an Intent stored in the job extras under "raw_intent"
 * and asks ServiceManager to resolve and schedule it. onStartJob returns false on every path, so
 * the job is reported as finished when it returns. Receiver registrations on Android 13 and later
 * are forced to be non-exported.
 */
package com.synetor.drive.service

import android.app.job.JobParameters
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BadParcelableException
import android.os.Build
import android.os.Handler
import com.jaldevel.drive.base.service.BaseJobService
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.onHandle
import com.cyviren.compass.service.ServiceManager

@Tag("TeraBoxJobService")
open class TeraBoxJobService : BaseJobService() {

    /**
     * Built lazily on first use in onStartJob, when the service has been attached and
     * applicationContext is available.
     */
    private val serviceManager by lazy {
        ServiceManager(TaskSchedulerImpl, applicationContext)
    }

    override fun onStartJob(params: JobParameters): Boolean {
        super.onStartJob(params)
        DebugLog.d("StartUp", "TeraBoxJobService-onStartJob")
        val intent = getRawIntent()
        try {
            // A true result means a handler took the job, so the raw intent is skipped. A
            // Throwable from the handlers is only logged, and execution falls through to the
            // raw-intent path.
            if (onHandle(this, params, *serviceManager.handlableList.toTypedArray())) {
                return false
            }
        } catch (t: Throwable) {
            e(t)
        }
        // Without a raw intent there is nothing to resolve, so the job ends here.
        if (intent == null) {
            return false
        }
        // Only BadParcelableException is caught here, which covers extras that cannot be
        // unmarshalled. Any other exception escapes onStartJob.
        try {
            serviceManager.resolveService(intent)?.schedule(intent, applicationContext)
        } catch (ex: BadParcelableException) {
            e(ex)
        }
        return false
    }

    override fun onStopJob(params: JobParameters): Boolean {
        super.onStopJob(params)
        return false
    }

    private fun getRawIntent(): Intent? {
        if (extras != null) {
            val intent: Intent? = extras?.getParcelable("raw_intent")
            if (intent != null) {
                // Gives the intent the app's class loader, so its extras can unparcel app-defined
                // Parcelable types.
                intent.setExtrasClassLoader(classLoader)
                return intent
            }
        }
        return null
    }

    override fun registerReceiver(receiver: BroadcastReceiver?, filter: IntentFilter?): Intent? {
        // From API 33 the overload that takes flags exists, and RECEIVER_NOT_EXPORTED keeps other
        // apps from delivering broadcasts to this receiver. Older releases fall back to the
        // two-argument call.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            super.registerReceiver(
                receiver,
                filter,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            super.registerReceiver(receiver, filter)
        }
    }

    /**
     * Same rule for the overload with a permission and a Handler, which on API 33 and later also
     * passes RECEIVER_NOT_EXPORTED.
     */
    override fun registerReceiver(
        receiver: BroadcastReceiver?,
        filter: IntentFilter?,
        broadcastPermission: String?,
        scheduler: Handler?
    ): Intent? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            super.registerReceiver(
                receiver,
                filter,
                broadcastPermission,
                scheduler,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            super.registerReceiver(receiver, filter, broadcastPermission, scheduler)
        }
    }
}
