/*
 * Resolves a source URL, such as a magnet link, through CloudDlTaskClient and returns the parsed
 * response to the caller's ResultReceiver. Code 1 carries the response as a Parcelable under
 * EXTRA_QUERY_MAGNET_INFO_RESPONSE, and code 2 means no response was obtained. RemoteException and
 * IOException go to ServiceHelper.
 */
package com.cyviren.compass.offlinetask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.cyviren.compass.offlinedownload.io.model.QueryMagnetInfoResponse;
import com.cyviren.compass.clouddl.network.CloudDlTaskClient;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

public class QueryMagnetInfoJob extends TimedJob {

    private final ResultReceiver resultReceiver;
    private final Context context;
    private final Intent intent;
    private final String accountName;
    private final String token;

    public QueryMagnetInfoJob(Context context, Intent intent, ResultReceiver receiver, String accountName, String token) {
        super("QueryRestTasksInfoJob");
        this.context = context;
        this.intent = intent;
        this.resultReceiver = receiver;
        this.accountName = accountName;
        this.token = token;
    }

    @Override
    protected void performExecute() {
        // Null when the extra is absent; it is passed to the client unchanged.
        String url = intent.getStringExtra("com.jaldevel.drive.EXTRA_MAGNET_INFO_SOURCE_URL");

        try {
            QueryMagnetInfoResponse response = queryMagnetInfo(url);

            // With no receiver the query still runs, but its result is discarded.
            if (resultReceiver != null) {
                if (response != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("com.jaldevel.drive.EXTRA_QUERY_MAGNET_INFO_RESPONSE", response);
                    resultReceiver.send(1, bundle);
                } else {
                    resultReceiver.send(2, Bundle.EMPTY);
                }
            }
        } catch (RemoteException e) {
            ServiceHelper.handleRemoteException(e, resultReceiver);
        } catch (IOException e) {
            ServiceHelper.handleIOException(e, resultReceiver);
        }

    }

    /**
     * Uses a fresh client per call. Key-setup and JSON exceptions are caught and leave the result
     * null, and a null from the client is returned as is, so both cases end up as code 2 in
     * performExecute. Network errors propagate.
     */
    private QueryMagnetInfoResponse queryMagnetInfo(String url) throws RemoteException, IOException {
        QueryMagnetInfoResponse response = null;
        try {
            CloudDlTaskClient client = new CloudDlTaskClient(accountName, token);
            response = client.queryMagnetInfo(url);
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

        return response;
    }
}
