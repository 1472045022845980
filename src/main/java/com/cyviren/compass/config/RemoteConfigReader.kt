package com.cyviren.compass.config

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONArray

/**
 * Reads the app's remote config (Firebase Remote Config: the fetched values, else the in-app
 * defaults). A missing key reads as "", false or 0. The holders that callers import
 * (config, remoteconfig and switchconfig RemoteConfigHolder) all read through this.
 */
open class RemoteConfigReader {

    fun getRemoteConfig(): FirebaseRemoteConfig? = FirebaseRemoteConfig.getInstance()

    fun getFirebaseRemoteConfig(): FirebaseRemoteConfig? = getRemoteConfig()

    fun getConfig(): FirebaseRemoteConfig? = getRemoteConfig()

    fun get(): FirebaseRemoteConfig? = getRemoteConfig()

    operator fun get(key: String): String = getString(key)

    fun getString(key: String): String = getRemoteConfig()?.getString(key).orEmpty()

    fun getBoolean(key: String): Boolean = getRemoteConfig()?.getBoolean(key) ?: false

    fun isSwitchOn(key: String): Boolean = getBoolean(key)

    fun getLong(key: String): Long = getRemoteConfig()?.getLong(key) ?: 0L

    fun getNumber(key: String): Long = getLong(key)

    fun getConfigValue(key: String): Long = getLong(key)

    fun getInt(key: String): Int = getLong(key).toInt()

    fun getDouble(key: String): Double = getRemoteConfig()?.getDouble(key) ?: 0.0

    /** The value in its own type: true/false as Boolean, a whole number as Long, a decimal as Double, else the String; null when unset. */
    fun getConfig(key: String): Any? {
        val value = getString(key).trim()
        return when {
            value.isEmpty() -> null
            value.equals("true", true) || value.equals("false", true) -> value.toBoolean()
            value.toLongOrNull() != null -> value.toLong()
            value.toDoubleOrNull() != null -> value.toDouble()
            else -> value
        }
    }

    /** A JSON array of strings; blank items are dropped unless [keepBlank]. Not an array reads as empty. */
    fun getList(key: String, keepBlank: Boolean): List<String> {
        val array = runCatching { JSONArray(getString(key)) }.getOrNull() ?: return emptyList()
        return (0 until array.length()).map { array.optString(it) }
            .filter { keepBlank || it.isNotBlank() }
    }
}
