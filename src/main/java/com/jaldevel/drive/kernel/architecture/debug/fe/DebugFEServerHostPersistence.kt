/*
 * Keeps a debug list of front-end hosts, each with a mock URL and a used flag, persisted as Gson
 * JSON under one DebugConfig key. The list is parsed lazily on first access and changed in memory.
 * After every change saveHostList writes the whole list back and sets enabledState to true.
 * DebugConfig.init must have run before the first access.
 */
package com.jaldevel.drive.kernel.architecture.debug.fe

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.kernel.architecture.config.DebugConfig
import com.jaldevel.drive.kernel.environment.build.BuildInfo
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.torsavio.kotlin.extension.w
import java.lang.reflect.Type

object DebugFEServerHostPersistence {

    private const val HOST_LIST_PERSISTENCE_KEY = "debug_fe_server_host_config"

    private val enabledData = MutableLiveData(true)
    val enabledState: LiveData<Boolean> = enabledData

    /**
     * Malformed JSON is logged and yields an empty list instead of failing.
     */
    private val feServerConfigList: MutableList<FEHostData> by lazy {
        val string = DebugConfig.getStringOrDefault(HOST_LIST_PERSISTENCE_KEY, null)
        if (string.isNullOrEmpty()) {
            ArrayList<FEHostData>()
        }
        try {
            val type: Type = object : TypeToken<ArrayList<FEHostData?>?>() {}.type
            val gson = Gson()
            gson.fromJson<ArrayList<FEHostData>>(string, type) ?: ArrayList()
        } catch (e: JsonSyntaxException) {
            w(e)
            ArrayList()
        }
    }

    private fun saveHostList() {
        val type: Type = object : TypeToken<ArrayList<FEHostData>>() {}.type
        val gson = Gson()
        val json = gson.toJson(feServerConfigList, type)
        DebugConfig.putString(HOST_LIST_PERSISTENCE_KEY, json)
        // LiveData.setValue must be called on the main thread, so the public methods that save
        // must be called there too.
        enabledData.value = true
    }

    fun saveHost(data: FEHostData) {
        // Entries are matched by feUrl, so a URL saved through this method appears only once.
        val oldData = feServerConfigList.firstOrNull { it.feUrl == data.feUrl }
        if (oldData != null) {
            oldData.isUsed = data.isUsed
            oldData.mockUrl = data.mockUrl
        } else {
            val copy = data.copy(data.feUrl, data.mockUrl, data.isUsed)
            feServerConfigList.add(copy)
        }
        saveHostList()
    }

    fun replaceAll(list: List<FEHostData>) {
        feServerConfigList.clear()
        feServerConfigList.addAll(list)
        saveHostList()
    }

    fun getHostDataCopies(): List<FEHostData> {
        // Callers get copies, so edits to them change nothing until they are passed back through
        // saveHost or replaceAll.
        return feServerConfigList.map { it.copy(mockUrl = it.mockUrl, isUsed = it.isUsed) }
    }

    fun getMockUrl(feUrl: String): String? {
        // Outside debug builds no mock URL is ever returned.
        if (!BuildInfo.isDebug()) {
            return null
        }
        return feServerConfigList.find { it.feUrl == feUrl }?.mockUrl
    }

    fun reset() {
        feServerConfigList.forEach {
            it.mockUrl = ""
            it.isUsed = false
        }
        saveHostList()
    }
}
