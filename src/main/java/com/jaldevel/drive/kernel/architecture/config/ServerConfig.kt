/*
 * Stores user data and settings in an encrypted store named EncryptConfig under the shared_prefs
 * folder, and scopes each key to the current account. init supplies the context and a callback
 * that gives the account key. Every overridden read, write, removal or lookup then appends that
 * key to the caller's key before passing it on to ConfigStore, so different accounts do not see
 * each other's values.
 */
package com.jaldevel.drive.kernel.architecture.config

import android.content.Context
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.torsavio.kotlin.extension.Tag

/**
 * 本地获取数据类。
 * 可用来存储用户数据、配置参数等。
 */
@Tag("ServerConfig")
object ServerConfig : ConfigStore() {
    /** The store itself, for callers that ask for an instance. */
    @JvmField
    val instance: ServerConfig = this

    // 从外部获取唯一key的回调
    private var onGetUniqueKey: () -> String = { "" }

    // 本地配置全局初始化
    @JvmStatic
    fun init(context: Context, onGetAccountKey: () -> String) {
        // The callback is replaced on every call, even when storage already exists, so a later
        // init switches the account used for keys.
        onGetUniqueKey = onGetAccountKey
        if (storage == null) {
            val parameter = object : IParameter {
                override fun getFolderPath(): String {
                    return PathUtils.getFilePath(context.applicationInfo.dataDir, "shared_prefs")
                }

                override fun getContext(): Context {
                    return context
                }

                override fun getName(): String {
                    return "EncryptConfig"
                }

                override fun isEncrypted(): Boolean {
                    return true
                }

                override fun getFileName(): String {
                    return "EncryptConfig.mmkv"
                }
            }
            storage = MmkvStorage(null, parameter)
        }
    }

    /**
     * The callback is asked again on every access, so switching accounts needs no re-init; for key
     * "token" and account key "42" the stored key is "token_42".
     */
    private fun getRealKey(key: String): String {
        val uniqueKey = onGetUniqueKey.invoke()
        return "${key}_${uniqueKey}"
    }

    /**
     * Each accessor below goes through getRealKey, so a value written under one account is not
     * found after the account key changes.
     */
    override fun remove(key: String) {
        super.remove(getRealKey(key))
    }

    override fun putInt(key: String, value: Int) {
        super.putInt(getRealKey(key), value)
    }

    override fun putLong(key: String, value: Long) {
        super.putLong(getRealKey(key), value)
    }

    override fun putFloat(key: String, value: Float) {
        super.putFloat(getRealKey(key), value)
    }

    override fun putString(key: String, value: String) {
        super.putString(getRealKey(key), value)
    }

    override fun putBoolean(key: String, value: Boolean) {
        super.putBoolean(getRealKey(key), value)
    }

    override fun getInt(key: String): Int {
        return super.getInt(getRealKey(key))
    }

    override fun getLong(key: String): Long {
        return super.getLong(getRealKey(key))
    }

    override fun getFloat(key: String): Float {
        return super.getFloat(getRealKey(key))
    }

    override fun getString(key: String): String {
        return super.getString(getRealKey(key))
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return super.getBoolean(getRealKey(key), defaultValue)
    }

    override fun hasValue(key: String): Boolean {
        return super.hasValue(getRealKey(key))
    }

    override fun containsKey(key: String): Boolean {
        return super.containsKey(getRealKey(key))
    }
}
