/*
 * Represents one cached video preview as a database row plus its files on disk. The row holds md5,
 * preview type, slice key, times and state. from() builds an instance from a cursor row, and
 * toContentValues() maps the same six fields back to columns. Each file operation builds a fresh
 * PreloadStorage from cacheKey. Methods that touch both sides, such as delete and clearM3U8File,
 * match the row by md5 together with the raw previewType string.
 */
package com.torsavio.united.video.preload.cache.jaldevel

import android.content.Context
import android.database.Cursor
import com.torsavio.kotlin.database.extension.delete
import com.torsavio.kotlin.extension.ContentValues
import com.torsavio.kotlin.extension.invoke
import com.torsavio.united.video.preload.contract.PreviewType
import com.torsavio.united.video.preload.contract.parse
import com.torsavio.united.video.preload.model.PreLoadKey
import com.torsavio.united.video.preload.storage.PreloadStorage
import com.torsavio.united.video.preload.storage.getVideoCacheDir
import java.io.File

data class Cache(
    val md5: String,
    private val previewType: String,
    private val sliceCacheKey: String,
    val fileTime: Long,
    private val lastAccessTime: Long,
    private val state: Int,
) {

    /**
     * Recomputed on every access, so an unparseable previewType throws IllegalArgumentException
     * from every method that uses the key, not only on first use.
     */
    val cacheKey: PreLoadKey
        get() = run {
            val type: PreviewType = previewType.parse()
                ?: throw IllegalArgumentException("error type=$previewType")
            PreLoadKey(
                md5,
                type
            )
        }

    fun getStorageDir(context: Context): File {
        return getVideoCacheDir(context)
    }

    /**
     * Always returns 0, whatever the row or file outcome.
     */
    fun delete(context: Context): Int {
        // This row step runs before cacheKey is read, so a bad preview type reaches it before the
        // storage step throws.
        CacheContract.CACHE.delete(context)
            .where("${CacheContract.MD5} = ? and ${CacheContract.PREVIEW_TYPE} = ?")
            .values(md5, previewType)
        PreloadStorage(context, cacheKey).clear()
        return 0
    }

    /**
     * Removes only the m3u8 file, not the whole directory, and then updates STATE on the matching
     * row. Always returns 0.
     */
    fun clearM3U8File(context: Context): Int {
        PreloadStorage(context, cacheKey).deleteM3u8File()
        context.contentResolver {
            set(
                CacheContract.CACHE,
                "${CacheContract.MD5} = ? and ${CacheContract.PREVIEW_TYPE} = ?",
                arrayOf(md5, previewType)
            ) {
                minus(CacheContract.STATE, 2)
            }
        }
        return 0
    }

    fun deleteSlice(context: Context): Int {
        // Passes its own sliceCacheKey, the one slice that is kept, to removeOtherSlices.
        PreloadStorage(context, cacheKey).removeOtherSlices(sliceCacheKey)
        return 0
    }

    fun getCacheDirectoryName(context: Context): String {
        return PreloadStorage(context, cacheKey).getDir().name
    }

    fun getCacheSize(context: Context): Long {
        return PreloadStorage(context, cacheKey).getTotalSize()
    }

    fun toContentValues() = ContentValues {
        minus(CacheContract.MD5, md5)
        minus(CacheContract.PREVIEW_TYPE, previewType)
        minus(CacheContract.SLICE_CACHE_KEY, sliceCacheKey)
        minus(CacheContract.FILE_TIME, fileTime)
        minus(CacheContract.LAST_ACCESS_TIME, lastAccessTime)
        minus(CacheContract.STATE, state)
    }

    fun getM3U8File(context: Context): File {
        return PreloadStorage(context, cacheKey).m3u8File
    }

    /**
     * True only when all three checks pass. For example, a fileTime three hours old gives
     * 10,800,000 ms, which is under the limit; one five hours old gives 18,000,000 ms, which
     * fails.
     */
    fun isValid(context: Context): Boolean {
        // The cache stays fresh for four hours after its file time
        val valid = (System.currentTimeMillis() - fileTime < 14400000L)
        // A zero-length m3u8 counts as missing.
        val validM3U8 = getM3U8File(context).exists() && getM3U8File(context).length() > 0
        val valueSlice =
            PreloadStorage(context, cacheKey).getDir().list()?.takeIf { it.isNotEmpty() } != null
        return valid && validM3U8 && valueSlice
    }

    companion object {

        /**
         * Reads the row the cursor is currently on, so the caller must position it first. Any of
         * the six columns missing from the projection throws IllegalArgumentException naming that
         * column.
         */
        fun from(cursor: Cursor): Cache {
            val md5Name = CacheContract.MD5.toString()
            val md5Index = cursor.getColumnIndex(md5Name)
            if (md5Index < 0) {
                throw IllegalArgumentException("can not find index $md5Name")
            }
            val md5 = cursor.getString(md5Index)

            val previewTypeName = CacheContract.PREVIEW_TYPE.toString()
            val previewTypeIndex = cursor.getColumnIndex(previewTypeName)
            if (previewTypeIndex < 0) {
                throw IllegalArgumentException("can not find index $previewTypeName")
            }
            val previewType = cursor.getString(previewTypeIndex)

            val sliceCacheKeyName = CacheContract.SLICE_CACHE_KEY.toString()
            val sliceCacheKeyIndex = cursor.getColumnIndex(sliceCacheKeyName)
            if (sliceCacheKeyIndex < 0) {
                throw IllegalArgumentException("can not find index $sliceCacheKeyName")
            }
            val sliceCacheKey = cursor.getString(sliceCacheKeyIndex)

            val fileTimeName = CacheContract.FILE_TIME.toString()
            val fileTimeIndex = cursor.getColumnIndex(fileTimeName)
            if (fileTimeIndex < 0) {
                throw IllegalArgumentException("can not find index $fileTimeName")
            }
            val fileTime = cursor.getLong(fileTimeIndex)

            val lastAccessTimeName = CacheContract.LAST_ACCESS_TIME.toString()
            val lastAccessTimeIndex = cursor.getColumnIndex(lastAccessTimeName)
            if (lastAccessTimeIndex < 0) {
                throw IllegalArgumentException("can not find index $lastAccessTimeName")
            }
            val lastAccessTime = cursor.getLong(lastAccessTimeIndex)

            val stateName = CacheContract.STATE.toString()
            val stateIndex = cursor.getColumnIndex(stateName)
            if (stateIndex < 0) {
                throw IllegalArgumentException("can not find index $stateName")
            }
            val state = cursor.getInt(stateIndex)

            return Cache(
                md5,
                previewType,
                sliceCacheKey,
                fileTime,
                lastAccessTime,
                state
            )
        }
    }
}
