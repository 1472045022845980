/*
 * Pairs a DocumentFile with a type code and a mutable video duration.
 */
package com.jaldevel.drive.offlinedownload.module

import androidx.documentfile.provider.DocumentFile

data class WhatsFileItem(
    val documentFile: DocumentFile,
    val fileType: Int = 0,
    var videoDuration: Long = 0
)
