/*
 * Runs when the dynamic library finishes loading. It dismisses the loading dialog if that dialog
 * can still be reached, derives a resource id from the item, and then starts the detail video
 * activity for a result.
 */
package com.jaldevel.drive.shareresource.ui

import android.app.Dialog

import androidx.fragment.app.FragmentActivity

import com.jaldevel.drive.DynamicSoLoadListener
import com.jaldevel.drive.kernel.android.ext.WeakReferenceDelegate
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.model.ShareResourceEventTrace

/**
 * 资源详情视频页 DynamicSoLoadListener：so 加载完成后关闭加载框并打开详情页。
 */
class ResourceDetailLoadListener(
    private val item: ShareResourceDataItem,
    private val activity: FragmentActivity,
    private val dialogRef: WeakReferenceDelegate<Dialog>,
) : DynamicSoLoadListener {

    override fun onSoLoaded() {
        // The dialog is read through a weak-reference delegate, so it may already be gone. In that
        // case the ?. call skips the dismissal and the activity launch still happens.
        val weakDialog by dialogRef
        weakDialog?.dismiss()
        val shareId = ShareResourceEventTrace.buildResourceId(item)
        @Suppress("DEPRECATION")
        activity.startActivityForResult(
            ShareResourceDetailVideoActivity.build(
                activity,
                shareId,
                item,
                2
            ),
            1
        )
    }
}
