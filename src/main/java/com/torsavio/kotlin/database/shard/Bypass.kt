/*
 * Returns the id unchanged, so it acts as its own shard key.
 */
package com.torsavio.kotlin.database.shard

class Bypass {
    fun shard(id: String): String {
        return id
    }
}
