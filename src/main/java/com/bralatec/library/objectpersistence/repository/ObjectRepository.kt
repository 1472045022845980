/*
 * Keeps typed objects on top of StringRepository by encoding them to JSON text on write and
 * decoding that text on read, with an in-memory map of decoded values in front. A read first
 * checks valueCache under a key built from the caller key and the encrypt flag, and decodes stored
 * text only when no value of the requested type is held there. A successful read or any write then
 * goes through updateCache, which refreshes the map and any observable holder for that key.
 * Non-null updates may schedule a background trim that drops dead objectCache entries and caps
 * valueCache at maxCacheCount under the shared lock.
 */
package com.bralatec.library.objectpersistence.repository

import android.content.Context
import android.util.Log
import com.bralatec.library.objectpersistence.utils.CacheEntry
import com.bralatec.library.objectpersistence.utils.JsonCodec
import com.bralatec.library.objectpersistence.utils.LogConfig
import com.bralatec.library.objectpersistence.utils.ObservableLiveData
import com.bralatec.library.objectpersistence.utils.TaskRunner
import com.bralatec.library.objectpersistence.utils.runInDispatcher
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Built only through getInstance, so every caller shares one StringRepository and one set of
 * caches; maxCacheCount caps the number of entries kept in valueCache.
 */
class ObjectRepository private constructor(
    private val stringRepository: StringRepository,
    private val maxCacheCount: Int,
) {
    /**
     * Holds CacheEntry objects whose liveData is refreshed by updateCache; entries whose isAlive()
     * returns false are dropped during a trim.
     */
    private val objectCache = ConcurrentHashMap<String, CacheEntry<Any>>()
    /**
     * Decoded values are keyed by the memory key, for example "true:jsonCache-user", so the same
     * caller key read with and without encryption is held as two entries.
     */
    private val valueCache = ConcurrentHashMap<String, Any>()
    private val lock = ReentrantLock()
    /**
     * Set while a trim task is pending so that repeated updates do not queue more tasks; the task
     * clears it when it finishes.
     */
    @Volatile
    private var checkScheduled = false
    @Volatile
    private var lastCheckTime = 0L

    // Trims the caches in the background, at most once every 30 seconds.
    private fun checkCache() {
        // lastCheckTime starts at 0, so the first non-null update always schedules a trim; after
        // that, another trim is scheduled only once more than 30,000 ms have passed since the last
        // one finished.
        if (!checkScheduled && System.currentTimeMillis() - lastCheckTime > 30_000L) {
            checkScheduled = true
            TaskRunner.run("ObjectRepository-checkCache") {
                trimCaches()
                checkScheduled = false
                lastCheckTime = System.currentTimeMillis()
            }
        }
    }

    private fun trimCaches() {
        lock.withLock {
            removeStaleEntries()
            trimValueCache()
        }
    }

    private fun removeStaleEntries() {
        val iterator = objectCache.entries.iterator()
        while (iterator.hasNext()) {
            if (!iterator.next().value.isAlive()) {
                iterator.remove()
            }
        }
    }

    private fun trimValueCache() {
        var count = valueCache.size
        val iterator = valueCache.entries.iterator()
        // ConcurrentHashMap keeps no insertion or access order, so the entries removed are simply
        // the first ones the iterator yields; with 13 entries and maxCacheCount 10, the loop
        // removes 3.
        while (count > maxCacheCount && iterator.hasNext()) {
            iterator.next()
            count--
            iterator.remove()
        }
    }

    /**
     * Yields "jsonCache-" plus the key in both modes, e.g. "jsonCache-user"; the encrypt flag is
     * kept apart by memoryKey here and by StringRepository's own key, which becomes
     * "stringCache-jsonCache-user-true".
     */
    private fun buildCacheKey(key: String, enableEncrypt: Boolean): String {
        return "jsonCache-$key"
    }

    private fun memoryKey(cacheKey: String, enableEncrypt: Boolean): String {
        return "$enableEncrypt:$cacheKey"
    }

    // Any failure while decoding yields -3.
    private fun <T> decodeFromString(cacheKey: String, enableEncrypt: Boolean, type: Class<T>): Pair<Int, T?> {
        val json = readString(cacheKey, enableEncrypt)
        return runCatching {
            if (LogConfig.isEnabled()) {
                Log.d(
                    "objectpersistence",
                    "${Thread.currentThread().name} ${LogConfig.tag()}: fromJson $cacheKey $json"
                )
            }
            // A null string means nothing is stored for the key and gives code -102; the status
            // code from readString itself is not passed on.
            if (json.second != null) {
                Pair(
                    0,
                    JsonCodec.instance.decode(json.second!!, type)
                )
            } else {
                Pair(-102, null)
            }
        }.getOrElse {
            runCatching {
                if (LogConfig.isEnabled()) {
                    throw it
                }
            }
            Pair(-3, null)
        }
    }

    private fun readString(cacheKey: String, enableEncrypt: Boolean): Pair<Int, String?> {
        return stringRepository.get(cacheKey, enableEncrypt)
    }

    /**
     * Returns StringRepository's put code on success and -1 when encoding or storing throws,
     * unless logging is on, in which case the exception reaches the caller.
     */
    private fun <T> serializeAndStore(cacheKey: String, enableEncrypt: Boolean, value: T): Int {
        return try {
            val json = JsonCodec.instance.encode(value)
            if (LogConfig.isEnabled()) {
                Log.d(
                    "objectpersistence",
                    "${Thread.currentThread().name} ${LogConfig.tag()}: toJson $cacheKey $json"
                )
            }
            storeString(cacheKey, enableEncrypt, json)
        } catch (e: Exception) {
            if (LogConfig.isEnabled()) {
                throw e
            }
            -1
        }
    }

    private fun storeString(cacheKey: String, enableEncrypt: Boolean, json: String): Int {
        return stringRepository.put(cacheKey, json, enableEncrypt)
    }

    @Suppress("UNCHECKED_CAST")
    private fun updateCache(cacheKey: String, value: Any?) {
        if (LogConfig.isEnabled()) {
            Log.d("objectpersistence", "${Thread.currentThread().name} ${LogConfig.tag()}: updateCache $cacheKey $value")
        }
        // Null clears the memory copy, while an equal value is left in place so nothing is
        // rewritten.
        if (value == null) {
            valueCache.remove(cacheKey)
        } else if (valueCache[cacheKey] != value) {
            valueCache[cacheKey] = value
        }
        (getCachedHolder(cacheKey) as? ObservableLiveData<Any?>)?.let {
            if (it.value != value) {
                it.update(value)
            }
        }
        if (value != null) {
            checkCache()
        }
    }

    private fun getCachedHolder(key: String): ObservableLiveData<*>? {
        return objectCache[key]?.liveData
    }

    /**
     * Returns a result code and the value, where 0 means a memory hit or a successful decode, and
     * only then is the memory cache refreshed. A cached value of another class, e.g. a String held
     * where another type is asked for, is not cast but decoded again from the stored text.
     */
    fun <T> get(key: String, enableEncrypt: Boolean, type: Class<T>): Pair<Int, T?> {
        val cacheKey = buildCacheKey(key, enableEncrypt)
        val cached = valueCache[memoryKey(cacheKey, enableEncrypt)]
        val result = if (cached != null) {
            if (type.isInstance(cached)) {
                Pair(0, type.cast(cached))
            } else {
                decodeFromString(cacheKey, enableEncrypt, type)
            }
        } else {
            decodeFromString(cacheKey, enableEncrypt, type)
        }
        if (result.first == 0) {
            updateCache(memoryKey(cacheKey, enableEncrypt), result.second)
        }
        return result
    }

    fun <T> put(key: String, enableEncrypt: Boolean, value: T): Int {
        val cacheKey = buildCacheKey(key, enableEncrypt)
        val code = serializeAndStore(cacheKey, enableEncrypt, value)
        // The memory copy is updated whatever code the store returned.
        updateCache(memoryKey(cacheKey, enableEncrypt), value)
        return code
    }

    /**
     * Runs the blocking put inside runInDispatcher and hands back its result code.
     */
    suspend fun <T> putSuspend(key: String, enableEncrypt: Boolean, value: T): Int {
        return runInDispatcher {
            put(key, enableEncrypt, value)
        }
    }

    companion object {
        @Volatile
        private var instance: ObjectRepository? = null

        /**
         * Double-checked creation means context and maxCacheCount are used only by the call that
         * builds the instance, and later calls get that same object whatever they pass.
         */
        fun getInstance(context: Context, maxCacheCount: Int = 10): ObjectRepository {
            return instance ?: synchronized(this) {
                instance ?: ObjectRepository(
                    StringRepository.getInstance(context),
                    maxCacheCount
                ).also { instance = it }
            }
        }
    }
}
