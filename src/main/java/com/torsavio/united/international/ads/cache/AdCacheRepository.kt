/*
 * Keeps ad responses as AdCacheEntry objects in per-unit in-memory queues held by CacheRegistry,
 * and also writes each one as a row of AdCacheContract.CACHES through the content resolver.
 * saveCache stores a response and returns its generated id. pollCache hands out the oldest
 * unexpired entry for a unit. removeCache deletes the stored row with that id.
 */
package com.torsavio.united.international.ads.cache

import android.content.Context
import androidx.annotation.WorkerThread
import com.torsavio.kotlin.database.extension.delete
import com.torsavio.kotlin.extension.invoke
import com.torsavio.united.international.ads.adx.AdxGlobal
import java.util.concurrent.ConcurrentLinkedQueue

class AdCacheRepository(private val context: Context) {

    @WorkerThread
    fun pollCache(
        adUnitId: String
    ): AdCacheEntry? {
        val curTimeMillis = System.currentTimeMillis()
        val cacheQueue = CacheRegistry.getQueues()[adUnitId] ?: return null
        // Expired entries are dropped until a valid one is found
        while (cacheQueue.size > 0) {
            // poll removes the head, so an expired entry is discarded for good; an entry expiring
            // exactly now counts as expired.
            val entry = cacheQueue.poll() ?: return null
            if (entry.expiredTimeMillis > curTimeMillis) return entry

        }
        return null
    }

    private fun enqueueCache(entry: AdCacheEntry) {
        // The unit's queue is created on first use and registered in CacheRegistry so later polls
        // find it.
        var cacheQueue = CacheRegistry.getQueues()[entry.adUnitId]
        if (cacheQueue == null) {
            cacheQueue = ConcurrentLinkedQueue<AdCacheEntry>()
            CacheRegistry.getQueues()[entry.adUnitId] = cacheQueue
        }
        cacheQueue.add(entry)
    }

    @WorkerThread
    fun saveCache(
        isCacheFull: Boolean,
        adUnitId: String,
        jsonContent: String,
        expiredTimeMillis: Long
    ): String {
        // The id is the current millis followed by a random number from 1 to 100000; millis 5000
        // and a draw of 42 give 500042.
        val requestId = "${System.currentTimeMillis()}${(1..100000).random()}"
        // When the caller reports a full cache, the response is only written to the table, not
        // queued in memory.
        if (!isCacheFull) {
            enqueueCache(
                AdCacheEntry(
                    adCacheId = requestId,
                    expiredTimeMillis = expiredTimeMillis,
                    adUnitId = adUnitId,
                    jsonContent = jsonContent
                )
            )
        }
        context.contentResolver {
            AdCacheContract.CACHES + {
                AdCacheContract.AD_CACHE_ID - requestId
                AdCacheContract.EXPIRED_TIME_MILLIS - expiredTimeMillis
                AdCacheContract.AD_UNIT_ID - adUnitId
                AdCacheContract.JSON_CONTENT - jsonContent
            }
        }
        return requestId
    }

    private fun deleteCache(requestId: String) {
        AdCacheContract.CACHES.delete(context).where(AdCacheContract.AD_CACHE_ID).values(requestId)
    }

    fun removeCache(cacheId: String?) {
        if (cacheId.isNullOrBlank()) return
        // The delete waits until AdxGlobal settings finish initializing.
        AdxGlobal.getSettings().runAfterInitialize {
            deleteCache(cacheId)
        }
    }
}
