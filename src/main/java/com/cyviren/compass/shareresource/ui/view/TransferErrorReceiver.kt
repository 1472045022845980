/*
 * Reports the outcome of a transfer operation through the base receiver, following the share
 * receiver's pattern but with its own code-to-message mapping. On failure it prefers the first
 * error entry carried in the result bundle over the top-level code. Both outcomes close all views,
 * and success also runs onSuccess afterwards.
 */
package com.cyviren.compass.shareresource.ui.view

import android.app.Activity
import android.os.Bundle
import com.jaldevel.drive.cloudfile.io.model.InfoResponse
import com.cyviren.compass.util.receiver.ActivityResultReceiver
import com.cyviren.compass.util.receiver.ErrorType

class TransferErrorReceiver(
    activity: Activity,
    private val onCloseAllView: () -> Unit,
    private val onSuccess: () -> Unit,
) : ActivityResultReceiver(activity) {

    private fun getTransferErrorMessage(errorNo: Int, activity: Activity): String {
        // Several codes share each message, and any unlisted code gets the default resource.
        val errorMsg = when (errorNo) {
            -32, -31 -> activity.getString(2132282666)
            -30 -> activity.getString(2132282663)
            -9 -> activity.getString(2132282665)
            -8, -7 -> activity.getString(2132282664)
            111, 4, 114 -> activity.getString(2132282671)
            else -> activity.getString(2132282662)
        }
        // The code is always appended, even to the default message, so code 5 gives the default
        // text followed by "(5)".
        return "$errorMsg($errorNo)"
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
        if (errorType === ErrorType.NETWORK_ERROR) {
            return activity.getString(2132281074)
        }
        // A missing list becomes an empty one, so the choice below falls back to errorNo.
        val errInfoList: ArrayList<InfoResponse> =
            extraInputData.getParcelableArrayList<InfoResponse>("com.jaldevel.drive.RESULT_FAILED")
                ?: ArrayList<InfoResponse>()
        // Only the first entry counts: if its errorNo is -9, the text reports -9 whatever errorNo
        // was passed.
        return getTransferErrorMessage(
            if (errInfoList.isNotEmpty()) errInfoList[0].errorNo else errorNo, activity
        )
    }

    override fun onFailed(resultData: Bundle?) {
        super.onFailed(resultData)
        onFinish()
    }

    override fun onSucceed(resultData: Bundle?) {
        super.onSucceed(resultData)
        onFinish()
        onSuccess()
    }
}
