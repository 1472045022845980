/*
 * Resolves app-specific cache and file directories by building a path from the application's
 * package name, creating it if absent and, when creation fails or throws, falling back to the
 * directory the Context API returns. The application instance is fetched lazily on first use.
 * Every call checks existence again, so nothing is cached between calls.
 */
package com.cyviren.compass.util

import android.os.Environment
import com.jaldevel.drive.kernel.BaseShellApplication
import java.io.File

class ExternalStorageUtil {
    private val application = lazy { BaseShellApplication.getInstance() }

    /**
     * 用于只存放本应用使用的缓存文件，不能对其它应用/用户可见
     */
    fun getAppCacheDirectory(): File {
        var cacheDir = File("/data/user/0/${application.value.packageName}/cache")
        if (!cacheDir.exists()) {
            // runCatching turns a thrown exception such as SecurityException into null, so mkdirs
            // ends up true, false or null, and only true keeps the built path.
            val mkdirs = cacheDir.runCatching { mkdirs() }.getOrNull()
            cacheDir = if (mkdirs != true) {
                //缓存目录创建失败，使用系统缓存目录
                BaseShellApplication.getInstance().cacheDir
            } else cacheDir
        }
        return cacheDir
    }

    //外置存储(在系统中由Environment.getExternalStorageDirectory()获取)的目录，一般是/sdcard以下的(手机上可能是/sdcard/Android/data/包名/cache)
    fun getExternalCacheDirectory(): File? {
        var externalCacheDir =
            File(
                Environment.getExternalStorageDirectory().path + "/Android/data/" +
                    application.value.packageName + "/cache"
            )
        if (!externalCacheDir.exists()) {
            val mkdirs =
                externalCacheDir.runCatching { mkdirs() }.getOrNull()
            externalCacheDir = if (mkdirs != true) {
                //外置存储缓存目录创建失败，使用系统外置缓存目录
                BaseShellApplication.getInstance().externalCacheDir
            } else externalCacheDir
        }
        return externalCacheDir
    }


    /**
     * 用于存储本应用使用的文件
     * @param contentFilesDir 要在这个目录建立子目录的话，传进去，后面不需要加斜杠，如 "weixing"，也可以传null或者""
     *
     */
    fun getExternalSubDirectory(contentFilesDir: String?): File? {
        val dir = File(
            "${Environment.getExternalStorageDirectory().path}/" +
                "Android/data/${application.value.packageName}" +
                (if (contentFilesDir.isNullOrBlank()) "" else "/$contentFilesDir")
        )
        if (!dir.exists()) {
            val mkdirs = dir.runCatching { mkdirs() }.getOrNull()
            return if (mkdirs != true) {
                //目录创建失败，使用系统外置文件目录
                BaseShellApplication.getInstance().getExternalFilesDir(contentFilesDir)
            } else dir
        }
        return dir
    }


}
