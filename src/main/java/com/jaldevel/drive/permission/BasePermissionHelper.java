/*
 * Provides the permission queries shared by the concrete helpers, built on
 * ContextCompat.checkSelfPermission, where 0 is PackageManager.PERMISSION_GRANTED. Subclasses
 * drive the request flows and report through the OnPermissionCallback given at construction. This
 * class adds the notification shortcut below API 33 and opens settings screens through
 * PermissionSettingHelper with request code 2, which the subclasses' handleSettingResult checks.
 * The list methods call the overridable isPermissionDenied and isPermissionGranted, so an override
 * changes their answers too.
 */
package com.jaldevel.drive.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePermissionHelper implements IPermissionHelper {
    /**
     * May be null; each use in this class checks before calling.
     */
    protected OnPermissionCallback callback;
    protected PermissionSettingHelper checker;

    public BasePermissionHelper(@NonNull OnPermissionCallback callback) {
        this.callback = callback;
        this.checker = new PermissionSettingHelper();
    }

    @Override // com.jaldevel.drive.permission.IPermissionHelper
    public String[] getDeniedPermissions(@NonNull Context context, @NonNull String[] permissions) {
        // Keeps the input order, and an empty input gives an empty array.
        List<String> denied = new ArrayList<>();
        if (permissions.length != 0) {
            for (String permission : permissions) {
                if (isPermissionDenied(context, permission)) {
                    denied.add(permission);
                }
            }
        }
        return (String[]) denied.toArray(new String[denied.size()]);
    }

    @Override // com.jaldevel.drive.permission.IPermissionHelper
    public boolean isAllGranted(@NonNull Context context, @NonNull String[] permissions) {
        // Stops at the first denied permission; an empty array counts as all granted.
        for (String permission : permissions) {
            if (isPermissionDenied(context, permission)) {
                return false;
            }
        }
        return true;
    }

    @Override // com.jaldevel.drive.permission.IPermissionHelper
    public String[] getGrantedPermissions(@NonNull Context context, @NonNull String[] permissions) {
        List<String> granted = new ArrayList<>();
        if (permissions != null && permissions.length != 0) {
            for (String permission : permissions) {
                if (isPermissionGranted(context, permission)) {
                    granted.add(permission);
                }
            }
        }
        return (String[]) granted.toArray(new String[granted.size()]);
    }

    @Override // com.jaldevel.drive.permission.IPermissionHelper
    public boolean isPermissionDenied(@NonNull Context context, @NonNull String permission) {
        // Any result other than granted, including PERMISSION_DENIED (-1), counts as denied.
        boolean result = ContextCompat.checkSelfPermission(context, permission) != 0;
        String logMessage = "Permission-Jaldevel -> " + permission + " = " + result;
        return result;
    }

    protected boolean handlePostNotificationPermission(@NonNull Activity context, @NonNull String[] permissions) {
        // From API 33 the permission is requested like any other, so returning false hands it back
        // to the caller.
        if (Build.VERSION.SDK_INT >= 33) {
            return false;
        }
        // Below API 33 there is nothing to request, so only a request for POST_NOTIFICATIONS alone
        // is intercepted. When notifications are already enabled, only the done callback fires.
        // Returning true still stops the caller from requesting.
        if (permissions.length == 1 && TextUtils.equals(permissions[0], "android.permission.POST_NOTIFICATIONS")) {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            boolean enabled = manager.areNotificationsEnabled();
            if (this.callback != null) {
                if (!enabled) {
                    this.callback.onPermissionReallyDeclined(permissions);
                }
                this.callback.onRequestDoneByApi();
            }
            return true;
        }
        return false;
    }

    public boolean shouldShowRationale(@NonNull Activity context, @NonNull String permission) {
        // The subclasses use this after a denial to tell a plain decline (true) from one treated
        // as really declined (false).
        boolean result = ActivityCompat.shouldShowRequestPermissionRationale(context, permission);
        String logMessage = "Permission-Jaldevel -> " + permission + " = " + result;
        return result;
    }

    public boolean isPermissionGranted(@NonNull Context context, @NonNull String permission) {
        boolean result = ContextCompat.checkSelfPermission(context, permission) == 0;
        String logMessage = "Permission-Jaldevel -> " + permission + " = " + result;
        return result;
    }

    protected void requestPermissionSettings(@NonNull Activity context) {
        // Request code 2 is the code the subclasses' handleSettingResult reacts to.
        this.checker.openNotificationSettings(context, 2);
    }

    protected void showPermissionSettings(@NonNull Activity context) {
        // Uses the same request code 2 as the notification-settings path, so both screens return
        // through the same handling.
        this.checker.openAppSettings(context, 2);
    }
}
