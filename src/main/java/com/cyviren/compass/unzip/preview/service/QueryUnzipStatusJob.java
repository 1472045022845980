/*
 * Runs as a named timed job that asks the unzip status API about the archive named by the
 * launching intent's FSID and PATH extras, then reports the answer through the ResultReceiver.
 * queryUnzipStatus supplies the response and decides which failures become null. performExecute
 * turns a response into code 1 with a boolean RESULT and a null response into code 2. It hands
 * RemoteException and IOException to the matching ServiceHelper error sends.
 */
package com.cyviren.compass.unzip.preview.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.cyviren.compass.unzip.preview.io.UnzipStatusApi;
import com.cyviren.compass.unzip.preview.io.model.QueryUnzipStatusResponse;

import java.io.IOException;

public class QueryUnzipStatusJob extends TimedJob {
    private final Context context;
    private final Intent intent;
    private final String sessionId;
    private final String bduss;
    private final ResultReceiver resultReceiver;

    public QueryUnzipStatusJob(Context context, Intent intent, ResultReceiver resultReceiver, String sessionId, String bduss) {
        super("QueryUnzipStatusJob");
        this.context = context;
        this.intent = intent;
        this.resultReceiver = resultReceiver;
        this.sessionId = sessionId;
        this.bduss = bduss;
    }

    @Override
    protected void performExecute() {
        try {
            // Either extra may be missing, in which case getStringExtra yields null and that null
            // goes to the API unchanged.
            QueryUnzipStatusResponse response = queryUnzipStatus(intent.getStringExtra("com.jaldevel.netdisk.extra.FSID"), intent.getStringExtra("com.jaldevel.netdisk.extra.PATH"));
            // Without a receiver the query still runs, but its outcome is dropped.
            if (resultReceiver == null) {
                return;
            }
            if (response != null) {
                Bundle bundle = new Bundle();
                // RESULT is true only when status equals 1; any other value, such as 0 or 2, gives
                // false.
                bundle.putBoolean("com.jaldevel.drive.RESULT", response.status == 1);
                resultReceiver.send(1, bundle);
                return;
            }
            // Code 2 means queryUnzipStatus returned null, i.e. some exception other than
            // IOException or RemoteException was caught.
            resultReceiver.send(2, Bundle.EMPTY);
        } catch (RemoteException e) {
            e.getMessage();
            ServiceHelper.sendRemoteException(e, resultReceiver);
        } catch (IOException e) {
            e.getMessage();
            ServiceHelper.sendIOException(e, resultReceiver);
        }
    }

    /**
     * IOException and RemoteException are passed on to the caller; any other exception ends up
     * here as a null return.
     */
    private QueryUnzipStatusResponse queryUnzipStatus(String fsid, String path) throws IOException, RemoteException {
        try {
            return new UnzipStatusApi(sessionId, bduss).queryUnzipStatus(fsid, path);
        } catch (IOException | RemoteException e) {
            throw e;
        } catch (Exception e) {
            return null;
        }
    }
}
