/*
 * Keeps network resources in one process-wide cache keyed by string; LruCache evicts the least
 * recently used entry once 100 are held.
 */
package com.jaldevel.drive.sniffer.cache

import android.util.LruCache

import com.jaldevel.drive.sniffer.model.INetResource
import com.torsavio.kotlin.extension.Tag

@Tag("Sniffer")
object NetResourceCache {

    private val resources = LruCache<String, INetResource>(100)

    /**
     * Returns null when the key was never stored or was evicted.
     */
    fun getResource(resUrl: String): INetResource? {
        return resources[resUrl]
    }

    fun putResource(key: String, resource: INetResource) {
        resources.put(key, resource)
    }

    fun clearAll() {
        resources.evictAll()
    }
}
