/*
 * Tracks in memory, for the life of the process, which preload keys have been accessed; cache
 * cleanup checks hasAccessed to spare them. Entries are never removed, so a key stays protected
 * once it is recorded.
 */
package com.torsavio.united.video.preload.cache

import com.torsavio.united.video.preload.model.PreLoadKey
import java.util.concurrent.ConcurrentHashMap

object PreloadAccessRecorder {

    private val accessTimes: ConcurrentHashMap<PreLoadKey, Long> = ConcurrentHashMap()

    private fun getAccessTime(preLoadKey: PreLoadKey): Long {
        return accessTimes[preLoadKey] ?: 0L
    }

    fun hasAccessed(preLoadKey: PreLoadKey): Boolean {
        return getAccessTime(preLoadKey) > 0
    }

    fun recordAccess(preLoadKey: PreLoadKey) {
        accessTimes[preLoadKey] = System.currentTimeMillis()
    }
}
