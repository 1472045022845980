/*
 * Routes Messages posted to MainActivity by their what code. Most codes only forward a fixed kind
 * number to ActivityTaskManager. Codes 108 and 109 run an upload follow-up: they mark tasks by
 * file type, merge image or video uploads into local media, and can save a backup. Code 102 resets
 * waiting backup tasks, 5016 switches night mode, and 5050 may open an order dialog. Nothing runs
 * once the activity is finishing or destroyed.
 */
package com.cyviren.compass.ui

import android.os.Bundle
import android.os.Message
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.service.isSafeboxPath
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.db.cloudfile.model.FileFromType
import com.jaldevel.drive.kernel.util.ToastUtils
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.backup.album.AlbumBackupManager
import com.cyviren.compass.backup.provider.BackupTaskDao
import com.cyviren.compass.base.utils.BaseHandler
import com.cyviren.compass.base.utils.ErrorCodes
import com.cyviren.compass.cloudimage.helper.CloudImageTaskHelper
import com.cyviren.compass.files.ui.TakePhotoUploadCacheUtils
import com.cyviren.compass.task.ActivityTaskManager
import com.cyviren.compass.vip.scene2.DownloadSceneStrategyImpl

class MainTransferHandler(activity: MainActivity) : BaseHandler<MainActivity>(activity) {
    /**
     * Accepts a code only when the list from ErrorCodes.getErrorCodes() contains it.
     */
    override fun canHandle(num: Int): Boolean {
        return ErrorCodes.getErrorCodes().contains(num)
    }

    override fun handleMessage(activity: MainActivity, msg: Message) {
        // Guards the calls below that touch the activity, such as night mode and the order dialog,
        // from reaching an activity that is being torn down.
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }
        // Codes not listed hit the empty else branch and are dropped. The kind numbers do not
        // follow the code order, for example 5020 maps to 14 and 5019 maps to 15.
        when (msg.what) {
            300 -> ActivityTaskManager.resumeTasksOfKind(1, true)
            5020 -> ActivityTaskManager.reportTaskOfKind(14)
            5019 -> ActivityTaskManager.reportTaskOfKind(15)
            5021 -> ActivityTaskManager.reportTaskOfKind(16)
            5025 -> ActivityTaskManager.reportTaskOfKind(25)
            5027 -> ActivityTaskManager.reportTaskOfKind(27)
            5026 -> ActivityTaskManager.reportTaskOfKind(26)
            111 -> ActivityTaskManager.resumeTasksOfKind(12, true)
            5018 -> ActivityTaskManager.reportTaskOfKind(21)
            102 -> handleCleanup(msg, activity)
            5028 -> ActivityTaskManager.reportTaskOfKind(28)
            5029 -> ActivityTaskManager.reportTaskOfKind(29)
            5016 -> activity.setNightOrLightMode(true)
            103 -> handleTaskTrigger(msg)
            5030 -> ActivityTaskManager.reportTaskOfKind(30)
            5050 -> showOrderDialog(activity)
            // 108 and 109 share one path and differ only in the FileFromType handed to the media
            // merge.
            108 -> handleUpload(msg, FileFromType.TYPE_MANUAL_UPLOAD)
            109 -> handleUpload(msg, FileFromType.TYPE_AUTO_BACKUP)
            else -> {
            }
        }
    }

    private fun handleTaskTrigger(msg: Message) {
        // Only arg2 == 110 acts, so any other code 103 message does nothing.
        if (msg.arg2 == 110) {
            ActivityTaskManager.reportTaskOfKind(22)
        }
    }

    private fun handleUpload(msg: Message, fromType: FileFromType) {
        // A missing local_url becomes "", which still goes through markTaskByFileType.
        val data = msg.data ?: return
        val localUrl = data.getString("local_url") ?: ""
        val remoteUrl = data.getString("remote_url")
        val uploadRespData = data.getString("upload_resp_data")
        // Runs before the media check, so uploads that are neither images nor videos still resume
        // kind 6.
        markTaskByFileType(localUrl)
        if (FileType.isImage(localUrl) || FileType.isVideo(localUrl)) {
            // Image and video uploads require remote_url. Safebox destinations skip the merge but
            // can still be backed up below.
            if (!isSafeboxPath(remoteUrl!!)) {
                CloudImageTaskHelper.mergeLocalMedia(
                    BaseApplication.getInstance().applicationContext,
                    localUrl, uploadRespData, fromType
                )
            }
            // Only arg1 == 1 saves the backup.
            if (msg.arg1 == 1) {
                AlbumBackupManager.asyncSaveUploadBackup(localUrl)
            }
        }
    }

    private fun handleCleanup(msg: Message, activity: MainActivity) {
        val data: Bundle = msg.data ?: return
        // getInt returns 0 for an absent key, so only an explicit 2 triggers the reset.
        val type = data.getInt("extra_info_num")
        if (type == 2) {
            // The DAO is opened with the current secret key before its waiting tasks are reset.
            val backupTaskDao = BackupTaskDao(Account.getSecretKey())
            backupTaskDao.resetWaitingTasks()
            ToastUtils.showToast(R.string.settings_keep_alive_secret_key_changed)
        }
    }

    private fun markTaskByFileType(url: String) {
        // Kind 6 is resumed for every call. Images add 7, plus 9 for upload-cache names, and
        // videos add 8. For example, an upload-cache photo resumes 6, 7 and 9.
        ActivityTaskManager.resumeTasksOfKind(6, true)
        if (FileType.isImage(url)) {
            ActivityTaskManager.resumeTasksOfKind(7, true)
            if (TakePhotoUploadCacheUtils.isUploadCacheName(url)) {
                ActivityTaskManager.resumeTasksOfKind(9, true)
            }
        } else if (FileType.isVideo(url)) {
            ActivityTaskManager.resumeTasksOfKind(8, true)
        }
    }

    private fun showOrderDialog(activity: MainActivity) {
        // A new strategy is built on each call, and the dialog opens only when
        // isLargeFileGuideNeeded returns true.
        with(DownloadSceneStrategyImpl()) {
            if (isLargeFileGuideNeeded()) {
                activity.orderDialogPage.showDialog(1700, 2, false)
            }
        }
    }
}
