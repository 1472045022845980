/*
 * Detection switch that always reports detection as on.
 */
package com.cyviren.compass.transfer.transmitter.wifisetting;

public class EnabledWiFiDetectionSwitcher implements IWiFiDetectionSwitcher {
    @Override
    public boolean isDetectionEnabled() {
        return true;
    }
}
