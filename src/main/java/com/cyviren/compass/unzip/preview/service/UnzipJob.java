/*
 * Lists an archive folder's entries by calling requestUnzip page after page until the server's
 * total is reached. It then either writes the entries to the local provider or returns them as a
 * parcelable list. A local broadcast on the unzip action sets stopRequested, which ends paging and
 * drops the results. The receiver is registered at the start of performExecute and unregistered in
 * finally, where the flag is also reset. The ResultReceiver gets code 3 with a percentage per
 * page, code 1 with the final result, and code 2 for a missing response or failed batch.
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
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.db.BaseContract;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.statistics.BroadcastStat;
import com.cyviren.compass.unzip.preview.cloudunzip.batch.CloudFileOperations;
import com.cyviren.compass.unzip.preview.io.model.UnzipFileInfo;
import com.cyviren.compass.unzip.preview.io.model.UnzipResponse;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Unzip job.
 */

class UnzipJob extends TimedJob {
    private final Context context;
    private final Intent intent;
    private final ResultReceiver resultReceiver;
    private final String authToken;
    private final String cookie;
    /**
     * volatile so the paging loop sees a write made from the broadcast receiver's thread.
     */
    private volatile boolean stopRequested = false;

    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                BroadcastStat.reportReceive(intent.getAction());
                // Only raises the flag. Paging notices it once the current request or sleep has
                // finished.
                stopRequested = true;
            } catch (Throwable e) {
                GaeaExceptionCatcher.handler(e);
            }
        }
    };

    public UnzipJob(Context context, Intent intent, ResultReceiver resultReceiver, String authToken, String cookie) {
        super("UnzipJob");
        this.context = context;
        this.intent = intent;
        this.resultReceiver = resultReceiver;
        this.authToken = authToken;
        this.cookie = cookie;
    }

    private ArrayList<ContentProviderOperation> buildOperations(final UnzipResponse responseBean,
                                                                final String toPath,
                                                                CloudFileOperations operations) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        if (responseBean == null || responseBean.list == null || responseBean.list.isEmpty()) {
            return operationList;
        }

        for (UnzipFileInfo bean : responseBean.list) {
            if (TextUtils.isEmpty(bean.fileName)) continue;
            operationList.add(operations.buildInsert(toPath + bean.fileName, bean.fileName, 1 == bean.isdir, bean.size, toPath));
        }
        return operationList;
    }

    @Override
    protected void performExecute() {
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        // Registered before the first request, so a cancel sent while the first page is loading
        // still takes effect.
        broadcastManager.registerReceiver(cancelReceiver,
                new IntentFilter("com.jaldevel.netdisk.UNZIP"));

        try {

            String path = intent.getStringExtra("com.jaldevel.netdisk.extra.PATH");
            String subPath = intent.getStringExtra("com.jaldevel.netdisk.extra.SUBPATH");
            int authType = intent.getIntExtra("com.jaldevel.netdisk.extra.AUTH_TYPE", 0);
            String uid = intent.getStringExtra("com.jaldevel.drive.EXTRA_SHARE_ID");
            String uk = intent.getStringExtra("com.jaldevel.drive.EXTRA_UK");
            boolean isReturnBean = intent.getBooleanExtra("com.jaldevel.netdisk.extra.IS_RETURN_BEAN", false);

            ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
            final ArrayList<UnzipFileInfo> entries = new ArrayList<>();
            CloudFileOperations operations = new CloudFileOperations(authToken);

            // A sub path equal to the separator gives path plus that separator. Any other sub path
            // is joined with one separator between, so "/x.zip" and "dir/" become "/x.zip/dir/".
            final String toPath = path + (subPath.equals(PathUtils.PATH_SEPARATOR) ? "" : PathUtils.PATH_SEPARATOR) + subPath;
            // In bean mode the database is not touched, so no delete is queued.
            if (!isReturnBean) {
                operationList.add(operations.buildDelete(toPath));
            }

            final UnzipApiClient api = new UnzipApiClient();
            int start = 0;
            // Each request asks for up to 100 entries, and start moves on by the number actually
            // returned.
            int limit = 100;
            UnzipResponse response;
            do {
                response = api.requestUnzip(authToken, cookie, path, subPath, start, limit, authType, uid, uk);

                if (response == null) {
                    if (resultReceiver != null)
                        resultReceiver.send(2, Bundle.EMPTY);
                    return;
                }

                if (response.time > 0.0F) {
                    // 服务端要求等待,休眠后重试
                    String msg = "getUnzip " + "开始沉睡," + response.time + "秒后醒来";
                    // The time is scaled before the cast, so a time of 1.5 sleeps 1500 ms. start
                    // is not advanced, so the same page is asked for again.
                    SystemClock.sleep((long) (response.time * 1000L));
                } else {
                    // An empty page ends paging even when total says more entries remain.
                    if (response.list == null || response.list.isEmpty()) {
                        break;
                    }
                    start = start + response.list.size();
                    if (isReturnBean) entries.addAll(response.list);

                    if (!isReturnBean) {
                        // Inserts pile up across pages and are applied only after the loop. A
                        // cancel or error partway through leaves the stored listing as it was.
                        operationList.addAll(buildOperations(response, toPath, operations));
                    }

                    if (resultReceiver != null) {
                        // A total of 0 is replaced by 10000 so the percentage below never divides
                        // by zero. Paging then continues until an empty page arrives or start
                        // reaches 10000.
                        if (response.total == 0) {
                            response.total = 10000;
                        }
                        // With a total of 250 and pages of 100, start goes 100, 200, 250 and the
                        // reported progress is 40, 80, 100.
                        final int progress = (start * 100) / response.total;
                        final Bundle data = new Bundle();
                        data.putInt("com.jaldevel.drive.RESULT", progress);
                        resultReceiver.send(3, data);
                    }
                }
            } while (((start > 0 && start < response.total) || response.time > 0.0F) && !stopRequested);

            // A cancelled run sends nothing to the receiver and writes nothing.
            if (stopRequested) return;

            if (!isReturnBean) {
                try {
                    context.getContentResolver().applyBatch(BaseContract.AUTHORITY, operationList);
                } catch (OperationApplicationException | android.os.RemoteException e) {
                    e.printStackTrace();
                    if (resultReceiver != null) {
                        resultReceiver.send(2, Bundle.EMPTY);
                        return;
                    }
                }
            }

            // After bean mode or a successful batch, a null receiver ends the job without a
            // result.
            if (resultReceiver == null) return;

            final Bundle data = new Bundle();
            if (isReturnBean) {
                // 返回 UnzipFileInfo 集合
                // All entries gathered over the pages are returned.
                data.putParcelableArrayList("com.jaldevel.drive.RESULT", entries);

            } else {
                // 返回本地数据库的to路径
                data.putString("com.jaldevel.drive.RESULT", toPath);
            }

            resultReceiver.send(1, data);

        } catch (IOException e) {
            ServiceHelper.sendIOException(e, resultReceiver);
        } catch (RemoteException e) {
            ServiceHelper.sendRemoteException(e, resultReceiver);
        } finally {
            // Reset so the same instance starts its next run uncancelled.
            stopRequested = false;
            broadcastManager.unregisterReceiver(cancelReceiver);
        }
    }
}
