/*
 * Shared base for move and copy jobs. Subclasses supply the request and the local database
 * operations, and this class decides how the reply changes local tables and what the receiver and
 * broadcasts see. A reply with a positive total size and errno 0 becomes a background task;
 * pollUntilDone then calls handleResponse, and so applyResponse, with the final task state. Any
 * other reply updates local entries directly for the files that the reply's info list does not
 * name, then reports success or the error with that list. For a failed task, applyResponse fails
 * the TaskMonitor that pollUntilDone started before broadcasting, so a listener that arrives late
 * still finds the result.
 */
package com.jaldevel.drive.cloudfile.service;

import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.base.service.ServiceRequest;
import com.jaldevel.drive.cloudfile.io.model.CloudFileResponse;
import com.jaldevel.drive.cloudfile.io.model.FileManagerBroadcastBean;
import com.jaldevel.drive.cloudfile.io.model.FileManagerTaskListInfoResponse;
import com.jaldevel.drive.cloudfile.io.model.FileManagerTaskResponse;
import com.jaldevel.drive.cloudfile.io.model.InfoResponse;
import com.jaldevel.drive.cloudfile.io.model.MoveCopyFile;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.db.BaseContract;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.BaseShellApplication;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.jaldevel.drive.mediation.common.CommonMediator;
import com.jaldevel.drive.mediation.stat.StatReporter;
import com.jaldevel.drive.mediation.stat.StatTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import task.core.android.common.base.monitor.TaskMonitor;

/**
 * 移动，复制任务
 */

abstract class MoveCopyJob extends BaseFileManagerJob {
    protected final String destDir;
    private int mode;

    protected ArrayList<MoveCopyFile> files;
    protected String keyword;

    /**
     * taskType comes from the subclass and overrides the base default. mode is used only as the
     * executeRequest argument.
     */
    MoveCopyJob(ServiceRequest request, ArrayList<MoveCopyFile> files, String keyword,
                    String destDir, int mode, int taskType) {
        super(request);
        this.files = files;
        this.keyword = keyword;
        this.destDir = destDir;
        this.mode = mode;
        this.taskType = taskType;
    }

    /**
     * For a failed task, each listed entry whose from and to metas are both present becomes an
     * update from buildFromTaskInfo; entries missing either meta go through
     * buildOperationsForPaths. The result is 3 when both kinds produced operations, 1 when only
     * the path-based kind did, 2 when only the meta-based kind did, and otherwise 0. For example,
     * 4 entries with one meta missing and one path-based operation give result 3, with a fileCount
     * of 1.
     */
    private int applyResponse(final FileManagerTaskResponse response) {
        CloudFileDao cloudFileDao = new CloudFileDao(userId);
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        ArrayList<String> successlist = new ArrayList<>();
        ArrayList<String> failedList = new ArrayList<>();
        int result = 0;
        int fileCount = 0;
        boolean responseFailed = "failed".equals(response.status);
        if (responseFailed && response.list != null && response.list.size() > 0) {
            for (FileManagerTaskListInfoResponse fileResponse : response.list) {
                // Every listed path goes into successlist, including those also added to
                // failedList, so the later loop skips all of them.
                successlist.add(fileResponse.from);
                if (fileResponse.from_meta == null || fileResponse.to_meta == null) {
                    failedList.add(fileResponse.from);
                    continue;
                }
                ContentProviderOperation updateOperation = cloudFileDao.buildFromTaskInfo(userId, totalSize, fileResponse);
                operationList.add(updateOperation);
            }
            ArrayList<ContentProviderOperation> tmpOperationList
                = cloudFileDao.buildOperationsForPaths(userId, totalSize, failedList);
            int tempCount = tmpOperationList.size();
            fileCount = tempCount;
            if (tempCount > 0 && operationList.size() > 0) {
                result = 3;
            } else if (tempCount > 0) {
                result = 1;
            } else if (operationList.size() > 0) {
                result = 2;
            }
            operationList.addAll(tmpOperationList);
        }

        // The job's files not named in a failed task's list are handled next; after a success that
        // means every file. Overwrite or new-copy conflicts set reloadAll, and the other files get
        // a per-file delete.
        ArrayList<ContentProviderOperation> requestList = new ArrayList<>();
        ArrayList<ContentProviderOperation> insertList = new ArrayList<>();
        // reloadAll starts from shouldRefresh. When it ends true, buildBatchDeleteOperation
        // receives the paths of all files not in successlist.
        boolean reloadAll = shouldRefresh();
        ArrayList<String> fileList = new ArrayList<>();
        for (MoveCopyFile file : files) {
            if (successlist.contains(file.path)) {
                continue;
            }
            if (CloudFileIntentHandler.CONFLICT_OVERWRITE.equals(file.ondup) || CloudFileIntentHandler.CONFLICT_NEW_COPY.equals(file.ondup)) {
                reloadAll = true;
            } else {
                ContentProviderOperation requestDelete = buildDeleteOperation(cloudFileDao, file.path, destDir);
                if (requestDelete != null) {
                    requestList.add(requestDelete);
                }

                ContentProviderOperation request = buildInsertOperation(cloudFileDao, file.path,
                    destDir, file.isDir);
                if (request != null) {
                    insertList.add(request);
                }
            }
            fileList.add(file.path);
            String outerPath;
            // Root is joined without an extra separator: a file named b.txt goes to "/b.txt" under
            // "/", but under "/docs" it is destDir, then SEPARATOR, then the name.
            if ("/".equals(destDir)) {
                outerPath = destDir + PathUtils.getName(file.path);
            } else {
                outerPath = destDir + PathUtils.SEPARATOR + PathUtils.getName(file.path);
            }
            CommonMediator.openPath(outerPath);
        }
        if (reloadAll) {
            ContentProviderOperation request = buildBatchDeleteOperation(cloudFileDao, fileList);
            if (request != null) {
                requestList.add(request);
            }
        }

        String msg = "callList: " + reloadAll;
        // Batch order: per-file deletes, the batch delete, clearing the user's failed list, then
        // the task-info operations.
        ContentProviderOperation clearFailedList
            = ContentProviderOperation.newDelete(CloudFileContract.FailedListContract.getFailedListUri(userId))
                .build();
        requestList.add(clearFailedList);
        requestList.addAll(operationList);
        // applyBatch errors are caught here, so the monitor update and the broadcast still go out.
        try {
            if (requestList.size() > 0) {
                context.getContentResolver().applyBatch(BaseContract.AUTHORITY, requestList);
            }
        } catch (RemoteException e) {
        } catch (OperationApplicationException e) {
        }

        // A failed task is over before its result is broadcast, as a success is (pollUntilDone), so
        // a progress screen that starts listening after the broadcast finds the result.
        if (responseFailed) {
            new TaskMonitor().fail(result);
        }
        // The failure number is fileCount, the count of path-based operations; the success number
        // is the count of listed entries.
        broadcastResult(response, fileCount, successlist.size(), result, destDir, reloadAll);
        return result;

    }

    /**
     * A null final reply, meaning the poll response could not be parsed, is broadcast as result 4
     * and returns 0.
     */
    @Override
    protected int handleResponse(final FileManagerTaskResponse response) {
        if (response == null) {
            onProgress(null, 4);
            return 0;
        }
        return applyResponse(response);
    }

    /**
     * Unlike ListFilesJob, progress updates here are broadcast with reloadAll false.
     */
    @Override
    protected void onProgress(FileManagerTaskResponse response, int progress) {
        broadcastResult(response, 0, 0, progress, null, false);
    }

    protected abstract boolean shouldRefresh();

    protected abstract CloudFileResponse executeRequest(List<MoveCopyFile> files, String destDir, int mode)
        throws com.jaldevel.drive.kernel.architecture.net.exception.RemoteException, IOException;

    protected abstract ContentProviderOperation buildBatchDeleteOperation(CloudFileDao cloudFileDao, List<String> list);

    protected abstract ContentProviderOperation buildInsertOperation(CloudFileDao cloudFileDao, String filePath,
                                                                     String destDir, boolean isDir);

    protected abstract ContentProviderOperation buildDeleteOperation(CloudFileDao cloudFileDao,
                                                                     String fullPath, String destDir);

    /**
     * For a null or failed reply, an error stat is also reported with the network type, the error
     * number (0 when the reply is null) and the number of files in the job.
     */
    protected void broadcastResult(FileManagerTaskResponse response, int failureNumber, int successNumber,
                                   int result, String path, boolean reloadAll) {
        Intent intent = new Intent("com.jaldevel.drive.ACTION_FILE_MANAGER_PROGRESS");
        FileManagerBroadcastBean broadcastBean = new FileManagerBroadcastBean(totalSize, taskType,
            response, failureNumber, successNumber, result, path, reloadAll);
        intent.putExtra("extra_file_manager_result", broadcastBean);
        BaseShellApplication.getInstance().sendOrderedBroadcast(intent, null);
        StatReporter.reportEvent("extra_file_manager_result");

        if (response == null || "failed".equals(response.status)) {
            int errorNo = response == null ? 0 : response.getErrorNo();
            StatTracker.getInstance().reportError(CommonMediator.getNetworkType(),
                String.valueOf(errorNo), String.valueOf(files.size()));
        }
    }

    @Override
    protected void performExecute() {
        CloudFileResponse response;
        CloudFileDao cloudFileDao = new CloudFileDao(userId);
        // The refresh check runs only for a non-empty keyword, and a true result ends the job
        // before any request.
        if (!TextUtils.isEmpty(keyword) && CloudFileTaskLauncher
            .cancelIfRefreshing(context, receiver, keyword, cloudFileDao)) {
            return;
        }

        try {
            // Both thrown error types and a null reply report files.size() as the count.
            response = executeRequest(files, destDir, mode);
        } catch (com.jaldevel.drive.kernel.architecture.net.exception.RemoteException e) {
            final Bundle bundle = new Bundle();
            bundle.putInt("extra_file_manager_numbers", files.size());
            sendRemoteError(e, receiver, bundle);
            return;
        } catch (IOException e) {
            final Bundle bundle = new Bundle();
            bundle.putInt("extra_file_manager_numbers", files.size());
            sendError(receiver, bundle);
            return;
        }
        if (response == null) {
            if (receiver != null) {
                final Bundle bundle = new Bundle();
                bundle.putInt("extra_file_manager_numbers", files.size());
                receiver.send(2, bundle);
            }
            return;
        }
        ArrayList<InfoResponse> infoResponses = response.getInfoList();
        totalSize = response.getTotalSize();
        if (response.getTotalSize() > 0 && response.getErrno() == 0) {
            sendOperating();
            pollUntilDone(files, destDir, null, null, null);
            return;
        } else if (response.getErrno() != 0 && infoResponses.isEmpty()) {
            final Bundle errBundle = new Bundle();
            errBundle.putInt("com.jaldevel.drive.RESULT_FAILED", response.getFailedErrno());
            errBundle.putInt("extra_file_manager_numbers", files.size());
            ServiceHelper.sendResponseError(response.getErrorInfo(), receiver, errBundle);
            return;
        }
        // Paths named in the info list are left alone. Every other file gets the subclass delete
        // operation, built from its path and destDir.
        ArrayList<String> deletefileList = new ArrayList<>();
        for (InfoResponse fileInfoResponse : infoResponses) {
            deletefileList.add(fileInfoResponse.getPath());
        }
        ArrayList<ContentProviderOperation> deleteList = new ArrayList<>();
        for (MoveCopyFile file : files) {
            if (deletefileList.contains(file.path)) {
                continue;
            }
            ContentProviderOperation request = buildDeleteOperation(cloudFileDao, file.path, destDir);
            if (request != null) {
                deleteList.add(request);
            }
        }
        try {
            if (deleteList.size() > 0) {
                context.getContentResolver().applyBatch(BaseContract.AUTHORITY, deleteList);
            }
        } catch (RemoteException e) {
        } catch (OperationApplicationException e) {
        }

        // Local deletes are applied even without a receiver; only the reply is skipped.
        if (receiver == null) {
            return;
        }
        // Errno 0 sends code 1 with no data. Otherwise sendResponseError carries the info list,
        // the destination and the file count.
        if (response.getErrno() == 0) {
            receiver.send(1, Bundle.EMPTY);
        } else {
            Bundle errBundle = new Bundle();
            errBundle.putParcelableArrayList("com.jaldevel.drive.RESULT", infoResponses);
            errBundle.putString("com.jaldevel.EXTRA_DEST", destDir);
            errBundle.putInt("extra_file_manager_numbers", files.size());
            ServiceHelper.sendResponseError(response.getErrorInfo(), receiver, errBundle);
        }
    }
}
