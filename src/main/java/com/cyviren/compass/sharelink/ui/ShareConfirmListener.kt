/*
 * Adapts two Kotlin lambdas to the DialogCtrListener interface, forwarding each button callback to
 * its matching lambda.
 */
package com.cyviren.compass.sharelink.ui

import com.cyviren.compass.ui.manager.DialogCtrListener

/**
 * 分享弹窗监听
 */
class ShareConfirmListener(
    private val okClick: () -> Unit,
    private val cancelClick: () -> Unit,
    ) : DialogCtrListener {
    override fun onCancelBtnClick() = cancelClick()

    override fun onOkBtnClick() = okClick()
}
