/*
 * Turns user actions on a selection of cloud files (delete, download, share, upload, search,
 * rename and picture editing) into calls on drive task launchers, managers and dialogs. A delete
 * passes through the running-task check, an optional overflow dialog that caps the count and a
 * confirmation dialog before the delete task starts. A download first stores a new manager in
 * downloadManager. CollectDownloadFilesTask then filters the files in the background and calls
 * startDownload, which relies on that stored manager. Search, delete and rename results come back
 * through the nested receiver classes, which handle progress, success and failure.
 */
package com.cyviren.compass.files.ui.cloudfile.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.service.CloudFileIntentHandler
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract
import com.jaldevel.drive.kernel.android.util.network.NetworkMonitor
import com.jaldevel.drive.kernel.util.CollectionUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.transfer.task.IDownloadTaskManager
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.settings.DownloadPathUtils
import com.cyviren.compass.base.utils.MessageDispatcher
import com.cyviren.compass.component.base.ErrorDialogHelper
import com.cyviren.compass.files.containerimpl.bottombar.OperationErrorReceiver
import com.cyviren.compass.files.helper.PictureEditTransmissionHelper
import com.cyviren.compass.files.ui.cloudfile.FileManagerProgressActivity
import com.cyviren.compass.files.ui.cloudfile.SearchFragment
import com.cyviren.compass.files.ui.cloudfile.presenter.CreateFolderHelper
import com.cyviren.compass.files.ui.cloudfile.presenter.JaldevelFilePresenter
import com.cyviren.compass.files.ui.cloudfile.presenter.FileOverflowMessages
import com.cyviren.compass.files.ui.cloudfile.task.CloudFileOperationCallback
import com.cyviren.compass.statistics.StatisticsLog
import com.cyviren.compass.transfer.base.UploadRequest
import com.cyviren.compass.transfer.task.database.TransferOptions
import com.cyviren.compass.transfer.task.download.DownloadProcessorFactory
import com.cyviren.compass.ui.manager.DialogCtrListener
import com.cyviren.compass.ui.share.OnBaseShareListener
import com.cyviren.compass.ui.share.ShareOption
import com.cyviren.compass.ui.share.bitpack.IntPacker
import com.cyviren.compass.ui.transfer.AcceptAddTaskListener
import com.cyviren.compass.ui.transfer.RejectAddTaskListener
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.cyviren.compass.util.receiver.ActivityResultReceiver
import com.cyviren.compass.util.receiver.BaseResultReceiver
import com.cyviren.compass.util.receiver.ErrorType
import com.cyviren.compass.viewmodel.BaseViewModel
import task.core.android.common.base.monitor.TaskMonitor
import rubik.generate.context.jaldevel_com_jaldevel_drive_sharelink.SharelinkContext
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class CloudFileViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Replaced on every prepareDownload call and read later by startDownload; while it is null,
     * startDownload adds nothing.
     */
    private var downloadManager: IDownloadTaskManager? = null

    private fun deleteFiles(activity: FragmentActivity, files: ArrayList<String>) {
        // Uses the application context. Progress, success and failure go to
        // DeleteFileResultReceiver, and errors also reach OperationErrorReceiver. The null,
        // TYPE_ONE, CONFLICT_FAIL and "" arguments are passed unchanged.
        CloudFileTaskLauncher.startDeleteFilesTask(
            activity.applicationContext, DeleteFileResultReceiver(
                activity, Handler(),
                OperationErrorReceiver(activity)
            ), files, null, CloudFileIntentHandler.TYPE_ONE,
            CloudFileIntentHandler.CONFLICT_FAIL, ""
        )
    }

    private fun prepareDownload(
        activity: FragmentActivity,
        downloadFiles: Collection<CloudFile>,
        downloadComplete: () -> Unit
    ) {
        downloadManager = DriveContext.createDownloadManager(activity)
        // If the download directory is unavailable, only a toast is shown and no files are
        // collected.
        if (DownloadPathUtils.isDirectoryAvailable(activity)) {
            collectFiles(activity, downloadFiles)
        } else {
            ToastUtils.showToast(BaseApplication.getInstance2(), 2132280151)
        }
        // Runs in both branches and right after the collection task starts, so it does not wait
        // for the download tasks to be added.
        downloadComplete.invoke()
    }

    private fun collectFiles(activity: FragmentActivity, downloadFiles: Collection<CloudFile>) {
        // A one-element array lets the background task raise the count in place, and the task
        // fills dlinkFiles for startDownload.
        val fileNumber = intArrayOf(0)
        val dlinkFiles = ArrayList<CloudFile>()
        CollectDownloadFilesTask(downloadFiles, dlinkFiles, fileNumber, activity, this).execute()
    }

    internal fun showDeleteConfirm(
        activity: FragmentActivity,
        deleteFiles: Collection<CloudFile>,
        dismissDialog: Boolean = false,
        result: () -> Unit
    ) {
        // An empty selection shows no dialog and never calls result.
        if (deleteFiles.isEmpty()) return
        val deleteFilePaths = ArrayList<String>()
        // Local files are skipped, so only remote files become paths; for example, two remote
        // files and one local file give two paths. If every file is local, the dialog still
        // appears and an empty list is sent.
        deleteFiles.forEach { file ->
            if (file.isLocalFile()) {
                return@forEach
            }
            deleteFilePaths.add(getFullPath(file))
        }
        JaldevelFilePresenter.showDeleteDialog(
            activity,
            object : DialogCtrListener {
                override fun onOkBtnClick() {
                    // The delete task is only launched here, and result runs at once rather than
                    // when the task completes.
                    deleteFiles(activity, deleteFilePaths)
                    result.invoke()
                }

                // Cancelling deletes nothing and does not call result.
                override fun onCancelBtnClick() {}
            }, dismissDialog
        )
    }

    /**
     * Called from CollectDownloadFilesTask.onPostExecute once the background filtering is done.
     */
    internal fun startDownload(dlinkFiles: java.util.ArrayList<CloudFile>) {
        // The network check runs before the emptiness check, so it happens even for an empty list.
        NetworkMonitor.checkNetwork()
        if (!CollectionUtils.isEmpty(dlinkFiles)) {
            val dlinkDownloadTaskProcessor = DownloadProcessorFactory(
                CloudFileOperationCallback(),
                null,
                RejectAddTaskListener()
            )
            // The safe call skips the add when prepareDownload has not set a manager.
            downloadManager?.addTasksWithCallback(dlinkFiles, dlinkDownloadTaskProcessor, null, 0, null)
        }
    }

    /**
     * Joins the file's directory path and name with PathUtils.joinPath; the result serves as the
     * delete path and the rename source path.
     */
    private fun getFullPath(file: CloudFile): String {
        val fileName = file.fileName
        return PathUtils.joinPath(file.filePath, fileName)
    }

    // Deleting is refused while the monitored task is still running.
    private fun isTaskRunning(): Boolean {
        // Matches the exact string "running" on a freshly constructed TaskMonitor. A true result
        // has already shown the toast, so callers just return.
        if (TaskMonitor().currentState() == "running") {
            ToastUtils.showDefaultToast(2132280473)
            return true
        }
        return false
    }

    /**
     * The no-argument Handler constructor binds to the creating thread's Looper, so the class must
     * be created on a thread that has one. Only messages whose what is 1091 run finishCallback;
     * other messages go only to super.
     */
    class FinishHandler(private val finishCallback: () -> Unit) : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1091) {
                finishCallback.invoke()
            }
        }
    }

    fun share(
        activity: FragmentActivity,
        shareMedia: Collection<CloudFile>,
        canRollBackToSelectedTab: Boolean,
        result: () -> Unit
    ) {
        if (shareMedia.isEmpty()) return
        // One flag per file, in iteration order, so entry i describes the i-th file passed to
        // setFiles.
        val isFolder = ArrayList<Boolean>(shareMedia.size)
        shareMedia.forEach {
            isFolder.add(CloudFileContract.isDirectoryType(it.isDir))
        }
        val fileInfos = ArrayList<CloudFile>().apply {
            addAll(shareMedia)
        }
        // Packs 11 and 18 into one int, which is passed as the element argument to the share
        // controller.
        val element = IntPacker.packTwo(11, 18)
        val shareOption = ShareOption.Builder(activity)
            .setFiles(fileInfos)
            .setDirFlags(isFolder.toBooleanArray())
            .setShareable(true)
            .setCanRollBackToSelectedTab(canRollBackToSelectedTab)
            .build()
        // Wrapping result in FinishHandler makes it run only when the controller sends message
        // 1091.
        val listener: OnBaseShareListener? = SharelinkContext.createFileShareController(
            activity, shareOption, FinishHandler(result), element
        )
        // When a controller is returned, onShareCancelled is called on it immediately after
        // creation.
        listener?.onShareCancelled()
    }

    fun upload(activity: Activity, uris: List<Uri>, dirPath: String) {
        // TransferOptions and the upload task manager both take the current Account's secretKey
        // and accessToken.
        val transferOptions = TransferOptions(
            Account.instance.secretKey,
            Account.instance.accessToken, AcceptAddTaskListener()
        )
        val uploadRequest = UploadRequest(
            uris, DriveContext.createUploadToastMaker(uris.size),
            dirPath, 1
        )
        DriveContext.createUploadTaskManager(
            Account.instance.secretKey,
            Account.instance.accessToken
        )?.addTask(uploadRequest, transferOptions, null, UploadInterceptor(activity))
    }

    fun search(activity: FragmentActivity, searchText: String, cacheStatus: Int) {
        val activityResultReceiver = ErrorMessageReceiver(activity)
        CloudFileTaskLauncher.startSearch(
            BaseApplication.getInstance2(),
            SearchResultReceiver(activity, Handler(), if (searchText.isEmpty()) null else activityResultReceiver),
            searchText, cacheStatus
        )
    }

    fun delete(
        activity: FragmentActivity,
        deleteMedia: Collection<CloudFile>,
        dismiss: Boolean = false,
        result: () -> Unit
    ) {
        // The order is: empty check, running-task refusal, request limit, then confirmation. Each
        // early return skips result.
        if (deleteMedia.isEmpty()) return
        if (isTaskRunning()) {
            return
        }
        // A limit of zero or less means no cap. For example, a limit of 100 with 150 selected
        // shows the overflow dialog, and OK confirms only the first 100 in iteration order.
        val requestLimit = FileOverflowMessages().requestLimit
        if (deleteMedia.size > requestLimit && requestLimit > 0) {
            FileOverflowMessages.showOverflowDialog(activity, 0, requestLimit, object : DialogCtrListener {
                override fun onOkBtnClick() {
                    showDeleteConfirm(activity, deleteMedia.take(requestLimit), dismiss, result)
                }

                // Cancelling the overflow dialog drops the whole request, and result is not
                // called.
                override fun onCancelBtnClick() {
                }
            })
        } else {
            showDeleteConfirm(activity, deleteMedia, dismiss, result)
        }
    }

    fun download(activity: FragmentActivity, downloadFiles: Collection<CloudFile>, result: () -> Unit) {
        // The call returns a nullable Boolean, so false and null both proceed; true does nothing
        // and result is never called.
        if (DriveContext.isPermissionGroupPermission(activity) != true) {
            prepareDownload(activity, downloadFiles, result)
        }
    }

    fun openPictureEditor(
        activity: FragmentActivity,
        downloadFiles: Collection<CloudFile>,
        openSuccess: () -> Unit
    ) {
        // Only a selection of exactly one file opens the editor. Empty or multi-file selections do
        // nothing and never call openSuccess.
        if (!downloadFiles.isEmpty() && downloadFiles.size <= 1) {
            downloadFiles.firstOrNull()?.let { PictureEditTransmissionHelper(activity, it).openPhotoEditorPage(openSuccess) }
        }
    }

    fun rename(activity: Activity, cloudFile: CloudFile) {
        val fullPath = getFullPath(cloudFile)
        val fileName = cloudFile.fileName
        // The full path is the rename source and fileName is the current name; -1 is passed
        // unchanged.
        CreateFolderHelper(
            activity,
            RenameResultReceiver(activity, Handler(), OperationErrorReceiver(activity)),
            fullPath, fileName, -1
        ).showRenameDialog(
            if (cloudFile.category > 0) "" else cloudFile.parent?.takeIf { it.path != null }?.path,
            cloudFile.isDir(), cloudFile.category
        )
    }

    class SearchResultReceiver(reference: FragmentActivity, handler: Handler, errorReceiver: ActivityResultReceiver?) :
        BaseResultReceiver<FragmentActivity>(reference, handler, errorReceiver) {

        override fun onSuccess(reference: FragmentActivity, resultData: Bundle?) {
            // The !! throws if a success arrives with a null bundle.
            val operationType = resultData!!.getInt("com.jaldevel.drive.RESULT")
        }

        override fun onInterceptResult(reference: FragmentActivity, resultCode: Int, data: Bundle?): Boolean {
            // While the activity is finishing, super's intercept decision is inverted; otherwise
            // it is returned as is.
            return if (reference.isFinishing) {
                !super.onInterceptResult(reference, resultCode, data)
            } else {
                super.onInterceptResult(reference, resultCode, data)
            }
        }

        override fun onFailed(
            reference: FragmentActivity,
            errType: ErrorType,
            resultCode: Int, data: Bundle
        ): Boolean {
            // On failure, the search cache for the current account's secretKey is cleared by a
            // separate task, and super decides the return value.
            SearchFragment.ClearSearchCacheTask(CloudFileDao(Account.instance.secretKey)).execute()
            return super.onFailed(reference, errType, resultCode, data)
        }
    }

    class ErrorMessageReceiver(activity: Activity) : ActivityResultReceiver(activity) {
        override fun getErrorMessage(errType: ErrorType, resultCode: Int, data: Bundle, activity: Activity): String {
            // A network error picks 2132281074 whatever the code. Otherwise, code 2 picks
            // 2132282208, 31034 picks 2132280263 and any other code picks 2132280568.
            return if (errType == ErrorType.NETWORK_ERROR) {
                activity.getString(2132281074)
            } else when {
                resultCode != 2 ->
                    if (31034 == resultCode) {
                        activity.getString(2132280263)
                    } else {
                        activity.getString(2132280568)
                    }
                else -> activity.getString(2132282208)
            }
        }

        override fun onComplete() {
        }
    }

    class DeleteFileResultReceiver(
        activity: FragmentActivity, handler: Handler,
        errorReceiver: ActivityResultReceiver?
    ) : BaseResultReceiver<FragmentActivity>(activity, handler, errorReceiver) {

        override fun onFailed(
            activity: FragmentActivity,
            errType: ErrorType,
            errCode: Int,
            data: Bundle
        ): Boolean {
            activity.isFinishing
            // The helper receives errCode and 351, and its result becomes the return value.
            return ErrorDialogHelper().handleError(activity, errCode, 351)
        }

        override fun onOperating(activity: FragmentActivity, progress: Bundle?) {
            super.onOperating(activity, progress)
            // A null or empty progress bundle opens FileManagerProgressActivity with task type 1;
            // non-empty bundles are handled only by super.
            if (progress == null || progress.isEmpty) {
                activity.isFinishing
                val intent = Intent(activity, FileManagerProgressActivity::class.java)
                intent.putExtra("extra_file_manager_task_type", 1)
                activity.startActivity(intent)
            }
        }

        override fun onSuccess(activity: FragmentActivity, resultData: Bundle?) {
            super.onSuccess(activity, resultData)
            // Dispatches 1234 after super has handled the success.
            MessageDispatcher.ActionTracker.dispatch(1234)
        }
    }

    class RenameResultReceiver(activity: Activity, handler: Handler, tokenErrorReceiver: ActivityResultReceiver?) :
        BaseResultReceiver<Activity>(activity, handler, tokenErrorReceiver) {

        override fun onSuccess(activity: Activity, resultData: Bundle?) {
            super.onSuccess(activity, resultData)
            // The event is logged on every success, but 1235 is dispatched only while the activity
            // is not finishing.
            StatisticsLog.logEvent("rename_file_success")
            if (!activity.isFinishing) {
                MessageDispatcher.ActionTracker.dispatch(1235)
            }
            // A null bundle ends handling here; otherwise the three rename keys are read.
            if (resultData == null) return
            resultData.getString("rename_oldPath")
            resultData.getString("rename_newPath")
            resultData.getString("rename_newFileName")
        }

        override fun onFailed(
            reference: Activity,
            errType: ErrorType,
            errCode: Int,
            data: Bundle
        ): Boolean {
            // Reports every failure as unhandled by returning false.
            return false
        }
    }
}
