/*
 * Turns the outcome of a share operation into user-facing results through the base receiver. The
 * receiver asks getFailedMessage for failure text and calls onFailed or onSucceed on completion.
 * Both outcomes close all views through onFinish. Only success then runs onSuccess, after the
 * views are closed. Error codes map to string resources, with the code appended in parentheses.
 */
package com.cyviren.compass.shareresource.ui.view

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import com.cyviren.compass.util.receiver.ActivityResultReceiver
import com.cyviren.compass.util.receiver.ErrorType

class ShareErrorReceiver(
    activity: Activity,
    private val onCloseAllView: () -> Unit,
    private val onSuccess: () -> Unit,
) : ActivityResultReceiver(activity) {

    private fun getErrorMessageOrEmpty(errorNo: Int, activity: Activity): String {
        return getErrorMessage(activity, errorNo) ?: ""
    }

    fun getErrorMessage(activity: Activity, errorNo: Int): String? {
        // Any code without its own branch uses the same resource as code 2, and -25 and -6 share
        // one message.
        val errorMsg: String = when (errorNo) {
            -70 -> activity.getString(2132282330)
            -25 -> activity.getString(2132282327)
            -10 -> activity.getString(2132282298)
            -6 -> activity.getString(2132282327)
            -3 -> activity.getString(2132279950)
            2 -> activity.getString(2132282331)
            108 -> activity.getString(2132282333)
            110 -> activity.getString(2132282441)
            115 -> activity.getString(2132282332)
            443 -> activity.getString(2132281164)
            else -> activity.getString(2132282331)
        }
        // An empty resource string is returned unchanged; otherwise the code is appended, so code
        // 108 yields its message followed by "(108)".
        return if (TextUtils.isEmpty(errorMsg)) {
            errorMsg
        } else {
            "$errorMsg($errorNo)"
        }
    }

    override fun onFinish() {
        onCloseAllView()
    }

    override fun getFailedMessage(
        errorType: ErrorType?,
        errorNo: Int,
        extraInputData: Bundle,
        activity: Activity,
    ): String {
        // Network errors get one fixed message, and errorNo is ignored.
        if (errorType === ErrorType.NETWORK_ERROR) {
            return activity.getString(2132281074)
        }
        return getErrorMessageOrEmpty(errorNo, activity)
    }

    override fun onFailed(resultData: Bundle?) {
        super.onFailed(resultData)
        onFinish()
    }

    override fun onSucceed(resultData: Bundle?) {
        // The base handler runs first, then the views close, and the success callback runs last.
        super.onSucceed(resultData)
        onFinish()
        onSuccess()
    }
}
