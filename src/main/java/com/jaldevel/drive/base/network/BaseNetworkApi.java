package com.jaldevel.drive.base.network;

import android.text.TextUtils;

import com.jaldevel.drive.kernel.architecture.net.NetParams;
import com.jaldevel.drive.kernel.architecture.net.NetRequest;
import com.jaldevel.drive.kernel.architecture.net.RequestCommonParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the plain (non-Retrofit) server APIs: builds their requests with the user's session
 * cookie ("ndus=" + the secret key, with the tokens {@link StokenManager} adds), the client's user
 * agent and Referer, and the common client parameters. The subclasses run them through their
 * request builder.
 */
public class BaseNetworkApi {

    protected final String mBduss;
    protected final String mUid;
    /** The user id under the name some subclasses read. */
    protected final String uid;
    /** The second constructor argument under the name the share-link API reads. */
    protected final String accountToken;

    public BaseNetworkApi(String bduss, String uid) {
        mBduss = bduss;
        mUid = uid;
        this.uid = uid;
        accountToken = uid;
    }

    /** The session cookie that every request carries. */
    protected String buildCookie() {
        StokenManager stokenManager = new StokenManager(mBduss);
        String cookie = TextUtils.isEmpty(mBduss) ? "" : "ndus=" + mBduss;
        cookie = stokenManager.addPanPsc(cookie);
        cookie = stokenManager.addSToken(cookie);
        cookie = stokenManager.addSafeBoxPwdToken(cookie);
        return stokenManager.addPanNdutFmt(cookie);
    }

    private NetRequest create(String url, String method, NetParams params) {
        NetParams all = RequestCommonParams.getParams();
        if (params != null) {
            all.putAll(params);
        }
        NetRequest request = new NetRequest(url, method, all);
        request.addHeader("Cookie", buildCookie());
        request.addHeader("User-Agent", RequestCommonParams.getUserAgent());
        String referer = RequestCommonParams.getReferer(url);
        if (referer != null) {
            request.addHeader("Referer", referer);
        }
        return request;
    }

    public NetRequest buildGetRequest(String url, NetParams params) {
        return create(url, NetRequest.GET, params);
    }

    public NetRequest buildGetRequest(String url) {
        return buildGetRequest(url, null);
    }

    public NetRequest buildGetRequestWithParams(String url, NetParams params) {
        return buildGetRequest(url, params);
    }

    public NetRequest buildPostRequest(String url, NetParams params) {
        return create(url, NetRequest.POST, params);
    }

    public NetRequest buildRequest(String url, NetParams params) {
        return buildGetRequest(url, params);
    }

    public NetRequest buildRequest(String url) {
        return buildGetRequest(url, null);
    }

    /** An action request: a POST of the parameters. */
    public NetRequest request(String url, NetParams params) {
        return buildPostRequest(url, params);
    }

    public NetRequest[] buildGetRequests(String url, NetParams params) {
        return new NetRequest[]{buildGetRequest(url, params)};
    }

    public NetRequest[] buildPostRequests(String url, NetParams params) {
        return new NetRequest[]{buildPostRequest(url, params)};
    }

    /** The requests of a call without parameters of its own. */
    public NetRequest[] buildDefaultRequests(String url) {
        return buildGetRequests(url, null);
    }

    /** The requests to try in turn for one call (a GET of the parameters). */
    public List<NetRequest> buildRequests(String url, NetParams params) {
        List<NetRequest> requests = new ArrayList<>();
        requests.add(buildGetRequest(url, params));
        return requests;
    }
}
