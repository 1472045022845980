/*
 * Turns backup lifecycle callbacks into integer status codes posted to BackupStatusHolder's
 * LiveData. With photo auto backup enabled, start and progress post 4, finish posts 1, and error
 * and cancel post 3. With it disabled, every callback posts 5.
 */
package com.cyviren.compass.cloudimage.backupstatus;

import com.cyviren.compass.backup.IBackupListener;
import com.cyviren.compass.backup.albumbackup.AlbumBackupConfig;

/**
 * 备份进度监听，更新状态通知
 *
 */
public final class PhotoBackupListener implements IBackupListener {
     /**
      * The config is queried on every callback rather than read once at construction, so toggling
      * the setting changes the very next posted code; CloudImageBusImpl passes this same instance
      * to the PhotoCheckListener.
      */
     final AlbumBackupConfig albumBackupConfig;

     PhotoBackupListener(AlbumBackupConfig albumBackupConfig) {
        this.albumBackupConfig = albumBackupConfig;
    }

    @Override
    public void onStart(int total) {
        if (albumBackupConfig.isPhotoAutoBackup()) {
            // postValue may be called off the main thread, and if several values are posted before
            // the main thread dispatches, observers receive only the last one.
            BackupStatusHolder.getStatusLiveData().postValue(4);
        } else {
            BackupStatusHolder.getStatusLiveData().postValue(5);
        }

    }

    @Override
    public void onFinish() {
        if (albumBackupConfig.isPhotoAutoBackup()) {
            BackupStatusHolder.getStatusLiveData().postValue(1);
        } else {
            BackupStatusHolder.getStatusLiveData().postValue(5);
        }

    }

    @Override
    public void onError(int status) {
        if (albumBackupConfig.isPhotoAutoBackup()) {
            BackupStatusHolder.getStatusLiveData().postValue(3);
        } else {
            BackupStatusHolder.getStatusLiveData().postValue(5);
        }
    }

    @Override
    public void onCancel(int status) {
        if (albumBackupConfig.isPhotoAutoBackup()) {
            BackupStatusHolder.getStatusLiveData().postValue(3);
        } else {
            BackupStatusHolder.getStatusLiveData().postValue(5);
        }

    }

    @Override
    public void onProgress(int max, int progress, int finish) {
        if (albumBackupConfig.isPhotoAutoBackup()) {
            BackupStatusHolder.getStatusLiveData().postValue(4);
        } else {
            BackupStatusHolder.getStatusLiveData().postValue(5);
        }
    }
}
