/*
 * Builds and starts the service intent for an upgrade check. startCheckUpgrade does nothing unless
 * isNetworkReady passes and the account has a non-empty secret key and access token. The key
 * becomes the appid and the token the json argument of buildIntent, which tags the intent with
 * service type 6. The check-upgrade action is added before startJobOrService launches it.
 */
package com.cyviren.compass.versionupdate.service;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.cyviren.compass.account.Account;

/**
 * Starts the upgrade check when the network and account are ready.
 */
public class CheckUpgradeService extends ServiceHelper {

    /**
     * Returns null whenever the base helper yields no intent.
     */
    public static Intent buildIntent(Context context, String appid, String json, ResultReceiver receiver) {
        Intent intent = ServiceHelper.buildIntent(context, appid, json, receiver);
        if (intent != null) {
            intent.putExtra("com.jaldevel.drive.EXTRA_SERVICE_TYPE", 6);
            return intent;
        }
        return null;
    }

    public static void startCheckUpgrade(Context context, ResultReceiver receiver) {
        // The receiver is passed along so the network check can involve it.
        if (!isNetworkReady(context, receiver)) {
            return;
        }
        String appid = Account.INSTANCE.getSecretKey();
        if (TextUtils.isEmpty(appid)) {
            return;
        }
        String accessToken = Account.INSTANCE.getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }
        Intent service = buildIntent(context, appid, accessToken, receiver);
        if (service != null) {
            // The action is set only here, so intents from buildIntent alone carry none.
            service.setAction("com.jaldevel.drive.ACTION_CHECK_UPGRADE");
            startJobOrService(context, service);
        }
    }
}
