package com.cyviren.compass.base.settings

import com.google.gson.Gson
import com.google.gson.JsonParseException

/**
 * The server's video preload setting ("preload_video_config"), stored as this class's own JSON.
 * An empty or unreadable string leaves preloading off with the defaults.
 */
class PreloadConfig() {

    var enablePreloadVideo = false
    var enableCacheVideoWhenPlay = false
    /** Bytes the preload cache may hold. */
    var maxCacheSize = 512L * 1024 * 1024
    /** Videos preloaded per request. */
    var perLoadSize = 3

    constructor(json: String?) : this() {
        if (json.isNullOrEmpty()) return
        val parsed = try {
            Gson().fromJson(json, PreloadConfig::class.java)
        } catch (e: JsonParseException) {
            null
        } ?: return
        enablePreloadVideo = parsed.enablePreloadVideo
        enableCacheVideoWhenPlay = parsed.enableCacheVideoWhenPlay
        maxCacheSize = parsed.maxCacheSize
        perLoadSize = parsed.perLoadSize
        preload = enableCacheVideoWhenPlay
    }

    /** Whether videos of a list are preloaded before they are played. */
    val isEnabled: Boolean get() = enablePreloadVideo

    /** Whether the player caches the video while it plays. */
    @Transient
    @JvmField
    var preload = false

    val maxCount: Int get() = perLoadSize

    /** The cache limit handed to the preload cache when expired entries are cleared. */
    val cacheExpireTime: Long get() = maxCacheSize
}
