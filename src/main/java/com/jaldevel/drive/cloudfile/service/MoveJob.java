/*
 * Specializes MoveCopyJob for moves, registering with type 5. The server call goes through
 * FileManagerApi.copyFiles with the request token as the last argument. broadcastResult adds one
 * step after the shared broadcast: for a failed task with error -32 or -10 it also sends a
 * response error to the receiver. All three local operation builders return null, and
 * shouldRefresh returns true. performExecute only delegates to the base class.
 */
package com.jaldevel.drive.cloudfile.service;

import android.content.ContentProviderOperation;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.base.service.ServiceRequest;
import com.jaldevel.drive.cloudfile.io.FileManagerApi;
import com.jaldevel.drive.cloudfile.io.model.CloudFileResponse;
import com.jaldevel.drive.cloudfile.io.model.FileManagerTaskResponse;
import com.jaldevel.drive.cloudfile.io.model.MoveCopyFile;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.network.base.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

class MoveJob extends MoveCopyJob {
    /**
     * Holds the request token, passed as the last argument of copyFiles.
     */
    private final String userId2;

    MoveJob(final ServiceRequest request, final ArrayList<MoveCopyFile> srcList,
            final String destination, final String pattern, final int copyNum) {
        // 5 is the type value handed to MoveCopyJob.
        super(request, srcList, destination, pattern, copyNum, 5);
        this.userId2 = request.getToken();
    }

    @Override
    protected CloudFileResponse executeRequest(final List<MoveCopyFile> srcList,
                                               final String destination, final int conflictStrategy)
            throws RemoteException, IOException {
        try {
            final CloudFileResponse response = new FileManagerApi(this.userId, this.token).
                    copyFiles(srcList, destination, conflictStrategy, this.userId2);
            return response;
        } catch (JSONException e) {
            // A JSON parse failure returns null to the base class instead of throwing.
            return null;
        }
    }

    @Override
    protected void broadcastResult(
            final FileManagerTaskResponse response,
            final int successNum, final int totalNum, final int codeError,
            final String message, final boolean isAdapt) {
        // The shared progress broadcast always goes out first.
        super.broadcastResult(response, successNum, totalNum, codeError,
                message, isAdapt);
        if (null != response && "failed".equals(response.status)) {
            // Only these two task error numbers are also sent to the receiver, wrapped in a
            // Response with empty message fields.
            if (response.taskErrno == -32
                    || response.taskErrno == -10) {
                ServiceHelper.sendResponseError(new Response(response.taskErrno, "", ""),
                        this.receiver, null);
            }
        }
    }

    @Override
    protected void performExecute() {
        super.performExecute();
    }

    @Override
    protected ContentProviderOperation buildBatchDeleteOperation(CloudFileDao dao, List<String> list) {
        return null;
    }

    /**
     * Always true for this job.
     */
    @Override
    protected boolean shouldRefresh() {
        return true;
    }

    @Override
    protected ContentProviderOperation buildInsertOperation(CloudFileDao dao, String parentPath, String fileName, boolean isDir) {
        return null;
    }

    @Override
    protected ContentProviderOperation buildDeleteOperation(CloudFileDao dao, String fileName, String path) {
        return null;
    }
}
