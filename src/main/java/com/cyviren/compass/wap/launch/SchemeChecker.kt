/*
 * Returns true only when the parsed scheme equals moder exactly, and any parsing exception yields
 * false.
 */
package com.cyviren.compass.wap.launch

import android.net.Uri

internal object SchemeChecker {
    @JvmStatic
    fun isModerScheme(uri: String?): Boolean {
        return runCatching {
            Uri.parse(uri).scheme == "moder"
        }.getOrDefault(false)
    }
}
