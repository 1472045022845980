/*
 * Resolves a local M3U8 playlist for a video, given its MD5 and a playback resolution.
 * getPreloadM3U8 first normalizes the MD5 and maps the resolution to a preview type. It then asks
 * the preload manager for a valid cached entry. When there is none, it builds a new Cache and
 * queues a preload task using the current account's credentials. Either way, the cache's directory
 * name, playlist path and storage root are packed into a PreloadM3U8.
 */
@file:JvmName("PreloadM3U8Loader")
package com.cyviren.compass.preview.video.model

import android.content.Context
import com.jaldevel.drive.cloudfile.utils.Md5Utils
import com.torsavio.united.video.preload.PreloadManager
import com.torsavio.united.video.preload.cache.jaldevel.Cache
import com.torsavio.united.video.preload.contract.PreviewType
import com.torsavio.united.video.preload.model.PreLoadKey
import com.cyviren.compass.account.Account
import com.cyviren.compass.preview.video.VideoPlayerConstants

/**
 * 创建缓存，并添加对应的预加载任务
 */
private fun createCache(
    type: PreviewType,
    context: Context,
    fileMD5: String
): Cache {
    // Builds the record from the MD5, the preview type's value and the current time in
    // milliseconds, with the other arguments empty or zero.
    val cache = Cache(
        fileMD5,
        type.value,
        "",
        System.currentTimeMillis(),
        0,
        0
    )
    val preloadManager = PreloadManager.getInstance(context)
    // The task is handed this cache's own playlist file and the same MD5/type key, so the path
    // later returned matches the file given to the task.
    preloadManager.preloadForUser(
        Account.secretKey,
        Account.accessToken,
        cache.getM3U8File(context),
        PreLoadKey(fileMD5, type)
    )
    return cache
}

fun getPreloadM3U8(
    context: Context?,
    fileMD5: String?,
    resolution: VideoPlayerConstants.VideoPlayResolution?
): PreloadM3U8? {
    // An empty MD5, a null resolution or a null context gives null instead of an exception.
    if (fileMD5.isNullOrEmpty() || resolution == null || context == null) return null
    val kotlinResult = runCatching {
        Md5Utils.convertMd5(fileMD5)
    }
    // If the conversion throws or returns null, the raw MD5 is used unchanged for the lookup.
    val md5 = kotlinResult.getOrNull() ?: fileMD5
    // Only 1080p, 720p, 480p and 360p map to a preview type; any other resolution returns null
    // here.
    val type = toPreviewType(resolution) ?: return null
    val (cacheExist, cache) = findOrCreateCache(context, md5, type)
    return buildPreloadM3U8(cache, context, cacheExist)
}

/**
 * 判断是否需要创建缓存，最后需要返回一个 [Pair] ，包含数据 是否需要创建缓存，以及缓存文件本身
 */
private fun findOrCreateCache(
    context: Context,
    fileMD5: String,
    type: PreviewType
): Pair<Boolean, Cache> {
    val preloadManager = PreloadManager.getInstance(context)
    val cache = preloadManager.validateCache(context, PreLoadKey(fileMD5, type))
    // The Boolean is false when an existing cache was found and true when one had to be created.
    return if (cache != null) {
        false to cache
    } else {
        true to createCache(type, context, fileMD5)
    }
}

private fun buildPreloadM3U8(
    cache: Cache,
    context: Context,
    cacheExist: Boolean
): PreloadM3U8? {
    return if (cacheExist) {
        // An existing entry reports its playlist path only while isValid holds; otherwise the path
        // is an empty string, but the key and root are still filled in.
        val localM3U8Path = if (cache.isValid(context)) {
            cache.getM3U8File(context).absolutePath
        } else {
            ""
        }
        PreloadM3U8(
            cacheKey = cache.getCacheDirectoryName(context),
            localM3U8Path = localM3U8Path,
            cacheRootPath = cache.getStorageDir(context).absolutePath
        )
    } else {
        // A newly created entry always reports its playlist path, even though its preload task was
        // only just queued.
        PreloadM3U8(
            cacheKey = cache.getCacheDirectoryName(context),
            localM3U8Path = cache.getM3U8File(context).absolutePath,
            cacheRootPath = cache.getStorageDir(context).absolutePath
        )
    }
}

private fun toPreviewType(
    resolution: VideoPlayerConstants.VideoPlayResolution?
) = when (resolution) {
    VideoPlayerConstants.VideoPlayResolution.RESOLUTION_1080P -> {
        PreviewType.TYPE_1080
    }

    VideoPlayerConstants.VideoPlayResolution.RESOLUTION_720P -> {
        PreviewType.TYPE_720
    }

    VideoPlayerConstants.VideoPlayResolution.RESOLUTION_480P -> {
        PreviewType.TYPE_480
    }

    VideoPlayerConstants.VideoPlayResolution.RESOLUTION_360P -> {
        PreviewType.TYPE_360
    }

    else -> {
        null
    }
}
