/*
 * Reports whether the Wi-Fi detection switch is turned on.
 */
package com.jaldevel.drive.transfer.transmitter.wifisetting;

/**
 * WiFi检测开关
 */
public interface IWiFiDetectionSwitcher {

    boolean isWiFiDetectionEnabled();
}
