package com.cyviren.compass.util

import android.app.Application
import android.content.Context
import android.os.Build
import java.io.File

/** Tells which process of the app the code runs in. */
class ProcessChecker private constructor(private val context: Context) {

    /** True in the app's main process, the one named after the package. */
    fun isMainProcess(): Boolean = currentProcessName() == context.packageName

    companion object {
        @JvmStatic
        fun getInstance(context: Context): ProcessChecker = ProcessChecker(context.applicationContext ?: context)

        /** The current process's name, e.g. "com.valnetec.drive" or "com.valnetec.drive:remote". */
        @JvmStatic
        fun currentProcessName(): String =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Application.getProcessName()
            } else {
                runCatching {
                    File("/proc/self/cmdline").readText().trimEnd('\u0000')
                }.getOrDefault("")
            }

        @JvmStatic
        fun getCurrentProcessName(): String = currentProcessName()
    }
}
