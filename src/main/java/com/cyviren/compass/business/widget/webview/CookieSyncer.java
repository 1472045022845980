/*
 * Writes the account key, language and other cookies into the shared WebView CookieManager so a
 * page opened at the given url finds them. syncCookies first drops session cookies, then sets the
 * account and language cookies on each configured cookie domain, adds an optional format cookie
 * taken from remote config, and finally sets cookies for the target url's host before flushing
 * everything with CookieSyncManager.sync.
 */
package com.cyviren.compass.business.widget.webview;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.env.debug.DebugConfig;
import com.jaldevel.drive.kernel.locale.LocaleUtils;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.business.paths.AppConfig;
import com.cyviren.compass.business.widget.webview.hybrid.ICookiesSyncable;

import java.net.MalformedURLException;
import java.net.URL;

public final class CookieSyncer implements ICookiesSyncable {
    private final Context context;

    public CookieSyncer(Context context) {
        this.context = context;
    }

    @Override
    public void syncCookies(String url) {
        // CookieSyncManager.getInstance() at the end throws IllegalStateException unless
        // createInstance has run first, so this call has to stay ahead of it.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        String ndus = "ndus=" + Account.INSTANCE.getSecretKey();
        String lang = "lang=" + LocaleUtils.getCookieLanguage();

        // Cookies without an expiry left from earlier sessions are cleared before the new values
        // are written; persistent cookies stay.
        cookieManager.removeSessionCookie();
        for (String host : AppConfig.getCookieDomains()) {
            cookieManager.setCookie(("." + host), ndus);
            cookieManager.setCookie(("www." + host), "STOKEN=jaldevel");
            cookieManager.setCookie(("." + host), lang);
        }

        String ndut_fmt = ConfigManager3.getInstance().getString("ndut_fmt", "");
        // A missing or empty config value skips the format cookie; otherwise it goes to every
        // cookie domain plus the primary and secondary domains.
        if (!TextUtils.isEmpty(ndut_fmt)) {
            String ndutFmt = "ndut_fmt=" + ndut_fmt;
            for (String host : AppConfig.getCookieDomains()) {
                cookieManager.setCookie(host, ndutFmt);
            }
            cookieManager.setCookie(AppConfig.getPrimaryDomain(), ndutFmt);
            cookieManager.setCookie(AppConfig.getSecondaryDomain(), ndutFmt);
        }

        try {
            String baseUrl = (new URL(url)).getHost();
            String logInfo = baseUrl + " getCookie before:" + cookieManager.getCookie(baseUrl);
            if (DebugConfig.isDebug()) {
                cookieManager.setCookie(baseUrl, ndus);
                cookieManager.setCookie(baseUrl, "STOKEN=jaldevel");
                cookieManager.setCookie(baseUrl, lang);
            } else {
                cookieManager.setCookie(baseUrl, "HTTPOnly");
            }
        } catch (MalformedURLException e) {
            // A url that fails to parse is used unchanged as the cookie key.
            cookieManager.setCookie(url, "HTTPOnly");
            e.getMessage();
        }
        CookieSyncManager.getInstance().sync();
    }
}
