/*
 * Loads a url into a fragment's web view after preparing it. loadUrl2 appends device and app query
 * parameters for hybrid or special urls, or for any url in debug builds. An empty url brings up
 * the empty view; otherwise the user agent is set, cookies are synced through the injected
 * ICookiesSyncable and the page is loaded. The constructor flag can force the cookie sync for any
 * url; without it the sync runs only in debug builds or for hybrid urls.
 */
package com.cyviren.compass.business.widget.webview.hybrid;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevel.drive.base.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.net.NetParams;
import com.jaldevel.drive.kernel.architecture.net.RequestCommonParams;
import com.jaldevel.drive.kernel.config.AppConstants;
import com.jaldevel.drive.kernel.env.debug.DebugConfig;
import com.jaldevel.drive.kernel.locale.LocaleUtils;
import com.jaldevel.drive.kernel.util.CarrierUtils;
import com.jaldevel.drive.kernel.util.UrlUtils;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.business.paths.AppConfig;
import com.cyviren.compass.business.widget.webview.BaseWebViewFragment;
import com.cyviren.compass.business.widget.webview.IUrlLoadable;

public class DefaultUrlLoader implements IUrlLoadable {

    private final ICookiesSyncable cookiesSyncer;

    /**
     * When true, cookies are synced for any url, not only hybrid ones or in debug builds.
     */
    private final boolean forceCookieSync;

    public DefaultUrlLoader(@NonNull ICookiesSyncable syncable) {
        // The one-argument form leaves forced cookie sync off.
        this(syncable, false);
    }

    public DefaultUrlLoader(@NonNull ICookiesSyncable syncer, boolean forceSyncer) {
        cookiesSyncer = syncer;
        forceCookieSync = forceSyncer;
    }

    private String appendCommonParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        // In release builds, urls that are neither hybrid nor special come back unchanged; in
        // debug builds every url gets the parameters.
        if (!AppConfig.isHybridUrl(url) && !DebugConfig.isDebug() && !UrlUtils.isSpecialUrl(url)) {
            return url;
        }

        String commonParams = buildCommonParams();
        if (TextUtils.isEmpty(commonParams)) {
            return url;
        }

        // Parameters go first in an existing query, before a fragment, or at the end: with params
        // p=1, a?x=1 becomes a?p=1&x=1, a#f becomes a?p=1#f, and a becomes a?p=1. An index of 0
        // counts as absent, so a url starting with ? or # gets the parameters added at the end.
        int queryIndex = url.indexOf("?");
        int fragmentIndex = url.indexOf("#");

        String queryUrl = url;

        if (queryIndex > 0) {
            queryUrl = url.substring(0, queryIndex + 1) + commonParams
                    + "&" + url.substring(queryIndex + 1);
        } else if (fragmentIndex > 0) {
            queryUrl = url.substring(0, fragmentIndex)
                    + "?" + commonParams
                    + url.substring(fragmentIndex);
        } else {
            queryUrl = queryUrl + "?" + commonParams;
        }

        return queryUrl;
    }

    private void configure(BaseWebViewFragment webViewFragment, String url) {
        configureUserAgent(webViewFragment, url);

        // The sync runs after the user agent is set and before loadOrShowEmpty calls loadUrl, so
        // the cookies are in place when the page loads.
        if (DebugConfig.isDebug() || AppConfig.isHybridUrl(url) || forceCookieSync) {
            cookiesSyncer.syncCookies(url);
        }

        String logInfo = "configWebViewByUrl url:" + url;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureUserAgent(BaseWebViewFragment webViewFragment, String url) {
        WebSettings settings = webViewFragment.getWebView().getSettings();

        settings.setUseWideViewPort(true);

        String appUserAgent = RequestCommonParams.getUserAgent();

        // For hybrid or special urls, or for any url in debug builds, the app user agent replaces
        // the WebView's own. Other urls that AppConfig allows get it appended after a space, and
        // the endsWith check stops a second append when the same settings are used again.
        if (AppConfig.isHybridUrl(url) || DebugConfig.isDebug() || isSpecialUrl(url)) {
            String logInfo = "configWebViewByUrl ua: " + appUserAgent + " url " + url;
            settings.setUserAgentString(appUserAgent);
        } else if (AppConfig.shouldAppendUserAgent(url)) {
            String userAgent = settings.getUserAgentString();
            if (TextUtils.isEmpty(userAgent) || !userAgent.endsWith(appUserAgent)) {
                String newUA = userAgent + " " + appUserAgent;
                String logInfo = "configWebViewByUrl ua: " + newUA + " url " + url;
                settings.setUserAgentString(newUA);
            }
        }
    }

    private boolean isSpecialUrl(String url) {
        return UrlUtils.isSpecialUrl(url);
    }

    /**
     * An empty url hides the web view with INVISIBLE, which keeps its layout space, and shows the
     * empty view instead.
     */
    private void loadOrShowEmpty(BaseWebViewFragment webViewFragment, String url) {
        if (TextUtils.isEmpty(url)) {
            webViewFragment.getEmptyView().setVisibility(View.VISIBLE);
            webViewFragment.getWebView().setVisibility(View.INVISIBLE);
        } else {
            webViewFragment.getWebView().setVisibility(View.VISIBLE);
            configure(webViewFragment, url);
            webViewFragment.getWebView().loadUrl(url);
        }
    }

    @Override
    public void loadUrl2(@NonNull BaseWebViewFragment webViewFragment, @Nullable String url) {
        // The empty check keeps null away from appendCommonParams; null and empty urls go straight
        // to the empty view.
        if (!TextUtils.isEmpty(url)) {
            url = appendCommonParams(url);
        }
        loadOrShowEmpty(webViewFragment, url);
    }

    /**
     * Protected so subclasses can change the parameter set; an empty result makes
     * appendCommonParams leave the url as is. startDevTime is the current epoch milliseconds, so
     * each load sends a new value, and firstlaunchtime is added only when it is positive.
     */
    protected String buildCommonParams() {
        NetParams params = new NetParams();
        params.put("devuid", AppConstants.deviceId);
        params.put("clienttype", RequestCommonParams.getClientType());
        params.put("channel", RequestCommonParams.getChannel());
        params.put("version", AppConstants.appVersion);
        params.put("logid", RequestCommonParams.getLogId());
        params.put("lang", LocaleUtils.getRequestLanguage());
        params.put("startDevTime", "" + System.currentTimeMillis());


        long firstLaunchTime = AppConstants.firstLaunchTime;
        if (firstLaunchTime > 0) {
            params.put("firstlaunchtime", String.valueOf(firstLaunchTime));
        }

        params.put("apn_id", NetworkUtils.getApnId());
        NetworkUtils.addNetworkParams(BaseApplication.getInstance(), params);

        params.put("carrier", CarrierUtils.getCarrier(BaseApplication.getInstance()));
        params.put("app_id", AppConstants.getAppId());
        params.put("app_name", "synetor");
        return params.toString();
    }
}
