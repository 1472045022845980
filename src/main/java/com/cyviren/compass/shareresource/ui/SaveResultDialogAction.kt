/*
 * Deferred action that captures a fragment, an activity, a resource item and a file list. When
 * invoked, it calls the fragment's showResultDialog with them.
 */
package com.cyviren.compass.shareresource.ui

import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.cyviren.compass.shareresource.model.ShareResourceDataItem

internal class SaveResultDialogAction(
    private val fragment: DetailContentFragment,
    private val activity: FragmentActivity,
    private val item: ShareResourceDataItem,
    private val files: ArrayList<CloudFile>
) : () -> Unit {
    override fun invoke() {
        fragment.showResultDialog(activity, item, files)
    }
}
