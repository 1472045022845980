/*
 * Groups two receivers for rename jobs. RenameResultReceiver is bound to a
 * CloudFileOperationHelper and pushes the outcome to that helper's option bar view.
 * RenameActivityReceiver works against an activity and chooses the failure message, the dialog
 * item and the toasts. On success the view first gets onRenameSuccess(1), then the old path, new
 * path and new file name from the result bundle.
 */
package com.jaldevel.drive.files.containerimpl.bottombar;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.jaldevel.drive.R;
import com.jaldevel.drive.cloudfile.service.CloudFileService;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.statistics.JaldevelStatisticsLog;
import com.jaldevel.drive.util.receiver.ActivityResultReceiver;
import com.jaldevel.drive.util.receiver.BaseResultReceiver;
import com.jaldevel.drive.util.receiver.ErrorType;
import com.jaldevel.drive.util.receiver.FailedViewManager;

/**
 * 重命名工具类
 */

public class RenameFileHelper {
    public static class RenameResultReceiver extends BaseResultReceiver<CloudFileOperationHelper> {

        public RenameResultReceiver(CloudFileOperationHelper outerClass, Handler handler,
                  ActivityResultReceiver resultReceiver) {
            super(outerClass, handler, resultReceiver);
        }
        
        @Override
        protected void onSuccess(CloudFileOperationHelper outerClass, Bundle resultData) {
            super.onSuccess(outerClass, resultData);
            JaldevelStatisticsLog.logEvent("rename_file_success");
            // optionBarView must be set on the helper before a callback arrives, since it is
            // dereferenced here without a null check.
            if (outerClass.optionBarView.getViewActivity() != null
                    && !outerClass.optionBarView.getViewActivity().isFinishing()) {
                outerClass.optionBarView.onRenameSuccess(1);
            }
            // This second call is not guarded by the activity check. Any of the three strings may
            // be null if the bundle lacks its key.
            if (resultData != null) {
                String oldPath = resultData.getString("rename_oldPath");
                String newPath = resultData.getString("rename_newPath");
                String newFileName = resultData.getString("rename_newFileName");
                outerClass.optionBarView.onRenameSuccess(oldPath, newPath, newFileName);
            }
        }
        
        @Override
        protected boolean onFailed(CloudFileOperationHelper outerClass, ErrorType errorType, int errorCode,
                                   Bundle resultData) {
            // Returns false without calling super.onFailed, so nothing is pushed to the view on
            // failure.
            return false;
        }

    }

    public static class RenameActivityReceiver extends ActivityResultReceiver {

        public RenameActivityReceiver(Activity activity) {
            super(activity);
        }

        @Override
        protected void handleResultDialog(Activity activity, FailedViewManager dialogManager) {
            // Adds a single default item to the failure dialog.
            dialogManager.addItem(new FailedViewManager.FailedViewItem());
        }

        @Override
        protected String getErrorMessage(ErrorType errorType, int errorCode, Bundle resultData, Activity activity) {
            // A network error takes priority over the code. Otherwise -8 maps to the file-exists
            // text, 111 to the job network failure text, and any other code to the generic failure
            // text. For example, a non-network error with code -8 returns R.string.file_exists.
            if (errorType == ErrorType.NETWORK_ERROR) {
                return activity.getString(R.string.network_operator_toast);
            } else {
                if (-8 == errorCode) {
                    return activity.getString(R.string.file_exists);
                }
                if (errorCode == 111) {
                    return activity.getString(R.string.job_network_failed);
                }
                return activity.getString(R.string.operator_failed);
            }
        }

        @Override
        protected void showSuccessToast(Bundle resultData) {
            super.showSuccessToast(resultData);
            ToastUtils.showShortToast(getActivity().getApplicationContext(), R.string.rename_success);
        }

        @Override
        protected void showResultToast(Bundle resultData) {
            super.showResultToast(resultData);
            // With no bundle only the base toast runs. With a bundle,
            // CloudFileService.shouldShowResultToast decides from the RESULT string whether to
            // also show the cloud_vas_photo_count_max_tip toast.
            if (resultData == null) {
                return;
            }
            String result = resultData.getString("com.jaldevel.drive.RESULT");
            if (CloudFileService.shouldShowResultToast(result)) {
                ToastUtils.showToast(com.jaldevel.drive.base.R.string.cloud_vas_photo_count_max_tip);
            }
        }

        @Override
        protected void onDismiss() {

        }

    }

}
