/*
 * Routes the results of a move task to the option bar view and to statistics logging. On failure
 * it reports code 2 to onMoveFinished unless errno is 31401, then logs the errno and file count. A
 * running task with no extras reports 3 and opens the progress screen with task type 0, and
 * success logs an event and reports 1. Each onMoveFinished call is skipped when the view's
 * activity is null or finishing.
 */
package com.cyviren.compass.files.containerimpl.bottombar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyviren.compass.containerimpl.bottombar.IOptionBarView;
import com.cyviren.compass.files.ui.cloudfile.FileManagerProgressActivity;
import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.util.receiver.ActivityResultReceiver;
import com.cyviren.compass.util.receiver.BaseResultReceiver;
import com.cyviren.compass.util.receiver.ErrorType;

/**
 * Move result callbacks. Unlike the copy receiver, optionBarView is used without a null check, so
 * the constructor takes it before any result can arrive.
 */
public class MoveFileHelper {

    private IOptionBarView optionBarView;

    public MoveFileHelper(@NonNull IOptionBarView optionBarView) {
        this.optionBarView = optionBarView;
    }

    public static class MoveResultReceiver extends BaseResultReceiver<MoveFileHelper> {

        public MoveResultReceiver(@NonNull MoveFileHelper binder,
                                  @NonNull Handler handler,
                                  @Nullable ActivityResultReceiver listener) {
            super(binder, handler, listener);
        }

        @Override
        protected boolean onFailed(@NonNull MoveFileHelper binder,
                                   @NonNull ErrorType errorType, int errno, @NonNull Bundle extra) {
            // errno 31401 suppresses only the view report; the statistics event below is still
            // logged.
            if (binder.optionBarView.getViewActivity() != null
                    && !binder.optionBarView.getViewActivity().isFinishing() &&
                    errno != 31401) {
                binder.optionBarView.onMoveFinished(2);
            }
            if (extra != null) {
                // The file count defaults to 0; both values are logged as strings, e.g. errno 5
                // with 12 files logs "5" and "12".
                int totalNumbers = extra.getInt("extra_file_manager_numbers", 0);
                StatisticsLogForMutilFields.getInstance()
                        .logEvent("move_files_failed", String.valueOf(errno),
                                String.valueOf(totalNumbers));
            }
            // Always false, and super.onFailed is never called, unlike the copy receiver, which
            // returns the base result.
            return false;
        }

        @Override
        protected void onOperating(@NonNull MoveFileHelper binder, @Nullable Bundle extras) {
            super.onOperating(binder, extras);
            if (extras == null || extras.isEmpty()) {
                if (binder.optionBarView.getViewActivity() != null
                        && !binder.optionBarView.getViewActivity().isFinishing()) {
                    binder.optionBarView.onMoveFinished(3);
                }
                // The progress screen opens whenever an activity exists, even one that is
                // finishing.
                if (binder.optionBarView.getViewActivity() != null) {
                    Intent progressIntent = new Intent(binder.optionBarView.getViewActivity(), FileManagerProgressActivity.class);
                    progressIntent.putExtra("extra_file_manager_task_type", 0);
                    binder.optionBarView.getViewActivity().startActivity(progressIntent);
                }

            }
        }

        @Override
        protected void onSuccess(@NonNull MoveFileHelper binder, @Nullable Bundle data) {
            super.onSuccess(binder, data);
            // Logged before the activity check, so a success is counted even when no UI is
            // updated.
            StatisticsLog.logEvent("move_file_success");
            if (binder.optionBarView.getViewActivity() != null
                    && !binder.optionBarView.getViewActivity().isFinishing()) {
                binder.optionBarView.onMoveFinished(1);
            }
        }
    }
}
