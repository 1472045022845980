/*
 * Starts a batch copy of cloud files into a chosen folder and reports the outcome through the
 * shared uiState and toasts. copyCloudFiles checks the item limit and opens the folder picker, and
 * copyFiles later takes the chosen path, validates each source against it and hands the valid ones
 * to CloudFileTaskLauncher together with resultReceiver. CopyResultReceiver gets progress, success
 * and failure callbacks on the main thread and forwards display work to CopyFailedView, which
 * turns error codes into messages, dialogs and toasts.
 */
package com.cyviren.compass.safebox.operate

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.io.model.MoveCopyFile
import com.jaldevel.drive.cloudfile.service.CloudFileIntentHandler
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.base.utils.MessageDispatcher
import com.cyviren.compass.files.ui.cloudfile.FileManagerProgressActivity
import com.cyviren.compass.files.ui.cloudfile.presenter.FileOverflowMessages
import com.cyviren.compass.files.ui.localfile.selectpath.SelectFolderActivity
import com.cyviren.compass.ui.widget.NewVersionDialog
import com.cyviren.compass.util.receiver.ActivityResultReceiver
import com.cyviren.compass.util.receiver.BaseResultReceiver
import com.cyviren.compass.util.receiver.ErrorType
import com.cyviren.compass.util.receiver.FailedViewManager
import com.cyviren.compass.vip.scene2.NoSpaceGuideStrategy
import com.cyviren.compass.vip.ui.BusinessGuideActivity

class CopyOperate(
    activity: Activity,
    uiState: MutableLiveData<Int>
) : BaseOperateTask(activity, uiState) {

    private var progressDialog: Dialog? = null

    /**
     * Built once per instance, so every batch started by this object reports back through the same
     * receiver and failure view.
     */
    private val resultReceiver = CopyResultReceiver(this, CopyFailedView(activity))

    fun copyFiles(
        desc: String,
        cloudFiles: List<CloudFile>,
        gid: Int,
        directPath: String,
        token: String
    ) {
        if (TextUtils.isEmpty(desc)) {
            return
        }

        // One trailing connector is trimmed so the comparisons below match, but the root "/" is
        // kept whole; if the connector is "/", "/a/b/" gives dir "/a/b" and targetDir "/a/b/".
        var dir = desc
        if ("/" != desc && desc.endsWith(PathUtils.PATH_CONNECTOR)) {
            dir = desc.substring(0, desc.length - 1)
        }

        val targetDir = dir + PathUtils.PATH_CONNECTOR

        // Only the first limitCount files are copied: with 5000 files and a limit of 2000, 2000
        // are sent, and a limit of 0 or below means no cap.
        val limitCount = FileOverflowMessages().getRequestLimit()
        val subList = if (cloudFiles.size > limitCount && limitCount > 0) {
            cloudFiles.subList(0, limitCount)
        } else {
            cloudFiles
        }
        // With no gid, a file already in the target folder aborts the whole batch, and with a gid
        // it is only counted and skipped.
        val insertable = gid <= 0
        val moveCopyFiles = arrayListOf<MoveCopyFile>()
        var alreadyExistCount = 0
        subList.forEach { cloudFile ->
            val isDir = cloudFile.isDir()
            val filePreferPath2 = CloudFilePaths.getFilePreferPath2(cloudFile)

            // 目标目录和移动目录相等，返回错误
            val srcDir = run {
                val sourceDir = PathUtils.getDirectoryPath(filePreferPath2)
                if ("/" != sourceDir && sourceDir.endsWith(PathUtils.PATH_CONNECTOR)) {
                    sourceDir.substring(0, sourceDir.length - 1)
                } else {
                    sourceDir
                }
            }
            // Compares the trimmed destination with the source's parent folder after one trailing
            // connector is trimmed from it.
            if (dir == srcDir) {
                if (insertable) {
                    ToastUtils.showToast(2132279945)
                    // This return leaves copyFiles itself, not just the lambda, so nothing in the
                    // batch is copied.
                    return
                }
                alreadyExistCount += 1
                return@forEach
            }

            // 复制目录时，不允许目标目录是自身或自身的子目录
            if (isDir && targetDir.startsWith(filePreferPath2 + PathUtils.PATH_CONNECTOR)) {
                ToastUtils.showToast(2132279947)
                return
            }

            moveCopyFiles.add(MoveCopyFile(filePreferPath2, cloudFile.fileName, null, isDir))
        }

        // Also true when subList is empty, since both counts are then 0, so an empty selection
        // shows the same toast and launches nothing.
        if (alreadyExistCount == subList.size) {
            ToastUtils.showToast(2132279945)
            return
        }

        // If the activity is gone or destroyed, no task is started and no callback follows.
        activityRef.get()?.run {
            if (isDestroyed) {
                return
            }

            CloudFileTaskLauncher.startBatchMoveCopy(
                applicationContext,
                resultReceiver,
                moveCopyFiles,
                desc,
                directPath,
                CloudFileIntentHandler.TYPE_TWO,
                token
            )
        }
    }

    fun copyCloudFiles(cloudFiles: List<CloudFile>) {
        confirmIfOverLimit(cloudFiles) {
            startSelectFolder()
        }
    }

    private fun startSelectFolder() {
        // Stops here when checkTaskRunningDialog reports true, so the picker is not opened.
        if (checkTaskRunningDialog()) {
            return
        }

        activityRef.get()?.run {
            if (isDestroyed) {
                return@run
            }

            // The picker starts at the root folder, and its result is handled outside this class.
            SelectFolderActivity.startActivityForResult(
                this@run,
                CloudFile("/"),
                103,
                101,
                ""
            )
        }
    }

    inner class CopyResultReceiver(
        reference: CopyOperate,
        resultView: ActivityResultReceiver
    ) : BaseResultReceiver<CopyOperate>(reference, Handler(Looper.getMainLooper()), resultView) {

        /**
         * Returning true consumes the failure, and super is then never called, so its default
         * error display is skipped.
         */
        override fun onFailed(
            reference: CopyOperate,
            errType: ErrorType,
            errno: Int,
            resultData: Bundle
        ): Boolean {
            val activity = activityRef.get() ?: return false
            activity.run {
                if (isDestroyed) {
                    return false
                }

                // For these two codes the guide is skipped when the progress or guide screen is
                // already on top; if the activity is finishing, handling falls through to the
                // generic path.
                if (errno == -32 || errno == -10) {
                    val topActivity = ActivityLifecycleManager.getTopActivity()
                    if (topActivity is FileManagerProgressActivity || topActivity is BusinessGuideActivity) {
                        return true
                    }

                    if (!isFinishing) {
                        NoSpaceGuideStrategy(10015, 10019).showVipGuide(this)
                        return true
                    }
                }

                // Posted before super runs, for every non-zero errno that reaches this point.
                if (errno != 0 && !isFinishing) {
                    uiState.postValue(8705)
                }
            }

            return super.onFailed(reference, errType, errno, resultData)
        }

        override fun onOperating(reference: CopyOperate, resultData: Bundle?) {
            super.onOperating(reference, resultData)

            // A null or empty bundle is what opens the progress screen; callbacks that carry data
            // only go to super.
            if (resultData == null || resultData.isEmpty) {
                activityRef.get()?.run {
                    if (!isFinishing) {
                        uiState.postValue(8705)
                    }

                    startActivity(
                        Intent(this, FileManagerProgressActivity::class.java).apply {
                            putExtra("extra_file_manager_task_type", 5)
                        }
                    )
                }
            }
        }

        /**
         * Posts 8706 to uiState and then dispatches message 1237, in that order.
         */
        override fun onSuccess(reference: CopyOperate, resultData: Bundle?) {
            super.onSuccess(reference, resultData)

            uiState.postValue(8706)

            MessageDispatcher.dispatch(1237)
        }
    }

    inner class CopyFailedView(
        activity: Activity
    ) : ActivityResultReceiver(activity) {

        override fun dismissLoadingView() {
            progressDialog?.dismiss()
        }

        override fun getFailedMessage(
            type: ErrorType,
            errno: Int,
            resultData: Bundle,
            activity: Activity
        ): String {
            // A network error is checked first and wins over any errno.
            when {
                type == ErrorType.NETWORK_ERROR -> {
                    return activity.getString(2132281074)
                }

                errno != 0 -> {
                    when (errno) {
                        3 -> {
                            // Falls back to 2000 when the bundle has no value under this key.
                            val numLimit = resultData.getInt("com.jaldevel.drive.RESULT_FAILED", 2000)
                            return activity.getString(2132280451, numLimit)
                        }

                        111 -> {
                            return activity.getString(2132280473)
                        }

                        31075 -> {
                            return FileOverflowMessages.showFileManagerFailedMsg(activity, 3)
                        }
                    }
                }
            }
            // Reached for any errno that is 0 or not matched above.
            return activity.getString(2132279946)
        }

        override fun customHandler(
            activity: Activity,
            failedViewManager: FailedViewManager
        ) {
            // Any error code without its own entry gets the plain alert, while 31075 and -2 get
            // their own dialogs.
            failedViewManager.setDefaultAction(FailedViewManager.AlertAction())
            failedViewManager.addAction(
                31075,
                FailedViewManager.AlertAction(
                    NewVersionDialog.Builder(activity).apply {
                        setSingleConfirmText(2132280474)
                    }
                )
            )
            failedViewManager.addAction(
                -2,
                FailedViewManager.AlertAction(
                    NewVersionDialog.Builder(activity).apply {
                        setTitle(2132279949)
                        setConfirmText(2132280798)
                    }
                )
            )
        }

        override fun showErrorView(resultData: Bundle?) {
            super.showErrorView(resultData)
            dismissLoadingView()
            // The extra toast is shown only when the bundle's result string is a directory-list
            // action.
            if (resultData != null && !resultData.isEmpty &&
                CloudFileTaskLauncher.isDirectoryListAction(resultData.getString("com.jaldevel.drive.RESULT"))
            ) {
                ToastUtils.showToast(2132280784)
            }
        }

        override fun showSuccessView(resultData: Bundle?) {
            super.showSuccessView(resultData)
            dismissLoadingView()
            ToastUtils.showToast(2132279954)
        }
    }
}
