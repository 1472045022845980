/*
 * Handles the result of a safe box rename request. On success it records a statistics event. Then,
 * only while the activity from activityRef is still present and not finishing or destroyed, it
 * starts a background database move for reference.path and posts 8706 to resultLiveData. On
 * failure it posts 8705 under the same activity check.
 */
package com.jaldevel.drive.safebox.operate

import android.os.Bundle
import android.os.Handler
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.files.safebox.SafeBoxFiles
import com.jaldevel.drive.statistics.JaldevelStatisticsLog
import com.jaldevel.drive.util.receiver.ActivityResultReceiver
import com.jaldevel.drive.util.receiver.BaseResultReceiver
import com.jaldevel.drive.util.receiver.ErrorType
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 重命名回调监听
 */
internal class RenameResultReceiver(reference: RenameReference,
                                    handler: Handler,
                                    receiver: ActivityResultReceiver?)
    : BaseResultReceiver<RenameReference>(reference, handler, receiver) {

    override fun onSuccess(reference: RenameReference, resultData: Bundle?) {
        super.onSuccess(reference, resultData)
        // 重命名成功的打点
        JaldevelStatisticsLog.recordEvent("rename_file_success")
        // The statistics event above is recorded before this check, so it is counted even when the
        // activity has already gone.
        val activity = reference.activityRef.get() ?: return
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }

        moveFromDB(reference)
        // 文件重命名成功的通知
        reference.resultLiveData.postValue(8706)
    }

    private fun moveFromDB(reference: RenameReference) {
        // GlobalScope is not tied to the activity, so the move can outlive the screen. onSuccess
        // returns before it finishes, so observers may see 8706 before the database is updated.
        GlobalScope.launch {
            SafeBoxFiles.moveFile(AccountManager.uid, reference.path)
        }
    }

    override fun onFailed(reference: RenameReference,
                          errType: ErrorType,
                          errno: Int,
                          resultData: Bundle): Boolean {
        val activity = reference.activityRef.get() ?: return false
        if (activity.isFinishing || activity.isDestroyed) {
            return false
        }
        // 文件重命名失败的通知
        reference.resultLiveData.postValue(8705)
        // Every path returns false, and super.onFailed is never called here.
        return false
    }
}
