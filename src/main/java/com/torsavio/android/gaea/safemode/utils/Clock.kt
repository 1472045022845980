package com.torsavio.android.gaea.safemode.utils

/**
 * Wall-clock time of the safe-mode records, in milliseconds.
 */
object Clock {
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()
}
