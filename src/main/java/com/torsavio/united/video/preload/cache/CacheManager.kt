/*
 * Keeps the preload video cache within a size limit and looks up or stores entries in a
 * content-provider table. trim runs expiry cleanup, then a size pass that drops only slices, then,
 * if still over the limit, a pass deleting whole entries. The limit comes from the prefixed config
 * store that setMaxSize writes. Entries recorded in PreloadAccessRecorder are skipped by every
 * cleanup step.
 */
package com.torsavio.united.video.preload.cache

import android.content.Context
import androidx.annotation.WorkerThread
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.torsavio.kotlin.database.extension.select
import com.torsavio.kotlin.database.extension.toList
import com.torsavio.kotlin.database.extension.toOne
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.extension.invoke
import com.torsavio.united.core.debug.printDebugStackTrace
import com.torsavio.united.video.preload.cache.jaldevel.Cache
import com.torsavio.united.video.preload.cache.jaldevel.CacheContract
import com.torsavio.united.video.preload.model.PreLoadKey
import java.math.BigDecimal

@Tag("CacheManager")
class CacheManager(private val context: Context) {

    /**
     * Reads the limit on each call, so a value from setMaxSize applies on the next trim.
     */
    @WorkerThread
    fun trim() {
        val maxSize = createConfig().getLong("config_max_size_key", 524288000L)
        checkExpire()
        // First pass only drops slices; a full delete follows if that was not enough
        val (sumSize, _) = checkSize(maxSize, true)
        if (sumSize > maxSize) {
            checkSize(maxSize, false)
        }
    }

    /**
     * Matches one row by video MD5 and preview type, and returns null when no row is found.
     */
    fun findCache(preLoadKey: PreLoadKey): Cache? {
        val cache = CacheContract.CACHE.select()
            .where(CacheContract.MD5, CacheContract.PREVIEW_TYPE).and(
                preLoadKey.videoMD5, preLoadKey.previewType.value
            ).toOne(context) {
                Cache.from(this)
            } ?: return null
        val m3u8File = cache.getM3U8File(context)
        // Prefer the newer modification time of the playlist file
        return if (cache.fileTime < m3u8File.lastModified()) {
            cache.copy(fileTime = m3u8File.lastModified())
        } else {
            cache
        }
    }

    /**
     * Returns 0 once the content-resolver write finishes and -1 if it throws anything, logging the
     * stack trace instead of propagating.
     */
    fun save(cache: Cache): Int {
        return try {
            context.contentResolver.invoke {
                CacheContract.CACHE + cache.toContentValues()
            }
            0
        } catch (e: Throwable) {
            e.printDebugStackTrace()
            -1
        }
    }

    /**
     * Always returns 0, and stores the value under the same prefixed key that trim reads.
     */
    fun setMaxSize(maxSize: Long): Int {
        createConfig().putLong("config_max_size_key", maxSize)
        return 0
    }

    /**
     * Expired means invalid with both the stored fileTime and the playlist's modification time,
     * and not accessed in this process.
     */
    private fun checkExpire(): Int {
        val expireList = CacheContract.CACHE.select().toList(context) {
            Cache.from(this)
        }?.asSequence()?.filter {
            !it.isValid(context) && !it.copy(fileTime = it.getM3U8File(context).lastModified())
                .isValid(context) && !PreloadAccessRecorder.hasAccessed(it.cacheKey)
        }?.joinToString {
            it.clearM3U8File(context)
            it.deleteSlice(context)
            it.md5
        }
        if (Logger.enable) "checkExpire clean count=$expireList".d()
        return 0
    }

    /**
     * Walks entries most recently used first, keeping a running total; an entry is trimmed, unless
     * accessed, once adding it would reach maxSize. With maxSize 100 and sizes 60, 50, 30: 60 is
     * kept, 50 is trimmed (110 >= 100), and if 10 remains, 30 is trimmed too (70 + 30 = 100).
     * Returns (size left, bytes freed), or (0, 0) if the query returns null.
     */
    private fun checkSize(maxSize: Long, deleteSliceOnly: Boolean): Pair<Long, Long> {
        val cacheList = CacheContract.CACHE.select()
            .sort("${CacheContract.COLUMN_LAST_USED_TIME} DESC")
            .toList(context) {
                Cache.from(this)
            } ?: return Pair(0L, 0L)
        var cacheSumSize = 0L
        var deleteSize = 0L
        cacheList.forEach {
            val cacheSize = it.getCacheSize(context)
            if (cacheSumSize + cacheSize >= maxSize && !PreloadAccessRecorder.hasAccessed(it.cacheKey)) {
                if (deleteSliceOnly) {
                    it.deleteSlice(context)
                } else {
                    it.delete(context)
                }
                // Re-measures after deletion so that whatever a partial delete leaves still counts
                // toward the total.
                val cacheLeftSize = it.getCacheSize(context)
                deleteSize += cacheSize - cacheLeftSize
                cacheSumSize += cacheLeftSize
            } else {
                cacheSumSize += cacheSize
            }
        }
        if (cacheSumSize >= maxSize) {
            if (Logger.enable) "checkSize cacheSumSize=${cacheSumSize.formatSize()}  deleteSize=${deleteSize.formatSize()} over maxSize=${maxSize.formatSize()}".e()
        } else {
            if (Logger.enable) "checkSize cacheSumSize=${cacheSumSize.formatSize()} deleteSize=${deleteSize.formatSize()}".d()
        }
        return Pair(cacheSumSize, deleteSize)
    }

    private fun createConfig(): IConfig {
        return PrefsConfig()
    }

    @Suppress("SameParameterValue")
    private fun Long.formatSize(npe: String = "0KB"): String {
        if (this >= 1024 * 1024 * 1024) {
            return BigDecimal.valueOf(this).divide(
                BigDecimal.valueOf(1024 * 1024 * 1024), 1, BigDecimal.ROUND_HALF_UP
            ).stripTrailingZeros().toPlainString() + "G"
        } else if (this >= 1024 * 1024) {
            return BigDecimal.valueOf(this).divide(
                BigDecimal.valueOf((1024 * 1024).toLong()), 1, BigDecimal.ROUND_HALF_UP
            ).stripTrailingZeros().toPlainString() + "M"
        } else if (this >= 1024) {
            return BigDecimal.valueOf(this).divide(
                BigDecimal.valueOf(1024), 1, BigDecimal.ROUND_HALF_UP
            ).stripTrailingZeros().toPlainString() + "KB"
        } else if (this >= 1) {
            return BigDecimal.valueOf(this).divide(
                BigDecimal.valueOf(1), 1, BigDecimal.ROUND_HALF_UP
            ).stripTrailingZeros().toPlainString() + "B"
        }
        return npe
    }

    class PrefsConfig : IConfig {

        /**
         * Prepends a fixed class-qualified prefix so these keys stay apart from others in
         * ConfigManager2.
         */
        private fun String.prefix(): String {
            return "com.torsavio.united.video.preload.cache.CacheManager_" + this
        }

        override fun putLong(key: String, value: Long) {
            ConfigManager2.getInstance().putLong(key.prefix(), value)
        }

        override fun getLong(key: String, default: Long): Long {
            return ConfigManager2.getInstance().getLong(key.prefix(), default)
        }
    }
}
