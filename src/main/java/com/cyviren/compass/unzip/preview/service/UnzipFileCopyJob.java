/*
 * Asks the server to copy an unzipped folder. It reads the archive path, sub paths, destination,
 * password and related ids from the intent and sends one request through UnzipApiClient. The
 * outcome goes to the ResultReceiver as a code: 3 carries the server task id, 1 means no task id
 * came back, and 2 means there was no response. Network and IO errors are forwarded through
 * ServiceHelper instead.
 */
package com.cyviren.compass.unzip.preview.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.cyviren.compass.unzip.preview.io.model.UnzipFileCopyResponse;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Unzip File Copy Job
 */
public class UnzipFileCopyJob extends TimedJob {
    private final Context context;
    private final Intent intent;
    private final ResultReceiver resultReceiver;
    private final String authToken;
    private final String cookie;

    public UnzipFileCopyJob(Context context, Intent intent, ResultReceiver resultReceiver, String authToken, String cookie) {
        super("UnzipFileCopy");
        this.context = context;
        this.intent = intent;
        this.resultReceiver = resultReceiver;
        this.authToken = authToken;
        this.cookie = cookie;
    }

    @Override
    protected void performExecute() {
        // 复制解压后文件夹
        String path = intent.getStringExtra("com.jaldevel.netdisk.extra.PATH");
        ArrayList<String> subPaths = intent.getStringArrayListExtra("com.jaldevel.netdisk.extra.SUBPATH");
        String toPath = intent.getStringExtra("com.jaldevel.netdisk.extra.TOPATH");
        String password = intent.getStringExtra("com.jaldevel.netdisk.extra.UNZIP_PASSWORD");
        String product = intent.getStringExtra("com.jaldevel.netdisk.extra.PRODUCT");
        String fsId = intent.getStringExtra("com.jaldevel.netdisk.extra.FSID");
        // primaryId and uk default to 0 when the intent lacks them.
        long primaryId = intent.getLongExtra("com.jaldevel.netdisk.extra.PRIMARYID", 0);
        long uk = intent.getLongExtra("com.jaldevel.drive.EXTRA_UK", 0);
        String dirPath = intent.getStringExtra("com.jaldevel.netdisk.extra.UNZIP_EXTRA");

        UnzipApiClient api = new UnzipApiClient();
        try {
            UnzipFileCopyResponse response = api.requestFileCopy(authToken, cookie, path, subPaths, toPath, product, fsId, primaryId, uk, dirPath, password);
            // The copy request has already been sent at this point, so a missing receiver only
            // skips the reporting.
            if (resultReceiver == null) return;

            if (response == null) {
                resultReceiver.send(2, Bundle.EMPTY);
                return;
            }

            // A null or empty task id counts as no task, so the receiver gets code 1 with an empty
            // bundle.
            if (!TextUtils.isEmpty(response.taskid)) {
                Bundle data = new Bundle();
                data.putString("com.jaldevel.netdisk.extra.UNZIP_TASKID", response.taskid);
                resultReceiver.send(3, data);
            } else {
                resultReceiver.send(1, Bundle.EMPTY);
            }
        } catch (RemoteException e) {
            // Both handlers cover errors thrown by requestFileCopy, which happen before any code
            // has been sent.
            ServiceHelper.sendRemoteException(e, resultReceiver);
        } catch (IOException e) {
            ServiceHelper.sendIOException(e, resultReceiver);
        }
    }

}
