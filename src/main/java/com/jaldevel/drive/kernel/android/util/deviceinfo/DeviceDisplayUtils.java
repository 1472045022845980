package com.jaldevel.drive.kernel.android.util.deviceinfo;

/**
 * Screen size and dp conversion under the name some callers import; the behaviour is
 * {@link DeviceInfoUtils}'s.
 */
public final class DeviceDisplayUtils extends DeviceInfoUtils {

    private DeviceDisplayUtils() {
    }
}
