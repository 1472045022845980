package com.jaldevel.drive.login.model

import android.net.Uri
import com.jaldevel.drive.kernel.android.util.SpannableTextUtils
import com.torsavio.kotlin.extension.e

fun getWrapInstallFrom(): String? {
    val url = SpannableTextUtils.getInstallFrom()
    if (url.isNullOrBlank()) {
        return null
    }
    val uri = Uri.parse(url)
    if (uri.scheme != "synetor") {
        return null
    }
    if (uri.authority != "wap_share") {
        return null
    }
    // getQueryParameter throws UnsupportedOperationException for an opaque URI, and that case also
    // ends in null.
    val uploadLog = try {
        uri.getQueryParameter("upload_log")
    } catch (e: UnsupportedOperationException) {
        e.e()
        return null
    }
    if (uploadLog.isNullOrBlank()) {
        return null
    }
    return uploadLog
}
