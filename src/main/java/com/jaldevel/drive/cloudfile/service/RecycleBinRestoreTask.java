/*
 * Restores recycle-bin files by id through the remote file manager and reports the outcome in one
 * of two ways, chosen by silent. When silent is false, handleResponse sends results to the
 * receiver as codes 1 or 2 and errors. When it is true, sendProgressBroadcast sends ordered
 * progress broadcasts instead, while performExecute still uses the receiver for request-time
 * results. performExecute sends the request and, for a positive task id, hands over to
 * pollUntilDone. handleResponse passes the task response to handleResult, which on success deletes
 * the restored ids from the local cloud-file table.
 */
package com.jaldevel.drive.cloudfile.service;

import android.content.Intent;
import android.os.Bundle;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.base.service.ServiceRequest;
import com.jaldevel.drive.cloudfile.io.FileManagerApi;
import com.jaldevel.drive.cloudfile.io.model.CloudFileResponse;
import com.jaldevel.drive.cloudfile.io.model.FileManagerBroadcastBean;
import com.jaldevel.drive.cloudfile.io.model.FileManagerTaskListInfoResponse;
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
* 恢复回收站文件
*/
class RecycleBinRestoreTask extends BaseFileManagerJob {
    private ArrayList<Long> fileIds;
    private boolean silent;

    public RecycleBinRestoreTask(ServiceRequest request,
                                 ArrayList<Long> fileIds, int flag) {
        super(request);
        this.fileIds = fileIds;
        // Any flag other than TYPE_NORMAL makes the task silent, switching reporting from the
        // receiver to broadcasts.
        this.silent = flag != CloudFileIntentHandler.TYPE_NORMAL;
        this.taskType = 3;
    }

    /**
     * A JSONException yields null, which performExecute reports as code 2 with the file count.
     */
    private CloudFileResponse requestRestore(ArrayList<Long> fidList)
            throws RemoteException, IOException {
        try {
            FileManagerApi api = new FileManagerApi(userId, token);
            return api.restoreRecycleFiles(fidList);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * For a failed status, records a statistic for the no-space errno or for the first list entry
     * with error code -9, at most one per call because of the labeled break. Non-silent tasks then
     * throw, so handleResponse reports a remote error. Silent ones refresh the first 50
     * recycle-bin entries and broadcast.
     */
    private void handleResult(FileManagerTaskResponse response)
            throws RemoteException {
        if ("failed".equals(response.status)) {
            loop:
            {
                // -32 表示没有剩余空间
                if (response.taskErrno == -32) {
                    StatTracker.getInstance().record(
                            "recycle_bin_restore_no_space");
                } else {
                    // 如果有错误码等于-9表示文件不存在
                    ArrayList<FileManagerTaskListInfoResponse> list =
                            response.list;
                    if (list != null) {
                        for (FileManagerTaskListInfoResponse info : list) {
                            if (info.error_code == -9) {
                                StatTracker.getInstance().record(
                                        "recycle_bin_restore_file_not_exists");
                                break loop;
                            }
                        }
                    }
                }
            }

            if (!silent) {
                throw ServiceHelper
                        .buildRemoteException(response.taskErrno, "", response);
            }

            // Example: a silent failure with three list entries broadcasts 3 as both the succeeded
            // and failed numbers, with percent 1; a null list gives 0 and 0.
            int total = 0;
            int fail = 0;

            ArrayList<FileManagerTaskListInfoResponse> list = response.list;
            if (list != null) {
                total = list.size();
                fail = list.size();
            }
            boolean isFailed = false;

            // 刷新回收站文件列表
            CloudFileTaskLauncher.startGetRecycleBinFileList(context, 0, 50, null);

            sendProgressBroadcast(response, total, fail, 1, null, isFailed);

        } else {
            CloudFileDao dao = new CloudFileDao(userId);
            // Success removes the restored ids locally, then broadcasts percent 0 through
            // onProgress, which does nothing when the task is not silent.
            dao.deleteByIds(fileIds);
            onProgress(response, 0);
        }
    }

    /**
     * Does nothing unless silent. Percent 4, which onProgress uses for a null response, also
     * records the locale. A null or failed response records the error number (0 for null) and the
     * number of files.
     */
    private void sendProgressBroadcast(FileManagerTaskResponse response,
                                       int succeedNumber, int failNumber, int percent, String message, boolean isFailed) {
        if (!silent) {
            return;
        }

        if (percent == 4) {
            StatTracker.getInstance().record(CommonMediator.getLocale());
        }

        // 发送广播
        Intent action = new Intent("com.jaldevel.drive.ACTION_FILE_MANAGER_PROGRESS");
        action.putExtra("extra_file_manager_result",
                new FileManagerBroadcastBean(totalSize, taskType,
                        response, succeedNumber, failNumber, percent, message, isFailed));

        BaseShellApplication.getInstance().sendOrderedBroadcast(action, null);
        StatReporter.report("com.jaldevel.drive.ACTION_FILE_MANAGER_PROGRESS");

        if (response == null
                || "failed".equals(response.status)) {
            StatTracker.getInstance().record(
                    CommonMediator.getAppPackage(),
                    String.valueOf(response == null ? 0 : response
                            .getErrorNo()), String.valueOf(fileIds.size()));
        }
    }

    @Override
    protected int handleResponse(FileManagerTaskResponse response) {
        // Without a response, non-silent tasks send an error carrying the file count; silent ones
        // broadcast percent 4.
        if (null == response) {
            if (!silent) {
                Bundle data = new Bundle();
                data.putInt("extra_file_manager_numbers",
                        fileIds.size());
                sendError(receiver, data);
            } else {
                onProgress(null, 4);
            }

            return 0;
        }

        try {
            handleResult(response);
        } catch (RemoteException e) {
            Bundle data = new Bundle();
            data.putInt("extra_file_manager_numbers",
                    fileIds.size());
            sendRemoteError(e, receiver, data);
            return 0;
        }
        // Only statuses other than success and failed reach code 2 here, since a non-silent
        // failure has already thrown inside handleResult.
        if (!silent) {
            if (null != receiver) {
                Bundle data = new Bundle();
                data.putInt("com.jaldevel.EXTRA_FILEMANAGER_TASK_TYPE",
                        taskType);
                if ("success".equals(response.status)) {
                    receiver.send(1, data);
                } else {
                    data.putInt("extra_file_manager_numbers",
                            fileIds.size());
                    receiver.send(2, data);
                }

            }
        }

        return 0;
    }

    @Override
    protected void onProgress(FileManagerTaskResponse response, int value) {
        sendProgressBroadcast(response, 0, 0, value, null, false);
    }

    @Override
    protected void performExecute() {
        // Stops without reporting anything when the job's user is not the current session user.
        if (!userId.equals(UserSession.getUserId())) {
            return;
        }

        try {
            CloudFileResponse response = requestRestore(fileIds);
            // The request has already been sent at this point; a missing receiver only skips
            // reporting and polling.
            if (null == receiver) {
                return;
            }

            if (null == response) {
                Bundle data = new Bundle();
                data.putInt("extra_file_manager_numbers",
                        fileIds.size());
                receiver.send(2, data);
                return;
            }

            totalSize = response.getTaskId();
            if (totalSize > 0) {
                // Silent tasks announce through sendOperating before polling starts.
                if (silent) {
                    sendOperating();
                }

                pollUntilDone(null, null, null, null, null);
            } else {
                receiver.send(1,
                        Bundle.EMPTY);
            }
        } catch (RemoteException e) {
            e.getMessage();
            Bundle data = new Bundle();
            data.putInt("extra_file_manager_numbers",
                    fileIds.size());
            sendRemoteError(e, receiver, data);
        } catch (IOException e) {
            e.getMessage();
            Bundle data = new Bundle();
            data.putInt("extra_file_manager_numbers",
                    fileIds.size());
            sendError(receiver, data);
        }

    }
}
