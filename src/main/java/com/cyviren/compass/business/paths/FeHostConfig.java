package com.cyviren.compass.business.paths;

import android.text.TextUtils;

/**
 * The front-end (web pages and passport) host. It is the server of {@link AppConfig} unless a
 * debug screen set another one with {@link #setFeHost(String)}.
 */
public final class FeHostConfig {
    private static volatile String feHost;

    private FeHostConfig() {
    }

    /** Sets the front-end host URL; an empty value goes back to the server of AppConfig. */
    public static void setFeHost(String host) {
        feHost = TextUtils.isEmpty(host) ? null : host.trim().replaceAll("/+$", "");
    }

    /** The front-end URL (scheme and host) without a trailing slash. */
    public static String getHost() {
        String host = feHost;
        return host != null ? host : AppConfig.getBaseUrl();
    }

    public static String getHostUrl() {
        return getHost();
    }

    /** The front-end base for relative API paths, ending with a slash. */
    public static String getBaseUrl() {
        return getHost() + "/";
    }
}
