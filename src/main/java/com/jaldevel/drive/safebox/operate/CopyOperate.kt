/*
 * Copies selected cloud files into a folder the user picks, then turns the copy service's
 * callbacks into UI feedback. copyFiles runs the files through the inherited checkAndRun and then
 * opens the folder picker. copyToDirectory checks the destination against each source and hands
 * the resulting list to CloudFileService.startCopy along with resultReceiver. CopyResultReceiver
 * posts status codes to the shared uiState LiveData and may open the progress screen or a no-space
 * dialog. CopyFailedView chooses the dialogs and messages. Both reach the activity through the
 * inherited activityReference and return early when it is gone or destroyed.
 */
package com.jaldevel.drive.safebox.operate

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.ActivityLifecycleManager
import com.jaldevel.drive.base.utils.PerformanceTracker
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.io.model.MoveCopyFile
import com.jaldevel.drive.cloudfile.service.CloudFileOperation
import com.jaldevel.drive.cloudfile.service.CloudFileService
import com.jaldevel.drive.files.ui.cloudfile.FileManagerProgressActivity
import com.jaldevel.drive.files.ui.cloudfile.presenter.FileManagerHelper
import com.jaldevel.drive.files.ui.localfile.selectpath.SelectFolderActivity
import com.jaldevel.drive.kernel.android.util.file.FileNameUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.ui.widget.NewVersionDialog
import com.jaldevel.drive.util.receiver.ActivityResultReceiver
import com.jaldevel.drive.util.receiver.BaseResultReceiver
import com.jaldevel.drive.util.receiver.ErrorType
import com.jaldevel.drive.util.receiver.FailedViewManager
import com.jaldevel.drive.vip.strategy.NoSpaceSceneStrategyImpl
import com.jaldevel.drive.vip.ui.BusinessGuideActivity

class CopyOperate(activity: Activity, uiState: MutableLiveData<Int>) : BaseSafeboxOperate(activity, uiState) {
    /**
     * Built once per CopyOperate and reused by every startCopy call, so all copies report to the
     * same failed-view instance bound to this activity.
     */
    private val resultReceiver: CopyResultReceiver = CopyResultReceiver(this, CopyFailedView(activity))
    private var mProgressDialog: Dialog? = null

    /**
     * 向文件夹中复制文件
     */
    fun copyFiles(cloudFiles: List<CloudFile>) {
        // The picker opens only if checkAndRun invokes this block.
        checkAndRun(cloudFiles) {
            showSelectFolder()
        }
    }

    private fun showSelectFolder() {
        if (isInProgress()) {
            return
        }
        // Launching needs a live activity, so a cleared reference or a destroyed activity turns
        // the call into a no-op.
        val activity = activityReference.get() ?: return
        if (activity.isDestroyed) {
            return
        }
        // The picker always starts at the root directory.
        val defaultDir = CloudFile("/")
        SelectFolderActivity.startActivityForResult(
            activity, defaultDir, 103, 101, ""
        )
    }

    fun copyToDirectory(
        desc: String, cloudFiles: List<CloudFile>, whetherCopy: Int, directPath: String, token: String
    ) {
        // An empty destination stops the copy before any check or toast.
        if (TextUtils.isEmpty(desc)) {
            return
        }

        // A trailing separator is stripped unless the path is the root, so the path compares equal
        // to the normalized source parent below. With PATH_CONNECTOR as "/", "/a/b/" becomes
        // "/a/b", and newDirectory becomes "/a/b/".
        var copyNewPath = desc
        if ("/" != desc) {
            if (desc.endsWith(FileNameUtils.PATH_CONNECTOR)) {
                copyNewPath = desc.substring(0, desc.length - 1)
            }
        }
        val newDirectory = copyNewPath + FileNameUtils.PATH_CONNECTOR
        var modifiedSelectFiles = cloudFiles
        val maxCount = FileManagerHelper().maxFileCount
        // A non-positive maxFileCount means no cap. Otherwise only the first maxCount files are
        // copied: with 600 files and a limit of 500, the last 100 are silently dropped.
        if (cloudFiles.size > maxCount && maxCount > 0) {
            modifiedSelectFiles = cloudFiles.subList(0, maxCount)
        }
        // When whetherCopy <= 0, one file already in the destination aborts the whole copy with a
        // toast. When it is positive, such files are skipped and counted instead.
        val allowCanlled = whetherCopy <= 0
        val moveCopyFiles = mutableListOf<MoveCopyFile>()
        // 已在目标目录中的文件数
        var cancelCount = 0
        for (selectedFile in modifiedSelectFiles) {
            val isDir = selectedFile.isDir
            val fromPath = CopyPathHelper.getCurrentPath(selectedFile)
            val path = FileNameUtils.getDirectoryPath(fromPath)
            // The source's parent is normalized the same way as the destination so both can be
            // compared as plain strings.
            var directDir = path
            if ("/" != path) {
                if (path.endsWith(FileNameUtils.PATH_CONNECTOR)) {
                    directDir = path.substring(0, path.length - 1)
                }
            }
            // 源文件已在目标目录中
            if (copyNewPath == directDir) {
                if (allowCanlled) {
                    ToastUtils.showToast(2132279895)
                    return
                }
                cancelCount++
                continue
            }
            // 目标目录位于源文件夹内
            if (isDir && newDirectory.startsWith(fromPath + FileNameUtils.PATH_CONNECTOR)) {
                ToastUtils.showToast(2132279897)
                return
            }
            val moveCopyFile = MoveCopyFile(fromPath, selectedFile.fileName, null, isDir)
            moveCopyFiles.add(moveCopyFile)
        }
        // This also fires when the selection is empty (0 == 0), and when every file was skipped as
        // already present, so the service is never started with nothing to copy.
        if (cancelCount == modifiedSelectFiles.size) {
            ToastUtils.showToast(2132279895)
            return
        }
        val activity = activityReference.get() ?: return
        if (activity.isDestroyed) {
            return
        }
        // The service receives the original desc, not the normalized copyNewPath.
        CloudFileService.startCopy(
            activity.applicationContext,
            resultReceiver,
            moveCopyFiles,
            desc,
            directPath,
            CloudFileOperation.COPY,
            token
        )
    }

    /**
     * The handler is bound to the main looper, so callbacks dispatched through it run on the UI
     * thread.
     */
    inner class CopyResultReceiver(reference: CopyOperate, resultView: ActivityResultReceiver) :
        BaseResultReceiver<CopyOperate>(reference, Handler(Looper.getMainLooper()), resultView) {
        override fun onSuccess(reference: CopyOperate, resultData: Bundle?) {
            super.onSuccess(reference, resultData)
            uiState.postValue(8706)
            PerformanceTracker.tracker.recordEvent(1237)
        }

        override fun onFailed(reference: CopyOperate, errType: ErrorType, errno: Int, resultData: Bundle): Boolean {
            val activity = activityReference.get() ?: return false
            if (activity.isDestroyed) {
                return false
            }
            // For errno -32 or -10, the no-space dialog is shown instead of the generic failure
            // handling.
            if (errno == -32 || errno == -10) {
                val topActivity = ActivityLifecycleManager.getTopActivity()
                // When the progress or business-guide screen is already on top, the failure counts
                // as handled and nothing more is shown. super.onFailed is skipped.
                if (topActivity is FileManagerProgressActivity || topActivity is BusinessGuideActivity) {
                    return true
                }
                // If the activity is finishing, this branch falls through. The check below then
                // skips the 8705 post, so only super.onFailed runs.
                if (!activity.isFinishing) {
                    val command = NoSpaceSceneStrategyImpl(10015, 10019)
                    command.showNoSpaceDialog(activity)
                    return true
                }
            }
            if (errno != 0 && !activity.isFinishing) {
                uiState.postValue(8705)
            }
            return super.onFailed(reference, errType, errno, resultData)
        }

        override fun onOperating(reference: CopyOperate, resultData: Bundle?) {
            super.onOperating(reference, resultData)
            // A null or empty bundle leads to the progress screen, with task type 5. The activity
            // is started even when it is finishing; only the 8705 post is guarded.
            if (resultData == null || resultData.isEmpty) {
                val activity = activityReference.get() ?: return
                if (!activity.isFinishing) {
                    uiState.postValue(8705)
                }
                val intent = Intent(activity, FileManagerProgressActivity::class.java)
                intent.putExtra("extra_file_manager_task_type", 5)
                activity.startActivity(intent)
            }
        }
    }

    /**
     * Failures get a default dialog item, plus specific dialogs registered for errno 31075 and -2.
     */
    inner class CopyFailedView(activity: Activity) : ActivityResultReceiver(activity) {
        override fun initFailedViews(activity: Activity, failedViewManager: FailedViewManager) {
            failedViewManager.setDefaultItem(FailedViewManager.FailedViewItem())
            failedViewManager.addItem(
                31075,
                FailedViewManager.FailedViewItem(
                    NewVersionDialog.Builder(activity).apply { setSingleTextRes(2132280365) }
                )
            )
            failedViewManager.addItem(
                -2,
                FailedViewManager.FailedViewItem(
                    NewVersionDialog.Builder(activity).apply {
                        setTitleRes(2132279899).setConfirmTextRes(2132280687)
                    }
                )
            )
        }

        override fun showSuccessView(data: Bundle?) {
            super.showSuccessView(data)
            dismissProgress()
            ToastUtils.showToast(2132279904)
        }

        override fun showFailedView(data: Bundle?) {
            super.showFailedView(data)
            dismissProgress()
            // The extra toast appears only when the returned RESULT string passes
            // CloudFileService.isValidResult.
            if (data != null && !data.isEmpty) {
                val result = data.getString("com.jaldevel.drive.RESULT")
                if (CloudFileService.isValidResult(result)) {
                    ToastUtils.showToast(2132280673)
                }
            }
        }

        /**
         * Safe to call when no dialog was ever set, because of the null-safe call.
         */
        override fun dismissProgress() {
            mProgressDialog?.dismiss()
        }

        override fun getFailedMessage(type: ErrorType, errno: Int, resultData: Bundle, activity: Activity): String {
            // A network error takes priority over errno. Otherwise errno 0 and unlisted codes
            // share one message.
            if (type === ErrorType.NETWORK_ERROR) {
                return activity.getString(2132280952)
            }
            when (errno) {
                0 -> {
                    return activity.getString(2132279896)
                }
                3 -> {
                    // The code falls back to 2000 when the bundle has no RESULT_FAILED entry.
                    val code = resultData.getInt("com.jaldevel.drive.RESULT_FAILED", 2000)
                    return activity.getString(2132280342, code)
                }
                111 -> {
                    return activity.getString(2132280364)
                }
                31075 -> {
                    return FileManagerHelper.showFileManagerFailedMsg(activity, FileManagerHelper.OP_COPY)
                }
                else -> return activity.getString(2132279896)
            }
        }
    }
}
