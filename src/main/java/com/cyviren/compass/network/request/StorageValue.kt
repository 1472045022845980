/*
 * Property delegate that keeps Boolean, Long, Int, String and Float values in ConfigManager2 under
 * one key, and Parcelable values in a private app file named by that key. The runtime type of
 * defaultValue selects how a value is read, and the type of the assigned value selects how it is
 * written. In same-day mode, each write stamps its time under a second key, and a read returns
 * defaultValue unless that stamp falls on today.
 */
package com.cyviren.compass.network.request

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.kernel.util.TimeUtil
import kotlin.reflect.KProperty

/**
 * 基于全局配置的 key-value 属性委托
 *
 * @param key key
 * @param defaultValue 默认值, 用于判定属性的类型不能为null
 * @param logSetValueTime 是否记录设置值的时间, 默认为false; 如果是true, 需要在内部记录上次设置的时间.
 * @param isSameDayValue 是否只使用同一天设置的值, 默认为false
 *                      1. 如果logSetValueTime=false, 会被设置成 true, 并记录设置时间
 *                      2. 读取时判断上次设置是不是今天; 不是今天, 直接return 默认值
 */
class StorageValue<T>(
    private val key: String,
    private val defaultValue: T,
    private var logSetValueTime: Boolean = false,
    private val isSameDayValue: Boolean = false
) : Delegate<T> {

    private val globalConfig: ConfigManager2 by lazy { ConfigManager2.getInstance() }


    /**
     * Holds the last write time in milliseconds; for example, key "tip" gives
     * "tip_last_set_value_time".
     */
    private val lastSetValueTimeKey: String = key + "_last_set_value_time"

    init {
        // Same-day reads need a write time, so isSameDayValue turns time logging on even when the
        // caller passed false.
        if (isSameDayValue && !logSetValueTime) {
            logSetValueTime = true
        }
    }


    private fun setLastSetValueTime(time: Long) {
        globalConfig.setLong(lastSetValueTimeKey, time)
    }

    fun getLastSetValueTime(): Long = globalConfig.getLong(lastSetValueTimeKey)


    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // This check runs before the type dispatch, so a stored Parcelable file is also ignored
        // when the last write was not today.
        if (isSameDayValue && !TimeUtil.isToday(getLastSetValueTime())) { // 不是同一天设置的缓存不能用
            return defaultValue
        }
        return when (defaultValue) {
            is Boolean -> globalConfig.getBoolean(key, defaultValue) as T
            is Long -> globalConfig.getLong(key, defaultValue) as T
            is Int -> globalConfig.getInt(key, defaultValue) as T
            is String -> globalConfig.getString(key, defaultValue) as T
            is Float -> globalConfig.getFloat(key, defaultValue) as T
            is Parcelable -> {
                val appContext: Context = BaseShellApplication.getContext()
                // Any failure in opening, reading or unmarshalling the file, including a missing
                // file, yields null and so falls back to defaultValue.
                runCatching {
                    val inputStream = appContext.openFileInput(key)
                    inputStream.use {
                        val bytes = ByteArray(inputStream.available())
                        inputStream.read(bytes)
                        val parcel = Parcel.obtain()
                        try {
                            parcel.unmarshall(bytes, 0, bytes.size)
                            // unmarshall leaves the position at the end, so it is reset to 0
                            // before the bytes that saveParcelable wrote are read back.
                            parcel.setDataPosition(0)
                            parcel.readParcelable<Parcelable>(appContext.classLoader)
                        } finally {
                            parcel.recycle()
                        }
                    }
                }.getOrNull() ?: defaultValue
            }
            else -> throw IllegalArgumentException("StorageValue: only support type Boolean, Long, Int, String, Float")
        } as T
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // The time is stamped before the value, even when the write then fails, because
        // runCatching below discards every exception, including the unsupported-type one.
        if (logSetValueTime) {  // 目前用于只记录是否同天写入
            setLastSetValueTime(System.currentTimeMillis())
        }
        runCatching {
            when (value) {
                is Boolean -> {
                    globalConfig.setBoolean(key, value)
                }
                is Long -> globalConfig.setLong(key, value)
                is Int -> globalConfig.setInt(key, value)
                is String -> globalConfig.setString(key, value)
                is Float -> globalConfig.putFloat(key, value)
                is Parcelable -> {
                    val appContext = BaseShellApplication.getContext()
                    // getValue reads this file back only when defaultValue is itself a Parcelable.
                    saveParcelable(appContext, key, value)
                }
                else -> throw IllegalArgumentException("StorageValue: only support type Boolean, Long, Int, String, Float")
            }
        }

    }

}

/** Writes [value] to the private file named [key], where getValue reads Parcelables from. */
private fun saveParcelable(context: Context, key: String, value: Parcelable) {
    val parcel = Parcel.obtain()
    try {
        // writeParcelable stores the class name ahead of the data, which lets readParcelable in
        // getValue rebuild the object with the app class loader.
        parcel.writeParcelable(value, 0)
        val bytes = parcel.marshall()
        // MODE_PRIVATE replaces any earlier content of the file for this key.
        context.openFileOutput(key, Context.MODE_PRIVATE).use { it.write(bytes) }
    } finally {
        parcel.recycle()
    }
}
