/*
 * Keeps a persistent list of remote-path and local-path pairs, stored as JSON under one config
 * key. The list is read from storage once, on first access, and then kept in memory. Every change
 * made through addFile or removeFiles writes the whole list back, and getInstance hands out one
 * shared instance.
 */
package com.cyviren.compass.files.helper

import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class CloudDownloadListHelper {

    /**
     * Loaded once on first use. A missing or empty stored value gives an empty list, and JSON that
     * fails to parse is swallowed, so the list also starts empty.
     */
    private val cachedFilesLazy: MutableList<Pair<String, String>> by lazy {
        val json = ConfigManager2.getInstance().getString(FILES_KEY)
        if (json != null) {
            val list = mutableListOf<Pair<String, String>>()
            if (json.isNotEmpty()) {
                try {
                    // The anonymous TypeToken subclass keeps the generic type List<Pair<String,
                    // String>> at runtime, so Gson knows the element type despite erasure.
                    val type = object : TypeToken<List<Pair<String, String>>>() {}.type
                    val decoded: List<Pair<String, String>> = Gson().fromJson(json, type)
                    list.addAll(decoded)
                } catch (e: Throwable) {
                    // Unreadable stored data leaves the list empty
                }
            }
            list
        } else {
            mutableListOf()
        }
    }

    private val cachedFiles: MutableList<Pair<String, String>>
        get() = cachedFilesLazy

    /**
     * This is the same list object seen as read-only, so later adds and removals show through it.
     */
    val files: List<Pair<String, String>>
        get() = cachedFiles

    fun addFile(remotePath: String, localPath: String) {
        cachedFiles.add(Pair(remotePath, localPath))
        saveToStorage()
    }

    /**
     * An entry is removed when, for any given path, its remote path contains that path or that
     * path contains its local path. For example, path "/a" removes ("/a/b.jpg", "/x/b.jpg").
     * Storage is rewritten only if something matched.
     */
    fun removeFiles(paths: List<String>) {
        val toRemove = cachedFiles.filter { entry ->
            paths.any { path ->
                entry.first.contains(path) || path.contains(entry.second)
            }
        }
        if (toRemove.isNotEmpty()) {
            cachedFiles.removeAll(toRemove)
            saveToStorage()
        }
    }

    private fun saveToStorage() {
        ConfigManager2.getInstance().putString(FILES_KEY, Gson().toJson(cachedFiles))
    }

    companion object {
        private var instance: CloudDownloadListHelper? = null

        /**
         * Creates the instance on the first call and returns that same one after.
         */
        fun getInstance(): CloudDownloadListHelper {
            return instance ?: CloudDownloadListHelper().also { instance = it }
        }

        private const val FILES_KEY = "key_downloaded_whatsapp_status_cloud_files"
    }
}
