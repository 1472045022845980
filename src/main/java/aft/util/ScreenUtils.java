package aft.util;

import android.content.Context;

/** The screen's shorter and longer side in pixels, as aft.utils.ScreenUtils measures them. */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int getMinSize(Context context) {
        return Math.min(aft.utils.ScreenUtils.getScreenWidth(context), aft.utils.ScreenUtils.getScreenHeight(context));
    }

    public static int getMaxSize(Context context) {
        return Math.max(aft.utils.ScreenUtils.getScreenWidth(context), aft.utils.ScreenUtils.getScreenHeight(context));
    }
}
