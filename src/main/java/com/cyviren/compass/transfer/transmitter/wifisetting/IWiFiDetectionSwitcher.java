/*
 * Contract for one flag that says whether Wi-Fi detection is enabled.
 */
package com.cyviren.compass.transfer.transmitter.wifisetting;

public interface IWiFiDetectionSwitcher {

    boolean isDetectionEnabled();

}
