package com.jaldevel.drive.permission.request;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.jaldevel.drive.permission.IPermission;
import com.jaldevel.drive.permission.IPermissionHelper;
import com.jaldevel.drive.permission.PermissionHelperFactory;
import com.jaldevel.drive.permission.view.PermissionDialogActivity;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * 权限检查工具
 */
public class PermissionChecker {

    /**
     * Held weakly so a long-lived checker does not keep a finished activity alive. Every
     * activity-based call must handle the reference having been cleared.
     */
    private WeakReference<Activity> activityRef;

    private Context context;
    protected IPermissionHelper permissionHelper;

    public PermissionChecker(@NonNull Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        // The application context outlives the activity, so the context-based checks still work
        // after the weak reference is cleared.
        this.context = activity.getApplicationContext();
        permissionHelper = PermissionHelperFactory.createDefaultHelper();
    }

    private boolean requestStorage(int from) {
        return requestWithDialog(IPermission.STORAGE_PERMISSIONS, 11, from);
    }

    private boolean requestMedia(int from) {
        return requestWithDialog(IPermission.MEDIA_PERMISSIONS, 11, from);
    }

    /**
     * Returns true only when the dialog activity was started. False covers two cases: everything
     * is already granted, or there is no usable activity. The launcher can still return silently
     * for an empty array or a request type of zero or less.
     */
    private boolean requestWithDialog(String[] permissions, int requestType, int fromType) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        boolean granted = permissionHelper.isAllGranted(activity, permissions);
        if (!granted) {
            PermissionDialogActivity.startPermissionDialogActivity(activity, permissions, requestType, fromType);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Activity传入，判断权限是否被获得
     * @param permissions 权限
     * @return 是否被获得
     */
    public boolean hasPermissions(String[] permissions) {
        String msg = "requestPermissions = " + Arrays.toString(permissions);
        Activity activity = activityRef.get();
        // False here can mean the activity is gone, not that a permission is missing.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        return permissionHelper.isAllGranted(activity, permissions);
    }

    /**
     * Application context传入， 判断权限是否被获得
     * @param permissions 权限
     * @return 是否被获得
     */
    public boolean hasPermissionsInContext(String[] permissions) {
        return permissionHelper.isAllGranted(context, permissions);
    }

    /**
     * 判断这个权限是否被拒绝
     * @param permission 权限
     * @return 是否被拒绝
     */
    public boolean isPermissionDenied(String permission) {
        return permissionHelper.isPermissionDenied(context, permission);
    }

    /**
     * 默认获取权限标识
     */
    public boolean requestDefault() {
        // On TIRAMISU and later the media set is requested instead of the storage set. Both use
        // request type 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return requestMedia(0);
        } else {
            return requestStorage(0);
        }
    }

    /**
     * 获取某一些类型的权限
     *
     * @param type try to request a certain series of permission
     */
    public boolean requestByType(int type) {
        // The given type becomes the request type, and the from value is always 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return requestWithDialog(IPermission.MEDIA_PERMISSIONS, type, 0);
        } else {
            return requestWithDialog(IPermission.STORAGE_PERMISSIONS, type, 0);
        }
    }

    /**
     * 获取请求的权限
     * @param permissions 权限
     * @param requestType 权限类型
     */
    public boolean request(String[] permissions, int requestType) {
        return requestWithDialog(permissions, requestType, 0);
    }

    /**
     * Whether the permissions of a request type (11: storage, or media from TIRAMISU on) are all
     * granted.
     */
    public boolean isGranted(int type) {
        return hasPermissions(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? IPermission.MEDIA_PERMISSIONS : IPermission.STORAGE_PERMISSIONS);
    }

    public boolean checkPermissions(String[] permissions) {
        return hasPermissions(permissions);
    }

    // The names below are the callers' for requestByType: each asks for the type's permissions
    // when they are missing and returns true while that request is pending, so the caller stops.

    public boolean checkPermission(int type) {
        return requestByType(type);
    }

    public boolean check(int type) {
        return requestByType(type);
    }

    public boolean needRequestPermission(int type) {
        return requestByType(type);
    }

    /** Requests the default (storage or media) permissions when they are missing. */
    public boolean checkAndRequest() {
        return requestDefault();
    }

    public boolean checkAndRequest(int type) {
        return requestByType(type);
    }

    public boolean requestIfNeeded(int type) {
        return requestByType(type);
    }

    public boolean interceptRequestPermissions(int type) {
        return requestByType(type);
    }

    public boolean requestPermission(int type) {
        return requestByType(type);
    }

    public boolean shouldRequest(int type) {
        return requestByType(type);
    }

    public boolean requestInstallPermission(int type) {
        return requestByType(type);
    }

    public boolean requestStoragePermissionIfNeeded(int type) {
        return requestByType(type);
    }

    /** Asks for the default set (storage, or media from TIRAMISU on) when it is missing. */
    public boolean checkAllPermissions() {
        return requestDefault();
    }

    /** Same as {@link #requestByType(int)}: true while the type's permissions are being requested. */
    public boolean isIntercepted(int type) {
        return requestByType(type);
    }

    /** Whether this single permission still has to be asked for (it isn't granted). */
    public boolean shouldRequest(String permission) {
        return !hasPermissionsInContext(new String[]{permission});
    }

    /**
     * Asks the system for the permissions; the activity gets the answer in
     * onRequestPermissionsResult with this request code. Does nothing once the activity is gone.
     */
    public void requestPermissions(String[] permissions, int requestCode) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        androidx.core.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
