/*
 * Stores strings in files under a private app directory, optionally encrypted with StringCrypto,
 * with an in-memory map of plain values in front. A read returns the memory copy when one exists;
 * otherwise it reads through the per-key FileStringStore and decrypts. A write encrypts if asked,
 * writes to the store and then refreshes the memory map and any observable holder. Non-null
 * updates may schedule a background trim that drops dead holders, then drops memory values and
 * store objects until their summed sizes fit under maxCacheSize.
 */
package com.bralatec.library.objectpersistence.repository

import android.content.Context
import androidx.annotation.WorkerThread
import com.bralatec.library.objectpersistence.crypto.StringCrypto
import com.bralatec.library.objectpersistence.persistence.FileStringStore
import com.bralatec.library.objectpersistence.persistence.IStringLocal
import com.bralatec.library.objectpersistence.utils.CacheEntry
import com.bralatec.library.objectpersistence.utils.ObservableLiveData
import com.bralatec.library.objectpersistence.utils.TaskRunner
import com.bralatec.library.objectpersistence.utils.TextSizeUtils
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * maxCacheSize bounds both the summed estimated byte size of valueCache and the summed size() of
 * the open stores.
 */
class StringRepository private constructor(
    private val cacheDir: File,
    private val maxCacheSize: Long,
) {
    private val cipher = StringCrypto(cacheDir.absolutePath)
    private val entryCache = ConcurrentHashMap<String, CacheEntry<String>>()
    /**
     * Holds plain text, never ciphertext, because updateCache receives the value before encryption
     * on put, or after decryption on read.
     */
    private val valueCache = ConcurrentHashMap<String, String>()
    /**
     * Holds one store object per cache key, and getLocalStore recreates an entry on next access if
     * a trim dropped it.
     */
    private val localStores = ConcurrentHashMap<String, IStringLocal>()
    private val lock = ReentrantLock()
    @Volatile
    private var checkScheduled = false
    @Volatile
    private var lastCheckTime = 0L

    // Trims the caches in the background, at most once every 30 seconds.
    private fun checkCache() {
        // Same rule as in ObjectRepository: the first non-null update triggers a trim, and later
        // updates do so only after more than 30,000 ms.
        if (!checkScheduled && System.currentTimeMillis() - lastCheckTime > 30_000L) {
            checkScheduled = true
            TaskRunner.run("StringRepository-checkCache") {
                trimCaches()
                checkScheduled = false
                lastCheckTime = System.currentTimeMillis()
            }
        }
    }

    @WorkerThread
    private fun trimCaches() {
        lock.withLock {
            removeStaleEntries()
            trimValueCache()
            trimLocalStores()
        }
    }

    private fun removeStaleEntries() {
        val iterator = entryCache.entries.iterator()
        while (iterator.hasNext()) {
            if (!iterator.next().value.isAlive()) {
                iterator.remove()
            }
        }
    }

    private fun trimValueCache() {
        var totalSize = valueCache.values.sumOf { TextSizeUtils.estimateByteSize(it) }
        val iterator = valueCache.entries.iterator()
        // Three values estimated at 2,000,000 bytes each total 6,000,000; with the default cap,
        // the loop removes two, stopping at 2,000,000.
        while (totalSize > maxCacheSize && iterator.hasNext()) {
            val value = iterator.next().value
            totalSize -= TextSizeUtils.estimateByteSize(value)
            iterator.remove()
        }
    }

    private fun trimLocalStores() {
        var totalSize = localStores.values.sumOf { it.size() }
        val iterator = localStores.entries.iterator()
        while (totalSize > maxCacheSize && iterator.hasNext()) {
            // Only the map entry is removed, and getLocalStore builds a new FileStringStore on the
            // same cacheDir the next time that key is used.
            totalSize -= iterator.next().value.size()
            iterator.remove()
        }
    }

    private fun buildCacheKey(key: String, enableEncrypt: Boolean): String {
        // The flag is part of the key, so "user" read encrypted ("stringCache-user-true") and
        // plain ("stringCache-user-false") are separate entries in every map.
        return "stringCache-$key-$enableEncrypt"
    }

    private fun readString(cacheKey: String, enableEncrypt: Boolean): Pair<Int, String?> {
        val result = getLocalStore(cacheKey).getString(cacheKey)
        // Decryption runs only on a non-null stored string and keeps the store's result code,
        // while a null result passes through unchanged.
        return if (enableEncrypt) {
            result.second?.let {
                Pair(result.first, cipher.decryptString(it))
            } ?: result
        } else {
            result
        }
    }

    private fun writeString(cacheKey: String, value: String, enableEncrypt: Boolean): Int {
        val data = if (enableEncrypt) cipher.encryptString(value) else value
        return getLocalStore(cacheKey).putString(cacheKey, data)
    }

    private fun updateCache(cacheKey: String, value: String?) {
        if (value == null) {
            valueCache.remove(cacheKey)
        } else if (valueCache[cacheKey] != value) {
            valueCache[cacheKey] = value
        }
        getCachedHolder(cacheKey)?.let {
            if (it.value != value) {
                it.update(value)
            }
        }
        if (value != null) {
            checkCache()
        }
    }

    private fun getLocalStore(key: String): IStringLocal {
        // Creation holds the lock so that a store is not added while a trim is iterating
        // localStores and only one FileStringStore is made per key.
        return lock.withLock {
            localStores.getOrPut(key) {
                FileStringStore(cacheDir)
            }
        }
    }

    private fun getCachedHolder(key: String): ObservableLiveData<String>? {
        return entryCache[key]?.liveData
    }

    fun get(key: String, enableEncrypt: Boolean): Pair<Int, String?> {
        val cacheKey = buildCacheKey(key, enableEncrypt)
        // A memory hit counts as code 0 and skips both the file and the cipher.
        val result = valueCache[cacheKey]?.let { Pair(0, it) }
            ?: readString(cacheKey, enableEncrypt)
        if (result.first == 0) {
            updateCache(cacheKey, result.second)
        }
        return result
    }

    fun put(key: String, value: String, enableEncrypt: Boolean): Int {
        val cacheKey = buildCacheKey(key, enableEncrypt)
        val code = writeString(cacheKey, value, enableEncrypt)
        // The memory copy is refreshed whatever code writeString returned.
        updateCache(cacheKey, value)
        return code
    }

    companion object {
        @Volatile
        private var instance: StringRepository? = null

        /**
         * Only the first call's context and maxCacheSize take effect, and the directory comes from
         * Context.getDir with mode 0, which is MODE_PRIVATE.
         */
        fun getInstance(context: Context, maxCacheSize: Long = 3145728L): StringRepository {
            return instance ?: synchronized(this) {
                instance ?: StringRepository(
                    context.getDir("peanut_objectpersistence", 0),
                    maxCacheSize
                ).also { instance = it }
            }
        }
    }
}
