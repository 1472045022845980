/*
 * Receives the results of a batch save task for a recommended video and turns them into the two
 * caller callbacks, onLoadSuccess and onLoadFailed. It extends BaseResultReceiver on a main-looper
 * Handler. It also hands the base class an ActivityResultReceiver whose error text prefers the
 * first failed InfoResponse's errno over the task's own. Each override first checks whether the
 * activity is destroyed or finishing, so no progress UI or account-action handling runs on a dead
 * screen. On failure, an errno consumed by handleActivityAction ends handling without calling
 * onLoadFailed.
 */
package com.cyviren.compass.ui.preview.video

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.jaldevel.drive.cloudfile.io.model.InfoResponse
import com.jaldevel.drive.component.handleActivityAction
import com.jaldevel.drive.component.openFileManagerProgress
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.module.sharelink.ShareFileOpPresenter
import com.cyviren.compass.util.receiver.ActivityResultReceiver
import com.cyviren.compass.util.receiver.BaseResultReceiver
import com.cyviren.compass.util.receiver.ErrorType

/**
 * Both callbacks default to no-ops, so a caller may supply only the one it needs.
 */
class RecommendVideoSaveResultReceiver(
    activity: Activity,
    private val onLoadSuccess: (Bundle?) -> Unit = {},
    private val onLoadFailed: () -> Unit = {}
) : BaseResultReceiver<Activity>(
    activity,
    Handler(Looper.getMainLooper()),
    object : ActivityResultReceiver(activity) {
        override fun getErrorMessage(
            type: ErrorType?,
            errno: Int,
            resultData: Bundle,
            activity: Activity
        ): String {
            // A network error always gets the same string resource, whatever the errno or result
            // data.
            if (type == ErrorType.NETWORK_ERROR) {
                return activity.getString(2132281074)
            }
            // The first entry of the RESULT_FAILED list, if there is one, overrides errno; an
            // absent or empty list keeps the task's errno.
            var err = errno
            (resultData.getParcelableArrayList<InfoResponse>("com.jaldevel.drive.RESULT_FAILED")?.firstOrNull())?.let {
                err = it.errorNo
            }
            return ShareFileOpPresenter.getErrorMessage(err, activity)
        }

        override fun onFinished() {
        }
    }
) {

    private fun isActivityFinished(reference: Activity): Boolean {
        return reference.isDestroyed || reference.isFinishing
    }

    override fun onFailed(reference: Activity, errType: ErrorType, errno: Int, resultData: Bundle): Boolean {
        if (isActivityFinished(reference)) {
            return super.onFailed(reference, errType, errno, resultData)
        }
        // Only a BaseActivity can go to handleActivityAction; any other activity falls straight to
        // the base failure handling, and onLoadFailed is not called.
        val baseActivity = reference as? BaseActivity ?: return super.onFailed(reference, errType, errno, resultData)
        val resultList: ArrayList<InfoResponse> = resultData.getParcelableArrayList(
            "com.jaldevel.drive.RESULT_FAILED"
        ) ?: ArrayList()
        // If handleActivityAction consumes the errno (the first failed item's errno, else the task
        // errno), returning true skips both onLoadFailed and super.
        if (handleActivityAction(
                baseActivity,
                if (resultList.isEmpty()) errno else resultList[0].errorNo
            )
        ) {
            return true
        }
        onLoadFailed()
        return super.onFailed(reference, errType, errno, resultData)
    }

    override fun onInterceptResult(reference: Activity, resultCode: Int, resultData: Bundle?): Boolean {
        // When the activity is gone, this reports the result as intercepted instead of asking the
        // base class.
        if (isActivityFinished(reference)) {
            return true
        }
        return super.onInterceptResult(reference, resultCode, resultData)
    }

    override fun onOperating(reference: Activity, resultData: Bundle?) {
        // super runs before the finished check, so base handling happens even for a dead activity;
        // only the progress UI is skipped.
        super.onOperating(reference, resultData)
        if (isActivityFinished(reference)) {
            return
        }
        // The file manager progress is opened only for a null or empty bundle; an operating update
        // that carries data does not open it.
        if (resultData == null || resultData.isEmpty) {
            openFileManagerProgress(
                reference,
                7
            )
        }
    }

    override fun onSuccess(reference: Activity, resultData: Bundle?) {
        // onLoadSuccess gets the same possibly-null bundle, after the base success handling has
        // run.
        super.onSuccess(reference, resultData)
        onLoadSuccess(resultData)
    }
}
