/*
 * Polls the server about one unzip copy task until it succeeds, fails, a query returns nothing or
 * the user cancels. It reports progress in two ways: an ordered broadcast for the progress UI
 * after each reply, and one final ResultReceiver message. Two local receivers, registered only
 * while performExecute runs, change the job's fields from outside the loop. A cancel broadcast
 * carrying this task id sets cancel and stops the TaskMonitor. A hide broadcast switches later
 * broadcasts from the dialog action to the notification action. The finally block stops the
 * monitor unless cancel already did, resets cancel and unregisters both receivers.
 */
package com.cyviren.compass.unzip.preview.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.statistics.BroadcastStat;
import com.cyviren.compass.unzip.preview.io.UnzipDiffAlarmScheduler;
import com.cyviren.compass.unzip.preview.io.model.UnzipCopyTaskResponse;
import com.cyviren.compass.unzip.preview.io.model.UnzipTaskFailFileBean;

import task.core.android.common.base.monitor.TaskMonitor;

import java.io.IOException;

public class UnzipCopyTaskJob extends TimedJob {
    private final Intent intent;
    private final ResultReceiver resultReceiver;
    private final String sessionId;
    private final String bduss;
    private final Context context;
    /**
     * volatile so that a write from cancelReceiver is seen by the polling loop and the finally
     * block if they run on different threads.
     */
    private volatile boolean cancel;
    /**
     * Filled from the UNZIP_TASKID extra at the start of performExecute; while it is null or
     * empty, cancelReceiver ignores every cancel broadcast.
     */
    private String taskId;
    /**
     * Read from the TYPE extra, sent in every broadcast, and together with a success status
     * decides whether the diff alarm is scheduled.
     */
    private int tastType;
    // 1: progress shown in a dialog, 2: progress shown in a notification
    private int progressMode;

    private final BroadcastReceiver cancelReceiver;
    private final BroadcastReceiver hideReceiver;

    public UnzipCopyTaskJob(Context context, Intent intent, ResultReceiver resultReceiver, String sessionId, String bduss) {
        super("UnzipCopyTaskJob");
        this.cancel = false;
        this.cancelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                try {
                    String cancelTaskId = intent.getStringExtra("extra_unzip_task_id");
                    BroadcastStat.reportReceive(intent.getAction());
                    // Only a cancel whose extra_unzip_task_id equals this job's taskId counts;
                    // broadcasts for other tasks are ignored.
                    if (!TextUtils.isEmpty(taskId) && taskId.equals(cancelTaskId)) {
                        cancel = true;
                        (new TaskMonitor()).stopMonitor();
                    }
                } catch (Throwable throwable) {
                    // Any throwable is passed to the crash catcher rather than escaping onReceive.
                    GaeaExceptionCatcher.handler(throwable);
                }
            }
        };
        this.hideReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                try {
                    BroadcastStat.reportReceive(intent.getAction());
                    // Nothing sets the mode back to 1, so after one hide broadcast every later
                    // broadcast uses the notification action.
                    progressMode = 2;
                } catch (Throwable throwable) {
                    GaeaExceptionCatcher.handler(throwable);
                }
            }
        };
        this.context = context;
        this.intent = intent;
        this.resultReceiver = resultReceiver;
        this.sessionId = sessionId;
        this.bduss = bduss;
        // Starts in dialog mode, so broadcasts go to the dialog action until a hide broadcast
        // arrives.
        progressMode = 1;
    }

    @Override
    protected void performExecute() {
        // Registered before polling and removed in finally, so cancel and hide broadcasts only act
        // during this execution.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.cancelReceiver, new IntentFilter("com.jaldevel.netdisk.ACTION_UNZIP_TASK_CANCEL"));
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.hideReceiver, new IntentFilter("com.jaldevel.netdisk.ACTION_UNZIP_TASK_HIDE"));
        this.taskId = this.intent.getStringExtra("com.jaldevel.netdisk.extra.UNZIP_TASKID");
        String fileName = this.intent.getStringExtra("com.jaldevel.netdisk.extra.UNZIP_FILE_NAME");
        String toPath = this.intent.getStringExtra("com.jaldevel.netdisk.extra.TOPATH");
        // Falls back to 2 when the launching intent has no TYPE extra.
        this.tastType = this.intent.getIntExtra("com.jaldevel.netdisk.extra.TYPE", 2);
        UnzipApiClient unzipApiClient = new UnzipApiClient();
        // The first wait is one second; after each in-progress reply it becomes the server's
        // queryInterval in seconds times 1000, e.g. 3 gives 3000.
        long queryInterval = 1000;
        try {
            UnzipCopyTaskResponse copyTask;
            // poll the task until it ends, the query fails or the task is cancelled
            while (true) {
                try {
                    // A zero or negative server interval falls back to 1000, so polls never run
                    // back to back.
                    if (queryInterval > 0) {
                        Thread.sleep(queryInterval);
                    } else {
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                }
                // A RemoteException or IOException thrown here leaves the loop for the catch
                // blocks below.
                copyTask = unzipApiClient.queryCopyTask(this.sessionId, this.bduss, this.taskId);
                if (copyTask == null) {
                    // A null reply ends polling with a failure broadcast, and the receiver later
                    // gets code 2.
                    broadcastFailure(this.taskId, fileName, toPath);
                } else {
                    String progress = "progress =: " + copyTask.progress;
                    // Any status other than success or failed counts as still running.
                    if (!"success".equals(copyTask.status) && !"failed".equals(copyTask.status)) {
                        broadcastProgress(this.taskId, fileName, toPath, copyTask);
                        queryInterval = copyTask.queryInterval * 1000L;
                        // The loop goes on only while not cancelled; a cancel that arrives during
                        // the sleep still costs one more query and broadcast before the loop
                        // exits.
                        if (!this.cancel) {
                            continue;
                        }
                    } else {
                        String statusLog = "status =: " + copyTask.status;
                        // A final status is broadcast once more so the UI sees the end state; then
                        // the loop breaks.
                        broadcastProgress(this.taskId, fileName, toPath, copyTask);
                    }
                }
                break;
            }
            // A cancelled job sends nothing to the receiver, but the finally block still runs.
            if (this.cancel) {
                return;
            }
            if (this.resultReceiver == null) {
                return;
            }
            if (copyTask == null) {
                this.resultReceiver.send(2, Bundle.EMPTY);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("com.jaldevel.netdisk.extra.UNZIP_TASK_STATUS", copyTask.status);
                // The success file count is added only for a success status with extra present.
                if ("success".equals(copyTask.status) && copyTask.extra != null) {
                    bundle.putInt("com.jaldevel.netdisk.extra.UNZIP_COPY_SUCCESS_FILE_SIZE", copyTask.extra.successFileNum);
                }
                int unzipTaskCopyFileErrorCode = 0;
                // Only the first entry of the fail list is checked, and its error code is used
                // only if it is nonzero.
                if (copyTask.extra != null && copyTask.extra.failList != null && copyTask.extra.failList.size() > 0) {
                    UnzipTaskFailFileBean failFileBean = copyTask.extra.failList.get(0);
                    if (!(failFileBean == null || failFileBean.errorCode == 0)) {
                        unzipTaskCopyFileErrorCode = failFileBean.errorCode;
                    }
                }
                // taskErrno takes precedence: taskErrno 0 with a first failed-file code 5 sends 5,
                // while taskErrno 7 sends 7 whatever the file code.
                if (copyTask.taskErrno != 0) {
                    bundle.putInt("extra_unzip_task_errno", copyTask.taskErrno);
                } else {
                    bundle.putInt("extra_unzip_task_errno", unzipTaskCopyFileErrorCode);
                }
                this.resultReceiver.send(1, bundle);
                // Only a successful task whose type is 2 schedules the diff alarm.
                if (this.tastType == 2 && "success".equals(copyTask.status)) {
                    new UnzipDiffAlarmScheduler(this.context).scheduleAlarm(10000L);
                }
            }
        } catch (RemoteException e) {
            // The receiver gets the error first, then the UI gets a failure broadcast.
            ServiceHelper.sendRemoteException(e, this.resultReceiver);
            broadcastFailure(this.taskId, fileName, toPath);
        } catch (IOException e) {
            ServiceHelper.sendIOException(e, this.resultReceiver);
            broadcastFailure(this.taskId, fileName, toPath);
        } finally {
            // When cancel is set, cancelReceiver has already stopped the monitor, so it is not
            // stopped a second time here.
            if (!this.cancel) {
                (new TaskMonitor()).stopMonitor();
            }
            // Reset so that running this instance again does not start out cancelled.
            this.cancel = false;
            LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.cancelReceiver);
            LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.hideReceiver);
        }
    }

    /**
     * The errno extra uses the same order as the final result: taskErrno when nonzero, else the
     * first failed file's nonzero code, else 0; a null copyTask is sent as progress 0 with status
     * failed.
     */
    private void broadcastProgress(String taskId, String fileName, String toPath, UnzipCopyTaskResponse copyTask) {
        // The action follows progressMode at send time, so a hide broadcast moves later sends to
        // the notification action partway through a task.
        Intent intent = progressMode == 1 ?
                new Intent("com.jaldevel.netdisk.ACTION_UNZIP_DIALOG_PROGRESS")
                : new Intent("com.haha.netdisk.ACTION_UNZIP_NOTIFICATION_PROGRESS");
        intent.putExtra("extra_unzip_task_progress", copyTask == null ? 0 : copyTask.progress);
        intent.putExtra("extra_unzip_task_id", taskId);
        intent.putExtra("extra_unzip_task_status", copyTask == null ? "failed" : copyTask.status);
        intent.putExtra("extra_unzip_task_filename", fileName);
        intent.putExtra("extra_unzip_task_topath", toPath);
        intent.putExtra("extra_unzip_task_type", tastType);
        intent.putExtra("extra_unzip_job_type", 1);
        int unzipTaskCopyFileErrorCode = 0;
        if (copyTask != null && "success".equals(copyTask.status) && copyTask.extra != null) {
            intent.putExtra("extra_unzip_copy_success_file_size", copyTask.extra.successFileNum);
        }
        if (!(copyTask == null || copyTask.extra == null || copyTask.extra.failList == null || copyTask.extra.failList.size() <= 0)) {
            UnzipTaskFailFileBean failFileBean = copyTask.extra.failList.get(0);
            if (!(failFileBean == null || failFileBean.errorCode == 0)) {
                unzipTaskCopyFileErrorCode = failFileBean.errorCode;
            }
        }
        if (copyTask == null || copyTask.taskErrno == 0) {
            intent.putExtra("extra_unzip_task_errno", unzipTaskCopyFileErrorCode);
        } else {
            intent.putExtra("extra_unzip_task_errno", copyTask.taskErrno);
        }
        // An ordered broadcast reaches only receivers holding the given permission, and each send
        // is then counted in BroadcastStat.
        this.context.sendOrderedBroadcast(intent, "com.valnetec.drive.permission.BROADCAST");
        BroadcastStat.reportSend(intent.getAction());
    }

    /**
     * Chooses the action and sets the identifying extras the same way as broadcastProgress, but
     * always sends status failed and no progress, count or errno extras.
     */
    private void broadcastFailure(String taskId, String fileName, String toPath) {
        Intent intent = this.progressMode == 1 ?
                new Intent("com.jaldevel.netdisk.ACTION_UNZIP_DIALOG_PROGRESS")
                : new Intent("com.haha.netdisk.ACTION_UNZIP_NOTIFICATION_PROGRESS");
        intent.putExtra("extra_unzip_task_id", taskId);
        intent.putExtra("extra_unzip_task_status", "failed");
        intent.putExtra("extra_unzip_task_filename", fileName);
        intent.putExtra("extra_unzip_task_topath", toPath);
        intent.putExtra("extra_unzip_task_type", tastType);
        intent.putExtra("extra_unzip_job_type", 1);
        this.context.sendOrderedBroadcast(intent, "com.valnetec.drive.permission.BROADCAST");
        BroadcastStat.reportSend(intent.getAction());
    }
}
