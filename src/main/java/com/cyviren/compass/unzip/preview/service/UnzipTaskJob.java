/*
 * Polls a server unzip-listing task by id until it reports success or failure, broadcasting each
 * progress value. It then replaces the local rows under path + subPath with the entries carried by
 * the last response. Each round sleeps before calling queryListTask, using the interval the server
 * returned. A local cancel broadcast sets stopRequested, which ends polling with no write and no
 * report. The receiver gets code 1 with the task status and error number, or code 2 when polling
 * ended with no response or the batch failed.
 */
package com.cyviren.compass.unzip.preview.service;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.db.BaseContract;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.statistics.BroadcastStat;
import com.cyviren.compass.unzip.preview.cloudunzip.batch.CloudFileOperations;
import com.cyviren.compass.unzip.preview.io.model.UnzipFileInfo;
import com.cyviren.compass.unzip.preview.io.model.UnzipListTaskResponse;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Unzip Task Job
 */
public class UnzipTaskJob extends TimedJob {
    private final Context context;
    private final Intent intent;
    private final ResultReceiver resultReceiver;
    private final String authToken;
    private final String cookie;
    /**
     * volatile so the polling loop sees the flag raised from the broadcast receiver.
     */
    private volatile boolean stopRequested = false;

    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                BroadcastStat.reportReceive(intent.getAction());
                stopRequested = true;
            } catch (Throwable e) {
                GaeaExceptionCatcher.handler(e);
            }
        }
    };

    public UnzipTaskJob(Context context, Intent intent, ResultReceiver resultReceiver, String authToken, String cookie) {
        super("UnzipTaskJob");
        this.context = context;
        this.intent = intent;
        this.resultReceiver = resultReceiver;
        this.authToken = authToken;
        this.cookie = cookie;
    }

    /**
     * 发送广播,给网盘通知进度条
     * @param taskid 任务id
     * @param bean 任务查询结果
     */
    private void sendProgressBroadcast(String taskid,UnzipListTaskResponse bean) {
        // Sent as an ordered broadcast that only reaches holders of the given permission. Progress
        // is 0 when no response is passed.
        Intent intent = new Intent("com.jaldevel.netdisk.ACTION_UNZIP_LIST_PROGRESS");
        intent.putExtra(
                "extra_unzip_list_progress",
                bean == null ? 0 : bean.progress);
        intent.putExtra("extra_unzip_list_task_id", taskid);
        context.sendOrderedBroadcast(intent,
                "com.valnetec.drive.permission.BROADCAST");
        BroadcastStat.reportSend("com.jaldevel.netdisk.ACTION_UNZIP_LIST_PROGRESS");
    }

    /**
     * 创建多个DB操作
     *
     * @param responseBean 解压文件实体类
     * @param toPath       路径
     * @param operations   文件操作
     * @return 操作集合
     */
    private ArrayList<ContentProviderOperation> buildOperations(final UnzipListTaskResponse responseBean,
                                                                final String toPath,
                                                                CloudFileOperations operations) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        // Entries live under extra.list. A missing extra or an empty list yields no inserts, so
        // only the delete is applied.
        if (responseBean == null || responseBean.extra == null|| responseBean.extra.list == null || responseBean.extra.list.isEmpty()) {
            return operationList;
        }

        for (UnzipFileInfo bean : responseBean.extra.list) {
            if (TextUtils.isEmpty(bean.fileName)) continue;
            // Same join as in the other jobs: the name is appended to toPath with no separator
            // added.
            operationList.add(operations.buildInsert(toPath + bean.fileName, bean.fileName, 1 == bean.isdir, bean.size, toPath));
        }
        return operationList;
    }

    @Override
    protected void performExecute() {
        // 检查解压的文件列表
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.registerReceiver(cancelReceiver,
                new IntentFilter("com.jaldevel.netdisk.UNZIPFILE_LIST_TASK_CANCEL"));

        try {
            String taskid = intent.getStringExtra("com.jaldevel.netdisk.extra.UNZIP_TASKID");
            String path = intent.getStringExtra("com.jaldevel.netdisk.extra.PATH");
            String subPath = intent.getStringExtra("com.jaldevel.netdisk.extra.SUBPATH");

            UnzipApiClient api = new UnzipApiClient();
            // The first query is sent only after a one-second wait.
            long interval = 1000;
            UnzipListTaskResponse response = null;

            do {
                try {
                    if (interval > 0) {
                        Thread.sleep(interval);
                    } else {
                        // A zero or negative interval from the server falls back to one second, so
                        // the loop never queries without a pause.
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                }

                response = api.queryListTask(authToken, cookie, taskid);

                // A null response ends polling and later produces code 2, unless the job was
                // cancelled.
                if (response == null) break;
                String msg = "progress =: " + response.progress;
                // Only the exact strings "success" and "failed" end polling. Both still get a
                // final progress broadcast and both go on to update the database.
                if ("success".equals(response.status) || "failed".equals(response.status)) {
                    String status = "status =: " + response.status;
                    sendProgressBroadcast(taskid,response);
                    break;
                }

                // 发送广播..通知网盘进度条
                sendProgressBroadcast(taskid,response);
                // queryInterval is in seconds: 3 gives a 3000 ms wait, and 0 falls back to 1000 ms
                // on the next round.
                interval = response.queryInterval * 1000L;
            } while (!stopRequested);

            // A cancel that lands while the last query is in flight still suppresses the result,
            // even if the task has finished.
            if (stopRequested || resultReceiver == null) return;

            if (response == null) {
                resultReceiver.send(2, Bundle.EMPTY);
                return;
            }

            final String toPath = path + subPath;

            ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
            CloudFileOperations operations = new CloudFileOperations(authToken);
            // The delete is queued first so the stored listing for toPath is replaced rather than
            // merged.
            operationList.add(operations.buildDelete(toPath));
            operationList.addAll(buildOperations(response, toPath, operations));

            try {
                context.getContentResolver().applyBatch(BaseContract.AUTHORITY, operationList);
            } catch (OperationApplicationException | android.os.RemoteException e) {
                e.printStackTrace();
                resultReceiver.send(2, Bundle.EMPTY);
                return;
            }
            final Bundle data = new Bundle();
            data.putString("com.jaldevel.netdisk.extra.UNZIP_TASK_STATUS", response.status);
            data.putInt("extra_unzip_task_errno", response.taskErrno);
            resultReceiver.send(1, data);
        } catch (RemoteException e) {
            ServiceHelper.sendRemoteException(e, resultReceiver);
        } catch (IOException e) {
            ServiceHelper.sendIOException(e, resultReceiver);
        } finally {
            stopRequested = false;
            broadcastManager.unregisterReceiver(cancelReceiver);
        }
    }
}
