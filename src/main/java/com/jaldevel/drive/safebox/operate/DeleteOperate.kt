/*
 * Deletes selected safebox cloud files and then drops them from the local safebox records.
 * deleteCloudFiles checks for a running task and an empty list, then prepareAndDelete splits the
 * selection into paths and the special /apps root and may ask for confirmation. executeDelete
 * hands the paths to CloudFileService with a DeleteResultReceiver. The receiver and
 * DeleteResultView react to progress, success and failure. The outer fields hasAppsRoot and
 * cloudFiles are shared: prepareAndDelete sets them, and the inner callbacks read them later.
 */
package com.jaldevel.drive.safebox.operate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.account.AccountSession
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.service.CloudFileOperation
import com.jaldevel.drive.cloudfile.service.CloudFileService
import com.jaldevel.drive.cloudfile.service.CloudPathUtils
import com.jaldevel.drive.component.base.ErrorDialogHelper
import com.jaldevel.drive.files.safebox.SafeBoxFiles
import com.jaldevel.drive.files.ui.cloudfile.FileManagerProgressActivity
import com.jaldevel.drive.files.ui.cloudfile.presenter.JaldevelFilePresenter
import com.jaldevel.drive.files.ui.cloudfile.presenter.FileManagerHelper
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields
import com.jaldevel.drive.ui.manager.DialogCtrListener
import com.jaldevel.drive.ui.widget.NewVersionDialog
import com.jaldevel.drive.util.receiver.ActivityResultReceiver
import com.jaldevel.drive.util.receiver.BaseResultReceiver
import com.jaldevel.drive.util.receiver.ErrorType
import com.jaldevel.drive.util.receiver.FailedViewManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

class DeleteOperate(activity: FragmentActivity, uiState: MutableLiveData<Int>) :
    BaseSafeboxOperate(activity, uiState) {

    /**
     * Inner class, so it reads uiState and the outer cloudFiles through the enclosing instance
     * rather than through reference.
     */
    inner class DeleteResultReceiver(
        reference: DeleteOperate,
        handler: Handler,
        resultView: ActivityResultReceiver
    ) : BaseResultReceiver<DeleteOperate>(reference, handler, resultView) {

        override fun onSuccess(reference: DeleteOperate, resultData: Bundle?) {
            super.onSuccess(reference, resultData)
            // The UI state is posted before the local records are updated; removeFromSafeboxDb
            // works on its own copy of cloudFiles.
            uiState.postValue(8706)
            removeFromSafeboxDb()
        }

        override fun onFailed(
            reference: DeleteOperate,
            errType: ErrorType,
            errno: Int,
            resultData: Bundle
        ): Boolean {
            // A missing count is logged as 0.
            val taskCount = resultData.getInt(
                "extra_file_manager_numbers",
                0
            )
            val activity = reference.activityRef.get()
            // Logging and the error dialog happen only while the activity is alive; otherwise the
            // base class decides what the failure returns.
            if (activity != null && !activity.isDestroyed) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                    "delete_files_failed",
                    errno.toString(),
                    taskCount.toString()
                )
                return ErrorDialogHelper().showErrorDialog(
                    activity,
                    errno,
                    351
                )
            }
            return super.onFailed(reference, errType, errno, resultData)
        }

        override fun onOperating(reference: DeleteOperate, resultData: Bundle?) {
            super.onOperating(reference, resultData)
            val activity = reference.activityRef.get() ?: return
            // Only a null or empty progress bundle starts the progress flow below; any bundle with
            // content is ignored here.
            if (resultData != null && !resultData.isEmpty) {
                return
            }
            if (!activity.isFinishing) {
                uiState.postValue(8705)
            }
            // The progress screen is started even when the activity is finishing; only the state
            // post above checks that.
            val intent = Intent(activity, FileManagerProgressActivity::class.java)
            intent.putExtra(
                "extra_file_manager_task_type",
                1
            )
            activity.startActivity(intent)
        }
    }

    inner class DeleteResultView(activity: Activity) : ActivityResultReceiver(activity) {

        /**
         * hasAppsRoot still holds the value from the last prepareAndDelete, so the toast shows
         * whether /apps was skipped from the selection.
         */
        override fun onPrepared(bundle: Bundle?) {
            super.onPrepared(bundle)
            if (hasAppsRoot) {
                ToastUtils.toast(activity, 2132280292)
            } else {
                ToastUtils.toast(activity, 2132280291)
            }
        }

        override fun onCompleted(bundle: Bundle?) {
            super.onCompleted(bundle)
            // Throws if the service completes with a null bundle.
            val result = bundle!!.getString("com.jaldevel.drive.RESULT")
            if (CloudFileService.hasFailedResult(result)) {
                ToastUtils.showToast(2132280673)
            }
        }

        override fun getErrorMessage(
            type: ErrorType,
            i: Int,
            resultBundle: Bundle,
            activity: Activity
        ): String {
            // Branches are checked in order: any network error comes first, then server errors by
            // code 3, 111 or 31075, and everything else falls to the generic message.
            return when {
                type == ErrorType.NETWORK_ERROR -> activity.getString(2132280952)
                type == ErrorType.SERVER_ERROR && i == 3 -> {
                    // When the bundle has no failed count, 2000 is formatted into the message.
                    val result = resultBundle.getInt("com.jaldevel.drive.RESULT_FAILED", 2000)
                    String.format(activity.getString(2132280349), result)
                }
                type == ErrorType.SERVER_ERROR && i == 111 -> activity.getString(2132280364)
                type == ErrorType.SERVER_ERROR && i == 31075 -> {
                    FileManagerHelper.showFileManagerFailedMsg(activity, 0)
                }
                else -> activity.getString(2132280289)
            }
        }

        override fun setupFailedView(activity: Activity, failedViewManager: FailedViewManager) {
            val failedViewItem = FailedViewManager.FailedViewItem()
            failedViewManager.addItem(failedViewItem)
            val failedDialog = NewVersionDialog.Builder(activity)
            failedDialog.setSingleTextRes(2132280365)
            val item = FailedViewManager.FailedViewItem(failedDialog)
            failedViewManager.showFailedView(31075, item)
        }

        override fun onRelease() {}
    }

    /**
     * Set when the selection contains /apps, reset on each prepare and when the confirmation is
     * cancelled.
     */
    private var hasAppsRoot = false
    /**
     * Weak, so every use checks for null or a destroyed activity before showing anything.
     */
    private val activityRef = WeakReference<Activity>(activity)
    private var mTmpSelectedToDeleteFiles: ArrayList<String>? = null
    // Files sent for deletion; dropped from the local safebox records once the delete succeeds
    private val cloudFiles = ArrayList<CloudFile>()

    fun deleteCloudFiles(
        cloudFiles: ArrayList<CloudFile>,
        directory: String,
        token: String
    ) {
        // A second request while one runs, or an empty selection, is dropped silently.
        if (hasRunningTask() || cloudFiles.isEmpty()) {
            return
        }

        // The block, with its prepare step and the under-limit log, runs only as runWithLimit
        // allows.
        runWithLimit(cloudFiles) {
            prepareAndDelete(cloudFiles, directory, token)
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("delete_less_than_limit")
        }
    }

    private fun prepareAndDelete(
        list: List<CloudFile>,
        currentPathForDelete: String,
        sekey: String
    ) {
        hasAppsRoot = false
        cloudFiles.clear()
        val deletePaths = ArrayList<String>()
        var isDeleteAppsRoot = true
        // Example: files with ids 0, 5 at /apps and 7 at /docs/a give deletePaths = [/docs/a],
        // hasAppsRoot = true, isDeleteAppsRoot = false. Files with id 0 never reach deletePaths,
        // so a selection made only of them leaves the list empty.
        list.filter { it.fileId != 0L }
            .forEach {
                val path = CopyPathHelper.getCurrentPath(it)
                if ("/apps" == path) {
                    hasAppsRoot = true
                } else {
                    cloudFiles.add(it)
                    deletePaths.add(path)
                    isDeleteAppsRoot = false
                }
            }

        val activity = activityRef.get()
        // No live screen to show dialogs on, so the request ends without feedback. Nothing left
        // to delete ends it after the apps-root check below.
        if (activity == null || activity.isDestroyed) {
            return
        }

        // Example: at the root with only /apps selected, both flags are true, so a toast is shown
        // and nothing is deleted.
        if ("/" == currentPathForDelete && isDeleteAppsRoot && hasAppsRoot) {
            ToastUtils.toast(activity, 2132280018)
            return
        }
        if (deletePaths.isEmpty()) {
            return
        }

        // Only the first path decides between the warning dialog and the bottom sheet.
        val isRoot = CloudPathUtils.isRootPath(deletePaths[0])
        // A selection containing a file without id is deleted without asking for confirmation
        val isDimap = list.any { it.fileId == 0L }
        if (isDimap) {
            mTmpSelectedToDeleteFiles = deletePaths
            executeDelete(deletePaths, activity, currentPathForDelete, sekey)
        } else {
            // Cancel clears hasAppsRoot; OK runs the same delete as the no-confirmation branch.
            val listener = object : DialogCtrListener {
                override fun onCancelBtnClick() {
                    hasAppsRoot = false
                }

                override fun onOkBtnClick() {
                    mTmpSelectedToDeleteFiles = deletePaths
                    executeDelete(deletePaths, activity, currentPathForDelete, sekey)
                }
            }
            if (isRoot) {
                JaldevelFilePresenter.showDeleteWarningDialog(activity, listener)
            } else {
                JaldevelFilePresenter.showDeleteBottomDialog(activity, listener)
            }
        }
    }

    private fun executeDelete(
        deletePaths: ArrayList<String>,
        activity: Activity,
        currentPathForDelete: String,
        sekey: String
    ) {
        // Guards callers other than prepareAndDelete, which already returns on an empty list.
        if (deletePaths.isEmpty()) {
            return
        }
        CloudFileService.deleteFiles(
            activity.applicationContext,
            DeleteResultReceiver(
                this,
                Handler(Looper.getMainLooper()),
                DeleteResultView(activity)
            ),
            deletePaths,
            currentPathForDelete,
            CloudFileOperation.DELETE_TYPE,
            CloudFileOperation.DELETE_MODE,
            sekey,
        )
    }

    private fun removeFromSafeboxDb() {
        // Copied so that a later prepareAndDelete clearing cloudFiles cannot change the list being
        // removed.
        val files = ArrayList(cloudFiles)
        // GlobalScope keeps the removal running after the screen goes away.
        GlobalScope.launch {
            val uid = AccountSession.getUid()
            files.forEach {
                SafeBoxFiles.removeFile(uid, it)
            }
        }
    }

}
