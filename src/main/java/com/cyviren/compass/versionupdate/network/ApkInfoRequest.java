/*
 * Fetches apk version info for a URL. fetchApkInfo signals the listener's start first, then runs
 * the request built from the URL through ApiRequestBuilder. GetApkParser turns the response into
 * the returned String, configured with the version, force version, platform and the same listener.
 */
package com.cyviren.compass.versionupdate.network;

import com.jaldevel.drive.base.network.BaseNetworkApi;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.cyviren.compass.base.request.ApiRequestBuilder;
import com.cyviren.compass.versionupdate.io.parser.GetApkParser;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

/**
 * Network request for apk info.
 */
public class ApkInfoRequest extends BaseNetworkApi {


    /**
     * Both values go straight to BaseNetworkApi in this order.
     */
    public ApkInfoRequest(String accessToken, String appid) {
        super(accessToken, appid);
    }

    public String fetchApkInfo(String url, String version, String forceversion, String platform,
                               GetApkParser.DownloadListener listener) throws NoSuchAlgorithmException, KeyStoreException, IOException, JSONException, RemoteException, KeyManagementException, UnrecoverableKeyException, UnsupportedOperationException {

        // The listener is optional, and null skips the start callback.
        if (listener != null) {
            listener.onStart();
        }
        ApiRequestBuilder<String> builder = new ApiRequestBuilder<>();
        // Every checked exception from building or parsing passes to the caller.
        return builder.execute(buildRequest(url), new GetApkParser(version, forceversion, platform, listener));
    }
}
