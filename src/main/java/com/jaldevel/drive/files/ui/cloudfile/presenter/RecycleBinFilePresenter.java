/*
 * Drives a recycle bin screen by sending list, clear, delete and restore requests through
 * CloudFileService. Each request gets a new receiver bound to this presenter and a new Handler,
 * and each receiver reports back to the view with a status code: 1 from onSuccess, 2 from onFailed
 * and 3 from onOperating. Delete and restore follow the same path: an optional running-task guard,
 * then a cap on the selection taken from FileManagerHelper, confirmed through a dialog, then
 * statistics, then the service call. Only delete and restore requests carry an error handler that
 * turns error codes into messages; list and clear pass null.
 */
package com.jaldevel.drive.files.ui.cloudfile.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.jaldevel.drive.R;
import com.jaldevel.drive.cloudfile.service.CloudFileOperation;
import com.jaldevel.drive.cloudfile.service.CloudFileService;
import com.jaldevel.drive.cloudfile.storage.config.StorageTaskStatus;
import com.jaldevel.drive.component.base.ErrorDialogHelper;
import com.jaldevel.drive.files.ui.cloudfile.adapter.RecycleBinViewAdapter;
import com.jaldevel.drive.files.ui.cloudfile.view.IRecycleBinFileView;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.log.ActionLogger;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.ui.cloudfile.IRecycleBinFilePresenter;
import com.jaldevel.drive.ui.cloudfile.view.ISimpleRecycleBinFileView;
import com.jaldevel.drive.ui.manager.DialogCtrListener;
import com.jaldevel.drive.util.receiver.ActivityResultReceiver;
import com.jaldevel.drive.util.receiver.BaseResultReceiver;
import com.jaldevel.drive.util.receiver.ErrorType;
import com.jaldevel.drive.util.receiver.FailedViewManager;

import java.util.ArrayList;

public class RecycleBinFilePresenter implements IRecycleBinFilePresenter {

    /**
     * Supplies the Activity for every service call and receives each result callback; the
     * receivers reach it through the presenter they are bound to.
     */
    private IRecycleBinFileView recycleBinView;
    /**
     * Built once in the constructor from the view's Activity and shared by every delete request
     * this presenter sends.
     */
    private DeleteErrorHandler deleteErrorHandler;
    /**
     * Built once in the constructor and shared by every restore request, in the same way as
     * deleteErrorHandler.
     */
    private RestoreErrorHandler restoreErrorHandler;

    public RecycleBinFilePresenter(IRecycleBinFileView recycleBinFileView) {
        recycleBinView = recycleBinFileView;
        deleteErrorHandler = new DeleteErrorHandler(recycleBinFileView.getActivity());
        restoreErrorHandler = new RestoreErrorHandler(recycleBinView.getActivity());
    }

    /**
     * Wraps the simpler view in RecycleBinViewAdapter so the rest of the class only deals with
     * IRecycleBinFileView.
     */
    public RecycleBinFilePresenter(ISimpleRecycleBinFileView simpleRecycleBinFileView) {
        this(new RecycleBinViewAdapter(simpleRecycleBinFileView));
    }

    /**
     * Asks for a page of at most 200 entries starting at startIndex. The receiver gets no error
     * handler, so a failure reaches the view only through onGetFilesFinished(2, position).
     */
    public void loadRecycleBinFiles(int startIndex) {
        CloudFileService.fetchRecycleBinFiles(recycleBinView.getActivity(), startIndex, 200,
                new GetRecycleBinFilesReceiver(this, new Handler(), null));
    }

    /**
     * The receiver gets no error handler; failures go through ErrorDialogHelper or
     * onClearBinFinished.
     */
    public void clearRecycleBin() {
        CloudFileService.clearRecycleBin(recycleBinView.getActivity(),
                new ClearBinReceiver(this, new Handler(), null));
    }

    @Override
    public void deleteFiles(final ArrayList<Long> fileIds, final int deleteMode) {
        // A null list returns before any dialog, statistic or request.
        if (fileIds == null) {
            return;
        }

        // The running-task check applies only to DELETE_ALL; other delete modes go ahead even
        // while a task runs. hasRunningTask shows its own toast when it returns true.
        if (deleteMode == CloudFileOperation.DELETE_ALL && hasRunningTask()) {
            return;
        }
        // The limit is read again on every call; a value of zero or less turns the cap off.
        final int FILE_LIMIT = new FileManagerHelper().getLimit();
        // 大于FILE_LIMIT的移出动作，移除前FILE_LIMIT个选中文件
        if (FILE_LIMIT > 0 && fileIds.size() > FILE_LIMIT) {
            // Example: with a limit of 100 and 150 selected ids, the dialog opens. OK deletes the
            // first 100 ids in list order, and Cancel sends nothing. The same 0 is passed to
            // getLimitMessage in DeleteErrorHandler.
            FileManagerHelper.showLimitDialog(recycleBinView.getActivity(), 0,
                    FILE_LIMIT, new DialogCtrListener() {

                        @Override
                        public void onOkBtnClick() {
                            // subList returns a List view rather than an ArrayList, so it is
                            // copied into a new ArrayList to match the parameter type of
                            // doDeleteFiles.
                            final ArrayList<Long> filesToDelete = new ArrayList<>();
                            filesToDelete.addAll(fileIds.subList(0, FILE_LIMIT));
                            doDeleteFiles(filesToDelete, deleteMode);
                        }

                        @Override
                        public void onCancelBtnClick() {

                        }
                    });

            // Logged as soon as the dialog is shown, whether the user then confirms or cancels.
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("delete_recycle_bin_more_than_limit");
        } else {
            // At or under the limit, for example 100 ids with a limit of 100, the whole list is
            // sent without a dialog.
            doDeleteFiles(fileIds, deleteMode);
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("delete_recycle_bin_less_than_limit");
        }
    }

    /**
     * Logs the size bucket, then sends the request. No dialog is shown here; the delete receiver
     * shows the progress dialog once it reports onOperating.
     */
    private void doDeleteFiles(ArrayList<Long> fileIds, int deleteMode) {
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                "recycle_bin_delete_files_count", getCountRange(fileIds.size()));
        CloudFileService.deleteRecycleBinFiles(recycleBinView.getActivity(), new DeleteRecycleBinFilesReceiver(this,
                new Handler(), deleteErrorHandler), fileIds, deleteMode);
    }

    @Override
    public void restoreFiles(final ArrayList<Long> fileIds, final boolean isManuallyRestore) {
        // Restore checks for a running task in every case, not only for a single mode. fileIds
        // must not be null, because its size is read directly below.
        if (hasRunningTask()) {
            return;
        }

        final int FILE_LIMIT = new FileManagerHelper().getLimit();
        // 大于FILE_LIMIT的移出动作，移除前FILE_LIMIT个选中文件
        if (FILE_LIMIT > 0 && fileIds.size() > FILE_LIMIT) {
            // The 2 passed here is the same value RestoreErrorHandler passes to getLimitMessage.
            FileManagerHelper.showLimitDialog(recycleBinView.getActivity(), 2,
                    FILE_LIMIT, new DialogCtrListener() {

                        @Override
                        public void onOkBtnClick() {
                            ArrayList<Long> filesToRestore = new ArrayList<>();
                            filesToRestore.addAll(fileIds.subList(0, FILE_LIMIT));
                            doRestoreFiles(filesToRestore, isManuallyRestore);
                        }

                        @Override
                        public void onCancelBtnClick() {
                        }
                    });

            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("restore_recycle_bin_more_than_limit");
        } else {
            doRestoreFiles(fileIds, isManuallyRestore);
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("restore_recycle_bin_less_than_limit");
        }
    }

    /**
     * Public, so callers can skip the limit check. The request is sent first, and the restoring
     * dialog is shown right after, without waiting for the receiver.
     */
    public void doRestoreFiles(ArrayList<Long> fileIds, boolean isManuallyRestore) {
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                "recycle_bin_restore_files_count", getCountRange(fileIds.size()));
        CloudFileService.restoreRecycleBinFiles(recycleBinView.getActivity(), new RestoreRecycleBinFilesReceiver(this,
                new Handler(), restoreErrorHandler), fileIds, isManuallyRestore);
        recycleBinView.showRestoringDialog();
        ActionLogger.logAction("premium_agent_recycle_space");
    }

    /**
     * Reads the status from a new StorageTaskStatus on each call. Only the exact string "running"
     * counts, and a null status gives false because equals is called on the literal. The toast is
     * shown here, so callers just return.
     */
    public boolean hasRunningTask() {
        final StorageTaskStatus storageTaskStatus = new StorageTaskStatus();
        final String taskStatus = storageTaskStatus.getTaskStatus();
        if ("running".equals(taskStatus)) {
            ToastUtils.showToast(R.string.task_is_running);
            return true;
        }
        return false;
    }

    /**
     * Forwards list results to the view together with the position read from
     * "com.jaldevel.drive.RESULT". The position defaults to 0 when the bundle lacks that key.
     */
    private static class GetRecycleBinFilesReceiver extends
            BaseResultReceiver<RecycleBinFilePresenter> {

        private GetRecycleBinFilesReceiver(RecycleBinFilePresenter recycleBinFilePresenter, Handler handler,
                ActivityResultReceiver receiverManager) {
            super(recycleBinFilePresenter, handler, receiverManager);
        }

        @Override
        protected boolean onFailed(RecycleBinFilePresenter recycleBinFilePresenter,
                                   ErrorType errorType, int errorNo, Bundle resultData) {
            int position = resultData.getInt("com.jaldevel.drive.RESULT", 0);
            // On failure the view is updated before super.onFailed runs, and the super result is
            // returned unchanged. The other two callbacks call super first.
            recycleBinFilePresenter.recycleBinView.onGetFilesFinished(2,
                    position);
            return super.onFailed(recycleBinFilePresenter, errorType, errorNo, resultData);
        }

        @Override
        protected void onSuccess(RecycleBinFilePresenter recycleBinFilePresenter,
                                 Bundle resultData) {
            super.onSuccess(recycleBinFilePresenter, resultData);
            int position = resultData.getInt("com.jaldevel.drive.RESULT", 0);
            recycleBinFilePresenter.recycleBinView.onGetFilesFinished(1,
                    position);
        }

        @Override
        protected void onOperating(RecycleBinFilePresenter recycleBinFilePresenter,
                                   Bundle resultData) {
            super.onOperating(recycleBinFilePresenter, resultData);
            int position = resultData.getInt("com.jaldevel.drive.RESULT", 0);
            recycleBinFilePresenter.recycleBinView.onGetFilesFinished(3,
                    position);
        }
    }

    /**
     * Maps clear results to onClearBinFinished with 1, 2 or 3; no position is read.
     */
    private static class ClearBinReceiver extends BaseResultReceiver<RecycleBinFilePresenter> {

        private ClearBinReceiver(RecycleBinFilePresenter recycleBinFilePresenter, Handler handler,
                ActivityResultReceiver receiverManager) {
            super(recycleBinFilePresenter, handler, receiverManager);
        }

        @Override
        protected boolean onFailed(RecycleBinFilePresenter recycleBinFilePresenter,
                                   ErrorType errorType, int errorNo, Bundle resultData) {
            // If ErrorDialogHelper handles the error under code 353, the method returns true at
            // once. In that case the view never gets onClearBinFinished(2) and super.onFailed is
            // skipped.
            if (new ErrorDialogHelper().handleError(recycleBinFilePresenter.recycleBinView
                    .getActivity(), errorNo, 353)) {
                return true;
            }
            recycleBinFilePresenter.recycleBinView.onClearBinFinished(2);
            return super.onFailed(recycleBinFilePresenter, errorType, errorNo, resultData);
        }

        @Override
        protected void onSuccess(RecycleBinFilePresenter recycleBinFilePresenter,
                                 Bundle resultData) {
            super.onSuccess(recycleBinFilePresenter, resultData);
            recycleBinFilePresenter.recycleBinView.onClearBinFinished(1);
        }

        @Override
        protected void onOperating(RecycleBinFilePresenter recycleBinFilePresenter,
                                   Bundle resultData) {
            super.onOperating(recycleBinFilePresenter, resultData);
            recycleBinFilePresenter.recycleBinView.onClearBinFinished(3);
        }
    }

    /**
     * Reports delete progress and outcome to the view, and on failure also logs statistics unless
     * a dialog took over.
     */
    private static class DeleteRecycleBinFilesReceiver extends
            BaseResultReceiver<RecycleBinFilePresenter> {

        private DeleteRecycleBinFilesReceiver(RecycleBinFilePresenter recycleBinFilePresenter, Handler handler,
                ActivityResultReceiver receiverManager) {
            super(recycleBinFilePresenter, handler, receiverManager);
        }

        @Override
        protected boolean onFailed(RecycleBinFilePresenter recycleBinFilePresenter,
                                   ErrorType errorType, int errorNo, Bundle resultData) {
            // The view is told of the failure before the dialog check, so it leaves the deleting
            // state even when ErrorDialogHelper takes over.
            recycleBinFilePresenter.recycleBinView.onDeleteFilesFinished(2);

            // Uses code 352 here, against 353 for clearing the bin.
            if (new ErrorDialogHelper().handleError(recycleBinFilePresenter.recycleBinView
                    .getActivity(), errorNo, 352)) {
                return true;
            }

            // The file count defaults to 0 when the key is missing. It is logged with the error
            // number only for errors the dialog helper did not take.
            int fileSize = resultData.getInt("extra_file_manager_numbers", 0);
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("delete_recycle_bin_files_failed", String.valueOf(errorNo), String.valueOf(fileSize));

            return super.onFailed(recycleBinFilePresenter, errorType, errorNo, resultData);
        }

        @Override
        protected void onSuccess(RecycleBinFilePresenter recycleBinFilePresenter,
                                 Bundle resultData) {
            super.onSuccess(recycleBinFilePresenter, resultData);
            recycleBinFilePresenter.recycleBinView.onDeleteFilesFinished(1);
        }

        @Override
        protected void onOperating(RecycleBinFilePresenter recycleBinFilePresenter,
                                   Bundle resultData) {
            super.onOperating(recycleBinFilePresenter, resultData);
            recycleBinFilePresenter.recycleBinView.onDeleteFilesFinished(3);

            // The progress dialog is shown only while the view still has an Activity; the status
            // update above runs either way.
            if (recycleBinFilePresenter.recycleBinView.getActivity() != null) {
                recycleBinFilePresenter.recycleBinView.showDeleteProgressDialog();
            }
        }
    }

    /**
     * Restore failures are never passed to ErrorDialogHelper. The view is updated first, then the
     * statistics are logged, then super.onFailed runs.
     */
    private static class RestoreRecycleBinFilesReceiver extends
            BaseResultReceiver<RecycleBinFilePresenter> {

        private RestoreRecycleBinFilesReceiver(RecycleBinFilePresenter recycleBinFilePresenter, Handler handler,
                ActivityResultReceiver receiverManager) {
            super(recycleBinFilePresenter, handler, receiverManager);
        }

        @Override
        protected boolean onFailed(RecycleBinFilePresenter recycleBinFilePresenter,
                                   ErrorType errorType, int errorNo, Bundle resultData) {
            recycleBinFilePresenter.recycleBinView.onRestoreFinished(2);

            // Network errors log one extra event on top of the generic failure event below.
            if (errorType == ErrorType.NETWORK_ERROR) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("recycle_bin_restore_net_error");
            }
            int fileSize = resultData.getInt("extra_file_manager_numbers", 0);
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("restore_recycle_bin_files_failed", String.valueOf(errorNo), String.valueOf(fileSize));
            return super.onFailed(recycleBinFilePresenter, errorType, errorNo, resultData);
        }

        @Override
        protected void onSuccess(RecycleBinFilePresenter recycleBinFilePresenter,
                                 Bundle resultData) {
            super.onSuccess(recycleBinFilePresenter, resultData);
            recycleBinFilePresenter.recycleBinView.onRestoreFinished(1);
        }

        @Override
        protected void onOperating(RecycleBinFilePresenter recycleBinFilePresenter,
                                   Bundle resultData) {
            super.onOperating(recycleBinFilePresenter, resultData);
            recycleBinFilePresenter.recycleBinView.onRestoreFinished(3);
            // Unlike the delete receiver, this shows the progress dialog without checking for an
            // Activity.
            recycleBinFilePresenter.recycleBinView.showRestoreProgressDialog();
        }
    }

    /**
     * An inner, non-static class, so each instance holds its presenter. It adds one empty
     * FailedViewItem per request and picks the failure text to display.
     */
    private class DeleteErrorHandler extends ActivityResultReceiver {

        private DeleteErrorHandler(Activity activity) {
            super(activity);
        }

        @Override
        protected void onPrepareRequest(Activity activity,
                                        FailedViewManager manager) {
            FailedViewManager.FailedViewItem item = new FailedViewManager.FailedViewItem();
            manager.add(item);
        }

        @Override
        protected String getErrorMessage(ErrorType errorType, int errorCode,
                                         Bundle resultData, Activity activity) {
            // A network error wins over any error code. After that, codes 111, 3 and 31075 get
            // their own text, and every other code falls back to the generic delete failure
            // message.
            if (errorType == ErrorType.NETWORK_ERROR) {
                return activity.getString(R.string.error_network);
            }
            switch (errorCode) {
                case 111:
                    return activity.getString(R.string.task_is_running);
                case 3:
                    return activity.getString(R.string.maximum_file_space_exceeded);
                case 31075:
                    return FileManagerHelper.getLimitMessage(activity, 0);
            }
            return activity.getString(R.string.delete_recycle_bin_files_failed);
        }

        @Override
        protected void onDismissed() {
        }
    }

    /**
     * Mirrors DeleteErrorHandler. It differs only in the value passed to getLimitMessage and in
     * the fallback message for restores.
     */
    private class RestoreErrorHandler extends ActivityResultReceiver {

        public RestoreErrorHandler(Activity activity) {
            super(activity);
        }

        @Override
        protected void onPrepareRequest(Activity activity,
                                        FailedViewManager manager) {
            FailedViewManager.FailedViewItem item = new FailedViewManager.FailedViewItem();
            manager.add(item);
        }

        @Override
        protected String getErrorMessage(ErrorType errorType, int errorCode,
                                         Bundle resultData, Activity activity) {
            // As for delete, the network check comes first, then the same three codes, then the
            // restore failure message.
            if (errorType == ErrorType.NETWORK_ERROR) {
                return activity.getString(R.string.error_network);
            }
            switch (errorCode) {
                case 111:
                    return activity.getString(R.string.task_is_running);
                case 3:
                    return activity.getString(R.string.maximum_file_space_exceeded);
                case 31075:
                    return FileManagerHelper.getLimitMessage(activity, 2);
            }
            return activity.getString(R.string.restore_recycle_bin_files_failed);
        }

        @Override
        protected void onDismissed() {

        }
    }

    /**
     * Each bucket includes its upper bound: 20 gives "count_0_20", 21 gives "count_20_50", 200
     * gives "count_100_200", and 501 gives "count_500_0". Zero and negative counts fall into the
     * first bucket.
     */
    private String getCountRange(int count) {
        if (count <= 20) {
            return "count_0_20";
        } else if (count > 20 && count <= 50) {
            return "count_20_50";
        } else if (count > 50 && count <= 100) {
            return "count_50_100";
        } else if (count > 100 && count <= 200) {
            return "count_100_200";
        } else if (count > 200 && count <= 500) {
            return "count_200_500";
        } else {
            return "count_500_0";
        }
    }
}
