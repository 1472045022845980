/*
 * Looks up information about a download source for a given path and action, and hands it to a
 * ResultReceiver. performExecute reads the path and an action code from the intent, using 0 when
 * the code is missing. requestSInfo then asks a QuerySInfoClient built from the stored user name
 * and token. The reply is either sent with result code 1 or refused with code 2.
 */
package com.cyviren.compass.offlinetask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.cyviren.compass.offlinedownload.io.model.QuerySInfoResponse;
import com.cyviren.compass.clouddl.network.QuerySInfoClient;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

public class GetSInfoJob extends TimedJob {

    private final Context context;
    private final Intent intent;
    private final ResultReceiver resultReceiver;
    private final String userName;
    private final String token;

    public GetSInfoJob(Context context, Intent intent, ResultReceiver resultReceiver, String userName, String token) {
        super("GetSInfoJob");
        this.context = context;
        this.intent = intent;
        this.resultReceiver = resultReceiver;
        this.userName = userName;
        this.token = token;
    }

    /**
     * Returns null when key store, TLS or JSON handling fails. RemoteException and IOException
     * propagate to performExecute.
     */
    QuerySInfoResponse requestSInfo(String path, int action) throws RemoteException, IOException {
        QuerySInfoResponse infoResponse = null;
        try {
            infoResponse = (new QuerySInfoClient(userName, token)).querySInfo(path, action);
        } catch (KeyManagementException e) {
            e.getMessage();
        } catch (UnrecoverableKeyException e) {
            e.getMessage();
        } catch (NoSuchAlgorithmException e) {
            e.getMessage();
        } catch (KeyStoreException e) {
            e.getMessage();
        } catch (JSONException e) {
            e.getMessage();
        }
        return infoResponse;
    }

    @Override
    protected void performExecute() {
        String path = intent.getStringExtra("com.jaldevel.drive.extra.PATH");
        int action = intent.getIntExtra("com.jaldevel.drive.extra.TYPE", 0);
        try {
            QuerySInfoResponse response = requestSInfo(path, action);
            // The request is still made when there is no receiver; only the reporting is skipped.
            if (resultReceiver == null) {
                return;
            }
            if (response != null) {
                // A torrent listing more than 1000 files is refused: 1000 files sends code 1 with
                // the response, while 1001 sends code 2. Responses without torrentInfo or without
                // a file list are sent as code 1.
                if (response.torrentInfo != null && response.torrentInfo.files != null
                        && response.torrentInfo.files.size() > 1000) {
                    resultReceiver.send(2, Bundle.EMPTY);
                } else {
                    Bundle data = new Bundle();
                    data.putParcelable("com.jaldevel.drive.RESULT", response);
                    resultReceiver.send(1, data);
                }
            } else {
                resultReceiver.send(2, Bundle.EMPTY);
            }
        } catch (RemoteException e) {
            // Remote failures go through the bundle-carrying helper with a null bundle, unlike the
            // other jobs in this package.
            ServiceHelper.sendRemoteExceptionWithBundle(e, resultReceiver, null);
        } catch (IOException e) {
            ServiceHelper.sendIOException(e, resultReceiver);
        }
    }
}
