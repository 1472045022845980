/*
 * Deletes files from the recycle bin by id and keeps the local recycle bin table in step.
 * performExecute runs only for the logged-in user. It first sets the files' local state to 1, then
 * sends the delete request. A null reply or a thrown exception restores state 0 in finally. A
 * positive task id means the server runs a task: the job sends the operating notice and polls, and
 * task responses reach handleResponse. A non-positive task id is answered with code 1 at once.
 * Every progress report goes out as an ordered broadcast built by broadcastResult, which also logs
 * a stat event for null or failed responses.
 */
package com.jaldevel.drive.cloudfile.service;

import android.content.Intent;
import android.os.Bundle;

import com.jaldevel.drive.base.service.ServiceRequest;
import com.jaldevel.drive.cloudfile.io.FileManagerApi;
import com.jaldevel.drive.cloudfile.io.model.CloudFileResponse;
import com.jaldevel.drive.cloudfile.io.model.FileManagerBroadcastBean;
import com.jaldevel.drive.cloudfile.io.model.FileManagerTaskResponse;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.db.UserSession;
import com.jaldevel.drive.kernel.BaseShellApplication;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.mediation.common.CommonMediator;
import com.jaldevel.drive.mediation.stat.StatReporter;
import com.jaldevel.drive.mediation.stat.StatTracker;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 从回收站删除文件
 *
 */
class RecycleBinDeleteJob extends BaseFileManagerJob {
    /**
     * Ids of the recycle bin entries; their count goes into failure bundles and stat events.
     */
    private ArrayList<Long> fileIds;
    private int mode;

    public RecycleBinDeleteJob(final ServiceRequest request,
                               final ArrayList<Long> fileIds, final int mode) {
        super(request);
        this.fileIds = fileIds;
        this.mode = mode;
        // Task type 4 is carried in every broadcast bean from this job.
        this.taskType = 4;
    }

    private CloudFileResponse requestRecycleDelete(final ArrayList<Long> ids,
                                                   final int mode) throws RemoteException, IOException {
        try {
            final CloudFileResponse response = new FileManagerApi(this.userId, this.token).
                    deleteRecycleFiles(ids, mode);
            return response;
        } catch (JSONException e) {
            // A JSON parse failure yields null, which performExecute treats as an error and uses
            // to restore the local state.
            return null;
        }
    }

    /**
     * On a "failed" status it restarts the recycle bin list fetch with the arguments 0 and 50 and
     * broadcasts a failure. Otherwise it deletes the local rows for all fileIds and broadcasts
     * state 0.
     */
    private void handleDeleteResult(FileManagerTaskResponse response) {
        if ("failed".equals(response.status)) {
            // The failed count fills both the success and total slots. Example: a list of 3
            // entries broadcasts 3 and 3 with code 1, and a null list gives 0 and 0.
            int failedNumber = response.list != null ? response.list.size() : 0;
            CloudFileTaskLauncher.startGetRecycleBinFileList(this.context, 0,
                    50, null);
            broadcastResult(response, failedNumber, failedNumber, 1, null, false);
            StatTracker.getInstance().reportEvent("recycle_bin_delete_failed");
        } else {
            new CloudFileDao(this.userId).deleteRecycleBinFiles(this.fileIds);
            onProgress(response, 0);
        }
    }

    /**
     * Used for both failure reports and onProgress, so every broadcast from this job shares this
     * action and the stat event on null or failed responses.
     */
    private void broadcastResult(
            final FileManagerTaskResponse response,
            final int successNum,
            final int totalNum,
            final int codeError,
            final String message,
            final boolean isAdapt) {
        final Intent intent = new Intent("com.jaldevel.drive.ACTION_FILE_MANAGER_PROGRESS");
        intent.putExtra("extra_file_manager_result",
                new FileManagerBroadcastBean(
                        this.totalSize,
                        this.taskType,
                        response,
                        successNum,
                        totalNum,
                        codeError,
                        message,
                        isAdapt));
        BaseShellApplication.getInstance().sendOrderedBroadcast(intent, null);
        StatReporter.reportBroadcast("com.jaldevel.drive.ACTION_FILE_MANAGER_PROGRESS");
        if (response == null || "failed".equals(response.status)) {
            // A null response is logged with error number 0, alongside the id count.
            StatTracker.getInstance().reportEvent(CommonMediator.getDeviceId(),
                    String.valueOf(response == null ? 0 : response.getErrorNo()), String.valueOf(fileIds.size()));
        }
    }

    @Override
    protected int handleResponse(
            FileManagerTaskResponse response) {
        if (null == response) {
            // A missing task response is broadcast with state 4.
            onProgress(null, 4);
        } else {
            handleDeleteResult(response);
        }
        return 0;
    }

    @Override
    protected void onProgress(
            final FileManagerTaskResponse response, final int state) {
        // The state travels in the codeError slot, with zero success and total counts.
        broadcastResult(response, 0, 0, state, null, false);
    }

    @Override
    protected void performExecute() {
        // 非当前登录用户时停止执行
        if (!this.userId.equals(UserSession.getCurrentUid())) {
            // userId must be non-null, since equals is called on it.
            return;
        }

        CloudFileResponse response = null;
        boolean hasErrorWithMode = false;
        try {
            // Marks the entries with state 1 before the request. The finally block sets them back
            // to 0 only when the request fails.
            new CloudFileDao(this.userId)
                    .updateRecycleBinFileState(this.fileIds, 1);

            response = requestRecycleDelete(this.fileIds, this.mode);
            // 出错时恢复状态
            hasErrorWithMode = null == response;
            // With no receiver, neither polling nor a reply happens, even when the server returned
            // a task id.
            if (null != this.receiver) {
                if (null == response) {
                    final Bundle result = new Bundle();
                    result.putInt("extra_file_manager_numbers", this.fileIds.size());
                    this.receiver.send(2, result);
                } else {
                    // The task id doubles as totalSize for the progress broadcasts.
                    this.totalSize = response.getTaskId();

                    if (this.totalSize > 0) {
                        sendOperating();
                        pollUntilDone(null, null, null, null, null);
                    } else {
                        // A non-positive task id is reported as success right away; the local rows
                        // are not deleted on this path.
                        this.receiver.send(1, Bundle.EMPTY);
                    }
                }
            }
        } catch (RemoteException e) {
            hasErrorWithMode = true;
            e.getMessage();
            final Bundle result = new Bundle();
            result.putInt("extra_file_manager_numbers", this.fileIds.size());
            sendRemoteError(e, this.receiver, result);
        } catch (IOException e) {
            hasErrorWithMode = true;
            e.getMessage();
            final Bundle result = new Bundle();
            result.putInt("extra_file_manager_numbers", this.fileIds.size());
            sendError(this.receiver, result);
        } finally {
            // Any failure, whether a null reply or a thrown exception, restores state 0 so the
            // entries are no longer marked.
            if (hasErrorWithMode) {
                new CloudFileDao(this.userId)
                        .updateRecycleBinFileState(this.fileIds, 0);
            }
        }
    }
}
