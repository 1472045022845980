/*
 * Receives the result of a radar save operation for a FragmentActivity and forwards success and
 * failure to the optional callbacks. Each stage first checks whether the activity is destroyed or
 * finishing and then does no UI work of its own. Progress with no payload opens the file manager
 * progress screen; failures go to ComponentNavigator.handleError before onLoadFailed.
 */
package com.jaldevel.drive.radar.fragment

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.cloudfile.io.model.InfoResponse
import com.jaldevel.drive.component.ComponentNavigator
import com.jaldevel.drive.util.receiver.BaseResultReceiver
import com.jaldevel.drive.util.receiver.ErrorType

class RadarSaveResultReceiver(
    activity: FragmentActivity,
    resultView: ResultView,
    private val onLoadSuccess: (Bundle?) -> Unit = {},
    private val onLoadFailed: () -> Unit = {},
) : BaseResultReceiver<Activity>(activity, Handler(Looper.getMainLooper()), resultView) {

    private fun isActivityFinished(reference: Activity): Boolean {
        return reference.isDestroyed || reference.isFinishing
    }

    override fun onInterceptResult(
        reference: Activity,
        resultCode: Int,
        resultData: Bundle?
    ): Boolean {
        // Returning true skips the base handling once the activity is gone.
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
        // Only an absent or empty bundle opens the progress screen; a non-empty one is left to the
        // base call above.
        if (resultData != null && !resultData.isEmpty) {
            return
        }
        ComponentNavigator.startFileManagerProgressActivity(reference, 7)
    }

    override fun onSuccess(reference: Activity, resultData: Bundle?) {
        super.onSuccess(reference, resultData)
        onLoadSuccess(resultData)
    }

    override fun onFailed(
        reference: Activity,
        errType: ErrorType,
        errno: Int,
        resultData: Bundle
    ): Boolean {
        if (isActivityFinished(reference)) {
            return super.onFailed(reference, errType, errno, resultData)
        }
        val baseActivity = reference as? BaseActivity ?: run {
            return super.onFailed(reference, errType, errno, resultData)
        }
        val errList = resultData.getParcelableArrayList<InfoResponse>("com.jaldevel.drive.RESULT_FAILED")
            ?: arrayListOf()
        // The error number is the first InfoResponse's errorNo, else errno: first errorNo 5 with
        // errno 2 sends 5, an empty or missing list sends 2. When handleError returns true, both
        // onLoadFailed and the base onFailed are skipped.
        if (ComponentNavigator.handleError(
                baseActivity,
                errList.takeIf { it.isNotEmpty() }?.first()?.errorNo ?: errno,
            )
        ) {
            return true
        }
        onLoadFailed()
        return super.onFailed(reference, errType, errno, resultData)
    }
}
