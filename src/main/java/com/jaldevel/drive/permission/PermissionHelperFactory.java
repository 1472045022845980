/*
 * Chooses the helper by platform level: the runtime helper from API 23 up and the legacy helper
 * below that. createDefaultHelper passes a null callback, so the helper's null checks skip every
 * report.
 */
package com.jaldevel.drive.permission;

import android.os.Build;

public class PermissionHelperFactory {
    public static IPermissionHelper createDefaultHelper() {
        return createHelper(null);
    }

    public static IPermissionHelper createHelper(OnPermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= 23) {
            return new RuntimePermissionHelper(callback);
        }
        return new LegacyPermissionHelper(callback);
    }
}
