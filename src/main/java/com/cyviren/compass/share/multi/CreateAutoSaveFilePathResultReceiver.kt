/*
 * Handles the result of a directory-creation task for the share-link auto-save folder, with
 * callbacks posted through a handler on the main looper. On success it saves the created path in
 * config and passes it to onCreateSuccess. On failure, code -8 also counts as success with the
 * requested path; any other code goes to onFailed.
 */
package com.cyviren.compass.share.multi

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.cyviren.compass.util.receiver.BaseResultReceiver
import com.cyviren.compass.util.receiver.ErrorType

class CreateAutoSaveFilePathResultReceiver(
    reference: Activity,
    private val path: String,
    private val onCreateSuccess: (String) -> Unit,
    private val onFailed: (Int) -> Unit
) :
    BaseResultReceiver<Activity>(reference, Handler(Looper.getMainLooper()), null) {
    override fun onFailed(
        reference: Activity,
        errType: ErrorType,
        errno: Int,
        resultData: Bundle
    ): Boolean {
        // -8: the directory already exists, so it can be used as is
        if (errno == -8) {
            onCreateSuccess.invoke(path)
        } else {
            onFailed.invoke(errno)
        }
        // The base failure handling runs in both branches, and its result is returned unchanged.
        return super.onFailed(reference, errType, errno, resultData)
    }

    override fun onSuccess(reference: Activity, resultData: Bundle?) {
        super.onSuccess(reference, resultData)
        // With a null bundle, neither callback is invoked and config is not written.
        if (resultData != null) {
            // Falls back to the requested path when the bundle has no result string.
            val createdDirPath = resultData.getString("com.jaldevel.drive.RESULT") ?: path
            // The path is written before the callback runs, so code reached from onCreateSuccess
            // already sees the new value.
            ConfigManager3.getInstance().putString(
                "share_link_auto_save_dir_name",
                createdDirPath
            )
            onCreateSuccess.invoke(createdDirPath)
        }
    }
}
