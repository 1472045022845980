package com.cyviren.compass.business.paths;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The app's server addresses. Every address is derived from one server URL, read from the setting
 * {@code compass.server.url} (a JVM system property, default {@code http://localhost:8080}), so a
 * run points the app at the server of this machine. Hosts named "...Host" or "...Domain" without a
 * scheme are bare host names; the others are full URLs without a trailing slash, and the API bases
 * end with a slash.
 */
public final class AppConfig {
    public static final String SERVER_URL_SETTING = "compass.server.url";
    private static final String DEFAULT_SERVER_URL = "http://localhost:8080";

    /** Version of the address layout, sent along with requests that depend on it. */
    public static final int VERSION_DEFINED = 1;

    /** The front-end host, as an object (callers read {@code FeHostConfig.getHost()}). */
    public static final FeHost FeHostConfig = new FeHost();

    private AppConfig() {
    }

    /** The front-end host's view; its address follows {@link com.cyviren.compass.business.paths.FeHostConfig}. */
    public static final class FeHost {
        public String getHost() {
            return com.cyviren.compass.business.paths.FeHostConfig.getHost();
        }
    }

    public static FeHost getFeHostConfig() {
        return FeHostConfig;
    }

    /** The server URL (scheme, host and port) without a trailing slash. */
    public static String getBaseUrl() {
        String url = System.getProperty(SERVER_URL_SETTING, DEFAULT_SERVER_URL);
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /** The server's host name. */
    public static String getDomain() {
        String host = Uri.parse(getBaseUrl()).getHost();
        return host == null ? "" : host;
    }

    /** The server's host with its port, when it has one. */
    public static String getHost() {
        Uri uri = Uri.parse(getBaseUrl());
        String host = uri.getHost() == null ? "" : uri.getHost();
        return uri.getPort() > 0 ? host + ":" + uri.getPort() : host;
    }

    public static String getPrimaryDomain() {
        return getDomain();
    }

    public static String getSecondaryDomain() {
        return "data." + getDomain();
    }

    public static String[] getDomains() {
        return new String[]{getPrimaryDomain(), getSecondaryDomain()};
    }

    public static List<String> getCookieDomains() {
        return Arrays.asList(getDomains());
    }

    public static String getHtmlHost() {
        return getHost();
    }

    public static String getWapHost() {
        return getHost();
    }

    public static String getDefaultHost() {
        return getHost();
    }

    /** The file services' base (transfer, uploads, downloads), ending with a slash. */
    public static String getPcsHost() {
        return getApiHost();
    }

    /** The cloud-file API base (list, filemanager, create, userconf...), ending with a slash. */
    public static String getBackupHost() {
        return getApiHost();
    }

    public static String getHostUrl() {
        return getBaseUrl();
    }

    public static String getWebHost() {
        return getBaseUrl();
    }

    public static String getFeHost() {
        return com.cyviren.compass.business.paths.FeHostConfig.getHost();
    }

    public static String getHelpCenterHost() {
        return getWebHost();
    }

    public static String getCdnHost() {
        return getBaseUrl();
    }

    public static String cdnHost() {
        return getCdnHost();
    }

    public static String getCdnDomain() {
        return getCdnHost();
    }

    public static String getCdnBaseUrl() {
        return getCdnHost();
    }

    public static String getResourceBaseUrl() {
        return getCdnHost();
    }

    public static String getResourceDomain() {
        return getCdnHost();
    }

    public static String getBasePath() {
        return getCdnHost();
    }

    public static String getRootDir() {
        return getCdnHost();
    }

    public static String getRootPath() {
        return getCdnHost();
    }

    /** The API base, ending with a slash. */
    public static String getApiHost() {
        return getBaseUrl() + "/api/";
    }

    public static String getApiUrl() {
        return getApiHost();
    }

    public static String apiBaseUrl() {
        return getApiHost();
    }

    public static String getAccountBaseUrl() {
        return getApiHost();
    }

    /** The REST base of the file services, ending with a slash. */
    public static String getApiBaseUrl() {
        return getBaseUrl() + "/rest/";
    }

    /** The share-link API base, ending with a slash. */
    public static String getShareHost() {
        return getBaseUrl() + "/share/";
    }

    /** Query parameters that every app request carries. */
    public static String getCommonParams() {
        return "clienttype=1&version_defined=" + VERSION_DEFINED;
    }

    /** Stream URL: service domain, path, device ids, then the common params. */
    public static String getStreamUrlFormat() {
        return getApiBaseUrl() + "2.0/%s/file?method=streaming&path=%s&devuids=%s&%s";
    }

    /** Stream URL with the PCS user agent after the device ids. */
    public static String getStreamUrlFormatWithExtra() {
        return getApiBaseUrl() + "2.0/%s/file?method=streaming&path=%s&devuids=%s&pcsua=%s&%s";
    }

    public static String buildThumbnailUrl(String protocol, String host, String path, String size) {
        return protocol + host + "/rest/2.0/pcs/thumbnail?method=generate&path=" + path + "&size=" + size
                + "&" + getCommonParams();
    }

    public static String getBanAppealUrl(int banCode) {
        return getWebHost() + "/wap/ban-appeal?ban_code=" + banCode;
    }

    /** An http(s) URL. */
    public static boolean isUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase(Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static boolean isRemoteUrl(String path) {
        return isUrl(path);
    }

    public static boolean isRemotePath(String path) {
        return isUrl(path);
    }

    /** A URL of the app's own pages (the server's host or one of its subdomains). */
    public static boolean isHybridUrl(String url) {
        if (!isUrl(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        for (String domain : getDomains()) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /** A wap page URL of the app's server that carries the file path as its "path" parameter. */
    public static boolean isWapPathUrl(String url) {
        return isHybridUrl(url) && Uri.parse(url).getPath() != null
                && Uri.parse(url).getPath().startsWith("/wap/") && Uri.parse(url).getQueryParameter("path") != null;
    }

    /** Pages outside the app's own that still get the app's agent appended: any other web page. */
    public static boolean shouldAppendUserAgent(String url) {
        return isUrl(url) && !isHybridUrl(url);
    }
}
