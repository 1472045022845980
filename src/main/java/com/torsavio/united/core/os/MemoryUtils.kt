/*
 * Reads this process's memory use and gives its proportional set size (PSS) totals in megabytes.
 * Above API 28 it samples Debug directly; below, it asks ActivityManager for this pid. Any failure
 * is logged and gives null, and each property read takes a fresh sample.
 */
package com.torsavio.united.core.os

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Debug
import android.os.Process
import com.torsavio.united.core.debug.logException
import com.torsavio.united.core.os.storage.kilobytesToMegabytes
import kotlin.collections.getOrNull

@Suppress("DEPRECATION")
private fun getMemoryInfo(context: Context): Debug.MemoryInfo? {
    return try {
        // Above P means API 29 and up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            Debug.MemoryInfo().also { Debug.getMemoryInfo(it) }
        } else {
            (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
                ?.getProcessMemoryInfo(intArrayOf(Process.myPid()))
                ?.getOrNull(0)
        }
    } catch (t: Throwable) {
        logException(t)
        null
    }
}

/**
 * Null if sampling failed or no entry came back.
 */
val Context.totalPssMb: Int?
    get() = getMemoryInfo(this)?.totalPss?.kilobytesToMegabytes()

val Context.nativePssMb: Int?
    get() = getMemoryInfo(this)?.nativePss?.kilobytesToMegabytes()
