/*
 * Handles the reply to adding an offline download task. On success, it first asks for that task's
 * current state through the GetOfflineFileInfoResultReceiver supplied at construction. It then
 * stores the task locally as DOWNLOADING on a new thread, and that same thread starts progress
 * polling once the insert returns. It also records whether the server reported a rapid download
 * and flags the transfer list for refresh. Failures follow the same order as the query receiver:
 * network message, then error dialog, then error number. Here the number is sent together with any
 * server alert message.
 */
package com.cyviren.compass.offlinedownload.receiver;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.valnetec.drive.R;
import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo;
import com.jaldevel.drive.util.WeakRefResultReceiver;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.component.base.ErrorDialogHelper;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.offlinedownload.module.AddRestTaskResponse;
import com.cyviren.compass.offlinedownload.module.OfflineResourceEnum;
import com.cyviren.compass.offlinedownload.module.OfflineTask;
import com.cyviren.compass.offlinedownload.presenter.RestTaskProgressQueryPolling;
import com.cyviren.compass.offlinedownload.resource.OfflineResourceDao;
import com.cyviren.compass.offlinerest.RestTaskServiceLauncher;
import com.cyviren.compass.transfer.transmitter.TransmitterManager;
import com.cyviren.compass.ui.view.IView;

import java.util.ArrayList;

public class OfflineDownloadResultReceiver extends WeakRefResultReceiver<IView> {

    private static final String TAG = "OfflineDownloadResultReceiver";

    /**
     * Shared receiver for the follow-up state query; it is passed to queryRestTasks for every
     * successful add.
     */
    private final GetOfflineFileInfoResultReceiver mGetOfflineFileInfoResultReceiver;

    /**
     * Rewritten on each successful result: true only when the response's rapidDownload equals 1.
     */
    private boolean mIsRapidDownload;

    public OfflineDownloadResultReceiver(IView target,
                                         GetOfflineFileInfoResultReceiver resultReceiver) {
        super(target, new Handler());
        this.mGetOfflineFileInfoResultReceiver = resultReceiver;
    }

    /**
     * Wraps the single task id in a list because queryRestTasks takes a list of ids; the query
     * result comes back in mGetOfflineFileInfoResultReceiver.
     */
    private void getOfflineFileInfo(final IView target, final String taskId) {
        final ArrayList<String> taskIds = new ArrayList<>(1);
        taskIds.add(taskId);
        RestTaskServiceLauncher.queryRestTasks(target.getContext(),
                mGetOfflineFileInfoResultReceiver, taskIds);
    }

    @Override
    protected void onResult(@NonNull final IView target, final int resultCode, final Bundle resultData) {
        if (resultCode == 1) {
            AddRestTaskResponse response = RestTaskServiceLauncher.getAddRestTaskResponse(resultData);
            // 查询离线下载态
            getOfflineFileInfo(target, response.taskId);
            // The local row is keyed to the current account, like the update done later by the
            // query receiver.
            String account = Account.INSTANCE.getSecretKey();
            final OfflineResourceDao dao = new OfflineResourceDao(account);
            final OfflineTask task = OfflineTask.fromAddRestTaskResponse(response);
            // The status is forced to DOWNLOADING whatever the response held, so the new row
            // always starts in that state.
            task.status = OfflineResourceEnum.DOWNLOADING.valueOf();
            // The insert and startPolling share one thread, so polling starts only after insert2
            // returns.
            Thread insertThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    dao.insert2(target.getContext(), task);
                    RestTaskProgressQueryPolling.getInstance().startPolling();
                }
            });
            GaeaExceptionCatcher.handlerWildThread("com.cyviren.compass.offlinedownload.receiver.OfflineDownloadResultReceiver#onResult#84");
            insertThread.start();
            mIsRapidDownload = 1 == response.rapidDownload;
            // Set on every successful add so the transfer list is rebuilt.
            TransmitterManager.getInstance().setNeedRefresh(true);
        } else {
            if (ServiceHelper.hasNetworkError(resultData)) {
                target.showError(target.getContext().getString(R.string.service_network_error));
                return;
            }
            RemoteExceptionInfo remoteExceptionInfo =
                    resultData.getParcelable("com.jaldevel.drive.ERROR_INFO");
            Activity activity = null;
            if (target instanceof Activity) {
                activity = (Activity) target;
            } else if (target instanceof Fragment) {
                // Null if the Fragment is detached; ErrorDialogHelper receives it as is.
                activity = ((Fragment) target).getActivity();
            }
            boolean isShowDialog = new ErrorDialogHelper().showErrorDialog(activity,
                    remoteExceptionInfo);

            if (isShowDialog) {
                target.showError(null);
                return;
            }

            final int errno = resultData.getInt("com.jaldevel.drive.ERROR");
            // getString yields null when the server sent no alert; unlike the query receiver, both
            // values are passed to the view.
            final String message = resultData.getString("com.jaldevel.drive.server_alert_message");
            target.showError(errno, message);
        }
    }
}
