/*
 * Runs a server-side move or copy of a list of files and changes the local file database to match,
 * by overriding the hooks of MoveCopyJob. executeRequest sends the list, the destination path, the
 * command, the optional targetPath and the request's token to FileManagerApi.moveFiles.
 * handleResponse tells the receiver the task outcome and then hands the response to the base
 * class. The per-file hooks use the move type that MoveTypeHelper resolves for each source and
 * destination pair to decide whether a row is deleted, moved or left alone.
 */
package com.jaldevel.drive.cloudfile.service;

import android.content.ContentProviderOperation;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.jaldevel.drive.base.service.ServiceRequest;
import com.jaldevel.drive.cloudfile.io.FileManagerApi;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.CloudFileResponse;
import com.jaldevel.drive.cloudfile.io.model.FileManagerTaskResponse;
import com.jaldevel.drive.cloudfile.io.model.MoveCopyFile;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.kernel.BaseShellApplication;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.mediation.common.CommonMediator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

class CopyMoveFileJob extends MoveCopyJob {
    /**
     * Optional extra destination that is passed through to moveFiles unchanged; null is allowed.
     */
    @Nullable
    private final String targetPath;
    
    /**
     * Token read from the request once, at construction, and sent as the last argument of every
     * moveFiles call.
     */
    private final String sessionId;
    
    CopyMoveFileJob(final ServiceRequest request, final ArrayList<MoveCopyFile> fileList, final String path,
        final String taskId, final int cmd, @Nullable final String targetPath) {
        super(request, fileList, path, taskId, cmd, 0);
        this.targetPath = targetPath;
        this.sessionId = request.getToken();
    }
    
    @Override
    protected int handleResponse(final FileManagerTaskResponse result) {
        // A null result and a "failed" status both send 2, with destDir under EXTRA_PATH. A
        // "success" status sends 1 with an empty bundle, and any other status sends nothing. In
        // every case the base class still handles the response, and its return value is passed on.
        if (result == null || "failed".equals(result.status)) {
            if (receiver != null) {
                final Bundle args = new Bundle();
                args.putString("com.jaldevel.EXTRA_PATH", destDir);
                receiver.send(2, args);
            }
        }
        
        if (result != null && "success".equals(result.status) && receiver != null) {
            receiver.send(1, Bundle.EMPTY);
        }
        
        return super.handleResponse(result);
    }
    
    @Override
    protected ContentProviderOperation buildBatchDeleteOperation(final CloudFileDao cloudFileDao,
        final List<String> sourcePathList) {
        return cloudFileDao.buildDeleteFilesOperation(sourcePathList);
    }
    
    @Override
    protected CloudFileResponse executeRequest(final List<MoveCopyFile> sourcePathList, final String path,
        final int cmd) throws RemoteException, IOException {
        try {
            // JSON errors become a null response, while RemoteException and IOException propagate
            // to the caller.
            return new FileManagerApi(userId, token).moveFiles(
                    sourcePathList, path, cmd, targetPath, sessionId);
        } catch (final JSONException exception) {
            return null;
        }
    }
    
    @Override
    protected ContentProviderOperation buildInsertOperation(
        final CloudFileDao cloudFileDao,
        final String sourcePath,
        final String destPath,
        final boolean isDir) {
        // insert 时把fileId更新fsidList中
        final int moveType = MoveTypeHelper.resolveMoveType(sourcePath, destPath);
        // Only for move type 769 is the source's local row looked up and its id handed to
        // CommonMediator.processFsids; if no row is found, nothing is passed. The method returns
        // null for every move type, so it never adds an insert.
        if (moveType == 769) {
            final CloudFile cloudFile = cloudFileDao.queryFile(
                    BaseShellApplication.getInstance(), sourcePath);
            if (cloudFile != null) {
                final List<Long> fsidList = new ArrayList<>(1);
                fsidList.add(cloudFile.id);
                CommonMediator.processFsids(BaseShellApplication
                    .getInstance(), fsidList);
            }
        }
        return null;
    }
    
    @Override
    protected ContentProviderOperation buildDeleteOperation(
        final CloudFileDao cloudFileDao,
        final String sourcePath,
        final String destPath
    ) {
        final int moveType = MoveTypeHelper.resolveMoveType(sourcePath, destPath);
        // Type 769 deletes the source row, type 770 adds no operation, and any other type rewrites
        // the source row to destPath through buildMoveOperation.
        if (moveType == 769) {
            final List<String> sourcPathList = new ArrayList<>(1);
            sourcPathList.add(sourcePath);
            return cloudFileDao.buildDeleteFilesOperation(sourcPathList);
        } else if (moveType == 770) {
            return null;
        } else {
            return cloudFileDao.buildMoveOperation(sourcePath, destPath);
        }
    }
    
    @Override
    protected boolean shouldRefresh() {
        return false;
    }
}
