/*
 * Receives the outcome of saving radar results on the main looper and passes it to caller
 * callbacks. Every result is dropped while the activity is finishing or destroyed. On failure, the
 * first reported error number goes to handleActivityAction, and onLoadFailed runs only when that
 * call does not return true. An operating update with a null or empty bundle opens the file
 * manager progress view.
 */
package com.cyviren.compass.radar.fragment

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.fragment.app.FragmentActivity

import com.jaldevel.drive.cloudfile.io.model.InfoResponse
import com.jaldevel.drive.component.handleActivityAction
import com.jaldevel.drive.component.openFileManagerProgress
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.util.receiver.BaseResultReceiver
import com.cyviren.compass.util.receiver.ErrorType

internal class RadarSaveResultReceiver(
    activity: FragmentActivity,
    resultView: RadarResultView,
    private val onLoadSuccess: (resultData: Bundle?) -> Unit = {},
    private val onLoadFailed: () -> Unit = {},
) : BaseResultReceiver<Activity>(activity, Handler(Looper.getMainLooper()), resultView) {

    // Either state means the screen can no longer be updated, so the failure, intercept and
    // operating paths check this first.
    private fun isActivityFinished(activity: Activity): Boolean {
        return activity.isDestroyed || activity.isFinishing
    }

    override fun onFailed(reference: Activity, errType: ErrorType, errno: Int, resultData: Bundle): Boolean {
        if (isActivityFinished(reference)) {
            return super.onFailed(reference, errType, errno, resultData)
        }
        // Only a BaseActivity can be passed to handleActivityAction; any other activity goes
        // straight to the default failure handling.
        val baseActivity = reference as? BaseActivity ?: return super.onFailed(reference, errType, errno, resultData)
        val failedResultList: java.util.ArrayList<InfoResponse> = resultData.getParcelableArrayList(
            "com.jaldevel.drive.RESULT_FAILED"
        ) ?: arrayListOf()
        var result = handleActivityAction(
            baseActivity,
            if (failedResultList.isNotEmpty()) failedResultList[0].errorNo else errno
        )
        // True means the error was handled, so both onLoadFailed and the base failure handling are
        // skipped.
        if(result){
            return result
        }
        onLoadFailed.invoke()
        return super.onFailed(reference, errType, errno, resultData)
    }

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
        // A non-empty bundle returns early; only a null or empty one reaches the progress call.
        if (resultData?.isEmpty == false) {
            return
        }
        openFileManagerProgress(reference, 7)
    }

    override fun onSuccess(reference: Activity, resultData: Bundle?) {
        super.onSuccess(reference, resultData)
        onLoadSuccess.invoke(resultData)
    }
}
