/*
 * Shows a dialog fragment for a shared item. It first stores the dialog in the caller's shared
 * reference so the caller can reach it later, then writes an auto-close flag into its arguments,
 * then shows it at once through the activity's fragment manager.
 */
package com.jaldevel.drive.shareresource.ui

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import kotlin.jvm.internal.Ref

internal class ShowAutoCloseDialog(
    private val dialogRef: Ref.ObjectRef<DialogFragment?>,
    private val item: ShareResourceDataItem,
    private val activity: FragmentActivity,
) : (DialogFragment) -> Unit {

    override operator fun invoke(dialog: DialogFragment) {
        showAutoCloseDialog(dialog)
    }

    private fun showAutoCloseDialog(dialog: DialogFragment) {
        // Set before showing, so the reference already points at this dialog while it is being
        // shown.
        dialogRef.element = dialog
        // True unless the item's from equals 3; if the dialog has no arguments bundle, no flag is
        // written.
        dialog.arguments?.putBoolean(EXTRA_AUTO_CLOSE_TAG, item.from != 3)
        // showNow commits synchronously, and the tag is an empty string.
        dialog.showNow(activity.supportFragmentManager, "")
    }

    private companion object {
        private const val EXTRA_AUTO_CLOSE_TAG = "extra_auto_close_tag"
    }
}
