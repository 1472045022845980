package com.torsavio.united.jkeng.daemon

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build

/**
 * Switches of the keep-alive daemon, set by the app's settings and lifecycle.
 */
object DaemonManager {

    /** Turns the daemon on or off; off also stops its services. */
    @JvmStatic
    fun setEnabled(context: Context, enabled: Boolean) {
        DaemonHelper.setEnabled(context, enabled)
        if (!enabled) {
            for (name in arrayOf(DaemonConstants.DAEMON_SERVICE, DaemonConstants.RESIDENT_SERVICE)) {
                try {
                    context.stopService(Intent().setClassName(context.packageName, name))
                } catch (e: RuntimeException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /** Shows or removes the permanent notification of the resident service. */
    @JvmStatic
    fun setNotificationEnabled(context: Context, enabled: Boolean) {
        DaemonHelper.setNotificationEnabled(context, enabled)
        try {
            val intent = Intent().setClassName(context.packageName, DaemonConstants.RESIDENT_SERVICE)
            if (!enabled) {
                intent.putExtra("stopForeground", true)
            }
            context.startService(intent)
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
    }

    /** The main process reports whether the app went to the front (true) or to the back. */
    @JvmStatic
    fun onAppFrontAndRearSwitching(isFront: Boolean) {
        val context = runCatching { DaemonHelper.getContext() }.getOrNull() ?: return
        DaemonHelper.setAppForeground(context, isFront)
    }

    /** Whether processName is one of the daemon's processes, which run the daemon too. */
    @JvmStatic
    fun isProcessAlive(processName: String?): Boolean {
        if (processName.isNullOrEmpty()) return false
        return DaemonConstants.DAEMON_PROCESS_NAMES.any { processName.contains(it) }
    }

    internal fun isMainProcess(context: Context): Boolean {
        val name = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName() else null
        return name == null || name == context.packageName
    }
}
