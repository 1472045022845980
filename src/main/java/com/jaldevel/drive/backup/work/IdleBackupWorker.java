/*
 * Runs an album backup pass as WorkManager work, holding its thread until the pass has made enough
 * progress, ends, is stopped or two hours pass. doWork records launch and device events, sends a
 * keep-active broadcast, and exits early when the date period is invalid, a count cursor is
 * missing or nothing is pending. Otherwise it keeps a baseline success count, registers one shared
 * listener with the enabled photo and video managers, starts them and waits on a one-shot latch.
 * Listener callbacks reach onBackupProgress, which re-counts items to decide when to release the
 * latch; onStopped releases it as well.
 */
package com.jaldevel.drive.backup.work;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkerParameters;

import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.backup.album.AlbumBackupCallback;
import com.jaldevel.drive.backup.album.AlbumBackupHelper;
import com.jaldevel.drive.backup.album.PhotoBackupManager;
import com.jaldevel.drive.backup.album.VideoBackupManager;
import com.jaldevel.drive.backup.albumbackup.AlbumBackupConfig;
import com.jaldevel.drive.backup.provider.BackupCursorProvider;
import com.jaldevel.drive.base.BaseTracker;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.ui.MainActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class IdleBackupWorker extends AbBackgroundWorker {

    private static final String TAG = "IdleBackupWorker";

    /**
     * Longest wait on the latch: two hours, or 7,200,000 ms. After that, doWork logs the run time
     * and returns success without stopping the managers.
     */
    private static final long BACKUP_FINISH_TIME = TimeUnit.HOURS.toMillis(2);

    //新增成功备份数达到该值时结束等待
    private final static int THRESHOLD_BACKUP_COUNT = 50;

    /**
     * Supplies the date-period check and the photo and video enable switches read by doWork and
     * removeBackupListeners.
     */
    private AlbumBackupConfig backupPolicy;

    private PhotoBackupManager mPhotoBackupManager;

    private VideoBackupManager videoBackupManager;

    /**
     * One-shot latch created per doWork run before any backup starts; it stays null until then,
     * which is why onStopped checks it.
     */
    private CountDownLatch backupLatch;

    /**
     * A single listener is shared by both managers, so progress from either one reaches
     * onBackupProgress.
     */
    private BackupStatusListener statusListener;

    /**
     * Bound to the account session that is current when the worker is constructed; it gives the
     * pending and succeeded cursors.
     */
    private BackupCursorProvider cursorProvider;

    /**
     * Baseline success count taken in doWork before backups start; onBackupProgress measures new
     * successes against it.
     */
    private int successBackupCount = 0;

    public IdleBackupWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
        mPhotoBackupManager = new PhotoBackupManager(appContext);
        statusListener = new BackupStatusListener(this);
        videoBackupManager = new VideoBackupManager(appContext);
        backupPolicy = new AlbumBackupConfig();
        cursorProvider = new BackupCursorProvider(AccountManager.AccountSession.getCurrentSession());
    }

    @NonNull
    @Override
    public Result doWork() {
        boolean alreadyLaunched = MainActivity.hasAlreadyLaunched();
        DebugLog.d(TAG, "doWork start:" + alreadyLaunched);

        Bundle params = new Bundle();
        params.putString("os_model", Build.MODEL);
        params.putString("os_brand", Build.BRAND);
        params.putInt("os_version", Build.VERSION.SDK_INT);

        // Only a run made before the main activity has launched logs the invoke-show event; both
        // invoke events carry model, brand and SDK level.
        if (!alreadyLaunched) {
            StatisticsLogger.logEvent("idle_backup_invoke_show", params);
        }

        // Sent on every run, before any early exit.
        sendKeepActiveBroadcast();

        BaseTracker.trackEvent("job_schedule");

        // Outside the allowed date period the run ends as success, so this run is not retried.
        if (!backupPolicy.isValidDatePeriod()) {
            DebugLog.d(TAG, "doWork inValidDatePeriod");
            return Result.success();
        }

        // A count of -1 means that cursor came back null; either missing count ends the run as
        // success without backing up.
        int waitBackupCount = getWaitBackupCount();
        successBackupCount = getSuccessBackupCount();
        if (waitBackupCount == -1 || successBackupCount == -1) {
            return Result.success();
        }

        DebugLog.d(TAG, "doWork waitBackupCursor count:" +
                waitBackupCount + " successBackupCursor count:" +
                successBackupCount);

        // Nothing pending: the first run (attempt count 0) resets backup state when either type is
        // enabled and asks for one retry; the retried run has attempt count 1, so canRetry fails
        // and it ends as success.
        if (waitBackupCount <= 0) {
            if (!canRetry()) {
                return Result.success();
            }

            if (backupPolicy.isPhotoBackupEnabled() || backupPolicy.isVideoBackupEnabled()) {
                AlbumBackupHelper.resetBackupState();
            }

            return Result.retry();
        }

        StatisticsLogger.logEvent("idle_backup_invoke_success", params);

        backupLatch = new CountDownLatch(1);

        long startTime = System.currentTimeMillis();

        // Each enabled manager gets the listener before startBackup, so callbacks fired while
        // starting already reach this worker.
        if (backupPolicy.isPhotoBackupEnabled()) {
            mPhotoBackupManager.addBackupListener(statusListener);
            mPhotoBackupManager.startBackup();
        }

        if (backupPolicy.isVideoBackupEnabled()) {
            videoBackupManager.addBackupListener(statusListener);
            videoBackupManager.startBackup();
        }

        try {
            // A timeout makes await return false, which is ignored, so a timed-out run takes the
            // same logging path as a released one.
            backupLatch.await(BACKUP_FINISH_TIME, TimeUnit.MILLISECONDS);
            long runTimeMillis = System.currentTimeMillis() - startTime;
            DebugLog.d(TAG, "doWork end:" + runTimeMillis);
            StatisticsLogger.logEventValue("work_manager_backup_run_time",
                    String.valueOf(runTimeMillis));

            // Run time goes to the joined event only on API 23+ with the app exempt from battery
            // optimizations; older devices always use the unjoin event.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(
                        Context.POWER_SERVICE);
                if (powerManager != null && powerManager.isIgnoringBatteryOptimizations(
                        getApplicationContext().getPackageName())) {
                    StatisticsLogger.logEventValue("power_saving_plan_joined_backup_time",
                            String.valueOf(runTimeMillis));
                } else {
                    StatisticsLogger.logEventValue("power_saving_plan_unjoin_backup_time",
                            String.valueOf(runTimeMillis));
                }
            } else {
                StatisticsLogger.logEventValue("power_saving_plan_unjoin_backup_time",
                        String.valueOf(runTimeMillis));
            }

            return Result.success();
        } catch (InterruptedException ignored) {
        } finally {
            // Listeners are removed on every exit from the wait, including interruption, so later
            // callbacks stop touching this run's latch.
            removeBackupListeners();
        }
        // Reached only after an interrupted wait; the run still ends as success.
        return Result.success();
    }

    /**
     * Local broadcast, delivered only to receivers registered in this app process.
     */
    private void sendKeepActiveBroadcast() {
        Intent intent = new Intent("action_keep_active_notification");
        LocalBroadcastManager.getInstance(BaseApplication.getApp()).sendBroadcast(intent);
    }

    private void removeBackupListeners() {
        if (backupPolicy.isPhotoBackupEnabled()) {
            mPhotoBackupManager.removeBackupListener(statusListener);
        }
        if (backupPolicy.isVideoBackupEnabled()) {
            videoBackupManager.removeBackupListener(statusListener);
        }
    }

    /**
     * After WorkManager stops the work, isStopped() returns true, and the latch is released here,
     * since the listeners are removed and no callback will release it.
     */
    @Override
    public void onStopped() {
        super.onStopped();
        DebugLog.d(TAG, "onStopped...");
        // Both managers are stopped whatever the policy says, while listener removal follows the
        // enable switches.
        mPhotoBackupManager.stopBackup();
        videoBackupManager.stopBackup();
        removeBackupListeners();
        if (backupLatch != null) {
            backupLatch.countDown();
        }
    }

    /**
     * True only on the first run, when the attempt count is 0.
     */
    private boolean canRetry() {
        DebugLog.d(TAG, "doWork getRunAttemptCount:" + getRunAttemptCount());
        return getRunAttemptCount() < 1;
    }

    /**
     * Opens the pending cursor only to read its row count and closes it at once; returns -1 when
     * the provider gives no cursor.
     */
    private int getWaitBackupCount() {
        int waitBackupCount = -1;
        Cursor waitBackupCursor = cursorProvider.getWaitBackupCursor();
        if (waitBackupCursor != null) {
            waitBackupCount = waitBackupCursor.getCount();
            waitBackupCursor.close();
        }
        return waitBackupCount;
    }

    /**
     * Same as getWaitBackupCount for succeeded items; the local count shadows the baseline field,
     * which is left unchanged.
     */
    private int getSuccessBackupCount() {
        int successBackupCount = -1;
        Cursor successBackupCursor = cursorProvider.getSuccessBackupCursor();
        if (successBackupCursor != null) {
            successBackupCount = successBackupCursor.getCount();
            successBackupCursor.close();
        }
        return successBackupCount;
    }

    /**
     * Called from either manager's callbacks to decide whether the wait in doWork may end; state
     * is only logged.
     */
    private void onBackupProgress(int state) {
        DebugLog.d(TAG, "markPeerDone:" + state);
        try {
            int waitBackupCount = getWaitBackupCount();
            // With items still pending and the work not stopped, the latch is released only after
            // 50 new successes since the baseline, or when the success count is 0 or -1. Example:
            // baseline 120, now 170 gives delta 50 and releases; now 150 gives 30 and keeps
            // waiting.
            if (waitBackupCount > 0 && !isStopped()) {
                int successBackupCount = getSuccessBackupCount();
                int deltaBackupCount = successBackupCount - this.successBackupCount;
                if (deltaBackupCount >= THRESHOLD_BACKUP_COUNT || successBackupCount <= 0) {
                    backupLatch.countDown();
                }
                return;
            }

            // Nothing pending, a missing pending cursor (-1) or a stopped worker releases the
            // latch at once; further countDown calls on the spent latch do nothing.
            backupLatch.countDown();
            DebugLog.d(TAG, "markPeerDone count:" + waitBackupCount);
        } catch (Exception e) {
            DebugLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Adapts AlbumBackupCallback to this worker: the worker is handed to the superclass, and each
     * callback receives it and forwards to onBackupProgress.
     */
    private static class BackupStatusListener extends AlbumBackupCallback<IdleBackupWorker> {

        public BackupStatusListener(IdleBackupWorker worker) {
            super(worker);
        }

        @Override
        protected void onBackupTaskChanged(IdleBackupWorker worker, int totalCount) {
            DebugLog.d(TAG, "onBackupTaskChanged:" + totalCount);
            // -1 marks a task-count change rather than a status; onBackupProgress only logs it.
            worker.onBackupProgress(-1);
        }

        @Override
        protected void onStatusChanged(IdleBackupWorker worker, int state) {
            DebugLog.d(TAG, "onStatusChanged state:" + state);
            worker.onBackupProgress(state);
        }
    }
}
