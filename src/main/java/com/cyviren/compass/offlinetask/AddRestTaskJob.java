/*
 * Submits one offline download task to the cloud download service and reports the outcome to a
 * ResultReceiver. performExecute reads the task description from the intent, and
 * requestAddRestTask sends it with the destination path through a CloudDlTaskClient built from the
 * stored user name and token. A reply is sent as result code 1 with the response attached; no
 * reply is sent as code 2 with no data. RemoteException and IOException are passed to
 * ServiceHelper instead of a result code.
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
import com.cyviren.compass.offlinedownload.module.AddRestTaskResponse;
import com.cyviren.compass.offlinedownload.module.RestTaskInfo;
import com.cyviren.compass.clouddl.network.CloudDlTaskClient;

import java.io.IOException;

import org.json.JSONException;

class AddRestTaskJob extends TimedJob {

    private final Context context;
    private final Intent intent;
    private final ResultReceiver resultReceiver;
    private final String userName;
    /**
     * Destination folder, handed to addTask unchanged as the place the task should save into.
     */
    private final String path;
    private final String token;

    public AddRestTaskJob(Context context, Intent intent, ResultReceiver resultReceiver, String userName, String token, String path) {
        super("AddRestTaskJob");
        this.context = context;
        this.intent = intent;
        this.resultReceiver = resultReceiver;
        this.userName = userName;
        this.path = path;
        this.token = token;
    }

    /**
     * Returns null only when the reply can't be parsed as JSON. A null reply from the client
     * becomes an empty AddRestTaskResponse, so performExecute still reports code 1.
     * RemoteException and IOException propagate to the caller.
     */
    private AddRestTaskResponse requestAddRestTask(RestTaskInfo info, String destFolder) throws RemoteException, IOException {
        AddRestTaskResponse response = null;
        try {
            CloudDlTaskClient client = new CloudDlTaskClient(userName, token);
            response = client.addTask(info, destFolder);
            if (response == null) {
                response = new AddRestTaskResponse();
            }
        } catch (JSONException e) {
            Log.w("AddRestTaskJob", "Could not parse add task response", e);
        }
        return response;
    }

    @Override
    protected void performExecute() {
        RestTaskInfo restTaskInfo = intent.getParcelableExtra("com.jaldevel.drive.EXTRA_REST_TASK_INFO");
        try {
            AddRestTaskResponse response = requestAddRestTask(restTaskInfo, path);
            // With no receiver the outcome is dropped, although the request has already been made.
            if (resultReceiver != null) {
                if (response != null) {
                    Bundle data = new Bundle();
                    data.putParcelable("com.jaldevel.drive.EXTRA_ADD_REST_TASK_RESPONSE", response);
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
