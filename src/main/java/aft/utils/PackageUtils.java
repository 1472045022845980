package aft.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/** Package queries for the SDK's promotion code. */
public final class PackageUtils {

    private PackageUtils() {
    }

    /** True when packageName is installed on this device. */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
