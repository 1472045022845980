/*
 * Starts CleanupResultActivity, passing the deleted-file count as an Int extra and the already
 * formatted size text as a String extra.
 */
@file:JvmName("CleanupResultNavigator")

package com.cyviren.compass.cloudimage.ui

import android.content.Context
import android.content.Intent

fun openCleanupResult(
    context: Context,
    deleteFileNum: Int,
    deleteFilesSize: String,
) {
    context.startActivity(
        Intent(context, CleanupResultActivity::class.java).apply {
            putExtra("delete_file_num", deleteFileNum)
            putExtra("delete_file_size", deleteFilesSize)
        }
    )
}
