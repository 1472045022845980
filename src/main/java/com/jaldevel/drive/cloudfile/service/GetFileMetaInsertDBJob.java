/*
 * Fetches metadata for the paths given in the intent through BaseMetaJob.fetchMeta, writes the
 * returned entries into this user's local file table, and passes the whole response to the
 * receiver. Network exceptions are handed to ServiceHelper with the receiver, and the write is
 * skipped.
 */
package com.jaldevel.drive.cloudfile.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.cloudfile.io.model.GetMetaResponse;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;

import java.io.IOException;
import java.util.ArrayList;

class GetFileMetaInsertDBJob extends BaseMetaJob {
    private final Context context;
    
    private final Intent intent;
    
    private final ResultReceiver resultReceiver;
    
    public GetFileMetaInsertDBJob(final Context context, final Intent intent, final ResultReceiver resultReceiver,
        final String userId, final String token) {
        super("GetFileMetaInsertDBJob", userId, token);
        
        this.context = context;
        this.intent = intent;
        this.resultReceiver = resultReceiver;
    }
    
    @Override
    protected void performExecute() {
        // getStringArrayListExtra gives null when the extra is absent, and that value goes to
        // fetchMeta unchanged.
        final ArrayList<String> filePaths = intent.getStringArrayListExtra("com.jaldevel.EXTRA_PATH");
        try {
            final GetMetaResponse response = fetchMeta(filePaths, false);
            // A null response, or one without info, sends 2. Otherwise the info entries are
            // written to this user's files URI before the receiver gets 1, with the whole response
            // parcelled under RESULT. The write also happens when there is no receiver.
            if (response != null && response.info != null) {
                final String sizeLog = "fileSize=" + response.info.length;
                
                final CloudFileDao cloudFileDao = new CloudFileDao(userId);
                final Uri uri = CloudFileContract.FilesContract.getFilesUri(userId);
                cloudFileDao.insertFileMetas(context, uri, response.info);
                
                if (resultReceiver != null) {
                    final Bundle args = new Bundle();
                    args.putParcelable("com.jaldevel.drive.RESULT", response);
                    resultReceiver.send(1, args);
                }
                
            } else {
                if (resultReceiver != null) {
                    resultReceiver.send(2, Bundle.EMPTY);
                }
            }
        } catch (final RemoteException exception) {
            ServiceHelper.sendRemoteException(exception, resultReceiver);
        } catch (final IOException exception) {
            ServiceHelper.sendIOException(exception, resultReceiver);
        }
    }
}
