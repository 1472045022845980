/*
 * Sends a file-manager request for a set of paths or fs ids and handles the reply in one of three
 * ways. A positive total size with errno 0 means a background task, which is marked running and
 * then polled through the base class until it ends. A nonzero errno is reported to the receiver
 * together with a file count. Otherwise the returned files are saved into the local files table,
 * some are handed to CommonMediator.processCloudFiles, and the list is sent to the receiver. Poll
 * progress and final results go out as ordered broadcasts of FileManagerBroadcastBean carrying
 * taskType 7.
 */
package com.jaldevel.drive.cloudfile.service;

import android.content.Intent;
import android.os.Bundle;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.base.service.ServiceRequest;
import com.jaldevel.drive.cloudfile.io.FileManagerApi;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.CloudFileResponse;
import com.jaldevel.drive.cloudfile.io.model.FileManagerBroadcastBean;
import com.jaldevel.drive.cloudfile.io.model.FileManagerTaskResponse;
import com.jaldevel.drive.cloudfile.io.model.InfoResponse;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.cloudfile.utils.LastUploadPathHelper;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.BaseShellApplication;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.mediation.common.CommonMediator;
import com.jaldevel.drive.mediation.stat.StatReporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 加载文件夹的列表
 */

class ListFilesJob extends BaseFileManagerJob {

    private final String sourceDir;
    private final String targetDir;
    private final String keyword;
    private final String parentPath;
    private final List<String> fsIds;
    private final List<String> paths;
    private final int searchMode;
    private final Map<String, String> extraParams;
    private String extra;

    ListFilesJob(final ServiceRequest request, final List<String> paths,
                 String parentPath, String sourceDir, String targetDir, String keyword,
                 final List<String> fsIdArray, final int searchMode,
                 Map<String, String> extraParams, String extra) {
        super(request);
        this.paths = paths;
        this.parentPath = parentPath;
        this.sourceDir = sourceDir;
        this.targetDir = targetDir;
        this.keyword = keyword;
        this.fsIds = fsIdArray;
        this.searchMode = searchMode;
        // sendOperating and pollUntilDone pass this value to TaskMonitor, and every broadcast
        // built here carries it.
        taskType = 7;
        this.extraParams = extraParams;
        this.extra = extra;
    }

    /**
     * Each call sends one ordered broadcast and records the action as a stat event. totalSize is
     * read when the bean is built, so each broadcast carries the size taken from the first reply.
     */
    private void broadcastProgress(FileManagerTaskResponse response, int failures, int successes, int result, String path,
                                   boolean reloadAll) {
        Intent intent = new Intent("com.jaldevel.drive.ACTION_FILE_MANAGER_PROGRESS");
        FileManagerBroadcastBean broadcastBean = new FileManagerBroadcastBean(
            totalSize, taskType, response, failures, successes, result, path, reloadAll);
        intent.putExtra("extra_file_manager_result", broadcastBean);
        BaseShellApplication.getInstance().sendOrderedBroadcast(intent, null);
        StatReporter.reportEvent("com.jaldevel.drive.ACTION_FILE_MANAGER_PROGRESS");
    }

    /**
     * A failed task is broadcast with result 1, reloadAll false, and the listed entry count as
     * both failures and successes. For example, a failed reply with 3 list entries sends 3, 3 and
     * 1. A null list counts as 0. Any other status is sent as a progress update with result 0.
     */
    private void dispatchResponse(FileManagerTaskResponse response) {
        if ("failed".equals(response.status)) {
            int count = response.list != null ? response.list.size() : 0;
            broadcastProgress(response, count, count, 1, null, false);
        } else {
            onProgress(response, 0);
        }
    }

    /**
     * Every constructor argument is forwarded unchanged. A JSONException thrown here is caught by
     * the generic Exception branch of performExecute.
     */
    private CloudFileResponse requestList() throws RemoteException, JSONException, IOException {
        return new FileManagerApi(userId, token).transferFiles(
            paths,
            parentPath,
            sourceDir, targetDir,
            keyword,
            fsIds,
            searchMode,
            extraParams,
            extra);
    }

    /**
     * pollUntilDone calls this once polling stops. A null reply, meaning the poll response could
     * not be parsed, is broadcast as result 4. The returned 0 is what pollUntilDone passes to
     * TaskMonitor.fail when the status is not success.
     */
    @Override
    protected int handleResponse(final FileManagerTaskResponse response) {
        if (response == null) {
            onProgress(null, 4);
        } else {
            dispatchResponse(response);
        }
        return 0;
    }

    /**
     * Intermediate polls and error cases both come through here, always with zero counts, no path
     * and reloadAll true.
     */
    @Override
    protected void onProgress(FileManagerTaskResponse response, int result) {
        this.broadcastProgress(response, 0, 0, result, null, true);
    }

    @Override
    protected void performExecute() {
        super.performExecute();
        StatReporter.reportCount(CommonMediator.getChannelCode());
        int fileSize = 0;
        try {
            CloudFileResponse response = requestList();
            // The request has already been sent. Without a receiver the reply is dropped before
            // any polling, saving or reporting.
            if (receiver == null) {
                return;
            }
            // The count sent on failure is the number of fs ids when any are given, else the
            // number of paths. For example, 2 fs ids and 5 paths give 2.
            if (CollectionUtils.isNotEmpty(fsIds)) {
                fileSize = fsIds.size();
            } else {
                fileSize = paths.size();
            }

            if (response == null) {
                Bundle failedBundle = new Bundle();
                failedBundle.putInt("extra_file_manager_numbers", fileSize);
                receiver.send(2, failedBundle);
                return;
            }
            totalSize = response.getTotalSize();
            ArrayList<InfoResponse> infoResponses = response.getInfoList();
            // This branch blocks the job until the server task ends. The null arguments mean the
            // poll query is sent without files, destination, ids, created file or stoken.
            if (totalSize > 0 && response.getErrno() == 0) {
                sendOperating();
                pollUntilDone(null, null, null, null, null);
                return;
            } else if (response.getErrno() != 0) {
                final Bundle failedBundle = new Bundle();
                failedBundle.putInt("com.jaldevel.drive.RESULT_FAILED", response.getRequestErrno());
                if (!CollectionUtils.isEmpty(infoResponses)) {
                    fileSize = infoResponses.size();
                }
                failedBundle.putInt("extra_file_manager_numbers", fileSize);
                ServiceHelper.sendResponseError(response.getErrorInfo(), receiver, failedBundle);
                // A server errno above 500 adds an extra stat count on top of the error reply.
                if (response.getServerErrno() > 500) {
                    StatReporter.reportCount(CommonMediator.getSecretToken());
                }
                return;
            }
            // Reached only with errno 0 and a total size of 0 or less, so the reply is a plain
            // file list.
            final ArrayList<CloudFile> cloudFiles = response.getFileList();
            if (cloudFiles != null && !cloudFiles.isEmpty()) {
                CloudFileDao cloudFileDao = new CloudFileDao(userId);
                final ArrayList<CloudFile> thumbFiles = new ArrayList<>();
                for (CloudFile cloudFile : cloudFiles) {
                    if (cloudFile == null) {
                        continue;
                    }
                    // Each non-null file gets parentPath as its parent. Only files of category 3
                    // or 1 that are not folders are collected for processCloudFiles, while the
                    // whole list is passed to saveFiles.
                    cloudFile.setParent(new CloudFile(parentPath));
                    if (cloudFile.category == 3
                        || cloudFile.category == 1) {
                        if (!cloudFile.isDir()) {
                            thumbFiles.add(cloudFile);
                        }

                    }
                }
                cloudFileDao.saveFiles(BaseShellApplication.getInstance(),
                    CloudFileContract.FilesContract.getFilesUri(userId), cloudFiles);
                CommonMediator.processCloudFiles(BaseShellApplication.getInstance(), thumbFiles);
            }
            StatReporter.reportCount(CommonMediator.getVipState());
            Bundle sucessBundle = new Bundle();
            // Code 1 carries the list, which may be null or empty, and the zip flag. The last
            // upload path is stored only on this branch.
            sucessBundle.putParcelableArrayList("com.jaldevel.drive.RESULT_SUCCESS", cloudFiles);
            sucessBundle.putBoolean("key_has_zip", response.hasZip());
            receiver.send(1, sucessBundle);
            LastUploadPathHelper.saveLastUploadPath(parentPath);
        } catch (RemoteException e) {
            e.getMessage();
            final Bundle failedBundle = new Bundle();
            failedBundle.putInt("extra_file_manager_numbers", fileSize);
            sendRemoteError(e, receiver, failedBundle);
        } catch (IOException e) {
            e.getMessage();
            final Bundle failedBundle = new Bundle();
            failedBundle.putInt("extra_file_manager_numbers", fileSize);
            sendError(receiver, failedBundle);
        } catch (Exception e) {
            e.getMessage();
            final Bundle failedBundle = new Bundle();
            failedBundle.putInt("extra_file_manager_numbers", fileSize);
            sendError(receiver, failedBundle);
        }

    }

}
