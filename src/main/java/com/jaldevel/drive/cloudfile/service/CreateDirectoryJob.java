/*
 * Creates a folder on the server, records it in the local content provider and reports the outcome
 * through a ResultReceiver. performExecute reads the path, rename flag and target directory from
 * the intent. It returns early when there is no receiver, or when
 * CloudFileTaskLauncher.cancelIfRefreshing returns true for the target directory. Otherwise
 * requestCreateDirectory calls FileManagerApi.createFolder, and insertDirectoryRecord turns a
 * usable response into a single insert operation whose parent path comes from parseParentPath. The
 * receiver gets code 1 with the new path and fid, code 2 on any failure, or the exception
 * forwarded through ServiceHelper.
 */
package com.jaldevel.drive.cloudfile.service;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.cloudfile.io.FileManagerApi;
import com.jaldevel.drive.cloudfile.io.model.CreateFileResponse;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.db.BaseContract;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * 创建文件夹 service
 *
 */
class CreateDirectoryJob extends TimedJob {
    /**
     * The context supplies the ContentResolver for the batch insert; the intent carries the path,
     * rename flag and target directory extras.
     */
    private final Context context;
    private final Intent intent;
    /**
     * When this is null, performExecute returns before any network or database work.
     */
    private final ResultReceiver receiver;
    private final String userId;
    private final String token;

    /**
     * The uid and token are used for both FileManagerApi and CloudFileDao.
     */
    CreateDirectoryJob(final Context context, final Intent intent,
                       final ResultReceiver receiver, final String uid, final String token) {
        super("CreateDirectoryJob");
        this.context = context;
        this.intent = intent;
        this.receiver = receiver;
        this.userId = uid;
        this.token = token;
    }

    @Nullable
    private CreateFileResponse requestCreateDirectory(final String path, final boolean isRename)
            throws RemoteException, IOException {
        // Creation time in whole seconds since the epoch, the same unit used to fill a zero mtime
        // in insertDirectoryRecord.
        final long currentTime = System.currentTimeMillis() / 1000;
        // An empty, immutable list is passed as the directory list argument of createFolder.
        final List<String> dirList = Collections.emptyList();
        try {
            final CreateFileResponse response = new FileManagerApi(this.userId, this.token).
                    createFolder(path, currentTime, dirList, isRename);
            return response;
        } catch (JSONException e) {
            // A JSON parse failure becomes null, which performExecute reports as code 2 instead of
            // an exception.
            return null;
        }
    }

    /**
     * The result keeps its trailing separator. Taking SEPARATOR as "/" for illustration: "/a/b"
     * has its last separator at index 2 and no colon, so the result is "/a/". "x:/a/b" has its
     * colon at 1 before the separator at 4, so it yields substring(2, 5) = "/a/". A path with no
     * separator yields SEPARATOR itself. A colon after the last separator falls to the second
     * branch, which keeps everything up to that separator.
     */
    private String parseParentPath(final String path) {
        final String processedPath = PathUtils.normalizePath(path);
        final int firstLeftIndex = processedPath.lastIndexOf(PathUtils.SEPARATOR);
        final int rightFirstIndex = processedPath.indexOf(":");
        String parentPath = PathUtils.SEPARATOR;
        if (firstLeftIndex != -1 && rightFirstIndex != -1 && rightFirstIndex < firstLeftIndex) {
            parentPath = processedPath.substring(rightFirstIndex + 1, firstLeftIndex + 1).trim();
        } else if (firstLeftIndex > -1) {
            parentPath = processedPath.substring(0, firstLeftIndex + 1).trim();
        }

        String msg = "CreateDirectoryParser parentPath:" + parentPath;
        return parentPath;
    }

    private boolean insertDirectoryRecord(final CloudFileDao dao, final CreateFileResponse response)
            throws android.os.RemoteException, OperationApplicationException {
        boolean flag;
        // Both the stored name and the parent path are derived from the server's returned path,
        // not from the requested one.
        final String dirName = PathUtils.getFileName(response.path);
        String msg = "fileName:" + dirName;
        // A zero mtime from the server is replaced with the current time in seconds, and that one
        // value fills all four time columns.
        if (0 == response.mtime) {
            response.mtime = System.currentTimeMillis() / 1000;
        }
        // Save to db.
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>(1);
        operations.add(dao.buildInsertDirectoryOperation(response.path, dirName, String.valueOf(response.fid),
                response.mtime, response.mtime, response.mtime, response.mtime,
                parseParentPath(response.path)));
        // Exceptions from applyBatch propagate to performExecute, which treats them as a failed
        // insert; an empty result array also counts as failure.
        final ContentProviderResult[] results = context.getContentResolver().applyBatch(BaseContract.AUTHORITY, operations);
        flag = results.length > 0;
        return flag;
    }

    @Override
    protected void performExecute() {
        final boolean isRename = intent.getBooleanExtra("com.jaldevel.EXTRA_IS_NORE_NAME", false);
        final String path = intent.getStringExtra("com.jaldevel.EXTRA_PATH");
        final String targetDir = intent.getStringExtra("com.jaldevel.EXTRA_DIRECTORY");

        // A job without a receiver does nothing at all, not even the server call.
        if (receiver == null) {
            return;
        }
        boolean insertFlag = false;
        final CloudFileDao dao = new CloudFileDao(this.userId);
        // The check runs under this job's own monitor. When cancelIfRefreshing returns true, the
        // job returns without sending anything from here.
        synchronized (this) {
            if (!TextUtils.isEmpty(targetDir)
                    && CloudFileTaskLauncher.cancelIfRefreshing(this.context, this.receiver, targetDir, dao)) {
                return;
            }
        }

        try {
            String msg = "path:" + path;
            final CreateFileResponse response = requestCreateDirectory(path, isRename);

            msg = "response:" + response;
            // A response whose path is empty is treated like no response and answered with code 2.
            if (null != response && !TextUtils.isEmpty(response.path)) {
                try {
                    // A database exception is swallowed and leaves insertFlag false. The receiver
                    // then gets code 2 even though the server created the folder.
                    insertFlag = insertDirectoryRecord(dao, response);
                } catch (android.os.RemoteException | OperationApplicationException e) {
                }
                if (!insertFlag) {
                    this.receiver.send(2, Bundle.EMPTY);
                    return;
                }
                // The success bundle carries the server path and the fid, sent with code 1.
                final Bundle result = new Bundle(2);
                result.putString("com.jaldevel.drive.RESULT", response.path);
                result.putLong("com.jaldevel.EXTRA_FID", response.fid);
                this.receiver.send(1, result);
            } else {
                this.receiver.send(2, Bundle.EMPTY);
            }
        } catch (RemoteException e) {
            // Network-level failures are forwarded as exceptions instead of code 2; JSON errors
            // never reach here because requestCreateDirectory returns null for them.
            ServiceHelper.sendRemoteException(e, this.receiver);
        } catch (IOException e) {
            ServiceHelper.sendIOException(e, this.receiver);
        }
    }
}
