/*
 * Renames a cloud file through the remote file manager, then records the result locally.
 * performExecute may stop first when CloudFileTaskLauncher.cancelIfRefreshing reports that the
 * parent folder is refreshing. Otherwise it calls saveRemote. A positive task id hands control to
 * the base job's pollUntilDone, and handleResponse deals with the task response; zero or a
 * negative id is treated as finished at once. Both success paths insert the record through
 * insertFileRecord and send code 1 to the receiver, while failures send code 2 or an exception.
 */
package com.jaldevel.drive.cloudfile.service;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.base.service.ServiceRequest;
import com.jaldevel.drive.cloudfile.io.FileManagerApi;
import com.jaldevel.drive.cloudfile.io.model.FileManagerTaskListInfoResponse;
import com.jaldevel.drive.cloudfile.io.model.FileManagerTaskResponse;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.db.BaseContract;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.jaldevel.drive.mediation.common.CommonMediator;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 保存文件请求
 */
class FileSaveTask extends BaseFileManagerJob {

    private String filePath;
    private String fileName;
    private String parentPath;
    /**
     * Origin type from the caller; it is sent as the referer of the rename call and stored with
     * the local record.
     */
    private int fileType;
    /**
     * Holds the fsid argument, which is passed to the rename call unchanged.
     */
    private String extra;
    /**
     * Copied from the request token and sent as the last argument of the rename call, alongside
     * the base job's own token.
     */
    private String userId4;

    FileSaveTask(ServiceRequest request, String path, String name,
                 String parentPath, int originType, String fsid, boolean fromSearch) {
        super(request);

        this.filePath = path;
        this.fileName = name;
        this.parentPath = parentPath;
        this.fileType = originType;
        this.extra = fsid;
        this.taskType = 2;
        this.userId4 = request.getToken();
    }

    /**
     * Returns the task id with true when the response parses; a JSONException becomes (0, false),
     * which performExecute reports as code 2, while RemoteException and IOException pass to the
     * caller.
     */
    private Pair<Long, Boolean> saveRemote(String path, String newName, int referer, String extra)
            throws RemoteException, IOException {
        try {
            FileManagerApi api = new FileManagerApi(userId, token);
            long taskId = api.renameFile(path, newName, referer, extra, userId4);
            return new Pair<>(taskId, true);
        } catch (JSONException e) {
            return new Pair<>(0L, false);
        }
    }

    /**
     * Builds the new path by concatenating the parent directory and the new name, with no
     * separator added here. It then inserts one record mapping the old path to the new one in a
     * single-operation batch. Provider failures are swallowed, so callers still report success.
     */
    private void insertFileRecord() {
        CloudFileDao dao = new CloudFileDao(userId);
        String parent = PathUtils.getParentDirectory(filePath);
        final String newPath = parent + fileName;
        if (TextUtils.isEmpty(newPath)) {
            return;
        }

        if (FileType.isImageOrVideo(fileName)) {
            CommonMediator.openPath(newPath);
        }

        try {
            ArrayList<ContentProviderOperation> oplist = new ArrayList<>(1);
            oplist.add(dao.buildInsertOperation(filePath, newPath, fileType));
            context.getContentResolver().applyBatch(BaseContract.AUTHORITY, oplist);
        } catch (android.os.RemoteException ignore) {
        } catch (OperationApplicationException ignore) {
        }
    }

    @Override
    protected int handleResponse(FileManagerTaskResponse response) {
        final int result;
        // A null response goes through onProgress with status 4, which sends an IOException to the
        // receiver.
        if (null == response) {
            onProgress(null, 4);
            result = 0;
        } else if ("success".equals(response.status)) {
            insertFileRecord();

            if (null != receiver) {
                receiver.send(1, Bundle.EMPTY);
            }

            result = 0;
        } else {
            // On any status other than success, the first list entry's error code, when present,
            // becomes a RemoteException; otherwise the receiver gets code 2.
            ArrayList<FileManagerTaskListInfoResponse> list = response.list;
            //失败的解析realservice 返回的错误码
            if (null != list && !list.isEmpty() && null != list.get(0)) {
                ServiceHelper.sendRemoteException(
                        new RemoteException(response.list.get(0).error_code, null),
                        receiver);
            } else {
                if (null != receiver) {
                    receiver.send(2, Bundle.EMPTY);
                }
            }

            result = 0;
        }

        return result;
    }

    @Override
    protected void onProgress(FileManagerTaskResponse x, int status) {
        if (4 == status) {
            ServiceHelper.sendIOException(new IOException(), receiver);
        }
    }

    @Override
    protected void performExecute() {
        CloudFileDao dao = new CloudFileDao(userId);
        // An empty parentPath skips the refresh check entirely.
        if (!TextUtils.isEmpty(parentPath)) {
            if (CloudFileTaskLauncher.cancelIfRefreshing(context, receiver, parentPath, dao)) {
                return;
            }
        }

        Pair<Long, Boolean> pair;
        try {
            pair = saveRemote(filePath, fileName, fileType, extra);
            boolean result = pair.second;
            // The task id is kept in the base job's totalSize field and decides below between
            // polling and finishing at once.
            totalSize = pair.first;
            if (!result) {
                if (null != receiver) {
                    receiver.send(2, Bundle.EMPTY);
                }
                return;
            }
        } catch (RemoteException e) {
            ServiceHelper.sendRemoteException(e, receiver);
            return;
        } catch (IOException e) {
            ServiceHelper.sendIOException(e, receiver);
            return;
        }

        // Example: task id 0 with a parsed response skips polling, builds the new path and inserts
        // the record immediately.
        if (totalSize > 0) {
            pollUntilDone(null, null, null, filePath, fileName);
        } else {
            final String parentPath = PathUtils.getParentDirectory(filePath);
            final String newPath = parentPath + fileName;
            if (TextUtils.isEmpty(newPath)) {
                if (null != receiver) {
                    receiver.send(2, Bundle.EMPTY);
                }
                return;
            }

            insertFileRecord();

            if (null == receiver) {
                return;
            }

            receiver.send(1, Bundle.EMPTY);
        }
    }
}
