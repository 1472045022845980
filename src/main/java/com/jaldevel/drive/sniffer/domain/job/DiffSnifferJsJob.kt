/*
 * Keeps a local copy of the sniffer scripts in the app's external cache directory matched to a
 * remote config. It checks that storage is mounted and has enough free space, then fetches the
 * remote config. It compares each remote entry with the last saved config by key and version, and
 * downloads only new, changed or missing scripts. The saved config and the scripts sit side by
 * side in externalCacheDir, and script writes are kept inside that directory.
 */
package com.jaldevel.drive.sniffer.domain.job

import android.content.Context
import android.os.Environment
import androidx.annotation.WorkerThread
import com.jaldevel.drive.sniffer.domain.job.server.getJs
import com.jaldevel.drive.sniffer.domain.job.server.getJsConfig
import com.jaldevel.drive.sniffer.domain.job.server.response.JsConfigResponse
import com.jaldevel.drive.sniffer.util.StorageSpace
import com.google.gson.Gson
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import java.io.File

@Tag("Sniffer")
class DiffSnifferJsJob(private val context: Context) {
    /**
     * Lazily created parser for reading the saved config; saveConfig builds its own instance
     * instead.
     */
    private val gson by lazy { Gson() }

    /**
     * Writes the config as JSON under the same file name that syncSnifferJs and GetSnifferJsJob
     * read from. Any I/O or serialization error is swallowed by runCatching.
     */
    private fun saveConfig(config: JsConfigResponse) {
        runCatching {
            val configFile = File(context.externalCacheDir, "sniffer_js_config")
            if (!configFile.exists()) {
                configFile.createNewFile()
            }
            val json = Gson().toJson(config)
            configFile.bufferedWriter().use { it.write(json) }
        }
    }

    @WorkerThread
    fun syncSnifferJs() {
        val externalStorageState = Environment.getExternalStorageState()
        // Syncing needs writable storage, so read-only or missing media ends the call with no
        // change.
        if (Environment.MEDIA_MOUNTED != externalStorageState) return
        val cacheDir = context.externalCacheDir ?: return
        val store = StorageSpace.getAvailableSpace(context, cacheDir)
        // Sync runs only when at least 300 MiB (314,572,800 bytes) are free in the cache
        // directory.
        if (store < 300 * 1024 * 1024) return
        // If the remote config fails or comes back null, the call stops before any local file is
        // touched.
        val remoteConfig = runCatching { getJsConfig() }.getOrNull() ?: return
        d { "$remoteConfig" }
        // A missing file or unparsable JSON gives null, and the code then treats the call as a
        // first run.
        val lastLocalConfig = runCatching {
            val file = File(context.externalCacheDir, "sniffer_js_config")
            if (!file.exists() || !file.isFile) {
                return@runCatching null
            }
            gson.fromJson(file.bufferedReader().use { it.readText() }, JsConfigResponse::class.java)
        }.getOrNull()
        var allFetched = true
        // First run: every remote entry is downloaded, and an entry whose download fails is
        // skipped.
        if (lastLocalConfig == null) {
            d { "local config null" }
            remoteConfig.config.forEach {
                val js = runCatching { getJs(it.js) }.getOrNull() ?: return@forEach
                updateJsFile(it.jsName, js)
                d { "updateJsFile ${it.jsName}" }
            }
        } else {
            remoteConfig.config.forEach {
                // Entries are matched by key, not by position; if the local config has duplicate
                // keys, the first match wins.
                val lastItem = lastLocalConfig.config.firstOrNull { local ->
                    local.key == it.key
                }
                // A fetch is needed for a new key, a changed version (e.g. local 3 vs remote 4),
                // or a script file that was deleted from the cache.
                if (lastItem == null ||
                    lastItem.version != it.version ||
                    !File(context.externalCacheDir, it.jsName).exists()
                ) {
                    val js = runCatching { getJs(it.js) }.getOrNull() ?: run {
                        // This keeps the old config as the baseline, so the entry still looks
                        // stale on the next sync and is fetched again.
                        allFetched = false
                        return@forEach
                    }
                    updateJsFile(it.jsName, js)
                    d { "updateJsFile ${it.jsName}" }
                }
            }
        }
        if (allFetched) saveConfig(remoteConfig)
        d { "updateLocalConfig \n$remoteConfig" }
    }

    /**
     * The file name comes from the remote config; a name that resolves outside the cache directory
     * is dropped without any error.
     */
    private fun updateJsFile(fileName: String, content: String) {
        val file = File(context.externalCacheDir, fileName)
        runCatching {
            if (!isInsideDir(file, context.externalCacheDir)) {
                return@runCatching
            }
            if (!file.exists()) {
                file.createNewFile()
            }
            file.bufferedWriter().use {
                it.write(content)
            }
        }
    }

    /**
     * Canonical paths resolve "../" segments and symlinks. The trailing separator stops a sibling
     * such as "cache2" from matching "cache" and excludes the directory itself. A null dir falls
     * back to the working directory, and any exception yields false.
     */
    private fun isInsideDir(file: File, dir: File?): Boolean = runCatching {
        val base = (dir ?: File("")).canonicalFile
        file.canonicalFile.path.startsWith(base.path + File.separator)
    }.getOrDefault(false)
}
