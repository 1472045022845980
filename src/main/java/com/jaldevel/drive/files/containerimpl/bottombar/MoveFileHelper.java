/*
 * Reports move job results back to an option bar view. MoveFileHelper only holds that view, while
 * MoveResultReceiver receives the job callbacks for a helper instance. When the view's activity is
 * present and not finishing, the receiver calls onMoveFinished with 1 on success, 3 on an
 * operating callback with empty data, and 2 on failure for any error code except 31401. It also
 * logs a success event, and on failure an event with the error code and the affected file count.
 */
package com.jaldevel.drive.files.containerimpl.bottombar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.jaldevel.drive.containerimpl.bottombar.IOptionBarView;
import com.jaldevel.drive.files.ui.cloudfile.FileManagerProgressActivity;
import com.jaldevel.drive.statistics.JaldevelStatisticsLog;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.util.receiver.ActivityResultReceiver;
import com.jaldevel.drive.util.receiver.BaseResultReceiver;
import com.jaldevel.drive.util.receiver.ErrorType;

/**
 * 移动文件工具类
 */

public class MoveFileHelper {
    private IOptionBarView optionBarView;

    public MoveFileHelper(IOptionBarView optionBarView) {
        this.optionBarView = optionBarView;
    }

    /**
     * Unlike the copy receiver, optionBarView is used without a null check, so the constructor
     * takes it before any callback can arrive.
     */
    public static class MoveResultReceiver extends BaseResultReceiver<MoveFileHelper> {
        public MoveResultReceiver(MoveFileHelper outerClass, Handler handler,
                  ActivityResultReceiver resultReceiver) {
            super(outerClass, handler, resultReceiver);
        }

        @Override
        protected void onSuccess(MoveFileHelper outerClass, Bundle resultData) {
            super.onSuccess(outerClass, resultData);
            // Logged before the activity check, so a success is counted even when the screen is
            // gone.
            JaldevelStatisticsLog.logEvent("move_file_success");
            if (outerClass.optionBarView.getViewActivity() != null
                    && !outerClass.optionBarView.getViewActivity().isFinishing()) {
                outerClass.optionBarView.onMoveFinished(1);
            }
        }

        @Override
        protected void onOperating(MoveFileHelper outerClass, Bundle resultData) {
            super.onOperating(outerClass, resultData);
            // Only a null or empty bundle triggers the hand-off; an operating callback with data
            // does nothing beyond the base class. The progress screen opens with task type 0,
            // where the copy receiver uses 5.
            if (resultData == null || resultData.isEmpty()) {
                if (outerClass.optionBarView.getViewActivity() != null
                        && !outerClass.optionBarView.getViewActivity().isFinishing()) {
                    outerClass.optionBarView.onMoveFinished(3);
                }
                if (outerClass.optionBarView.getViewActivity() != null) {
                    Intent intent = new Intent(outerClass.optionBarView.getViewActivity(),
                            FileManagerProgressActivity.class);
                    intent.putExtra("extra_file_manager_task_type",
                            0);
                    outerClass.optionBarView.getViewActivity().startActivity(intent);
                }
            }
        }

        @Override
        protected boolean onFailed(MoveFileHelper outerClass, ErrorType errorType, int errorCode,
                                   Bundle resultData) {
            if (outerClass.optionBarView.getViewActivity() != null
                    && !outerClass.optionBarView.getViewActivity().isFinishing()) {
                // Error 31401 leaves the move animation running; every other code ends it.
                if (errorCode != 31401) {
                    // 结束移动动画
                    outerClass.optionBarView.onMoveFinished(2);
                }
            }
            if (resultData != null) {
                // The file count defaults to 0 when the bundle lacks it. With no bundle at all, no
                // failure event is logged.
                int numbers = resultData.getInt("extra_file_manager_numbers", 0);
                JaldevelStatisticsLogForMutilFields.getInstance()
                        .logEvent("move_files_failed", String.valueOf(errorCode), String.valueOf(numbers));
            }
            // Returns false directly without calling super.onFailed, unlike the copy receiver.
            return false;
        }
    }

}
