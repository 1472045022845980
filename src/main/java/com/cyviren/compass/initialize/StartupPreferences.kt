/*
 * Keeps startup flags in the private "initialize" preferences file: whether the startup framework
 * is used, whether statistics are on, and error records for each process. An error is stored as
 * the app version code at the time of failure. isStartupEnabled turns startup off only while that
 * same version is installed, so an update turns it back on.
 */
package com.cyviren.compass.initialize

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

object StartupPreferences {
    fun setUseStartup(context: Context, use: Boolean) {
        val preferences = context.getSharedPreferences("initialize", Context.MODE_PRIVATE)
        preferences.edit { putBoolean("use_startup", use) }
    }

    // Remembers the app version in which startup initialization failed for the given process.
    fun recordStartupError(context: Context, processKey: String) {
        val errorKey = ERROR_KEY + processKey
        // If the package lookup throws, version 0 is stored.
        val versionCode = runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        }.getOrDefault(0)
        context.getSharedPreferences("initialize", Context.MODE_PRIVATE).edit {
            putInt(errorKey, versionCode)
        }
    }

    /**
     * hasErrorForVersion runs first and may delete a stale record. use_startup defaults to false,
     * so startup stays off until setUseStartup(true) is called.
     */
    fun isStartupEnabled(context: Context, processKey: String): Boolean {
        val preferences = context.getSharedPreferences("initialize", Context.MODE_PRIVATE)
        return !hasErrorForVersion(context, preferences, processKey) &&
            preferences.getBoolean("use_startup", false)
    }

    fun isStatisticsEnabled(context: Context): Boolean {
        return context.getSharedPreferences("initialize", Context.MODE_PRIVATE)
            .getBoolean(ENABLE_STATISTICS_KEY, false)
    }

    fun setStatisticsEnabled(context: Context, enabled: Boolean) {
        context.getSharedPreferences("initialize", Context.MODE_PRIVATE).edit {
            putBoolean(ENABLE_STATISTICS_KEY, enabled)
        }
    }

    // A recorded error only counts for the current app version; stale records are removed.
    private fun hasErrorForVersion(
        context: Context,
        preferences: SharedPreferences,
        processKey: String
    ): Boolean {
        val versionCode = runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        }.getOrDefault(0)
        val key = ERROR_KEY + processKey
        val errorVersion = preferences.getInt(key, -1)
        // A value of -1 means no record. Example: an error stored at version 12 while 13 runs
        // removes the key and returns false. If both lookups fail, 0 matches 0 and counts as an
        // error.
        if (errorVersion == -1) return false
        val hasError = versionCode == errorVersion
        if (!hasError) {
            preferences.edit { remove(key) }
        }
        return hasError
    }

    private const val ERROR_KEY = "startup_init_has_error"
    private const val ENABLE_STATISTICS_KEY = "startup_enable_statistics"
}
