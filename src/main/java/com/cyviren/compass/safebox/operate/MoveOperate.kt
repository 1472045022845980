/*
 * Moves selected cloud files to a chosen folder or to /_pcs_.safebox, and tracks the task to its
 * end. moveFiles goes through confirmIfOverLimit to showMoveConfirm, which sets blocked files
 * aside and then shows a confirmation dialog or opens SelectFolderActivity, depending on moveType.
 * Confirming calls startMoveTask, which builds MoveCopyFile entries and hands them to
 * CloudFileTaskLauncher along with resultReceiver. While the task runs, MoveResultReceiver
 * registers MoveResultBroadcastReceiver for progress broadcasts. On success or failure it
 * unregisters that receiver and posts 8706 or 8705 to uiState. pendingFiles links both halves:
 * startMoveTask fills it and unregisterProgressReceiver drains it into deleteByFileName calls.
 */
package com.cyviren.compass.safebox.operate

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
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.io.model.FileManagerBroadcastBean
import com.jaldevel.drive.cloudfile.io.model.MoveCopyFile
import com.jaldevel.drive.cloudfile.service.CloudFileIntentHandler
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.united.core.util.collection.CollectionUtils
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.utils.MessageDispatcher
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.files.safebox.deleteByFileName
import com.cyviren.compass.files.ui.cloudfile.FileManagerProgressActivity
import com.cyviren.compass.files.ui.cloudfile.presenter.FileOverflowMessages
import com.cyviren.compass.files.ui.localfile.selectpath.SelectFolderActivity
import com.cyviren.compass.statistics.BroadcastStat
import com.cyviren.compass.statistics.StatisticsLog
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.cyviren.compass.ui.manager.CommonDialogManager
import com.cyviren.compass.ui.manager.DialogCtrListener
import com.cyviren.compass.ui.widget.NewVersionDialog
import com.cyviren.compass.util.receiver.ActivityResultReceiver
import com.cyviren.compass.util.receiver.BaseResultReceiver
import com.cyviren.compass.util.receiver.ErrorType
import com.cyviren.compass.util.receiver.FailedViewManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Uses activityRef, uiState and the cloudFiles LiveData from BaseOperateTask. pendingFiles and
 * resultBroadcastReceiver each hold state for the most recently started task only.
 */
class MoveOperate(
    activity: Activity,
    uiState: MutableLiveData<Int>,
    cannotOperateFiles: MutableLiveData<List<CloudFile>>
) : BaseOperateTask(activity, uiState, cannotOperateFiles) {

    /**
     * Built once and passed to every launched task, with a main-looper Handler and MoveResultView,
     * which supplies the error texts and failure dialogs.
     */
    private val resultReceiver: MoveResultReceiver =
        MoveResultReceiver(this, Handler(Looper.getMainLooper()), MoveResultView(activity, this))

    /**
     * Set by onOperating and cleared by onFailed. onOperating unregisters any earlier instance
     * before replacing it, so only one stays registered.
     */
    private var resultBroadcastReceiver: MoveResultBroadcastReceiver? = null

    /**
     * Only ever dismissed, on success, on failure and through MoveResultView.dismissDialog; each
     * null-safe call does nothing while it is unset.
     */
    private var moveDialog: Dialog? = null

    /**
     * Files included in the latest launched move. It is cleared at the start of startMoveTask and
     * drained by unregisterProgressReceiver.
     */
    private val pendingFiles = arrayListOf<CloudFile>()

    /**
     * A fileId of 0 marks a file with no cloud id; a single such file switches showConfirmDialog
     * to the layout-based dialog.
     */
    private fun hasLocalOnlyFile(files: List<CloudFile>): Boolean {
        return files.any { it.fileId == 0L }
    }

    /**
     * Maps task callbacks onto this operation. onOperating starts listening for progress
     * broadcasts, while onSuccess and onFailed stop listening, post the final uiState and dismiss
     * moveDialog.
     */
    inner class MoveResultReceiver(reference: MoveOperate, handler: Handler, resultView: ActivityResultReceiver) :
        BaseResultReceiver<MoveOperate>(reference, handler, resultView) {
        override fun onFailed(
            reference: MoveOperate,
            errType: ErrorType,
            errno: Int,
            resultData: Bundle
        ): Boolean {
            // Wrapped in runCatching because the receiver may already be unregistered, for example
            // by unregisterProgressReceiver on the broadcast path; any exception is dropped.
            reference.resultBroadcastReceiver?.let { receiver ->
                kotlin.runCatching { activityRef.get()?.unregisterReceiver(receiver) }
            }
            reference.resultBroadcastReceiver = null
            // 8705 is the same value posted when the user acknowledges that no selected file can
            // be moved.
            uiState.postValue(8705)
            reference.moveDialog?.dismiss()
            // Cleanup runs before delegating, so the receiver is gone whatever the base class does
            // with the error.
            return super.onFailed(reference, errType, errno, resultData)
        }

        override fun onOperating(reference: MoveOperate, resultData: Bundle?) {
            super.onOperating(reference, resultData)
            activityRef.get()?.let {
                // A destroyed activity can neither start an activity nor register a receiver, so
                // the callback does nothing then.
                if (it.isDestroyed) {
                    return
                }

                // The progress screen opens only when the callback carries no extras. A non-empty
                // bundle skips it but still re-registers the receiver below.
                if (resultData == null || resultData.isEmpty) {
                    val intent = Intent(it, FileManagerProgressActivity::class.java).apply {
                        putExtra("extra_file_manager_task_type", 0)
                    }
                    it.startActivity(intent)
                }

                val intentFilter = IntentFilter("com.jaldevel.drive.ACTION_FILE_MANAGER_PROGRESS")
                // For ordered broadcasts of the progress action, priority 100 puts this receiver
                // ahead of lower-priority ones; the permission admits only senders that hold it.
                intentFilter.priority = 100
                // Removing the previous receiver first stops repeated onOperating calls from
                // leaving stale registrations, each of which would react to success.
                resultBroadcastReceiver?.let { receiver -> kotlin.runCatching { it.unregisterReceiver(receiver) } }
                resultBroadcastReceiver = MoveResultBroadcastReceiver()
                it.registerReceiver(
                    resultBroadcastReceiver,
                    intentFilter,
                    "com.valnetec.drive.permission.BROADCAST",
                    null
                )
            }
        }

        override fun onSuccess(reference: MoveOperate, resultData: Bundle?) {
            super.onSuccess(reference, resultData)
            // unregisterProgressReceiver also starts deleting pendingFiles, and the broadcast
            // success path reaches it too; whichever call runs second finds pendingFiles already
            // empty.
            reference.unregisterProgressReceiver()
            uiState.postValue(8706)
            reference.moveDialog?.dismiss()
            // 1236 is dispatched only here, not when success arrives through
            // MoveResultBroadcastReceiver.
            MessageDispatcher.ActionTracker.sendMessage(1236)
        }
    }

    /**
     * Supplies the texts and dialogs used for failures and for the invalid-target and
     * duplicate-name cases.
     */
    inner class MoveResultView(activity: Activity, reference: MoveOperate) :
        ActivityResultReceiver(activity) {
        override fun dismissDialog() {
            moveDialog?.dismiss()
        }

        override fun getErrorMessage(
            type: ErrorType,
            errno: Int,
            resultBundle: Bundle,
            activity: Activity
        ): String {
            // Branches are checked in order, so a NETWORK_ERROR gives the network text whatever
            // errno is. For example, errno 3 with another error type reads the limit from the
            // bundle and falls back to 2000 when the key is absent.
            return when {
                type == ErrorType.NETWORK_ERROR -> {
                    activity.getString(R.string.network_exception_message)
                }
                errno == 3 -> {
                    activity.getString(
                        R.string.file_manager_exceed_maxnum,
                        resultBundle.getInt("com.jaldevel.drive.RESULT_FAILED", 2000)
                    )
                }
                errno == 111 -> {
                    activity.getString(R.string.file_manager_has_task_running)
                }
                errno == 143 -> {
                    activity.getString(R.string.blank)
                }
                errno == 31075 -> {
                    // Unlike the other branches, this text comes from FileOverflowMessages rather
                    // than from a fixed string resource.
                    FileOverflowMessages.showFileManagerFailedMsg(activity, 1)
                }
                errno == 31401 -> {
                    activity.getString(R.string.move_failed_dialog_content_nest)
                }
                else -> {
                    activity.getString(R.string.move_failed)
                }
            }
        }

        override fun setupFailedViews(
            activity: Activity, failedViewManager: FailedViewManager
        ) {
            // The default action covers every errno that has no entry of its own below; only
            // 31075, 31401 and 143 get custom dialogs.
            failedViewManager.setDefaultAction(FailedViewManager.FailedViewAction())

            // 31075 gets a dialog with a single acknowledge button.
            failedViewManager.addAction(
                31075,
                FailedViewManager.FailedViewAction(
                    NewVersionDialog.Builder(activity).apply {
                        setSingleConfirmText(R.string.timeline_context_i_know)
                    }
                )
            )
            // 31401 uses the same content text that getErrorMessage returns for this errno, with
            // confirm and cancel buttons.
            failedViewManager.addAction(
                31401,
                FailedViewManager.FailedViewAction(
                    NewVersionDialog.Builder(activity).apply {
                        setTitle(R.string.failed_to_move)
                        setContent(R.string.move_failed_dialog_content_nest)
                        setCancelText(R.string.cancel)
                        setConfirmText(R.string.confirm)
                        setConfirmListener {
                            onFirstButtonClick()
                        }
                        setCancelListener {
                            onSecondButtonClick()
                        }
                    }
                )
            )
            // 143 pairs the exchange-folder title with the same blank content string that
            // getErrorMessage returns for it.
            failedViewManager.addAction(
                143,
                FailedViewManager.FailedViewAction(
                    NewVersionDialog.Builder(activity).apply {
                        setTitle(R.string.unable_to_exchange_folder)
                        setContent(R.string.blank)
                        setSingleConfirmText(R.string.i_got_it)
                    }
                )
            )
        }

        private fun onFirstButtonClick() {
        }

        private fun onSecondButtonClick() {
        }

        /**
         * The toast appears only when the bundle's RESULT entry names a directory-listing action;
         * otherwise the dialog is just dismissed.
         */
        override fun onTargetPathInvalid(bundle: Bundle?) {
            super.onTargetPathInvalid(bundle)
            dismissDialog()
            if (bundle != null) {
                val action = bundle.getString("com.jaldevel.drive.RESULT")
                if (CloudFileTaskLauncher.isDirectoryListAction(action)) {
                    ToastUtils.showToast(R.string.target_directory_not_exits)
                }
            }
        }

        override fun onDuplicateFile(bundle: Bundle?) {
            super.onDuplicateFile(bundle)
            dismissDialog()

            // Without a host activity the dialog is still dismissed, but no toast is shown.
            val hostActivity = getHostActivity() ?: return
            ToastUtils.showToast(
                hostActivity.applicationContext, R.string.move_same_name_file_exists
            )
        }
    }

    /**
     * The limit check runs first, and showMoveConfirm runs only through its callback, so nothing
     * further happens unless confirmIfOverLimit invokes it.
     */
    fun moveFiles(moveType: Int, cloudFiles: ArrayList<CloudFile>, filePath: String) {
        confirmIfOverLimit(cloudFiles) {
            showMoveConfirm(moveType, cloudFiles, filePath)
        }
    }

    private fun showMoveConfirm(moveType: Int, cloudFiles: ArrayList<CloudFile>, filePath: String) {
        // isInvalid from the base class ends the flow before any dialog is built.
        if (isInvalid()) {
            return
        }
        val cannotMoveFidArray = arrayListOf<CloudFile>()
        // Files with fileId 0 are never checked against the blocking rules, but they still count
        // in cloudFiles.size below.
        val needConfirmMove = cloudFiles.filter { it.fileId != 0L }

        needConfirmMove.forEach {
            val preferPath = CloudFilePaths.getFilePreferPath2(it)
            // filePath is the current listing path. A file is blocked when the listing is the root
            // and it is a folder whose path starts with slash-space, or when its path is exactly
            // /apps. For example, folder "/ Docs" is blocked while listing "/", but not from any
            // other listing.
            if ((filePath == "/" && it.isDir() && preferPath.startsWith("/ "))
                || "/apps" == preferPath) {
                cannotMoveFidArray.add(it)
            }
        }

        val dialogManager = CommonDialogManager()
        val activity= activityRef.get()?: return
        if (activity.isDestroyed) {
            return
        }
        if (cannotMoveFidArray.isEmpty()) {
            // 1 confirms a move to /_pcs_.safebox directly, 2 and 4 open the folder picker at the
            // root, 3 opens it at /_pcs_.safebox, and any other value opens it with no starting
            // folder. Every picker launch uses the same 102 and 110 arguments.
            when (moveType) {
                1 -> showConfirmDialog(cloudFiles, filePath)
                2 -> {
                    val targetCloudFile = CloudFile("/")
                    SelectFolderActivity.startActivityForResult(
                        activity, targetCloudFile, 102, 110, ""
                    )
                }
                3 -> {
                    val targetCloudFile = CloudFile("/_pcs_.safebox")
                    SelectFolderActivity.startActivityForResult(
                        activity, targetCloudFile, 102, 110, ""
                    )
                }
                4 -> {
                    val targetCloudFile = CloudFile("/")
                    SelectFolderActivity.startActivityForResult(
                        activity, targetCloudFile, 102, 110, ""
                    )
                }
                else -> {
                    SelectFolderActivity.startActivityForResult(
                        activity, null, 102, 110, ""
                    )
                }
            }
        } else {
            val dialog: Dialog
            // Counts are compared against the full input, fileId 0 files included. For example, 2
            // blocked files out of 3 selected take the partial branch.
            if (cannotMoveFidArray.size == cloudFiles.size) {
                dialog = dialogManager.showInfoDialog(activity,
                    activity.getString(R.string.failed_to_move),
                    activity.getString(R.string.special_reqeust_use_short_cut),
                    activity.getString(R.string.button_iknow))
                dialogManager.setDialogListener(object : DialogCtrListener {
                    override fun onOkBtnClick() {
                        // Acknowledging posts the failure state 8705, since nothing in the
                        // selection can be moved.
                        uiState.postValue(8705)
                    }

                    override fun onCancelBtnClick() {
                    }
                })
            } else {
                dialog = dialogManager.showConfirmDialog(activity,
                    activity.getString(R.string.failed_to_move),
                    activity.getString(R.string.move_partial_special_reqeust_use_short_cut),
                    activity.getString(R.string.operation_continue),
                    activity.getString(R.string.cancel))
                dialogManager.setDialogListener(object : DialogCtrListener {
                    override fun onOkBtnClick() {
                        // Continue publishes only the blocked files to the base class's cloudFiles
                        // LiveData; it does not start a move itself.
                        this@MoveOperate.cloudFiles?.postValue(cannotMoveFidArray)
                    }

                    override fun onCancelBtnClick() {
                    }
                })
            }
            dialog.show()
        }
    }

    /**
     * Checks each file against the destination desc and launches the move. If moveType is 0 or
     * less, a file already in the destination aborts the whole call with a toast; larger values
     * just skip such files.
     */
    fun startMoveTask(
        cloudFiles: ArrayList<CloudFile>,
        desc: String,
        moveType: Int,
        currentPath: String,
        token: String
    ) {
        activityRef.get()?.let {
            if (it.isDestroyed) {
                return
            }

            var dstPath = desc
            // The trailing separator is removed except for the root. For example, "/Photos/" gives
            // dstPath "/Photos" and targetPath "/Photos/", while "/" stays "/".
            if ("/" != desc && desc.endsWith(PathUtils.PATH_CONNECTOR)) {
                dstPath = desc.substring(0, desc.length - 1)
            }
            val targetPath = dstPath + PathUtils.PATH_CONNECTOR
            val maxMoveFilesNum = FileOverflowMessages().getRequestLimit()
            // Only the first getRequestLimit() files are sent when the selection exceeds a
            // positive limit; a limit of 0 or less sends everything. subList is a view of
            // cloudFiles, not a copy.
            val requestMoveFilesArrayList = if (cloudFiles.size > maxMoveFilesNum && maxMoveFilesNum > 0) {
                cloudFiles.subList(0, maxMoveFilesNum)
            } else {
                cloudFiles
            }

            val alertSameFileDialog: Boolean = moveType <= 0

            var filePath: String
            var folderName: String

            val moveCopyFiles = ArrayList<MoveCopyFile>()
            pendingFiles.clear()
            // Files with fileId 0 are skipped here, so they never reach the task or pendingFiles.
            val needMoveFiles = requestMoveFilesArrayList.filter { it.fileId != 0L }
            var needRemoveFileCount = 0
            needMoveFiles.forEach { file ->
                val isDir = file.isDir()
                filePath = CloudFilePaths.getFilePreferPath2(file)

                // Paths starting with slash-space are only counted in statistics here; they are
                // not rejected.
                if (filePath.startsWith("/ ")) {
                    StatisticsLog.updateCount("move_from_special_folders")
                }

                // Parent directory of the file, without a trailing separator
                var copyPass = PathUtils.getDirectoryPath(filePath)
                if ("/" != copyPass && copyPass.endsWith(PathUtils.PATH_CONNECTOR)) {
                    copyPass = copyPass.substring(0, copyPass.length - 1)
                }

                // Because forEach and let are inline, return leaves startMoveTask entirely, while
                // return@forEach only skips this file.
                if (dstPath == copyPass) {
                    if (alertSameFileDialog) {
                        ToastUtils.showToast(R.string.same_file_in_directory_to_move)
                        return
                    }
                    needRemoveFileCount++
                    return@forEach
                }

                folderName = file.fileName

                // Appending the separator makes this a true descendant check. Moving folder "/A"
                // into "/A" or "/A/B" is refused, but moving it into "/AB" is allowed, because
                // "/AB/" does not start with "/A/".
                if (isDir && targetPath.startsWith(filePath + PathUtils.PATH_CONNECTOR)) {
                    ToastUtils.showToast(R.string.move_directory_to_subdirectory_not_allowed)
                    return
                }

                // 移动
                val mvCpFile =
                    MoveCopyFile(filePath, folderName, null, isDir)
                moveCopyFiles.add(mvCpFile)

                pendingFiles.add(file)
            }

            // The count is compared with the capped list, which still includes fileId 0 files. For
            // example, 3 requested files all already in dstPath give 3 == 3, so a toast appears
            // instead of an empty task.
            if (needRemoveFileCount == requestMoveFilesArrayList.size) {
                ToastUtils.showToast(R.string.same_file_in_directory_to_move)
                return
            }
            // A selection of unsynced files only leaves nothing to move, so no task is started.
            if (moveCopyFiles.isEmpty()) return

            // The unmodified desc is passed, not dstPath. Results come back through
            // resultReceiver, whose onOperating starts the progress listener.
            CloudFileTaskLauncher.moveOrCopyFiles(
                it.applicationContext, resultReceiver,
                moveCopyFiles, desc,
                currentPath, CloudFileIntentHandler.TYPE_TWO, "", token
            )
        }
    }

    /**
     * Both dialog variants confirm the same action. Continuing starts a move to /_pcs_.safebox
     * with moveType -1 and an empty token, so any file already in /_pcs_.safebox aborts it with a
     * toast.
     */
    private fun showConfirmDialog(cloudFiles: ArrayList<CloudFile>, currentFileListPath: String) {
        activityRef.get()?.let {
            val timelineDialogManager = CommonDialogManager()
            val dialog = if (hasLocalOnlyFile(cloudFiles)) {
                timelineDialogManager.showDialogWithLayout(
                    it, R.string.move_to, R.string.timeline_move_continue, R.string.operation_cancel,
                    R.layout.timeline_move_dialog_context
                )
            } else {
                timelineDialogManager.showConfirmDialog(
                    it,
                    it.getString(
                        R.string.failed_to_move
                    ),
                    it.getString(R.string.live_photo_move_to_safebox_message_jaldevel),
                    it.getString(R.string.operation_continue),
                    it.getString(R.string.cancel)
                )
            }
            timelineDialogManager.setDialogListener(object : DialogCtrListener {
                override fun onOkBtnClick() {
                    // If toArrayList yields null, an empty list reaches startMoveTask. There,
                    // needRemoveFileCount 0 equals size 0, so only the same-folder toast appears.
                    startMoveTask(
                        CollectionUtils.toArrayList(cloudFiles) ?: arrayListOf(), "/_pcs_.safebox",
                        -1, currentFileListPath, ""
                    )
                }

                override fun onCancelBtnClick() {
                }
            })
            dialog.show()
        }
    }

    /**
     * Reached from both success paths. The snapshot-and-clear happens synchronously, before the
     * coroutine starts, so a second call deletes nothing again.
     */
    private fun unregisterProgressReceiver() {
        val files = pendingFiles.toList()
        pendingFiles.clear()
        // GlobalScope runs the deletions on a background dispatcher, independent of the activity's
        // lifecycle; the access token is fetched there too.
        GlobalScope.launch {
            val accessToken = Account.getAccessToken()
            for (file in files) {
                deleteByFileName(accessToken, file)
            }
        }
        // Unregistration needs a live activity. On a destroyed one the deletions above still run,
        // but the receiver is left registered.
        activityRef.get()?.let {
            if (it.isDestroyed) {
                return
            }

            val receiver = resultBroadcastReceiver ?: return
            // Android throws IllegalArgumentException for a receiver that is not registered, for
            // example when onFailed already removed it. That case is only counted; other
            // exceptions are dropped.
            kotlin.runCatching {
                it.unregisterReceiver(receiver)
            }.exceptionOrNull()?.let { exception ->
                if (exception is IllegalArgumentException) {
                    StatisticsLogForMutilFields.getInstance()
                        .updateCount("move_operationg_error_unregisterreceiver")
                }
            }
        }
    }

    /**
     * Listens for the progress action registered in onOperating and acts only on completion; every
     * other taskStatus is ignored.
     */
    inner class MoveResultBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Any exception, including a failed cast of the extra, goes to GaeaExceptionCatcher
            // instead of escaping onReceive.
            kotlin.runCatching {
                BroadcastStat.reportReceive(intent?.action)
                // runCatching is inline, so the return on a missing bean exits onReceive.
                val bean =
                    intent?.getParcelableExtra("extra_file_manager_result") as
                        FileManagerBroadcastBean?
                        ?: return

                if ("success" == bean.taskStatus) {
                    // The value is set directly rather than posted, which needs the main thread.
                    // The receiver was registered with a null scheduler, so onReceive runs there.
                    uiState.value = 8706
                    unregisterProgressReceiver()
                }
            }.getOrElse { exception ->
                GaeaExceptionCatcher.handler(exception)
            }
        }
    }

}
