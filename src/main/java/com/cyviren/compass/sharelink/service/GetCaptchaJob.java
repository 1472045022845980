/*
 * Fetches a captcha for the product named in an Intent extra in a timed job and hands it to a
 * ResultReceiver. requestCaptcha builds a ShareLinkApi from the session id and device token and
 * turns key, keystore, algorithm and JSON exceptions into null. Remote and IO errors reach
 * ServiceHelper. A non-null response is sent whole as a Parcelable under the result key with code
 * 1, and a null one as code 2 with an empty bundle.
 */
package com.cyviren.compass.sharelink.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.cyviren.compass.sharelink.api.ShareLinkApi;
import com.cyviren.compass.sharelink.io.model.GetCaptchaResponse;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

public class GetCaptchaJob extends TimedJob {

    private final ResultReceiver resultReceiver;
    private final Intent intent;
    private final String sessionId;
    private final String deviceToken;

    /**
     * Unlike the sibling jobs, this one does not keep the context; it stores only the intent, the
     * receiver and the credentials.
     */
    public GetCaptchaJob(Context context, Intent intent, ResultReceiver resultReceiver,
                         String sessionId, String deviceToken) {
        super("GetCaptchaJob");
        this.intent = intent;
        this.resultReceiver = resultReceiver;
        this.sessionId = sessionId;
        this.deviceToken = deviceToken;
    }

    /**
     * The parameters shadow the fields of the same name. performExecute passes those fields, so
     * the result is the same as using them directly.
     */
    private GetCaptchaResponse requestCaptcha(String sessionId, String deviceToken, String prod) throws
            RemoteException, IOException {

        try {
            ShareLinkApi service = new ShareLinkApi(sessionId, deviceToken);
            return service.getCaptcha(prod);
        } catch (KeyManagementException
                | UnrecoverableKeyException
                | NoSuchAlgorithmException
                | KeyStoreException
                | JSONException e) {
            return null;

        }
    }


    @Override
    protected void performExecute() {
        // Runs the base TimedJob step first; the other share jobs here override performExecute
        // without calling super.
        super.performExecute();

        // A missing extra sends a null prod straight to the API.
        String prod = intent.getStringExtra("com.jaldevel.drive.EXTRA_PROD");

        try {
            GetCaptchaResponse response = requestCaptcha(sessionId, deviceToken, prod);

            // This check comes after the request, so the captcha is fetched even when no receiver
            // will get it.
            if (resultReceiver == null) {
                return;
            }

            if (response != null) {
                Bundle result = new Bundle();
                result.putParcelable("com.jaldevel.drive.RESULT", response);
                resultReceiver.send(1, result);

            } else {
                resultReceiver.send(2, Bundle.EMPTY);
            }


        } catch (RemoteException e) {
            ServiceHelper.handleRemoteException(e, resultReceiver);
        } catch (IOException e) {
            ServiceHelper.handleIOException(e, resultReceiver);
        }
    }
}
