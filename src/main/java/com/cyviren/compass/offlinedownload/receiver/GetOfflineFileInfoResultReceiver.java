/*
 * Handles the reply to a query for offline download tasks, which OfflineDownloadResultReceiver
 * sends with this receiver after a task is added. On success, the query response becomes a list of
 * OfflineTask records, and a high-priority scheduler job applies them to the current account's
 * OfflineResourceDao by task id. On failure, the target view is told once. A network error gets a
 * fixed message; otherwise ErrorDialogHelper may show a dialog, and if it does not, the bare error
 * number is passed on.
 */
package com.cyviren.compass.offlinedownload.receiver;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.valnetec.drive.R;
import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.util.WeakRefResultReceiver;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.component.base.ErrorDialogHelper;
import com.cyviren.compass.offlinedownload.module.OfflineTask;
import com.cyviren.compass.offlinedownload.module.QueryRestTaskListResponse;
import com.cyviren.compass.offlinedownload.resource.OfflineResourceDao;
import com.cyviren.compass.offlinerest.RestTaskServiceLauncher;
import com.cyviren.compass.ui.view.IView;

import java.util.ArrayList;

public class GetOfflineFileInfoResultReceiver extends WeakRefResultReceiver<IView> {
    private static final String TAG = "GetOfflineFileInfoResultReceiver";

    public GetOfflineFileInfoResultReceiver(@NonNull IView target) {
        super(target, new Handler());
    }

    @Override
    protected void onResult(@NonNull final IView target, final int resultCode, final Bundle resultData) {
        // A view that is being torn down gets nothing: no stored update and no error.
        if (target.isDestroying()) {
            return;
        }
        // Only result code 1 counts as success; every other code goes to the error branch.
        if (resultCode == 1) {
            final QueryRestTaskListResponse response = RestTaskServiceLauncher.getQueryRestTaskListResponse(resultData);
            final String account = Account.INSTANCE.getSecretKey();
            final OfflineResourceDao resourceDao = new OfflineResourceDao(account);
            final ArrayList<OfflineTask> resources = OfflineTask.fromRestTaskListResponse(response);

            // An empty result leaves nothing to store, so no job is scheduled.
            if (CollectionUtils.isEmpty(resources)) {
                return;
            }

            // The database write runs as a scheduled job rather than inline on the Handler thread
            // that delivers onResult.
            TaskSchedulerImpl.INSTANCE.submitHigh(new TimedJob("GetOfflineFileInfoResultReceiver_onResult") {
                @Override
                protected void performExecute() {
                    // 更新离线下载数据
                    resourceDao.updateByTaskId(target.getContext(), resources);
                }
            });
        } else {
            // Network failures stop here with a generic string and never reach the dialog helper.
            if (ServiceHelper.hasNetworkError(resultData)) {
                target.showError(target.getContext().getString(R.string.service_network_error));
                return;
            }
            RemoteExceptionInfo remoteExceptionInfo =
                    resultData.getParcelable("com.jaldevel.drive.ERROR_INFO");
            // This stays null when the target is neither an Activity nor a Fragment, and it is
            // passed to showErrorDialog as it is.
            Activity activity = null;
            if (target instanceof Activity) {
                activity = (Activity) target;
            } else if (target instanceof Fragment) {
                activity = ((Fragment) target).getActivity();
            }
            boolean isShowDialog = new ErrorDialogHelper().showErrorDialog(activity,
                    remoteExceptionInfo);

            // When the dialog is shown, the view is still told of the error, but with null instead
            // of a message.
            if (isShowDialog) {
                target.showError(null);
                return;
            }

            // Bundle.getInt returns 0 when the key is absent.
            final int errno = resultData.getInt("com.jaldevel.drive.ERROR");
            target.showError(errno);
        }
    }
}
