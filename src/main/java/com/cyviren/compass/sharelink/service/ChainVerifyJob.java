/*
 * Verifies a share's extraction code in a timed background job and reports the outcome to a
 * ResultReceiver. performExecute reads the share id, uk and three codes from the Intent extras and
 * trims the two ids. It then calls verifyChain, which builds a ShareLinkApi from the stored
 * session id and device token. Key, keystore, algorithm and JSON errors inside the call are logged
 * and produce a null response. Remote and IO errors go to ServiceHelper and end the job. The
 * receiver gets code 2 with an empty bundle for a null response, or code 1 with randsk as the
 * share secret key.
 */
package com.cyviren.compass.sharelink.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.cyviren.compass.sharelink.api.ShareLinkApi;
import com.cyviren.compass.sharelink.io.model.ChainVerifyResponse;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

/**
 * 校验链接提取码服务
 */
public class ChainVerifyJob extends TimedJob {

    private final ResultReceiver resultReceiver;
    private final Context context;
    private final Intent intent;
    private final String sessionId;
    private final String deviceToken;

    public ChainVerifyJob(Context context, Intent intent, ResultReceiver resultReceiver,
                          String sessionId, String deviceToken) {
        super("ChainVerifyJob");
        this.context = context;
        this.intent = intent;
        this.resultReceiver = resultReceiver;
        this.sessionId = sessionId;
        this.deviceToken = deviceToken;
    }

    /**
     * Returns null after a caught key, keystore, algorithm or JSON exception; RemoteException and
     * IOException propagate to performExecute. The API takes the extraction code first, then share
     * id, uk, user key and server key, which is a different order from this method's parameters.
     */
    private ChainVerifyResponse verifyChain(String shareId, String uk, String code,
                                            String userKey, String serverKey) throws RemoteException, IOException {

        ShareLinkApi service = new ShareLinkApi(sessionId, deviceToken);
        String shareIdStr = "shareId:" + shareId;
        String ukStr = "shareUk:" + uk;
        String codeStr = "extractionCode:" + code;
        String userKeyStr = "userCode:" + userKey;
        String serverKeyStr = "serverCode:" + serverKey;

        ChainVerifyResponse response = null;
        try {
            response = service.verifyShareCode(code, shareId, uk, userKey, serverKey);
            String responseStr = "response:" + response.toString();

        } catch (KeyManagementException e) {
            Log.w("ChainVerifyJob", "verifyShareCode failed", e);

        } catch (UnrecoverableKeyException e) {
            Log.w("ChainVerifyJob", "verifyShareCode failed", e);

        } catch (NoSuchAlgorithmException e) {
            Log.w("ChainVerifyJob", "verifyShareCode failed", e);

        } catch (KeyStoreException e) {
            Log.w("ChainVerifyJob", "verifyShareCode failed", e);

        } catch (JSONException e) {
            Log.w("ChainVerifyJob", "verifyShareCode failed", e);
        }
        return response;
    }

    @Override
    protected void performExecute() {
        ChainVerifyResponse response;
        try {
            String ukParams = intent.getStringExtra("com.jaldevel.drive.EXTRA_UK");
            // Trims only after a null check, so a missing extra stays null and is passed on as is;
            // the three code extras are not trimmed.
            if (ukParams != null) {
                ukParams = ukParams.trim();
            }
            String shareIdParams = intent.getStringExtra("com.jaldevel.drive.EXTRA_SHARE_ID");
            if (shareIdParams != null) {
                shareIdParams = shareIdParams.trim();
            }
            response = verifyChain(shareIdParams,
                    ukParams,
                    intent.getStringExtra("com.jaldevel.drive.EXTRA_CHAIN_EXTRACTION_CODE_KEY"),
                    intent.getStringExtra("com.jaldevel.drive.EXTRA_CHAIN_USER_CODE_KEY"),
                    intent.getStringExtra("com.jaldevel.drive.EXTRA_CHAIN_SERVER_CODE_KEY"));
        } catch (RemoteException e) {
            ServiceHelper.handleRemoteException(e, resultReceiver);
            return;
        } catch (IOException e) {
            ServiceHelper.handleIOException(e, resultReceiver);
            return;
        }

        // With no receiver the result is dropped, but the request above has already been made. In
        // the exception paths, ServiceHelper is handed the receiver even when it is null.
        if (resultReceiver == null) {
            return;
        }

        // A null response, such as after a caught security or JSON error, is reported as failure
        // code 2.
        if (response == null) {
            resultReceiver.send(2, Bundle.EMPTY);
            return;
        }

        Bundle result = new Bundle();
        // The errno is not inspected here, so any non-null response is sent as code 1, even if
        // randsk is null.
        result.putString("com.jaldevel.drive.share.extra.SHARE_SEC_KEY", response.randsk);
        resultReceiver.send(1, result);
    }
}
