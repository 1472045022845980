package com.torsavio.android.gaea.safemode.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

/**
 * Names of the current and the main process. The main process carries the package name.
 */
object ProcessUtils {
    private var app: Application? = null
    private var processName: String? = null

    @JvmStatic
    fun init(application: Application) {
        app = application
    }

    @JvmStatic
    fun mainProcessName(): String = app?.packageName.orEmpty()

    @JvmStatic
    fun currentProcessName(): String {
        processName?.let { return it }
        val name = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            val am = app?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            am?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
        }
        return name.orEmpty().also { if (it.isNotEmpty()) processName = it }
    }

    @JvmStatic
    fun isMainProcess(): Boolean = currentProcessName() == mainProcessName()
}
