package com.jaldevel.drive.cloudfile.service;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.base.service.ServiceRequest;
import com.jaldevel.drive.cloudfile.io.FileManagerApi;
import com.jaldevel.drive.cloudfile.io.model.FileManagerTaskResponse;
import com.jaldevel.drive.cloudfile.io.model.MoveCopyFile;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import task.core.android.common.base.monitor.TaskMonitor;

/**
 * 文件管理基类任务
 */

abstract class BaseFileManagerJob extends TimedJob {

    protected final Context context;
    protected final ResultReceiver receiver;
    protected final String userId;
    protected final String token;
    /**
     * Kept across polls of one job and held between 1000 and 10000 ms.
     */
    private long sleepInterval = 1000L;
    protected int taskType;
    protected long totalSize;

    BaseFileManagerJob(ServiceRequest request) {
        super("BaseFileManagerJob");
        this.context =  request.getContext();
        this.receiver = request.receiver;
        this.userId = request.bduss;
        this.token = request.action;
    }

    /**
     * Adapts the poll interval to progress speed. Starting at 1000, a step from 20 to 23 (5 or
     * less) gives 2000. A step from 23 to 40 (10 or more) gives 1000. Steps of 6 to 9 leave it
     * unchanged, and progress of 98 or more resets it to 1000.
     */
    private long computeSleepTime(int progress1, int progress2) {
        if (progress2 >= 98) {
            sleepInterval = 1000L;
        } else if ((progress2 - progress1) <= 5) {
            sleepInterval += 1000L;
        } else if ((progress2 - progress1) >= 10) {
            sleepInterval -= 1000L;
        }
        if (sleepInterval < 1000L) {
            sleepInterval = 1000L;
        }
        if (sleepInterval > 10000L) {
            sleepInterval = 10000L;
        }

        String msg = "computeSleepTime " + progress1 + " " + progress2 + " " + sleepInterval;
        return sleepInterval;
    }

    /**
     * A parse failure returns null, which pollUntilDone treats as a failed final status.
     */
    private FileManagerTaskResponse requestBatch(long totalSize, List<MoveCopyFile> files, String destDir,
                                                 ArrayList<String> fsIdArray, String createdFile, String bdStoken)
        throws RemoteException, IOException {
        try {
            return new FileManagerApi(userId, token)
                .queryTask(totalSize, files, destDir, fsIdArray, createdFile, bdStoken);
        } catch (JSONException err) {
            return null;
        }
    }

    /**
     * Tells the receiver that the task goes on in the background (code 3), once the monitor holds
     * it as running: the progress screen that this code opens finishes when it finds no task
     * running, and would take a task that has not started yet for one that has ended.
     */
    void sendOperating() {
        new TaskMonitor().start(taskType);
        if (receiver != null) {
            receiver.send(3, Bundle.EMPTY);
        }
    }

    protected void sendError(ResultReceiver resultReceiver, Bundle errBundle) {
        ServiceHelper.sendIOExceptionWithBundle(null, resultReceiver, errBundle, true);
    }

    protected void sendRemoteError(RemoteException e, ResultReceiver resultReceiver, Bundle errBundle) {
        ServiceHelper.sendRemoteExceptionWithBundle(e, resultReceiver, errBundle);
    }

    /**
     * Polls the task until it reports success or failed, broadcasting intermediate progress. It
     * then hands the final response to handleResponse and reports the outcome to TaskMonitor (a
     * success already before handleResponse, a failed move or copy in its handleResponse before
     * the broadcast).
     */
    void pollUntilDone(List<MoveCopyFile> moveCopyFiles, String destDir, ArrayList<String> fsIdArray,
                                String createdFile, String stoken) {
        FileManagerTaskResponse batchResponse;
        String status;
        int progress;
        new TaskMonitor().start(taskType);
        int lastProgress = 0;
        // 只有异常退出时在这里结束监控，正常结束时按状态上报
        boolean finished = false;
        try {
            while (true) {
                batchResponse = requestBatch(totalSize, moveCopyFiles, destDir, fsIdArray, createdFile, stoken);
                // Any status other than success or failed counts as still running.
                if (batchResponse == null || "success".equals(batchResponse.status)
                    || "failed".equals(batchResponse.status)) {
                    break;
                } else {
                    onProgress(batchResponse, 0);
                }
                try {
                    // An interrupt only cuts the current wait short; polling continues.
                    Thread.sleep(computeSleepTime(lastProgress, batchResponse.progress));
                } catch (InterruptedException e) {
                }
                // Updated after the wait, so the next interval compares two consecutive polls.
                lastProgress = batchResponse.progress;
            }
            // A null response is reported to the monitor as failed.
            if (batchResponse == null) {
                status = "failed";
            } else {
                status = batchResponse.status;
            }
            // A task that succeeded is over before handleResponse broadcasts its result, so a
            // progress screen that starts listening after that broadcast finds no task running.
            if ("success".equals(status)) {
                new TaskMonitor().end();
            }
            progress = handleResponse(batchResponse);
            finished = true;
        } catch (RemoteException e) {
            onProgress(null, 4);
            return;
        } catch (IOException e) {
            onProgress(null, 4);
            return;
        } finally {
            // Covers network errors and any runtime exception from handleResponse. Normal
            // completion reports by status instead, so the monitor is closed exactly once.
            if (!finished) {
                new TaskMonitor().end();
            }
        }

        TaskMonitor taskMonitor1 = new TaskMonitor();
        if (!"success".equals(status)) {
            taskMonitor1.fail(progress);
        }
    }

    protected abstract int handleResponse(FileManagerTaskResponse batchResponse);

    protected abstract void onProgress(final FileManagerTaskResponse response, final int result);
}
