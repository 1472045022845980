/*
 * Keeps one process-wide two-level cache: the outer map is keyed by a directory path, and each
 * inner map holds CloudFile entries for that directory. Callers get a live inner map from
 * getDirectoryFiles and fill it themselves, and the other methods count, flatten, copy or clear
 * across all directories.
 */
package com.cyviren.compass.share

import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import java.util.ArrayList

// 以目录路径为键缓存文件
object ShareCloudFileCache {

    private val cache = mutableMapOf<String, MutableMap<String, CloudFile>>()

    /**
     * getParent 为 true 时取父目录路径下的缓存，父路径为空时使用根目录 "/"
     */
    fun getDirectoryFiles(curDir: CloudFile, getParent: Boolean = false): MutableMap<String, CloudFile> {
        val path = if (getParent) {
            val parentPath = PathUtils.getParentPath(curDir.path)
            if (parentPath.isNullOrEmpty()) "/" else parentPath
        } else {
            curDir.path
        }
        // Get-or-create returns the same map instance on later calls, so changes a caller makes to
        // it stay in the cache.
        return cache[path] ?: mutableMapOf<String, CloudFile>().also {
            cache[path] = it
        }
    }

    fun getAllFiles(): ArrayList<CloudFile> {
        val arrayList = ArrayList<CloudFile>()
        cache.values.forEach { files ->
            files.values.forEach {
                arrayList.add(it)
            }
        }
        return arrayList
    }

    fun copyAllTo(map: MutableMap<String, CloudFile>) {
        cache.values.forEach { files ->
            map.putAll(files)
        }
    }

    fun countAll(): Int {
        var count = 0
        cache.values.forEach { files ->
            count += files.values.size
        }
        return count
    }

    fun clearAll() {
        cache.values.forEach {
            it.clear()
        }
        cache.clear()
    }

    /**
     * Finds the parent directory the same way as getDirectoryFiles with getParent true, then
     * removes the entry keyed by this file's own path; an uncached directory is ignored.
     */
    fun removeFile(cloudFile: CloudFile) {
        val parentPath = PathUtils.getParentPath(cloudFile.path)
        val path = if (parentPath.isNullOrEmpty()) "/" else parentPath
        cache[path]?.remove(cloudFile.path)
    }

    /**
     * Empties every directory but, unlike clearAll, keeps its key and map instance.
     */
    fun clearDirectoryFiles() {
        cache.values.forEach {
            it.clear()
        }
    }
}
