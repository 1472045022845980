/*
 * Deletes a list of cloud paths on the server, keeps the local database in step and reports
 * results through a ResultReceiver or an ordered progress broadcast. performExecute first runs the
 * refresh-cancel check and marks the paths as deleting. It then calls requestDelete, retrying once
 * in mode TYPE_TWO after a server-side RemoteException. If the server starts a task (task id above
 * zero, errno 0), the job sends the operating notice and hands off to pollUntilDone. The
 * overridden handleResponse and onProgress turn a task response into broadcasts and local
 * deletions. Otherwise the synchronous reply is applied directly: successful paths are deleted
 * locally and the receiver is told the outcome. The finally block always clears the deleting mark
 * on whatever remains in paths.
 */
package com.jaldevel.drive.cloudfile.service;

import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.base.service.ServiceRequest;
import com.jaldevel.drive.cloudfile.io.FileManagerApi;
import com.jaldevel.drive.cloudfile.io.model.CloudFileResponse;
import com.jaldevel.drive.cloudfile.io.model.FileManagerBroadcastBean;
import com.jaldevel.drive.cloudfile.io.model.FileManagerTaskListInfoResponse;
import com.jaldevel.drive.cloudfile.io.model.FileManagerTaskResponse;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.kernel.BaseShellApplication;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.mediation.common.CommonMediator;
import com.jaldevel.drive.mediation.stat.StatReporter;
import com.jaldevel.drive.mediation.stat.StatTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

class DeleteFileJob extends BaseFileManagerJob {
    /**
     * Parent directory, used only for the cancel-if-refreshing check.
     */
    private final String path;
    /**
     * Requested paths. performExecute removes successfully deleted entries from this list in
     * place, so later size counts refer to the leftovers.
     */
    private final ArrayList<String> paths;
    /**
     * Not final because the retry loop switches it to TYPE_TWO after the first RemoteException.
     */
    private int mode;
    private final String sourcePath;
    /**
     * Holds the request token, passed as the last argument of deleteFiles.
     */
    private final String userId3;

    DeleteFileJob(final ServiceRequest request,
                  final String parentPath, final ArrayList<String> paths,
                  final int mode, final String sourcePath) {
        super(request);
        this.path = parentPath;
        this.paths = paths;
        this.mode = mode;
        this.sourcePath = sourcePath;
        // Task type 1 is carried in every FileManagerBroadcastBean this job sends.
        this.taskType = 1;
        this.userId3 = request.getToken();
    }

    /**
     * Starts by treating every requested path as deleted. For a "failed" status it drops each
     * listed path whose error_code is not -9, so -9 entries still count as deleted. Example: paths
     * [a, b, c] with a list of a(-9) and b(-7) leaves [a, c] as successes.
     */
    private void handleDeleteResult(FileManagerTaskResponse response) {
        final CloudFileDao dao = new CloudFileDao(this.userId);
        final List<String> deletedSuccessPaths = new ArrayList<>();
        if (this.paths != null && this.paths.size() > 0) {
            deletedSuccessPaths.addAll(this.paths);
        }
        if ("failed".equals(response.status)) {
            if (null != response.list && response.list.size() > 0) {
                for (final FileManagerTaskListInfoResponse info : response.list) {
                    if (deletedSuccessPaths.contains(info.path)
                            && info.error_code != -9) {
                        deletedSuccessPaths.remove(info.path);
                    }
                }
            }
        }
        if (deletedSuccessPaths.size() > 0) {
            // Any partial success rewrites the status to "success" before broadcasting state 0.
            response.status = "success";
            onProgress(response, 0);
        } else {
            // Reached only when no path counts as deleted; response is non-null here.
            sendDeleteResult(response);
        }
        try {
            // Runs even when the success list is empty; database errors are ignored.
            dao.deleteFilesByPath(this.context, deletedSuccessPaths);
        } catch (RemoteException | OperationApplicationException e) {
        }
    }

    /**
     * Clears the deleting mark set by markDeleting; failures are ignored so cleanup never throws.
     */
    private void deleteCachedPaths(final ArrayList<String> paths, final CloudFileDao dao) {
        try {
            dao.unmarkDeleting(this.context, paths);
        } catch (OperationApplicationException | RemoteException ex) {
        }
    }

    /**
     * In mode TYPE_TWO the result goes out as a broadcast with state 1; otherwise the receiver, if
     * any, gets code 2 with the error number and the count of paths. response may be null.
     */
    private void sendDeleteResult(final FileManagerTaskResponse response) {
        if (mode == CloudFileIntentHandler.TYPE_TWO) {
            onProgress(response, 1);
        } else {
            if (this.receiver != null) {
                final Bundle result = new Bundle();
                if (null != response) {
                    result.putInt("com.jaldevel.drive.ERROR", response.taskErrno);
                }
                // Requires paths to be non-null, as do performExecute's size checks.
                result.putInt("extra_file_manager_numbers", this.paths.size());
                this.receiver.send(2, result);
            }
        }
    }

    @Override
    protected int handleResponse(
            FileManagerTaskResponse response) {
        if (null == response) {
            // A missing task response is reported as a failure with no error number.
            sendDeleteResult(null);
        } else {
            handleDeleteResult(response);
        }
        return 0;
    }

    @Override
    protected void onProgress(
            final FileManagerTaskResponse response, final int state) {
        final Intent intent = new Intent("com.jaldevel.drive.ACTION_FILE_MANAGER_PROGRESS");
        // Task size and type come from fields set in performExecute and the constructor. The
        // success and total counts are always 0 here.
        intent.putExtra("extra_file_manager_result",
                new FileManagerBroadcastBean(this.totalSize, this.taskType, response, 0, 0, state, null, false));
        BaseShellApplication.getInstance().sendOrderedBroadcast(intent, null);
        StatReporter.reportBroadcast("com.jaldevel.drive.ACTION_FILE_MANAGER_PROGRESS");
        // A null response is logged with error number 0, alongside the requested path count.
        if (response == null || "failed".equals(response.status)) {
            StatTracker.getInstance().reportEvent(CommonMediator.getAppKey(),
                    String.valueOf(response == null ? 0 : response.getErrorNo()), String.valueOf(this.paths.size()));
        }
    }

    /**
     * A JSON parse failure returns null, which performExecute answers with code 2.
     */
    CloudFileResponse requestDelete(final List<String> paths, final int mode, final String sourcePath)
            throws com.jaldevel.drive.kernel.architecture.net.exception.RemoteException, IOException {
        try {
            final CloudFileResponse response = new FileManagerApi(this.userId, this.token).
                    deleteFiles(paths, mode, sourcePath, this.userId3);
            return response;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected void performExecute() {
        CloudFileResponse response = null;
        boolean retryable = false;
        String msg = "paths.size():" + this.paths.size();
        final CloudFileDao dao = new CloudFileDao(this.userId);
        try {
            // The cancel check and the deleting mark happen together under this job's monitor. An
            // early return here still reaches the finally block.
            synchronized (this) {
                if (!TextUtils.isEmpty(path)
                        && CloudFileTaskLauncher.cancelIfRefreshing(
                        this.context, this.receiver, this.path, dao)) {
                    return;
                }
                dao.markDeleting(this.context, this.paths);
            }
            // At most two attempts: a first RemoteException outside TYPE_TWO switches the mode and
            // retries, while one in TYPE_TWO ends the job with an error. An IOException is never
            // retried.
            do {
                retryable = false;
                try {
                    response = requestDelete(this.paths, this.mode, this.sourcePath);
                } catch (IOException e) {
                    deleteCachedPaths(this.paths, dao);
                    final Bundle result = new Bundle();
                    result.putInt("extra_file_manager_numbers", this.paths.size());
                    sendError(this.receiver, result);
                    return;
                } catch (com.jaldevel.drive.kernel.architecture.net.exception.RemoteException e) {
                    if (mode == CloudFileIntentHandler.TYPE_TWO) {
                        deleteCachedPaths(this.paths, dao);
                        final Bundle result = new Bundle();
                        result.putInt("extra_file_manager_numbers", this.paths.size());
                        sendRemoteError(e, this.receiver, result);
                        return;
                    } else {
                        mode = CloudFileIntentHandler.TYPE_TWO;
                        retryable = true;
                    }
                }
            } while (retryable);

            // Null means the reply could not be parsed.
            if (null == response) {
                if (this.receiver != null) {
                    final Bundle result = new Bundle();
                    result.putInt("extra_file_manager_numbers", this.paths.size());
                    this.receiver.send(2, result);
                }
                return;
            }
            final List<String> deletedSuccessPaths = response.getSuccessPaths();
            // totalSize is filled with the task id, which the progress broadcasts carry.
            this.totalSize = response.getTaskId();
            // A positive task id with errno 0 means the server runs the delete as a task; the
            // outcome then comes through polling instead of this reply.
            if (response.getTaskId() > 0 && response.getErrno() == 0) {
                sendOperating();
                pollUntilDone(null, null, this.paths, null, null);
                return;
            } else {
                // Total failure, an error with no successful paths, reports the failed count and
                // the requested count.
                if (response.getErrno() != 0 && deletedSuccessPaths.isEmpty()) {
                    if (this.receiver != null) {
                        final Bundle result = new Bundle();
                        result.putInt("com.jaldevel.drive.RESULT_FAILED", response.getFailedCount());
                        result.putInt("extra_file_manager_numbers", this.paths.size());
                        ServiceHelper.sendResponseError(response.getResponse(), this.receiver, result);
                    }
                    return;
                }

                // Successful paths are removed from the local database and passed to
                // CommonMediator.processPaths before the receiver is told.
                if (CollectionUtils.isNotEmpty(deletedSuccessPaths)) {
                    msg = "deletedSuccessPaths.size():" + deletedSuccessPaths.size();
                    dao.deleteFilesByPath(this.context, deletedSuccessPaths);
                    CommonMediator.processPaths(this.context, deletedSuccessPaths);
                }

                if (this.receiver == null) {
                    return;
                }

                boolean isNotifyRefresh = false;
                // removeAll is true when at least one requested path was deleted, and it leaves
                // only the failures in paths. Example: paths [a, b] with successes [a] leaves [b]
                // and sends code 1.
                if (deletedSuccessPaths != null && this.paths.removeAll(deletedSuccessPaths)) {
                    isNotifyRefresh = true;
                }
                if (isNotifyRefresh) {
                    this.receiver.send(1, Bundle.EMPTY);
                } else {
                    // No requested path was among the successes, so an error is sent with the
                    // remaining count.
                    final Bundle result = new Bundle();
                    result.putInt("extra_file_manager_numbers", this.paths.size());
                    ServiceHelper.sendResponseError(response.getResponse(), this.receiver, result);
                }
            }
        } catch (RemoteException | OperationApplicationException e) {
        } finally {
            // Runs on every exit, including after pollUntilDone. Because of removeAll, only paths
            // not deleted are unmarked.
            deleteCachedPaths(this.paths, dao);
        }
    }
}
