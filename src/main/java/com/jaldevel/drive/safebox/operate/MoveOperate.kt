/*
 * Moves selected cloud files, either straight into "/_pcs_.safebox" after a confirm dialog or
 * through a folder picker. confirmAndMove hands the selection to checkAndShowDialog, which screens
 * out blocked items and then shows a confirm dialog, opens SelectFolderActivity or shows a
 * warning. Confirming calls startMoveTask, which builds the MoveCopyFile list and sends it to
 * CloudFileService.moveFiles along with resultReceiver. Progress, success and failure come back
 * through MoveResultReceiver and MoveResultBroadcastReceiver, which post codes to uiState. On
 * success, clearMoveState records the files held in the shared movedFiles list in SafeBoxFiles and
 * unregisters the broadcast receiver.
 */
package com.jaldevel.drive.safebox.operate

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.R
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.base.utils.PerformanceTracker
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.io.model.FileManagerBroadcastBean
import com.jaldevel.drive.cloudfile.io.model.MoveCopyFile
import com.jaldevel.drive.cloudfile.service.CloudFileOperation
import com.jaldevel.drive.cloudfile.service.CloudFileService
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.files.safebox.SafeBoxFiles
import com.jaldevel.drive.files.ui.cloudfile.FileManagerProgressActivity
import com.jaldevel.drive.files.ui.cloudfile.presenter.FileManagerHelper
import com.jaldevel.drive.files.ui.localfile.selectpath.SelectFolderActivity
import com.jaldevel.drive.kernel.android.util.AndroidFileUtils
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.statistics.BroadcastStatistics
import com.jaldevel.drive.statistics.JaldevelStatisticsLog
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields
import com.jaldevel.drive.ui.manager.CommonDialogController
import com.jaldevel.drive.ui.manager.DialogCtrListener
import com.jaldevel.drive.ui.widget.NewVersionDialog
import com.jaldevel.drive.util.receiver.ActivityResultReceiver
import com.jaldevel.drive.util.receiver.BaseResultReceiver
import com.jaldevel.drive.util.receiver.ErrorType
import com.jaldevel.drive.util.receiver.FailedViewManager
import com.torsavio.united.core.util.CollectionUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class MoveOperate(
    activity: Activity,
    uiState: MutableLiveData<Int?>,
    cannotOperateFiles: MutableLiveData<MutableList<CloudFile?>?>
) : BaseSafeboxOperate(activity, uiState, cannotOperateFiles) {
    /**
     * Built once for each MoveOperate and reused by every move task. It gets a Handler on the main
     * looper, so callbacks posted through it run on the main thread, and it gets a
     * MoveFailureHandler that turns failures into dialogs and messages.
     */
    private val resultReceiver = run {
        val handler = Handler(Looper.getMainLooper())
        MoveResultReceiver(this, handler,
            MoveFailureHandler(activity, this)
        )
    }

    /**
     * Holds the files whose MoveCopyFile entries went to the last task. startMoveTask clears it
     * before building a new list, and clearMoveState empties it after copying it for SafeBoxFiles.
     */
    private val movedFiles: ArrayList<CloudFile> = ArrayList()
    /**
     * Set in onOperating and unregistered in clearMoveState or onFailed. If onOperating fires
     * again, the old receiver is unregistered before it is replaced.
     */
    private var resultBroadcastReceiver: MoveResultBroadcastReceiver? = null
    private var mProgressDialog: Dialog? = null
    private var targetPath: String? = null

    /**
     * 移动文件
     */
    fun confirmAndMove(type: Int, cloudFiles: ArrayList<CloudFile>, filePath: String) {
        // checkAndShowDialog runs as the continuation given to checkThen, together with the same
        // type, files and path.
        checkThen(cloudFiles, {
            checkAndShowDialog(
                type,
                cloudFiles,
                filePath
            )
        })
    }

    /**
     * 启动移动任务
     */
    fun startMoveTask(
        cloudFiles: ArrayList<CloudFile>, desc: String, fsId: Int, currentPath: String,
        token: String,
    ) {
        // The activity is held weakly; if it has been collected or destroyed, no task is started.
        val activity = activityRef.get()
        if (activity == null || activity.isDestroyed) {
            return
        }
        // Drops one trailing separator but keeps the root as it is. With separator "/", "/a/b/"
        // becomes "/a/b", so it can be compared with getParentDirectory output.
        val fixedDesPath =
            if ("/" != desc && desc.endsWith(AndroidFileUtils.FileNameUtils.PATH_CONNECTOR)) desc.substring(
                0,
                desc.length - 1
            ) else desc
        // Always ends with a separator, so the prefix test in isMovingIntoSubfolder matches whole
        // folder names: "/a/bc/" does not start with "/a/b/".
        val dstPath = fixedDesPath + AndroidFileUtils.FileNameUtils.PATH_CONNECTOR
        val limitSize: Int = FileManagerHelper().limit
        var minFiles: List<CloudFile> = cloudFiles
        // A positive limit caps how many files are processed and the rest are dropped without
        // notice. With a limit of 100 and 150 selected, only the first 100 are handled. A limit of
        // 0 or below means no cap.
        if (cloudFiles.size > limitSize && limitSize > 0) {
            minFiles = cloudFiles.subList(0, limitSize)
        }
        // showConfirmDialog passes -1, so safe-box moves always take the strict path, where a file
        // already in the target ends the whole task.
        val isCheckDirectory = fsId <= 0

        val moveCopyFileList: MutableList<MoveCopyFile> = ArrayList()
        movedFiles.clear()
        var count = 0
        for (cloudFile: CloudFile in minFiles) {
            // Files with fileId 0 are neither counted nor queued, so they keep count below
            // minFiles.size in checkAllSkipped.
            if (cloudFile.fileId == 0L) {
                continue
            }
            val isDir = cloudFile.isDir
            val srcPath: String = CopyPathHelper.getCurrentPath(cloudFile)
            if (srcPath.startsWith("/ ")) {
                JaldevelStatisticsLog.logEvent("move_from_special_folders")
            }
            // Both sides have no trailing separator, except the root, so a plain string comparison
            // finds files already in the target folder.
            val srcDirPath = srcPath.getParentDirectory()
            //同一目录
            if (fixedDesPath == srcDirPath) {
                // In strict mode the first file already in the target stops the whole batch before
                // anything is sent. Otherwise it only adds to count and is skipped.
                if (this.isLimitReached(isCheckDirectory)) {
                    return
                }
                count++
                continue
            }
            //子目录
            if (this.isMovingIntoSubfolder(isDir, dstPath, srcPath)) {
                return
            }
            moveCopyFileList.add(MoveCopyFile(srcPath, cloudFile.fileName, null, isDir))
            movedFiles.add(cloudFile)
        }
        // Stops here only when every processed file was already in the target. An empty minFiles
        // also gives 0 == 0, shows the toast and returns.
        if (this.checkAllSkipped(count, minFiles.size)) return
        // A selection of unsynced files only leaves nothing to move, so no task is started.
        if (moveCopyFileList.isEmpty()) return

        // Stores desc exactly as passed, so any trailing separator is kept.
        targetPath = desc
        // The service gets the raw desc, not fixedDesPath. Results arrive asynchronously on
        // resultReceiver.
        CloudFileService.moveFiles(
            activity.applicationContext,
            resultReceiver,
            moveCopyFileList,
            desc,
            currentPath,
            CloudFileOperation.MOVE,
            "",
            token
        )
    }

    // 文件已经在当前目录了，不能再移动了
    private fun checkAllSkipped(count: Int, size: Int): Boolean {
        if (count == size) {
            ToastUtils.showToast(R.string.msg_file_same_error)
            return true
        }
        return false
    }

    // 不能移动目录到自己的子目录中
    private fun isMovingIntoSubfolder(
        isDir: Boolean,
        dstPath: String,
        srcPath: String
    ): Boolean {
        // Only directories are tested. With srcPath "/a" and dstPath "/a/b/", the prefix "/a/"
        // matches and the move is refused; a plain file is never blocked here.
        if (isDir && dstPath.startsWith(srcPath + AndroidFileUtils.FileNameUtils.PATH_CONNECTOR)) {
            ToastUtils.showToast(R.string.subfolder_hint)
            return true
        }
        return false
    }


    /**
     * Despite its name, it only reports a same-folder conflict: it shows a toast and returns true
     * when isCheckDirectory is set.
     */
    private fun isLimitReached(isCheckDirectory: Boolean): Boolean {
        if (isCheckDirectory) {
            ToastUtils.showToast(R.string.msg_file_same_error)
            return true
        }
        return false
    }

    // 所在目录，末尾不带路径分隔符（根目录除外）
    private fun String.getParentDirectory(): String {
        // Whatever getDirectoryPath returns, a trailing separator is removed unless the result is
        // the root.
        var directoryPath = AndroidFileUtils.FileNameUtils.getDirectoryPath(this)
        if ("/" != directoryPath && directoryPath.endsWith(AndroidFileUtils.FileNameUtils.PATH_CONNECTOR)) {
            directoryPath = directoryPath.substring(0, directoryPath.length - 1)
        }
        return directoryPath
    }


    // 检查是否可以移动
    private fun checkAndShowDialog(
        type: Int,
        fileList: List<CloudFile>,
        currentPath: String
    ) {
        // The base class decides through shouldIgnoreOperation whether to skip the whole flow.
        if (shouldIgnoreOperation()) {
            return
        }
        // 检查是否在根目录
        val isRootDir = "/" == currentPath
        // 筛选
        // 1、/apps 目录不能移动到保险柜
        // 2、根目录下的特殊文件夹不能移动
        val cannotMoveFileList: MutableList<CloudFile?> =
            fileList.filter { it.fileId != 0L }
                .mapNotNull { cloudFile ->
                    val dstPath = CopyPathHelper.getCurrentPath(cloudFile)
                    val isRootDirSpecial = isRootDir && cloudFile.isDir && dstPath.startsWith("/ ")
                    if ("/apps" == dstPath || isRootDirSpecial) {
                        return@mapNotNull cloudFile
                    }
                    return@mapNotNull null
                }.toMutableList()
        val dialogUtils = CommonDialogController()
        val activity: Activity = activityRef.get() ?: return
        if (activity.isDestroyed) {
            return
        }
        //全部都可以移动
        if (cannotMoveFileList.isEmpty()) {
            // Type 1 moves straight into the safe box after confirmation. Types 2 and 4 open the
            // picker at "/", type 3 at the safe-box root, and any other type at no initial folder.
            if (type == 1) {
                showConfirmDialog(fileList, currentPath)
                return
            }
            val initCloudFile: CloudFile?
            val path: String?
            when (type) {
                2 -> {
                    path = "/"
                    initCloudFile = CloudFile(path)
                }

                3 -> {
                    path = "/_pcs_.safebox"
                    initCloudFile = CloudFile(path)
                }

                4 -> {
                    path = "/"
                    initCloudFile = CloudFile(path)
                }

                else -> {
                    initCloudFile = null
                }
            }
            SelectFolderActivity.startActivityForResult(
                activity,
                initCloudFile, 102, 110,
                ""
            )
            return
        }
        // 不可以移动，弹出对应窗口提示
        val dialog: Dialog
        // cannotMoveFileList never includes fileId 0 items. So with one unsynced file and one
        // "/apps" file selected, 1 != 2 and the partial dialog is shown, not the all-blocked one.
        if (cannotMoveFileList.size == fileList.size) { // 全部文件都无法移动
            dialog = dialogUtils.buildOneButtonDialog(
                activity,
                activity.getString(R.string.move_tips_title),
                activity.getString(R.string.move_tips_all_not_allow_content),
                activity.getString(R.string.button_iknow)
            )
            dialogUtils.setListener(object : DialogCtrListener {
                override fun onOkBtnClick() {
                    // Acknowledging the all-blocked dialog posts the same code as a failed move.
                    uiState.postValue(8705)
                }

                override fun onCancelBtnClick() {
                    DebugLog.d("MoveOperate", "onCancelBtnClick")
                }
            })
        } else { // 部分文件无法移动
            dialog = dialogUtils.buildTipsDialog(
                activity,
                activity.getString(R.string.move_tips_title),
                activity.getString(R.string.move_tips_content),
                activity.getString(R.string.op_confirm),
                activity.getString(R.string.cancel)
            )
            dialogUtils.setListener(object : DialogCtrListener {
                override fun onOkBtnClick() {
                    // Confirming only publishes the blocked items for the caller to handle; no
                    // move task is started from here.
                    cannotOperateFiles?.postValue(cannotMoveFileList)
                }

                override fun onCancelBtnClick() {
                    DebugLog.d("MoveOperate", "onCancelBtnClick")
                }
            })
        }
        dialog.show()
    }

    private fun showConfirmDialog(
        selectFiles: List<CloudFile>,
        currentPath: String
    ) {
        val activity = activityRef.get() ?: return

        val operate = CommonDialogController()
        // A selection with unsynced files gets a single-button notice instead of the
        // confirm/cancel dialog. Either dialog leads to the same startMoveTask, where the unsynced
        // files are dropped.
        val dialog = if (containsUnsynced(selectFiles)) {
            operate.buildOneButtonDialog(
                activity,
                R.string.safebox_move_unsynced_title,
                R.string.safebox_move_unsynced_message,
                R.string.safebox_move_unsynced_confirm,
                R.color.file_item_title
            )
        } else {
            operate.buildTipsDialog(
                activity,
                activity.getString(R.string.move_tips_title),
                activity.getString(R.string.safebox_move_confirm_tips),
                activity.getString(R.string.op_confirm),
                activity.getString(R.string.cancel)
            )
        }

        operate.setListener(object : DialogCtrListener {
            override fun onOkBtnClick() {
                // fsId -1 turns on strict same-folder checking, and the token is empty.
                startMoveTask(
                    CollectionUtils.toArrayList(selectFiles),
                    "/_pcs_.safebox",
                    -1,
                    currentPath,
                    ""
                )
            }

            override fun onCancelBtnClick() {
                DebugLog.d("MoveOperate", "onCancelBtnClick")
            }
        })
        dialog.show()
    }

    private fun containsUnsynced(selectFiles: List<CloudFile>): Boolean {
        // True as soon as one selected file has fileId 0.
        return selectFiles.any { it.fileId == 0L }
    }

    private fun clearMoveState() {
        // A copy is taken before clearing, so the coroutine works through a snapshot. It runs on
        // GlobalScope and may finish after the activity is gone.
        val files = movedFiles.toList()
        movedFiles.clear()
        GlobalScope.launch {
            val uid = AccountManager.uid
            for (file in files) {
                SafeBoxFiles.insertFile(uid, file)
            }
        }
        // Unregistering is skipped if the activity is gone. clearMoveState can run twice, from
        // onSuccess and from a success broadcast; the second run inserts nothing because
        // movedFiles is already empty.
        val activity = activityRef.get() ?: return
        if (activity.isDestroyed) {
            return
        }
        val receiver = resultBroadcastReceiver ?: return
        try {
            activity.unregisterReceiver(receiver)
        } catch (throwable: Throwable) {
            // Android throws IllegalArgumentException when the receiver is not registered. Only
            // that case is logged, and any other throwable is swallowed without being reported.
            if (throwable is IllegalArgumentException) {
                JaldevelStatisticsLogForMutilFields.getInstance()
                    .logEvent("move_operationg_error_unregisterreceiver")
            }
        }
    }

    inner class MoveResultReceiver(
        reference: MoveOperate,
        handler: Handler,
        resultView: ActivityResultReceiver
    ) : BaseResultReceiver<MoveOperate>(reference, handler, resultView) {

        /**
         * The files are recorded and the receiver is released before success is posted and the
         * progress dialog is closed.
         */
        override fun onSuccess(reference: MoveOperate, resultData: Bundle?) {
            super.onSuccess(reference, resultData)
            reference.clearMoveState()
            uiState.postValue(8706)
            reference.mProgressDialog?.dismiss()
            PerformanceTracker.recordPoint(1236)
        }

        override fun onOperating(reference: MoveOperate, resultData: Bundle?) {
            super.onOperating(reference, resultData)
            val context = activityRef.get() ?: return
            if (context.isDestroyed) {
                return
            }
            //显示进度条
            if (resultData == null || resultData.isEmpty) {
                val fileProgress =
                    Intent(context, FileManagerProgressActivity::class.java)
                fileProgress.putExtra(
                    "extra_file_manager_task_type",
                    0
                )
                context.startActivity(fileProgress)
            }
            val filter = IntentFilter("com.jaldevel.drive.ACTION_FILE_MANAGER_PROGRESS")
            // Priority 100 orders this receiver among ordered-broadcast receivers, and the
            // permission argument limits delivery to senders that hold that permission.
            filter.priority = 100
            // Unregisters any earlier receiver so that repeated progress callbacks don't leave
            // duplicates registered. runCatching absorbs the error if it was already unregistered.
            resultBroadcastReceiver?.let { kotlin.runCatching { context.unregisterReceiver(it) } }
            resultBroadcastReceiver = MoveResultBroadcastReceiver()
            context.registerReceiver(
                resultBroadcastReceiver,
                filter,
                "com.valnetec.drive.permission.BROADCAST",
                null
            )
        }

        override fun onFailed(
            reference: MoveOperate,
            errType: ErrorType,
            errno: Int,
            resultData: Bundle
        ): Boolean {
            // Releases the broadcast receiver and clears the field, posts the failure code, closes
            // the dialog, and then returns whatever the base handling returns.
            reference.resultBroadcastReceiver?.let { receiver ->
                kotlin.runCatching { activityRef.get()?.unregisterReceiver(receiver) }
            }
            reference.resultBroadcastReceiver = null
            uiState.postValue(8705)
            reference.mProgressDialog?.dismiss()
            return super.onFailed(reference, errType, errno, resultData)
        }
    }

    inner class MoveFailureHandler(
        activity: Activity,
        private val reference: MoveOperate
    ) : ActivityResultReceiver(activity) {
        /**
         * Sets up a failure view for each errno, 31075, 31401 and 143, and uses a default view for
         * any other code.
         */
        override fun showFailedViews(activity: Activity, failedViewManager: FailedViewManager) {
            failedViewManager.setDefaultView(FailedViewManager.FailedViewItem())
            var builder = NewVersionDialog.Builder(
                activity
            )
            builder.setSingleTextRes(R.string.file_manager_failed_no_exist)
            failedViewManager.addFailedView(
                31075,
                FailedViewManager.FailedViewItem(builder)
            )

            builder = NewVersionDialog.Builder(activity)
            builder.setTitleRes(
                R.string.move_tips_title
            ).setMessageRes(
                R.string.move_failed_dialog_content_nest
            ).setCancelTextRes(R.string.cancel).setConfirmTextRes(
                R.string.retry
            ).setConfirmListener {
            }
                .setCancelListener {
                }
            failedViewManager.addFailedView(
                31401,
                FailedViewManager.FailedViewItem(
                    builder
                )
            )

            builder = NewVersionDialog.Builder(activity)
            builder.setTitleRes(
                R.string.file_manager_failed_invalid_clipboard
            ).setMessageRes(
                R.string.blank
            ).setSingleTextRes(
                R.string.ok
            )
            failedViewManager.addFailedView(
                143,
                FailedViewManager.FailedViewItem(
                    builder
                )
            )
        }

        override fun dismissProgress() {
            this@MoveOperate.mProgressDialog?.dismiss()
        }

        override fun getErrorMessage(
            type: ErrorType,
            errno: Int,
            resultBundle: Bundle,
            activity: Activity
        ): String {
            // A network error takes priority over every errno. Codes with no case below fall back
            // to the generic move_failed text.
            if (type == ErrorType.NETWORK_ERROR) {
                return activity.getString(R.string.network_exception_message)
            }
            when (errno) {
                111 -> {
                    return activity.getString(R.string.file_manager_has_task_running)
                }

                143 -> {
                    return activity.getString(R.string.blank)
                }

                31075 -> {
                    return FileManagerHelper.showFileManagerFailedMsg(
                        activity,
                        FileManagerHelper.OP_MOVE
                    )
                }

                31401 -> {
                    return activity.getString(R.string.move_failed_dialog_content_nest)
                }

                3 -> {
                    // If the bundle has no value under that key, 2000 is used, so the message
                    // shows a limit of 2000.
                    val numLimit =
                        resultBundle.getInt("com.jaldevel.drive.RESULT_FAILED", 2000)
                    return activity.getString(R.string.file_manager_exceed_maxnum, numLimit)
                }
            }
            return activity.getString(R.string.move_failed)
        }

        /**
         * Runs the base handling, closes the progress dialog and then shows the success toast.
         */
        override fun onSuccess(resultData: Bundle?) {
            super.onSuccess(resultData)
            dismissProgress()
            ToastUtils.showToast(
                activity.applicationContext,
                com.jaldevel.drive.files.R.string.move_file_success
            )
        }

        override fun onFailure(resultData: Bundle?) {
            super.onFailure(resultData)
            dismissProgress()
            if (resultData != null && CloudFileService.isSuccessResult(resultData.getString("com.jaldevel.drive.RESULT"))
            ) {
                ToastUtils.showToast(com.jaldevel.drive.cloudfile.R.string.request_failed_error)
            }
        }
    }

    inner class MoveResultBroadcastReceiver : BroadcastReceiver() {
        /**
         * Any throwable from parsing is passed to GaeaExceptionCatcher instead of crashing the
         * receiver.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            try {
                BroadcastStatistics.statisticReceiveBroadcast(intent?.action)
                val broadCastBean =
                    intent?.getParcelableExtra<FileManagerBroadcastBean>(
                        "extra_file_manager_result"
                    )
                broadCastBean ?: return
                // Only a "success" status acts. Since this receiver is registered without a
                // scheduler, it runs on the main thread, where setting uiState.value directly is
                // allowed. It then calls clearMoveState, the same cleanup onSuccess runs.
                if ("success" == broadCastBean.taskStatus) {
                    uiState.value = 8706
                    clearMoveState()
                }
            } catch (throwable: Throwable) {
                GaeaExceptionCatcher.handler(throwable)
            }
        }
    }

}
