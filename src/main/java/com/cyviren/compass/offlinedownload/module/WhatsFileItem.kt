/*
 * Pairs a DocumentFile with an integer type and a mutable video duration, both defaulting to zero.
 */
package com.cyviren.compass.offlinedownload.module

import androidx.annotation.Keep
import androidx.documentfile.provider.DocumentFile

@Keep
data class WhatsFileItem(
    val documentFile: DocumentFile,
    val fileType: Int = 0,
    var videoDuration: Long = 0L
)
