/*
 * Runs a share-creation request described by an intent and reports the outcome through an optional
 * ResultReceiver. performExecute reads the paths, share kind, period, receivers, password and
 * share type code from the intent and hands them to createShare. createShare builds a ShareLinkApi
 * from the stored token and secret and asks it for the share parameters. When the returned bundle
 * carries a non-empty link, the job copies the link and its related fields into a new bundle,
 * records the link with ShareLinkStore and sends code 1; otherwise it sends code 2.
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
import com.cyviren.compass.sharelink.domain.usecase.ShareLinkStore;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * One instance serves one intent; all inputs are fixed at construction and read once in
 * performExecute.
 */
class CreateShareJob extends TimedJob {

    private final Context context;

    private final ResultReceiver resultReceiver;

    private final Intent intent;

    /**
     * Passed as the first ShareLinkApi constructor argument, with userSecret as the second.
     */
    private final String userToken;

    private final String userSecret;

    /**
     * 构造方法
     *
     * @param intent         包含数据的intent
     * @param resultReceiver 传递结果的receiver
     */
    public CreateShareJob(final Context context, final Intent intent, final ResultReceiver resultReceiver,
                          final String userToken, final String userSecret) {
        super("ShareJob");
        this.context = context;
        this.intent = intent;
        this.resultReceiver = resultReceiver;
        this.userToken = userToken;
        this.userSecret = userSecret;
    }

    /**
     * Returns whatever ShareLinkApi.setShareParams gives, or null when one of the caught security,
     * encoding or JSON exceptions occurs. RemoteException and IOException propagate to
     * performExecute, which reports them.
     */
    private Bundle createShare(List<String> fids, int shype, List<String> receivers,
                               String pwd, int period, int shareType) throws RemoteException, IOException {
        Bundle mBundle = null;
        try {
            ShareLinkApi service = new ShareLinkApi(userToken, userSecret);
            mBundle = service.setShareParams(fids, shype, receivers, pwd, period, shareType);
        } catch (KeyManagementException e) {
        } catch (UnrecoverableKeyException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (KeyStoreException e) {
        } catch (UnsupportedEncodingException e) {
        } catch (JSONException e) {
        }
        return mBundle;
    }

    @Override
    protected void performExecute() {
        // Without EXTRA_PATH no request is made and the receiver, if present, gets code 2.
        if (intent.hasExtra("com.jaldevel.drive.EXTRA_PATH")) {

            // Defaults to 3 when absent; requestShare writes 0 here and requestShareWithPassword
            // writes its shareType argument.
            int type = intent.getIntExtra("com.jaldevel.drive.EXTRA_SHARE", 3);
            ArrayList<String> fids = intent.getStringArrayListExtra("com.jaldevel.drive.EXTRA_PATH");
            int period = intent.getIntExtra("com.jaldevel.drive.EXTRA_PERIOD", 0);

            List<String> receivers;
            // An absent receivers extra becomes an empty list, so the API gets a list instead of
            // null in that case.
            if (intent.hasExtra("com.jaldevel.drive.EXTRA_SHARE_RECEIVERS")) {
                receivers = intent.getStringArrayListExtra("com.jaldevel.drive.EXTRA_SHARE_RECEIVERS");
            } else {
                receivers = new ArrayList<>();
            }
            String pwd = null;
            if (intent.hasExtra("com.jaldevel.drive.EXTRA_PASSWORD")) {
                pwd = intent.getStringExtra("com.jaldevel.drive.EXTRA_PASSWORD");
            }
            // -1 stands for a share type code the caller did not set.
            int shareType = intent.getIntExtra("com.jaldevel.drive.EXTRA_SHARE_TYPE", -1);
            try {
                Bundle mBundle = createShare(fids, type, receivers, pwd, period, shareType);
                if (resultReceiver != null) {
                    // Success needs both a non-null bundle and a non-empty key_link, so a null
                    // from createShare also ends in code 2.
                    if (mBundle != null && !TextUtils.isEmpty(mBundle.getString("key_link"))) {
                        Bundle bundle = new Bundle();
                        String url = mBundle.getString("key_link");
                        bundle.putString(Intent.EXTRA_TEXT, url);
                        // The password is echoed back only when non-empty, so a null or ""
                        // password leaves the extra out of the result.
                        if (!TextUtils.isEmpty(pwd)) {
                            bundle.putString("com.jaldevel.drive.EXTRA_PASSWORD", pwd);
                        }
                        bundle.putBoolean("com.jaldevel.drive.RESULT", mBundle.getBoolean("key_premis"));
                        bundle.putString("key_qrcode_adress",
                                mBundle.getString("key_qrcode_adress"));
                        bundle.putLong("key_expiretime",
                                mBundle.getLong("key_expiretime"));
                        bundle.putInt("key_imagetype",
                                mBundle.getInt("key_imagetype"));
                        bundle.putLong("key_share_id",
                                mBundle.getLong("key_share_id"));
                        // The link is stored before the receiver hears of success, so a listener
                        // reacting to code 1 can already find it in ShareLinkStore.
                        ShareLinkStore.saveShareLink(url);
                        resultReceiver.send(1, bundle);
                    } else {
                        resultReceiver.send(2, Bundle.EMPTY);
                    }
                }
            } catch (RemoteException e) {
                // Remote and I/O failures are reported through ServiceHelper instead of code 2.
                ServiceHelper.sendRemoteException(e, resultReceiver);
            } catch (IOException e) {
                ServiceHelper.sendIOException(e, resultReceiver);
            }
        } else {
            if (resultReceiver != null) {
                resultReceiver.send(2, Bundle.EMPTY);
            }
        }
    }

}
