/*
 * Hands the selected cloud files and image paths to SelectMediaUploadDetailActivity through two
 * top-level variables. Only the start position and a ResultReceiver go in the Intent. The detail
 * screen's result comes back to the caller under reqCode.
 */
@file:JvmName("SelectMediaCache")

package com.cyviren.compass.cloudimage.ui

import android.app.Activity
import android.content.Intent
import android.os.ResultReceiver
import com.jaldevel.drive.cloudfile.io.model.CloudFile

/**
 * This is set before each launch, and this file never clears it.
 */
var selectedCloudFiles: List<CloudFile?>? = null
var selectedImagePaths: ArrayList<String?>? = null

fun openSelectMediaUploadDetail(
    activity: Activity,
    selectFiles: ArrayList<CloudFile?>?,
    selectImgs: ArrayList<String?>,
    index: Int,
    reqCode: Int,
    uploadReceiver: ResultReceiver
) {
    // A null or empty selection launches nothing and leaves both shared lists as they were.
    if (selectFiles == null || selectFiles.isEmpty()) return

    if (selectFiles != null) {
        val intent = Intent(activity, SelectMediaUploadDetailActivity::class.java)
        selectedCloudFiles = selectFiles
        selectedImagePaths = selectImgs

        if (selectFiles == null) {
            selectedImagePaths = null
        } else {
            intent.putExtra("key_current_position", index)
            intent.putExtra("key_result_receiver", uploadReceiver)
            activity.startActivityForResult(intent, reqCode)
        }
    }
}
