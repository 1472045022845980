/*
 * Sends the progress, success and failure results of a save on a share resource to the given
 * dialog through the base receiver, on a main-looper handler. Each callback first checks whether
 * the activity is destroyed or finishing and does no UI work if it is. Progress with no payload
 * opens the file manager progress screen. A failure can be taken over by the save-file guide, and
 * then neither onLoadFailed nor the base failure handling runs.
 */
package com.jaldevel.drive.shareresource.ui

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.cloudfile.io.model.InfoResponse
import com.jaldevel.drive.shareresource.ui.view.ShareResourceSaveDialog
import com.jaldevel.drive.util.receiver.BaseResultReceiver
import com.jaldevel.drive.util.receiver.ErrorType
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

internal class ShareResourceSaveResultReceiver(
    activity: Activity,
    resultView: ShareResourceSaveDialog,
    private val onLoadSuccess: (Bundle?) -> Unit = {},
    private val onLoadFailed: () -> Unit = {}
) : BaseResultReceiver<Activity>(activity, Handler(Looper.getMainLooper()), resultView) {
    // An activity counts as gone once it is destroyed or has begun finishing.
    private fun Activity.isActivityFinished(): Boolean {
        return isDestroyed || isFinishing
    }

    override fun onInterceptResult(reference: Activity, resultCode: Int, resultData: Bundle?): Boolean {
        // For a finished activity this returns true before the base class sees the result.
        if (reference.isActivityFinished()) {
            return true
        }
        return super.onInterceptResult(reference, resultCode, resultData)
    }

    override fun onOperating(reference: Activity, resultData: Bundle?) {
        super.onOperating(reference, resultData)
        if (reference.isActivityFinished()) {
            return
        }
        // Only a null or empty bundle opens the progress screen. A bundle that carries data leaves
        // it closed.
        if (resultData == null || resultData.isEmpty) {
            DriveContext.startFileManagerProgressActivity(reference, 7)
        }
    }

    override fun onSuccess(reference: Activity, resultData: Bundle?) {
        super.onSuccess(reference, resultData)
        onLoadSuccess(resultData)
    }

    override fun onFailed(reference: Activity, errType: ErrorType, errno: Int, resultData: Bundle): Boolean {
        if (reference.isActivityFinished()) {
            return super.onFailed(reference, errType, errno, resultData)
        }
        // A reference that is not a BaseActivity gets the default failure handling, with no guide
        // and no onLoadFailed.
        val activity = reference as? BaseActivity ?: return super.onFailed(reference, errType, errno, resultData)
        val result = resultData.getParcelableArrayList<InfoResponse>("com.jaldevel.drive.RESULT_FAILED").orEmpty()
        // The error number is taken from the first InfoResponse in the failed list, falling back
        // to errno. For example, an empty list with errno 5 passes 5. Comparing with true treats a
        // null answer as not shown.
        if (DriveContext.hasShowSaveFileGuide(activity, result.firstOrNull()?.errorNo ?: errno) == true) {
            return true
        }
        onLoadFailed()
        return super.onFailed(reference, errType, errno, resultData)
    }
}
