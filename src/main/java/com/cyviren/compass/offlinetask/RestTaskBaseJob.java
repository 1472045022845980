/*
 * Shared helpers for offline download jobs that need expected cloud paths, file metadata or task
 * progress. collectSavePath and bindFsid work out a task's expected cloud path in the same way.
 * That shared rule lets the paths sent to queryCloudFileMeta be matched back to their progress
 * entries. queryCloudFileMeta and queryRestTaskProgress wrap the file and task clients, and both
 * turn parse failures into null.
 */
package com.cyviren.compass.offlinetask;

import android.text.TextUtils;

import com.jaldevel.drive.cloudfile.io.FileManagerApi;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.GetMetaResponse;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.cyviren.compass.offlinedownload.module.OfflineTask;
import com.cyviren.compass.offlinedownload.module.QueryRestTaskProgressResponse;
import com.cyviren.compass.offlinedownload.module.RestTaskProgressInfo;
import com.cyviren.compass.clouddl.network.CloudDlTaskClient;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public abstract class RestTaskBaseJob extends TimedJob {

    public RestTaskBaseJob(String name) {
        super(name);
    }

    /**
     * When savePath is a directory path, the expected file path is built from it together with the
     * task name and file list; otherwise savePath is used as it is. An empty savePath adds
     * nothing, so the list can end up shorter than the entries offered.
     */
    public void collectSavePath(ArrayList<String> arrayList, RestTaskProgressInfo progressInfo) {
        if (!TextUtils.isEmpty(progressInfo.savePath)) {
            if (OfflineTask.isDirectoryPath(progressInfo.savePath)) {
                String builtPath = OfflineTask.buildFilePath(progressInfo.savePath, progressInfo.taskName, progressInfo.fileList);
                arrayList.add(builtPath);
            } else {
                arrayList.add(progressInfo.savePath);
            }
        } else if (TextUtils.isEmpty(progressInfo.savePath)) {
            String message = "savepath is null sourceurl=" + progressInfo.sourceUrl;
        }
    }

    /**
     * Must work out the path exactly as collectSavePath does, or completed entries never receive
     * an fsid. An entry whose path differs from cloudFile.path is left unchanged.
     */
    public void bindFsid(RestTaskProgressInfo progressInfo, CloudFile cloudFile) {
        if (OfflineTask.isDirectoryPath(progressInfo.savePath)) {
            String builtPath = OfflineTask.buildFilePath(progressInfo.savePath, progressInfo.taskName, progressInfo.fileList);
            if (!TextUtils.isEmpty(builtPath) && builtPath.equals(cloudFile.path)) {
                progressInfo.fsid = cloudFile.id;
            }
        } else {
            if (!TextUtils.isEmpty(progressInfo.savePath) && progressInfo.savePath.equals(cloudFile.path)) {
                progressInfo.fsid = cloudFile.id;
            }
        }
    }

    /**
     * A JSON parse failure returns null, which callers treat as "no metadata". Network and remote
     * errors propagate.
     */
    public GetMetaResponse queryCloudFileMeta(List<String> list, String userName, String token) throws RemoteException, IOException {
        try {
            return new FileManagerApi(userName, token).getFileMetas(list, false);
        } catch (JSONException je) {
            return null;
        }
    }

    /**
     * Returns null on key store, TLS or JSON failure, so callers need a null check.
     * RemoteException and IOException propagate.
     */
    public QueryRestTaskProgressResponse queryRestTaskProgress(String bduss, String stoken, List<String> taskIds) throws RemoteException, IOException {
        QueryRestTaskProgressResponse progressResponse = null;
        try {
            CloudDlTaskClient client = new CloudDlTaskClient(bduss, stoken);
            progressResponse = client.queryTaskProgress(taskIds);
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
        return progressResponse;
    }
}
