/*
 * Caches the Wi-Fi-only preference in a static field, read once from PersonalConfig at class load
 * with a default of true. setWifiOnly updates both the cache and the stored value, while
 * resetWifiOnly changes only the cache.
 */
package com.cyviren.compass.base.utils;

import com.jaldevel.drive.kernel.architecture.config.PersonalConfig;

public class WifiOnlySetting {

    private static boolean wifiOnly = PersonalConfig.getInstance().getBoolean("setting_use_wifi_only", true);

    public static boolean isWifiOnly() {
        return wifiOnly;
    }


    public static void resetWifiOnly() {
        wifiOnly = true;
    }

    public static void setWifiOnly(boolean wifiOnly) {
        String message = "setWiFiOnlyCheckedConfig:" + wifiOnly;
        WifiOnlySetting.isWifiOnly();
        WifiOnlySetting.wifiOnly = wifiOnly;
        PersonalConfig.getInstance().putBoolean("setting_use_wifi_only", wifiOnly);
        PersonalConfig.getInstance().apply();
    }
}
