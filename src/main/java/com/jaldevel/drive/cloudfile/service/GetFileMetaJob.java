/*
 * Fetches metadata for the paths given in the intent through BaseMetaJob.fetchMeta and passes the
 * response to the receiver, without writing anything locally.
 */
package com.jaldevel.drive.cloudfile.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.cloudfile.io.model.GetMetaResponse;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;

import java.io.IOException;
import java.util.ArrayList;

public class GetFileMetaJob extends BaseMetaJob {
    private final Context context;
    
    private final Intent intent;
    
    private final ResultReceiver resultReceiver;
    
    public GetFileMetaJob(
        final Context context,
        final Intent intent,
        final ResultReceiver resultReceiver,
        final String userId,
        final String token
    ) {
        super("GetFileMetaJob", userId, token);
        
        this.context = context;
        this.intent = intent;
        this.resultReceiver = resultReceiver;
    }
    
    @Override
    protected void performExecute() {
        // Without the EXTRA_PATH extra, no request is made and 2 is sent.
        if (!intent.hasExtra("com.jaldevel.EXTRA_PATH")) {
            if (resultReceiver != null) {
                resultReceiver.send(2, Bundle.EMPTY);
            }
            return;
        }
        
        final ArrayList<String> filePaths = intent.getStringArrayListExtra("com.jaldevel.EXTRA_PATH");
        try {
            // The request runs even when there is no receiver, but its result is then dropped. A
            // non-null response is sent as 1, parcelled under RESULT, and null sends 2.
            final GetMetaResponse response = fetchMeta(filePaths, false);
            if (resultReceiver != null) {
                if (response != null) {
                    final Bundle args = new Bundle();
                    args.putParcelable("com.jaldevel.drive.RESULT", response);
                    
                    resultReceiver.send(1, args);
                } else {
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
