/*
 * Button handler for the too-many-files dialog: OK dismisses the dialog held by the given
 * TooMuchFileLifecycle and logs a statistics event, while cancel does nothing.
 */
package com.jaldevel.drive.ui.cloudfile

import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields
import com.jaldevel.drive.ui.manager.DialogCtrListener

class TooMuchFileDialogListener(private val lifecycle: TooMuchFileLifecycle): DialogCtrListener {
    override fun onOkBtnClick() {
        lifecycle.tooMuchFileDialog.dismissDialog()
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent(TOO_MUCH_KNOWN)
    }

    override fun onCancelBtnClick() {
        return
    }

    companion object {
        private const val TOO_MUCH_KNOWN = "too_much_files_known"
    }
}
