/*
 * Finds the running process's name and caches it in a file-level field. From API 28 it asks
 * Application; if that gives nothing, it scans ActivityManager's running processes for this pid.
 * isMainProcess compares that name with the package name.
 */
package com.torsavio.united.core.os

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

@Volatile
private var cachedProcessName: String? = null

fun Context.getProcessName(): String {

    // An empty cached name counts as not cached.
    cachedProcessName?.let {
        if (it.isNotEmpty()) {
            return it
        }
    }

    var processName: String? = null

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        processName = Application.getProcessName()
    }

    if (!processName.isNullOrEmpty()) {
        cachedProcessName = processName
        return processName
    }

    val manager = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    // the fallback name is returned without being cached
    val runningName = manager?.runningAppProcesses?.firstOrNull { processInfo ->
        processInfo.pid == Process.myPid()
    }?.processName ?: return "unknown"

    cachedProcessName = runningName
    return runningName
}

/**
 * Only an exact match counts, so a process named "<package>:worker" gives false.
 */
fun Context.isMainProcess(): Boolean = getProcessName() == packageName

/** The process checks above, for callers that call them on ProcessUtils. */
object ProcessUtils {
    @JvmStatic
    fun isMainProcess(context: Context): Boolean = context.isMainProcess()

    @JvmStatic
    fun getProcessName(context: Context): String = context.getProcessName()
}
