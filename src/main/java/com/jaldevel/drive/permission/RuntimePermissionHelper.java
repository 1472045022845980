/*
 * Handles API 23 and up by asking the system for runtime permissions and reporting each outcome
 * through the callback. requestPermissions filters the array and sends only the denied, declared
 * permissions to ActivityCompat.requestPermissions with request code 1. onRequestPermissionsResult
 * later splits the answer into granted, declined and really declined. The settings path stores the
 * permissions in pendingPermissions before opening a settings screen, and handleSettingResult
 * rechecks them under request code 2 on return. Both entry points first clear the callback's
 * cached state through onClearCatch.
 */
package com.jaldevel.drive.permission;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rubik.generate.context.jaldevel_com_jaldevel_drive_base_module.BaseModuleContext;

public class RuntimePermissionHelper extends BasePermissionHelper {
    /**
     * Holds the permissions to recheck after a settings screen, kept until the next startRequest
     * or setPendingPermissions replaces them.
     */
    private List<String> pendingPermissions;

    public RuntimePermissionHelper(@NonNull OnPermissionCallback callback) {
        super(callback);
        this.pendingPermissions = new ArrayList<>();
    }

    private void requestDeniedPermissions(@NonNull Activity context, @NonNull String[] permissions) {
        List<String> requestPermissions = new ArrayList<>();
        // Undeclared permissions and ones already granted are reported one by one and left out of
        // the system request.
        for (String permission : permissions) {
            if (this.checker.isDeclaredInManifest(permission, context)) {
                if (isPermissionDenied(context, permission)) {
                    requestPermissions.add(permission);
                } else {
                    OnPermissionCallback onPermissionCallback = this.callback;
                    if (onPermissionCallback != null) {
                        onPermissionCallback.onPermissionPreGranted(new String[]{permission});
                    }
                }
            } else {
                OnPermissionCallback onPermissionCallback = this.callback;
                if (onPermissionCallback != null) {
                    onPermissionCallback.onNoPermissionInManifest(new String[]{permission});
                }
            }
        }
        if (!requestPermissions.isEmpty()) {
            // onRequestPermissionsResult acts only on request code 1. The answer arrives later, so
            // the done callback is left to that method.
            ActivityCompat.requestPermissions(context, (String[]) requestPermissions.toArray(new String[requestPermissions.size()]), 1);
            // Looks at the first permission of the caller's array, not of the filtered list.
            if (TextUtils.equals(permissions[0], "android.permission.POST_NOTIFICATIONS")) {
                BaseModuleContext.statShowPermissionRequestDialog(12);
                return;
            }
            return;
        }
        // Nothing needed asking, including when the input was empty, so the flow ends here.
        OnPermissionCallback onPermissionCallback = this.callback;
        if (onPermissionCallback != null) {
            onPermissionCallback.onRequestDoneByApi();
        }
    }

    private boolean allGranted(int[] grantResults) {
        // An empty result, as when the request is interrupted, counts as not granted and goes to
        // the per-permission recheck.
        if (grantResults == null || grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            // 0 is PERMISSION_GRANTED, and any other value fails the whole set.
            if (result != 0) {
                return false;
            }
        }
        return true;
    }

    @Override // com.jaldevel.drive.permission.IPermissionHelper
    public void handleSettingResult(@NonNull Activity context, int requestCode) {
        // Only code 2 rechecks the pending permissions, reporting each on its own as granted,
        // declined, really declined or not in the manifest.
        if (requestCode == 2 && this.callback != null) {
            this.callback.onClearCatch();
            for (String permission : this.pendingPermissions) {
                if (this.checker.isDeclaredInManifest(permission, context)) {
                    if (isPermissionDenied(context, permission)) {
                        // A permission that is still denied with no rationale to show is treated
                        // as really declined.
                        if (!shouldShowRationale(context, permission)) {
                            this.callback.onPermissionReallyDeclined(new String[]{permission});
                        } else {
                            this.callback.onPermissionDeclined(new String[]{permission});
                        }
                    } else {
                        this.callback.onPermissionGranted(new String[]{permission});
                    }
                } else {
                    this.callback.onNoPermissionInManifest(new String[]{permission});
                }
            }
        }
        // The done callback fires for any request code.
        OnPermissionCallback onPermissionCallback = this.callback;
        if (onPermissionCallback != null) {
            onPermissionCallback.onRequestDoneBySetting();
        }
    }

    @Override // com.jaldevel.drive.permission.IPermissionHelper
    public void requestPermissions(@NonNull Activity context, @NonNull String[] permissions) {
        String logMessage = "Permission-JALDEVEL -> " + Arrays.toString(permissions);
        OnPermissionCallback onPermissionCallback = this.callback;
        if (onPermissionCallback != null) {
            onPermissionCallback.onClearCatch();
        }
        if (!handlePostNotificationPermission(context, permissions)) {
            requestDeniedPermissions(context, permissions);
        }
    }

    @Override // com.jaldevel.drive.permission.IPermissionHelper
    public void startRequest(@NonNull Activity context, @NonNull String[] permissions, int type) {
        String logMessage = "Permission-JALDEVEL -> " + Arrays.toString(permissions);
        OnPermissionCallback onPermissionCallback = this.callback;
        if (onPermissionCallback != null) {
            onPermissionCallback.onClearCatch();
        }
        // Stored before leaving for settings, so handleSettingResult knows what to recheck on
        // return.
        this.pendingPermissions.clear();
        this.pendingPermissions.addAll(Arrays.asList(permissions));
        // Type 12 goes to requestPermissionSettings and any other type to showPermissionSettings;
        // both return with code 2.
        if (type == 12) {
            requestPermissionSettings(context);
        } else {
            showPermissionSettings(context);
        }
    }

    @Override // com.jaldevel.drive.permission.IPermissionHelper
    public void onRequestPermissionsResult(@NonNull Activity context, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes skip the analysis but still get the done callback below.
        if (requestCode == 1) {
            if (allGranted(grantResults)) {
                OnPermissionCallback onPermissionCallback = this.callback;
                if (onPermissionCallback != null) {
                    onPermissionCallback.onPermissionGranted(permissions);
                }
            } else {
                // Rechecks the live state instead of reading grantResults, so only permissions
                // still denied are split. For example, results [0, -1] for camera and contacts
                // leave just contacts here.
                String[] deniedPermissions = getDeniedPermissions(context, permissions);
                List<String> reallyDeclined = new ArrayList<>();
                List<String> declined = new ArrayList<>();
                for (String perm : deniedPermissions) {
                    if (perm != null) {
                        // No rationale after a denial is read as the user having blocked further
                        // prompts.
                        if (!shouldShowRationale(context, perm)) {
                            reallyDeclined.add(perm);
                        } else {
                            declined.add(perm);
                        }
                    }
                }
                OnPermissionCallback onPermissionCallback = this.callback;
                if (onPermissionCallback != null) {
                    // Both lists are reported whenever a callback exists, even if one is empty.
                    onPermissionCallback.onPermissionDeclined((String[]) declined.toArray(new String[declined.size()]));
                    this.callback.onPermissionReallyDeclined((String[]) reallyDeclined.toArray(new String[reallyDeclined.size()]));
                }
            }
        }
        OnPermissionCallback onPermissionCallback = this.callback;
        if (onPermissionCallback != null) {
            onPermissionCallback.onRequestDoneByApi();
        }
    }

    @Override // com.jaldevel.drive.permission.IPermissionHelper
    public void setPendingPermissions(@NonNull String[] permissions) {
        this.pendingPermissions.clear();
        // A null array just leaves the list empty.
        if (permissions != null) {
            this.pendingPermissions.addAll(Arrays.asList(permissions));
        }
    }
}
