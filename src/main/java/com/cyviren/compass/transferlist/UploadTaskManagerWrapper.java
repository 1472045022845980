/*
 * Wraps an upload task manager, an ExcludedPathFinder built from the given secret key and access
 * token, with a flow alert confirmation and user-action recording. Queries, pausing and removal go
 * straight to the delegate. addTask posts to the main thread, where a dialog may appear. Either
 * button, or no dialog at all, leads to startUploadTask. That method queues the task, calls the
 * interceptor's onFinish when one is given, and records the upload action. A feature event is
 * logged on the calling thread right after the post.
 */
package com.cyviren.compass.transferlist;

import android.os.Handler;

import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.transfer.task.IUploadTaskManager;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.base.utils.UserActionRecordUtil;
import com.cyviren.compass.statistics.UserFeatureReporter;
import com.cyviren.compass.transfer.base.ITransferInterceptor;
import com.cyviren.compass.transfer.base.IUploadInfoGenerator;
import com.cyviren.compass.transfer.task.ExcludedPathFinder;
import com.cyviren.compass.transfer.task.IUploadProcessorFactory;
import com.cyviren.compass.transfer.task.TaskResultReceiver;
import com.cyviren.compass.transfer.task.TransferTask;
import com.cyviren.compass.ui.manager.DialogCtrListener;
import com.cyviren.compass.ui.manager.FlowAlertManager;

import java.util.List;

public class UploadTaskManagerWrapper implements IUploadTaskManager {

    /**
     * Shared by all instances and bound to the main looper, so the dialog runs on the UI thread.
     */
    private static Handler mainHandler = new Handler(BaseApplication.getInstance().getMainLooper());
    private ExcludedPathFinder delegate;

    public UploadTaskManagerWrapper(String secretKey, String accessToken) {
        delegate = new ExcludedPathFinder(secretKey, accessToken);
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
    public void removeTasks(long[] ids) {
        delegate.removeTasks(ids);
    }

    @Override
    public void addTask(IUploadInfoGenerator uploadInfoGenerator,
                        IUploadProcessorFactory processorFactory,
                        TaskResultReceiver resultReceiver,
                        ITransferInterceptor transferInterceptor) {

        // Both buttons call the same method and fire no separate callback, so the upload starts
        // whichever one is pressed.
        DialogCtrListener listener = new DialogCtrListener() {
            @Override
            public void onCancelBtnClick() {
                startUploadTask(uploadInfoGenerator, processorFactory,
                        resultReceiver, transferInterceptor);
            }

            @Override
            public void onOkBtnClick() {
                startUploadTask(uploadInfoGenerator, processorFactory,
                        resultReceiver, transferInterceptor);
            }
        };

        // Because the work is posted, addTask returns before the delegate receives the task.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog needs both the flow alert manager's approval and a connected network.
                // Otherwise the upload starts at once.
                if (FlowAlertManager.getInstance().canShowFlowAlert()
                        && NetworkUtils.isNetworkConnected(BaseApplication.getInstance())) {
                    // 首先判断上传是否有二次确认的必要
                    FlowAlertManager.getInstance().showUploadFlowExpandAlert(listener);
                } else {
                    startUploadTask(uploadInfoGenerator, processorFactory, resultReceiver, transferInterceptor);
                }
            }
        });
        // Logged on every addTask call, before the posted runnable or any dialog choice has run,
        // since it sits outside the runnable.
        new UserFeatureReporter("user_feature_add_upload_task").logAll();
    }

    /**
     * Runs on the main thread, from the posted runnable or a dialog button. A null interceptor is
     * still passed to the delegate and only skips onFinish.
     */
    private void startUploadTask(IUploadInfoGenerator uploadInfoGenerator,
                                 IUploadProcessorFactory processorFactory,
                                 TaskResultReceiver resultReceiver, ITransferInterceptor transferInterceptor) {
        delegate.addTask(uploadInfoGenerator, processorFactory,
                resultReceiver, transferInterceptor);
        // onFinish fires only after the delegate's addTask call returns.
        if (transferInterceptor != null) {
            transferInterceptor.onFinish();
        }
        // Recorded once per task, after onFinish.
        UserActionRecordUtil.Companion.recordUploadTask();
    }

}
