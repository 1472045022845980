/*
 * Gives callers static entry points that turn a share request into a service intent. Each method
 * reads credentials from Account.INSTANCE, builds a base intent through buildIntent, and sets the
 * action and the extras the matching job reads. It then starts the service either directly with
 * startService or through startJobOrService. The action strings must match the cases in
 * ShareActionDispatcher and the extra keys must match what the jobs read, or the request is
 * ignored or read with defaults.
 */
package com.cyviren.compass.sharelink.service;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.annotation.IntRange;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.cyviren.compass.account.Account;

import java.util.ArrayList;

public class ShareServiceLauncher extends ServiceHelper {
    /**
     * 构造服务intent.
     *
     * @param context        上下文
     * @param resultReceiver 传递结果的receiver
     * @return intent
     */
    public static Intent buildIntent(final Context context, final String userToken, final String userSecret,
                                     final ResultReceiver resultReceiver) {
        // Adds service type 9 on top of ServiceHelper's base intent, which carries the credentials
        // and the receiver.
        return ServiceHelper.buildIntent(context, userToken, userSecret, resultReceiver)
                .putExtra("com.jaldevel.drive.EXTRA_SERVICE_TYPE", 9);
    }

    /**
     * Stops early when isNetworkReady fails or either credential is empty; the empty-credential
     * returns send nothing to the receiver. The share kind is fixed at 0 and no password is set,
     * so CreateShareJob echoes no password back.
     */
    public static void requestShare(Context context, ResultReceiver receiver,
                                    ArrayList<String> filePathList, @IntRange(from = 0, to = 30) int period, int shareType) {
        if (!isNetworkReady(context, receiver)) {
            return;
        }

        // userToken comes from getSecretKey and userSecret from getAccessToken, and the jobs pass
        // them to ShareLinkApi in that order.
        String userToken = Account.INSTANCE.getSecretKey();
        if (TextUtils.isEmpty(userToken)) {
            return;
        }
        String userSecret = Account.INSTANCE.getAccessToken();
        if (TextUtils.isEmpty(userSecret)) {
            return;
        }

        Intent intent = buildIntent(context, userToken, userSecret, receiver)
                .setAction("com.jaldevel.drive.ACTION_SHARE")
                .putExtra("com.jaldevel.drive.EXTRA_SHARE", 0)
                .putStringArrayListExtra("com.jaldevel.drive.EXTRA_PATH", filePathList)
                .putExtra("com.jaldevel.drive.EXTRA_PERIOD", period)
                .putExtra("com.jaldevel.drive.EXTRA_SHARE_TYPE", shareType);
        context.startService(intent);
    }

    /**
     * Same checks as requestShare, but the share kind comes from the caller and a password is
     * included.
     */
    public static void requestShareWithPassword(Context context, ResultReceiver receiver,
                                                ArrayList<String> filePathList, @IntRange(from = 0, to = 30) int period,
                                                String password, int shareType, int privateCode) {
        if (!isNetworkReady(context, receiver)) {
            return;
        }
        String userToken = Account.INSTANCE.getSecretKey();
        if (TextUtils.isEmpty(userToken)) {
            return;
        }
        String userSecret = Account.INSTANCE.getAccessToken();
        if (TextUtils.isEmpty(userSecret)) {
            return;
        }

        // shareType fills EXTRA_SHARE, which CreateShareJob reads as the share kind, and
        // privateCode fills EXTRA_SHARE_TYPE, which it reads as the share type code.
        Intent intent = buildIntent(context, userToken, userSecret, receiver)
                .setAction("com.jaldevel.drive.ACTION_SHARE")
                .putExtra("com.jaldevel.drive.EXTRA_SHARE", shareType)
                .putStringArrayListExtra("com.jaldevel.drive.EXTRA_PATH", filePathList)
                .putExtra("com.jaldevel.drive.EXTRA_PERIOD", period)
                .putExtra("com.jaldevel.drive.EXTRA_PASSWORD", password)
                .putExtra("com.jaldevel.drive.EXTRA_SHARE_TYPE", privateCode);
        context.startService(intent);
    }

    /**
     * Checks only the network, not the credentials. Preview is set to 1, so GetShareFileListJob
     * keeps paging while pages are full.
     */
    public static void requestShareList(Context context, ResultReceiver receiver,
                                        String path, String uk, String shareId, String priKey, long timeTamp, int shareType) {
        if (!isNetworkReady(context, receiver)) {
            return;
        }
        String userToken = Account.INSTANCE.getSecretKey();
        String userSecret = Account.INSTANCE.getAccessToken();

        Intent intent = buildIntent(context, userToken, userSecret, receiver)
                .setAction("com.jaldevel.drive.ACTION_GET_SHARE_LIST")
                .putExtra("com.jaldevel.drive.EXTRA_UK", uk)
                .putExtra("com.jaldevel.drive.EXTRA_SHARE_ID", shareId)
                .putExtra("com.jaldevel.drive.EXTRA_PRIVAETE_KEY", priKey)
                .putExtra("com.jaldevel.drive.EXTRA_IS_PREVIEW", 1)
                .putExtra("com.jaldevel.drive.EXTRA_DIRECTORY", path)
                .putExtra("com.jaldevel.drive.EXTRA_FILE_SHARE_ID", timeTamp + "")
                .putExtra("com.jaldevel.drive.EXTRA_SHARE_TYPE", shareType);
        // Listing and chain requests go through startJobOrService rather than startService.
        startJobOrService(context, intent);
    }

    /**
     * Sends the same identifying, preview and directory extras as requestShareList, but passes
     * fileShareId as given and sets no share type.
     */
    public static void requestShareListByRoot(Context context, ResultReceiver receiver,
                                              String path, String uk, String shareId, String fileShareId, String shareKey) {
        if (!isNetworkReady(context, receiver)) {
            return;
        }
        String userToken = Account.INSTANCE.getSecretKey();
        String userSecret = Account.INSTANCE.getAccessToken();

        Intent intent = buildIntent(context, userToken, userSecret, receiver)
                .setAction("com.jaldevel.drive.ACTION_GET_SHARE_LIST_BY_ROOT_AND_FILESHAREID")
                .putExtra("com.jaldevel.drive.EXTRA_UK", uk)
                .putExtra("com.jaldevel.drive.EXTRA_SHARE_ID", shareId)
                .putExtra("com.jaldevel.drive.EXTRA_FILE_SHARE_ID", fileShareId)
                .putExtra("com.jaldevel.drive.EXTRA_PRIVAETE_KEY", shareKey)
                .putExtra("com.jaldevel.drive.EXTRA_IS_PREVIEW", 1)
                .putExtra("com.jaldevel.drive.EXTRA_DIRECTORY", path);
        startJobOrService(context, intent);
    }

    public static void requestChainShareInfoByShortUrl(Context context, ResultReceiver receiver, String shortUrl) {
        if (!isNetworkReady(context, receiver)) {
            return;
        }

        String userToken = Account.INSTANCE.getSecretKey();
        String userSecret = Account.INSTANCE.getAccessToken();

        // Only the short URL is sent, with no uk or share id.
        Intent intent = buildIntent(context, userToken, userSecret, receiver)
                .setAction("com.jaldevel.drive.ACTION_GET_CHAIN_SHARE_INFO")
                .putExtra("com.jaldevel.drive.EXTRA_CHAIN_SHORT_URL", shortUrl);
        startJobOrService(context, intent);
    }

    public static void requestChainShareInfo(Context context, ResultReceiver receiver, String shareId, String uk) {
        // The key extra is still written, holding null.
        requestChainShareInfoWithKey(context, receiver, shareId, uk, null);
    }

    public static void requestChainShareInfoWithKey(Context context, ResultReceiver receiver, String shareId, String uk, String secKey) {
        if (!isNetworkReady(context, receiver)) {
            return;
        }

        String userToken = Account.INSTANCE.getSecretKey();
        String userSecret = Account.INSTANCE.getAccessToken();
        Intent intent = buildIntent(context, userToken, userSecret, receiver)
                .setAction("com.jaldevel.drive.ACTION_GET_CHAIN_SHARE_INFO")
                .putExtra("com.jaldevel.drive.EXTRA_UK", uk)
                .putExtra("com.jaldevel.drive.EXTRA_SHARE_ID", shareId)
                .putExtra("com.jaldevel.drive.EXTRA_CHAIN_SEC_KEY", secKey);
        startJobOrService(context, intent);
    }

    /**
     * Checks only the network and starts the service directly with startService rather than
     * through startJobOrService.
     */
    public static void verifyChainExtraction(Context context, ResultReceiver receiver,
                                             String shareId, String uk, String codeKey,
                                             String validateType, String validateResult) {
        if (!isNetworkReady(context, receiver)) {
            return;
        }

        String userToken = Account.INSTANCE.getSecretKey();
        String userSecret = Account.INSTANCE.getAccessToken();
        // codeKey, validateType and validateResult go to the extraction-code, user-code and
        // server-code extras respectively.
        Intent intent = buildIntent(context, userToken, userSecret, receiver)
                .setAction("com.jaldevel.drive.ACTION_VERIFY_CHAIN_EXTRACTION")
                .putExtra("com.jaldevel.drive.EXTRA_UK", uk)
                .putExtra("com.jaldevel.drive.EXTRA_SHARE_ID", shareId)
                .putExtra("com.jaldevel.drive.EXTRA_CHAIN_EXTRACTION_CODE_KEY", codeKey)
                .putExtra("com.jaldevel.drive.EXTRA_CHAIN_USER_CODE_KEY", validateType)
                .putExtra("com.jaldevel.drive.EXTRA_CHAIN_SERVER_CODE_KEY", validateResult);
        context.startService(intent);
    }


    /**
     * Reads the credentials first and leaves it to canProceed, which also receives the receiver,
     * to decide whether to continue, instead of the isNetworkReady check used above.
     */
    public static void requestUserInfo(Context context, ResultReceiver resultReceiver,
                                       long[] userList, boolean isNeedRelation) {
        String userToken = Account.INSTANCE.getSecretKey();
        String userSecret = Account.INSTANCE.getAccessToken();
        if (!canProceed(context, resultReceiver, userToken, userSecret)) {
            return;
        }
        Intent intent = buildIntent(context, userToken, userSecret, resultReceiver)
                .setAction("com.jaldevel.drive.ACTION_GET_USERINFO")
                .putExtra("com.jaldevel.drive.EXTRA_USER_LIST", userList)
                .putExtra("com.jaldevel.drive.EXTRA_NEED_RELATION", isNeedRelation);
        context.startService(intent);
    }

    /**
     * Follows the same checks as requestUserInfo and passes prod on unchanged.
     */
    public static void requestCaptcha(Context context, ResultReceiver resultReceiver,
                                      String prod) {
        String userToken = Account.INSTANCE.getSecretKey();
        String userSecret = Account.INSTANCE.getAccessToken();
        if (!canProceed(context, resultReceiver, userToken, userSecret)) {
            return;
        }
        Intent intent = buildIntent(context, userToken, userSecret, resultReceiver)
                .setAction("com.jaldevel.drive.ACTION_GET_CAPTCHA")
                .putExtra("com.jaldevel.drive.EXTRA_PROD", prod);
        context.startService(intent);
    }

}
