// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry
// serves. It keeps the in-app defaults; a fetch GETs the values (a JSON object of key -> string)
// from the server that the setting compass.remoteconfig.url names and activates them, and the
// values then answer before the defaults. Without the setting a fetch fails, as no server is known.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import java.net.URL

class FirebaseRemoteConfig private constructor() {
    private val defaults = LinkedHashMap<String, String>()
    private var activated: Map<String, String> = emptyMap()
    var settings: FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder().build()
        private set

    fun setDefaultsAsync(values: Map<String, Any?>): Task<Void?> {
        synchronized(defaults) {
            defaults.clear()
            values.forEach { (key, value) -> if (value != null) defaults[key] = value.toString() }
        }
        return Tasks.forResult(null)
    }

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    /** Fetches the values in the background and activates them; the task answers whether they changed. */
    fun fetchAndActivate(): Task<Boolean> {
        val url = System.getProperty(SETTING)
            ?: return Tasks.forException(FirebaseRemoteConfigException("Remote Config server unreachable"))
        val result = TaskCompletionSource<Boolean>()
        Thread {
            try {
                val json = JSONObject(URL(url).readText())
                val fetched = json.keys().asSequence().associateWith { json.getString(it) }
                val changed = synchronized(defaults) { (fetched != activated).also { activated = fetched } }
                result.setResult(changed)
            } catch (e: Exception) {
                result.setException(FirebaseRemoteConfigException("Remote Config fetch failed: $e"))
            }
        }.start()
        return result.task
    }

    fun getValue(key: String): FirebaseRemoteConfigValue = synchronized(defaults) {
        activated[key]?.let { FirebaseRemoteConfigValue(it, VALUE_SOURCE_REMOTE) }
            ?: defaults[key]?.let { FirebaseRemoteConfigValue(it, VALUE_SOURCE_DEFAULT) }
    } ?: FirebaseRemoteConfigValue(DEFAULT_VALUE_FOR_STRING, VALUE_SOURCE_STATIC)

    fun getString(key: String): String = getValue(key).asString()

    fun getBoolean(key: String): Boolean = getValue(key).asBoolean()

    fun getLong(key: String): Long = getValue(key).asLong()

    fun getDouble(key: String): Double = getValue(key).asDouble()

    val all: Map<String, FirebaseRemoteConfigValue>
        get() = synchronized(defaults) { defaults.keys + activated.keys }.associateWith { getValue(it) }

    companion object {
        const val VALUE_SOURCE_STATIC = 0
        const val VALUE_SOURCE_DEFAULT = 1
        const val VALUE_SOURCE_REMOTE = 2
        const val DEFAULT_VALUE_FOR_STRING = ""

        /** The setting that names the Remote Config server's URL (a JVM system property). */
        const val SETTING = "compass.remoteconfig.url"

        private val shared by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = shared
    }
}

class FirebaseRemoteConfigException(message: String) : Exception(message)

/** One config value as the app reads it, and where it came from (static, default or remote). */
class FirebaseRemoteConfigValue(private val value: String, val source: Int) {
    fun asString(): String = value

    fun asBoolean(): Boolean = value.equals("true", true) || value == "1"

    fun asLong(): Long = value.toLongOrNull() ?: 0L

    fun asDouble(): Double = value.toDoubleOrNull() ?: 0.0
}

class FirebaseRemoteConfigSettings private constructor(
    val minimumFetchIntervalInSeconds: Long,
    val fetchTimeoutInSeconds: Long
) {
    class Builder {
        private var minimumFetchInterval =
            com.google.firebase.remoteconfig.internal.ConfigFetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS
        private var fetchTimeout = 60L

        fun setMinimumFetchIntervalInSeconds(seconds: Long) = apply { minimumFetchInterval = seconds }

        fun setFetchTimeoutInSeconds(seconds: Long) = apply { fetchTimeout = seconds }

        fun build() = FirebaseRemoteConfigSettings(minimumFetchInterval, fetchTimeout)
    }
}
