/*
 * Holds one lazily created PushMessageHandler: checkAlbumBackupNotice registers it with
 * MessageDispatcher.ActionTracker, and cancelPush, which a shown local push calls, cancels it.
 */
package com.cyviren.compass.push

import com.cyviren.compass.backup.album.AlbumBackupNoticeHelper
import com.cyviren.compass.backup.albumbackup.AlbumBackupConfig
import com.cyviren.compass.base.utils.MessageDispatcher

/**
 * 本地推送管理类
 */
object LocalPushManager {
    private val handler by lazy {
        PushMessageHandler()
    }

    /**
     * 取消推送
     */
    fun cancelPush() {
        MessageDispatcher.ActionTracker.cancel(handler)
    }

    /**
     * 本地推送：相册备份通知
     */
    fun checkAlbumBackupNotice() {
        // The handler is registered before the backup check, even when photo auto backup is on and
        // no notice follows.
        MessageDispatcher.ActionTracker.register(handler)
        AlbumBackupConfig().apply {
            // 如果已经开启了相册备份的，不显示推送
            if (!isPhotoAutoBackup()) {
                AlbumBackupNoticeHelper.showBackupNotificationIfNeeded()
            }
        }
    }
}
