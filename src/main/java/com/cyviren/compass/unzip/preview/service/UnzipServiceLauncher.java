/*
 * Turns unzip requests from the UI into intents for the service. Each launcher reads the account's
 * secret key and access token and returns early when ServiceHelper.canProceed rejects them. It
 * then builds a base intent with buildIntent and adds an action, componentName, the request's
 * extras and service type 10. queryUnzipDiff schedules job 174 through scheduleJobLegacy, while
 * the others call startService. queryUnzipDiff and queryCopyTask also start a TaskMonitor with -1
 * before handing off.
 */
package com.cyviren.compass.unzip.preview.service;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.cyviren.compass.account.Account;

import task.core.android.common.base.monitor.TaskMonitor;

import java.util.ArrayList;

public class UnzipServiceLauncher extends ServiceHelper {
    /**
     * Joins a reversed short prefix with a fixed suffix; each launcher below puts this value in
     * the EXTRA_SERVICE_COMPONENT extra.
     */
    public static String componentName = new StringBuilder()
            .append(TextUtils.getReverse("udiaB", 0, "udiaB".length() - 1))
            .append("NetDiskModules_Unzip").toString();

    /**
     * Sends the list of sub-paths together with path, toPath, password and unzipExtra as extras;
     * no TaskMonitor is started for a copy.
     */
    public static void copyUnzipFile(Context context, ResultReceiver receiver, String path, ArrayList<String> subPath, String toPath, String product, String fsid, long primaryId, long uk,String unzipExtra, String password) {
        String secretKey = Account.INSTANCE.getSecretKey();
        String accessToken = Account.INSTANCE.getAccessToken();
        // When canProceed rejects the credentials, no intent is built and nothing is started.
        if (!ServiceHelper.canProceed(context, receiver, secretKey, accessToken)) {
            return;
        }
        Intent intent = ServiceHelper.buildIntent(context, secretKey, accessToken, receiver);
        context.startService(intent.setAction("com.jaldevel.netdisk.UNZIPFILE_COPY").putExtra("com.jaldevel.drive.EXTRA_SERVICE_COMPONENT", componentName).putExtra("com.jaldevel.netdisk.extra.PATH", path).putExtra("com.jaldevel.netdisk.extra.SUBPATH", subPath).putExtra("com.jaldevel.netdisk.extra.TOPATH", toPath).putExtra("com.jaldevel.netdisk.extra.UNZIP_PASSWORD", password).putExtra("com.jaldevel.netdisk.extra.PRODUCT", product).putExtra("com.jaldevel.netdisk.extra.FSID", fsid).putExtra("com.jaldevel.netdisk.extra.PRIMARYID", primaryId).putExtra("com.jaldevel.drive.EXTRA_UK", uk).putExtra("com.jaldevel.netdisk.extra.UNZIP_EXTRA", unzipExtra).putExtra("com.jaldevel.drive.EXTRA_SERVICE_TYPE", 10));
    }

    /**
     * Here SUBPATH holds the single string unzipFile, while copyUnzipFile puts a list under the
     * same key; start and limit pick the page.
     */
    public static void listUnzipFiles(Context context, ResultReceiver receiver, String path, String unzipFile, int start, int limit, String product, String fsid, long primaryId, long uk,String unzipExtra,String password) {
        String secretKey = Account.INSTANCE.getSecretKey();
        String accessToken = Account.INSTANCE.getAccessToken();
        if (!ServiceHelper.canProceed(context, receiver, secretKey, accessToken)) {
            return;
        }
        Intent intent = ServiceHelper.buildIntent(context, secretKey, accessToken, receiver);
        context.startService(intent.setAction("com.jaldevel.netdisk.UNZIPFILE_LIST").putExtra("com.jaldevel.drive.EXTRA_SERVICE_COMPONENT", componentName).putExtra("com.jaldevel.netdisk.extra.PATH", path).putExtra("com.jaldevel.netdisk.extra.SUBPATH", unzipFile).putExtra("com.jaldevel.netdisk.extra.START", start).putExtra("com.jaldevel.netdisk.extra.LIMIT", limit).putExtra("com.jaldevel.netdisk.extra.PRODUCT", product).putExtra("com.jaldevel.netdisk.extra.FSID", fsid).putExtra("com.jaldevel.netdisk.extra.PRIMARYID", primaryId).putExtra("com.jaldevel.drive.EXTRA_UK", uk).putExtra("com.jaldevel.netdisk.extra.UNZIP_EXTRA", unzipExtra).putExtra("com.jaldevel.netdisk.extra.UNZIP_PASSWORD", password).putExtra("com.jaldevel.drive.EXTRA_SERVICE_TYPE", 10));
    }

    /**
     * ancestorPath goes in UNZIP_FILE_NAME and path in TOPATH, the same keys UnzipCopyTaskJob
     * reads for its broadcasts.
     */
    public static void queryUnzipDiff(Context context, ResultReceiver receiver, String ancestorPath, String path,
                                      int queryType, ArrayList<String> subPaths, int unzipTaskBroadcastType,
                                      int unzipSuccessFileSize) {
        String sessionId = Account.INSTANCE.getSecretKey();
        String bdUserId = Account.INSTANCE.getAccessToken();
        if (!ServiceHelper.canProceed(context, receiver, sessionId, bdUserId)) {
            return;
        }
        // A path containing /_pcs_.safebox, such as one under /_pcs_.safebox/docs, takes the
        // safe-box diff action; any other path takes the ordinary diff action.
        String action = path.contains("/_pcs_.safebox") ?
                "com.jaldevel.netdisk.UNZIP_SAFE_BOX_DIFF_QUERY" : "com.jaldevel.netdisk.UNZIP_FILE_DIFF_QUERY";
        // The monitor starts before the job is scheduled.
        new TaskMonitor().startMonitor(-1);
        Intent intent = buildIntent(context, sessionId, bdUserId, receiver);
        scheduleJobLegacy(174, context, intent.setAction(action)
                .putExtra("com.jaldevel.drive.EXTRA_SERVICE_COMPONENT", componentName)
                .putExtra("com.jaldevel.netdisk.extra.UNZIP_FILE_NAME", ancestorPath)
                .putExtra("com.jaldevel.netdisk.extra.TOPATH", path)
                .putExtra("com.jaldevel.netdisk.extra.TYPE", queryType)
                .putExtra("com.jaldevel.netdisk.extra.SUBPATH", subPaths)
                .putExtra("com.jaldevel.netdisk.extra.UNZIP_TASK_BROADCAST_TYPE", unzipTaskBroadcastType)
                .putExtra("com.jaldevel.netdisk.extra.UNZIP_COPY_SUCCESS_FILE_SIZE", unzipSuccessFileSize)
                .putExtra("com.jaldevel.drive.EXTRA_SERVICE_TYPE", 10));
    }

    /**
     * The arguments go to keys unlike their names: unionId becomes UNZIP_TASKID, uid goes to
     * UNZIP_FILE_NAME, uk to TOPATH and progressMode to TYPE, which UnzipCopyTaskJob reads as its
     * task type with default 2.
     */
    public static void queryCopyTask(Context context, ResultReceiver receiver, String unionId, String uid, String uk, int progressMode) {
        String secretKey = Account.INSTANCE.getSecretKey();
        String accessToken = Account.INSTANCE.getAccessToken();
        if (!ServiceHelper.canProceed(context, receiver, secretKey, accessToken)) {
            return;
        }
        new TaskMonitor().startMonitor(-1);
        Intent intent = ServiceHelper.buildIntent(context, secretKey, accessToken, receiver);
        context.startService(intent.setAction("com.jaldevel.netdisk.UNZIPFILE_COPY_TASK_QUERY").putExtra("com.jaldevel.netdisk.extra.UNZIP_TASKID", unionId).putExtra("com.jaldevel.drive.EXTRA_SERVICE_COMPONENT", componentName).putExtra("com.jaldevel.netdisk.extra.UNZIP_FILE_NAME", uid).putExtra("com.jaldevel.netdisk.extra.TOPATH", uk).putExtra("com.jaldevel.netdisk.extra.TYPE", progressMode).putExtra("com.jaldevel.drive.EXTRA_SERVICE_TYPE", 10));
    }

    /**
     * unionId goes to UNZIP_TASKID, uid to PATH and uk to SUBPATH; unlike queryCopyTask, no
     * TaskMonitor is started.
     */
    public static void queryListTask(Context context, ResultReceiver receiver, String unionId, String uid, String uk) {
        String secretKey = Account.INSTANCE.getSecretKey();
        String accessToken = Account.INSTANCE.getAccessToken();
        if (!ServiceHelper.canProceed(context, receiver, secretKey, accessToken)) {
            return;
        }
        Intent intent = ServiceHelper.buildIntent(context, secretKey, accessToken, receiver);
        context.startService(intent.setAction("com.jaldevel.netdisk.UNZIPFILE_LIST_TASK_QUERY").putExtra("com.jaldevel.drive.EXTRA_SERVICE_COMPONENT", componentName).putExtra("com.jaldevel.netdisk.extra.UNZIP_TASKID", unionId).putExtra("com.jaldevel.netdisk.extra.PATH", uid).putExtra("com.jaldevel.netdisk.extra.SUBPATH", uk).putExtra("com.jaldevel.drive.EXTRA_SERVICE_TYPE", 10));
    }

}
