/*
 * Sends a one-item file list request for the root folder and lets CloudFileListParser store the
 * reply under the user's files and refresh URIs. It runs only while the job's user is the
 * signed-in user. Network and remote failures go to the receiver, and a successful run sends
 * nothing to it.
 */
package com.jaldevel.drive.cloudfile.service;

import android.net.Uri;
import android.os.ResultReceiver;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.cloudfile.io.FileManagerApi;
import com.jaldevel.drive.cloudfile.io.parser.CloudFileListParser;
import com.jaldevel.drive.db.UserSession;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;

import java.io.IOException;

import org.json.JSONException;

/**
 * The type Check server ban job.
 */
public class CheckServerBanJob extends TimedJob {
    private final ResultReceiver receiver;
    private final String userId;
    private final String token;

    /**
     * Instantiates a new Check server ban job.
     *
     * @param receiver            the receiver
     * @param userId the userId
     * @param token  the token
     */
    public CheckServerBanJob(ResultReceiver receiver, String userId, String token) {
        super("CheckServerBanJob");
        this.receiver = receiver;
        this.userId = userId;
        this.token = token;
    }

    /**
     * The empty string is the one argument fixed here, and the parser's Integer is returned as is.
     * A JSON parse failure becomes -1 instead of an exception, so the caller's catch blocks only
     * see IO and remote errors.
     */
    private int queryServerTime(String remoteFile, int page, int num, String keyField, boolean desc, boolean pullHistory,
                                IApiResultParseable<Integer> parseable)
        throws RemoteException, IOException {
        try {
            return new FileManagerApi(userId, token).getFileList(remoteFile,
                    page, num, keyField, desc, pullHistory, "", parseable);
        } catch (JSONException e) {
            return -1;
        }
    }

    @Override
    protected void performExecute() {
        // When no user is signed in, equals gets null and returns false, so the job also returns
        // early in that case.
        if (!userId.equals(UserSession.getCurrentUserId())) {
            return;
        }
        if (!userId.equals(UserSession.getCurrentUserId())) {
            return;
        }
        try {
            Uri filesUri = CloudFileContract.FilesContract.getFilesUri(userId);
            Uri refreshFilesUri = CloudFileContract.RefreshFilesContract.getRefreshUri(userId);
            // Page 0 with a page size of 1 asks for only the newest entry under "/", sorted by
            // "time" descending with history pulled. The parser does the storing, and the returned
            // count is not used here.
            queryServerTime("/", 0, 1, "time", true, true,
                new CloudFileListParser(userId,  true, filesUri, refreshFilesUri));
        } catch (IOException e) {
            ServiceHelper.sendIOException(e, receiver);
        } catch (RemoteException e) {
            ServiceHelper.sendRemoteException(e, receiver);
        }
    }
}
