/*
 * Defines the argument keys the dialog reads, and a helper that creates the dialog with the total
 * and oversized video counts, shows it, and returns it so callers can attach handleConfirmUpload.
 */
@file:JvmName("BigVideoUploadVipGuideDialogKt")

package com.cyviren.compass.vip.scene.dialog

import androidx.fragment.app.FragmentManager
import com.torsavio.kotlin.extension.Bundle

internal const val ALL_VIDEO_COUNT = "key_all_video_count"
internal const val OVER_SIZE_VIDEO = "key_over_size_video_count"

internal fun showBigVideoUploadGuideDialog(
    supportFragmentManager: FragmentManager,
    allVideoCount: Int,
    overSizeVideoCount: Int
): BigVideoUploadVipGuideDialog {
    val dialog = BigVideoUploadVipGuideDialog()
    dialog.arguments = Bundle {
        ALL_VIDEO_COUNT - allVideoCount
        OVER_SIZE_VIDEO - overSizeVideoCount
    }
    val tag = ""
    dialog.show(supportFragmentManager, tag)
    return dialog
}
