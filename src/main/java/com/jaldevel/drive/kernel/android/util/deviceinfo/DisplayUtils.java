package com.jaldevel.drive.kernel.android.util.deviceinfo;

import android.content.Context;

/**
 * dp conversion under the name some callers import; the behaviour is {@link DeviceInfoUtils}'s.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return DeviceInfoUtils.dp2px(context, dp);
    }

    public static int getStatusBarHeight(Context context) {
        return com.cyviren.compass.util.StatusBarUtils.getStatusBarHeight(context);
    }
}
