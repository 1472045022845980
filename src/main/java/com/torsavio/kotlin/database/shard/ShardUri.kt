/*
 * Appends the key as an encoded __shardkey__ query parameter to a fixed URI string, joining with &
 * when the string already holds a query.
 */
package com.torsavio.kotlin.database.shard

import android.net.Uri

class ShardUri(private val uriString: String) {

    operator fun invoke(key: String): Uri {
        val q = if (uriString.contains("?")) "&" else "?"
        val arg = Uri.encode(SHARD_KEY) + "=" + Uri.encode(key)
        return Uri.parse(uriString + q + arg)
    }
}
private const val SHARD_KEY = "__shardkey__"
