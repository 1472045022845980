/*
 * Persists values as JSON strings in a private SharedPreferences file named "SafeModeConfig",
 * reached through a lazily created singleton. init must run before any other call, because the
 * lateinit sp throws if it is read uninitialised.
 */
package com.torsavio.android.gaea.safemode.utils.store

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.torsavio.android.gaea.safemode.common.SafeModeLogger

class SPStore : IConfigStore {

    private lateinit var sp: SharedPreferences
    private val gson by lazy { Gson() }

    companion object {
        private val _instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SPStore()
        }
        val instance: SPStore
            get() = _instance
    }

    override fun <T> get(key: String, defaultV: T, clazz: Class<T>): T {
        val value = sp.getString(key, "")
        // A missing key reads as "". Both that and unparsable text fall back to defaultV, because
        // a null result from Gson is also mapped by ?:.
        return runCatching { gson.fromJson(value, clazz) }.getOrElse { null } ?: defaultV
    }

    override fun <T> put(key: String, values: T) {
        val edit = sp.edit()
        // A serialization exception is swallowed, but commit still runs, so no new value is
        // written for that key.
        runCatching { edit.putString(key, gson.toJson(values)) }
        edit.commit()
    }

    override fun clean(key: String?) {
        val edit: SharedPreferences.Editor = sp.edit()
        // A null or empty key clears every entry. Otherwise only that key is removed.
        if (key.isNullOrEmpty() || edit.remove(key) == null) {
            edit.clear()
        }
        val result = edit.commit()
        with(SafeModeLogger) { result.log("SPStore clean:$key result") }
    }

    override fun keysWithPrefix(prefix: String): List<String> {
        // Scans every stored entry and returns the matching keys in the map's iteration order.
        val all = sp.all
        return all
            .filterKeys { it.startsWith(prefix) }
            .map { it.key }
    }

    fun init(context: Context) {
        sp = context.getSharedPreferences("SafeModeConfig", Context.MODE_PRIVATE)
    }
}
