/*
 * Holds an option bar view and a progress dialog for cloud file operations, and defines
 * CopyResultReceiver, which turns copy job callbacks into calls on that view. Each callback first
 * closes the dialog. Then, if the view is set and its activity is alive, it reports a code to
 * onMoveFinished: 1 on success, 2 on failure with a nonzero error code, and 3 when onOperating
 * arrives with null or empty data. In that last case it also opens the progress screen with task
 * type 5.
 */
package com.jaldevel.drive.files.containerimpl.bottombar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.jaldevel.drive.containerimpl.bottombar.ICloudFileOperationHelper;
import com.jaldevel.drive.containerimpl.bottombar.IOptionBarView;
import com.jaldevel.drive.files.ui.cloudfile.FileManagerProgressActivity;
import com.jaldevel.drive.util.receiver.ActivityResultReceiver;
import com.jaldevel.drive.util.receiver.BaseResultReceiver;
import com.jaldevel.drive.util.receiver.ErrorType;

import java.io.Serializable;

/**
 * 网盘文件操作工具类
 */

public class CloudFileOperationHelper implements ICloudFileOperationHelper, Serializable {
    /**
     * Public because the nested receivers here and in RenameFileHelper read it from the outer
     * instance. It may be null, which the copy receiver checks for.
     */
    public IOptionBarView optionBarView;

    private Dialog mProgressDialog;

    /**
     * 结束对话框
     */
    private void dismissLoadingDialog() {
        // Does nothing if the dialog was never created or is already hidden, so callbacks may call
        // this repeatedly.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private static class CopyResultReceiver extends BaseResultReceiver<CloudFileOperationHelper> {

        public CopyResultReceiver(CloudFileOperationHelper outerClass, Handler handler,
                  ActivityResultReceiver resultReceiver) {
            super(outerClass, handler, resultReceiver);
        }
        
        @Override
        protected boolean onFailed(CloudFileOperationHelper outerClass, ErrorType errorType, int errorCode,
                                   Bundle resultData) {
            outerClass.dismissLoadingDialog();
            if (outerClass.optionBarView != null) {
                Activity activity = outerClass.optionBarView.getViewActivity();
                // An errorCode of 0 leaves the bar untouched; any other code ends it with state 2.
                if (errorCode != 0 && activity != null && !activity.isFinishing()) {
                    outerClass.optionBarView.onMoveFinished(2);
                }
            }
            return super.onFailed(outerClass, errorType, errorCode, resultData);
        }

        @Override
        protected void onSuccess(CloudFileOperationHelper outerClass, Bundle resultData) {
            super.onSuccess(outerClass, resultData);
            outerClass.dismissLoadingDialog();
            if (outerClass.optionBarView == null) {
                return;
            }
            Activity activity = outerClass.optionBarView.getViewActivity();
            if (activity != null && !activity.isFinishing()) {
                outerClass.optionBarView.onMoveFinished(1);
            }
        }

        @Override
        protected void onOperating(CloudFileOperationHelper outerClass, Bundle resultData) {
            super.onOperating(outerClass, resultData);
            outerClass.dismissLoadingDialog();
            if (outerClass.optionBarView == null) {
                return;
            }
            if (resultData == null || resultData.isEmpty()) {
                Activity activity = outerClass.optionBarView.getViewActivity();
                if (activity != null && !activity.isFinishing()) {
                    outerClass.optionBarView.onMoveFinished(3);
                }
                // The progress screen opens whenever the activity exists, even if it is finishing.
                if (activity != null) {
                    Intent intent = new Intent(activity, FileManagerProgressActivity.class);
                    intent.putExtra("extra_file_manager_task_type",
                            5);
                    activity.startActivity(intent);
                }
            }
        }

    }

}
