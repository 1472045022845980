/*
 * Detection switch that always reports detection as off.
 */
package com.cyviren.compass.transfer.transmitter.wifisetting;

public class DisabledWiFiDetectionSwitcher implements IWiFiDetectionSwitcher {
    @Override
    public boolean isDetectionEnabled() {
        return false;
    }
}
