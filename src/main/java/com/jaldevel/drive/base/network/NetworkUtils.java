package com.jaldevel.drive.base.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The device's connection state, and the query parameters that the app's urls carry about it and
 * about the account.
 */
public final class NetworkUtils {

    public static final String NETWORK_TYPE_WIFI = "wifi";
    public static final String NETWORK_TYPE_2G = "2g";
    public static final String NETWORK_TYPE_3G = "3g";
    public static final String NETWORK_TYPE_4G = "4g";
    public static final String NETWORK_TYPE_5G = "5g";
    public static final String NETWORK_TYPE_OTHER = "other";
    public static final String NETWORK_TYPE_NONE = "none";

    private NetworkUtils() {
    }

    @Nullable
    private static NetworkInfo activeNetwork(@Nullable Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            return manager.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** Whether a network is connected and can carry data. */
    public static boolean isNetworkAvailable(@Nullable Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.isAvailable();
    }

    /** Whether a network is connected. */
    public static boolean isConnected(@Nullable Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** Whether a network is connected or connecting. */
    public static boolean isConnectedToAnyNetwork(@Nullable Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnectedOrConnecting();
    }

    public static boolean isWifi(@Nullable Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** "wifi", "2g" to "5g", "other" for another connected network, "none" without one. */
    @NonNull
    public static String getNetworkType(@Nullable Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_TYPE_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_TYPE_OTHER;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NETWORK_TYPE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_TYPE_5G;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return NETWORK_TYPE_OTHER;
            default:
                return NETWORK_TYPE_3G;
        }
    }

    /** Appends {@code key=value} (value url-encoded) with the right separator. */
    @NonNull
    public static String appendQuery(@NonNull String url, @NonNull String key, @Nullable String value) {
        String separator = url.contains("?") ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?";
        return url + separator + key + "=" + Uri.encode(value == null ? "" : value);
    }

    /** Adds the connection type as "network_type". */
    @NonNull
    public static String addNetworkType(@NonNull Context context, @NonNull String url) {
        return appendQuery(url, "network_type", getNetworkType(context));
    }

    /** Puts the connection type as "network_type" into request parameters. */
    public static void addNetworkParams(@NonNull Context context, @NonNull java.util.Map<String, String> params) {
        params.put("network_type", getNetworkType(context));
    }

    /**
     * The mobile access point's id. Apps may not read the APN table since Android 4.2, so it is
     * always empty.
     */
    @NonNull
    public static String getApnId() {
        return "";
    }

    /** Adds the parameters that every url of the app carries about the device. */
    @NonNull
    public static String appendCommonParams(@NonNull Context context, @NonNull String url) {
        return addNetworkType(context, url);
    }

    @NonNull
    public static String buildUrl(@NonNull Context context, @NonNull String url) {
        return appendCommonParams(context, url);
    }

    /**
     * Adds "time" (seconds) and "rand", the SHA-1 of the account's secret key, access token and
     * that time, so the server can tell the request is the account's and fresh.
     */
    @NonNull
    public static String addRand(@NonNull String url, @Nullable String secretKey, @Nullable String accessToken) {
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String rand = sha1((secretKey == null ? "" : secretKey) + (accessToken == null ? "" : accessToken) + time);
        return appendQuery(appendQuery(url, "time", time), "rand", rand);
    }

    /** The account's signature (see {@link #addRand}); nothing is added without an account. */
    @NonNull
    public static String appendAuthParams(@NonNull String url, @Nullable String secretKey, @Nullable String accessToken) {
        if (TextUtils.isEmpty(secretKey) || TextUtils.isEmpty(accessToken)) {
            return url;
        }
        return addRand(url, secretKey, accessToken);
    }

    @NonNull
    static String sha1(@NonNull String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
