/*
 * Adapts a lambda to DialogCtrListener: OK runs the callback, and cancel does nothing.
 */
package com.cyviren.compass.safebox.operate

import com.cyviren.compass.ui.manager.DialogCtrListener

class CallbackDialogListener(private val callback: () -> Unit) : DialogCtrListener {

    override fun onOkBtnClick() {
        callback()
    }

    override fun onCancelBtnClick() {
    }

}
