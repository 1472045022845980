/*
 * Builds and shows a two-button share confirmation dialog, routing the caller's OK and cancel
 * callbacks through a ShareConfirmListener and choosing the message text by item count.
 */
package com.cyviren.compass.sharelink.ui

import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.cyviren.compass.ui.manager.CommonDialogManager

/**
 * 分享确认弹窗
 * - 数量 > 50 时使用另一段提示文案
 */
class ShareConfirmDialogHelper {

    fun show(
        context: FragmentActivity,
        size: Int,
        onOkBtnClick: () -> Unit,
        onCancelBtnClick: () -> Unit,
    ) {
        val dialog = CommonDialogManager()
        dialog.setDialogListener(ShareConfirmListener(onOkBtnClick, onCancelBtnClick))
        // The threshold is strict: 50 items still get the regular title text, and 51 get the
        // bulk-confirm text.
        val str = if (size > 50) {
            context.getString(R.string.share_bulk_share_confirm_title_content)
        } else {
            context.getString(R.string.share_bulk_share_title)
        }
        dialog.showConfirmDialog(
            context,
            "",
            str,
            context.getString(R.string.share_bulk_confirm),
            context.getString(R.string.cancel),
        )
    }
}
