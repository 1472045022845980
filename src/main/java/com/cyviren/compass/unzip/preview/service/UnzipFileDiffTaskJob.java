/*
 * Polls the local cloud file database after an unzip until the extracted files appear, a cancel
 * arrives, or a minute passes. performExecute reads the task parameters from the intent, registers
 * the cancel and hide receivers and starts a diff sync. Each sync result comes back through
 * DiffResultReceiver on the main thread. The handler checks the content provider with hasDiffData,
 * then either finishes, stops, or schedules another sync two seconds later. Progress goes out as
 * ordered broadcasts, and the final outcome goes to the caller's ResultReceiver as code 1 for
 * success or 2 for failure.
 */
package com.cyviren.compass.unzip.preview.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.util.WeakRefResultReceiver;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.statistics.BroadcastStat;

import task.core.android.common.base.monitor.TaskMonitor;

import java.io.File;
import java.util.ArrayList;

public class UnzipFileDiffTaskJob extends TimedJob {
    protected final Context context;

    /**
     * Receiver handed to every diff sync request; its callbacks drive the polling loop.
     */
    protected final DiffResultReceiver diffReceiver;

    protected String fileName;

    protected String toPath;

    protected int taskType;

    protected ArrayList<String> subPaths;

    /**
     * A value of 1 sends progress to the dialog action and any other value to the notification
     * action; the hide broadcast switches it to 2.
     */
    private int broadcastType;

    private final Intent intent;

    private final ResultReceiver resultReceiver;

    /**
     * Set in the constructor; handleTimeout measures the 60-second limit from here, so time spent
     * queued before performExecute counts toward it.
     */
    private long startTime = 0L;

    /**
     * Number of matching file rows last counted by hasDiffData; on timeout, a positive value makes
     * the outcome success instead of failure.
     */
    private int successCount = 0;

    /**
     * Expected number of copied files, taken from the intent; it is -1 when the extra is absent,
     * and zero or less means any match is enough.
     */
    private int copySuccessFileSize;

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Checked by the diff result handler to stop polling; unregisterReceivers resets it to false.
     */
    private volatile boolean cancelled = false;

    /**
     * Cancel handler: it reports, unregisters both receivers and marks the job cancelled. The next
     * diff result then stops polling, unless that result already finds the data.
     */
    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                BroadcastStat.reportReceive(intent.getAction());
                TaskMonitor taskStatus = new TaskMonitor();
                taskStatus.report();
                unregisterReceivers();
                // set after unregisterReceivers(), which clears the flag
                cancelled = true;
            } catch (Throwable e) {
                GaeaExceptionCatcher.handler(e);
            }
        }
    };

    /**
     * Moving the task to the background only redirects later progress broadcasts to the
     * notification action; polling continues.
     */
    private final BroadcastReceiver hideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                BroadcastStat.reportReceive(intent.getAction());
                broadcastType = 2;
            } catch (Throwable e) {
                GaeaExceptionCatcher.handler(e);
            }
        }
    };

    public UnzipFileDiffTaskJob(Context context, Intent intent, ResultReceiver resultReceiver, String uid) {
        super("UnzipDownloadTaskJob");
        this.context = context;
        this.intent = intent;
        this.resultReceiver = resultReceiver;
        this.startTime = System.currentTimeMillis();
        // Callbacks are posted to the main looper, so result handling and scheduleQuery's
        // mainHandler run on the same thread.
        this.diffReceiver = new DiffResultReceiver(this, new Handler(Looper.getMainLooper()));
    }

    /**
     * Counts non-directory rows under the target and decides whether the unzip output has arrived.
     * Type 5 needs one exact path match. Other types match any path below toPath and, when
     * canCountDiff allows, need at least copySuccessFileSize rows. For example, 3 rows against an
     * expected 5 returns false, and 3 rows against -1 returns true. A query exception returns
     * false, so polling continues.
     */
    private boolean hasDiffData() {
        String selection = getSelection();
        String projection = "hasDiffData::selection = " + selection + " arg: " + getSelectionArgs()[0];
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(getUri(),
                    getProjection(), selection, getSelectionArgs(), null);
            if (cursor != null && cursor.getCount() != 0) {
                String infoCursor = "cursor.getCount(): " + cursor.getCount() + " mCopySuccessFileSize: " + this.copySuccessFileSize;

                if (taskType != 5 && canCountDiff()) {
                    // Stored so that handleTimeout can report success if some files arrived before
                    // the limit.
                    successCount = cursor.getCount();
                    return (copySuccessFileSize <= 0) || (successCount >= copySuccessFileSize);
                }
                // Type 5, or a subclass that turns counting off, accepts any matching row.
                return true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Returns true once more than 60,000 ms have passed since construction. It first sends success
     * with code 1 if any rows were counted, otherwise failed with code 2. Unregistering the
     * receivers is left to the caller.
     */
    private boolean handleTimeout() {
        if (System.currentTimeMillis() - startTime > 60 * 1000) {
            if (successCount > 0) {
                sendProgressBroadcast(fileName, toPath, "success");
                if (resultReceiver != null) {
                    resultReceiver.send(1, Bundle.EMPTY);
                }
            } else {
                sendProgressBroadcast(fileName, toPath, "failed");
                if (resultReceiver != null) {
                    resultReceiver.send(2, Bundle.EMPTY);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Sends an ordered broadcast restricted to holders of the given permission, carrying file
     * name, target path, task type, status text and job type 2.
     */
    private void sendProgressBroadcast(String fileName, String toPath, String status) {
        Intent unZipProgressIntent;
        if (broadcastType == 1) {
            unZipProgressIntent = new Intent("com.jaldevel.netdisk.ACTION_UNZIP_DIALOG_PROGRESS");
        } else {
            unZipProgressIntent = new Intent("com.haha.netdisk.ACTION_UNZIP_NOTIFICATION_PROGRESS");
        }
        unZipProgressIntent.putExtra("extra_unzip_task_filename", fileName);
        unZipProgressIntent.putExtra("extra_unzip_task_topath", toPath);
        unZipProgressIntent.putExtra("extra_unzip_task_type", taskType);
        unZipProgressIntent.putExtra("extra_unzip_task_status", status);
        unZipProgressIntent.putExtra("extra_unzip_job_type", 2);
        context.sendOrderedBroadcast(unZipProgressIntent, "com.valnetec.drive.permission.BROADCAST");
        BroadcastStat.reportSend(unZipProgressIntent.getAction());
    }

    /**
     * Called on every terminal path, so no cancel or hide broadcast reaches a finished job.
     */
    private void unregisterReceivers() {
        cancelled = false;
        LocalBroadcastManager.getInstance(context).unregisterReceiver(cancelReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(hideReceiver);
    }

    /**
     * Collapses doubled separators, e.g. /a//b.txt becomes /a/b.txt; replace handles
     * non-overlapping pairs, so three slashes become two. The path must not be null.
     */
    protected String normalizePath(String path) {
        String doubleSlash = File.separator + File.separator;
        if (path.contains(doubleSlash)) {
            return path.replace(doubleSlash, File.separator);
        }
        return path;
    }

    /**
     * The first call runs the sync at once; later calls wait 2,000 ms, which sets the polling
     * interval.
     */
    public void scheduleQuery(boolean incrementDelay) {
        mainHandler.postDelayed(() -> CloudFileTaskLauncher.startDiffNoFrequencyCtrl(context, diffReceiver),
                incrementDelay ? 2_000L : 0L);
    }

    /**
     * Type 5 looks for one exact file: toPath joined with the first sub path, e.g. /dst/ plus
     * /a.txt gives /dst/a.txt after normalizing, so subPaths must be non-empty for that type.
     * Other types build a LIKE prefix: /dst becomes /dst/% and /dst/ also becomes /dst/%.
     */
    public String[] getSelectionArgs() {
        if (taskType == 5) {
            return new String[]{normalizePath(toPath + subPaths.get(0))};
        } else {
            return new String[]{toPath + (toPath.endsWith(File.separator) ? "%" : "/%")};
        }
    }

    public String[] getProjection() {
        return CloudFileContract.Query.PROJECTION;
    }

    /**
     * Both forms exclude directories; type 5 uses = ? with the exact path, and other types use
     * LIKE ? with the prefix pattern.
     */
    public String getSelection() {
        if (taskType == 5) {
            return "isdir" + "=0 AND " + "server_path" + "=?";
        } else {
            return "isdir" + "=0 AND " + "server_path" + " LIKE ?";
        }
    }
    public Uri getUri() {
        return CloudFileContract.FilesContract.getFilesUri(Account.instance.getSecretKey());
    }

    /**
     * Registers the receivers before the first sync so a cancel that arrives during polling is
     * caught.
     */
    @Override
    protected void performExecute() {
        LocalBroadcastManager.getInstance(context).registerReceiver(
                cancelReceiver, new IntentFilter("com.jaldevel.netdisk.ACTION_UNZIP_TASK_CANCEL"));
        LocalBroadcastManager.getInstance(context).registerReceiver(
                hideReceiver, new IntentFilter("com.jaldevel.netdisk.ACTION_UNZIP_TASK_HIDE"));
        // Defaults: broadcast type 1 (dialog), task type 4, and an expected count of -1, meaning
        // no threshold.
        broadcastType = intent.getIntExtra("com.jaldevel.netdisk.extra.UNZIP_TASK_BROADCAST_TYPE", 1);
        toPath = intent.getStringExtra("com.jaldevel.netdisk.extra.TOPATH");
        fileName = intent.getStringExtra("com.jaldevel.netdisk.extra.UNZIP_FILE_NAME");
        taskType = intent.getIntExtra("com.jaldevel.netdisk.extra.TYPE", 4);
        subPaths = intent.getStringArrayListExtra("com.jaldevel.netdisk.extra.SUBPATH");
        copySuccessFileSize = intent.getIntExtra("com.jaldevel.netdisk.extra.UNZIP_COPY_SUCCESS_FILE_SIZE", -1);
        String copySuccessFileSizeLog = "UnzipDownloadTaskJob get mCopySuccessFileSize: " + copySuccessFileSize;
        // Starts the first sync with no delay; the rest of the loop runs in DiffResultReceiver.
        scheduleQuery(false);
    }

    /**
     * A subclass can return false to accept any matching row instead of comparing against the
     * expected count.
     */
    protected boolean canCountDiff() {
        return true;
    }

    private static class DiffResultReceiver extends WeakRefResultReceiver<UnzipFileDiffTaskJob> {

        private DiffResultReceiver(UnzipFileDiffTaskJob job, Handler handler) {
            super(job, handler);
        }

        /**
         * Order matters here. Found data wins even after a cancel. A cancel then stops quietly
         * without notifying the caller. The timeout ends the job with its own result. Only after
         * all three checks is another round scheduled.
         */
        @Override
        protected void onHandlerSuccessResult(@NonNull UnzipFileDiffTaskJob target, @Nullable Bundle bundleData) {
            super.onHandlerSuccessResult(target, bundleData);

            if (target.hasDiffData()) {
                TaskMonitor taskStatus = new TaskMonitor();
                taskStatus.report();
                target.sendProgressBroadcast(target.fileName, target.toPath, "success");
                target.unregisterReceivers();
                if (target.resultReceiver != null) {
                    target.resultReceiver.send(1, Bundle.EMPTY);
                }
                return;
            }

            if (target.cancelled) {
                return;
            }

            if (target.handleTimeout()) {
                new TaskMonitor().report();
                target.unregisterReceivers();
                return;
            }

            // The subclass hook runs before the next query is queued and the running status is
            // broadcast.
            target.onRunningResult(bundleData);
            target.scheduleQuery(true);
            target.sendProgressBroadcast(target.fileName, target.toPath, "running");
        }

        /**
         * Any failed sync ends the job at once with failed status and forwards the failure bundle
         * to the caller with code 2.
         */
        @Override
        protected void onHandlerFailedResult(@NonNull UnzipFileDiffTaskJob target, @Nullable Bundle bundleData) {
            super.onHandlerFailedResult(target, bundleData);
            TaskMonitor taskStatus = new TaskMonitor();
            taskStatus.report();
            target.sendProgressBroadcast(target.fileName, target.toPath, "failed");
            target.unregisterReceivers();
            if (target.resultReceiver != null) {
                target.resultReceiver.send(2, bundleData);
            }
        }
    }

    /**
     * Empty hook that lets subclasses read each running diff result.
     */
    protected void onRunningResult(@Nullable Bundle b) {
    }
}
