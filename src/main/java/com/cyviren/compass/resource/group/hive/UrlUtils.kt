/*
 * Returns the first URL found in text, or null, and logs the result.
 */
package com.cyviren.compass.resource.group.hive

import com.torsavio.kotlin.extension.d
import java.util.regex.Pattern

private val urlPattern = "([a-zA-Z]+://)[\\S]+[-A-Za-z0-9+&@#/%=~_|]"

fun extractUrl(content: String): String? {
    return Pattern.compile(urlPattern).matcher(content).run {
        if (find()) {
            group()
        } else {
            null
        }
    }.also { d("解析到到url res = $it", "UrlUtils") }
}

/** [extractUrl] under the object name that the post list calls. */
object UrlUtils {
    fun extractUrl(content: String): String? = com.cyviren.compass.resource.group.hive.extractUrl(content)
}
