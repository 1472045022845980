package com.jaldevel.drive.kernel.android.util.network;

import android.content.Context;

import com.jaldevel.drive.kernel.BaseShellApplication;

/**
 * The app's view of the network, read again by {@link #check()} (and its other names) and asked
 * by the transfer screens: unavailable means no connection that reaches the internet.
 */
public final class NetworkMonitor {

    private static volatile int state = -1;

    private NetworkMonitor() {
    }

    private static int read(Context context) {
        Context ctx = context != null ? context : BaseShellApplication.getInstance();
        state = ctx == null ? NetworkUtils.STATE_NONE : NetworkUtils.getNetworkState(ctx);
        return state;
    }

    private static int current() {
        int value = state;
        return value < 0 ? read(null) : value;
    }

    public static void check() {
        read(null);
    }

    public static void checkNetwork() {
        read(null);
    }

    public static void refresh() {
        read(null);
    }

    /** Reads the state now; true when there is no network. */
    public static boolean syncCheck(Context context) {
        return read(context) == NetworkUtils.STATE_NONE;
    }

    public static boolean isUnavailable() {
        return current() == NetworkUtils.STATE_NONE;
    }

    public static boolean isNetworkUnavailable() {
        return isUnavailable();
    }

    public static boolean isNetworkDisabled() {
        return isUnavailable();
    }

    public static boolean isOffline() {
        return isUnavailable();
    }

    public static boolean isNetworkBlocked() {
        return isUnavailable();
    }

    /** "none", "wifi" or "mobile", as last read. */
    public static String getNetworkType() {
        switch (current()) {
            case NetworkUtils.STATE_WIFI:
                return "wifi";
            case NetworkUtils.STATE_MOBILE:
                return "mobile";
            default:
                return "none";
        }
    }
}
