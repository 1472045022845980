/*
 * Routes the user's file actions on cloud files to the services and task managers that perform
 * them: delete, share, download, upload, rename, picture editing and search. Each public method
 * filters its input, then hands the work on, passing a ResultReceiver or Handler so that results
 * come back through one of the nested classes. Deletion goes through a limit check, then a
 * confirmation dialog, then the service call. Download creates a manager, keeps it in a field,
 * filters the files on a background task and queues them on the main thread. The caller's result
 * callback runs on delete confirmation, after a download starts, or when sharing reports finish.
 */
package com.jaldevel.drive.files.ui.cloudfile.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.ResultReceiver

import androidx.fragment.app.FragmentActivity

import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.account.AccountSession
import com.jaldevel.drive.base.storage.path.DownloadPathProvider
import com.jaldevel.drive.base.utils.PerformanceTracker
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.service.CloudFileOperation
import com.jaldevel.drive.cloudfile.service.CloudFileService
import com.jaldevel.drive.cloudfile.storage.task.StorageTaskStatus
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDbUtils
import com.jaldevel.drive.component.base.ErrorDialogHelper
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract
import com.jaldevel.drive.viewmodel.ViewModelHolder
import com.jaldevel.drive.files.containerimpl.bottombar.RenameFileHelper
import com.jaldevel.drive.files.containerimpl.bottombar.delete.DeleteActivityReceiver
import com.jaldevel.drive.files.helper.PictureEditTransmissionHelper
import com.jaldevel.drive.files.ui.cloudfile.FileManagerProgressActivity
import com.jaldevel.drive.files.ui.cloudfile.SearchFragment
import com.jaldevel.drive.files.ui.cloudfile.task.FileTaskGenerator
import com.jaldevel.drive.files.ui.cloudfile.presenter.CreateFolderHelper
import com.jaldevel.drive.files.ui.cloudfile.presenter.JaldevelFilePresenter
import com.jaldevel.drive.files.ui.cloudfile.presenter.FileManagerHelper
import com.jaldevel.drive.kernel.android.util.network.NetworkConditions
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.kernel.architecture.net.BackgroundTask
import com.jaldevel.drive.kernel.util.CollectionUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.statistics.JaldevelStatisticsLog
import com.jaldevel.drive.transfer.base.ITransferInterceptor
import com.jaldevel.drive.transfer.base.IUploadInfoGenerator
import com.jaldevel.drive.transfer.base.TransferTask
import com.jaldevel.drive.transfer.base.UploadInfoGenerator
import com.jaldevel.drive.transfer.task.IDownloadTaskManager
import com.jaldevel.drive.transfer.task.processor.download.DownloadProcessorFactory
import com.jaldevel.drive.transfer.task.processor.upload.UploadProcessorFactory
import com.jaldevel.drive.ui.manager.DialogCtrListener
import com.jaldevel.drive.ui.share.ShareOption
import com.jaldevel.drive.ui.share.ShareHelper
import com.jaldevel.drive.ui.transfer.ExitAdController
import com.jaldevel.drive.ui.transfer.TransferCallback
import com.jaldevel.drive.util.FileNameUtils
import com.jaldevel.drive.util.TransferUtils
import com.jaldevel.drive.util.receiver.ActivityResultReceiver
import com.jaldevel.drive.util.receiver.BaseResultReceiver
import com.jaldevel.drive.util.receiver.ErrorType
import com.jaldevel.drive.vip.strategy.DownloadGuideStrategy
import com.jaldevel.drive.vip.strategy.VipStrategy

import rubik.generate.context.jaldevel_com_jaldevel_drive_sharelink.SharelinkContext
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * Holds one piece of state, the download manager, which startDownload replaces on each call and
 * addDownloadTasksInternal reads later. Every other collaborator is built fresh for each call.
 */
class CloudFileViewModel(application: Application) : ViewModelHolder(application) {

    /**
     * Null until the first download. A later download overwrites it, so a batch is queued on
     * whichever manager was created most recently when its background pass finishes.
     */
    private var downloadManager: IDownloadTaskManager? = null

    /**
     * Does nothing when the selection is empty or a storage task is running; hasRunningTask shows
     * the toast in that case. A positive limit smaller than the selection size shows a limit
     * dialog, and confirming it trims the selection before the normal confirmation. For example,
     * with a limit of 500 and 620 files selected, 500 go on; a limit of 0 or less disables
     * trimming.
     */
    fun deleteWithLimit(
        activity: FragmentActivity,
        deleteMedia: Collection<CloudFile>,
        confirmDelete: Boolean = false,
        result: () -> Unit
    ) {
        if (deleteMedia.isNotEmpty() && !hasRunningTask()) {
            val deleteLimit = FileManagerHelper().getDeleteLimit()
            if (deleteMedia.size > deleteLimit && deleteLimit > 0) {
                FileManagerHelper.showDeleteLimitDialog(activity, 0, deleteLimit, object : DialogCtrListener {
                    override fun onCancelBtnClick() {
                        // ignore
                    }

                    override fun onOkBtnClick() {
                        // Takes items in the collection's iteration order, so the caller's
                        // ordering decides which files survive the trim.
                        val collection = deleteMedia.asSequence().take(deleteLimit).toList()
                        showConfirmDialog(activity, collection, confirmDelete, result)
                    }
                })
            } else {
                showConfirmDialog(activity, deleteMedia, confirmDelete, result)
            }
        }
    }

    /**
     * 分享文件
     *
     * @param shareMedia <p>要是分享的文件
     * @param result     <p>分享操作结束后要执行的方法
     */
    fun shareFiles(
        activity: FragmentActivity,
        shareMedia: Collection<CloudFile>,
        result: () -> Unit
    ) {
        // do not share empty list
        if (shareMedia.isEmpty()) {
            return
        }
        // Builds one directory flag per file in the same iteration order as cloudFiles below, so
        // flag i describes file i.
        val dirFlags: MutableList<Boolean> = ArrayList()
        for (cloudFile in shareMedia) {
            dirFlags.add(CloudFileContract.toDirFlag(cloudFile.isDir))
        }
        val cloudFiles = ArrayList<CloudFile>()
        cloudFiles.addAll(shareMedia)
        val requestCode: Int = ShareHelper.generateRequestCode(11, 18)
        val option = ShareOption.ShareOptionBuilder(activity)
            .setFiles(cloudFiles)
            .setDirFlags(dirFlags.toBooleanArray())
            .setFlag(true)
            .build()
        // When the controller is null, nothing is shared and result never runs. Otherwise result
        // runs only when FinishHandler receives the finish message.
        val controller = SharelinkContext.createFileShareController(
            activity,
            option,
            FinishHandler(result),
            requestCode
        )
        controller?.share()
    }

    /**
     * Turns the selection into full remote paths and shows the presenter's confirmation dialog,
     * passing needConfirm straight through. Both the deletion and the result callback happen only
     * on OK.
     */
    private fun showConfirmDialog(
        activity: FragmentActivity,
        cloudFiles: Collection<CloudFile>,
        needConfirm: Boolean,
        result: () -> Unit
    ) {
        // do not delete empty list
        if (cloudFiles.isEmpty()) {
            return
        }
        val paths = ArrayList<String>()
        for (cloudFile in cloudFiles) {
            // Local files are left out, so only remote entries reach the delete service.
            if (cloudFile.isLocalFile) {
                continue
            }
            paths.add(getCurrentPath(cloudFile))
        }
        val listener: DialogCtrListener = object : DialogCtrListener {
            override fun onCancelBtnClick() {
                // ignore
            }

            override fun onOkBtnClick() {
                // The delete request is sent before result runs, so the caller's callback does not
                // wait for deletion to complete. Completion arrives later through
                // DeleteFileResultReceiver.
                deleteFilesAndRefresh(activity, paths)
                result()
            }
        }
        JaldevelFilePresenter.showDeleteConfirmDialog(activity, listener, needConfirm)
    }

    private fun deleteFilesAndRefresh(activity: FragmentActivity, paths: ArrayList<String>) {
        val application = activity.applicationContext
        // The Handler is created on the thread handling the OK click, so receiver callbacks are
        // posted back to that thread's looper.
        val resultReceiver: ResultReceiver =
            DeleteFileResultReceiver(
                activity,
                Handler(),
                DeleteActivityReceiver(activity)
            )
        val type: Int = CloudFileOperation.OPERATION_TYPE
        val mode: Int = CloudFileOperation.OPERATION_MODE
        // The service gets the application context, and the activity is reached only through the
        // receiver.
        CloudFileService.deleteFiles(application, resultReceiver, paths, null, type, mode, "")
    }

    private fun hasRunningTask(): Boolean {
        // Reads a fresh StorageTaskStatus and compares it with the literal running status. When it
        // matches, the delete hint is toasted here, so callers need not show their own message.
        if ("running" == StorageTaskStatus().status) {
            ToastUtils.showToast(R.string.delete_hint)
            return true
        }
        return false
    }

    private fun getCurrentPath(item: CloudFile): String {
        // Joins the parent path and file name into the full path that serves as the delete target
        // and as the rename cookie.
        return FileNameUtils.joinPath(item.filePath, item.fileName)
    }

    fun openPictureEdit(
        activity: FragmentActivity,
        downloadFiles: Collection<CloudFile>,
        openSuccess: () -> Unit
    ) {
        // Opens the editor only for exactly one file. Empty or multi-file selections do nothing,
        // and openSuccess is not called.
        if (downloadFiles.isNotEmpty() && downloadFiles.size <= 1) {
            downloadFiles.firstOrNull()?.let {
                PictureEditTransmissionHelper(activity, it).open(openSuccess)
            }
        }
    }

    fun downloadFiles(
        activity: FragmentActivity, downloadFiles: Collection<CloudFile>, result: () -> Unit
    ) {
        // Returns only when DriveContext answers true; a null answer is treated like false, and
        // the download proceeds.
        if (DriveContext.isPermissionGroupPermission(activity) == true) {
            return
        }

        this.startDownload(activity, downloadFiles, result)
    }

    /**
     * <p/> 开始下载处理
     */
    private fun startDownload(
        activity: FragmentActivity,
        downloadFiles: Collection<CloudFile>,
        result: () -> Unit
    ) {
        // The shared manager is replaced before the path check, so it is set even when the
        // download path is unusable.
        downloadManager = DriveContext.createDownloadManager(activity)
        if (DownloadPathProvider.isPathAvailable(activity)) {
            runDownloadTask(activity, downloadFiles)
        } else {
            ToastUtils.showToast(BaseApplication.getApp(), R.string.download_path_error)
        }
        // Runs right after the background task is launched or the error toast is shown, not after
        // the tasks are queued.
        result()
    }

    /**
     * Splits the work in two. The background pass skips local files and registers each remote one
     * for transfer, then onPostExecute hands the filtered list to the download manager on the main
     * thread.
     */
    private fun runDownloadTask(activity: FragmentActivity, downloadFiles: Collection<CloudFile>) {
        // A one-element array, so the anonymous task can update the count.
        val count = intArrayOf(0)
        val dlist = ArrayList<CloudFile>()
        object : BackgroundTask<Void?, Void?, Void?>() {
            override fun doInBackground(vararg params: Void?): Void? {
                var isLarge = false
                for (cloudFile in downloadFiles) {
                    if (cloudFile.isLocalFile) {
                        continue
                    }
                    dlist.add(cloudFile)
                    count[0] = count[0] + 1
                    TransferUtils.addToTransfer(activity, cloudFile.fileName, false)
                    // files above 50 MB trigger the download guide once per batch
                    if (cloudFile.size > 52428800L && !isLarge) {
                        val vipStrategy = DownloadGuideStrategy()
                        vipStrategy.setShown(true)
                        PerformanceTracker.record(5050)
                        isLarge = true
                    }
                }
                return null
            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                // Runs after the loop has finished, so dlist is complete when it is passed on.
                addDownloadTasksInternal(dlist)
            }
        }.execute()
    }

    private fun addDownloadTasksInternal(dlist: ArrayList<CloudFile>) {
        // Network conditions are reset even when the list is empty. Only a non-empty list reaches
        // the manager, and nothing is queued if the manager is null.
        NetworkConditions.reset()

        if (!CollectionUtils.isEmpty(dlist)) {
            val factory = DownloadProcessorFactory(
                FileTaskGenerator(),
                null,
                TransferCallback()
            )
            downloadManager?.addTasks(dlist, factory, null, 0, null)
        }
    }

    fun uploadFiles(activity: Activity, uris: List<Uri>, dirPath: String) {
        // The processor factory is bound to the current account token and uid.
        val factory = UploadProcessorFactory(
            AccountSession.getToken(),
            AccountSession.uid,
            ExitAdController()
        )
        // The generator covers every URI and targets dirPath, and the toast maker is sized by the
        // number of URIs.
        val generator = UploadInfoGenerator(
            uris,
            DriveContext.createUploadToastMaker(uris.size),
            dirPath,
            1
        )

        val uploadManager = DriveContext.createUploadTaskManager(AccountSession.getToken(), AccountSession.uid)

        // When the task manager is null, no upload starts. The interceptor passes each intercepted
        // task's source type and code, with the activity, to a new VipStrategy.
        uploadManager?.addUploadTasks(
            generator as IUploadInfoGenerator, factory,
            null, object : ITransferInterceptor {
                override fun onIntercept(info: TransferTask) {
                    VipStrategy().handle(info.sourceType, activity, info.code)
                }

                override fun onPrepare() {
                }
            }
        )
    }

    fun renameFile(activity: Activity, cloudFile: CloudFile) {
        // The full current path is the cookie that identifies the file to rename, and the old name
        // prefills the dialog.
        val cookie = getCurrentPath(cloudFile)
        val oldName = cloudFile.fileName

        val createFolderAction = CreateFolderHelper(
            activity, RenameResultReceiver(activity, Handler(), RenameFileHelper.RenameActivityReceiver(activity)),
            cookie, oldName, -1
        )
        // Files with a positive category get an empty parent path. Others use their parent's path,
        // which is null when there is no parent.
        val parentPath = if (cloudFile.category > 0) "" else cloudFile.parent?.path
        createFolderAction.showRenameDialog(parentPath, cloudFile.isDir(), cloudFile.category)
    }

    /**
     * 搜索关键
     */
    fun cloudSearch(activity: FragmentActivity, searchText: String, type: Int) {
        // The error handler is passed only for a non-empty search text. An empty query gets a
        // receiver with null in its place.
        val searchErrorHandler = SearchErrorHandler(activity)
        val receiver = SearchResultReceiver(
            activity, Handler(), searchErrorHandler.takeIf { searchText.isNotEmpty() }
        )
        CloudFileService.search(BaseApplication.getApp(), receiver, searchText, type)
    }

    class FinishHandler(private val finish: () -> Unit) : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Runs the finish callback only for messages whose what equals 1091. Every other
            // message gets only the base handling.
            if (msg.what == 1091) {
                finish()
            }
        }
    }

    /**
     * Receives delete results on the Handler it was given. Success records a tracker event, and
     * failure is delegated to ErrorDialogHelper, whose return value becomes this method's answer.
     */
    class DeleteFileResultReceiver(
        reference: FragmentActivity,
        handler: Handler,
        resultReceiver: ActivityResultReceiver?
    ) : BaseResultReceiver<FragmentActivity?>(reference, handler, resultReceiver) {
        override fun onSuccess(reference: FragmentActivity, resultData: Bundle?) {
            super.onSuccess(reference, resultData)
            PerformanceTracker.record(1234)
        }

        override fun onFailed(reference: FragmentActivity, errType: ErrorType, errCode: Int, resultData: Bundle): Boolean {
            reference.isFinishing
            return ErrorDialogHelper().handleError(reference, errCode, 351)
        }

        override fun onOperating(reference: FragmentActivity, resultData: Bundle?) {
            super.onOperating(reference, resultData)
            // An operating update with no data, or an empty bundle, opens the progress screen with
            // task type 1. Updates that carry data do not open it.
            if (resultData == null || resultData.isEmpty) {
                reference.isFinishing
                val intent = Intent(reference, FileManagerProgressActivity::class.java)
                intent.putExtra("extra_file_manager_task_type", 1)
                reference.startActivity(intent)
            }
        }
    }

    class RenameResultReceiver(
        reference: Activity,
        handler: Handler,
        resultReceiver: ActivityResultReceiver?
    ) : BaseResultReceiver<Activity?>(reference, handler, resultReceiver) {
        /**
         * Logs a success event every time, but records the tracker event only while the activity
         * is not finishing.
         */
        override fun onSuccess(reference: Activity, resultData: Bundle?) {
            super.onSuccess(reference, resultData)
            JaldevelStatisticsLog.logEvent("rename_file_success")
            if (!reference.isFinishing) {
                PerformanceTracker.record(1235)
            }
            if (resultData != null) {
                resultData.getString("rename_oldPath")
                resultData.getString("rename_newPath")
                resultData.getString("rename_newFileName")
            }
        }

        /**
         * Returns false for every failure, whatever its type or code.
         */
        override fun onFailed(reference: Activity, errType: ErrorType, errCode: Int, resultData: Bundle): Boolean {
            return false
        }
    }

    class SearchResultReceiver(
        reference: FragmentActivity,
        handler: Handler,
        resultReceiver: ActivityResultReceiver?
    ) : BaseResultReceiver<FragmentActivity?>(reference, handler, resultReceiver) {
        override fun onInterceptResult(
            reference: FragmentActivity,
            resultCode: Int,
            resultData: Bundle?
        ): Boolean {
            // While the activity is finishing, the base class's decision is inverted; otherwise it
            // is returned unchanged.
            return if (reference.isFinishing) {
                !super.onInterceptResult(reference, resultCode, resultData)
            } else {
                super.onInterceptResult(reference, resultCode, resultData)
            }
        }

        override fun onSuccess(reference: FragmentActivity, resultData: Bundle?) {
            // Requires a non-null bundle; the !! throws otherwise.
            resultData!!.getInt("com.jaldevel.drive.RESULT")
        }

        override fun onFailed(reference: FragmentActivity, errType: ErrorType, errCode: Int, resultData: Bundle): Boolean {
            // On failure, a refresh task reloads data from the local database for the current
            // token before the base failure handling runs.
            SearchFragment.CloudFileRefreshTask(CloudFileDbUtils(AccountSession.getToken())).execute()
            return super.onFailed(reference, errType, errCode, resultData)
        }
    }

    class SearchErrorHandler(activity: Activity) : ActivityResultReceiver(activity) {
        override fun getErrorMessage(errorType: ErrorType, errorCode: Int, resultData: Bundle, activity: Activity): String {
            // Checks in a fixed order. Network errors win regardless of code, then error code 2,
            // then 31034, and any other case falls back to a default string.
            return if (errorType == ErrorType.NETWORK_ERROR) {
                activity.getString(R.string.network_exception_message)
            } else if (errorCode == 2) {
                activity.getString(2132282085)
            } else if (31034 == errorCode) {
                activity.getString(2132280209)
            } else {
                activity.getString(2132280459)
            }
        }

        override fun closeAllView() {
            // Only logs the call; no view is closed here.
            DebugLog.d("SearchResultView", "closeAllView")
        }
    }
}
