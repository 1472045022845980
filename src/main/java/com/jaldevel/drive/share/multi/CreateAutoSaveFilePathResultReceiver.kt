/*
 * Receives the outcome of creating the share auto-save folder and hands the final folder path to
 * the caller's callbacks. A newly created folder's path is stored in preferences before
 * onCreateSuccess runs, and an existing folder is also reported through onCreateSuccess, so
 * callers handle both cases the same way.
 */
package com.jaldevel.drive.share.multi

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.util.receiver.BaseResultReceiver
import com.jaldevel.drive.util.receiver.ErrorType

class CreateAutoSaveFilePathResultReceiver(
    reference: Activity,
    private val path: String,
    private val onCreateSuccess: (dirPath: String) -> Unit,
    private val onFailed: (errno: Int) -> Unit,
) : BaseResultReceiver<Activity>(reference, Handler(Looper.getMainLooper()), null) {

    override fun onSuccess(reference: Activity, resultData: Bundle?) {
        super.onSuccess(reference, resultData)
        // With a null bundle, neither callback runs and nothing is stored.
        resultData?.let {
            // Falls back to the requested path when the result carries no path string.
            val dirPath = it.getString("com.jaldevel.drive.RESULT") ?: path
            AppConfig.getPreferences().putString("share_link_auto_save_dir_name", dirPath)
            onCreateSuccess.invoke(dirPath)
        }
    }

    override fun onFailed(reference: Activity, errType: ErrorType, errno: Int, resultData: Bundle): Boolean {
        // -8: the directory already exists
        if (errno == -8) {
            // Unlike onSuccess, this branch does not write the preference.
            onCreateSuccess.invoke(path)
        } else {
            onFailed.invoke(errno)
        }
        return super.onFailed(reference, errType, errno, resultData)
    }
}
