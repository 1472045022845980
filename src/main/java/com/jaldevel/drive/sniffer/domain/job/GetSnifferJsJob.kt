/*
 * Returns the sniffer scripts, preferring cached copies and falling back to a live download. If
 * storage is neither mounted nor read-only, it goes straight to RemoteSnifferJsFetcher. Otherwise
 * it runs DiffSnifferJsJob once when no saved config exists, then reads each script that config
 * lists. If the cache yields nothing, the remote fetcher is used, for example when the sync
 * skipped because of low space.
 */
package com.jaldevel.drive.sniffer.domain.job

import android.content.Context
import android.os.Environment
import androidx.annotation.WorkerThread
import com.jaldevel.drive.sniffer.domain.job.server.response.JsConfigResponse
import com.jaldevel.drive.sniffer.js.JsFileModel
import com.google.gson.Gson
import com.torsavio.kotlin.extension.Tag
import java.io.File

@Tag("Sniffer")
class GetSnifferJsJob(private val context: Context) {
    private val gson by lazy { Gson() }

    @WorkerThread
    fun getSnifferJsList(): List<JsFileModel> {
        val externalStorageState = Environment.getExternalStorageState()
        // Read-only media is still enough here because this path only reads cached files.
        if (Environment.MEDIA_MOUNTED != externalStorageState &&
            Environment.MEDIA_MOUNTED_READ_ONLY != externalStorageState
        ) {
            return RemoteSnifferJsFetcher(context).fetch()
        }
        val configFile = File(context.externalCacheDir, "sniffer_js_config")
        // A sync runs only when the config is absent; an existing config is used as it is, even if
        // outdated.
        if (!configFile.exists()) {
            DiffSnifferJsJob(context).syncSnifferJs()
        }
        val jsFileList = loadJsFiles(configFile)
        return jsFileList.ifEmpty {
            RemoteSnifferJsFetcher(context).fetch()
        }
    }

    /**
     * Entries whose script file is missing, is not a regular file, or resolves outside the cache
     * directory are skipped. A missing or unparsable config gives an empty list.
     */
    private fun loadJsFiles(configFile: File): List<JsFileModel> {
        val list = ArrayList<JsFileModel>()
        runCatching {
            if (!configFile.exists() || !configFile.isFile) {
                return@runCatching null
            }
            gson.fromJson(configFile.bufferedReader().use { it.readText() }, JsConfigResponse::class.java)
        }.getOrNull()?.config?.forEach { jsConfigItem ->
            val jsFile = File(context.externalCacheDir, jsConfigItem.jsName)
            if (isInsideDir(jsFile, context.externalCacheDir) && jsFile.exists() && jsFile.isFile) {
                list.add(JsFileModel(jsConfigItem.key, jsFile.bufferedReader().use { it.readText() }))
            }
        }
        return list
    }

    /**
     * Same containment check as in DiffSnifferJsJob: canonical paths, a separator suffix, and
     * false on any error.
     */
    private fun isInsideDir(file: File, dir: File?): Boolean = runCatching {
        val base = (dir ?: File("")).canonicalFile
        file.canonicalFile.path.startsWith(base.path + File.separator)
    }.getOrDefault(false)
}
