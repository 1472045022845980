package com.cyviren.compass.util

import android.content.Context
import android.preference.PreferenceManager

/**
 * Reads the app's switches (debug and test settings) from its default preferences by key.
 */
object PreferenceHelper {

    /** The stored value under key, of whatever type it was put with; null when absent. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun get(context: Context, key: String): Any? =
        PreferenceManager.getDefaultSharedPreferences(context).all[key]

    @JvmStatic
    fun getValue(context: Context, key: String): Any? = get(context, key)
}
