/*
 * Applies the same status mapping as PhotoBackupListener, but CloudImageBusImpl registers it on
 * the video backup manager. With photo auto backup on, start and progress post 4, finish posts 1,
 * and error and cancel post 3; with it off, every callback posts 5. Because both listeners write
 * identical codes to one LiveData, observers cannot tell which manager sent a value.
 */
package com.cyviren.compass.cloudimage.backupstatus;

import com.cyviren.compass.backup.IBackupListener;
import com.cyviren.compass.backup.albumbackup.AlbumBackupConfig;

public final class PhotoCheckListener implements IBackupListener {
     /**
      * Read again on each event, so the posted code reflects the setting at event time, not at
      * registration.
      */
     final AlbumBackupConfig albumBackupConfig;

     PhotoCheckListener(AlbumBackupConfig albumBackupConfig) {
        this.albumBackupConfig = albumBackupConfig;
    }

    @Override
    public void onStart(int total) {
        if (albumBackupConfig.isPhotoAutoBackup()) {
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
        // Each progress tick posts 4 again, and LiveData notifies observers even when the value
        // repeats.
        if (albumBackupConfig.isPhotoAutoBackup()) {
            BackupStatusHolder.getStatusLiveData().postValue(4);
        } else {
            BackupStatusHolder.getStatusLiveData().postValue(5);
        }
    }
}
