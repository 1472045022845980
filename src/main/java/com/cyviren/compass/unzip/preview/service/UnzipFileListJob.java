/*
 * Fetches one page of an archive's entry listing from the server and mirrors it into the local
 * provider under BaseContract.AUTHORITY. performExecute reads the page window, archive ids and
 * password from the intent and calls requestFileList. It then either hands back a task id or
 * writes the page as inserts under path + subPath. Only the first page (start 0) also deletes the
 * folder's existing rows, so later pages append to a fresh listing. The receiver gets code 3 for a
 * task id, 1 for stored entries, and 2 for no response or a failed batch.
 */
package com.cyviren.compass.unzip.preview.service;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.db.BaseContract;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.cyviren.compass.unzip.preview.cloudunzip.batch.CloudFileOperations;
import com.cyviren.compass.unzip.preview.io.model.UnzipFileInfo;
import com.cyviren.compass.unzip.preview.io.model.UnzipFileListResponse;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Unzip File List Job
 */
public class UnzipFileListJob extends TimedJob {
    private final Context context;
    private final Intent intent;
    private final ResultReceiver resultReceiver;
    private final String authToken;
    private final String cookie;

    public UnzipFileListJob(Context context, Intent intent, ResultReceiver resultReceiver, String authToken, String cookie) {
        super("UnzipFileListJob");
        this.context = context;
        this.intent = intent;
        this.resultReceiver = resultReceiver;
        this.authToken = authToken;
        this.cookie = cookie;
    }

    /**
     * 创建多个DB操作
     *
     * @param responseBean 解压文件实体类
     * @param toPath       路径
     * @param operations   文件操作
     * @return 操作集合
     */
    private ArrayList<ContentProviderOperation> buildOperations(final UnzipFileListResponse responseBean,
                                                                final String toPath,
                                                                CloudFileOperations operations) {
        // Always returns a list, which is empty for a null response or a null or empty entry list,
        // so callers can addAll it without checks.
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        if (responseBean == null || responseBean.list == null || responseBean.list.isEmpty()) {
            return operationList;
        }

        for (UnzipFileInfo bean : responseBean.list) {
            // Entries without a file name are skipped, so a page of three entries with one unnamed
            // gives two inserts.
            if (TextUtils.isEmpty(bean.fileName)) continue;
            // The row path is toPath with the name appended and no separator added, so it relies
            // on toPath ending in one. isdir 1 marks a directory, and any other value a file.
            operationList.add(operations.buildInsert(toPath + bean.fileName, bean.fileName, 1 == bean.isdir, bean.size, toPath));
        }
        return operationList;
    }

    @Override
    protected void performExecute() {
        // 检查解压的文件列表
        String path = intent.getStringExtra("com.jaldevel.netdisk.extra.PATH");
        String subPath = intent.getStringExtra("com.jaldevel.netdisk.extra.SUBPATH");
        int start = intent.getIntExtra("com.jaldevel.netdisk.extra.START", 0);
        // With no extras, the window is the first 50 entries.
        int limit = intent.getIntExtra("com.jaldevel.netdisk.extra.LIMIT", 50);
        String product = intent.getStringExtra("com.jaldevel.netdisk.extra.PRODUCT");
        String fsId = intent.getStringExtra("com.jaldevel.netdisk.extra.FSID");
        long primaryId = intent.getLongExtra("com.jaldevel.netdisk.extra.PRIMARYID", 0);
        long uk = intent.getLongExtra("com.jaldevel.drive.EXTRA_UK", 0);
        String dirPath = intent.getStringExtra("com.jaldevel.netdisk.extra.UNZIP_EXTRA");
        String password = intent.getStringExtra("com.jaldevel.netdisk.extra.UNZIP_PASSWORD");

        UnzipApiClient api = new UnzipApiClient();
        try {
            UnzipFileListResponse response = api.requestFileList(authToken, cookie, path, subPath, start, limit, product, fsId, primaryId, uk, dirPath, password);
            if (resultReceiver == null) return;

            if (response == null) {
                resultReceiver.send(2, Bundle.EMPTY);
                return;
            }

            final Bundle data = new Bundle();
            // A task id is forwarded only when the page holds no entries. A task id that comes
            // with entries is handled as a normal page.
            if (!TextUtils.isEmpty(response.taskid) && (response.list == null || response.list.isEmpty())) {
                data.putString("com.jaldevel.netdisk.extra.UNZIP_TASKID", response.taskid);
                resultReceiver.send(3, data);
            } else {
                // Joined without a separator, unlike UnzipJob, which puts one between path and sub
                // path.
                final String toPath = path + subPath;

                ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
                CloudFileOperations operations = new CloudFileOperations(authToken);

                // Deleting only on the first page clears the old listing once, while rows written
                // by earlier pages survive later ones.
                if (start == 0) {
                    operationList.add(operations.buildDelete(toPath));
                }

                operationList.addAll(buildOperations(response, toPath, operations));

                try {
                    // The delete and the inserts go in one applyBatch call, with the delete first.
                    context.getContentResolver().applyBatch(BaseContract.AUTHORITY, operationList);
                } catch (android.os.RemoteException | OperationApplicationException e) {
                    e.printStackTrace();
                    if (resultReceiver != null) {
                        resultReceiver.send(2, Bundle.EMPTY);
                        return;
                    }
                }
                data.putString("com.jaldevel.drive.RESULT", toPath);
                // Counts every returned entry, including unnamed ones that were not inserted. The
                // three-entry page above reports 3 even though only two rows were written.
                data.putInt("com.jaldevel.netdisk.extra.UNZIP_TASK_FILES_SIZE", response.list == null ? 0 : response.list.size());
                resultReceiver.send(1, data);
            }
        } catch (RemoteException e) {
            // These come from requestFileList, so no result code has been sent yet.
            ServiceHelper.sendRemoteException(e, resultReceiver);
        } catch (IOException e) {
            ServiceHelper.sendIOException(e, resultReceiver);
        }
    }
}
