/*
 * Activity-bound receiver for general file operations that turns errors into messages, uses only
 * the default failed-view action, toasts after directory-list results, and shows one fixed busy
 * toast.
 */
package com.cyviren.compass.files.containerimpl.bottombar;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.util.receiver.ActivityResultReceiver;
import com.cyviren.compass.util.receiver.ErrorType;
import com.cyviren.compass.util.receiver.FailedViewManager;

public class OperationErrorReceiver extends ActivityResultReceiver {

    public OperationErrorReceiver(@NonNull Activity activity) {
        super(activity);
    }

    @Override
    protected void onReset() {
        // do nothing
    }

    @Override
    protected String getErrorMessage(ErrorType errorType, int errno, @NonNull Bundle extra, @NonNull Activity activity) {
        // Network errors are checked first; errno -8 and 111 are then matched for any error type,
        // so a server or other error with errno 111 gets the same message, and everything else
        // gets the generic one.
        if (errorType == ErrorType.NETWORK_ERROR) {
            return activity.getString(2132281074);
        }
        if (-8 == errno) {
            return activity.getString(2132281995);
        }
        if (errno == 111) {
            return activity.getString(2132280473);
        }
        return activity.getString(2132281994);
    }

    @Override
    protected void initFailedViews(@NonNull Activity activity, @NonNull FailedViewManager viewManager) {
        // No per-errno actions are registered, so every failure uses the default view action.
        viewManager.setDefaultAction(new FailedViewManager.FailedViewAction());
    }

    @Override
    protected void onResult(@Nullable Bundle data) {
        super.onResult(data);
        if (data == null) {
            return;
        }
        String action = data.getString("com.jaldevel.drive.RESULT");
        if (CloudFileTaskLauncher.isDirectoryListAction(action)) {
            ToastUtils.showToast(2132280784);
        }
    }

    @Override
    protected void onBusy(@Nullable Bundle data) {
        super.onBusy(data);
        // Uses the application context rather than the activity itself.
        ToastUtils.showToastIn(getActivity().getApplicationContext(), 2132281997);
    }

}
