/*
 * BaseViewModel subclass that watches up to four database-backed task counts and reports them
 * together to one callback. observeTransferNum picks sources by mask bits, each a CursorLiveData
 * whose value is the cursor's row count, observed under the given owner's lifecycle. Each change
 * goes to a handler that stores the count in its own field and calls back with all four current
 * fields, so a source that is never observed stays 0. The offline count is passed through only
 * when DeviceUtil.shouldCountOfflineDownloads returned true at observe time.
 */
package com.cyviren.compass.backup.phoenix.transfer

import android.app.Application

import androidx.lifecycle.LifecycleOwner

import com.jaldevel.drive.common.database.CursorLiveData
import com.cyviren.compass.account.Account
import com.cyviren.compass.backup.albumbackup.AlbumBackupConfig
import com.cyviren.compass.backup.provider.BackupTaskDao
import com.cyviren.compass.transfer.db.DownloadCloudFilesQuery
import com.cyviren.compass.transfer.db.UploadTaskDao
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.viewmodel.BaseViewModel

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * 监控传输任务数量
 */
class TransferNumMonitor(application: Application) : BaseViewModel(application) {
    /**
     * Last counts seen per source; shared by all four handlers so every callback carries the
     * latest value of each source.
     */
    private var photoCount = 0
    private var videoCount = 0
    private var backupCount = 0
    private var offlineCount = 0


    private fun onPhotoCountChanged(
        it: Int?,
        includeAll: Boolean,
        callBack: (Int, Int, Int, Int) -> Unit
    ) {
        // Calls back only when the count differs from the stored one, so a re-emitted equal count
        // does not trigger the callback.
        if (it == null || it != photoCount) {
            photoCount = it!!
            if (includeAll) {
                callBack(photoCount, videoCount, backupCount, offlineCount)
            } else {
                callBack(photoCount, videoCount, backupCount, 0)
            }
        }
    }

    private fun onVideoCountChanged(
        it: Int?,
        includeAll: Boolean,
        callBack: (Int, Int, Int, Int) -> Unit
    ) {
        if (it == null || it != videoCount) {
            videoCount = it!!
            if (includeAll) {
                callBack(photoCount, videoCount, backupCount, offlineCount)
            } else {
                callBack(photoCount, videoCount, backupCount, 0)
            }
        }
    }

    private fun onBackupCountChanged(
        it: Int?,
        includeAll: Boolean,
        callBack: (Int, Int, Int, Int) -> Unit
    ) {
        if (it == null || it != backupCount) {
            backupCount = it!!
            // Pending backups are reported as 0 whenever AlbumBackupConfig has no auto backup
            // enabled, even if tasks exist.
            if (!AlbumBackupConfig().isAnyAutoBackup) {
                backupCount = 0
            }
            if (includeAll) {
                callBack(photoCount, videoCount, backupCount, offlineCount)
            } else {
                callBack(photoCount, videoCount, backupCount, 0)
            }
        }
    }

    private fun onOfflineCountChanged(
        it: Int?,
        includeAll: Boolean,
        callBack: (Int, Int, Int, Int) -> Unit
    ) {
        if (it == null || it != offlineCount) {
            offlineCount = it!!
            if (includeAll) {
                callBack(photoCount, videoCount, backupCount, offlineCount)
            } else {
                callBack(photoCount, videoCount, backupCount, 0)
            }
        }
    }

    /**
     * 观察传输数量变化
     * 备份数量仅在自动备份打开时返回
     * @param owner LifecycleOwner
     * @param callBack 回调四类传输数量
     * @param mask int 要返回哪些数量，按位取 1、2、4、8
     */
    fun observeTransferNum(
        owner: LifecycleOwner,
        callBack: (Int, Int, Int, Int) -> Unit,
        mask: Int
    ) {
        // Read once per call, so a later change of this setting does not affect observers already
        // registered here.
        val includeAll = DeviceUtil.shouldCountOfflineDownloads()

        // Bits are tested independently: mask 5 (1 + 4) observes UploadTaskDao waiting tasks and
        // BackupTaskDao pending tasks, leaving videoCount and offlineCount untouched by this call.
        if (mask and 1 == 1) {
            CursorLiveData(
                convert = { cursor -> cursor.count },
                query = { UploadTaskDao(Account.instance.secretKey).queryWaitingTasks() }
            ).observe(owner) {
                onPhotoCountChanged(it, includeAll, callBack)
            }
        }

        if (mask and 2 == 2) {
            CursorLiveData(
                convert = { cursor -> cursor.count },
                query = { DownloadCloudFilesQuery(Account.instance.secretKey).query() }
            ).observe(owner) {
                onVideoCountChanged(it, includeAll, callBack)
            }
        }

        if (mask and 4 == 4) {
            CursorLiveData(
                convert = { cursor -> cursor.count },
                query = { BackupTaskDao(Account.instance.secretKey).queryPendingTasks() }
            ).observe(owner) {
                onBackupCountChanged(it, includeAll, callBack)
            }
        }

        // Bit 8 counts offline downloads, but they reach the callback only when includeAll is
        // true; otherwise the fourth argument is always 0.
        if (mask and 8 == 8) {
            CursorLiveData(
                convert = { cursor -> cursor.count },
                query = { DriveContext.getOfflineDownloadNum(getApplication()) }
            ).observe(owner) {
                onOfflineCountChanged(it, includeAll, callBack)
            }
        }

    }
}
