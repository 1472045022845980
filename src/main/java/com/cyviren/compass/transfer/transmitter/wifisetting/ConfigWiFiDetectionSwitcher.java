/*
 * Detection switch that is on exactly when the Wi-Fi-only setting is on.
 */
package com.cyviren.compass.transfer.transmitter.wifisetting;

import com.cyviren.compass.base.utils.WifiOnlySetting;

public class ConfigWiFiDetectionSwitcher implements IWiFiDetectionSwitcher {
    @Override
    public boolean isDetectionEnabled() {
        return WifiOnlySetting.isWifiOnly();
    }
}
