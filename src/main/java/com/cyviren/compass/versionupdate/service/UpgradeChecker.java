/*
 * Wraps ApkInfoRequest so that an upgrade lookup yields either the parser's String or null. A null
 * or empty URL returns null without any request. Key-management, key-store, algorithm, JSON and
 * unsupported-operation failures also become null, while IOException and RemoteException reach the
 * caller.
 */
package com.cyviren.compass.versionupdate.service;

import android.text.TextUtils;

import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.cyviren.compass.versionupdate.network.ApkInfoRequest;
import com.cyviren.compass.versionupdate.io.parser.GetApkParser;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

public class UpgradeChecker {
    /**
     * as is passed on as the version and at as the force version to fetchApkInfo.
     */
    public String requestUpgradeInfo(String raw, String as, String at, String platform,
            String accountAppid, String accountAccesstoken,
            GetApkParser.DownloadListener listener) throws IOException, RemoteException {

        if (TextUtils.isEmpty(raw)) {
            return null;
        }

        try {
            // The constructor receives the account appid first and the access token second.
            return new ApkInfoRequest(accountAppid, accountAccesstoken)
                    .fetchApkInfo(raw, as, at, platform, listener);
        } catch (KeyManagementException | UnrecoverableKeyException
                | NoSuchAlgorithmException | KeyStoreException
                | UnsupportedOperationException | JSONException e) {
            return null;
        }
    }
}
