/*
 * Defines the contract shared by the runtime and legacy permission helpers. It covers three paths:
 * status queries for one or many permissions; a request path, where requestPermissions is followed
 * by onRequestPermissionsResult with the system's answer; and a settings path, where startRequest
 * opens a settings screen, handleSettingResult rechecks on return and setPendingPermissions
 * chooses what gets rechecked.
 */
package com.jaldevel.drive.permission;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

public interface IPermissionHelper {
    String[] getDeniedPermissions(@NonNull Context context, @NonNull String[] permissions);

    String[] getGrantedPermissions(@NonNull Context context, @NonNull String[] permissions);

    void handleSettingResult(@NonNull Activity activity, int requestCode);

    boolean isAllGranted(@NonNull Context context, @NonNull String[] permissions);

    boolean isPermissionDenied(@NonNull Context context, @NonNull String permission);

    void onRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    void requestPermissions(@NonNull Activity activity, @NonNull String[] permissions);

    void setPendingPermissions(@NonNull String[] permissions);

    void startRequest(@NonNull Activity activity, @NonNull String[] permissions, int requestCode);
}
