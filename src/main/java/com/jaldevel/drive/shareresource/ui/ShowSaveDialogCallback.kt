/*
 * Shows a save-to-folder dialog for the fragment. It keeps a reference to the dialog on the
 * fragment and sets the dialog's auto-close argument before showing it.
 */
package com.jaldevel.drive.shareresource.ui

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.cyviren.compass.shareresource.ui.DetailContentFragment

/**
 * 将显示保存文件夹弹窗方法包装为类
 */
internal class ShowSaveDialogCallback(
    private val fragment: DetailContentFragment,
    private val activity: FragmentActivity,
) : (DialogFragment) -> Unit {
    override fun invoke(dialog: DialogFragment) = showSaveToDialog(dialog)

    private fun showSaveToDialog(dialog: DialogFragment) {
        fragment.saveToDialog = dialog
        // The flag is not written when the dialog has no arguments bundle.
        fragment.saveToDialog?.arguments?.let { bundle ->
            val disableAutoClose = fragment.resourceData?.from == 3
            bundle.putBoolean("extra_auto_close_tag", disableAutoClose.not())
        }
        // showNow commits at once, so the dialog is added before this returns. The tag is empty.
        dialog.showNow(activity.supportFragmentManager, "")
    }
}
