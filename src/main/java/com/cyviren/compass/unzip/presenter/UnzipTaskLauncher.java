/*
 * Forwards each unzip request to the matching static UnzipServiceLauncher method, adding the
 * Context given at construction. Each method's ResultReceiver is where the service sends its
 * replies. The class keeps no other state and does not check its arguments.
 */
package com.cyviren.compass.unzip.presenter;

import android.content.Context;
import android.os.ResultReceiver;

import com.cyviren.compass.account.Account;
import com.cyviren.compass.unzip.preview.service.UnzipServiceLauncher;

import java.util.ArrayList;

public class UnzipTaskLauncher {
    /**
     * CloudUnzipPresenter supplies its Activity here, and it is used for every launch.
     */
    private final Context context;

    public UnzipTaskLauncher(Context context) {
        this.context = context;
        Account.instance.getSecretKey();
        Account.instance.getAccessToken();
    }

    public void startList(ResultReceiver receiver, String fsId, String path, int size, int comeFrom, String unzipFileName, String serverPath, long isdir, long fileSize, String duration, String dtMetric) {
        UnzipServiceLauncher.listUnzipFiles(this.context, receiver, fsId, path, size, comeFrom, unzipFileName, serverPath, isdir, fileSize, duration, dtMetric);
    }

    public void queryListTask(ResultReceiver receiver, String unzipTaskId, String path, String dtMetric) {
        UnzipServiceLauncher.queryListTask(this.context, receiver, unzipTaskId, path, dtMetric);
    }

    public void startCopy(ResultReceiver receiver, String parentDir, ArrayList<String> localDirs, String fsId, String name, String serverFilename, long isdir, long fileSize, String duration, String dtMetric) {
        UnzipServiceLauncher.copyUnzipFile(this.context, receiver, parentDir, localDirs, fsId, name, serverFilename, isdir, fileSize, duration, dtMetric);
    }

    /**
     * haveCopyCount is passed unchanged to the copy query.
     */
    public void queryCopyTask(ResultReceiver receiver, String unzipTaskId, String fsId, String path, int haveCopyCount) {
        UnzipServiceLauncher.queryCopyTask(this.context, receiver, unzipTaskId, fsId, path, haveCopyCount);
    }
}
