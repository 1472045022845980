/*
 * Waits for a dynamic library load to finish for one shared resource item. Both outcomes close the
 * pending dialog first. Only success goes on to build the detail video intent and start that
 * activity for a result.
 */
package com.cyviren.compass.shareresource.ui

import android.app.Dialog
import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.kernel.android.ext.WeakReferenceProperty
import com.cyviren.compass.DynamicSoLoadListener
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.ShareResourceUtils

internal class ResourceDetailLoadListener(
    private val item: ShareResourceDataItem,
    private val activity: FragmentActivity,
    private val weakDialog: WeakReferenceProperty<Dialog>
) : DynamicSoLoadListener {

    override fun onLoaded() {
        // The dialog is held through a weak reference, so it may already be gone; the ?. then
        // skips dismissal.
        weakDialog.dialogOf()?.dismiss()
        val videoUrl = ShareResourceUtils.getShareVideoUrlOrEmpty(item)
        // The 2 is handed to buildIntent unchanged, and its meaning lies in that method.
        val detailIntent = ShareResourceDetailVideoActivity.buildIntent(
            activity,
            videoUrl,
            item,
            2
        )
        // Request code 1 lets the activity's onActivityResult tell this result apart from others.
        activity.startActivityForResult(detailIntent, 1)
    }

    /**
     * A failed load only closes the dialog; nothing is shown and the error is not rethrown.
     */
    override fun onError(error: Throwable) {
        weakDialog.dialogOf()?.dismiss()
    }
}
