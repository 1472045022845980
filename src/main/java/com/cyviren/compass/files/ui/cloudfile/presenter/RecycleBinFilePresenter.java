/*
 * Runs recycle-bin operations for one view: deleting, restoring, clearing and listing files
 * through CloudFileTaskLauncher. Each operation gets a nested result receiver that turns task
 * callbacks into view calls, with code 1 for success, 2 for failure and 3 for in progress. Delete
 * and restore first check the operate limit from FileOverflowMessages; a longer list opens a limit
 * dialog whose OK button sends only the first limit ids, while cancel sends nothing. Delete and
 * restore failures go on to error receivers built once in the constructor, which map error types
 * and codes to messages; clear and list pass no error receiver.
 */
package com.cyviren.compass.files.ui.cloudfile.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevel.drive.cloudfile.service.CloudFileIntentHandler;
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.component.base.ErrorDialogHelper;
import com.cyviren.compass.files.ui.cloudfile.adapter.RecycleBinFileViewWrapper;
import com.cyviren.compass.files.ui.cloudfile.view.IRecycleBinFileView;
import com.cyviren.compass.log.VipPayLoggerKt;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.ui.cloudfile.IRecycleBinFilePresenter;
import com.cyviren.compass.ui.cloudfile.view.ISimpleRecycleBinFileView;
import com.cyviren.compass.ui.manager.DialogCtrListener;
import com.cyviren.compass.util.receiver.ActivityResultReceiver;
import com.cyviren.compass.util.receiver.BaseResultReceiver;
import com.cyviren.compass.util.receiver.ErrorType;
import com.cyviren.compass.util.receiver.FailedViewManager;

import task.core.android.common.base.monitor.TaskMonitor;

import java.util.ArrayList;

public class RecycleBinFilePresenter implements IRecycleBinFilePresenter {
    private IRecycleBinFileView view;
    /**
     * Both error receivers are created once, from the activity the view returns at construction
     * time, and every later delete or restore request reuses them.
     */
    private DeleteErrorReceiver errorReceiver;
    private RestoreErrorReceiver restoreErrorReceiver;

    public RecycleBinFilePresenter(IRecycleBinFileView view) {
        this.view = view;
        errorReceiver = new DeleteErrorReceiver(view.getActivity());
        restoreErrorReceiver = new RestoreErrorReceiver(view.getActivity());
    }

    /**
     * Wraps the simpler view type so that all presenter code talks to a single
     * IRecycleBinFileView.
     */
    public RecycleBinFilePresenter(ISimpleRecycleBinFileView view) {
        this(new RecycleBinFileViewWrapper(view));
    }

    @Override
    public void deleteFiles(final ArrayList<Long> fileIds, final int type) {
        // A null list returns silently, with no dialog and no statistics event.
        if (fileIds == null) {
            return;
        }

        // Only TYPE_TWO deletes consult the running-task check; other types are sent even while a
        // task runs. When isTaskRunning returns true it has already shown a toast.
        if (type == CloudFileIntentHandler.TYPE_TWO && isTaskRunning()) {
            return;
        }

        // A limit of zero or less turns the cap off. Example: with limit 500 and 620 ids the
        // dialog appears, OK sends ids 0 to 499, and the other 120 are not sent.
        final int limit = new FileOverflowMessages().getOperateLimit();
        if (limit > 0 && fileIds.size() > limit) {
            FileOverflowMessages.showLimitDialog(view.getActivity(), 0, limit, new DialogCtrListener() {
                @Override
                public void onOkBtnClick() {
                    // subList is a view backed by fileIds, so its items are copied into a new
                    // ArrayList, which is the type the launcher takes.
                    ArrayList<Long> tmpFileIds = new ArrayList<Long>();
                    tmpFileIds.addAll(fileIds.subList(0, limit));
                    sendDeleteRequest(tmpFileIds,
                            type);
                }

                @Override
                public void onCancelBtnClick() {
                }
            });
            // 收藏：单次删除回收站文件数量超过上限，出现弹窗
            StatisticsLogForMutilFields.getInstance().logEvent("delete_recycle_bin_more_than_limit");
        } else {
            sendDeleteRequest(fileIds, type);
            // 收藏：单次删除回收站文件数量未超过上限
            StatisticsLogForMutilFields.getInstance().logEvent("delete_recycle_bin_less_than_limit");
        }
    }

    private void sendDeleteRequest(ArrayList<Long> fileIds, int type) {
        //收藏：在某数量区间彻底删除回收站文件
        StatisticsLogForMutilFields.getInstance().logEvent("recycle_bin_delete_files_count",
                getCountRange(fileIds.size()));
        // A fresh receiver is built for each request. The no-argument Handler binds to the calling
        // thread's Looper, so this must run on a thread that has one.
        CloudFileTaskLauncher.deleteRecycleBinFiles(view.getActivity(),
                new DeleteRecycleBinFilesReceiver(this, new Handler(),
                        errorReceiver), fileIds, type
        );
    }

    @Override
    public void restoreFiles(final ArrayList<Long> fileIds, final boolean state) {
        // Unlike delete, restore checks for a running task on every call, whatever the value of
        // state.
        if (isTaskRunning()) {
            return;
        }

        final int limit = new FileOverflowMessages().getOperateLimit();
        if (limit > 0 && fileIds.size() > limit) {
            // The second argument is 2 here and 0 for deletes. These are the same values each
            // error receiver passes to getOverflowMessage for code 31075.
            FileOverflowMessages.showLimitDialog(view.getActivity(), 2, limit, new DialogCtrListener() {

                @Override
                public void onOkBtnClick() {
                    ArrayList<Long> tmpFileIds = new ArrayList<Long>();
                    tmpFileIds.addAll(fileIds.subList(0, limit));
                    sendRestoreRequest(tmpFileIds, state);
                }

                @Override
                public void onCancelBtnClick() {

                }
            });
            //收藏：单次恢复回收站文件数量超过上限，出现弹窗
            StatisticsLogForMutilFields.getInstance().logEvent("restore_recycle_bin_more_than_limit");
        } else {
            sendRestoreRequest(fileIds, state);
            //收藏：单次恢复回收站文件数量未超过上限
            StatisticsLogForMutilFields.getInstance().logEvent("restore_recycle_bin_less_than_limit");
        }
    }

    /**
     * Reports delete progress to the view and routes unhandled failures to errorReceiver through
     * the superclass.
     */
    private static class DeleteRecycleBinFilesReceiver extends BaseResultReceiver<RecycleBinFilePresenter> {

        private DeleteRecycleBinFilesReceiver(@NonNull RecycleBinFilePresenter carrier,
                                              @NonNull Handler handler,
                                              @Nullable ActivityResultReceiver errorReceiver) {
            super(carrier, handler, errorReceiver);
        }

        @Override
        protected boolean onFailed(@NonNull RecycleBinFilePresenter carrier,
                                   @NonNull ErrorType type,
                                   int errorCode,
                                   @NonNull Bundle resultData) {
            // The view hears of the failure before ErrorDialogHelper runs, so its state is reset
            // even when the helper consumes the error code.
            carrier.view.onDeleteFilesFinished(2);
            // When the helper handles the code, returning true skips the failure statistics and
            // the superclass, so errorReceiver shows no message.
            if (new ErrorDialogHelper().handleErrorCode(carrier.view.getActivity(), errorCode, 352)) {
                return true;
            }
            // Defaults to 0 when the result bundle has no count.
            int failedNum = resultData.getInt(
                    "extra_file_manager_numbers", 0);
            StatisticsLogForMutilFields.getInstance().logEvent("delete_recycle_bin_files_failed",
                    String.valueOf(errorCode), String.valueOf(failedNum));
            return super.onFailed(carrier, type, errorCode, resultData);
        }

        @Override
        protected void onOperating(@NonNull RecycleBinFilePresenter carrier, @Nullable Bundle resultData) {
            super.onOperating(carrier, resultData);
            // The view is told first; the progress dialog is shown only while the view still has
            // an activity.
            carrier.view.onDeleteFilesFinished(3);
            if (carrier.view.getActivity() != null) {
                carrier.view.showDeleteProgressDialog();
            }
        }

        @Override
        protected void onSuccess(@NonNull RecycleBinFilePresenter carrier, @Nullable Bundle resultData) {
            super.onSuccess(carrier, resultData);
            carrier.view.onDeleteFilesFinished(1);
        }
    }

    /**
     * Passes the int stored under the RESULT key, 0 when absent, to the view together with the
     * state code for every callback.
     */
    private static class GetRecycleBinFilesReceiver extends BaseResultReceiver<RecycleBinFilePresenter> {
        private GetRecycleBinFilesReceiver(@NonNull RecycleBinFilePresenter carrier,
                                           @NonNull Handler handler,
                                           @Nullable ActivityResultReceiver errorReceiver) {
            super(carrier, handler, errorReceiver);
        }

        @Override
        protected boolean onFailed(@NonNull RecycleBinFilePresenter carrier,
                                   @NonNull ErrorType type,
                                   int errorCode,
                                   @NonNull Bundle resultData) {
            int result = resultData.getInt("com.jaldevel.drive.RESULT", 0);
            carrier.view.onGetFilesFinished(2, result);
            return super.onFailed(carrier, type, errorCode, resultData);
        }

        @Override
        protected void onOperating(@NonNull RecycleBinFilePresenter carrier, @Nullable Bundle resultData) {
            super.onOperating(carrier, resultData);
            int result = resultData.getInt("com.jaldevel.drive.RESULT", 0);
            carrier.view.onGetFilesFinished(3, result);
        }

        @Override
        protected void onSuccess(@NonNull RecycleBinFilePresenter carrier, @Nullable Bundle resultData) {
            super.onSuccess(carrier, resultData);
            int result = resultData.getInt("com.jaldevel.drive.RESULT", 0);
            carrier.view.onGetFilesFinished(1, result);
        }
    }

    /**
     * Unlike the delete receiver, this one runs ErrorDialogHelper before telling the view. A code
     * the helper handles therefore never reaches onClearBinFinished(2).
     */
    private static class ClearBinReceiver extends BaseResultReceiver<RecycleBinFilePresenter> {
        private ClearBinReceiver(@NonNull RecycleBinFilePresenter carrier,
                                 @NonNull Handler handler,
                                 @Nullable ActivityResultReceiver errorReceiver) {
            super(carrier, handler, errorReceiver);
        }

        @Override
        protected boolean onFailed(@NonNull RecycleBinFilePresenter carrier,
                                   @NonNull ErrorType type,
                                   int errorCode,
                                   @NonNull Bundle resultData) {
            // The third argument is 353 here and 352 in the delete receiver.
            if (new ErrorDialogHelper().handleErrorCode(carrier.view.getActivity(), errorCode, 353)) {
                return true;
            }
            carrier.view.onClearBinFinished(2);
            return super.onFailed(carrier, type, errorCode, resultData);
        }

        @Override
        protected void onOperating(@NonNull RecycleBinFilePresenter carrier, @Nullable Bundle resultData) {
            super.onOperating(carrier, resultData);
            carrier.view.onClearBinFinished(3);
        }

        @Override
        protected void onSuccess(@NonNull RecycleBinFilePresenter carrier, @Nullable Bundle resultData) {
            super.onSuccess(carrier, resultData);
            carrier.view.onClearBinFinished(1);
        }
    }

    /**
     * Reports restore progress to the view and routes unhandled failures to restoreErrorReceiver.
     */
    private static class RestoreRecycleBinFilesReceiver extends BaseResultReceiver<RecycleBinFilePresenter> {

        private RestoreRecycleBinFilesReceiver(@NonNull RecycleBinFilePresenter carrier,
                                               @NonNull Handler handler,
                                               @Nullable ActivityResultReceiver errorReceiver) {
            super(carrier, handler, errorReceiver);
        }

        @Override
        protected boolean onFailed(@NonNull RecycleBinFilePresenter carrier,
                                   @NonNull ErrorType type,
                                   int errorCode,
                                   @NonNull Bundle resultData) {
            carrier.view.onRestoreFinished(2);
            // A network-type failure logs one extra event before the general failure event that
            // carries the code and count.
            if (type == ErrorType.NETWORK_ERROR)
            {
                // 收藏：恢复回收站文件时网络异常情况
                StatisticsLogForMutilFields.getInstance().logEvent("recycle_bin_restore_net_error");
            }
            int failedNum = resultData.getInt(
                    "extra_file_manager_numbers", 0);
            StatisticsLogForMutilFields.getInstance().logEvent("restore_recycle_bin_files_failed",
                    String.valueOf(errorCode), String.valueOf(failedNum));
            return super.onFailed(carrier, type, errorCode, resultData);
        }

        @Override
        protected void onOperating(@NonNull RecycleBinFilePresenter carrier, @Nullable Bundle resultData) {
            super.onOperating(carrier, resultData);
            carrier.view.onRestoreFinished(3);
            carrier.view.showRestoreProgressDialog();
        }

        @Override
        protected void onSuccess(@NonNull RecycleBinFilePresenter carrier, @Nullable Bundle resultData) {
            super.onSuccess(carrier, resultData);
            carrier.view.onRestoreFinished(1);
        }
    }

    /**
     * Inner class, so it holds the presenter as well as the activity it was built with.
     */
    private class DeleteErrorReceiver extends ActivityResultReceiver {

        private DeleteErrorReceiver(@NonNull Activity targetActivity) {
            super(targetActivity);
        }

        @Override
        protected String getErrorMessage(ErrorType type, int errorCode, @NonNull Bundle resultBundle,
                                         @NonNull Activity targetActivity) {
            // The error type takes precedence over the code: any network error gets the same
            // message whatever its code. Otherwise codes 111, 3 and 31075 are matched, and every
            // other code gets the fallback message.
            if (type == ErrorType.NETWORK_ERROR) {
                return targetActivity.getString(2132281074);
            }
            switch (errorCode) {
                case 111:
                    return targetActivity.getString(2132280473);
                case 3:
                    return targetActivity.getString(2132280268);
                case 31075:
                    return FileOverflowMessages.getOverflowMessage(targetActivity,
                            0);
                default:
                    return targetActivity.getString(2132280459);
            }
        }

        /**
         * Registers only a default action, so no error code gets its own handling here.
         */
        @Override
        protected void setupErrorActions(@NonNull Activity targetActivity,
                                         @NonNull FailedViewManager failedViewManager) {
            // default action for all other errors
            failedViewManager.setDefaultAction(new FailedViewManager.FailedViewAction());
        }

        /**
         * Left empty, so the base class's progress-hiding step does nothing for delete failures.
         */
        @Override
        protected void hideProgress() {

        }
    }

    /**
     * Same mapping as DeleteErrorReceiver except that overflow kind 2 is passed and the fallback
     * uses a different string id.
     */
    private class RestoreErrorReceiver extends ActivityResultReceiver {
        public RestoreErrorReceiver(@NonNull Activity targetActivity) {
            super(targetActivity);
        }

        @Override
        protected String getErrorMessage(ErrorType type, int errorCode, @NonNull Bundle resultBundle,
                                         @NonNull Activity targetActivity) {
            if (type == ErrorType.NETWORK_ERROR) {
                return targetActivity.getString(2132281074);
            } else if (errorCode == 111) {
                return targetActivity.getString(2132280473);
            } else if (errorCode == 3) {
                return targetActivity.getString(2132280268);
            } else if (errorCode == 31075) {
                return FileOverflowMessages.getOverflowMessage(targetActivity, 2);
            } else {
                return targetActivity.getString(2132280430);
            }
        }

        @Override
        protected void setupErrorActions(@NonNull Activity targetActivity,
                                         @NonNull FailedViewManager failedViewManager) {
            // default action for all other errors
            failedViewManager.setDefaultAction(new FailedViewManager.FailedViewAction());
        }

        @Override
        protected void hideProgress() {
        }
    }

    /**
     * No running-task check, no limit and no error receiver, so failures reach only
     * ClearBinReceiver and its superclass.
     */
    public void clearBin() {
        CloudFileTaskLauncher.clearRecycleBin(view.getActivity(),
                new ClearBinReceiver(this, new Handler(), null));
    }

    /**
     * Public and unguarded: the limit and running-task checks live in restoreFiles, so direct
     * callers bypass them.
     */
    public void sendRestoreRequest(ArrayList<Long> fileIds, boolean state) {
        // 收藏：在某数量区间恢复回收站文件
        StatisticsLogForMutilFields.getInstance().logEvent("recycle_bin_restore_files_count",
                getCountRange(fileIds.size()));
        CloudFileTaskLauncher.restoreRecycleBinFiles(view.getActivity(),
                new RestoreRecycleBinFilesReceiver(this, new Handler(), restoreErrorReceiver),
                fileIds, state);
        // The restoring dialog is shown right after the task is launched, before any receiver
        // callback arrives.
        view.showRestoringDialog();
        // 代理还原回收站
        VipPayLoggerKt.logVipPayEvent("premium_agent_recycle_space");
    }

    /**
     * Passes the category and the fixed value 200 to the launcher, with no error receiver.
     */
    public void loadFiles(int category) {
        CloudFileTaskLauncher.getRecycleBinFiles(view.getActivity(), category, 200,
                new GetRecycleBinFilesReceiver(this, new Handler(), null));
    }

    /**
     * Reads the state from a new TaskMonitor on each call. Only the exact string "running" counts;
     * any other value, null included, returns false without a toast.
     */
    public boolean isTaskRunning() {
        final TaskMonitor taskMonitor = new TaskMonitor();
        final String taskState = taskMonitor.getTaskState();
        if ("running".equals(taskState)) {
            ToastUtils.showToast(2132280473);
            return true;
        }
        return false;
    }

    //传入文件数量 统计对应文件数量区间
    private String getCountRange(int count) {
        // Upper bounds are inclusive. Example: 20 maps to count_0_20, 21 to count_20_50, 500 to
        // count_200_500 and 501 to count_500_0. Zero and negative counts fall into the first
        // bucket.
        String countString = null;
        if (count <= 20) {
            countString = "count_0_20";
        } else if (count > 20 && count <= 50) {
            countString = "count_20_50";
        } else if (count > 50 && count <= 100) {
            countString = "count_50_100";
        } else if (count > 100 && count <= 200) {
            countString = "count_100_200";
        } else if (count > 200 && count <= 500) {
            countString = "count_200_500";
        } else {
            countString = "count_500_0";
        }
        return countString;
    }
}
