package com.torsavio.united.international.ads.cache

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

/** The in-memory queues of cached ad answers, one per ad unit id, oldest first. */
object CacheRegistry {
    private val queues = ConcurrentHashMap<String, ConcurrentLinkedQueue<AdCacheEntry>>()

    fun getQueues(): MutableMap<String, ConcurrentLinkedQueue<AdCacheEntry>> = queues
}
