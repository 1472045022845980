/*
 * Splits a query string on & and then on =, and keeps the pairs in an ArrayMap without
 * URL-decoding them.
 */
package com.cyviren.compass.router.router

import android.util.ArrayMap

object UrlParamsParser {
    @JvmStatic
    fun parseParams(params: String): Map<String, String> {
        val result = ArrayMap<String, String>()
        if (params.isBlank()) {
            return result
        }

        val paramList = params.split("&")
        paramList.forEach {
            val index = it.indexOf("=")
            // A piece is split at its first =, so a=b=c gives a to b=c. Pieces without = are
            // dropped, and a repeated key keeps its last value.
            if (index >= 0) {
                val key = it.substring(0, index)
                val value = it.substring(index + 1)
                result[key] = value
            }
        }
        return result
    }
}
