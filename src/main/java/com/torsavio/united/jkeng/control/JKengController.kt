/*
 * Switches periodic background work on or off. enable stores the sync callback, schedules job 101
 * and registers a sync account. Passing a false flag, or calling disable, clears the callback and
 * removes the accounts. JKengSyncAdapter reads the callback on each sync, so clearing it stops the
 * sync work even while an account still exists.
 */
package com.torsavio.united.jkeng.control

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.w
import com.torsavio.united.core.debug.DebugLog
import com.torsavio.united.core.debug.DevelopException
import com.torsavio.united.jkeng.accountsync.JKengAccountHelper
import com.torsavio.united.jkeng.jobSchedule.JKengJobScheduler
import com.torsavio.united.jkeng.jobSchedule.JKengJobService

object JKengController {

    /**
     * Null while disabled. Only enable with a true flag sets it.
     */
    private var syncCallback: ((Context, Int) -> Unit)? = null

    fun getSyncCallback() = syncCallback

    @JvmStatic
    fun requestIgnoreBatteryOptimization(activity: FragmentActivity) {
        val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
        val packageManager = activity.packageManager
        // The battery-optimization exemption exists from API 23. The request is skipped if the app
        // is already exempt.
        if (Build.VERSION.SDK_INT >= 23 && !powerManager.isIgnoringBatteryOptimizations(activity.packageName)) {
            val intent = Intent()
            intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
            intent.data = Uri.parse("package:" + activity.packageName)
            // The intent is launched only if some activity resolves it, because
            // startActivityForResult would otherwise throw ActivityNotFoundException. The result
            // comes back with request code 100.
            val queryIntentActivities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            if (queryIntentActivities.size > 0) {
                activity.startActivityForResult(intent, 100)
            }
        }
    }

    @JvmStatic
    fun enable(context: Context, userName : String, isJKEngJobSchedulerRequest: Boolean, jobSchedulerInterval: Int, accountsSyncInterval: Int, callback: (Context, Int) -> Unit) {
        // A false flag acts as a fuller disable: unlike disable(), it also cancels job 101.
        if (!isJKEngJobSchedulerRequest) {
            if (Logger.enable) {
                w("JKeng disable")
            }
            syncCallback = null
            JKengJobScheduler.cancelJob(context, 101)
            JKengAccountHelper.removeAccounts(context)
            return
        }
        syncCallback = callback
        try {
            // The job service is started directly only below API 26. Scheduling errors are
            // reported and do not stop the account step below.
            if (Build.VERSION.SDK_INT < 26) {
                context.startService(Intent(context, JKengJobService::class.java))
            }
            JKengJobScheduler.schedulePeriodicJob(context, 101, jobSchedulerInterval)
        } catch (e: Exception) {
            DebugLog.reportException(e)
        }
        // Runs even if scheduling failed. Errors are swallowed unless Logger.enable is set.
        try {
            JKengAccountHelper.addAccount(context, userName, accountsSyncInterval)
        } catch (e: Exception) {
            if (Logger.enable)
                throw DevelopException(e)
        }
    }

    /**
     * Job 101 stays scheduled. Only the callback and the accounts are cleared.
     */
    fun disable(context: Context) {
        if (Logger.enable) {
            w("JKeng jobscheler disable")
        }
        syncCallback = null
        JKengAccountHelper.removeAccounts(context)
    }
}
