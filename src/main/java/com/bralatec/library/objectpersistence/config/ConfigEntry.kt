/*
 * Keeps a string-to-string map in memory and persists the whole map as one JSON string under
 * persistenceKey through StringRepository. put updates the map, bumps dataVersion and then either
 * writes at once through commitSync or hands this entry to ConfigHandler, which runs commitSync
 * later. load merges the stored JSON into the map, so it must run before reads see saved data.
 * isSync stops writes from overlapping, and dataVersion lets a finished write notice puts made
 * during it and write again.
 */
package com.bralatec.library.objectpersistence.config

import android.content.Context
import android.os.Looper
import android.util.Log
import com.google.gson.reflect.TypeToken
import com.bralatec.library.objectpersistence.repository.StringRepository
import com.bralatec.library.objectpersistence.utils.LogConfig
import json.base.common.gson.util.fromJson
import json.base.common.gson.util.toJson
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * 以 persistenceKey 持久化的一组键值配置
 *
 */

class ConfigEntry(private val context: Context,
                  private val persistenceKey: String,
                  private val handler: ConfigHandler) {

    /**
     * Shared by callers' threads and the commit thread, so a concurrent map is used; the whole map
     * is serialized on every commit.
     */
    private val values: ConcurrentHashMap<String, String> = ConcurrentHashMap()
    // 是否正在保存
    private val isSync = AtomicBoolean()
    // 为每一次新数据添加版本号
    private val dataVersion: AtomicInteger = AtomicInteger(0)

    override fun toString(): String {
        return "$persistenceKey-${super.toString()}"
    }

    private fun d(message: String) {
        if (LogConfig.isDebug()) {
            Log.d("objectpersistence", "${Thread.currentThread().name} ${LogConfig.processName()}: $message")
        }
    }

    private fun e(message: String) {
        if (LogConfig.isDebug()) {
            Log.e("objectpersistence", "${Thread.currentThread().name} ${LogConfig.processName()}: $message")
        }
    }

    /**
     * With sync true the write runs on the caller's thread; otherwise ConfigHandler is asked to
     * run commitSync later.
     */
    private fun commit(context: Context, sync: Boolean) {
        d("commitSync persistenceKey=$persistenceKey context=$context dataVersion=${dataVersion.get()} isSync=$isSync")
        if (sync) {
            if (LogConfig.isDebug()) {
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    e("commitSync in ui thread may create anr")
                }
            }
            commitSync(context)
        } else {
            handler.schedule(this)
        }
    }

    /**
     * 同步接口非必要不要使用
     */
    fun commitSync(context: Context) {
        // A commit already in progress makes this call return at once; the running commit repeats
        // itself if the version moved meanwhile.
        if (!isSync.compareAndSet(false, true)) {
            return
        }
        // Version snapshot taken before serializing: if it is 3 here and a put makes it 4 during
        // the write, the check below sees 3 != 4 and writes again.
        val currentVersion = dataVersion.get()
        // In release builds a failed write is swallowed and isSync is still cleared below; debug
        // builds rethrow.
        kotlin.runCatching {
            val persistenceKey = persistenceKey
            val values = values

            val content = toJson(values)
            val node = StringRepository.getInstance(context)
            node.put(persistenceKey, content, true)
        }.onFailure { if (LogConfig.isDebug()) throw it }

        // Cleared before the version check so the recursive call below can take the flag.
        isSync.set(false)

        // 保存期间有新数据写入时再保存一次
        if (currentVersion != dataVersion.get()) {
            commitSync(context)
        }
    }

    /**
     * 通过 key 取值
     */
    fun getValue(key: String): String? {
        return values[key]
    }

    fun load() {
        val type = object : TypeToken<Map<String, String>?>() {}.type
        val pair = StringRepository.getInstance(context)
                .get(persistenceKey, true)
        val value = pair.second
        // A missing or empty stored value leaves the map as it is.
        if (value != null && value.isNotEmpty()) {
            kotlin.runCatching {
                val map: Map<String, String> = fromJson(value, type)
                // Merges into the map, so stored values replace any keys already present.
                values.putAll(map)
            }.onFailure {
                if (LogConfig.isDebug()) {
                    throw IllegalArgumentException("value={$value} is illegal", it)
                } else {
                    // In release builds unparsable content triggers a deferred commit of the
                    // current map under the same key.
                    commit(context, false)
                }
            }
        }
    }

    /**
     * @param sync 是否同步保存配置
     */
    fun put(key: String, value: String, sync: Boolean) {
        values[key] = value
        // Incremented after the map write, so a commit that snapshotted the old version will see
        // the change and repeat.
        dataVersion.incrementAndGet()
        commit(context, sync)
    }
}
