/*
 * Downloads the config and every listed script straight from the server without writing to disk.
 * GetSnifferJsJob uses it when the cache cannot supply scripts.
 */
package com.jaldevel.drive.sniffer.domain.job

import android.content.Context
import androidx.annotation.WorkerThread
import com.jaldevel.drive.sniffer.domain.job.server.getJs
import com.jaldevel.drive.sniffer.domain.job.server.getJsConfig
import com.jaldevel.drive.sniffer.js.JsFileModel
import com.torsavio.kotlin.extension.Tag

@Tag("Sniffer")
class RemoteSnifferJsFetcher(private val context: Context) {
    @WorkerThread
    fun fetch(): List<JsFileModel> {
        // Any failure while fetching the config returns an empty list rather than throwing.
        val remoteConfig = runCatching {
            getJsConfig()
        }.getOrNull() ?: return emptyList()
        val list = ArrayList<JsFileModel>()
        remoteConfig.config.forEach {
            // A failed script download drops only that entry; the others keep their config order.
            val js = runCatching { getJs(it.js) }.getOrNull() ?: return@forEach
            list.add(JsFileModel(it.key, js))
        }
        return list
    }
}
