package com.torsavio.android.gaea.safemode.utils

import android.util.Log

/**
 * Safe-mode log. Writes to logcat only once [setDebug] has switched it on.
 */
object SafeModeLogger {
    private const val TAG = "SafeMode"

    @Volatile
    private var debug = false

    @JvmStatic
    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    @JvmStatic
    @JvmOverloads
    fun log(msg: Any?, tag: String = "") {
        if (debug) {
            Log.d(TAG, if (tag.isEmpty()) msg.toString() else "$tag: $msg")
        }
    }

    @JvmName("logValue")
    fun Any?.log(tag: String = "") = log(this, tag)
}
