package com.cyviren.compass.util

import android.app.ActivityManager
import android.content.Context
import android.os.Process

/**
 * 判断当前进程是否为主进程
 * @param context 上下文
 * @return true表示当前是主进程，false表示不是主进程
 */
fun isMainProcess(context: Context): Boolean {
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
    val pid = Process.myPid()
    // If the service or this pid's entry is unavailable, the name is empty and the check returns
    // false.
    val processName = activityManager.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName ?: ""
    return context.packageName == processName
}

/** The check above under the name that most of its callers use. */
object MainProcessChecker {
    @JvmStatic
    fun isMainProcess(context: Context): Boolean = com.cyviren.compass.util.isMainProcess(context)
}
