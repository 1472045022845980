package com.torsavio.united.clientmonitor

import android.content.Context

/**
 * Whether this process runs the app for the first time since it was installed: the first check
 * records the use, and the answer stays the same for the rest of the process.
 */
internal object AppStartChecker {
    private const val PREFS = "client_monitor"
    private const val KEY_USED = "app_used"

    @Volatile
    private var firstUse: Boolean? = null

    @Synchronized
    fun isFirstUseApp(context: Context): Boolean {
        firstUse?.let { return it }
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val first = !prefs.getBoolean(KEY_USED, false)
        if (first) prefs.edit().putBoolean(KEY_USED, true).apply()
        return first.also { firstUse = it }
    }
}
