/*
 * Searches the user's files for the keyword taken from the intent, replaces the stored search
 * results with the reply, and reports the number of results. searchAndStore puts a clear operation
 * from buildClearOperation ahead of the operations returned by searchFiles in a single batch and
 * returns how many the search produced. performExecute sends that count with code 1, sends code 2
 * when searchAndStore returns -1, and passes network errors to the receiver.
 */
package com.jaldevel.drive.cloudfile.service;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.cloudfile.io.FileManagerApi;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.db.BaseContract;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 搜索任务
 */

class SearchJob extends TimedJob {

    private final Context context;
    private final Intent intent;
    private final ResultReceiver receiver;
    private final String userId;
    private final String token;
    /**
     * offset is only read in this class, so every search is sent with 0.
     */
    private int offset;

    public SearchJob(Context context, Intent intent, ResultReceiver resultReceiver,
                     String bduss, String action) {
        super("SearchJob");
        this.context = context;
        this.intent = intent;
        this.receiver = resultReceiver;
        this.userId = bduss;
        this.token = action;
    }

    /**
     * The clear operation comes first in the batch so old results are removed before new ones are
     * added. JSON, provider and batch failures return -1, while network and remote errors are
     * thrown to the caller.
     */
    private int searchAndStore(String keyword, String category, boolean recursive)
        throws RemoteException, IOException {
        try {
            ArrayList<ContentProviderOperation> requestList = new FileManagerApi(userId, token)
                .searchFiles(keyword, category, recursive, offset);
            // The capacity is one more than the search result count, to leave room for the clear
            // operation.
            ArrayList<ContentProviderOperation> operationList = new ArrayList<>(requestList.size() + 1);
            operationList.add(new CloudFileDao(userId).buildClearOperation());
            operationList.addAll(requestList);
            context.getContentResolver().applyBatch(BaseContract.AUTHORITY, operationList);
            return requestList.size();
        } catch (JSONException | android.os.RemoteException | OperationApplicationException e) {
            return -1;
        }
    }

    @Override
    protected void performExecute() {
        // getStringExtra returns null when the extra is absent, and that null is passed on
        // unchanged.
        String keyword = intent.getStringExtra("com.jaldevel.EXTRA_FILE_NAME");
        try {
            // The search uses an empty category and is recursive.
            int responseCount = searchAndStore(keyword, "", true);
            if (receiver == null) {
                return;
            }
            // A count of 0 still counts as success and is sent as code 1 with RESULT set to 0.
            if (responseCount >= 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("com.jaldevel.drive.RESULT", responseCount);
                receiver.send(1, bundle);
            } else {
                receiver.send(2, Bundle.EMPTY);
            }
        } catch (com.jaldevel.drive.kernel.architecture.net.exception.RemoteException e) {
            ServiceHelper.sendRemoteException(e, receiver);
        } catch (IOException e) {
            ServiceHelper.sendIOException(e, receiver);
        }
    }
}
