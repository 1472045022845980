package com.jaldevel.drive.kernel.base.utils;

import android.content.Context;

import com.torsavio.united.core.os.ScreenUtils;

/**
 * Screen size in pixels, in the current orientation.
 */
public final class ScreenSizeUtils {

    private ScreenSizeUtils() {
    }

    public static int getWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }

    public static int getHeight(Context context) {
        return ScreenUtils.getScreenHeight(context);
    }
}
