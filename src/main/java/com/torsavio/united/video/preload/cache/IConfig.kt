/*
 * Minimal long-valued key store that CacheManager reads its size limit from.
 */
package com.torsavio.united.video.preload.cache

interface IConfig {
    fun putLong(key: String, value: Long)
    fun getLong(key: String, default: Long): Long
}
