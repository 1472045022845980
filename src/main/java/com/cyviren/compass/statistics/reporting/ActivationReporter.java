/*
 * Builds report intents tagged with service type 19 and hands them to startJobOrService for three
 * reports: one-time app activation, logout analytics, and an "active" report under the current
 * account. Activation and logout intents carry no uid or bduss, while the active report needs a
 * valid session with a non-empty secret key and access token and otherwise returns silently. The
 * action strings set here must match the branches in AnalyticsReportService.handleAction.
 */
package com.cyviren.compass.statistics.reporting;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2;
import com.cyviren.compass.account.Account;

/**
 * 激活及统计上报
 */
public class ActivationReporter extends ServiceHelper {

    /**
     * 判断应用是否需要被激活
     *
     * @param resultReceiver 监听上报结果
     */
    public static void sendAppActivate(Context context, ResultReceiver resultReceiver) {
        // Once the "KEY_IS_ACTIVITED" config flag is true, activation is skipped; the default of
        // false lets a fresh install go on to report.
        boolean isActivited =
                ConfigManager2.getInstance().getBoolean("KEY_IS_ACTIVITED", false);
        String message = "sendAppActivate()isActivited::" + isActivited;
        if (isActivited) {
            return;
        }
        // The result receiver also goes to the network check, and when that check fails no intent
        // is built.
        if (!isNetworkReady(context, resultReceiver)) {
            return;
        }

        // No uid or bduss is passed because AnalyticsReportService treats this action as
        // anonymous.
        Intent intent = buildIntent(context, null, null, resultReceiver);
        if (intent != null) {
            intent.setAction("com.jaldevel.drive.ACTION_SEND_APP_ACTIVATE");
            startJobOrService(context, intent);
        }
    }

    /**
     * 不需要通过UID上报，固设为null
     */
    public static void sendLogoutAnalytics(Context context) {
        if (!isNetworkReady(context, null)) {
            return;
        }
        Intent intent = buildIntent(context, null, null, null);
        if (intent != null) {
            intent.setAction("com.jaldevel.drive.ACTION_REPORT_LOGOUT_ANALYTICS");
            startJobOrService(context, intent);
        }
    }

    /**
     * Adds service type 19 to the base helper's intent; a null from the base builder is returned
     * unchanged, and every caller then skips dispatch.
     */
    public static Intent buildIntent(Context context, String uid, String bduss,
                                     ResultReceiver resultReceiver) {
        Intent intent = ServiceHelper.buildIntent(context, uid, bduss, resultReceiver);
        if (intent != null) {
            intent.putExtra("com.jaldevel.drive.EXTRA_SERVICE_TYPE", 19);
        }
        return intent;
    }


    /**
     * 使用当前账号上报活跃
     *
     * @param resultReceiver 监听上报结果
     */
    static void sendActive(Context context, ResultReceiver resultReceiver, String activeType) {
        // Each of these three checks returns without notifying resultReceiver, so a caller waiting
        // on it gets no result when the account is not ready.
        if (!Account.instance.hasValidSession()) {
            return;
        }
        String uid = Account.instance.getSecretKey();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        String bduss = Account.instance.getAccessToken();
        if (TextUtils.isEmpty(bduss)) {
            return;
        }
        // Any exception from building or starting the intent is swallowed, so a failed active
        // report never reaches the caller.
        try {
            Intent intent = buildIntent(context, uid, bduss, resultReceiver);
            if (intent != null) {
                intent.setAction("com.jaldevel.drive.ACTION_SEND_ACTIVE");
                // ActiveReportTask receives the whole intent, which is how this activeType extra
                // reaches it.
                intent.putExtra("com.jaldevel.drive.extra.ACTIVE_ACTION_TYPE", activeType);
                startJobOrService(context, intent);
            }
        } catch (Exception e) {
            // ignored
        }
    }
}
