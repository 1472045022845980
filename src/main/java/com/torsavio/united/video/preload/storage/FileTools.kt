/*
 * Resolves the video cache folder and its temp subfolder, and creates and expires temp files
 * inside it. getVideoCacheDir and getTempDir both pass their paths through ensureDir. ensureDir
 * deletes a plain file standing at the path but never creates the folder. Creating the folder is
 * left to createTempFile, while clearInvalidTempFile deletes temp files by their numeric names.
 */
package com.torsavio.united.video.preload.storage

import android.content.Context
import android.os.Build
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.TaskUtils
import com.cyviren.compass.util.ExternalStorageUtil
import java.io.File

fun getVideoCacheDir(context: Context): File {
    val externalStorageUtil = ExternalStorageUtil()
    val basePath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // Android 12+，如果获取不到外部应用私有存储文件夹
        // 就使用应用私有存储文件夹作为缓存
        externalStorageUtil.getExternalSubDirectory(null) ?: context.filesDir
    } else {
        externalStorageUtil.getExternalCacheDirectory() ?: externalStorageUtil.getAppCacheDirectory()
    }
    val videoCacheDirPath = basePath?.absolutePath + File.separator + "videocache"
    return ensureDir(File(videoCacheDirPath))
}

fun ensureDir(file: File): File {
    return if (!file.exists() || !file.isDirectory) {
        if (file.exists()) {
            file.delete()
        }
        file
    } else {
        file
    }
}

fun createTempFile(context: Context): File {
    val tempDir = getTempDir(context)
    TaskUtils.ifFalse(tempDir.exists()) {
        tempDir.mkdirs()
    }
    // The name is the nanosecond clock value, which clearInvalidTempFile later parses as a number.
    // Only the File object is made here; the file appears when something writes to it.
    return File(tempDir, System.nanoTime().toString())
}

fun clearInvalidTempFile(context: Context, invalidTime: Long) {
    val deleteFileCount = getTempDir(context).listFiles()?.sumOf {
        // For example, an invalidTime of 5000 deletes a file named 4999 and keeps one named 5000.
        // The count is null when the temp folder cannot be listed.
        if (it.name.toLong() < invalidTime) {
            it.delete()
            1
        } else {
            0
        }
    }
    if (Logger.enable) "Preload FileTools clearInvalidTempFile deleteFileCount=$deleteFileCount".d()
}

fun getTempDir(context: Context): File {
    return ensureDir(File(getVideoCacheDir(context), "temp"))
}
