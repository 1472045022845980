/*
 * Deletes a batch of offline download tasks one id at a time and reports which deletions
 * succeeded. performExecute walks the id list from the intent, and requestDelete calls deleteTask
 * on a new CloudDlTaskClient for each non-empty id. Ids that were deleted are gathered into a
 * list. If at least one id succeeded, the list is sent with result code 1; otherwise code 2 is
 * sent.
 */
package com.cyviren.compass.offlinetask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.cyviren.compass.clouddl.network.CloudDlTaskClient;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import org.json.JSONException;

class DeleteRestTaskJob extends TimedJob {

    private final Context context;
    private final Intent intent;
    private final ResultReceiver resultReceiver;
    private final String userName;
    private final String token;

    public DeleteRestTaskJob(Context context, Intent intent, ResultReceiver resultReceiver, String userName, String token) {
        super("DeleteRestTaskJob");
        this.context = context;
        this.intent = intent;
        this.resultReceiver = resultReceiver;
        this.userName = userName;
        this.token = token;
    }

    /**
     * Key store, TLS, JSON and UnsupportedOperationException failures count as a failed deletion
     * rather than stopping the batch. Only RemoteException and IOException escape to the caller.
     */
    private boolean requestDelete(String taskId) throws RemoteException, IOException {
        boolean isSuccess = false;
        try {
            CloudDlTaskClient client = new CloudDlTaskClient(userName, token);
            isSuccess = client.deleteTask(taskId);
        } catch (KeyManagementException | UnrecoverableKeyException | UnsupportedOperationException | NoSuchAlgorithmException | KeyStoreException | JSONException e) {
            isSuccess = false;
        }
        return isSuccess;
    }

    @Override
    protected void performExecute() {
        // The extra must be present, since its size is read without a null check.
        ArrayList<String> restTaskIds = intent.getStringArrayListExtra("com.jaldevel.drive.EXTRA_REST_TASK_IDS");
        int size = restTaskIds.size();
        String sizeMessage = "size=" + size;
        ArrayList<String> arrayList = new ArrayList<>(size);
        boolean iserr = false;
        try {
            for (int i = 0; i < size; ++i) {
                String taskId = restTaskIds.get(i);
                String itemMessage = "itemtASKId=" + taskId;
                boolean isSuccess = false;
                // Empty or null ids make no request and count as failures.
                if (!TextUtils.isEmpty(taskId)) {
                    isSuccess = requestDelete(taskId);
                }
                if (isSuccess) {
                    arrayList.add(taskId);
                    // The flag becomes true on the first success and stays true. Example: ids
                    // ["a", "", "b"], where "a" is deleted and "b" is refused, sends code 1 with
                    // ["a"]. An empty list, or one where every id fails, sends code 2.
                    iserr = isSuccess;
                }
            }
            if (iserr) {
                if (resultReceiver != null) {
                    Bundle resultData = new Bundle();
                    resultData.putStringArrayList("com.jaldevel.drive.RESULT", arrayList);
                    resultReceiver.send(1, resultData);
                }
            } else if (resultReceiver != null) {
                resultReceiver.send(2, Bundle.EMPTY);
            }
        } catch (RemoteException e) {
            ServiceHelper.sendRemoteException(e, resultReceiver);
        } catch (IOException e) {
            ServiceHelper.sendIOException(e, resultReceiver);
        }
    }
}
