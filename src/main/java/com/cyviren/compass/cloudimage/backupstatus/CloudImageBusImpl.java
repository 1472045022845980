/*
 * Exposes the shared backup status LiveData through getCountLiveData, first wiring the photo and
 * video backup managers to listeners that post into it. Each call builds one AlbumBackupConfig
 * shared by both listeners, creates new manager instances, registers a fresh listener on each, and
 * then returns the same BackupStatusHolder LiveData.
 */
package com.cyviren.compass.cloudimage.backupstatus;

import androidx.lifecycle.LiveData;

import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.backup.album.PhotoBackupManager;
import com.cyviren.compass.backup.album.VideoBackupManager;
import com.cyviren.compass.backup.albumbackup.AlbumBackupConfig;
import com.cyviren.compass.cloudimage.bus.ICloudImageBus;

import org.jetbrains.annotations.NotNull;

/**
 * 图片云相册同步状态消息总线
 *
 */
public final class CloudImageBusImpl implements ICloudImageBus {

    @NotNull
    @Override
    public LiveData<Integer> getCountLiveData() {
        AlbumBackupConfig albumBackupConfig = new AlbumBackupConfig();

        new PhotoBackupManager(BaseApplication.getInstance()).addListener(new PhotoBackupListener(albumBackupConfig));

        new VideoBackupManager(BaseApplication.getInstance()).addListener(new PhotoCheckListener(albumBackupConfig));
        return BackupStatusHolder.getStatusLiveData();
    }

}
