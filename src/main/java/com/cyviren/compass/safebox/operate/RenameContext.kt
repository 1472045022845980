/*
 * Holds one cloud file and its screen state for a rename. The constructor creates a
 * RenameResultReceiver for this context, and createFolder hands that receiver to
 * CreateFolderHelper's dialog so the outcome comes back through it. The receiver later reads
 * activityRef, cloudFile and uiState from this object.
 */
package com.cyviren.compass.safebox.operate

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.util.ToastUtils
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.R
import com.cyviren.compass.files.ui.cloudfile.presenter.CreateFolderHelper
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import java.lang.ref.WeakReference

class RenameContext(activity: FragmentActivity, val cloudFile: CloudFile, val uiState: MutableLiveData<Int>) {
    val activityRef = WeakReference<Activity>(activity)
    private val renameReceiver: RenameResultReceiver

    init {
        // The handler is bound to the main looper, whichever thread builds this context.
        val h = Handler(Looper.getMainLooper())
        val safeboxRenameResultReceiver = RenameResultReceiver(this, h, null)
        renameReceiver = safeboxRenameResultReceiver
    }

    /**
     * Inside the class this member extension takes precedence over the top-level one of the same
     * name; both join the same two fields.
     */
    private fun CloudFile.getFilePreferPath2(): String {
        return PathUtils.joinPath(filePath, fileName)
    }

    /**
     * Opens the rename dialog for the current file unless it is the "/apps" folder.
     */
    fun createFolder(directory: String, token: String) {
        // Only an exact match on the joined path "/apps" is refused; anything below it passes.
        val dir = cloudFile.getFilePreferPath2()
        // The file's category is what gets passed as the dialog's parentDir argument.
        val parentDir = cloudFile.category
        if ("/apps" == dir) {
            ToastUtils.showContextToast(BaseApplication.getInstance2(), R.string.cannot_create_folder)
        } else {
            val activity = activityRef.get()
            // Returns silently, with no toast, once the activity is gone or destroyed.
            if (activity == null || activity.isDestroyed) {
                return
            }
            CreateFolderHelper(activity, renameReceiver, dir, cloudFile.fileName, -1).showRenameDialog(directory, cloudFile.isDir(), parentDir)
        }
    }
}
