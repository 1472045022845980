/*
 * Watches for the membership guide dialog being closed. The receiver is built with a main-looper
 * Handler. onOther runs the base handling first, then calls onGuideDismiss only when the result
 * code is 200.
 */
package com.cyviren.compass.share.multi

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.cyviren.compass.util.receiver.BaseResultReceiver

/**
 * 监听 会员引导弹窗被关闭的Receiver
 */
class VipGuideDismissResultReceiver(
    reference: MultiShareListActivity,
    private val onGuideDismiss: () -> Unit,
) :
    BaseResultReceiver<MultiShareListActivity>(reference, Handler(Looper.getMainLooper()), null) {

    override fun onOther(
        reference: MultiShareListActivity,
        resultCode: Int,
        resultData: Bundle?,
    ) {
        super.onOther(reference, resultCode, resultData)
        if (resultCode == 200) {
            onGuideDismiss()
        }
    }
}
