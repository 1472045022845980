/*
 * Turns on photo or video auto-backup in an AlbumBackupConfig and starts the matching backup
 * through DriveContext, and reports whether each auto-backup flag is set.
 */
package com.cyviren.compass.cloudimage.helper

import com.cyviren.compass.BaseActivity
import com.cyviren.compass.backup.albumbackup.AlbumBackupConfig
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class BackupForAnalyzeRepo {

    /**
     * Created on first use and shared by all four methods.
     */
    private val albumBackupOption: AlbumBackupConfig by lazy {
        AlbumBackupConfig()
    }

    fun startPhotoBackup(activity: BaseActivity) {
        // The flag is set before the backup is started.
        albumBackupOption.setPhotoAutoBackup(true)
        DriveContext.startBackupPhoto(activity)
    }

    fun startVideoBackup(activity: BaseActivity) {
        albumBackupOption.setVideoAutoBackup(true)
        DriveContext.startBackupVideo(activity)
    }

    fun isPhotoBackupEnabled(): Boolean {
        return albumBackupOption.isPhotoAutoBackup()
    }

    fun isVideoBackupEnabled(): Boolean {
        return albumBackupOption.isVideoAutoBackup()
    }
}
