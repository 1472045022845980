/*
 * Front for the photo backup service: each operation only constructs a command task that names
 * PhotoBackupServiceInfo by simple class name and carries the application context, so any effect
 * comes from that task's constructor. The shared notifier is reset and registered before a stop,
 * and registered before the switch is set. The IfEnabled helpers act only when AlbumBackupConfig
 * reports photo auto backup on. enableAnonymousBackup turns backup on once, from a one-shot
 * ConfigManager2 flag.
 */
package com.cyviren.compass.backup.album;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jaldevel.drive.kernel.architecture.config.ConfigManager2;
import com.cyviren.compass.backup.BackupListenerTask;
import com.cyviren.compass.backup.BackupNotifier;
import com.cyviren.compass.backup.CancelBackupTask;
import com.cyviren.compass.backup.IBackupListener;
import com.cyviren.compass.backup.IMediaBackupManageable;
import com.cyviren.compass.backup.PauseBackupTask;
import com.cyviren.compass.backup.RegisterListenerTask;
import com.cyviren.compass.backup.ResumeBackupTask;
import com.cyviren.compass.backup.SetWifiOnlyTask;
import com.cyviren.compass.backup.StartBackupTask;
import com.cyviren.compass.backup.StopBackupTask;
import com.cyviren.compass.backup.albumbackup.AlbumBackupConfig;

public class PhotoBackupManager implements IMediaBackupManageable {
    private final Context context;
    /**
     * Notifier reused across calls; stopBackup and setEnabled register this same instance.
     */
    private BackupNotifier backupNotifier = new BackupNotifier();

    public PhotoBackupManager(@NonNull Context context) {
        // Keeps the application context, so the manager does not hold on to the caller's Activity
        // or Service.
        this.context = context.getApplicationContext();
    }

    @Override
    public void startBackup() {
        new StartBackupTask(PhotoBackupServiceInfo.class.getSimpleName(), context);
    }

    @Override
    public void pauseBackup() {
        new CancelBackupTask(PhotoBackupServiceInfo.class.getSimpleName(), context);
    }

    @Override
    public void addListener(IBackupListener listener) {
        new BackupListenerTask(PhotoBackupServiceInfo.class.getSimpleName(), context, listener);
    }

    @Override
    public void stopBackup() {
        // Resets the notifier with a zero count before it is registered and the stop is issued.
        backupNotifier.onStart(0);
        new RegisterListenerTask(PhotoBackupServiceInfo.class.getSimpleName(), context, backupNotifier);
        new StopBackupTask(PhotoBackupServiceInfo.class.getSimpleName(), context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeListener(IBackupListener listener) {
        new RegisterListenerTask(PhotoBackupServiceInfo.class.getSimpleName(), context, listener);
    }

    /**
     * 照片自动备份开启时停止备份.
     */
    public void restartIfEnabled() {
        if (new AlbumBackupConfig().isPhotoAutoBackup()) {
            stopBackup();
        }
    }

    /**
     * 设置备份开关.
     *
     * @param isOpen 开启true or 关闭false
     */
    @Override
    public void setEnabled(boolean isOpen) {
        // The notifier is attached before the switch task, so it is in place when the switch
        // change is sent.
        new BackupListenerTask(PhotoBackupServiceInfo.class.getSimpleName(), context, backupNotifier);
        new SetWifiOnlyTask(PhotoBackupServiceInfo.class.getSimpleName(), context, isOpen);
    }

    @Override
    public void resumeBackup() {
        new ResumeBackupTask(PhotoBackupServiceInfo.class.getSimpleName(), context);
    }

    @Override
    public void cancelBackup() {
        new PauseBackupTask(PhotoBackupServiceInfo.class.getSimpleName(), context);
    }

    /**
     * 照片自动备份开启时取消备份.
     */
    public void cancelIfEnabled() {
        if (new AlbumBackupConfig().isPhotoAutoBackup()) {
            this.cancelBackup();
        }
    }

    /**
     * Returns at once unless the flag is set. Otherwise it turns photo auto backup on, schedules
     * the media diff, marks album backup as opened, drops the flag, broadcasts observer
     * registration and enables backup.
     */
    public void enableAnonymousBackup() {
        String key = "KEY_ANONYMOUS_ALBUM_BACKUP_OPEN";
        if (!ConfigManager2.getInstance().getBoolean(key, false)) {
            return;
        }
        new AlbumBackupConfig().setPhotoAutoBackup(true);
        MediaDiffScheduler.schedule();
        AlbumBackupNoticeHelper.markAlbumBackupOpened();
        // Removing the key makes this one-shot: a later call reads false and returns early. The
        // commit is asynchronous, so the removal may not be on disk yet when this method returns.
        ConfigManager2.getInstance().remove(key);
        ConfigManager2.getInstance().asyncCommit();
        AlbumObserverRegistrar.sendRegisterBroadcast();

        setEnabled(true);
    }

    /**
     * 启动备份.
     */
    public void startIfEnabled() {
        if (new AlbumBackupConfig().isPhotoAutoBackup()) {
            this.setEnabled(true);
        }
    }
}
