/*
 * Reacts to storage mount and unmount events by checking, on a BaseAsyncTask, whether the transfer
 * tasks are runnable, active or cancelled. FlowAlertManager then decides from that result whether
 * TransferTaskManager stops or starts its tasks. After either branch, the photo and video backups
 * are scheduled to start after a one second delay unless the user stopped backup by hand.
 */
package com.cyviren.compass.service;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.jaldevel.drive.kernel.android.util.monitor.StorageStatusMonitor;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.architecture.net.BaseAsyncTask;
import com.jaldevel.drive.kernel.system.device.info.DeviceState;
import com.jaldevel.drive.kernel.system.device.info.StorageStateUtils;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.backup.album.PhotoBackupManager;
import com.cyviren.compass.backup.album.VideoBackupManager;
import com.cyviren.compass.ui.manager.FlowAlertManager;

public class StorageStateListener implements StorageStatusMonitor.StateChangeListener {
    private final TransferTaskManager backupController;
    private final Context context;
    /**
     * Source of the three task flags that the background check combines.
     */
    private final ITaskActivable taskActivable;

    public StorageStateListener(ITaskActivable taskActivable, TransferTaskManager controller, Context context) {
        this.taskActivable = taskActivable;
        this.backupController = controller;
        this.context = context;
    }

    /**
     * With mounted set to true, this waits 1000 ms on a Handler bound to the calling thread's
     * looper, then starts both photo and video backup.
     */
    private void scheduleBackup(boolean mounted) {
        if (mounted) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is read when the delayed task runs rather than when it is posted,
                    // so a manual stop set within the 1000 ms still prevents the start.
                    if (!ConfigManager3.getInstance().getBoolean("backup_stop_by_hand")) {
                        //仅在用户自动备份未被取消的情况下去启动备份进程
                        new PhotoBackupManager(BaseApplication.getInstance2()).startBackup();
                        new VideoBackupManager(BaseApplication.getInstance2()).startBackup();
                    }
                }
            }, 1000);
        } else {
            DeviceState storageState = DeviceState.of(context);
            if (storageState.isWifiConnected() || storageState.isMobileConnected()) {
                if (!ConfigManager3.getInstance().getBoolean("backup_stop_by_hand")) {
                    //仅在用户自动备份未被取消的情况下去启动备份进程
                    new PhotoBackupManager(BaseApplication.getInstance2()).startBackup();
                    new VideoBackupManager(BaseApplication.getInstance2()).startBackup();
                }
            } else {
                new PhotoBackupManager(BaseApplication.getInstance2()).stopBackup();
            }
        }
    }

    @Override
    public void onMounted() {
        // Both callbacks check the current external storage state instead of trusting the event.
        // An unmount callback still starts the check while storage reports MEDIA_MOUNTED, and a
        // mount callback does nothing if storage is not mounted.
        if (Environment.MEDIA_MOUNTED.equals(StorageStateUtils.getExternalStorageState())) {
            new BackupTask().execute();
        }
    }

    @Override
    public void onUnmounted() {
        if (Environment.MEDIA_MOUNTED.equals(StorageStateUtils.getExternalStorageState())) {
            new BackupTask().execute();
        }
    }

    private class BackupTask extends BaseAsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // all three states are queried before combining
            boolean runnable = taskActivable.isRunnable();
            boolean active = taskActivable.isActive();
            boolean cancelled = taskActivable.isCancelled();
            // True when any flag holds; for example, runnable false, active false and cancelled
            // true still gives true.
            return runnable || active || cancelled;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // When an alert is needed, transfers stop only if shouldStopTransfer also agrees for
            // the same result; when no alert is needed, the controller starts its tasks.
            if (FlowAlertManager.getInstance().isFlowAlertNeeded(result)) {
                if (FlowAlertManager.getInstance().shouldStopTransfer(result)) {
                    backupController.stop(context);
                }
            } else {
                backupController.startTasks();
            }

            // Runs after whichever branch was taken, so the delayed backup start follows every
            // check.
            scheduleBackup(true);
        }
    }
}
