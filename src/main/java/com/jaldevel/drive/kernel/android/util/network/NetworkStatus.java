package com.jaldevel.drive.kernel.android.util.network;

import android.content.Context;

/** The network type name last recorded by the service, next to the live one. */
public final class NetworkStatus {

    private static volatile String networkType = "none";

    private NetworkStatus() {
    }

    public static String getNetworkType(Context context) {
        return NetworkUtils.getNetworkType(context);
    }

    public static void setNetworkType(String type) {
        networkType = type;
    }

    public static String getNetworkType() {
        return networkType;
    }
}
