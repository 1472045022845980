/*
 * Fetches information for a set of user ids and returns it through an optional ResultReceiver.
 * performExecute reads the id array and the relation flag from the intent and calls fetchUserInfo.
 * It sends code 1 with the list under the result key, code 2 when no list came back, or forwards
 * remote and I/O errors through ServiceHelper.
 */
package com.cyviren.compass.sharelink.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.cyviren.compass.account.io.model.UserInfoBean;
import com.cyviren.compass.sharelink.api.ShareLinkApi;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import org.json.JSONException;

class GetUserInfoJob extends TimedJob {

    private final Intent intent;

    private final ResultReceiver resultReceiver;

    private final String userToken;

    private final String userSecret;

    /**
     * 构造方法
     *
     * @param intent         包含数据的intent
     * @param resultReceiver 传递结果的receiver
     */
    public GetUserInfoJob(final Context context, final Intent intent, final ResultReceiver resultReceiver,
                          final String userToken, final String userSecret) {
        super("GetUserInfoJob");
        this.intent = intent;
        this.resultReceiver = resultReceiver;
        this.userToken = userToken;
        this.userSecret = userSecret;
    }

    /**
     * Takes the secret first and the session second, and ShareLinkApi receives them as (sessionId,
     * secretKey). performExecute passes (userSecret, userToken), so the API is built with
     * userToken first, as in the other share jobs. Returns null on a caught security or JSON
     * exception.
     */
    ArrayList<UserInfoBean> fetchUserInfo(String secretKey, String sessionId, long[] userList, boolean isNeedRelation)
            throws RemoteException, IOException {
        ArrayList<UserInfoBean> userInfoBeans = null;
        try {
            ShareLinkApi service = new ShareLinkApi(sessionId, secretKey);
            userInfoBeans = service.getUserInfos(userList, isNeedRelation);
        } catch (KeyManagementException e) {
        } catch (UnrecoverableKeyException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (KeyStoreException e) {
        } catch (JSONException e) {
        }
        return userInfoBeans;
    }

    @Override
    protected void performExecute() {
        // Unlike the other share jobs in this package, this one runs the TimedJob implementation
        // before its own work.
        super.performExecute();
        // getLongArrayExtra returns null when the extra is absent, and that null is passed to the
        // API as it is.
        long[] userList = intent.getLongArrayExtra("com.jaldevel.drive.EXTRA_USER_LIST");
        boolean isNeedRelation = intent.getBooleanExtra("com.jaldevel.drive.EXTRA_NEED_RELATION", false);
        try {
            ArrayList<UserInfoBean> userInfoBeans = fetchUserInfo(userSecret, userToken, userList, isNeedRelation);
            if (resultReceiver != null) {
                // Only a null list becomes code 2; an empty list still counts as success and is
                // sent with code 1.
                if (userInfoBeans != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("com.jaldevel.drive.RESULT", userInfoBeans);
                    resultReceiver.send(1, bundle);
                } else {
                    resultReceiver.send(2, Bundle.EMPTY);
                }
            }
        } catch (RemoteException e) {
            ServiceHelper.sendRemoteException(e, resultReceiver);
        } catch (IOException e) {
            ServiceHelper.sendIOException(e, resultReceiver);
        }
    }


}
