/*
 * Handles the reply to a request that adds an offline download task. On result code 1, it parses
 * the new task and immediately queries that task's file info through the
 * GetOfflineFileInfoResultReceiver given at construction. It then records the task as downloading
 * on a new thread, which afterwards starts progress polling, and marks downloads as running. On
 * failure it follows the same order as the info receiver: service error text, then an error
 * dialog, then the error code together with a server alert key. Unlike that receiver, it does not
 * check whether the view is being destroyed before acting.
 */
package com.jaldevel.drive.offlinedownload.receiver;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountSession;
import com.jaldevel.drive.base.service.ServiceErrorUtils;
import com.jaldevel.drive.component.base.ErrorDialogHelper;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo;
import com.jaldevel.drive.offlinedownload.api.OfflineDownloadApi;
import com.jaldevel.drive.offlinedownload.module.AddRestTaskResponse;
import com.jaldevel.drive.offlinedownload.module.OfflineLinkUtils;
import com.jaldevel.drive.offlinedownload.module.OfflineResourceEnum;
import com.jaldevel.drive.offlinedownload.presenter.RestTaskProgressQueryPolling;
import com.jaldevel.drive.offlinedownload.storage.OfflineDataStore;
import com.jaldevel.drive.transfer.transmitter.TransmitterManager;
import com.jaldevel.drive.ui.view.IView;
import com.jaldevel.drive.util.WeakRefResultReceiver;

import java.util.ArrayList;

public class OfflineDownloadResultReceiver extends WeakRefResultReceiver<IView> {
    private static final String TAG = "OfflineDownloadResultReceiver";
    /**
     * Receives the reply to the follow-up info query, so the fetched resources are stored and
     * their errors reported through that receiver's own handling.
     */
    private final GetOfflineFileInfoResultReceiver mGetOfflineFileInfoResultReceiver;
    private boolean mIsRapidDownload;

    public OfflineDownloadResultReceiver(IView iView,
                                         GetOfflineFileInfoResultReceiver getOfflineFileInfoReceiver) {
        super(iView, new Handler());
        mGetOfflineFileInfoResultReceiver = getOfflineFileInfoReceiver;
    }

    @Override
    protected void onResult(@NonNull final IView view, int resultCode, @NonNull Bundle resultData) {
        DebugLog.d(TAG, "OfflineDownloadResultReceiver::onResult resultCode = " + resultCode);

        if (resultCode == 1) {
            AddRestTaskResponse response = OfflineDownloadApi.parseAddRestTaskResponse(resultData);
            // The info query is sent before the task is saved; the two run independently, so which
            // finishes first is not fixed.
            getOfflineFileInfo(view, response.taskId);
            String accountName = AccountSession.INSTANCE.getAccountName();
            final OfflineDataStore dataStore = new OfflineDataStore(accountName);
            final OfflineLinkUtils linkInfo = OfflineLinkUtils.buildOfflineLink(response);
            // A newly accepted task is always stored in the DOWNLOADING state.
            linkInfo.mStatus = OfflineResourceEnum.DOWNLOADING.valueOf();
            // Saving and then starting the poll on the same thread guarantees that polling begins
            // only after the task has been written.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    dataStore.saveTask(view.getContext(), linkInfo);
                    RestTaskProgressQueryPolling.getInstance().startPolling();
                }
            });

            GaeaExceptionCatcher.handlerWildThread("com.jaldevel.drive.offlinedownload.receiver.OfflineDownloadResultReceiver#onResult#84");

            thread.start();
            mIsRapidDownload = response.rapidDownload == 1;
            // The running flag is set as soon as the task is accepted, without waiting for the
            // save thread to finish.
            TransmitterManager.getInstance().setDownloadRunning(true);
        } else {
            // A service error wins over the other error details and shows the generic download
            // message.
            if (ServiceErrorUtils.isServiceError(resultData)) {
                view.showError(view.getContext().getString(R.string.download_error));
                return;
            }

            RemoteExceptionInfo remoteExceptionInfo = resultData.getParcelable("com.jaldevel.drive.ERROR_INFO");
            // The activity is resolved as the view itself, a fragment's host (possibly null), or
            // null for other view types.
            Activity activity = null;
            if (view instanceof Activity) {
                activity = (Activity) view;
            } else if (view instanceof Fragment) {
                activity = ((Fragment) view).getActivity();
            }
            // When a dialog handles the error, showError(null) is still sent, so the view gets a
            // call with no message.
            if (new ErrorDialogHelper().handleErrorDialog(activity, remoteExceptionInfo)) {
                view.showError(null);
                return;
            }

            // Both values fall back to their Bundle defaults when absent: 0 for the code and null
            // for the alert key. They are passed together to the two-argument showError.
            int errorCode = resultData.getInt("com.jaldevel.drive.ERROR");
            String alertKey = resultData.getString("com.jaldevel.drive.server_alert_message");
            DebugLog.d(TAG, "OfflineDownloadResultReceiver::onResult errno = " + errorCode);
            view.showError(errorCode, alertKey);
        }
    }

    /**
     * Wraps the single task id in a one-element list because the query API takes a list; the reply
     * goes to the info receiver, not to this one.
     */
    private void getOfflineFileInfo(@NonNull IView view, String taskId) {
        ArrayList<String> taskIds = new ArrayList<>(1);
        taskIds.add(taskId);
        OfflineDownloadApi.queryOfflineFileInfo(view.getContext(), mGetOfflineFileInfoResultReceiver, taskIds);
    }
}
