/*
 * Handles the reply to an offline task-info query. When the result code is 1, it parses the task
 * list, turns it into resource entries and saves them for the current account on a background job.
 * On any other code it reports the failure to the view in a fixed order: a service error shows a
 * generic download message, then an error dialog is tried on the view's activity, and only if that
 * declines is the raw error code shown. The constructor passes a Handler bound to the calling
 * thread's Looper to the base class.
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
import com.jaldevel.drive.common.scheduler.TaskScheduler;
import com.jaldevel.drive.component.base.ErrorDialogHelper;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.offlinedownload.api.OfflineDownloadApi;
import com.jaldevel.drive.offlinedownload.module.OfflineLinkUtils;
import com.jaldevel.drive.offlinedownload.module.QueryRestTaskListResponse;
import com.jaldevel.drive.offlinedownload.storage.OfflineDataStore;
import com.jaldevel.drive.ui.view.IView;
import com.jaldevel.drive.util.WeakRefResultReceiver;

import java.util.ArrayList;

public class GetOfflineFileInfoResultReceiver extends WeakRefResultReceiver<IView> {

    private static final String TAG = "GetOfflineFileInfoResultReceiver";

    /**
     * The no-argument Handler uses the current thread's Looper, so this receiver must be
     * constructed on a thread that has one.
     */
    public GetOfflineFileInfoResultReceiver(IView iView) {
        super(iView, new Handler());
    }

    @Override
    protected void onResult(@NonNull final IView view, int resultCode,
                            @NonNull Bundle resultData) {
        DebugLog.d(TAG, "GetOfflineFileInfoResultReceiver::onResult = " + resultCode);
        // Once the view is being destroyed, nothing is saved and no error is shown.
        if (view.isDestroying()) {
            return;
        }
        if (resultCode == 1) {
            QueryRestTaskListResponse response = OfflineDownloadApi.parseQueryRestTaskListResponse(resultData);
            final String accountName = AccountSession.INSTANCE.getAccountName();
            // dataStore and resources are final because the anonymous job below captures them.
            final OfflineDataStore dataStore = new OfflineDataStore(accountName);
            final ArrayList<OfflineLinkUtils> resources = OfflineLinkUtils.buildResourceList(response);
            DebugLog.d(TAG, "GetOfflineFileInfoResultReceiver::onResult response =" + response);
            // When buildResourceList yields no entries, handling ends quietly: nothing is stored
            // and the view is not told.
            if (CollectionUtils.isEmpty(resources)) {
                DebugLog.d(TAG, " resources == null ");
                return;
            }
            // Saving runs on the shared scheduler rather than on this callback's thread, and
            // view.getContext() is read only when the job actually executes.
            TaskScheduler.INSTANCE.submit(
                    new ArchitectureJob("GetOfflineFileInfoResultReceiver_onResult") {
                        @Override
                        protected void performExecute() {
                            dataStore.saveResources(view.getContext(), resources);
                        }
                    });
        } else {
            // A service error takes priority over every other error detail in the bundle and
            // always shows the same generic download message.
            if (ServiceErrorUtils.isServiceError(resultData)) {
                view.showError(view.getContext().getString(R.string.download_error));
                return;
            }

            RemoteExceptionInfo remoteExceptionInfo
                    = resultData.getParcelable("com.jaldevel.drive.ERROR_INFO");
            // The activity is the view itself, the fragment's host (which may be null if the
            // fragment is detached), or null for any other kind of view; handleErrorDialog
            // receives whichever results.
            Activity activity = null;
            if (view instanceof Activity) {
                activity = (Activity) view;
            } else if (view instanceof Fragment) {
                activity = ((Fragment) view).getActivity();
            }
            // If the helper handles the error with a dialog, the view still gets showError(null),
            // which carries no message of its own.
            if (new ErrorDialogHelper().handleErrorDialog(activity, remoteExceptionInfo)) {
                view.showError(null);
                return;
            }
            // This is the last fallback; Bundle.getInt returns 0 when the key is absent, so a
            // bundle without a code reports 0.
            int errorCode = resultData.getInt("com.jaldevel.drive.ERROR");
            DebugLog.d(TAG, "GetOfflineFileInfoResultReceiver::onResult errno = " + errorCode);
            view.showError(errorCode);
        }

    }
}
