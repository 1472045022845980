package com.jaldevel.drive.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * What the permission helpers ask the system: whether the app's manifest declares a permission,
 * and opening the app's settings or notification settings screen for a result.
 */
public class PermissionSettingHelper {

    /** The app's manifest lists the permission. */
    public boolean isDeclaredInManifest(String permission, Context context) {
        if (permission == null || context == null) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions == null) {
                return false;
            }
            for (String requested : info.requestedPermissions) {
                if (permission.equals(requested)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    /** Opens the app's details screen in the system settings. */
    public void openAppSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        start(activity, intent, requestCode);
    }

    /** Opens the app's notification settings (its details screen where there is none). */
    public void openNotificationSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            openAppSettings(activity, requestCode);
            return;
        }
        start(activity, intent, requestCode);
    }

    private static void start(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException ignored) {
            // no settings screen on this device: the request ends without a result
        }
    }
}
