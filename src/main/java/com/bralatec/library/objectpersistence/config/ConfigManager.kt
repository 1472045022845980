/*
 * Process-wide singleton that hands out one ConfigEntry per key, creating and loading it on first
 * request and caching it in entries. Every entry shares the single, lazily created ConfigHandler.
 */
package com.bralatec.library.objectpersistence.config

import android.annotation.SuppressLint
import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock

/**
 * 按 key 管理配置项的单例
 *
 */
class ConfigManager private constructor(private val context: Context) {

    // 每个 key 对应一个 Map<String, String>
    private val entries: ConcurrentHashMap<String, ConfigEntry> = ConcurrentHashMap()

    private val handler: ConfigHandler by lazy { ConfigHandler(context) }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: ConfigManager? = null
        private val lock = ReentrantLock()

        /**
         * Double-checked locking on the volatile instance; the application context is kept so no
         * Activity is retained.
         */
        fun getInstance(context: Context) = instance ?: synchronized(ConfigManager::class.java) {
            instance ?: ConfigManager(context.applicationContext).also { instance = it }
        }
    }

    /**
     * Serialized by the companion lock, so two callers asking for the same new key get the same
     * entry.
     */
    fun getEntry(key: String): ConfigEntry {
        lock.lock()
        try {
            var configEntry: ConfigEntry? = entries[key]
            if (configEntry == null) {
                configEntry = ConfigEntry(context, key, handler)
                // load runs before the entry is published, so no caller receives an unloaded
                // entry; its disk read happens while the lock is held.
                configEntry.load()
                entries[key] = configEntry
            }
            return configEntry
        } finally {
            lock.unlock()
        }
    }
}
