/*
 * A key-value store that CrashStrategy reads and writes its crash records through.
 */
package com.torsavio.android.gaea.safemode.utils.store

interface IConfigStore {

    fun <T> get(key: String, defaultV: T, clazz: Class<T>): T
    fun <T> put(key: String, values: T)
    fun clean(key: String?)
    fun keysWithPrefix(prefix: String): List<String>
}
