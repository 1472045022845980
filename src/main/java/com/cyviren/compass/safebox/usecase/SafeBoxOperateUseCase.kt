/*
 * Routes safe-box file actions to operation objects, and every one of them reports progress into
 * the shared operateStatus LiveData. The copy and move objects are created on first use and then
 * reused, so they stay bound to the activity passed that first time. Create-folder, delete and
 * download objects are built new on each call. The single-file object is replaced on each call.
 * Move operations also receive movedFiles, which nothing shown here reads.
 */
package com.cyviren.compass.safebox.usecase

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.craft.IUseCase
import com.cyviren.compass.safebox.operate.CopyOperate
import com.cyviren.compass.safebox.operate.CreateFolderOperate
import com.cyviren.compass.safebox.operate.DeleteOperate
import com.cyviren.compass.safebox.operate.DownloadOperate
import com.cyviren.compass.safebox.operate.MoveOperate
import com.cyviren.compass.safebox.operate.RenameContext

class SafeBoxOperateUseCase : IUseCase<Boolean> {
    private var copyOperate: CopyOperate? = null
    private var moveOperate: MoveOperate? = null
    private var singleFileOperate: RenameContext? = null

    /**
     * Each operation object gets this same LiveData, so one observer sees the status codes of
     * every action started through this instance.
     */
    val operateStatus = MutableLiveData<Int>()

    private val movedFiles = MutableLiveData<List<CloudFile>>()

    public fun copyFiles(activity: Activity, cloudFiles: ArrayList<CloudFile>) {
        // The activity is captured only when the instance is created; later calls with a different
        // activity still use the first one.
        if (copyOperate == null) {
            copyOperate = CopyOperate(activity, operateStatus)
        }
        copyOperate?.copyCloudFiles(cloudFiles)
    }

    public fun copyFilesWithPath(
        activity: Activity,
        cloudFiles: ArrayList<CloudFile>,
        desc: String,
        targetType: Int,
        currentPath: String,
        token: String
    ) {
        if (copyOperate == null) {
            copyOperate = CopyOperate(activity, operateStatus)
        }
        // Shares the CopyOperate with copyFiles, so whichever of the two runs first decides which
        // activity it holds.
        copyOperate?.copyFiles(desc, cloudFiles, targetType, currentPath, token)
    }

    public fun createFolder(activity: Activity, currentFile: CloudFile) {
        // Only the dialog is started here; any further work and status reporting happen inside
        // CreateFolderOperate.
        CreateFolderOperate(activity, operateStatus, currentFile).showLoadingDialog()
    }

    public fun deleteFiles(
        activity: FragmentActivity,
        cloudFiles: ArrayList<CloudFile>,
        directory: String,
        token: String
    ) {
        // No empty-list check here; SafeBoxOperateViewModel returns early on null or empty lists
        // before reaching this.
        DeleteOperate(activity, operateStatus).deleteFiles(cloudFiles, directory, token)
    }

    public fun downloadFiles(activity: FragmentActivity, cloudFiles: ArrayList<CloudFile>?) {
        // cloudFiles may be null and is passed through unchanged.
        DownloadOperate(activity, operateStatus).download(activity, cloudFiles)
    }

    public fun moveFiles(
        activity: Activity,
        targetType: Int,
        cloudFiles: ArrayList<CloudFile>,
        filePath: String
    ) {
        if (moveOperate == null) {
            // movedFiles is handed over only at creation, and this MoveOperate is shared with
            // moveFilesWithPath.
            moveOperate = MoveOperate(activity, operateStatus, movedFiles)
        }
        moveOperate?.moveFiles(targetType, cloudFiles, filePath)
    }

    public fun moveFilesWithPath(
        activity: Activity,
        cloudFiles: ArrayList<CloudFile>,
        desc: String,
        targetType: Int,
        currentPath: String,
        token: String
    ) {
        if (moveOperate == null) {
            moveOperate = MoveOperate(activity, operateStatus, movedFiles)
        }
        moveOperate?.startMoveTask(cloudFiles, desc, targetType, currentPath, token)
    }

    public fun operateSingleFile(
        activity: FragmentActivity,
        cloudFile: CloudFile,
        directory: String,
        token: String
    ) {
        // Overwrites any earlier RenameContext, so only the most recent one stays referenced.
        singleFileOperate = RenameContext(activity, cloudFile, operateStatus)
        singleFileOperate?.createFolder(directory, token)
    }

}
