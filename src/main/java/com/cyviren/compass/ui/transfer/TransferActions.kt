/*
 * Gates upload pickers on storage readiness. The private check stops on a destroyed activity, a
 * permission request or unmounted external storage. Only after it passes do the public functions
 * build the media intent or open a picker chosen by type.
 */
package com.cyviren.compass.ui.transfer

import android.content.Intent
import android.os.Environment
import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.platform.system.storage.StorageStateUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.kernel.util.getMimeTypes
import com.jaldevel.drive.kernel.util.openDocumentPicker
import com.jaldevel.drive.permission.request.PermissionChecker
import com.cyviren.compass.R
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.cloudimage.ui.SelectMediaUploadDialogActivity

private fun checkStorageAvailable(activity: FragmentActivity, type: Int): Boolean {
    if (activity.isDestroyed) return false

    val permissionChecker = PermissionChecker(activity)
    // A true result from requestIfNeeded(11) ends the check with false, so the caller opens
    // nothing on this attempt.
    if (permissionChecker.requestIfNeeded(11)) {
        return false
    }

    // Any state other than MEDIA_MOUNTED shows a toast and returns false instead of opening a
    // picker.
    if (Environment.MEDIA_MOUNTED != StorageStateUtils.getExternalStorageState()) {
        ToastUtils.showToast(activity, R.string.select_file_no_sdcard)
        return false
    }
    return true
}

fun createSelectMediaIntent(
    activity: FragmentActivity,
    currentFile: CloudFile?,
    isFromSelectPage: Boolean,
): Intent? {
    // Returns null when the check fails, so callers must handle a missing intent; this path only
    // builds the intent and neither starts it nor sets the ad flag.
    if (!checkStorageAvailable(activity, 1)) {
        return null
    }
    return SelectMediaUploadDialogActivity.createIntent(activity, currentFile, isFromSelectPage)
}

fun handleSelectAction(
    type: Int,
    activity: FragmentActivity?,
    currentFile: CloudFile?,
    isFromSelectPage: Boolean = false
): Boolean {
    if (activity == null) return false

    if (checkStorageAvailable(activity, type)) {
        // The ad flag is set only once the storage check has passed, just before a picker opens.
        AdManager.uploadToastNativeAd.setShouldShow(true)
        when (type) {
            1 -> {
                SelectMediaUploadDialogActivity.start(activity, currentFile)
            }
            2 -> {
                openDocumentPicker(activity,
                    currentFile?.path ?: "",
                    arrayOf("video/*"),
                    true,
                    18729)
            }
            6 -> {
                openDocumentPicker(activity,
                    currentFile?.path ?: "",
                    getMimeTypes(),
                    false,
                    18730)
            }
            else -> {
                openDocumentPicker(activity, currentFile?.path ?: "")
            }

        }
        return true
    }

    return false
}

/** [handleSelectAction] under the name the offline (torrent) upload page calls. */
fun openUploadPage(type: Int, activity: FragmentActivity?, currentFile: CloudFile?): Boolean =
    handleSelectAction(type, activity, currentFile)
