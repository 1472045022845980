/*
 * Fetches progress for a set of offline task ids, stores cloud-file metadata for tasks that
 * finished and saves all the progress to the offline-resource store. It then returns to the caller
 * only those finished tasks that the local download query reports. performExecute runs these steps
 * in order: progress query, pruning entries without a path, a metadata query for completed paths,
 * attachCloudFiles, the cloud-file upsert, saveResponse, and cursor filtering. Code 1 carries the
 * response under RESULT only when saveResponse succeeds; otherwise code 2 is sent.
 */
package com.cyviren.compass.offlinetask;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.GetMetaResponse;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.cyviren.compass.offlinedownload.module.OfflineResourceEnum;
import com.cyviren.compass.offlinedownload.module.QueryRestTaskProgressResponse;
import com.cyviren.compass.offlinedownload.module.RestTaskProgressInfo;
import com.cyviren.compass.offlinedownload.resource.OfflineResourceDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class QueryRestTaskProgressJob extends RestTaskBaseJob {

    private final Context context;
    private final Intent intent;
    private final ResultReceiver resultReceiver;
    private final String accountName;
    private final String token;

    public QueryRestTaskProgressJob(Context context,
                             Intent intent,
                             ResultReceiver receiver,
                             String accountName, String token) {
        super("QueryRestTasksProgressJob");

        this.context = context;
        this.intent = intent;
        this.resultReceiver = receiver;
        this.accountName = accountName;
        this.token = token;
    }

    @Override
    protected void performExecute() {
        ArrayList<String> taskIds = intent.getStringArrayListExtra("com.jaldevel.drive.EXTRA_REST_TASK_IDS");
        try {
            QueryRestTaskProgressResponse response =
                    queryRestTaskProgress(accountName, token, taskIds);
            // Stays false when the response or its map is null, so that case reports code 2.
            boolean success = false;
            if (response != null && response.restTaskProgressList != null) {
                int size = response.restTaskProgressList.size();
                ArrayList<String> savePaths = new ArrayList<>(size);
                ArrayList<String> completeTaskIds = new ArrayList<>(size);
                // get offline task info.
                Iterator<HashMap.Entry<String, RestTaskProgressInfo>> it =
                        response.restTaskProgressList.entrySet().iterator();
                while (it.hasNext()) {
                    HashMap.Entry<String, RestTaskProgressInfo> entry = it.next();
                    RestTaskProgressInfo rtpi = entry.getValue();
                    // Entries with no info or an empty save path are removed through the iterator,
                    // which avoids a ConcurrentModificationException; they are neither saved nor
                    // returned.
                    if (rtpi == null || TextUtils.isEmpty(rtpi.savePath)) {
                        it.remove();
                        continue;
                    }
                    // Only completed tasks contribute ids for the database query and paths for the
                    // metadata query.
                    if (rtpi.status == OfflineResourceEnum.DOWNLOAD_COMPLETE.valueOf()) {
                        completeTaskIds.add(entry.getKey());
                        collectSavePath(savePaths, rtpi);
                    }
                }

                if (CollectionUtils.isNotEmpty(savePaths)) {
                    // get the file info of the offline task.
                    GetMetaResponse metaResponse =
                            queryCloudFileMeta(savePaths, accountName, token);
                    if (metaResponse != null) {
                        // Runs before saveResponse, so whatever bindFsid writes into the entries
                        // is present when the response is stored.
                        attachCloudFiles(response, metaResponse, metaResponse.info.length);
                        // insert or update cloud file database.
                        CloudFileDao dao = new CloudFileDao(accountName);
                        dao.insertOrUpdateFiles(context, CloudFileContract.FilesContract.getFilesUri(accountName),
                                metaResponse.info);
                    }
                }

                // keep only the completed tasks returned by the database query
                Cursor cursor = null;
                try {
                    // The cursor is opened only when some task completed; otherwise it stays null
                    // and the returned map ends up empty.
                    if (CollectionUtils.isNotEmpty(completeTaskIds)) {
                        cursor = new OfflineResourceDao(accountName)
                                .queryDownloadingByIds(context, completeTaskIds);
                    }

                    // save the task progress
                    OfflineResourceDao dao = new OfflineResourceDao(accountName);
                    // The save runs before the map is replaced, so the store receives every
                    // remaining entry, running and complete, while the receiver gets only the
                    // filtered subset.
                    success = dao.saveResponse(response, context);

                    HashMap<String, RestTaskProgressInfo> newTaskStatusList =
                            new HashMap<String, RestTaskProgressInfo>();
                    if (cursor != null && cursor.getCount() > 0) {
                        // we just care taskId only
                        while (cursor.moveToNext()) {
                            // Only the first column is read, as the task id.
                            String taskId = cursor.getString(0);
                            // Example: the map holds a (complete), b (running) and c (complete),
                            // so completeTaskIds is [a, c]; if the cursor yields only a, the
                            // returned map is {a}. Cursor rows missing from the map are ignored.
                            if (response.restTaskProgressList.containsKey(taskId)) {
                                newTaskStatusList.put(taskId,
                                        response.restTaskProgressList.get(taskId));
                                String addMessage = "add new complete offline task taskid=" + taskId;
                            }
                        }
                    }
                    response.restTaskProgressList = newTaskStatusList;
                } finally {
                    // Closes the cursor even if the save or the filtering throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            if (resultReceiver != null) {
                if (success) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("com.jaldevel.drive.RESULT", response);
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
     * Pairs every completed entry with every file in metaResponse.info, where size is that array's
     * length. Entries that are null or not complete are skipped, and whether a pair actually
     * matches is decided by bindFsid.
     */
    private void attachCloudFiles(QueryRestTaskProgressResponse response,
                                  GetMetaResponse metaResponse, int size) {
        for (HashMap.Entry<String, RestTaskProgressInfo> entry :
                response.restTaskProgressList.entrySet()) {
            RestTaskProgressInfo rtpi = entry.getValue();
            if (rtpi == null || OfflineResourceEnum.DOWNLOAD_COMPLETE.valueOf() != rtpi.status) {
                continue;
            }
            for (int i = 0; i < size; i++) {
                CloudFile file = metaResponse.info[i];
                String pathMessage = "savepath=" + rtpi.savePath + " file=" + file;
                // match the file
                bindFsid(rtpi, file);
            }
        }
    }
}
