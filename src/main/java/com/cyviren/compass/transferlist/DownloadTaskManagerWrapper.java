/*
 * Wraps a download task manager with permission checks, a flow alert confirmation dialog, an
 * optional toast after queuing, and user-action recording. Queries, pausing and removal go
 * straight to a DownloadTaskManager built from the account's secret key and access token. Batch
 * adds are posted to the main thread, where the flow alert manager may show a dialog. Both of its
 * buttons still queue the tasks and differ only in which callback fires. Single adds skip the
 * dialog and the toast and queue at once.
 */
package com.cyviren.compass.transferlist;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.jaldevel.drive.cloudfile.base.IDownloadable;
import com.jaldevel.drive.kernel.BaseShellApplication;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.permission.request.PermissionChecker;
import com.jaldevel.drive.transfer.task.IDownloadTaskManager;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.JaldevelApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.ads.AdManager;
import com.cyviren.compass.base.utils.UserActionRecordUtil;
import com.cyviren.compass.base.utils.WifiOnlySetting;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.transfer.task.DownloadTaskManager;
import com.cyviren.compass.transfer.task.IDownloadProcessorFactory;
import com.cyviren.compass.transfer.task.ITaskStateCallback;
import com.cyviren.compass.transfer.task.TaskResultReceiver;
import com.cyviren.compass.transfer.task.TransferTask;
import com.cyviren.compass.ui.manager.DialogCtrListener;
import com.cyviren.compass.ui.manager.FlowAlertManager;
import com.cyviren.compass.util.toast.UploadToastKt;
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter;

import java.util.List;

public class DownloadTaskManagerWrapper implements IDownloadTaskManager {

    /**
     * Shared by all instances and bound to the main looper, so dialogs and toasts run on the UI
     * thread.
     */
    private static Handler mainHandler = new Handler(BaseApplication.getInstance().getMainLooper());
    private final IDownloadTaskManager delegate;
    /**
     * May be null, and then addTask and addTasksWithCallback skip their permission check. The
     * toast ad is only shown when this is a FragmentActivity.
     */
    private Activity activity;
    /**
     * When true, startDownloadTasks shows a toast before queuing. Both shorter constructors set it
     * to true.
     */
    private boolean needConfirm;

    public DownloadTaskManagerWrapper() {
        this(null, true);
    }

    public DownloadTaskManagerWrapper(Activity activity) {
        this(activity, true);
    }

    /**
     * needConfirm is unboxed on assignment, so passing null throws here.
     */
    public DownloadTaskManagerWrapper(Activity activity, Boolean needConfirm) {
        this.activity = activity;
        this.needConfirm = needConfirm;
        // The delegate is built with the secret key and access token current at construction time.
        delegate = new DownloadTaskManager(Account.INSTANCE.getSecretKey(), Account.INSTANCE.getAccessToken());
        // Only a FragmentActivity host triggers this ad call, the same test showDownloadToast
        // uses.
        if (activity instanceof FragmentActivity) {
            AdManager.Companion.getAddDownloadToastNativeAd().showWithIvt(true);
        }
    }

    @Override
    public int getQueueSize() {
        return delegate.getQueueSize();
    }

    @Override
    public void clearTasks() {
        delegate.clearTasks();
    }

    @Override
    public int getActiveCount() {
        return delegate.getActiveCount();
    }

    @Override
    public TransferTask getTask(int taskId) {
        return delegate.getTask(taskId);
    }

    @Override
    public void pauseTasks(List<Integer> taskIds, boolean isDeleteFile) {
        delegate.pauseTasks(taskIds, isDeleteFile);
    }

    @Override
    public void addTasksWithCallback(List<? extends IDownloadable> fileInfoList,
                                     IDownloadProcessorFactory processorFactory,
                                     TaskResultReceiver resultReceiver,
                                     int requestType, ITaskStateCallback callback) {
        // A true result ends the whole request, with no dialog, no queuing and no callback.
        if (activity != null && new PermissionChecker(activity).checkPermission(11)) {
            return;
        }
        // Both buttons queue the tasks. Cancel reports onCancel and OK reports onStart, so
        // cancelling does not stop the download.
        DialogCtrListener listener = new DialogCtrListener() {
            @Override
            public void onCancelBtnClick() {
                startDownloadTasks(fileInfoList, processorFactory, resultReceiver, requestType);
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onOkBtnClick() {
                startDownloadTasks(fileInfoList, processorFactory, resultReceiver, requestType);
                if (callback != null) {
                    callback.onStart();
                }
            }
        };

        // Because the work is posted, this method returns before any task is queued.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog is offered only when the flow alert manager allows it and a network
                // is connected. Otherwise the tasks start now and onStart fires.
                if (FlowAlertManager.getInstance().canShowFlowAlert()
                        && NetworkUtils.isNetworkConnected(BaseApplication.getInstance())) {
                    // 首先判断下载是否有二次确认的必要
                    FlowAlertManager.getInstance().showDownloadFlowExpandAlert(listener);
                } else {
                    startDownloadTasks(fileInfoList, processorFactory, resultReceiver, requestType);
                    if(callback != null) {
                        callback.onStart();
                    }
                }
            }
        });
    }

    @Override
    public int getCompletedCount() {
        return delegate.getCompletedCount();
    }

    @Override
    public void removeTasks(long[] ids) {
        delegate.removeTasks(ids);
    }

    @Override
    public void addTask(IDownloadable fileInfo,
                        IDownloadProcessorFactory processorFactory,
                        TaskResultReceiver resultReceiver,
                        int downloadType) {
        if (activity != null && new PermissionChecker(activity).checkPermission(11)) {
            return;
        }

        // The single-task path bypasses the dialog and the toast and records one download action.
        delegate.addTask(fileInfo, processorFactory, resultReceiver, downloadType);
        UserActionRecordUtil.Companion.recordDownloadTask();
    }

    @Override
    public void addTaskList(List<? extends IDownloadable> fileInfoList,
                            IDownloadProcessorFactory processorFactory,
                            TaskResultReceiver resultReceiver,
                            int requestType) {
        // Unlike addTask, this check runs even when activity is null. addTasksWithCallback then
        // checks again when activity is non-null.
        if (new PermissionChecker(activity)
                .checkPermission(11)) {
            return;
        }

        // A null callback means neither onStart nor onCancel is reported.
        addTasksWithCallback(fileInfoList,
                processorFactory,
                resultReceiver,
                requestType,
                null);
    }

    /**
     * Runs on the main thread, from the posted runnable or a dialog button. It checks the
     * permission again, shows a toast when needConfirm is set, queues the whole list, and records
     * one download action per list.
     */
    private void startDownloadTasks(List<? extends IDownloadable> fileInfoList,
                                    IDownloadProcessorFactory processorFactory,
                                    TaskResultReceiver resultReceiver, int downloadType) {
        if (new PermissionChecker(activity)
                .checkPermission(11)) {
            return;
        }
        if (needConfirm) {
            // The success toast with its ad slot is shown when Wi-Fi-only is on, when Wi-Fi is
            // active, or when there is no network. For example, on a connected non-Wi-Fi network
            // with Wi-Fi-only off, the other toast is shown.
            if (WifiOnlySetting.isWifiOnly()
                    || NetworkUtils.isWifi(JaldevelApplication.getJaldevelInstance())
                    || !NetworkUtils.isNetworkConnected(BaseApplication.getInstance())) {
                showDownloadToast();
            } else {
                ToastUtils.showToast(2132282633);
            }
        }
        // The tasks are queued whichever toast was shown, or when none was.
        delegate.addTaskList(fileInfoList,
                processorFactory,
                resultReceiver,
                downloadType);
        UserActionRecordUtil.Companion.recordDownloadTask();
    }

    /**
     * Shows a toast with a string-resource message and an ad slot. The ad appears only when the
     * host is a FragmentActivity and the presenter's show(true) returns true.
     */
    private void showDownloadToast() {
        Context context = BaseShellApplication.getInstance();
        String successMessage = context
                .getResources()
                .getString(2132282631);
        UploadToastKt.showUploadToast(successMessage,
                () -> null,
                monitoredAdView -> {
                    MonitoredAdPresenter adPresenter = AdManager.Companion
                            .getAddDownloadToastNativeAd();
                    if (activity instanceof FragmentActivity && adPresenter.show(true)) {
                        // The ad view is made visible and the event is logged before the ad is
                        // laid out into it.
                        monitoredAdView.setVisibility(View.VISIBLE);
                        StatisticsReporter.logEvent("show_download_toast_ad");
                        adPresenter.showInLayout((FragmentActivity) activity, monitoredAdView, null);
                    }
                    return null;
                });
    }

}
