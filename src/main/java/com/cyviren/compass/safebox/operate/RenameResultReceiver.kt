/*
 * Receives the outcome of a rename started from RenameContext. On success it logs an event; then,
 * only while the activity is neither finishing nor destroyed, it deletes the file's local record
 * in the background and posts 8706 to uiState. On failure it posts 8705 under the same check. Once
 * the weak activity reference is cleared, neither path touches the screen state.
 */
package com.cyviren.compass.safebox.operate

import android.os.Bundle
import android.os.Handler
import com.cyviren.compass.account.Account
import com.cyviren.compass.files.safebox.deleteByFileName
import com.cyviren.compass.statistics.StatisticsLog
import com.cyviren.compass.util.receiver.ActivityResultReceiver
import com.cyviren.compass.util.receiver.BaseResultReceiver
import com.cyviren.compass.util.receiver.ErrorType
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class RenameResultReceiver(
    reference: RenameContext,
    handler: Handler,
    resultReceiver: ActivityResultReceiver?
) :
    BaseResultReceiver<RenameContext>(
        reference, handler,
        resultReceiver
    ) {
    override fun onSuccess(reference: RenameContext, bundle: Bundle?) {
        super.onSuccess(reference, bundle)
        // Logged before the activity check, so the event is counted even when the screen is
        // already gone.
        StatisticsLog.logEvent("rename_file_success")
        val ctx = reference.activityRef.get() ?: return
        if (!ctx.isFinishing && !ctx.isDestroyed) {
            moveFromDB(reference)
            // postValue hands the value to the main thread, so this works from whichever thread
            // delivers the result.
            reference.uiState.postValue(8706)
        }
    }

    override fun onFailed(
        reference: RenameContext,
        errType: ErrorType,
        errorCode: Int,
        resultData: Bundle
    ): Boolean {
        val activity = reference.activityRef.get()
        if (activity == null) {
            return false
        }
        if (!activity.isFinishing && !activity.isDestroyed) {
            reference.uiState.postValue(8705)
        }
        // Returns false on every path, including when the reference has been cleared.
        return false
    }

    private fun moveFromDB(renameContext: RenameContext) {
        // GlobalScope ties the deletion to no lifecycle, so it continues after the activity
        // closes. The access token is read when the coroutine runs.
        GlobalScope.launch {
            deleteByFileName(Account.instance.accessToken, renameContext.cloudFile)
        }
    }
}
