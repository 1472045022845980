/*
 * Receives the results of a save operation on the main looper and ignores most of them once the
 * Activity is finishing or destroyed. While the save is running, an empty update opens a progress
 * screen. A failure may be taken over by a save-file guide before the onLoadFailed callback runs.
 * Success always reaches onLoadSuccess, and both callbacks default to no-ops.
 */
package com.cyviren.compass.shareresource.ui

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.jaldevel.drive.cloudfile.io.model.InfoResponse
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.shareresource.ui.view.TransferErrorReceiver
import com.cyviren.compass.util.receiver.BaseResultReceiver
import com.cyviren.compass.util.receiver.ErrorType
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

open class ShareResourceSaveResultReceiver(
    activity: Activity,
    resultView: TransferErrorReceiver,
    private val onLoadSuccess: (resultData: Bundle?) -> Unit = {},
    private val onLoadFailed: () -> Unit = {}
) : BaseResultReceiver<Activity>(activity, Handler(Looper.getMainLooper()), resultView) {

    protected fun isActivityFinished(reference: Activity): Boolean {
        return reference.isDestroyed || reference.isFinishing
    }

    // Reports a result as intercepted when the activity is gone, and otherwise defers to the base
    // class.
    override fun onInterceptResult(reference: Activity, resultCode: Int, resultData: Bundle?): Boolean {
        if (isActivityFinished(reference)) return true
        return super.onInterceptResult(reference, resultCode, resultData)
    }

    override fun onOperating(reference: Activity, resultData: Bundle?) {
        super.onOperating(reference, resultData)
        if (isActivityFinished(reference)) return
        // Only a null or empty bundle opens the progress activity, with the argument 7.
        if (resultData != null && !resultData.isEmpty) {
            // skip
        } else {
            DriveContext.startFileManagerProgressActivity(reference, 7)
        }
    }

    override fun onSuccess(reference: Activity, resultData: Bundle?) {
        super.onSuccess(reference, resultData)
        onLoadSuccess.invoke(resultData)
    }

    override fun onFailed(
        reference: Activity,
        errType: ErrorType,
        errno: Int,
        resultData: Bundle
    ): Boolean {
        // A finished activity gets neither the guide nor onLoadFailed.
        if (isActivityFinished(reference)) return super.onFailed(reference, errType, errno, resultData)

        if (reference is BaseActivity) {
            val list =
                resultData.getParcelableArrayList("com.jaldevel.drive.RESULT_FAILED") ?: arrayListOf<InfoResponse>()
            // The first failed entry's errorNo takes priority, so an empty list with errno 31
            // yields 31.
            val realCode =
                if (list.isNotEmpty()) {
                    list[0].errorNo
                } else {
                    errno
                }

            // Comparing with true treats a null result as false. When the guide is shown, the
            // method returns true and skips both onLoadFailed and the base handling.
            if (DriveContext.hasShowSaveFileGuide(reference, realCode) == true) {
                return true
            }
            onLoadFailed.invoke()
            return super.onFailed(reference, errType, errno, resultData)
        } else {
            // Activities that are not a BaseActivity skip the guide check and the onLoadFailed
            // callback.
            return super.onFailed(reference, errType, errno, resultData)
        }
    }
}
