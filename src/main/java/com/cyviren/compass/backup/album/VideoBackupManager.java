/*
 * Front for the video backup service, shaped like the photo manager: each call constructs one
 * command task that names VideoBackupServiceInfo by simple class name. The IfEnabled helpers check
 * AlbumBackupConfig's video auto backup flag. The context is kept as passed, and restartIfEnabled
 * goes through cancelBackup rather than stopBackup.
 */
package com.cyviren.compass.backup.album;

import android.content.Context;

import com.cyviren.compass.backup.BackupNotifier;
import com.cyviren.compass.backup.BackupListenerTask;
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

/*
 * 视频备份管理类
 * 备份的开关以及启动备份等其他功能管理
 */

public class VideoBackupManager implements IMediaBackupManageable {
    private final Context context;
    /**
     * Notifier reused across calls; stopBackup and setEnabled register this same instance.
     */
    private BackupNotifier backupHelper = new BackupNotifier();

    /**
     * 构造函数.
     * @param context 上下文
     */
    public VideoBackupManager(Context context) {
        // Stored as given, whereas PhotoBackupManager keeps the application context.
        this.context = context;
    }

    @Override
    public void startBackup() {
        new StartBackupTask(VideoBackupServiceInfo.class.getSimpleName(), context);
    }

    @Override
    public void pauseBackup() {
        new CancelBackupTask(VideoBackupServiceInfo.class.getSimpleName(), context);
    }

    @Override
    public void addListener(IBackupListener listener) {
        new BackupListenerTask(VideoBackupServiceInfo.class.getSimpleName(), context, listener);
    }

    @Override
    public void stopBackup() {
        // Resets the notifier with a zero count before it is registered and the stop is issued.
        backupHelper.onStart(0);
        new RegisterListenerTask(VideoBackupServiceInfo.class.getSimpleName(), context, backupHelper);
        new StopBackupTask(VideoBackupServiceInfo.class.getSimpleName(), context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeListener(IBackupListener listener) {
        new RegisterListenerTask(VideoBackupServiceInfo.class.getSimpleName(), context, listener);
    }

    /**
     * 视频自动备份开启时取消备份.
     */
    public void restartIfEnabled() {
        // Routes to cancelBackup, so a PauseBackupTask is issued and the notifier is neither reset
        // nor registered.
        if (new AlbumBackupConfig().isVideoAutoBackup()) {
            cancelBackup();
        }
    }

    /**
     * 设置备份开关.
     *
     * @param isOpen 开启true or 关闭false
     */
    @Override
    public void setEnabled(boolean isOpen) {
        // The notifier is attached before the switch task is constructed.
        new BackupListenerTask(VideoBackupServiceInfo.class.getSimpleName(), context, backupHelper);
        new SetWifiOnlyTask(VideoBackupServiceInfo.class.getSimpleName(), context, isOpen);
    }

    @Override
    public void resumeBackup() {
        new ResumeBackupTask(VideoBackupServiceInfo.class.getSimpleName(), context);
    }

    @Override
    public void cancelBackup() {
        new PauseBackupTask(VideoBackupServiceInfo.class.getSimpleName(), context);
    }

    /**
     * 启动备份.
     */
    public void startIfEnabled() {
        if (new AlbumBackupConfig().isVideoAutoBackup()) {
            this.setEnabled(true);
        }
    }
}
