/*
 * Fetches details for specific offline tasks by id through CloudDlTaskClient and returns them to
 * the caller's ResultReceiver. Code 1 carries the response as a Parcelable under
 * EXTRA_QUERY_REST_TASK_INFO_RESPONSE, and code 2 signals failure. RemoteException and IOException
 * go to ServiceHelper, which also receives the receiver.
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
import com.cyviren.compass.offlinedownload.module.QueryRestTaskListResponse;
import com.cyviren.compass.clouddl.network.CloudDlTaskClient;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Package-private job; RestTaskActionHandler creates it for the query-tasks action and submits it
 * at low priority.
 */
class QueryRestTaskListJob extends TimedJob {

    private final ResultReceiver resultReceiver;
    private final Context context;
    private final Intent intent;
    private final String accountName;
    private final String token;

    public QueryRestTaskListJob(Context context, Intent intent, ResultReceiver receiver, String accountName, String token) {
        super("QueryRestTasksInfoJob");

        this.context = context;
        this.intent = intent;
        this.resultReceiver = receiver;
        this.accountName = accountName;
        this.token = token;
    }

    @Override
    protected void performExecute() {
        // The ids come from the caller's intent and are passed to the client unchanged, including
        // null if the extra is absent.
        ArrayList<String> taskIds = intent.getStringArrayListExtra("com.jaldevel.drive.EXTRA_REST_TASK_IDS");

        try {
            QueryRestTaskListResponse response = queryRestTaskList(taskIds);
            if (resultReceiver != null) {
                // queryRestTaskList returns null only after catching a key-setup or JSON
                // exception, so code 2 reports that case and nothing else.
                if (response != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("com.jaldevel.drive.EXTRA_QUERY_REST_TASK_INFO_RESPONSE", response);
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
     * Builds a fresh client per call and turns a null answer into an empty response, so an empty
     * result still reports success. The five key-setup and JSON exceptions are logged as warnings
     * and leave the result null, while RemoteException and IOException propagate to
     * performExecute.
     */
    private QueryRestTaskListResponse queryRestTaskList(List<String> taskIds) throws RemoteException, IOException {
        QueryRestTaskListResponse response = null;
        try {
            CloudDlTaskClient client = new CloudDlTaskClient(accountName, token);
            response = client.queryTasks(taskIds);

            if (response == null) {
                response = new QueryRestTaskListResponse();
            }
        } catch (KeyManagementException e) {
            Log.w("QueryRestTaskListJob", "queryTasks failed", e);
        } catch (UnrecoverableKeyException e) {
            Log.w("QueryRestTaskListJob", "queryTasks failed", e);
        } catch (NoSuchAlgorithmException e) {
            Log.w("QueryRestTaskListJob", "queryTasks failed", e);
        } catch (KeyStoreException e) {
            Log.w("QueryRestTaskListJob", "queryTasks failed", e);
        } catch (JSONException e) {
            Log.w("QueryRestTaskListJob", "queryTasks failed", e);
        }

        return response;
    }
}
