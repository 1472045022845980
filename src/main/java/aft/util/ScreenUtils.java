package aft.util;

import android.content.Context;
import android.util.DisplayMetrics;

/** The screen's shorter and longer side in pixels. */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int getMinSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    public static int getMaxSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.max(dm.widthPixels, dm.heightPixels);
    }
}
