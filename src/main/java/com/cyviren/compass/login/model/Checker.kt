package com.cyviren.compass.login.model

import android.net.Uri

import com.jaldevel.drive.kernel.system.ClipboardUtils
import com.torsavio.kotlin.extension.e

fun getWrapInstallFrom(): String? {
    val from = ClipboardUtils.getClipboardText()
    if (from.isNullOrBlank()) return null
    val uri = Uri.parse(from)
    if (uri.scheme != "moder") return null
    if (uri.authority != "wap_share") return null
    // Opaque URIs make getQueryParameter throw, and that case also returns null.
    try {
        return uri.getQueryParameter("upload_log")?.takeIf { it.isNotBlank() }
    } catch (e: UnsupportedOperationException) {
        e.e()
        return null
    }
}
