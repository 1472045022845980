/*
 * Handles a tap on the share button in the popup shown after saving. It first logs the click with
 * the item's trace parameters, then checks cloud availability. If the cloud is unavailable, it
 * closes the dialog and reports the share as cancelled. Otherwise it starts a share-link request
 * through the save helper.
 */
package com.cyviren.compass.shareresource.ui

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.module.ShareResourceSaveHelper
import com.cyviren.compass.statistics.logActionWithScope
import com.cyviren.compass.util.DeviceUtil

internal class SharePopupClick(
    private val helper: ShareResourceSaveHelper,
    private val activity: FragmentActivity,
    private val item: ShareResourceDataItem,
    private val files: List<CloudFile>
) : (View, DialogFragment) -> Unit {
    override fun invoke(popupLayout: View, alertDialog: DialogFragment) {
        onSharePopupClick(popupLayout, alertDialog)
    }

    private fun onSharePopupClick(popupLayout: View, alertDialog: DialogFragment) {
        logActionWithScope("save_after_popup_share_bt_click",
            paramsScope = ShareClickTrace(item))
        // When the cloud is unavailable, the dialog is closed and the controller is told the share
        // was cancelled. The safe call skips the notice if the helper returns no controller.
        if (!DeviceUtil.isCloudAvailable()) {
            // The allowing-state-loss variant does not throw if the activity has already saved its
            // state.
            alertDialog.dismissAllowingStateLoss()
            helper.createFileShareController(activity, item)?.onShareCancelled()
        } else {
            // Only the files' paths are passed on, in the same order as the file list.
            helper.startShareLinkRequest(activity, popupLayout, alertDialog, item, files.map { it.path })
        }
    }
}
