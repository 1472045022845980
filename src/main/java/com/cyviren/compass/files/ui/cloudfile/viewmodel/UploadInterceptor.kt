package com.cyviren.compass.files.ui.cloudfile.viewmodel

import android.app.Activity
import com.cyviren.compass.transfer.base.ITransferInterceptor
import com.cyviren.compass.transfer.base.TransferInfo
import com.cyviren.compass.vip.scene2.UploadVideoGuideStrategy

/**
 * Starts the upload video guide with the task's id and upload type; onFinish does nothing.
 */
class UploadInterceptor(val activity: Activity) : ITransferInterceptor {
    override fun onIntercept(info: TransferInfo) {
        UploadVideoGuideStrategy().onUploadStart(info.taskId, activity, info.uploadType)
    }

    override fun onFinish() = Unit
}
