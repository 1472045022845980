/*
 * Reads a static ShardUri field by reflection from the class named <path>.ContentProvider. A
 * missing class or field, or a value of another type, yields null because every Throwable is
 * caught.
 */
package com.cyviren.compass.util

import com.torsavio.kotlin.database.shard.ShardUri
import com.torsavio.kotlin.extension.d

/**
 * 获取分片uri
 */
fun getShardUri(
    path: String,
    uriFieldName: String
): ShardUri? {
    return try {
        val clazz = Class.forName("$path.ContentProvider")
        val field = clazz.getDeclaredField(uriFieldName).apply {
            isAccessible = true
        }
        // This first read only feeds the debug log; the returned value comes from the second read.
        field.get(null).let {
            it as? ShardUri
        }.also {
            "getContentProviderShardUri   $it".d("")
        }
        field.get(null) as? ShardUri
    } catch (e: Throwable) {
        null
    }
}

object ShardUriLoader {
    @JvmStatic
    fun getShardUri(path: String, uriFieldName: String): ShardUri? =
        com.cyviren.compass.util.getShardUri(path, uriFieldName)
}
