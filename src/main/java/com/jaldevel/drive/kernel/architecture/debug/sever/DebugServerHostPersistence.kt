/*
 * Keeps a list of mock server entries, each a URL with a used flag, loaded lazily from a JSON
 * string in DebugConfig on first access. saveData and deleteDatas change the in-memory list, write
 * the whole list back as JSON, then set the LiveData to true so observers refresh. findUsedMockUrl
 * answers lookups only while debug mode is on, and copyServerConfigs hands out copies so callers
 * cannot change stored entries.
 */
package com.jaldevel.drive.kernel.architecture.debug.sever

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.kernel.architecture.config.DebugConfig
import com.jaldevel.drive.kernel.util.debug.DebugMode
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.torsavio.kotlin.extension.w

object DebugServerHostPersistence {
    /**
     * A missing or empty stored string, a null Gson result, or malformed JSON (passed to w) all
     * give an empty list.
     */
    private val serverConfigs: MutableList<ServerConfigData> by lazy {
        val configString = DebugConfig.instance.getString("debug_server_host_config", null)
        if (configString.isNullOrEmpty()) {
            return@lazy mutableListOf()
        }

        try {
            Gson().fromJson<ArrayList<ServerConfigData>>(
                configString,
                object : TypeToken<ArrayList<ServerConfigData>>() {}.type
            ) ?: mutableListOf()
        } catch (e: JsonSyntaxException) {
            w(e)
            return@lazy mutableListOf()
        }
    }

    private val mutableChanged = MutableLiveData(true)

    fun getChanged(): LiveData<Boolean> = mutableChanged

    fun findUsedMockUrl(path: String): String? {
        if (!DebugMode.isEnabled()) {
            return null
        }

        return serverConfigs.find { it.isUsed && extractPath(it.mockUrl) == path }?.mockUrl
    }

    fun saveData(data: ServerConfigData) {
        // Entries are keyed by mockUrl: an existing one only takes the new isUsed, while a new one
        // is stored as a copy, so later changes to the caller's object do not reach the list.
        serverConfigs.find { it.mockUrl == data.mockUrl }
            ?.let { it.isUsed = data.isUsed }
            ?: run { serverConfigs.add(data.copy()) }

        DebugConfig.instance.putString(
            "debug_server_host_config",
            Gson().toJson(
                serverConfigs,
                object : TypeToken<ArrayList<ServerConfigData>>() {}.type
            )
        )

        mutableChanged.value = true
    }

    fun deleteDatas(list: List<ServerConfigData>) {
        // Removes every stored entry whose mockUrl equals that of any item in the list; other
        // fields are ignored.
        serverConfigs.removeAll { value1 ->
            list.find { value2 -> value1.mockUrl == value2.mockUrl } != null
        }

        DebugConfig.instance.putString(
            "debug_server_host_config",
            Gson().toJson(
                serverConfigs,
                object : TypeToken<ArrayList<ServerConfigData>>() {}.type
            )
        )

        mutableChanged.value = true
    }

    fun copyServerConfigs(): List<ServerConfigData> {
        return serverConfigs.map { it.copy(mockUrl = it.mockUrl, isUsed = it.isUsed) }
    }

    private fun extractPath(str: String): String {
        var path = ""

        try {
            // A thrown exception or a null path leaves the result empty.
            path = Uri.parse(str)?.path ?: ""
        } catch (e: Exception) {
        }

        return path
    }
}
