/*
 * Applies results from other parts of the app to an image pager screen and drops every message
 * once the activity is finishing or destroyed. One message code stores a rectangle on the
 * activity. The other applies an edited image: it finds the transfer task for a file id, points
 * the matching preview item at the task's local file and refreshes the pager. If that task's
 * remote URL is the one being edited, it also opens the file with the stored edit tools and clears
 * the edit state.
 */
package com.cyviren.compass.ui.preview.image

import android.graphics.Rect
import android.net.Uri
import android.os.Message
import com.jaldevel.drive.transfer.task.IDownloadTaskManager
import com.jaldevel.drive.transfer.task.IUploadTaskManager
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.base.utils.ApkInstallUtils
import com.cyviren.compass.base.utils.BaseHandler
import com.cyviren.compass.transfer.task.TransferTask

class ImagePagerHandler(activity: ImagePagerActivity) :
    BaseHandler<ImagePagerActivity>(activity) {

    override fun handleMessage(reference: ImagePagerActivity, message: Message) {
        // Messages can still be queued after the screen starts closing, so they are ignored rather
        // than applied to an activity that is going away.
        if (reference.isFinishing || reference.isDestroyed) {
            return
        }
        when (message.what) {
            103 -> applyEditedImage(message, reference)
            // The rectangle is stored only when this pager is the foreground activity according to
            // ActivityLifecycleManager; a null obj clears the stored value.
            5014 -> if (reference == ActivityLifecycleManager.getCurrentActivity()) {
                reference.mBackImageToRect = message.obj as Rect?
            }
        }
    }

    /**
     * Lists the same two codes that handleMessage switches on.
     */
    override fun acceptsWhat(what: Int): Boolean =
        what == 103 || what == 5014

    /**
     * arg1 carries the server file id and arg2 the operation; any operation other than 110 is
     * ignored.
     */
    private fun applyEditedImage(message: Message, activity: ImagePagerActivity) {
        val serverFileId = message.arg1
        val operation = message.arg2
        if (operation != 110) {
            return
        }
        val fragment = activity.mBottomToolBarFragment ?: return
        // Returns quietly when the toolbar fragment is gone or no preview item is registered under
        // this file id.
        val previewItem = fragment.downloadMap.get(serverFileId) ?: return
        // The edited file may be tracked by either the upload or the download service
        var task: TransferTask? =
            (activity.getService1("upload_service") as IUploadTaskManager?)
                ?.getTask(serverFileId)
        // The upload service is checked first, and the download service is asked only when it has
        // no task; a missing service counts as no task.
        if (task == null) {
            task = (activity.getService1("download_service")
                    as IDownloadTaskManager?)?.getTask(serverFileId)
        }
        if (task == null) {
            return
        }
        val newImagePath = task.getLocalUri()
        // The URI text is percent-decoded before it is stored as the path, so for example %20
        // becomes a space.
        previewItem.setPath(Uri.decode(newImagePath.toString()))
        activity.mPager.adapter?.notifyDataSetChanged()

        val nowEdit = activity.mNowEditUrl
        // A reopen happens only for the file the user started editing; clearing both fields
        // afterward stops a later message for the same URL from opening it again.
        if (nowEdit != null && nowEdit == task.remoteUrl) {
            ApkInstallUtils.openFile(activity, "com.jaldevel.drive.preview.image/*", activity.mNowEditTools, task.getLocalPath())
            activity.mNowEditUrl = null
            activity.mNowEditTools = null
        }
    }

}
