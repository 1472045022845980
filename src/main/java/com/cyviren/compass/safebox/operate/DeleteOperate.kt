/*
 * Deletes a user's selected cloud files from a FragmentActivity and reports the outcome.
 * deleteFiles passes the list through confirmIfOverLimit to deleteCloudFiles, which filters and
 * partitions it, may show a confirmation dialog, then calls startDeleteTask to launch a background
 * delete task. Results return on the main looper through DeleteResultReceiver, while
 * DeleteErrorHandler supplies error text, failure dialogs and toasts. appsDirectoryHit and
 * deletedFiles are written by deleteCloudFiles and later read by these callbacks, so they describe
 * only the most recent request. On success, moveFromDb removes the deleted entries from local
 * storage.
 */
package com.cyviren.compass.safebox.operate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.service.CloudFileIntentHandler
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher
import com.jaldevel.drive.cloudfile.service.isSafeboxPath
import com.jaldevel.drive.kernel.util.ToastUtils
import com.cyviren.compass.R
import com.cyviren.compass.account.Account
import com.cyviren.compass.component.base.ErrorDialogHelper
import com.cyviren.compass.files.safebox.deleteByFileName
import com.cyviren.compass.files.ui.cloudfile.FileManagerProgressActivity
import com.cyviren.compass.files.ui.cloudfile.presenter.JaldevelFilePresenter
import com.cyviren.compass.files.ui.cloudfile.presenter.FileOverflowMessages
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.cyviren.compass.ui.manager.DialogCtrListener
import com.cyviren.compass.ui.widget.NewVersionDialog
import com.cyviren.compass.util.receiver.ActivityResultReceiver
import com.cyviren.compass.util.receiver.BaseResultReceiver
import com.cyviren.compass.util.receiver.ErrorType
import com.cyviren.compass.util.receiver.FailedViewManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * 文件删除工具
 */
internal class DeleteOperate constructor(activity: FragmentActivity, uiState: MutableLiveData<Int>) :
    BaseOperateTask(activity, uiState) {
    /**
     * True when a selected file's path is exactly "/apps". It is reset at the start of each
     * request and when the dialog is cancelled, and showDeleteToast reads it to choose its failure
     * message.
     */
    private var appsDirectoryHit: Boolean = false
    /**
     * Assigned only when the user confirms the dialog; the direct-delete branch leaves it
     * unchanged.
     */
    private var deletePaths: ArrayList<String>? = null
    /**
     * Held weakly so this task does not keep the activity alive; every UI step reads it again and
     * checks that it still exists.
     */
    private val activityRef2: WeakReference<Activity> = WeakReference(activity)
    /**
     * The files whose paths were sent for deletion, meaning a non-zero fileId and not "/apps".
     * moveFromDb copies it after a successful delete.
     */
    private val deletedFiles: ArrayList<CloudFile> = ArrayList()


    /**
     * Entry point. It returns at once when showRunningTip() reports true, and an empty list does
     * nothing. token is passed through as the task's logId.
     */
    fun deleteFiles(cloudFiles: ArrayList<CloudFile>, directory: String, token: String) {
        if (showRunningTip()) {
            return
        }
        if (cloudFiles.isNotEmpty()) {
            confirmIfOverLimit(cloudFiles) {
                deleteCloudFiles(cloudFiles, directory, token)
                // Counted once deleteCloudFiles returns, whether or not the user later confirms
                // the dialog.
                StatisticsLogForMutilFields.getInstance().updateCount("delete_less_than_limit")
            }
        }
    }

    /**
     * Builds the delete path list and records the shared state for the callbacks, then either
     * deletes immediately or waits for the dialog.
     */
    private fun deleteCloudFiles(fileList: List<CloudFile>, directory: String, logId: String) {
        appsDirectoryHit = false
        deletedFiles.clear()
        val cloudFiles = ArrayList<CloudFile>()
        for (file in fileList) {
            // Files with fileId 0 are never sent as paths, yet their presence below skips the
            // dialog. For example, [A(id 5), B(id 0)] deletes only A's path, with no confirmation.
            if (file.fileId != 0L) {
                cloudFiles.add(file)
            }
        }
        val paths = ArrayList<String>()
        var onlyAppsDirectory = true
        for (file in cloudFiles) {
            val fullPath = file.getFilePreferPath2()
            // Only an exact match is held back; a path such as "/apps/x" is deleted normally.
            if ("/apps" == fullPath) {
                appsDirectoryHit = true
            } else {
                this.deletedFiles.add(file)
                paths.add(fullPath)
                onlyAppsDirectory = false
            }
        }
        val activity = activityRef2.get()
        // Stops when the activity is gone; an empty path list stops after the apps check below.
        if (activity == null || activity.isDestroyed) {
            return
        }

        // Selecting only "/apps" while in the root directory shows a repeat-delete toast. If other
        // files are selected with it, they are still deleted, and the flag stays true for the
        // failure toast.
        if ("/" == directory && onlyAppsDirectory && appsDirectoryHit) {
            ToastUtils.showToast(activity, R.string.repeat_delete)
            return
        }
        if (paths.isEmpty()) {
            return
        }
        // The first path alone decides which confirmation dialog is shown.
        val isSafebox = isSafeboxPath(paths[0])
        val containsMediaLibFile = fileList.any { it.fileId == 0L } //是否含有 fileId 为 0 的文件
        if (containsMediaLibFile) {//含有则不弹确认框，直接删除
            startDeleteTask(paths, activity, directory, logId)
        } else {
            val listener = object : DialogCtrListener {
                override fun onOkBtnClick() {
                    deletePaths = paths
                    startDeleteTask(paths, activity, directory, logId)
                }

                override fun onCancelBtnClick() {
                    appsDirectoryHit = false
                }

            }
            if (isSafebox) {
                JaldevelFilePresenter.showConfirmDialog(activity, listener)
            } else {
                JaldevelFilePresenter.showDeleteConfirmDialog(activity, listener)
            }
        }
    }

    /**
     * Results are delivered on the main looper, so receiver callbacks can touch the UI. Existing
     * targets use the CONFLICT_FAIL mode.
     */
    private fun startDeleteTask(filePaths: ArrayList<String>, activity: Activity, directory: String, logId: String) {
        if (filePaths.isEmpty()) {
            return
        }
        CloudFileTaskLauncher.startDeleteFilesTask(
            activity.applicationContext,
            DeleteResultReceiver(this, Handler(Looper.getMainLooper()), DeleteErrorHandler(activity)),
            filePaths,
            directory,
            CloudFileIntentHandler.TYPE_ONE,
            CloudFileIntentHandler.CONFLICT_FAIL,
            logId
        )
    }

    /**
     * Turns task failures into messages and dialogs. As an inner class, it reads appsDirectoryHit
     * from the owning operation.
     */
    inner class DeleteErrorHandler constructor(activity: Activity) :
        ActivityResultReceiver(activity) {
        override fun getErrorMessage(type: ErrorType, errno: Int, resultBundle: Bundle, activity: Activity): String {
            return if (type == ErrorType.NETWORK_ERROR) {
                activity.getString(R.string.network_exception_message)
            } else if (type == ErrorType.SERVER_ERROR) {
                // The message is formatted with the integer from the result bundle, which falls
                // back to 2000 when that key is missing.
                if (errno == 3) {
                    val maxNum = resultBundle.getInt("com.jaldevel.drive.RESULT_FAILED", 2000)
                    String.format(activity.getString(R.string.delete_failed_exceed_maxnum), maxNum)
                } else if (errno == 111) {
                    activity.getString(R.string.file_manager_has_task_running)
                } else if (errno == 31075) {
                    FileOverflowMessages.getOverflowMessage(activity, 0)
                } else {
                    activity.getString(R.string.file_delete_failed)
                }
            } else {
                activity.getString(R.string.file_delete_failed)
            }
        }

        /**
         * Every error uses the default failure action except 31075, which gets a dialog with a
         * single "known" confirm button.
         */
        override fun setupFailedViews(activity: Activity, failedViewManager: FailedViewManager) {
            failedViewManager.setDefaultAction(FailedViewManager.FailedViewAction())

            val builder = NewVersionDialog.Builder(activity)
            builder.setSingleConfirmText(R.string.known)

            failedViewManager.addAction(31075, FailedViewManager.FailedViewAction(builder))
        }

        override fun onNoResult() {}

        override fun showResultToast(resultData: Bundle?) {
            super.showResultToast(resultData)
            // Adds a no-write-permission toast after the base toast when the result action is a
            // directory-list action.
            if (CloudFileTaskLauncher.isDirectoryListAction(resultData!!.getString("com.jaldevel.drive.RESULT"))) {
                ToastUtils.showToast(R.string.no_writting_premission)
            }
        }

        override fun showDeleteToast(resultData: Bundle?) {
            super.showDeleteToast(resultData)
            // Shows the specific apps-directory message when "/apps" was among the selection;
            // otherwise a generic failure toast.
            if (appsDirectoryHit) {
                ToastUtils.showToast(activity, R.string.cannot_del_apps_directory)
            } else {
                ToastUtils.showToast(activity, R.string.delete_failed_toast)
            }
        }
    }

    /**
     * Receives the delete task's status callbacks and forwards them to the owning DeleteOperate
     * and its uiState.
     */
    inner class DeleteResultReceiver constructor(
        reference: DeleteOperate, handler: Handler,
        resultView: ActivityResultReceiver,
    ) : BaseResultReceiver<DeleteOperate>(reference, handler, resultView) {
        override fun onFailed(reference: DeleteOperate, errType: ErrorType, errno: Int, resultData: Bundle): Boolean {
            // Number of files reported by the task, or 0 if absent; it is only logged.
            val result = resultData.getInt("extra_file_manager_numbers", 0)
            val activity: Activity? = reference.activityRef2.get()
            if (activity != null && !activity.isDestroyed) {
                StatisticsLogForMutilFields.getInstance().updateCount(
                    "delete_files_failed",
                    errno.toString(),
                    result.toString()
                )
                // While the activity is alive, the helper's return value replaces the base class
                // handling; 351 is passed through as given.
                return ErrorDialogHelper().showErrorDialog(activity, errno, 351)

            }
            return super.onFailed(reference, errType, errno, resultData)
        }

        override fun onOperating(reference: DeleteOperate, resultData: Bundle?) {
            super.onOperating(reference, resultData)
            val activity: Activity = reference.activityRef2.get() ?: return

            // A null or empty progress bundle posts state 8705 and opens the progress screen with
            // task type 1.
            if (resultData == null || resultData.isEmpty) {
                if (!activity.isFinishing) {
                    uiState.postValue(8705)
                }

                val intent = Intent(activity, FileManagerProgressActivity::class.java)
                intent.putExtra("extra_file_manager_task_type", 1)
                activity.startActivity(intent)
            }
        }

        override fun onSuccess(reference: DeleteOperate, resultData: Bundle?) {
            super.onSuccess(reference, resultData)
            // Posts state 8706 before starting the local cleanup.
            uiState.postValue(8706)
            moveFromDb()
        }
    }

    private fun moveFromDb() {
        // A snapshot is taken so that a later request clearing deletedFiles cannot change what
        // this coroutine processes.
        val files = ArrayList(deletedFiles)
        GlobalScope.launch {
            // The access token is read inside the coroutine, when the cleanup runs rather than
            // when the delete succeeded.
            val uk = Account.instance.accessToken
            files.forEach {
                deleteByFileName(uk, it)
            }
        }
    }
}
