/*
 * Holds process-wide static state, a busy flag and an option bar view, read by a nested
 * activity-bound receiver that turns cloud-file task results into user feedback. The receiver maps
 * an error type and errno to a message and attaches a single-button dialog action to errno 31075.
 * It shows a toast after directory-list results, and on a busy signal it picks one of two toasts
 * by the busy flag.
 */
package com.cyviren.compass.files.containerimpl.bottombar;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.containerimpl.bottombar.IOptionBarView;
import com.cyviren.compass.files.ui.cloudfile.presenter.FileOverflowMessages;
import com.cyviren.compass.ui.widget.NewVersionDialog;
import com.cyviren.compass.util.receiver.ActivityResultReceiver;
import com.cyviren.compass.util.receiver.ErrorType;
import com.cyviren.compass.util.receiver.FailedViewManager;

public class BottomBarState {

    private static boolean busy = false;        // 是否忙

    /**
     * When null, busy toasts fall back to the application context instead of the view's activity.
     */
    private static IOptionBarView optionBarView;

    static boolean isBusy() {
        return busy;
    }

    public static class CloudFileErrorReceiver extends ActivityResultReceiver {

        public CloudFileErrorReceiver(@NonNull Activity activity) {
            super(activity);
        }

        @Override
        protected void onReset() {
            // do nothing
        }

        @Override
        protected String getErrorMessage(ErrorType errorType,
                                         int errno,
                                         @NonNull Bundle extra,
                                         @NonNull Activity activity) {
            // Worked cases: a network error gives one fixed message whatever errno is. A server
            // error with errno 3 formats the failed code from extra, which defaults to 2000 when
            // the key is absent. A server error with any errno other than 3, 111 or 31075, or any
            // other error type, falls through to the generic message.
            if (errorType == ErrorType.NETWORK_ERROR) {
                return activity.getString(2132281074);

            } else if (errorType == ErrorType.SERVER_ERROR) {
                if (errno == 3) {
                    int failedCode = extra.getInt("com.jaldevel.drive.RESULT_FAILED", 2000);
                    return String.format(activity.getString(2132280458), failedCode);

                } else if (errno == 111) {
                    return activity.getString(2132280473);

                } else if (errno == 31075) {
                    // The overflow message is built with a fixed argument of 0.
                    return FileOverflowMessages.getOverflowMessage(activity, 0);
                }
            }
            return activity.getString(2132280397);
        }

        @Override
        protected void initFailedViews(@NonNull Activity activity, @NonNull FailedViewManager viewManager) {
            // Every errno without its own action uses the default; only 31075 gets the confirm
            // dialog.
            viewManager.setDefaultAction(new FailedViewManager.FailedViewAction());

            NewVersionDialog.Builder builder = new NewVersionDialog.Builder(activity);
            builder.setSingleConfirmText(2132280474);
            viewManager.putAction(31075, new FailedViewManager.FailedViewAction(builder));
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
            // The busy flag chooses the message, and the presence of the view chooses the context
            // the toast is shown in.
            if (isBusy()) {
                if (optionBarView == null) {
                    ToastUtils.showToastIn(BaseApplication.getAppContext(), 2132280400);
                } else {
                    ToastUtils.showToastIn(optionBarView.getViewActivity(), 2132280400);
                }
            } else {
                if (optionBarView == null) {
                    ToastUtils.showToastIn(BaseApplication.getAppContext(), 2132280399);
                } else {
                    ToastUtils.showToastIn(optionBarView.getViewActivity(), 2132280399);
                }

            }
        }
    }
}
