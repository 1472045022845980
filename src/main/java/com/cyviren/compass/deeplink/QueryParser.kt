package com.cyviren.compass.deeplink

import android.text.TextUtils
import com.torsavio.kotlin.extension.e

/**
 * "a=1&b=2" gives {a=1, b=2}. Values are not decoded, a value may contain "=", and later duplicate
 * keys overwrite earlier ones.
 */
fun parseQuery(params: String) : Map<String, String> {
    if (params.isBlank()) {
        return emptyMap()
    }
    var map = mutableMapOf<String, String>()
    try {
        for (splicingParam in params.split("&")) {
            var charIndex = -1
            for (index in splicingParam.indices) {
                if (TextUtils.equals(splicingParam.get(index).toString(), "=")) {
                    charIndex = index
                    break
                }
            }
            // A pair without "=" leaves charIndex at -1 and throws, so only the pairs before it
            // are kept.
            map[splicingParam.subSequence(0, charIndex).toString()] = splicingParam.subSequence(charIndex + 1, splicingParam.length).toString()
        }
    }catch (ignore: Exception) {
        ignore.e()
    }
    return map
}

/**
 * parseQuery under the name its callers use: QueryParser.parseQuery(...).
 */
object QueryParser {
    @JvmStatic
    fun parseQuery(params: String): Map<String, String> = com.cyviren.compass.deeplink.parseQuery(params)
}
