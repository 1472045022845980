/*
 * Loads JavaScript for the sniffer and serves it by asset name or by host. loadJs runs the sync
 * and list jobs on the sniffer dispatcher, swaps the host script list on the main thread, then
 * reads the bundled js assets into a name-keyed map. getJsForHost answers from the host list and
 * starts another load on a miss once a context has been saved.
 */
package com.jaldevel.drive.sniffer.js

import android.content.Context

import androidx.annotation.WorkerThread

import com.jaldevel.drive.sniffer.SnifferManager
import com.jaldevel.drive.sniffer.domain.job.DiffSnifferJsJob
import com.jaldevel.drive.sniffer.domain.job.GetSnifferJsJob
import com.jaldevel.drive.sniffer.util.readAsset
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Tag("JsManager")
class JsManager {

    private var context: Context? = null
    /**
     * Lets only one loadJs run at a time; it is volatile because the worker dispatcher resets it.
     */
    @Volatile
    private var loading = false

    private val jsFileMap = ConcurrentHashMap<String, JsFileModel>()
    /**
     * Copy-on-write, so readers can iterate while a load replaces the contents.
     */
    private val jsFiles = CopyOnWriteArrayList<JsFileModel>()
    private val coroutineScope by lazy { MainScope() }

    /**
     * If listing returns null, the map is empty.
     */
    private fun readJsAssets(context: Context): Map<String, String> {
        val map = HashMap<String, String>()
        context.assets.list("js")?.forEach {
            d("preload:\n$it", "js")
            map.put(it, readAsset(context, "js/$it"))
        }
        return map
    }

    @WorkerThread
    private fun updateJsFiles(context: Context) {
        val map = readJsAssets(context)
        // 更新最新js
        val files = map.mapNotNull {
            val filename = it.key
            // The configured entry names another loaded script whose content is reused
            val sourceKey = SnifferScriptConfig.getScripts()[filename]
            // A configured source key reads the script already held in jsFileMap; a missing or
            // blank one gives an empty string.
            val js = if (sourceKey != null) {
                runCatching { getJs(sourceKey) }.getOrNull() ?: ""
            } else {
                ""
            }
            filename to js
        }

        files.forEach {
            val filename = it.first
            val js = map[filename] ?: it.second
            jsFileMap[filename] = JsFileModel(filename, js)
        }
    }

    fun getJs(key: String): String {
        return jsFileMap[key]?.js?.takeIf { !it.isNullOrBlank() } ?: ""
    }

    /** The hosts that a loaded detect script is named after. */
    fun getScriptHosts(): List<String> = jsFiles.map { it.name }

    /**
     * Case-insensitive substring test where the first name found in the host wins, e.g.
     * "example.com" matches "m.example.com". A miss returns "" and reloads only if a context was
     * saved.
     */
    fun getJsForHost(host: String): String {
        return jsFiles.find { host.contains(it.name, true) }?.js ?: run {
            context?.also {
                loadJs(it)
            }
            return ""
        }
    }

    fun loadJs(context: Context) {
        if (loading) return
        loading = true
        coroutineScope.launch(SnifferManager.taskDispatcher) {
            DiffSnifferJsJob(context).syncSnifferJs()

            val jsList = GetSnifferJsJob(context).getSnifferJsList()
            withContext(Dispatchers.Main.immediate) {
                this@JsManager.context = context.applicationContext
                // An empty result keeps the previous list.
                if (jsList.isNotEmpty()) {
                    jsFiles.clear()
                    jsFiles.addAll(jsList)
                }
            }
            updateJsFiles(context)
            loading = false
        }
    }
}
