/*
 * Handles the close-confirmation dialog's buttons: confirm dismisses it and finishes the share
 * activity, and cancel only dismisses it.
 */
package com.cyviren.compass.share.activity

import android.app.Dialog
import com.cyviren.compass.ui.manager.DialogCtrListener

internal class CloseDialogListener(val dialog: Dialog, val activity: SelectShareFileActivity) : DialogCtrListener {
    override fun onOkBtnClick() {
        dialog.dismiss()
        activity.finish()
    }

    override fun onCancelBtnClick() {
        dialog.dismiss()
    }
}
