/*
 * Receives rename results bound to CloudFileOperationHelper. Failures are ignored. Success logs a
 * statistics event and sends code 1 to the view while its activity is alive, then passes on the
 * old path, new path and new name when data is present.
 */
package com.cyviren.compass.files.containerimpl.bottombar;

import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.util.receiver.ActivityResultReceiver;
import com.cyviren.compass.util.receiver.BaseResultReceiver;
import com.cyviren.compass.util.receiver.ErrorType;

public class RenameFileHelper$RenameResultReceiver extends BaseResultReceiver<CloudFileOperationHelper> {

    public RenameFileHelper$RenameResultReceiver(@NonNull CloudFileOperationHelper binder,
                                                 @NonNull Handler handler,
                                                 @Nullable ActivityResultReceiver listener) {
        super(binder, handler, listener);
    }

    @Override
    protected boolean onFailed(@NonNull CloudFileOperationHelper binder,
                               @NonNull ErrorType errorType,
                               int errno,
                               @NonNull Bundle extra) {
        // Neither the base handler nor the view is called, so a failed rename shows nothing here.
        return false;
    }

    @Override
    protected void onSuccess(@NonNull CloudFileOperationHelper binder, @Nullable Bundle data) {
        super.onSuccess(binder, data);
        StatisticsLog.logEvent("rename_file_success");
        // optionBarView must be set before a success arrives, as it is used without a null check.
        if (binder.optionBarView.getViewActivity() != null
                && !binder.optionBarView.getViewActivity().isFinishing()) {
            binder.optionBarView.onRenameSuccess(1);
        }
        // This path callback is not guarded by the activity check above; missing keys are passed
        // on as null.
        if (data != null) {
            String oldPath = data.getString("rename_oldPath");
            String newPath = data.getString("rename_newPath");
            String newName = data.getString("rename_newFileName");
            binder.optionBarView.onRenameSuccess(oldPath, newPath, newName);
        }
    }

}
