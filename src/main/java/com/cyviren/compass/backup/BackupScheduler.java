/*
 * Watches the photo and video media stores through observers that share one Handler. Each
 * MediaChangeObserver gets that handler and a code, 1 for photo and 2 for video, matching the
 * cases in SchedulerHandler that lead to the photo and video run methods. The start methods create
 * and register an observer only when none exists. The stop methods unregister and clear it, so
 * repeated calls never register twice.
 */
package com.cyviren.compass.backup;

import android.os.Handler;
import android.os.Message;

import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.backup.album.AlbumBackupNoticeHelper;
import com.cyviren.compass.backup.album.MediaChangeObserver;
import com.cyviren.compass.backup.album.MediaDiffScheduler;
import com.cyviren.compass.backup.album.PhotoBackupManager;
import com.cyviren.compass.backup.album.PhotoBackupQuery;
import com.cyviren.compass.backup.album.VideoBackupManager;
import com.cyviren.compass.backup.album.VideoBackupQuery;
import com.cyviren.compass.backup.albumbackup.AlbumBackupConfig;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;

/**
 * 备份任务
 */
public class BackupScheduler {

    /**
     * Handler's no-argument constructor binds to the Looper of the constructing thread, so the
     * scheduler must be created on a Looper thread such as the main thread.
     */
    private SchedulerHandler handler = new SchedulerHandler();

    private MediaChangeObserver photoBackupTask;

    private MediaChangeObserver videoBackupTask;

    public BackupScheduler() {

    }

    private static void handlePhotoMessage() {
        runPhotoBackup();
    }

    private static void handleVideoMessage() {
        runVideoBackup();
    }

    /**
     * A media diff is scheduled on every change. When photo auto backup is off, only the backup
     * notification helper runs and the manager is left alone.
     */
    private static void runPhotoBackup() {
        MediaDiffScheduler.schedule();
        AlbumBackupConfig config = new AlbumBackupConfig();
        if (!config.isPhotoAutoBackup()) {
            AlbumBackupNoticeHelper.showBackupNotificationIfNeeded();
            return;
        }
        final boolean isHandBackup = ConfigManager3.getInstance().getBoolean("backup_stop_by_hand");
        if (!isHandBackup) {
            new PhotoBackupManager(BaseApplication.getInstance2()).setEnabled(false);
        }
    }

    private static void runVideoBackup() {
        MediaDiffScheduler.schedule();
        AlbumBackupConfig config = new AlbumBackupConfig();
        if (!config.isVideoAutoBackup()) {
            return;
        }
        // The manager is touched only when backup was not stopped by hand.
        final boolean isHandBackup = ConfigManager3.getInstance().getBoolean("backup_stop_by_hand");
        if (!isHandBackup) {
            new VideoBackupManager(BaseApplication.getInstance2()).setEnabled(false);
        }
    }

    public void startPhotoTask() {
        if (photoBackupTask == null) {
            photoBackupTask = new MediaChangeObserver(PhotoBackupQuery.PhotoData.CONTENT_URI, handler,
                    1);

            photoBackupTask.register();
        }
    }

    public void startVideoTask() {
        if (videoBackupTask == null) {
            videoBackupTask = new MediaChangeObserver(VideoBackupQuery.VideoData.CONTENT_URI, handler,
                    2);
            videoBackupTask.register();
        }
    }

    public void startAllTasks() {
        startPhotoTask();
        startVideoTask();
    }

    public void stopAllTasks() {
        stopPhotoTask();
        stopVideoTask();
    }

    public void stopPhotoTask() {
        if (photoBackupTask != null) {
            photoBackupTask.unregister();
            photoBackupTask = null;
        }
    }

    public void stopVideoTask() {
        if (videoBackupTask != null) {
            videoBackupTask.unregister();
            videoBackupTask = null;
        }
    }

    private static class SchedulerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handlePhotoMessage();
                    break;
                case 2:
                    handleVideoMessage();
                    break;
                default:
                    break;
            }
            // Drops any later messages with the same code still queued, so a burst of media
            // changes is handled once.
            removeMessages(msg.what);
            super.handleMessage(msg);
        }
    }
}
