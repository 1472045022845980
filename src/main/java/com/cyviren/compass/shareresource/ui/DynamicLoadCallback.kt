/*
 * Handles the outcome of a dynamic library load. On success it dismisses the loading dialog and
 * opens the video detail screen for the item with its share video URL. On failure it only
 * dismisses the dialog.
 */
package com.cyviren.compass.shareresource.ui

import android.app.Dialog
import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.kernel.android.ext.WeakReferenceProperty
import com.cyviren.compass.DynamicSoLoadListener
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.ShareResourceUtils

internal class DynamicLoadCallback(
    private val item: ShareResourceDataItem,
    private val activity: FragmentActivity,
    private val loadingDialogReference: WeakReferenceProperty<Dialog>
) : DynamicSoLoadListener{
    override fun onLoaded() {
        // The dialog is read through the delegate shared with the caller, and that read can yield
        // null; the safe call then skips dismissal.
        val loadingDialog: Dialog? by loadingDialogReference
        loadingDialog?.dismiss()
        val videoUrl = ShareResourceUtils.getShareVideoUrlOrEmpty(item)
        activity.startActivityForResult(
            ShareResourceDetailVideoActivity.buildIntent(
                activity,
                videoUrl,
                item,
                2
            ), 1
        )
    }

    override fun onError(error: Throwable) {
        val loadingDialog: Dialog? by loadingDialogReference
        loadingDialog?.dismiss()
    }

}
