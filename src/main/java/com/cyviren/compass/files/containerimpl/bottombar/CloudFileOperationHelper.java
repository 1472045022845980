/*
 * Serializable helper that owns a progress dialog and the option bar view that copy and rename
 * results report to. Its private copy receiver dismisses the dialog in every callback. When the
 * view and a live activity exist, it calls onMoveFinished with 1 on success, 2 on failure with a
 * nonzero errno, and 3 when the task is running with no extras. In that last case it also opens
 * the progress screen.
 */
package com.cyviren.compass.files.containerimpl.bottombar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyviren.compass.containerimpl.bottombar.ICloudFileOperationHelper;
import com.cyviren.compass.containerimpl.bottombar.IOptionBarView;
import com.cyviren.compass.files.ui.cloudfile.FileManagerProgressActivity;
import com.cyviren.compass.util.receiver.ActivityResultReceiver;
import com.cyviren.compass.util.receiver.BaseResultReceiver;
import com.cyviren.compass.util.receiver.ErrorType;

import java.io.Serializable;

public class CloudFileOperationHelper implements Serializable, ICloudFileOperationHelper {


    private Dialog progressDialog;
    /**
     * Public and also read by the rename receiver, which dereferences it without a null check,
     * while the copy receiver here tolerates null.
     */
    public IOptionBarView optionBarView;

    private static class CopyResultReceiver extends BaseResultReceiver<CloudFileOperationHelper> {

        public CopyResultReceiver(@NonNull CloudFileOperationHelper binder,
                                  @NonNull Handler handler,
                                  @Nullable ActivityResultReceiver listener) {
            super(binder, handler, listener);
        }

        @Override
        protected boolean onFailed(@NonNull CloudFileOperationHelper binder,
                                   @NonNull ErrorType errorType,
                                   int errno,
                                   @NonNull Bundle extra) {
            binder.dismissDialog();
            if (binder.optionBarView != null) {
                Activity activity = binder.optionBarView.getViewActivity();
                // An errno of 0 and a finishing activity both skip the failure report, though the
                // base handling below still runs.
                if (errno != 0 && activity != null && !activity.isFinishing()) {
                    binder.optionBarView.onMoveFinished(2);
                }
            }
            return super.onFailed(binder, errorType, errno, extra);
        }

        @Override
        protected void onOperating(@NonNull CloudFileOperationHelper binder, @Nullable Bundle extras) {
            super.onOperating(binder, extras);
            binder.dismissDialog();
            if (binder.optionBarView == null) {
                return;
            }
            // Non-empty extras only close the dialog; the report and progress screen happen only
            // when extras are null or empty.
            if (extras == null || extras.isEmpty()) {
                Activity activity = binder.optionBarView.getViewActivity();

                if (activity != null && !activity.isFinishing()) {
                    binder.optionBarView.onMoveFinished(3);
                }

                // The progress screen is started even when the activity is finishing, since only
                // null is checked here.
                if (activity != null) {
                    //打开进度界面
                    Intent progressIntent = new Intent(activity, FileManagerProgressActivity.class);
                    // The move receiver passes 0 for this same extra.
                    progressIntent.putExtra("extra_file_manager_task_type", 5);
                    activity.startActivity(progressIntent);
                }
            }
        }

        @Override
        protected void onSuccess(@NonNull CloudFileOperationHelper binder, @Nullable Bundle data) {
            super.onSuccess(binder, data);
            binder.dismissDialog();
            if (binder.optionBarView == null) {
                return;
            }

            Activity activity = binder.optionBarView.getViewActivity();

            if (activity != null && !activity.isFinishing()) {
                binder.optionBarView.onMoveFinished(1);
            }
        }
    }
    /**
     * Does nothing when no dialog is set or it is already hidden, so every callback can call it
     * unconditionally.
     */
    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
