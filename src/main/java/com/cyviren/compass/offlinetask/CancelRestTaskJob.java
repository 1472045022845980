/*
 * Cancels one offline download task by id and tells a ResultReceiver whether it worked.
 * performExecute takes the id from the intent, and requestCancel calls cancelTask through a
 * CloudDlTaskClient built from the stored user name and token. The reply's errorCode then decides
 * the result: code 1 echoes the id back, and code 2 carries no data. RemoteException and
 * IOException go to ServiceHelper rather than producing a result code.
 */
package com.cyviren.compass.offlinetask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.cyviren.compass.offlinedownload.io.model.CancelRestTaskResponse;
import com.cyviren.compass.offlinedownload.module.RestBaseResponse;
import com.cyviren.compass.clouddl.network.CloudDlTaskClient;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

class CancelRestTaskJob extends TimedJob {

    private final Context context;
    private final Intent intent;
    private final ResultReceiver resultReceiver;
    private final String userName;
    private final String token;

    public CancelRestTaskJob(Context context, Intent intent, ResultReceiver resultReceiver, String userName, String token) {
        super("CancelRestTaskJob");
        this.context = context;
        this.intent = intent;
        this.resultReceiver = resultReceiver;
        this.userName = userName;
        this.token = token;
    }

    /**
     * Key store, TLS setup and JSON errors are logged and yield null, which performExecute reports
     * as code 2. A null reply from the client becomes an empty CancelRestTaskResponse instead of
     * null.
     */
    private CancelRestTaskResponse requestCancel(String taskId) throws RemoteException, IOException {
        CancelRestTaskResponse response = null;
        try {
            CloudDlTaskClient client = new CloudDlTaskClient(userName, token);
            response = client.cancelTask(taskId);
            if (response == null) {
                response = new CancelRestTaskResponse();
            }
        } catch (KeyManagementException e) {
            Log.e("CancelRestTaskJob", "cancel request failed", e);
        } catch (UnrecoverableKeyException e) {
            Log.e("CancelRestTaskJob", "cancel request failed", e);
        } catch (NoSuchAlgorithmException e) {
            Log.e("CancelRestTaskJob", "cancel request failed", e);
        } catch (KeyStoreException e) {
            Log.e("CancelRestTaskJob", "cancel request failed", e);
        } catch (JSONException e) {
            Log.e("CancelRestTaskJob", "cancel request failed", e);
        }
        return response;
    }

    @Override
    protected void performExecute() {
        String restTaskId = intent.getStringExtra("com.jaldevel.drive.EXTRA_REST_TASK_ID");
        try {
            RestBaseResponse response = requestCancel(restTaskId);
            String message = "response=" + response;
            if (resultReceiver != null) {
                // Success needs both a reply and errorCode 0. Any other case ends as code 2 with
                // an empty bundle, for example a reply whose errorCode is nonzero.
                if (response != null && response.errorCode == 0) {
                    Bundle data = new Bundle();
                    // The id goes back under the same extra key it arrived with, so the receiver
                    // can tell which task was cancelled.
                    data.putString("com.jaldevel.drive.EXTRA_REST_TASK_ID", restTaskId);
                    resultReceiver.send(1, data);
                } else {
                    resultReceiver.send(2, Bundle.EMPTY);
                }
            }
        } catch (RemoteException e) {
            ServiceHelper.sendRemoteException(e, resultReceiver);
        } catch (IOException e) {
            ServiceHelper.sendIOException(e, resultReceiver);
        }
    }
}
