package com.jaldevel.drive.kernel.util;

import android.net.Uri;
import android.text.TextUtils;

import com.cyviren.compass.business.paths.FeHostConfig;

/**
 * Tells the app's own web pages apart from others.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * Whether the url is a page of the front-end host (login and account pages), which may stand
     * apart from the server's domains; such pages are treated like the app's own ones.
     */
    public static boolean isSpecialUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String feHost = Uri.parse(FeHostConfig.getHost()).getHost();
        return host != null && feHost != null && host.equalsIgnoreCase(feHost);
    }
}
