/*
 * Resolves the home card video's location and cache state from the default config. A video is
 * stored in the app cache directory, under tpVideoHomeCard and a subfolder named by the MD5 of its
 * url, with a file name taken from the url or the title. It counts as cached only when a persisted
 * flag keyed by that MD5 is true and the file exists.
 */
package com.cyviren.compass.home.thirdvideo

import android.content.Context
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.torsavio.united.core.util.codec.Md5Utils
import com.cyviren.compass.business.core.domain.DefaultConfigRepository
import com.cyviren.compass.home.homecard.model.ThirdVideoActivityBanner
import com.cyviren.compass.util.ExternalStorageUtil
import java.io.File

/**
 * ActivityBanner，处理类型兼容
 */
fun getActivityBanner(context: Context): ThirdVideoActivityBanner? {
    val activityBanner = DefaultConfigRepository().getHomeCardThirdVideo(context)
        ?: return null
    return ThirdVideoActivityBanner(
        imageUrl = activityBanner.imageUrl,
        title = activityBanner.title,
        titleSub = activityBanner.titleSub,
        videoUrl = activityBanner.videoUrl
    )
}

private fun getCacheRoot(context: Context): String {
    return ExternalStorageUtil().getAppCacheDirectory().absolutePath
}

private fun buildCacheSubdir(url: String?): String {
    val middle = if (url != null) Md5Utils.md5Hex(url) else null
    // A null url leaves the path at the tpVideoHomeCard folder alone, without the hash subfolder.
    return if (middle != null) "tpVideoHomeCard" + File.separator + middle else "tpVideoHomeCard"
}

fun getCacheFile(context: Context): File? {
    val activityBanner = DefaultConfigRepository().getHomeCardThirdVideo(context)
    val url: String? = activityBanner?.videoUrl
    val title: String? = activityBanner?.title
    val fileName = getFileName(url, title)
    return getOrCreateFile(context = context, url = url, fileName = fileName)
}

fun getOrCreateFile(context: Context, url: String?, fileName: String?): File? {
    if (fileName == null) return null
    // Only the directory is created, not the file itself, and any exception while building the
    // path yields null.
    return runCatching {
        val cacheRoot = getCacheRoot(context)
        val subDir = buildCacheSubdir(url)
        val targetDir = File(cacheRoot, subDir)
        if (!targetDir.exists()) {
            targetDir.mkdirs()
        }
        File(targetDir.absolutePath, fileName)
    }.getOrNull()
}

// https://cdn.example/video/sample.mp4
// sample.mp4
fun getFileName(url: String?, title: String?): String? {
    if (url == null) return title
    val lastSlash = url.lastIndexOf('/')
    // When the url has no slash the title is used instead, e.g. url sample.mp4 with title Intro
    // gives Intro.
    return if (lastSlash != -1) {
        url.substring(lastSlash + 1)
    } else {
        title
    }
}

fun getVideoUrl(context: Context): String? =
    DefaultConfigRepository().getHomeCardThirdVideo(context)?.videoUrl

fun isVideoCached(context: Context, videoUrl: String): Boolean {
    return getCacheFile(context)?.let {
        val isCached = ConfigManager2.getInstance().getBoolean(Md5Utils.md5Hex(videoUrl))
        // This return leaves isVideoCached directly, and a deleted file makes the result false
        // even while the flag stays set.
        return isCached && it.exists()
    } ?: false
}

fun markVideoCached(videoUrl: String) {
    ConfigManager2.getInstance().putBoolean(Md5Utils.md5Hex(videoUrl), true)
}
