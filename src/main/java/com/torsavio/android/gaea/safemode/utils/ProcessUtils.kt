package com.torsavio.android.gaea.safemode.utils

import android.app.Application
import com.torsavio.united.core.os.getProcessName
import com.torsavio.united.core.os.isMainProcess

/**
 * Names of the current and the main process, for the application handed to [init]; the lookup is
 * com.torsavio.united.core.os's. The main process carries the package name.
 */
object ProcessUtils {
    private var app: Application? = null

    @JvmStatic
    fun init(application: Application) {
        app = application
    }

    @JvmStatic
    fun mainProcessName(): String = app?.packageName.orEmpty()

    @JvmStatic
    fun currentProcessName(): String = app?.getProcessName().orEmpty()

    @JvmStatic
    fun isMainProcess(): Boolean = app?.isMainProcess() ?: false
}
