/*
 * Runs the given callback when the dialog's OK button is pressed; pressing Cancel does nothing.
 */
package com.cyviren.compass.safebox.activity

import com.cyviren.compass.ui.manager.DialogCtrListener

class MoveOutDialogListener(private val callback: () -> Unit) : DialogCtrListener {

    override fun onOkBtnClick() {
        callback.invoke()
    }

    override fun onCancelBtnClick() {

    }
}
