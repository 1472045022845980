/*
 * Handles the close-confirm dialog's buttons: OK dismisses it and finishes the share-selection
 * activity, while cancel only dismisses it.
 */
package com.jaldevel.drive.share.activity

import android.app.Dialog
import com.jaldevel.drive.ui.manager.DialogCtrListener

class CloseDialogListener(
    private val dialog: Dialog,
    private val activity: SelectShareFileActivity
) : DialogCtrListener {
    override fun onOkBtnClick() {
        dialog.dismiss()
        activity.finish()
    }

    override fun onCancelBtnClick() {
        dialog.dismiss()
    }
}
