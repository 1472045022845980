/*
 * Identifies one preloaded video stream by its MD5 and preview type. Data-class equality compares
 * both fields.
 */
package com.torsavio.united.video.preload.model

import com.torsavio.united.video.preload.contract.PreviewType

data class PreLoadKey(
    val videoMD5: String,
    val previewType: PreviewType
)
