/*
 * Handles the progress, success and failure results of a background operation for an Activity,
 * delivered on the main looper. Interception, progress and failure handling first check whether
 * the Activity is destroyed or finishing. Success always reaches the caller's onLoadSuccess
 * lambda. Failure reaches onLoadFailed only when the navigator does not handle the error. The
 * nested ActivityResultReceiver builds the error text.
 */
package com.jaldevel.drive.ui.preview.video

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.cloudfile.io.model.InfoResponse
import com.jaldevel.drive.component.ComponentNavigator
import com.jaldevel.drive.module.sharelink.ShareFileOpPresenter
import com.jaldevel.drive.util.receiver.ActivityResultReceiver
import com.jaldevel.drive.util.receiver.BaseResultReceiver
import com.jaldevel.drive.util.receiver.ErrorType

class RecommendVideoSaveResultReceiver(
    activity: Activity,
    private val onLoadSuccess: ((Bundle?) -> Unit) = {},
    private val onLoadFailed: (() -> Unit) = {},
) : BaseResultReceiver<Activity>(
    activity,
    Handler(Looper.getMainLooper()),
    object : ActivityResultReceiver(activity) {

        override fun onCanceled() {
        }

        // A network error gets a fixed message. Otherwise the errorNo of the first InfoResponse
        // under the failure key, when present, replaces errCode before it is turned into text.
        override fun getErrorMessage(errorType: ErrorType?, errCode: Int, resultData: Bundle, activity: Activity): String {
            if (errorType == ErrorType.NETWORK_ERROR) {
                return activity.getString(R.string.network_exception_message)
            }
            var errorNo = errCode
            val results = resultData.getParcelableArrayList<InfoResponse>("com.jaldevel.drive.RESULT_FAILED")
            results?.firstOrNull()?.let { errorNo = it.errorNo }
            return ShareFileOpPresenter.getErrMsg(errorNo, activity)
        }
    }
) {

    private fun isActivityFinished(reference: Activity) = (reference as? Activity)?.isDestroyed == true
        || reference.isFinishing

    // Results for a finished Activity return true here and never reach the base class.
    override fun onInterceptResult(reference: Activity, resultCode: Int, resultData: Bundle?): Boolean {
        if (isActivityFinished(reference)) {
            return true
        }
        return super.onInterceptResult(reference, resultCode, resultData)
    }

    override fun onOperating(reference: Activity, resultData: Bundle?) {
        super.onOperating(reference, resultData)
        if (isActivityFinished(reference)) {
            return
        }
        // Only an absent or empty progress bundle opens the progress screen.
        if (resultData == null || resultData.isEmpty) {
            ComponentNavigator.startFileManagerProgressActivity(reference, 7)
        }
    }

    override fun onSuccess(reference: Activity, resultData: Bundle?) {
        super.onSuccess(reference, resultData)
        onLoadSuccess(resultData)
    }

    override fun onFailed(
        reference: Activity,
        errType: ErrorType,
        errCode: Int,
        resultData: Bundle,
    ): Boolean {
        // For a finished Activity, or one that is not a BaseActivity, only the base handling runs
        // and onLoadFailed is skipped.
        if (isActivityFinished(reference)) {
            return super.onFailed(reference, errType, errCode, resultData)
        }
        val activity = (reference as? BaseActivity) ?: return super.onFailed(reference, errType, errCode, resultData)
        val results =
            resultData.getParcelableArrayList<InfoResponse>("com.jaldevel.drive.RESULT_FAILED") ?: ArrayList()
        // For example, a first failure entry with errorNo 5 overrides errCode 2; with no entries,
        // errCode is used.
        val errorNo = if (results.isNotEmpty()) {
            results[0].errorNo
        } else {
            errCode
        }
        // When the navigator handles the error number, true is returned at once, bypassing both
        // onLoadFailed and the base failure handling.
        if (ComponentNavigator.handleErrorCode(activity, errorNo)) {
            return true
        }
        onLoadFailed()
        return super.onFailed(reference, errType, errCode, resultData)
    }
}
