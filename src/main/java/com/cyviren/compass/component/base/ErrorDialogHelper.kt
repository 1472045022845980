package com.cyviren.compass.component.base

import android.app.Activity
import com.cyviren.compass.ui.manager.CommonDialogManager
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo
import com.valnetec.drive.R

/**
 * Tells the user about the server errors that need more than a toast, with a dialog: a session
 * that is no longer valid (errno -6, also reported as 500/502) and a request the server refused for
 * the account ([RemoteExceptionInfo] present). Each call answers whether it showed a dialog, so
 * the caller shows its own message only when it did not. Without a live activity nothing is shown.
 */
class ErrorDialogHelper {

    private fun alive(activity: Activity?): Boolean = activity != null && !activity.isFinishing

    /** Shows the dialog for [errno], when it has one. [requestCode] names the operation that failed. */
    @JvmOverloads
    fun handleError(activity: Activity?, errno: Int, requestCode: Int = 0): Boolean {
        if (!alive(activity) || errno !in SESSION_ERRORS) return false
        CommonDialogManager().showInfoDialog(
            activity,
            activity!!.getString(R.string.error_dialog_session_title),
            activity.getString(R.string.error_dialog_session_message),
            activity.getString(R.string.error_dialog_ok)
        )
        return true
    }

    /** Shows that the server refused the request for this account, when [info] says so. */
    fun handleError(activity: Activity?, info: RemoteExceptionInfo?): Boolean {
        if (!alive(activity) || info == null) return false
        CommonDialogManager().showInfoDialog(
            activity,
            activity!!.getString(R.string.error_dialog_refused_title),
            activity.getString(R.string.error_dialog_refused_message),
            activity.getString(R.string.error_dialog_ok)
        )
        return true
    }

    @JvmOverloads
    fun handleErrorCode(activity: Activity?, errno: Int, requestCode: Int = 0) = handleError(activity, errno, requestCode)

    @JvmOverloads
    fun showErrorDialog(activity: Activity?, errno: Int, requestCode: Int = 0) = handleError(activity, errno, requestCode)

    fun showErrorCode(activity: Activity?, errno: Int) = handleError(activity, errno)

    fun showErrorDialog(activity: Activity?, info: RemoteExceptionInfo?) = handleError(activity, info)

    fun handleRemoteError(activity: Activity?, info: RemoteExceptionInfo?) = handleError(activity, info)

    fun handleRemoteException(activity: Activity?, info: RemoteExceptionInfo?) = handleError(activity, info)

    fun handleErrorInfo(activity: Activity?, info: RemoteExceptionInfo?) = handleError(activity, info)

    fun showErrorInfo(activity: Activity?, info: RemoteExceptionInfo?) = handleError(activity, info)

    fun showRemoteError(activity: Activity?, info: RemoteExceptionInfo?) = handleError(activity, info)

    fun show(activity: Activity?, info: RemoteExceptionInfo?) = handleError(activity, info)

    companion object {
        /** The session is no longer valid: signed out elsewhere or expired. */
        val SESSION_ERRORS = setOf(-6, 500, 502)
    }
}
