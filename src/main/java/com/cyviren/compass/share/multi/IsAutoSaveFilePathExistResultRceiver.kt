/*
 * Checks whether the auto-save path exists. If it does, the path goes straight to onPathExist.
 * Otherwise the receiver starts creating the directory and hands both callbacks on, so a created
 * or already-present folder also ends in onPathExist.
 */
package com.cyviren.compass.share.multi

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher
import com.cyviren.compass.util.receiver.BaseResultReceiver

class IsAutoSaveFilePathExistResultRceiver(
    reference: Activity,
    private val path: String,
    private val onPathExist: (String) -> Unit,
    private val onFailed: (Int) -> Unit
) :
    BaseResultReceiver<Activity>(reference, Handler(Looper.getMainLooper()), null) {
    override fun onSuccess(reference: Activity, resultData: Bundle?) {
        super.onSuccess(reference, resultData)
        // A null bundle or a missing flag reads as false here. Either case leads to the create
        // branch.
        if (resultData != null && resultData.getBoolean("com.jaldevel.EXTRA_FILE_PATH_EXIST")) {
            onPathExist.invoke(path)
        } else {
            // The follow-up receiver gets the same path, so the success callback receives the path
            // that was checked.
            CloudFileTaskLauncher.startCreateDirectory(
                reference,
                CreateAutoSaveFilePathResultReceiver(reference, path, onPathExist, onFailed),
                path,
                true,
                "/",
                false
            )
        }
    }
}
