/*
 * Serves devices below API 23, where the factory picks it and no runtime request is made. It
 * reports every permission as granted, so the inherited getDeniedPermissions returns an empty
 * array and isAllGranted returns true. A request only sorts each permission by whether the
 * manifest declares it and then signals completion. The settings path opens a settings screen and
 * reports done on return.
 */
package com.jaldevel.drive.permission;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Arrays;

public class LegacyPermissionHelper extends BasePermissionHelper {
    public LegacyPermissionHelper(@NonNull OnPermissionCallback callback) {
        super(callback);
    }

    @Override
    public boolean isPermissionGranted(@NonNull Context context, @NonNull String permission) {
        return true;
    }

    @Override // com.jaldevel.drive.permission.IPermissionHelper
    public boolean isPermissionDenied(@NonNull Context context, @NonNull String permission) {
        return false;
    }

    @Override // com.jaldevel.drive.permission.IPermissionHelper
    public void handleSettingResult(@NonNull Activity context, int requestCode) {
        // Only request code 2, the code both settings openers use, produces the done callback.
        if (requestCode == 2 && this.callback != null) {
            this.callback.onRequestDoneBySetting();
        }
    }

    @Override // com.jaldevel.drive.permission.IPermissionHelper
    public void requestPermissions(@NonNull Activity context, @NonNull String[] permissions) {
        String logMessage = "Permission-Jaldevel -> " + Arrays.toString(permissions);
        if (this.callback != null) {
            this.callback.onClearCatch();
        }
        // A lone POST_NOTIFICATIONS request is answered from the notification manager and ends
        // here.
        if (handlePostNotificationPermission(context, permissions)) {
            return;
        }
        for (String permission : permissions) {
            if (this.checker.isDeclaredInManifest(permission, context)) {
                // isPermissionDenied is false in this class, so each declared permission is
                // reported as pre-granted.
                if (isPermissionDenied(context, permission)) {
                    if (this.callback != null) {
                        this.callback.onPermissionDeclined(new String[]{permission});
                    }
                } else if (this.callback != null) {
                    this.callback.onPermissionPreGranted(new String[]{permission});
                }
            } else if (this.callback != null) {
                this.callback.onNoPermissionInManifest(new String[]{permission});
            }
        }
        // Fires once after the loop, including when the array was empty.
        if (this.callback != null) {
            this.callback.onRequestDoneByApi();
        }
    }

    @Override // com.jaldevel.drive.permission.IPermissionHelper
    public void setPendingPermissions(@NonNull String[] permissions) {
    }

    @Override // com.jaldevel.drive.permission.IPermissionHelper
    public void onRequestPermissionsResult(@NonNull Activity context, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    @Override // com.jaldevel.drive.permission.IPermissionHelper
    public void startRequest(@NonNull Activity context, @NonNull String[] permissions, int type) {
        String logMessage = "Permission-Jaldevel -> " + Arrays.toString(permissions);
        // Type 12 goes to requestPermissionSettings and any other type to showPermissionSettings;
        // both use request code 2.
        if (type == 12) {
            requestPermissionSettings(context);
        } else {
            showPermissionSettings(context);
        }
    }
}
