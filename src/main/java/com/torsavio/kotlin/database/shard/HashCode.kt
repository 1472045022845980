/*
 * Maps an id to the decimal string of its hashCode, which may be negative.
 */
package com.torsavio.kotlin.database.shard

class HashCode {
    fun shard(id: String): String {
        return id.hashCode().toString()
    }
}
