/*
 * Pages through the remote list of offline-download tasks, fills in cloud-file ids and sizes for
 * completed tasks, caches the result locally and reports to the caller's ResultReceiver with code
 * 1 for success or 2 for failure. performExecute drives everything: it calls queryRestTasks page
 * by page, then gathers the save paths of completed tasks. fillBtTaskInfo resolves BT task paths
 * and file lists through a progress query, and loadCloudFileInfo with fillFileInfo matches those
 * paths against the local cloud-file database. A RemoteException or IOException from any step goes
 * to ServiceHelper along with the same receiver.
 */
package com.cyviren.compass.offlinetask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.cyviren.compass.offlinedownload.io.model.RestTaskListResponse;
import com.cyviren.compass.offlinedownload.module.OfflineResourceEnum;
import com.cyviren.compass.offlinedownload.module.OfflineTask;
import com.cyviren.compass.offlinedownload.module.QueryRestTaskProgressResponse;
import com.cyviren.compass.offlinedownload.module.RestTaskInfo;
import com.cyviren.compass.offlinedownload.module.RestTaskProgressInfo;
import com.cyviren.compass.clouddl.network.CloudDlTaskClient;
import com.cyviren.compass.offlinedownload.resource.OfflineResourceDao;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Job run by the task scheduler; all fields are fixed at construction and read by every step of
 * performExecute.
 */
class ListRestTaskJob extends RestTaskBaseJob {

    private final Context context;

    private final Intent intent;

    private final ResultReceiver resultReceiver;

    private final String accountName;

    private final String token;

    public ListRestTaskJob(Context context, Intent intent, ResultReceiver receiver, String accountName, String token) {
        super("ListTaskRestProgressJob");

        this.context = context;
        this.intent = intent;
        this.resultReceiver = receiver;
        this.accountName = accountName;
        this.token = token;
    }

    @Override
    protected void performExecute() {
        // The page size defaults to 20 and doubles as the "more pages" test: only a page of
        // exactly limit items triggers another request.
        int limit = intent.getIntExtra("com.jaldevel.drive.EXTRA_LIST_REST_TASK_LIMIT", 20);
        int asc = intent.getIntExtra("com.jaldevel.drive.EXTRA_LIST_REST_TASK_ASC", 0);
        ArrayList<Integer> listStatus = intent.getIntegerArrayListExtra("com.jaldevel.drive.EXTRA_LIST_REST_TASK_STATUS");
        // The requested statuses are joined with commas for the request, e.g. [1, 3] becomes
        // "1,3".
        String statusStr = TextUtils.join(",", listStatus.toArray());
        List<RestTaskInfo> list = new ArrayList<>();

        boolean isload = false;
        // Offset of the next page, advanced by the number of tasks actually received rather than
        // by limit.
        int start = 0;
        try {
            while (!isload) {

                RestTaskListResponse response =
                        queryRestTasks(start, limit,
                                asc, statusStr, 1);
                // queryRestTasks returns null only when it caught a key-setup or JSON exception,
                // so such a page is retried once at the same offset before giving up.
                if (response == null) {
                    response = queryRestTasks(start, limit, asc, statusStr, 1);
                }

                if (response == null) {
                    if (resultReceiver != null) {
                        // A second null ends the job with code 2; pages already collected are
                        // dropped and nothing is cached.
                        resultReceiver.send(2, Bundle.EMPTY);
                    }
                    return;
                } else {
                    if (response.taskInfos != null) {
                        list.addAll(response.taskInfos);
                        start += response.taskInfos.size();
                    }

                    // Example with limit 20 and 47 tasks: requests at start 0, 20 and 40 return
                    // 20, 20 and 7 items, and the 7-item page ends the loop. When the total is a
                    // multiple of limit, one more request returns fewer items and ends it; null
                    // taskInfos also ends it.
                    if (response.taskInfos != null && response.taskInfos.size() == limit) {
                        isload = false;
                    } else {
                        isload = true;
                    }


                }


            }

            // Only tasks whose status equals DOWNLOAD_COMPLETE get file info; other tasks are kept
            // exactly as returned.
            if (CollectionUtils.isNotEmpty(list)) {
                // 填充文件id
                int size = list.size();

                ArrayList<String> savePaths = new ArrayList<>(size);
                ArrayList<String> btTaskIds = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    RestTaskInfo info = list.get(i);
                    if (OfflineResourceEnum.DOWNLOAD_COMPLETE.valueOf() == info.status) {
                        // A BT task's savePath alone is not the file path, so its id is queued for
                        // a progress query; a non-BT task's savePath is used directly.
                        if (info.isBT()) {
                            //bt类型，网络请求获取bt信息
                            String btMessage = "bttaskid =" + info.taskId;
                            btTaskIds.add(info.taskId);
                        } else {
                            //非bt类型，直接获取下载路径
                            savePaths.add(info.savePath);
                        }
                    }
                }

                // Must run before loadCloudFileInfo, because it appends the BT paths to savePaths
                // and sets the fileList that fillFileInfo uses to rebuild BT paths.
                fillBtTaskInfo(accountName, savePaths, btTaskIds, list);

                loadCloudFileInfo(list, size, savePaths);

            }

            // 保存至本地缓存
            if (CollectionUtils.isNotEmpty(list) && isload) {
                OfflineResourceDao dao = new OfflineResourceDao(accountName);
                if (dao.saveRestTasks(context, list)) {

                    // The success flag is written and committed only the first time a save
                    // succeeds; later runs find it already true and skip the commit.
                    if (!ConfigManager3.getInstance().getBoolean("list_rest_task_success", false)) {
                        ConfigManager3.getInstance().putBoolean("list_rest_task_success", true);
                        ConfigManager3.getInstance().commit();
                    }

                    if (resultReceiver != null) {
                        resultReceiver.send(1, Bundle.EMPTY);
                    }
                } else {
                    if (resultReceiver != null) {
                        resultReceiver.send(2, Bundle.EMPTY);
                    }
                }
            } else {
                if (!isload) {
                    if (resultReceiver != null) {
                        resultReceiver.send(2, Bundle.EMPTY);
                    }
                } else if (isload) {
                    if (resultReceiver != null) {
                        resultReceiver.send(1, Bundle.EMPTY);
                    }
                }
            }
        } catch (RemoteException e) {
            ServiceHelper.handleRemoteException(e, resultReceiver);
        } catch (IOException e) {
            ServiceHelper.handleIOException(e, resultReceiver);
        }
    }

    /**
     * Builds a fresh client per call and passes the paging and filter arguments through;
     * performExecute always passes mode 1. Key-setup and JSON exceptions are caught and leave the
     * result null, while RemoteException and IOException propagate to performExecute.
     */
    public RestTaskListResponse queryRestTasks(int start, int limit, int asc, String statusStr, int mode) throws RemoteException, IOException {
        RestTaskListResponse response = null;
        try {
            CloudDlTaskClient client = new CloudDlTaskClient(accountName, token);
            response = client.listTasks(start, limit, asc, statusStr, mode);

            if (response == null) {
                // A null answer from the client becomes an empty response, so it ends paging
                // instead of counting as a failure.
                response = new RestTaskListResponse();
            }
        } catch (KeyManagementException e) {
        } catch (UnrecoverableKeyException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (KeyStoreException e) {
        } catch (JSONException e) {
        }

        return response;
    }

    /**
     * Queries progress for all BT task ids in one call. For each entry whose progress status is
     * complete, it builds the final path from savePath, taskName and fileList, appends it to
     * savePaths and copies the fileList onto the task with that id. Entries that are not complete
     * add no path, so those tasks get no fsid.
     */
    private void fillBtTaskInfo(String accountName, ArrayList<String> savePaths, ArrayList<String> btTaskIds, List<RestTaskInfo> list) throws RemoteException, IOException {

        if (CollectionUtils.isNotEmpty(btTaskIds)) {
            QueryRestTaskProgressResponse response =
                    queryRestTaskProgress(accountName, token, btTaskIds);
            if (response != null && response.restTaskProgressList != null) {
                //循环遍历response中的hashmap
                for (HashMap.Entry<String, RestTaskProgressInfo> entry : response.restTaskProgressList.entrySet()) {
                    RestTaskProgressInfo rtpInfo = entry.getValue();
                    String infoMessage = "getbttask info=" + rtpInfo;
                    if (rtpInfo != null && OfflineResourceEnum.DOWNLOAD_COMPLETE.valueOf() == rtpInfo.status) {
                        //获取bt任务的状态，并修改存储路径
                        savePaths.add(OfflineTask.buildFilePath(rtpInfo.savePath, rtpInfo.taskName, rtpInfo.fileList));

                        int len = list.size();
                        for (int j = 0; j < len; j++) {
                            RestTaskInfo rt = list.get(j);
                            // Stops at the first task with the matching id.
                            if (rt.taskId.equals(entry.getKey())) {
                                //重写bt文件列表
                                rt.fileList = rtpInfo.fileList;
                                break;
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Looks up all collected paths in a single database query and does nothing if there are no
     * paths or no matching rows. The list is changed in place, and performExecute ignores the
     * returned reference.
     */
    private List<RestTaskInfo> loadCloudFileInfo(List<RestTaskInfo> list, int size, ArrayList<String> savePaths) throws RemoteException, IOException {
        if (CollectionUtils.isNotEmpty(savePaths)) {
            CloudFileDao dao = new CloudFileDao(accountName);
            List<CloudFile> fileList = dao.queryFilesByPaths(context, savePaths);
            if (fileList != null && !fileList.isEmpty()) {
                int fileSize = fileList.size();
                String sizeMessage = "fileSize=" + fileSize;
                fillFileInfo(list, fileList, size, fileSize);
            }
        }
        return list;
    }

    // 填充文件id
    private List<RestTaskInfo> fillFileInfo(List<RestTaskInfo> list,
                                            List<CloudFile> fileList,
                                            int size,
                                            int fileSize) {
        // Compares every completed task's path with every file found, so the work grows as tasks ×
        // files. On a match it sets fsid and fileSize, and if several files match, the last one
        // wins.
        for (int i = 0; i < size; i++) {
            RestTaskInfo info = list.get(i);
            if (info != null && OfflineResourceEnum.DOWNLOAD_COMPLETE.valueOf() == info.status) {
                for (int j = 0; j < fileSize; j++) {
                    CloudFile file = fileList.get(j);
                    String savepath = null;
                    if (info.isBT()) {
                        // For BT tasks the path is rebuilt on each comparison from the fileList
                        // set earlier by fillBtTaskInfo.
                        savepath = OfflineTask.buildFilePath(info.savePath, info.taskName, info.fileList);
                    } else {
                        savepath = info.savePath;
                    }
                    String pathMessage = "savepath=" + savepath + " file=" + file;
                    // 匹配网盘路径
                    if (savepath != null && savepath.equals(file.path)) {
                        info.fsid = file.id;
                        info.fileSize = file.size;
                        String fsidMessage = "resttaskinfo fsid=" + info.fsid;
                    }
                }
            }
        }

        return list;
    }


}
