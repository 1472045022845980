/*
 * Looks up a share's details in a timed job, either by short URL or by share id and uk, and
 * returns selected fields to a ResultReceiver. performExecute takes the short-URL path whenever
 * that extra is non-empty. Otherwise it trims the id and uk extras and adds the secret key extra.
 * Both fetch helpers create a ShareLinkApi from the stored session id and device token and turn
 * key, keystore, algorithm and JSON exceptions into a null response. Remote and IO errors go to
 * ServiceHelper and end the job. A null response gives code 2 with an empty bundle; otherwise the
 * fields are bundled and sent with code 1, or with code 2 plus the errno when the extraction code
 * check fails.
 */
package com.cyviren.compass.sharelink.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.cyviren.compass.sharelink.api.ShareLinkApi;
import com.cyviren.compass.sharelink.io.model.ChainShareResponse;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

/**
 * 通过短链接或shareId、uk获取链接信息服务
 */
public class GetChainShareInfoJob extends TimedJob {

    private final ResultReceiver resultReceiver;
    private final Context context;
    private final Intent intent;
    private final String sessionId;
    private final String deviceToken;

    public GetChainShareInfoJob(Context context, Intent intent, ResultReceiver resultReceiver,
                                String sessionId, String deviceToken) {
        super("GetChainShareInfoJob");
        this.context = context;
        this.intent = intent;
        this.resultReceiver = resultReceiver;
        this.sessionId = sessionId;
        this.deviceToken = deviceToken;
    }

    /**
     * Returns null when the API throws one of the caught security or JSON exceptions; no other
     * trace of the exception is kept.
     */
    private ChainShareResponse fetchChainShare(String shareId, String uk, String secKey) throws
            RemoteException, IOException {

        ChainShareResponse response = null;

        try {
            ShareLinkApi service = new ShareLinkApi(sessionId, deviceToken);
            response = service.getShareInfoById(shareId, uk, secKey);
        } catch (KeyManagementException e) {
            e.getMessage();

        } catch (UnrecoverableKeyException e) {
            e.getMessage();

        } catch (NoSuchAlgorithmException e) {
            e.getMessage();

        } catch (KeyStoreException e) {
            e.getMessage();

        } catch (JSONException e) {
            e.getMessage();
        }
        return response;
    }

    /**
     * Uses the same error handling as fetchChainShare, but finds the share from the short URL
     * alone, with no uk or secret key.
     */
    private ChainShareResponse fetchChainShareByShortUrl(String shortUrl) throws
            RemoteException, IOException {

        ChainShareResponse response = null;

        try {
            ShareLinkApi service = new ShareLinkApi(sessionId, deviceToken);
            response = service.getShareInfoByShortUrl(shortUrl);
        } catch (KeyManagementException e) {
            e.getMessage();

        } catch (UnrecoverableKeyException e) {
            e.getMessage();

        } catch (NoSuchAlgorithmException e) {
            e.getMessage();

        } catch (KeyStoreException e) {
            e.getMessage();

        } catch (JSONException e) {
            e.getMessage();
        }
        return response;
    }

    @Override
    protected void performExecute() {
        ChainShareResponse response = null;

        try {
            String shortUrl = intent.getStringExtra("com.jaldevel.drive.EXTRA_CHAIN_SHORT_URL");

            // TextUtils.isEmpty treats both null and "" as empty. For example, an intent carrying
            // both a short URL and a share id uses the short URL and ignores the id and uk.
            if (!TextUtils.isEmpty(shortUrl)) {
                response = fetchChainShareByShortUrl(shortUrl);
            } else {
                String ukParam = intent.getStringExtra("com.jaldevel.drive.EXTRA_UK");
                // Trims surrounding whitespace only when the extra is present; the secret key
                // extra is passed untrimmed.
                if (ukParam != null) {
                    ukParam = ukParam.trim();
                }
                String shareIdParam = intent.getStringExtra("com.jaldevel.drive.EXTRA_SHARE_ID");
                if (shareIdParam != null) {
                    shareIdParam = shareIdParam.trim();
                }
                response = fetchChainShare(shareIdParam, ukParam,
                        intent.getStringExtra("com.jaldevel.drive.EXTRA_CHAIN_SEC_KEY"));
            }


        } catch (RemoteException e) {
            ServiceHelper.handleRemoteException(e, resultReceiver);
            return;
        } catch (IOException e) {
            ServiceHelper.handleIOException(e, resultReceiver);
            return;
        }

        // Checked after the request, so the network call is made even when nobody will receive the
        // result.
        if (resultReceiver == null) {
            return;
        }

        if (response == null) {
            resultReceiver.send(2, Bundle.EMPTY);
            return;
        }

        Bundle result = new Bundle();
        result.putString("com.jaldevel.drive.share.extra.SHARE_ID", response.shareId);
        result.putString("com.jaldevel.drive.share.extra.SHARE_UK", response.uk);

        result.putLong("com.jaldevel.drive.share.extra.SHARE_CTIME", response.cTime);
        result.putInt("com.jaldevel.drive.share.extra.SHARE_FILE_COUNT", response.fileCount);
        // The long expiredType value is what a reader finds under the SHARE_EXPIRED_TIME key.
        result.putLong("com.jaldevel.drive.share.extra.SHARE_EXPIRED_TIME", response.expiredType);
        result.putString("com.jaldevel.drive.share.extra.SHARE_EXPIRED_USERNAME", response.userName);

        // An errno of -9 sends code 2 with both the share fields and the errno under the error
        // key. Any other errno, including nonzero ones, is sent as code 1.
        if (response.isExtractionCodeErr()) {
            result.putInt("com.jaldevel.drive.ERROR", response.getErrorNo());
            resultReceiver.send(2, result);
        } else {
            resultReceiver.send(1, result);
        }
    }
}
