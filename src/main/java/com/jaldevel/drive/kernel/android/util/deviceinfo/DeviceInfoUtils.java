package com.jaldevel.drive.kernel.android.util.deviceinfo;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.jaldevel.drive.kernel.BaseShellApplication;

/**
 * Screen size and density, and dp to pixel conversion. Without a context the application's
 * resources are used (or the system's before the application exists).
 */
public class DeviceInfoUtils {

    private static Context appContext;

    DeviceInfoUtils() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static DisplayMetrics getDisplayMetrics() {
        Context context = appContext != null ? appContext : BaseShellApplication.getInstance();
        return context != null ? context.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
    }

    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics() : getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static int screenWidth() {
        return getScreenWidth();
    }

    public static int getWidth() {
        return getScreenWidth();
    }

    public static int getHeight() {
        return getScreenHeight();
    }

    public static float getDensity() {
        return getDisplayMetrics().density;
    }

    public static int getDensityDpi() {
        return getDisplayMetrics().densityDpi;
    }

    /** Screen width relative to a 360dp-wide reference screen, in pixels per reference dp. */
    public static float getScreenWidthScale() {
        return getScreenWidth() / 360f;
    }

    /** Pixels for the given dp, rounded to the nearest pixel. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int dip2px(float dp) {
        return dip2px(null, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(float dp) {
        return dip2px(null, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dp2px(float dp) {
        return dip2px(null, dp);
    }

    public static int dp2Px(Context context, float dp) {
        return dip2px(context, dp);
    }
}
