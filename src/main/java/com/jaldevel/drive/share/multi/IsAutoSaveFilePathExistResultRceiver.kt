/*
 * Checks the reply to an existence query for the auto-save path and chains a create request if the
 * folder is missing. The same callbacks are passed on to CreateAutoSaveFilePathResultReceiver, so
 * the caller hears through onPathExist in either case. In the code shown, onFailed is only invoked
 * from that create step.
 */
package com.jaldevel.drive.share.multi

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.jaldevel.drive.cloudfile.service.CloudFileService
import com.jaldevel.drive.util.receiver.BaseResultReceiver

class IsAutoSaveFilePathExistResultRceiver(
    reference: Activity,
    private val path: String,
    private val onPathExist: (path: String) -> Unit,
    private val onFailed: (errno: Int) -> Unit
) : BaseResultReceiver<Activity>(reference, Handler(Looper.getMainLooper()), null) {

    override fun onSuccess(reference: Activity, resultData: Bundle?) {
        super.onSuccess(reference, resultData)

        // A null bundle or a missing flag counts as "does not exist".
        if (resultData != null && resultData.getBoolean("com.jaldevel.EXTRA_FILE_PATH_EXIST")) {
            onPathExist.invoke(path)
        } else {
            val receiver = CreateAutoSaveFilePathResultReceiver(
                reference,
                path,
                onPathExist,
                onFailed
            )
            CloudFileService.createDir(reference, receiver, path, true, "/", false)
        }
    }
}
