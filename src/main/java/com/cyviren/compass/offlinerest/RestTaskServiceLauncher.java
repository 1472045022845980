/*
 * Turns offline-task requests into Intents for a background service. Each method reads the two
 * account values and builds an Intent through buildIntent, handing it the ResultReceiver. It then
 * sets an action string and the request data on the Intent. All actions but listRestTasks are
 * queued with scheduleJobLegacy under their own integer, while listRestTasks starts the service
 * directly. The static getters pull typed responses out of a result Bundle. An early return in any
 * method means no Intent is sent.
 */
package com.cyviren.compass.offlinerest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.offlinedownload.module.AddRestTaskResponse;
import com.cyviren.compass.offlinedownload.module.QueryRestTaskListResponse;
import com.cyviren.compass.offlinedownload.module.RestTaskInfo;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;

import java.util.ArrayList;

public class RestTaskServiceLauncher extends ServiceHelper {
    
    /**
     * Takes the base helper's Intent and marks it with service type 12. A null from the base
     * helper is returned as null, and every caller here stops when it gets null.
     */
    public static Intent buildIntent(Context ctx, String secretKey, String accessToken, ResultReceiver receiver) {
        Intent restIntent = ServiceHelper.buildIntent(ctx, secretKey, accessToken, receiver);
        if(restIntent != null) {
            restIntent.putExtra("com.jaldevel.drive.EXTRA_SERVICE_TYPE", 12);
            return restIntent;
        } else {
            return null;
        }
    }

    /**
     * 添加离线任务
     *
     * @param taskFrom 标记任务来源
     */
    public static boolean addRestTask(Context ctx,
                                   ResultReceiver receiver,
                                   RestTaskInfo info,
                                   String taskFrom) {
        // The checks run in a fixed order: network, then secret key, then access token, then
        // Intent creation. The first one that fails returns false, and nothing is scheduled.
        if (! isNetworkReady(ctx, receiver)) {
            return false;
        }
        // The BT event is logged before the credential checks, so it is recorded even when the
        // method later returns false.
        if(info.isBT()) {
            StatisticsLogForMutilFields.getInstance().logEvent("OFFLINE_ADD_BT");
        }
        String secretKey = Account.INSTANCE.getSecretKey();
        if (TextUtils.isEmpty(secretKey)) {
            return false;
        }
        String uk = Account.INSTANCE.getAccessToken();
        if (TextUtils.isEmpty(uk)) {
            return false;
        }

        final Intent intent = buildIntent(ctx, secretKey, uk, receiver);
        if (intent == null) {
            return false;
        }
        intent.setAction("com.jaldevel.drive.ACTION_ADD_REST_TASK")
                .putExtra("com.jaldevel.drive.EXTRA_REST_TASK_INFO", info)
                .putExtra("com.jaldevel.drive.EXTRA_TASK_FROM", taskFrom);
        // 177 is the number for the add action; each action in this class passes a different
        // number.
        scheduleJobLegacy(177, ctx, intent);
        return true;
    }

    /**
     * Setting the class loader first lets the Bundle unparcel AddRestTaskResponse; resultData must
     * not be null.
     */
    public static AddRestTaskResponse getAddRestTaskResponse(Bundle resultData) {
        resultData.setClassLoader(AddRestTaskResponse.class.getClassLoader());
        return resultData.getParcelable("com.jaldevel.drive.EXTRA_ADD_REST_TASK_RESPONSE");
    }

    /**
     * Runs the same checks as addRestTask, but each failure just returns silently because the
     * method has no result.
     */
    public static void cancelRestTask(Context ctx, ResultReceiver receiver, String taskId) {
        if (! isNetworkReady(ctx, receiver)) {
            return;
        }
        String secretKey = Account.INSTANCE.getSecretKey();
        if (TextUtils.isEmpty(secretKey)) {
            return;
        }
        String uk = Account.INSTANCE.getAccessToken();
        if (TextUtils.isEmpty(uk)) {
            return;
        }

        final Intent intent = buildIntent(ctx, secretKey, uk, receiver);
        if (intent == null) {
            return;
        }
        intent.setAction("com.jaldevel.drive.ACTION_CANCEL_REST_TASK")
                .putExtra("com.jaldevel.drive.EXTRA_REST_TASK_ID", taskId);
        scheduleJobLegacy(180, ctx, intent);
    }

    /**
     * The ids go in as a string ArrayList under EXTRA_REST_TASK_IDS and are not checked for null
     * or emptiness here.
     */
    public static void queryRestTasks(Context ctx, ResultReceiver receiver, ArrayList<String> taskIds) {
        if (! isNetworkReady(ctx, receiver)) {
            return;
        }
        String secretKey = Account.INSTANCE.getSecretKey();
        if (TextUtils.isEmpty(secretKey)) {
            return;
        }
        String uk = Account.INSTANCE.getAccessToken();
        if (TextUtils.isEmpty(uk)) {
            return;
        }

        final Intent intent = buildIntent(ctx, secretKey, uk, receiver);
        if (intent == null) {
            return;
        }
        intent.setAction("com.jaldevel.drive.ACTION_QUERY_REST_TASKS")
                .putStringArrayListExtra("com.jaldevel.drive.EXTRA_REST_TASK_IDS", taskIds);
        scheduleJobLegacy(178, ctx, intent);
    }


    /**
     * Identical to queryRestTasks apart from the action and job number 179; both use the same ids
     * extra key.
     */
    public static void queryRestTasksProgress(Context ctx,
                                           ResultReceiver receiver,
                                           ArrayList<String> taskIds) {
        if (! isNetworkReady(ctx, receiver)) {
            return;
        }
        String secretKey = Account.INSTANCE.getSecretKey();
        if (TextUtils.isEmpty(secretKey)) {
            return;
        }
        String uk = Account.INSTANCE.getAccessToken();
        if (TextUtils.isEmpty(uk)) {
            return;
        }
        final Intent intent = buildIntent(ctx, secretKey, uk, receiver);
        if (intent == null) {
            return;
        }
        intent.setAction("com.jaldevel.drive.ACTION_QUERY_REST_TASKS_PROGRESS")
                .putStringArrayListExtra("com.jaldevel.drive.EXTRA_REST_TASK_IDS", taskIds);
        ServiceHelper.scheduleJobLegacy(179, ctx, intent);
    }

    /** The list query answers under the same key as the progress query. */
    public static QueryRestTaskListResponse getQueryRestTaskListResponse(Bundle resultData) {
        return getQueryRestTaskProgressResponse(resultData);
    }

    /**
     * Returns null when the Bundle holds nothing under this key.
     */
    public static QueryRestTaskListResponse getQueryRestTaskProgressResponse(Bundle resultData) {
        return resultData.getParcelable("com.jaldevel.drive.EXTRA_QUERY_REST_TASK_INFO_RESPONSE");
    }

    /**
     * Both account values are read unchecked and the Intent is built first. canProceed then
     * decides, with the receiver, whether to continue, so empty values are left to canProceed.
     */
    public static void deleteRestTasks(Context ctx,
                                    ResultReceiver receiver,
                                    ArrayList<String> taskIds) {
        final String accessToken = Account.INSTANCE.getSecretKey();
        final String uk = Account.INSTANCE.getAccessToken();
        final Intent intent = buildIntent(ctx, accessToken, uk, receiver);
        if (intent == null) {
            return;
        }
        if (!canProceed(ctx, receiver, accessToken, uk)) {
            return;
        }
        intent.setAction("com.jaldevel.drive.ACTION_DELETE_REST_TASK")
                .putExtra("com.jaldevel.drive.EXTRA_REST_TASK_IDS", taskIds);
        scheduleJobLegacy(181, ctx, intent);
    }

    /**
     * Follows the same guard order as deleteRestTasks. limit, asc and the status list are attached
     * as extras, and no start offset is passed.
     */
    public static void listRestTasks(Context ctx,
                                  ResultReceiver receiver,
                                  int limit,
                                  int asc,
                                  ArrayList<Integer> statusList) {
        final String accessToken = Account.INSTANCE.getSecretKey();
        final String uk = Account.INSTANCE.getAccessToken();
        final Intent intent = buildIntent(ctx, accessToken, uk, receiver);
        if(intent == null) {
            return;
        }
        if (!canProceed(ctx, receiver, accessToken, uk)) {
            return;
        }
        intent.setAction("com.jaldevel.drive.ACTION_LIST_REST_TASK")
                .putExtra("com.jaldevel.drive.EXTRA_LIST_REST_TASK_LIMIT", limit)
                .putExtra("com.jaldevel.drive.EXTRA_LIST_REST_TASK_ASC", asc)
                .putExtra("com.jaldevel.drive.EXTRA_LIST_REST_TASK_STATUS", statusList);

        // Unlike every other action here, the list request starts the service directly instead of
        // going through scheduleJobLegacy, so it has no job number.
        ctx.startService(intent);
    }

    /**
     * Uses the same checks as addRestTask; sourceUrl is attached as is, with no emptiness check
     * here.
     */
    public static void queryMagnetInfo(Context ctx, String sourceUrl, ResultReceiver receiver) {
        if (! isNetworkReady(ctx, receiver)) {
            return;
        }
        String secretKey = Account.INSTANCE.getSecretKey();
        if (TextUtils.isEmpty(secretKey)) {
            return;
        }
        String uk = Account.INSTANCE.getAccessToken();
        if (TextUtils.isEmpty(uk)) {
            return;
        }
        
        final Intent intent = buildIntent(ctx, secretKey, uk, receiver);
        if (intent == null) {
            return;
        }
        intent.setAction("com.jaldevel.drive.ACTION_QUERY_MAGNET_INFO")
                .putExtra("com.jaldevel.drive.EXTRA_MAGNET_INFO_SOURCE_URL", sourceUrl);
        scheduleJobLegacy(182, ctx, intent);
    }
}
