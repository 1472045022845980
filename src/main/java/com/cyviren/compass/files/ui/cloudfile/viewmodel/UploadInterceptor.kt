package com.cyviren.compass.files.ui.cloudfile.viewmodel

import android.app.Activity
import com.cyviren.compass.transfer.base.ITransferInterceptor
import com.cyviren.compass.transfer.base.TransferInfo
import com.cyviren.compass.vip.scene2.UploadVideoGuideStrategy

/**
 * Shows the upload video guide with the transfer's file type and count; onPass does nothing.
 */
class UploadInterceptor(val activity: Activity) : ITransferInterceptor {
    override fun onIntercept(info: TransferInfo) {
        UploadVideoGuideStrategy().showGuide(info.fileType(), activity, info.fileCount())
    }

    override fun onPass() = Unit
}
