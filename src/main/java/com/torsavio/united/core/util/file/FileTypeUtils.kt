/*
 * Classifies a file by looking up the MIME type of its name's extension; an unknown extension
 * gives null, so both checks return false.
 */
package com.torsavio.united.core.util.file

import android.webkit.MimeTypeMap
import java.io.File

fun File.isImage(): Boolean {
    val mimeType = this.getMimeType()
    return mimeType?.startsWith("image") ?: false
}

fun File.isVideo(): Boolean {
    val mimeType = this.getMimeType()
    return mimeType?.startsWith("video") ?: false
}

fun File.getMimeType(): String? {
    val extension = extension
    val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    return type
}
