/*
 * Wraps a PermissionChecker as one guide step. show3 asks the checker to check and request, and if
 * that returns false the step reports itself as not shown but continuing. When request code 1000
 * comes back through onActivityResult on a live activity, it reports itself as shown and
 * continuing. The activity is held weakly so this guide does not keep it alive.
 */
package com.cyviren.compass.ui.userguide;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.jaldevel.drive.permission.request.PermissionChecker;

import java.lang.ref.WeakReference;

public class PermissionGuide implements IUserGuide {
    private int priority;
    private WeakReference<Activity> activityRef;
    private PermissionChecker permissionHelper;
    private IGuideResultListener resultListener;

    public PermissionGuide(@NonNull Activity activity) {
        permissionHelper = new PermissionChecker(activity);
        activityRef = new WeakReference<>(activity);
    }


    @Override
    public IUserGuide setResultListener(IGuideResultListener resultListener) {
        this.resultListener = resultListener;
        return this;
    }

    @Override
    public void show3() {

        // A true result ends the step here without any report, so the chain only resumes from
        // onActivityResult.
        if (permissionHelper.checkAndRequest() || isPermissionHandled()) {
            return;
        }
        if (resultListener != null) {
            resultListener.onGuideResult("PermissionGuide", priority, false, true);
        }
    }


    private boolean isPermissionHandled() {
        return false;
    }

    @Override
    public void cleanup() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Only code 1000 belongs to this guide, and UserGuideManager routes exactly that code to
        // the step keyed 100.
        if (requestCode != 1000) {
            return;
        }
        // Missing data counts as granted. A result other than OK or an explicit false extra is
        // still reported so the chain goes on; only a grant asks isPermissionHandled.
        boolean granted = resultCode == Activity.RESULT_OK
                && (data == null || data.getBooleanExtra("key_all_permission_granted", false));
        if (granted && isPermissionHandled()) {
            return;
        }

        if (resultListener != null) {
            resultListener.onGuideResult("PermissionGuide", priority, true, true);
        }
    }

    /**
     * Priority stays 0 until set; the manager uses the same number as this step's map key, so both
     * must match.
     */
    public IUserGuide setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    @Override
    public int getPriority() {
        return priority;
    }
}
