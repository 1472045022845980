/*
 * Records crashes by scene. Application exceptions go only into an in-memory LRU cache of up to 10
 * entries, keyed by the full stack trace text. Other scenes update a record kept in the
 * IConfigStore under "crash_" plus the current process name. getSceneRecord reads back one of two
 * records: the stored one for APP_START, or the cached entry for the most recent exception. A file
 * in the app cache directory acts as an intercept flag, and it counts only if it was touched
 * within the last 15 seconds.
 */
package com.torsavio.android.gaea.safemode.strategy

import android.util.LruCache
import com.torsavio.android.gaea.safemode.SafeModeManager
import com.torsavio.android.gaea.safemode.SafeScene
import com.torsavio.android.gaea.safemode.model.CrashConfig
import com.torsavio.android.gaea.safemode.model.CrashFlag
import com.torsavio.android.gaea.safemode.common.SafeModeLogger
import com.torsavio.android.gaea.safemode.common.ProcessUtils
import com.torsavio.android.gaea.safemode.utils.store.IConfigStore
import java.io.File

class CrashStrategy(
    private val store: IConfigStore,
    private val config: CrashConfig,
) {

    @Volatile
    private var lastCrashKey: String? = null
    private val exceptions: CrashCache = CrashCache(10)

    /**
     * 记录崩溃信息
     *
     * @param t     发生的异常
     * @param scene 所在场景
     */
    fun onCrash(t: Throwable?, scene: SafeScene) {
        // This is reset first so that a non-exception scene or a null throwable leaves no stale
        // key, and getSceneRecord for other scenes then returns a fresh CrashFlag.
        lastCrashKey = null
        if (scene == SafeScene.APP_EXCEPTION) {
            // A null throwable gives no key, so nothing is recorded. Identical stack traces share
            // one cache entry.
            val key = t.stackTraceOf() ?: return
            lastCrashKey = key
            // get never yields null here, because CrashCache.create builds a CrashFlag for a
            // missing key. The following put refreshes recency and re-inserts the entry if it was
            // evicted.
            exceptions.get(key).apply {
                recordCrashQuick(config.clientExceptionMinGap)
                with(SafeModeLogger) { this@apply.log("update client exception") }
            }.also {
                exceptions.put(key, it)
            }
            return
        }
        // Every non-exception scene updates the APP_START record of the current process.
        getSceneRecord().apply {
            recordCrash(config.quickMinGap, config.totalMaxGap)
        }.let { m ->
            val key = m.key ?: return@let
            store.put(key, m)
        }
    }

    /**
     * Returns one record per stored key that starts with "crash_", which means one per process
     * that saved one.
     */
    fun loadCrashRecords(): List<CrashFlag> {
        return store.keysWithPrefix("crash_")
            .map {
                store.get(it, CrashFlag(), CrashFlag::class.java)
            }.toList()
    }

    /**
     * Any scene other than APP_START returns the cached record for the last exception, or a new
     * CrashFlag if there is none. That record is never written to the store.
     */
    fun getSceneRecord(scene: SafeScene = SafeScene.APP_START): CrashFlag {
        if (scene == SafeScene.APP_START) {
            val crashKey = buildCrashKey()
            return store.get(
                crashKey,
                CrashFlag(),
                CrashFlag::class.java
            ).apply {
                // The key is attached so that onCrash can write the record back under the same
                // name.
                key = crashKey
            }
        }

        return lastCrashKey?.let(exceptions::get) ?: CrashFlag()
    }

    /**
     * 标记文件存在且在 15 秒内修改过才视为已设置。
     */
    val isInterceptFlagSet: Boolean
        get() {
            val cacheDir = SafeModeManager.instance.application?.cacheDir ?: return false
            return runCatching {
                val flagFile = File(
                    cacheDir,
                    "safe_mode_main_process_intercept.ini"
                )
                // For example, a file touched 16 seconds ago counts as unset. Any I/O exception
                // also reads as false.
                flagFile.exists() && System.currentTimeMillis() - flagFile.lastModified() <= 15 * 1000
            }.getOrDefault(false)
        }

    /**
     * 设置或取消主进程拦截标记。
     *
     * @param set true 表示设置该标记，false 取消该标记。
     */
    fun setInterceptFlag(set: Boolean) {
        val cacheDir = SafeModeManager.instance.application?.cacheDir ?: return
        runCatching {
            val flagFile = File(
                cacheDir,
                "safe_mode_main_process_intercept.ini"
            )

            if (set) {
                // An existing file is touched instead of created, which restarts the 15-second
                // window.
                if (!flagFile.exists()) {
                    flagFile.createNewFile()
                } else {
                    flagFile.setLastModified(System.currentTimeMillis())
                }
            } else {
                if (flagFile.exists()) {
                    flagFile.delete()
                } else {
                    with(SafeModeLogger) { "flag don't exists".log() }
                }
            }
        }
    }

    /**
     * A null key clears the whole store.
     */
    fun cleanRecords(key: String? = null) {
        store.clean(key)
    }

    private fun buildCrashKey(): String = "crash_" + ProcessUtils.currentProcessName()

    /**
     * Holds at most 10 entries. An 11th distinct stack trace evicts the least recently used one.
     */
    class CrashCache(maxSize: Int) : LruCache<String, CrashFlag>(maxSize) {
        override fun create(key: String?): CrashFlag {
            return CrashFlag(key = key)
        }
    }

    private fun Throwable?.stackTraceOf(): String? {
        return this?.stackTraceToString()
    }

}
