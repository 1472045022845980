package com.jaldevel.drive.kernel.system.device.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network connection at the moment {@link #of(Context)} is called: whether the active
 * network is a connected Wi-Fi or a connected mobile network.
 */
public final class DeviceState {
    private final boolean wifiConnected;
    private final boolean mobileConnected;

    private DeviceState(boolean wifiConnected, boolean mobileConnected) {
        this.wifiConnected = wifiConnected;
        this.mobileConnected = mobileConnected;
    }

    public static DeviceState of(Context context) {
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return new DeviceState(false, false);
        }
        int type = info.getType();
        return new DeviceState(type == ConnectivityManager.TYPE_WIFI,
                type == ConnectivityManager.TYPE_MOBILE);
    }

    public boolean isWifiConnected() {
        return wifiConnected;
    }

    public boolean isMobileConnected() {
        return mobileConnected;
    }
}
