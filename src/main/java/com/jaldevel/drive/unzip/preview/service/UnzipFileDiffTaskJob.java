/*
 * Waits after an unzip task until the copied files show up in the local cloud file table, then
 * reports the outcome. performExecute registers cancel and hide listeners, reads the task extras
 * and posts the first diff query on the main looper. Each diff result returns to
 * DiffResultReceiver, which checks the table with hasDiffData and then finishes, stops, or
 * reschedules the query 2 seconds later. Outcomes go out as ordered progress broadcasts and as
 * code 1 for success or code 2 for failure to the caller's ResultReceiver. After 60 seconds
 * without enough rows, the job ends by timeout.
 */
package com.jaldevel.drive.unzip.preview.service;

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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.cloudfile.service.CloudFileService;
import com.jaldevel.drive.cloudfile.storage.task.StorageTaskStatus;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob;
import com.jaldevel.drive.statistics.BroadcastStatistics;
import com.jaldevel.drive.util.WeakRefResultReceiver;

import java.io.File;
import java.util.ArrayList;

public class UnzipFileDiffTaskJob extends ArchitectureJob {
    /**
     * Main-thread handler that runs queryDiff, both for the first query and for every retry.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Passed to every diff query, so every result comes back through this one receiver.
     */
    protected final DiffResultReceiver diffReceiver;
    protected final Context context;
    protected String mName;
    /**
     * Target directory of the unzip, used to build the selection argument and included in every
     * progress broadcast.
     */
    protected String mToPath;
    /**
     * Only the first entry is used, and only when mType is 5.
     */
    protected ArrayList<String> mSubPaths;
    /**
     * A value of 5 checks a single file by exact path; any other value, 4 by default, matches
     * every file under mToPath.
     */
    protected int mType;
    private final Intent intent;
    private final ResultReceiver receiver;
    private final String bduss;
    /**
     * Set at construction, so the 60-second timeout counts from when the job was created, not from
     * performExecute.
     */
    private long mBeginTime = 0;
    /**
     * Row count recorded by the last hasDiffData call that compared counts; at timeout, any value
     * above 0 is reported as success.
     */
    private int successFileCount = 0;
    /**
     * A value of 1 sends dialog progress broadcasts and any other value uses the notification
     * action; hideReceiver switches it to 2.
     */
    private int broadcastType;
    /**
     * Expected number of copied files, or -1 when the intent lacks it; at 0 or below, any matching
     * row counts as done.
     */
    private int mCopySuccessFileSize;

    /**
     * Set only by cancelReceiver; a later diff result that finds no data then returns without
     * rescheduling, which ends the polling.
     */
    private volatile boolean cancelled = false;

    /**
     * On cancel, resets StorageTaskStatus and removes both listeners; nothing is sent to the
     * caller or broadcast.
     */
    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                BroadcastStatistics.statisticReceiveBroadcast(intent.getAction());
                new StorageTaskStatus().reset();
                unregister();
                // set after unregister(), which clears the flag
                cancelled = true;
            } catch (Throwable exception) {
                // Any Throwable goes to the exception catcher, so a receiver error cannot escape
                // onReceive.
                GaeaExceptionCatcher.handler(exception);
            }
        }
    };
    /**
     * Hide request: later progress broadcasts go to the notification action instead of the dialog
     * one.
     */
    private final BroadcastReceiver hideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                BroadcastStatistics.statisticReceiveBroadcast(intent.getAction());
                broadcastType = 2;
            } catch (Throwable exception) {
                GaeaExceptionCatcher.handler(exception);
            }
        }
    };

    public UnzipFileDiffTaskJob(Context context, Intent intent, ResultReceiver receiver, String bduss) {
        super("UnzipDownloadTaskJob");
        this.context = context;
        this.intent = intent;
        this.receiver = receiver;
        this.bduss = bduss;
        this.mBeginTime = System.currentTimeMillis();
        // Gets its own main-looper Handler, so as a ResultReceiver its diff results are delivered
        // on the main thread, like the polling posts.
        diffReceiver = new DiffResultReceiver(this, new Handler(Looper.getMainLooper()));
    }

    @Override
    protected void performExecute() {
        // Both listeners are registered before polling starts; success, timeout and failure remove
        // them through unregister, and a cancel removes them itself.
        LocalBroadcastManager.getInstance(context).registerReceiver(cancelReceiver, new IntentFilter("com.jaldevel.netdisk.ACTION_UNZIP_TASK_CANCEL"));
        LocalBroadcastManager.getInstance(context).registerReceiver(hideReceiver, new IntentFilter("com.jaldevel.netdisk.ACTION_UNZIP_TASK_HIDE"));
        // The default of 1 selects the dialog progress action.
        broadcastType = intent.getIntExtra("com.jaldevel.netdisk.extra.UNZIP_TASK_BROADCAST_TYPE",
                1);
        mToPath = intent.getStringExtra("com.jaldevel.netdisk.extra.TOPATH");
        mName = intent.getStringExtra("com.jaldevel.netdisk.extra.UNZIP_FILE_NAME");
        mType = intent.getIntExtra("com.jaldevel.netdisk.extra.TYPE", 4);
        mSubPaths = intent.getStringArrayListExtra("com.jaldevel.netdisk.extra.SUBPATH");
        // Defaults to -1 when absent, which makes hasDiffData accept any non-empty result.
        mCopySuccessFileSize = intent.getIntExtra("com.jaldevel.netdisk.extra.UNZIP_COPY_SUCCESS_FILE_SIZE", -1);
        DebugLog.debug("UnzipDownloadTaskJob", "UnzipDownloadTaskJob get mCopySuccessFileSize: "
                + mCopySuccessFileSize);
        // Passing false posts with no delay, so the first query runs on the next main-loop pass.
        scheduleDiff(false);
    }

    /**
     * Passing true delays the query by 2000 ms; every retry from DiffResultReceiver passes true.
     */
    public void scheduleDiff(boolean bySleep) {
        mHandler.postDelayed(this::queryDiff, bySleep ? 2000L : 0L);
    }

    /**
     * Each call starts one diff query, and its outcome lands in DiffResultReceiver, which decides
     * whether to call scheduleDiff again.
     */
    private void queryDiff() {
        CloudFileService.startDiffQuery(context, diffReceiver);
    }

    /**
     * Returns true once the table holds enough matching non-directory rows. Example: with 10
     * expected and 7 rows found, it returns false and records 7; with 10 or more rows, it returns
     * true. An empty result, a null cursor or a query exception all return false, so polling
     * continues until the timeout.
     */
    private boolean hasDiffData() {
        DebugLog.debug("UnzipDownloadTaskJob", "hasDiffData::selection = " + getSelection()
                + " arg: " + buildSelectionArgs()[0]);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(getUri(), getProjection(), getSelection(),
                    buildSelectionArgs(), null);
            if (cursor != null && cursor.getCount() != 0) {
                DebugLog.debug("UnzipDownloadTaskJob", "cursor.getCount(): " + cursor.getCount()
                        + " mCopySuccessFileSize: " + mCopySuccessFileSize);
                // Type 5 looks for one exact path, so any row means done; subclasses that return
                // false from needsDiff also skip the count check.
                if (mType == 5 || !needsDiff()) {
                    return true;
                }
                successFileCount = cursor.getCount();
                if (mCopySuccessFileSize > 0) {
                    if (cursor.getCount() >= mCopySuccessFileSize) {
                        return true;
                    } else {
                        DebugLog.debug("UnzipDownloadTaskJob", "diff not done wait");
                        return false;
                    }
                } else {
                    return true;
                }
            } else {
                return false;
            }

        } catch (Exception e) {
            DebugLog.error("UnzipDownloadTaskJob", "", e);
            return false;
        } finally {
            // The cursor is closed on every return path, including the early returns inside try.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Hook for subclasses; returning true here makes hasDiffData compare the row count against
     * mCopySuccessFileSize.
     */
    protected boolean needsDiff() {
        return true;
    }

    /**
     * URI of the cloud file table for the current account's uid.
     */
    public Uri getUri() {
        return CloudFileContract.CloudFileUriBuilder.buildUri(AccountManager.INSTANCE.getUid());
    }

    public String[] getProjection() {
        return CloudFileContract.Query.PROJECTION;
    }

    /**
     * Type 5 selects one non-directory row by exact server_path; other types use LIKE, so the
     * argument's trailing % matches everything below mToPath.
     */
    public String getSelection() {
        StringBuilder builder = new StringBuilder();

        if (mType == 5) {
            return builder
                    .append("isdir")
                    .append("=0 AND ")
                    .append("server_path")
                    .append("=?").toString();

        } else {
            return builder
                    .append("isdir")
                    .append("=0 AND ")
                    .append("server_path")
                    .append(" LIKE ?").toString();
        }
    }

    /**
     * Examples: type 5 with mToPath /a/ and sub path /b.txt gives /a//b.txt, which is normalized
     * to /a/b.txt; for other types, both /a and /a/ become /a/%.
     */
    public String[] buildSelectionArgs() {
        if (mType == 5) {
            return new String[]{normalizePath(mToPath + mSubPaths.get(0))};
        } else {
            // Avoids a doubled separator before the wildcard when mToPath already ends with one.
            boolean hasTrailingSlash = mToPath.endsWith(File.separator);
            return new String[]{mToPath + (hasTrailingSlash ? "%" : "/%")};
        }
    }


    /**
     * Empty hook, called with each diff result before a retry is scheduled.
     */
    protected void onDiffProgress(Bundle resultData) {
    }

    /**
     * Replaces each non-overlapping doubled separator once, so /a//b becomes /a/b, but /a///b only
     * becomes /a//b.
     */
    protected String normalizePath(String path) {
        String doubleSeparator = File.separator + File.separator;
        if (path.contains(doubleSeparator)) {
            return path.replace(doubleSeparator, File.separator);
        } else {
            return path;
        }
    }

    /**
     * 发送解压文件状态广播消息
     */
    private void sendProgressBroadcast(String fileName, String topath, String state) {
        Intent intent;
        // broadcastType 1 picks the dialog action; 2, which hideReceiver sets, or any other value
        // picks the notification action.
        if (broadcastType == 1) {
            intent = new Intent("com.jaldevel.netdisk.ACTION_UNZIP_DIALOG_PROGRESS");
        } else {
            intent = new Intent("com.baidu.netdisk.ACTION_UNZIP_NOTIFICATION_PROGRESS");
        }
        intent.putExtra("extra_unzip_task_filename", fileName);
        intent.putExtra("extra_unzip_task_topath", topath);
        intent.putExtra("extra_unzip_task_type", mType);
        intent.putExtra("extra_unzip_task_status", state);
        intent.putExtra("extra_unzip_job_type", 2);
        // Sent as an ordered broadcast that only receivers holding the given permission get.
        context.sendOrderedBroadcast(intent, "com.valnetec.drive.permission.BROADCAST");
        BroadcastStatistics.statisticSendBroadcast(intent.getAction());
    }

    /**
     * Removes both listeners and clears cancelled; it is called on success, timeout and failure,
     * and by cancelReceiver before that receiver sets the flag.
     */
    private void unregister() {
        cancelled = false;
        LocalBroadcastManager.getInstance(context).unregisterReceiver(cancelReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(hideReceiver);
    }

    /**
     * Acts only once 60 s have passed since construction: it reports success with code 1 if any
     * rows were counted, otherwise failure with code 2, and returns true. The caller then resets
     * the task status and unregisters.
     */
    private boolean checkTimeout() {
        if ((System.currentTimeMillis() - mBeginTime) > 60000L) {
            if (successFileCount > 0) {
                sendProgressBroadcast(mName, mToPath, "success");
                if (receiver != null) {
                    receiver.send(1, Bundle.EMPTY);
                }
            } else {
                sendProgressBroadcast(mName, mToPath, "failed");
                if (receiver != null) {
                    receiver.send(2, Bundle.EMPTY);
                }
            }

            DebugLog.debug("UnzipDownloadTaskJob", "quit diff by timeout");
            return true;
        }
        return false;
    }

    /**
     * Receives diff query results and drives the loop: it finishes when data is found, stops on
     * cancel or timeout, and otherwise retries.
     */
    private static class DiffResultReceiver extends WeakRefResultReceiver<UnzipFileDiffTaskJob> {

        private DiffResultReceiver(UnzipFileDiffTaskJob ref, Handler handler) {
            super(ref, handler);
        }

        @Override
        protected void onHandlerSuccessResult(UnzipFileDiffTaskJob ref, Bundle resultData) {
            super.onHandlerSuccessResult(ref, resultData);
            if (ref.hasDiffData()) { //查看diff是否完成
                // Success order: reset the task status, broadcast success, remove the listeners,
                // then send code 1 with an empty bundle.
                new StorageTaskStatus().reset();
                ref.sendProgressBroadcast(ref.mName, ref.mToPath, "success");
                ref.unregister();
                if (ref.receiver != null) {
                    ref.receiver.send(1, Bundle.EMPTY);
                }
            } else {
                // A cancel ends polling silently, with no broadcast and no result sent.
                if (ref.cancelled) {
                    DebugLog.debug("UnzipDownloadTaskJob", "quit diff by cancel");
                    return;
                } else {
                    if (ref.checkTimeout()) {
                        new StorageTaskStatus().reset();
                        ref.unregister();
                        return;
                    }
                    // Retry path: call the hook, schedule the next query after 2 s, then broadcast
                    // running.
                    ref.onDiffProgress(resultData);
                    ref.scheduleDiff(true);
                    ref.sendProgressBroadcast(ref.mName, ref.mToPath, "running");
                    DebugLog.debug("UnzipDownloadTaskJob", "sleep wait for diff");
                }
            }
        }

        @Override
        protected void onHandlerFailedResult(UnzipFileDiffTaskJob ref, Bundle resultData) {
            super.onHandlerFailedResult(ref, resultData);
            new StorageTaskStatus().reset();
            ref.sendProgressBroadcast(ref.mName, ref.mToPath, "failed");
            ref.unregister();
            if (ref.receiver != null) {
                ref.receiver.send(2, resultData);
            }
        }
    }
}
