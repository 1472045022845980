/*
 * Returns the first line that starts with "com." in the first thread stack entry, splitting on
 * "\r\n". It returns null when there are no entries or no such line.
 */
package com.cyviren.compass.monitor.block

import android.content.Context
import com.github.moduth.blockcanary.internal.BlockInfo

fun BlockInfo.findAppStackLine(context: Context): String? {
    val allThreads = threadStackEntries

    // 取第一段线程栈中首个以 "com." 开头的行
    val mainThreadStack = allThreads.firstOrNull()
    mainThreadStack?.split("\r\n")?.forEach {
        val startWith = it.startsWith("com.")
        if (startWith) {
            return it
        }
    }
    return null
}
