/*
 * Listens to backup events and posts a backup-finished notification when its conditions hold.
 * onError stores the first errno seen since the last reset in backupCount. onStart then calls
 * showBackupFinishNotice, which notifies only when that value is at least 10 and the app is in the
 * background, and resets it to -1. onStart also disables photo notification and resets the count
 * in BackupNotificationManager, while onError and onCancel re-enable it and update the count.
 * bindManageable supplies the manager that onStart detaches this listener from.
 */
package com.cyviren.compass.backup;

import android.content.Context;

import com.jaldevel.drive.kernel.BaseShellApplication;
import com.cyviren.compass.ActivityLifecycleManager;
import com.cyviren.compass.backup.ui.BackupNotificationManager;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.util.NotificationHelper;

import java.lang.ref.WeakReference;

/**
 * 备份监听，满足条件时显示备份完成的推送通知
 */
public class BackupNotifier implements IBackupListener {
    /**
     * -1 means no value recorded since the last reset; it fails the at-least-10 check, so no
     * notice is shown.
     */
    private int backupCount = -1;
    private WeakReference<IMediaBackupManageable> manageableRef;

    private BackupNotificationManager backupStats;

    private void showBackupFinishNotice() {
        if (backupCount < 10) { // 备份个数至少10个才推送显示
            return;
        }

        if (ActivityLifecycleManager.isForeground()) { // app 在前台不显示推送
            return;
        }

        // 重置备份计数
        backupCount = -1;

        Context context = BaseShellApplication.getInstance();
        String content = context.getString(2132279618);

        StatisticsReporter.reportEvent("background_backup_finish_push_show");

        NotificationHelper.showBackupFinishNotification(context, content);
    }

    public BackupNotifier() {
        backupStats = BackupNotificationManager.getInstance();
    }

    @Override
    public void onStart(int type) {
        backupStats.disablePhotoNotification();
        backupStats.resetCount(3301);
        StatisticsReporter.reportEvent("background_backup_times");

        showBackupFinishNotice();

        // After its first onStart, the listener removes itself from the bound manager and clears
        // the weak reference, so later onStart calls skip this block.
        if (manageableRef != null && manageableRef.get() != null) {
            manageableRef.get().removeListener(BackupNotifier.this);
            manageableRef.clear();
        }
    }

    @Override
    public void onProgress(int total, int current, int progress) {
    }

    @Override
    public void onError(int errno) {
        // Only the first errno after a reset is kept; later errors leave backupCount unchanged
        // until a shown notice resets it to -1.
        if (backupCount == -1) {
            backupCount = errno;
        }

        backupStats.enablePhotoNotification();
        backupStats.updateCount(errno, 3301);
    }

    @Override
    public void onCancel(int errno) {
        backupStats.enablePhotoNotification();
        backupStats.updateCount(errno, 3301);
    }

    @Override
    public void onFinish() {
    }

    public void bindManageable(IMediaBackupManageable manageable) {
        manageableRef = new WeakReference<>(manageable);
    }
}
