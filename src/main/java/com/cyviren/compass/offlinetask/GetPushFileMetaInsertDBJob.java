/*
 * Records the cloud file ids of completed offline downloads in the local databases. performExecute
 * first collects one expected cloud path per completed progress entry through collectSavePath,
 * then fetches metadata for those paths with queryCloudFileMeta. bindFileIds copies each matching
 * file id into the entry's fsid. The metadata is then inserted into the cloud file table, and the
 * offline resource records are updated from the progress list. fsid must be bound before
 * updateFromProgress writes the entries. Result code 1 means done or nothing to do; code 2 means
 * the metadata lookup returned nothing.
 */
package com.cyviren.compass.offlinetask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.GetMetaResponse;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.cyviren.compass.offlinedownload.module.OfflineResourceEnum;
import com.cyviren.compass.offlinedownload.module.RestTaskProgressInfo;
import com.cyviren.compass.offlinedownload.resource.OfflineResourceDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class GetPushFileMetaInsertDBJob extends RestTaskBaseJob {

    private final Context context;
    private final Intent intent;
    private final ResultReceiver resultReceiver;
    private final String userName;
    private final String token;

    public GetPushFileMetaInsertDBJob(Context context, Intent intent, ResultReceiver resultReceiver, String userName, String token) {
        super("GetPushFileMetaInsertDBJob");
        this.context = context;
        this.intent = intent;
        this.resultReceiver = resultReceiver;
        this.userName = userName;
        this.token = token;
    }

    /**
     * Every returned file is offered to bindFsid for each completed entry, and bindFsid sets fsid
     * only on a path match. When several files match, the last one wins. The list passed in is
     * changed in place and returned.
     */
    private List<RestTaskProgressInfo> bindFileIds(List<RestTaskProgressInfo> progressInfos, GetMetaResponse metaResponse, int fileSize) {
        int size = progressInfos.size();
        for (int i = 0; i < size; ++i) {
            RestTaskProgressInfo progressInfo = progressInfos.get(i);
            if (progressInfo != null && OfflineResourceEnum.DOWNLOAD_COMPLETE.valueOf() == progressInfo.status) {
                for (int fileIndex = 0; fileIndex < fileSize; fileIndex++) {
                    CloudFile cloudFile = metaResponse.info[fileIndex];
                    String message = "savepath=" + progressInfo.savePath + " file=" + cloudFile;
                    bindFsid(progressInfo, cloudFile);
                }
            }
        }
        return progressInfos;
    }

    @Override
    protected void performExecute() {
        ArrayList<RestTaskProgressInfo> restTaskProgressInfoes = intent.getParcelableArrayListExtra("com.jaldevel.drive.EXTRA_REST_TASK_PROGRESS_INFOES");
        // The extra must be present, since its size is read without a null check.
        int size = restTaskProgressInfoes.size();
        ArrayList<String> pathList = new ArrayList<>(size);
        OfflineResourceDao resourceDao = new OfflineResourceDao(userName);
        for (int i = 0; i < size; ++i) {
            RestTaskProgressInfo progressInfo = restTaskProgressInfoes.get(i);
            // Only entries with the download-complete status contribute a path; other entries are
            // not looked up.
            if (progressInfo != null && OfflineResourceEnum.DOWNLOAD_COMPLETE.valueOf() == progressInfo.status) {
                collectSavePath(pathList, progressInfo);
            }
        }
        try {
            // With no completed entries, no request or database write happens and code 1 is sent.
            if (CollectionUtils.isNotEmpty(pathList)) {
                GetMetaResponse metaResponse = queryCloudFileMeta(pathList, userName, token);
                if (metaResponse != null && metaResponse.info != null) {
                    int fileSize = metaResponse.info.length;
                    String message = "fileSize=" + fileSize;
                    bindFileIds(restTaskProgressInfoes, metaResponse, fileSize);
                    new CloudFileDao(userName).insertFiles(context, CloudFileContract.FilesContract.getFilesUri(userName), metaResponse.info);
                    resourceDao.updateFromProgress(restTaskProgressInfoes, userName, context);
                } else {
                    resourceDao.updateFromProgress(restTaskProgressInfoes, userName, context);
                    if (resultReceiver != null) {
                        resultReceiver.send(2, Bundle.EMPTY);
                    }
                    return;
                }
            }
            if (resultReceiver != null) {
                resultReceiver.send(1, Bundle.EMPTY);
            }
        } catch (RemoteException e) {
            ServiceHelper.sendRemoteException(e, resultReceiver);
        } catch (IOException e) {
            ServiceHelper.sendIOException(e, resultReceiver);
        }
    }
}
