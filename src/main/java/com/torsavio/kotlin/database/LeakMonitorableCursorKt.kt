/*
 * Owns the shared per-Uri open-cursor counts and lets code that holds no wrapper log them or check
 * a single Uri.
 */
package com.torsavio.kotlin.database

import android.net.Uri
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d

internal val cursorCounterOfUri = mutableMapOf<Uri, Int>()

@Tag("LeakMonitorableCursor")
fun cursorLeak(uri: Uri? = null) {
    if (!Logger.enable) return

    synchronized(cursorCounterOfUri) {
        // With a uri, it logs that Uri's count, or 0 if the Uri has no entry. With null, it logs
        // every entry whose count is above zero.
        uri?.let { "$it : ${cursorCounterOfUri[it] ?: 0}".d("cursorLeak") }
            ?: cursorCounterOfUri.filter { it.value > 0 }.d("cursorLeak")
    }
}

fun Uri.isLeak(): Boolean {
    if (Logger.enable) {
        val leak = synchronized(cursorCounterOfUri) { (cursorCounterOfUri[this] ?: 0) > 0 }
        "$this : $leak".d("isLeak")
        if (leak) return true
    }
    return false
}
