/*
 * Clears the user's recycle bin on the server as a scheduled job. performExecute drops the job if
 * its bduss no longer matches the session. Otherwise it sets the recycle-bin state to 1 in
 * CloudFileDao, calls deleteRecycleBin and tells the receiver. It sets the state back to 0
 * whenever ret is still -1 at the end. Every exit calls TaskMonitor.markEnd, which pairs with the
 * markStart in CloudFileTaskLauncher.startClearRecycleBin.
 */
package com.jaldevel.drive.cloudfile.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.cloudfile.io.FileManagerApi;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.db.UserSession;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;

import java.io.IOException;

import org.json.JSONException;

import task.core.android.common.base.monitor.TaskMonitor;

/**
 * 清空回收站
 */
class ClearRecycleBinJob extends TimedJob {
    private final Context context;

    private final Intent intent;

    private final ResultReceiver receiver;

    private final String bduss;

    /**
     * Passed to FileManagerApi together with bduss; CloudFileIntentHandler fills it from the
     * intent's uid extra.
     */
    private final String remotePath;

    public ClearRecycleBinJob(Context context, Intent intent, ResultReceiver resultReceiver, String bduss,
                              String remotePath) {
        super("ClearRecycleBinJob");
        this.context = context;
        this.intent = intent;
        receiver = resultReceiver;
        this.bduss = bduss;
        this.remotePath = remotePath;
    }

    /** @return -1 表示清空失败 */
    private int deleteRecycleBin() throws RemoteException, IOException {
        try {
            FileManagerApi fileManagerApi = new FileManagerApi(bduss, remotePath);
            return fileManagerApi.clearRecycleBin();
        } catch (JSONException ignored) {
            // A JSON failure counts as a failed clear, so performExecute puts the state back to 0.
            return -1;
        }
    }

    @Override
    protected void performExecute() {
        // The session can change between scheduling and running; a job for another bduss still
        // ends its monitor but leaves the DAO untouched.
        if (!bduss.equals(UserSession.getBduss())) {
            new TaskMonitor().markEnd();
            return;
        }

        int ret = -1;
        try {
            CloudFileDao cloudFileDao = new CloudFileDao(bduss);
            // State 1 is written before the network call and stays only if ret ends as something
            // other than -1.
            cloudFileDao.updateRecycleBinState(null, 1);

            ret = deleteRecycleBin();
            if (receiver != null) {
                // Code 1 is sent whenever deleteRecycleBin returns without throwing, whatever
                // value it returned.
                receiver.send(1, Bundle.EMPTY);
            }
        } catch (RemoteException e) {
            e.getMessage();
            ServiceHelper.handleRemoteException(e, receiver);
        } catch (IOException ioException) {
            ioException.getMessage();
            ServiceHelper.handleIOException(ioException, receiver);
        } finally {
            new TaskMonitor().markEnd();
        }

        // ret is still -1 when either exception skipped the assignment or the API returned -1.
        // Example: a RemoteException is passed to ServiceHelper, then the state goes from 1 back
        // to 0.
        if (ret == -1) {
            CloudFileDao cloudFileDao = new CloudFileDao(bduss);
            cloudFileDao.updateRecycleBinState(null, 0);
        }
    }
}
