/*
 * Runs as a WorkManager job that drives pending photo and video backups while the job is active.
 * doWork reports analytics, checks the backup config and task counts from BackupTaskDao, and
 * registers a listener on the enabled backup managers. It then blocks on a one-count latch for up
 * to two hours. Listener callbacks call onPeerDone, which releases the latch when no tasks are
 * waiting, when the job is stopped, or when 50 more tasks have succeeded today than at the start.
 * onStopped restarts both managers, removes the listeners and releases the latch.
 */
package com.cyviren.compass.backup.work;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.backup.album.PhotoBackupManager;
import com.cyviren.compass.backup.album.MediaDiffScheduler;
import com.cyviren.compass.backup.album.VideoBackupManager;
import com.cyviren.compass.backup.album.WeakBackupListener;
import com.cyviren.compass.backup.albumbackup.AlbumBackupConfig;
import com.cyviren.compass.backup.provider.BackupTaskDao;
import com.cyviren.compass.base.EventTracker;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.ui.MainActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class IdleBackupWorker extends AbBackgroundWorker {

    /**
     * Created in doWork only when tasks are waiting, and released by onPeerDone or onStopped.
     */
    private CountDownLatch completionLatch;

    private PhotoBackupManager albumBackup;

    private VideoBackupManager videoBackup;

    /**
     * Today's success count taken at the start of doWork; it is the baseline for the 50-task
     * threshold in onPeerDone.
     */
    private int successCount = 0;

    private AlbumBackupConfig backupConditions;

    private BackupTaskDao backupProvider;

    private BackupStatusListener taskListener;

    public IdleBackupWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        albumBackup = new PhotoBackupManager(context);
        taskListener = new BackupStatusListener(this);
        videoBackup = new VideoBackupManager(context);
        backupConditions = new AlbumBackupConfig();
        backupProvider = new BackupTaskDao(Account.instance.getSecretKey());
    }

    /**
     * Returns the number of tasks completed today, or -1 when the query gives no cursor; the
     * cursor is closed after counting.
     */
    private int getSuccessCount() {
        Cursor cursor = backupProvider.queryTodayTasks();
        int result = -1;
        if (cursor != null) {
            result = cursor.getCount();
            cursor.close();
        }
        return result;
    }

    private int getWaitingCount() {
        Cursor cursor = backupProvider.queryPendingTasks();
        int result = -1;
        if (cursor != null) {
            result = cursor.getCount();
            cursor.close();
        }
        return result;
    }

    // 无待备份任务、任务已停止，或本次新增成功数达到50时结束等待
    private void onPeerDone(final int state) {
        String stateLog = "markPeerDone:" + state;
        try {
            int waitCount = getWaitingCount();
            if (waitCount <= 0 || isStopped()) {
                completionLatch.countDown();
                String countLog = "markPeerDone count:" + waitCount;
                return;
            }
            int successCount = getSuccessCount();
            // The local successCount shadows the field, so the baseline is read as
            // this.successCount. Example: baseline 120 and current 170 give a difference of 50, so
            // the wait ends; a result of -1 also ends it.
            if (successCount - this.successCount >= 50 || successCount < 0) {
                completionLatch.countDown();
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private void unregisterListeners() {
        // Removal checks the current config again, using the same conditions doWork used when
        // adding the listener.
        if (backupConditions.isPhotoBackupEnabled()) {
            albumBackup.removeListener(taskListener);
        }
        if (backupConditions.isVideoBackupEnabled()) {
            videoBackup.removeListener(taskListener);
        }
    }

    private void sendKeepActiveBroadcast() {
        Intent intent = new Intent("action_keep_active_notification");
        LocalBroadcastManager.getInstance(BaseApplication.getInstance2()).sendBroadcast(intent);
    }

    private boolean isFirstAttempt() {
        String attemptLog = "doWork getRunAttemptCount:" + this.getRunAttemptCount();
        // The first run has an attempt count of 0; after one retry the count is 1 and this returns
        // false.
        return this.getRunAttemptCount() < 1;
    }

    @NonNull
    @Override
    public Result doWork() {
        boolean alreadyLaunched = MainActivity.hasAlreadyLaunched();
        String startLog = "doWork start:" + alreadyLaunched;
        Bundle bundle = new Bundle();
        bundle.putString("os_model", Build.MODEL);
        bundle.putString("os_brand", Build.BRAND);
        bundle.putInt("os_version", Build.VERSION.SDK_INT);
        // The invoke event is reported only when the main activity has not launched yet.
        if (!alreadyLaunched) {
            StatisticsReporter.reportEventWithParams("idle_backup_invoke_show", bundle);
        }
        sendKeepActiveBroadcast();
        EventTracker.trackEvent("job_schedule");
        // When backup is disabled, or either count query fails, the job ends as successful without
        // a retry.
        if (!backupConditions.isBackupEnabled()) {
            return Result.success();
        }
        int waitingCount = getWaitingCount();
        successCount = getSuccessCount();

        if (waitingCount == -1 || successCount == -1) {
            return Result.success();
        }

        String countLog = "doWork waitBackupCursor count:" + waitingCount + " successBackupCursor count:" + successCount;

        // With nothing waiting, the first attempt schedules a media diff scan if photo or video
        // backup is on, then asks WorkManager to retry. A later attempt simply succeeds.
        if (waitingCount <= 0) {
            if (!this.isFirstAttempt()) {
                return Result.success();
            } else {
                if (backupConditions.isPhotoBackupEnabled() || backupConditions.isVideoBackupEnabled()) {
                    MediaDiffScheduler.schedule();
                }
                return ListenableWorker.Result.retry();
            }
        }
        StatisticsReporter.reportEventWithParams("idle_backup_invoke_success", bundle);
        // The latch must exist before the listeners are added, because a callback may arrive right
        // after addListener and call countDown.
        completionLatch = new CountDownLatch(1);
        long startMillis = System.currentTimeMillis();
        if (backupConditions.isPhotoBackupEnabled()) {
            albumBackup.addListener(taskListener);
            albumBackup.cancelIfEnabled();
        }

        if (backupConditions.isVideoBackupEnabled()) {
            videoBackup.addListener(taskListener);
            videoBackup.restartIfEnabled();
        }

        try {
            // The boolean result is ignored, so a two-hour timeout follows the same reporting path
            // as a release.
            completionLatch.await(2, TimeUnit.HOURS);
            long runMillis = System.currentTimeMillis() - startMillis;
            String endLog = "doWork end:" + runMillis;
            StatisticsReporter.reportEventValue("work_manager_backup_run_time", String.valueOf(runMillis));
            // isIgnoringBatteryOptimizations exists from API 23, so devices below API 23 are
            // reported as not in the plan.
            if (Build.VERSION.SDK_INT >= 23) {
                PowerManager powerManager = (PowerManager) getApplicationContext().
                        getSystemService(Context.POWER_SERVICE);
                if (powerManager != null &&
                        powerManager.isIgnoringBatteryOptimizations(getApplicationContext().getPackageName())) {
                    StatisticsReporter.reportEventValue("power_saving_plan_joined_backup_time", String.valueOf(runMillis));
                } else {
                    StatisticsReporter.reportEventValue("power_saving_plan_unjoin_backup_time", String.valueOf(runMillis));
                }
            } else {
                StatisticsReporter.reportEventValue("power_saving_plan_unjoin_backup_time", String.valueOf(runMillis));
            }
        } catch (InterruptedException e) {
            // An interrupted wait still returns success; the finally block removes the listeners
            // on every exit path.
            return Result.success();
        } finally {
            unregisterListeners();
        }
        return Result.success();
    }

    @Override
    public void onStopped() {
        super.onStopped();
        // When the system stops the job, both managers are started again outside the worker before
        // the listeners are removed.
        albumBackup.startBackup();
        videoBackup.startBackup();
        unregisterListeners();
        // No callback reaches onPeerDone once the listeners are gone, so the wait ends here.
        if (completionLatch != null) {
            completionLatch.countDown();
        }
    }

    /**
     * Holds the worker through WeakBackupListener, which passes the owner into each callback. Both
     * callbacks forward to onPeerDone, and a task change passes -1 as the state.
     */
    private static class BackupStatusListener extends WeakBackupListener<IdleBackupWorker> {

        public BackupStatusListener(IdleBackupWorker owner) {
            super(owner);
        }

        @Override
        protected void onBackupTaskChanged(IdleBackupWorker owner, int availableTaskId) {
            String changeLog = "onBackupTaskChanged:" + availableTaskId;
            owner.onPeerDone(-1);
        }

        @Override
        protected void onStatusChanged(IdleBackupWorker owner, int state) {
            String stateLog = "onStatusChanged state:" + state;
            owner.onPeerDone(state);
        }
    }

}
