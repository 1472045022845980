/*
 * Starts a background request for a file's sinfo through the shared service helper.
 * startSinfoQuery reads the current account's credentials, stops if canProceed rejects them, and
 * otherwise sends a GET_SINFO intent. The intent carries the path, a type of 2 and the result
 * receiver, and the answer comes back through that receiver. SchedulerServiceImpl routes this
 * action to a GetSInfoJob on its middle-priority queue.
 */
package com.cyviren.compass.service;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.cyviren.compass.account.Account;

/**
 * [获取sinfo Service]<BR>
 */

public class GetSinfoService extends com.jaldevel.drive.base.service.ServiceHelper {
    /**
     * 获取文件Sinfo
     *
     * @param context 调用的上下文Context
     * @param bduss   用户的bduss
     * @param uid     用户的uid
     * @return Intent
     */
    public static Intent buildIntent(Context context,
                                     String bduss,
                                     String uid,
                                     ResultReceiver resultReceiver) {
        // Adds service type 2 to the base helper's intent; startGetSinfo puts the same extra
        // again, so the value is 2 either way.
        return com.jaldevel.drive.base.service.ServiceHelper.buildIntent(context, bduss, uid, resultReceiver)
                .putExtra("com.jaldevel.drive.EXTRA_SERVICE_TYPE", 2);
    }

    /**查询文件sinfo
     * @param context    调用的上下文Context
     * @param filePath   文件路径
     */
    public static void startSinfoQuery(Context context,
                                     ResultReceiver resultReceiver,
                                     String filePath) {
        // This entry point always passes type 2.
        startGetSinfo(context, resultReceiver, filePath, 2);
    }

    /**
     * @param context 调用的上下文Context
     * @param path    文件路径
     * @param type    类型
     */
    private static void startGetSinfo(Context context,
                                      ResultReceiver resultReceiver,
                                      String path,
                                      int type) {
        // Credentials are read at call time, so a request carries whichever account is current;
        // SchedulerServiceImpl drops it if the bduss no longer matches when it is handled.
        String bduss = Account.instance.getSecretKey();
        String uid = Account.instance.getAccessToken();
        // When canProceed returns false, no service is started.
        if (!canProceed(context, resultReceiver, bduss, uid)) {
            return;
        }
        context.startService(buildIntent(context, bduss, uid, resultReceiver)
                .setAction("com.jaldevel.drive.GET_SINFO")
                .putExtra("com.jaldevel.drive.extra.PATH", path)
                .putExtra("com.jaldevel.drive.extra.TYPE", type)
                .putExtra("com.jaldevel.drive.EXTRA_SERVICE_TYPE", 2));
    }
}
