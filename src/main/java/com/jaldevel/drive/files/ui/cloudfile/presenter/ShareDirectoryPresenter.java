/*
 * Copies selected cloud files into a folder the user picks. onButtonCopy captures the selection
 * and checks a count limit. It then refuses to go on while an earlier file task has failed or is
 * still running, and otherwise opens a folder picker; the chosen folder comes back through
 * copyToDirectory, which filters the selection and calls CloudFileService.copy. Results reach
 * CopyResultReceiver, which reports to the view and opens progress or no-space screens, while
 * ErrorDialogReceiver builds error text and closes the loading dialog that copyToDirectory opened.
 * selectedPositions and mProgressDialog are shared across these calls.
 */
package com.jaldevel.drive.files.ui.cloudfile.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.jaldevel.drive.ActivityLifecycleManager;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.MoveCopyFile;
import com.jaldevel.drive.cloudfile.service.CloudFileOperation;
import com.jaldevel.drive.cloudfile.service.CloudFileService;
import com.jaldevel.drive.cloudfile.storage.task.FileTaskStatus;
import com.jaldevel.drive.files.ui.cloudfile.FileManagerDupFilesActivity;
import com.jaldevel.drive.files.ui.cloudfile.FileManagerFailedListActivity;
import com.jaldevel.drive.files.ui.cloudfile.FileManagerProgressActivity;
import com.jaldevel.drive.files.ui.localfile.selectpath.SelectFolderActivity;
import com.jaldevel.drive.kernel.android.util.file.FileUtils;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.ui.cloudfile.IShareDirectoryPresenter;
import com.jaldevel.drive.ui.manager.CommonDialogController;
import com.jaldevel.drive.ui.manager.DialogCtrListener;
import com.jaldevel.drive.ui.view.IJaldevelImageView;
import com.jaldevel.drive.ui.widget.LoadingDialog;
import com.jaldevel.drive.ui.widget.NewVersionDialog;
import com.jaldevel.drive.util.FileNameUtils;
import com.jaldevel.drive.util.receiver.ActivityResultReceiver;
import com.jaldevel.drive.util.receiver.BaseResultReceiver;
import com.jaldevel.drive.util.receiver.ErrorType;
import com.jaldevel.drive.util.receiver.FailedViewManager;
import com.jaldevel.drive.vip.strategy.NoSpaceSceneStrategyImpl;
import com.jaldevel.drive.vip.ui.BusinessGuideActivity;

import java.util.ArrayList;
import java.util.List;

public class ShareDirectoryPresenter implements IShareDirectoryPresenter {

    private static final String TAG = "ShareDirectoryPresenter";

    /**
     * Root path for the picker; it is also the one directory whose trailing separator is never
     * stripped.
     */
    private static final String DEFAULT_ROOT_PATH = "/";
    private final IJaldevelImageView view;
    /**
     * Positions of selected items in the view's list; onButtonCopy sets it only outside view mode,
     * and copyToDirectory reads it again from the view.
     */
    private List<Integer> selectedPositions;
    private final ErrorDialogReceiver errorReceiver;
    /**
     * Receives copy service results; it is built with the error receiver so that failures can be
     * turned into dialogs and the loading dialog can be hidden.
     */
    private final CopyResultReceiver copyResultReceiver;
    private boolean hasPendingCopy;

    /**
     * Loading dialog for a copy request in flight; showLoadingDialog keeps at most one showing at
     * a time.
     */
    private Dialog mProgressDialog;

    public ShareDirectoryPresenter(IJaldevelImageView view) {
        this.hasPendingCopy = false;
        this.view = view;
        this.errorReceiver = new ErrorDialogReceiver(view.getActivity());
        this.copyResultReceiver = new CopyResultReceiver(this, new Handler(), errorReceiver);
    }

    @Override
    public void onButtonCopy() {
        // In view mode the selection is not read again, so positions kept from an earlier call are
        // used; if there are none, edit mode is just cancelled.
        if (!view.isViewMode()) {
            selectedPositions = view.getSelectedItemsPosition();
        }
        if (CollectionUtils.isEmpty(selectedPositions)) {
            view.cancelEditMode();
            return;
        }

        final int limit = new FileManagerHelper().getLimit();
        // A limit of zero or less means no cap; over the cap the user is warned but may still go
        // on, and copyToDirectory later keeps only the first limit items.
        if (selectedPositions.size() > limit && limit > 0) {
            // 显示弹窗提示选择文件的个数超过限制值
            FileManagerHelper.showConfirmDialog(view.getActivity(),
                                                3, limit, new DialogCtrListener() {

                        @Override
                        public void onOkBtnClick() {
                            openFolderPicker();
                        }

                        @Override
                        public void onCancelBtnClick() {
                        }
                    });
        } else {
            openFolderPicker();
        }
    }

    /**
     * Opens the folder picker at the root path unless handleUnfinishedTasks blocks it.
     */
    private void openFolderPicker() {
        // Handle unfinished tasks first
        if (handleUnfinishedTasks()) {
            return;
        }

        CloudFile folder = new CloudFile(DEFAULT_ROOT_PATH);
        int requestCode = 103;
        SelectFolderActivity.startActivityForResult(view.getActivity(), folder,
                                                    requestCode, 101, "");
    }

    /**
     * Returns true when the copy must not start: either the failed type is nonzero, and a dialog
     * offers to view that task, or the status is "running", and only a toast is shown.
     */
    private boolean handleUnfinishedTasks() {
        FileTaskStatus taskStatus = new FileTaskStatus();
        final int statusCode = taskStatus.getFailedType();
        String status = taskStatus.getTaskStatus();
        if (statusCode != 0) {
            final CommonDialogController dialogController = new CommonDialogController();
            final Dialog unhandledDialog = dialogController.createDialog(
                    view.getActivity(), 2132280340, 2132280363,
                    2132280385, 2132279692);
            dialogController.setListener(new DialogCtrListener() {

                @Override
                public void onOkBtnClick() {
                    // Type 2 opens the duplicate-files screen; any other nonzero type opens the
                    // failed list and passes the type along. Both pass task type 5, the same value
                    // the progress screen later receives.
                    if (statusCode == 2) {
                        Intent intent = new Intent(view.getActivity(), FileManagerDupFilesActivity.class);
                        intent.putExtra("extra_task_type", 5);
                        view.getActivity().startActivity(intent);
                    } else {
                        Intent intent = new Intent(view.getActivity(), FileManagerFailedListActivity.class);
                        intent.putExtra("extra_file_manager_failed_type", statusCode);
                        intent.putExtra("extra_file_manager_task_type", 5);
                        view.getActivity().startActivity(intent);
                    }
                    // The dialog closes after the screen is started, and each button click is
                    // logged.
                    unhandledDialog.dismiss();
                    JaldevelStatisticsLogForMutilFields.getInstance()
                            .logEvent("filemanager_unhandled_task_dlg_click_view");
                }

                @Override
                public void onCancelBtnClick() {
                    unhandledDialog.dismiss();
                    JaldevelStatisticsLogForMutilFields.getInstance()
                            .logEvent("filemanager_unhandled_task_dlg_click_cancel");
                }
            });

            // Showing the dialog is logged, and returning true stops openFolderPicker before the
            // picker opens.
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("show_filemanager_unhandled_task_dlg");
            return true;
        } else if ("running".equals(status)) {
            ToastUtils.showToast(2132280364);
            return true;
        }
        return false;
    }

    /**
     * Checks the target folder, filters the selection and starts the copy; it returns early with a
     * toast when an item already sits in the target in the plain view or when the target lies
     * inside a selected folder.
     */
    @Override
    public void copyToDirectory(final String to) {
        if (TextUtils.isEmpty(to)) {
            return;
        }

        // Normalize target directory
        String toDirectory = to;
        // Strips one trailing separator, except from the root. With a slash separator, "/a/b/"
        // becomes "/a/b" and toPathTerminated becomes "/a/b/", while "/" stays "/".
        if (!DEFAULT_ROOT_PATH.equals(to) && to.endsWith(FileUtils.SEPARATOR)) {
            toDirectory = to.substring(0, to.length() - 1);
        }
        // Create directory terminator version
        final String toPathTerminated = toDirectory + FileUtils.SEPARATOR;

        // The selection is taken from the view again here, not from the value onButtonCopy stored.
        selectedPositions = view.getSelectedItemsPosition();
        if (isSelectionEmpty()) {
            return;
        }
        final int limit = new FileManagerHelper().getLimit();
        List<Integer> positions;
        // With 5 items selected and a limit of 3, only the items at the first three positions are
        // copied; subList returns a view backed by the stored list.
        if (selectedPositions.size() > limit && limit > 0) {
            positions = selectedPositions.subList(0, limit);
        } else {
            positions = selectedPositions;
        }
        // A category of zero or below counts as the plain folder view; this decides whether a
        // same-folder item aborts the copy and whether the current path is sent to the service.
        boolean currentViewIsCloudRoot = (view.getCurrentCategory() <= 0);
        ArrayList<MoveCopyFile> fileList = new ArrayList<>();
        int selections = 0;
        for (int i = 0; i < positions.size(); i++) {
            CloudFile cloudFile = view.getItem(positions.get(i));
            // Positions with no item are skipped and not counted in selections.
            if (cloudFile == null) {
                continue;
            }

            boolean isDirectory = cloudFile.isDir();
            String fromPath = getCurrentPath(cloudFile);
            String fromDirectory = FileUtils.getDirectoryPath(fromPath);

            // The source folder is normalized the same way as the target, so "/a/" and "/a"
            // compare equal.
            if (!DEFAULT_ROOT_PATH.equals(fromDirectory) && fromDirectory.endsWith(FileUtils.SEPARATOR)) {
                fromDirectory = fromDirectory.substring(0, fromDirectory.length() - 1);
            }
            // Determine if the source and destination is in the same directory and the current view in cloud root.
            if (toDirectory.equals(fromDirectory)) {
                // In the plain folder view a same-folder item aborts the whole copy; in a category
                // view it is only skipped and counted.
                if (currentViewIsCloudRoot) {
                    ToastUtils.showToast(2132279895);
                    return;
                }
                selections++;
                // 目录父目录相同不执行复制操作
                continue;
            }
            // 复制到子文件夹.
            if (isDirectory && toPathTerminated.startsWith(fromPath + FileUtils.SEPARATOR)) {
                ToastUtils.showToast(2132279897);
                return;
            }

            fileList.add(new MoveCopyFile(fromPath, cloudFile.getFileName(), null, isDirectory));
        }
        // 单层循环完毕，结果集空，那么操作失败
        if (selections == positions.size()) {
            ToastUtils.showToast(2132279895);
            return;
        }
        // The loading dialog opens before the request; ErrorDialogReceiver hides it on success or
        // finish.
        showLoadingDialog(2132279903);
        // The last path argument is null in category views and the current folder path in the
        // plain view; results arrive on copyResultReceiver.
        CloudFileService.copy(view.getActivity().getApplicationContext(), copyResultReceiver, fileList, toDirectory,
                              view.getCurrentCategory() > 0 ? null : view.getCurrentPath(), CloudFileOperation.OPERATION_COPY, "");
    }

    /**
     * Builds an item's full path by joining its parent path and its name.
     */
    private String getCurrentPath(CloudFile cloudFile) {
        String filename = cloudFile.getFileName();
        return FileNameUtils.joinPath(cloudFile.getFilePath(), filename);
    }

    private boolean isSelectionEmpty() {
        return selectedPositions == null || selectedPositions.isEmpty();
    }

    /**
     * Does nothing while a dialog is already showing, so repeated requests keep a single dialog.
     */
    private void showLoadingDialog(final int stringId) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }
        mProgressDialog = LoadingDialog.show(view.getActivity(), view.getActivity().getString(stringId));
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for back consumes the key, so back cannot close the dialog; it
                // closes only through dismissLoadingDialog.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    /**
     * Any exception raised while dismissing is logged instead of thrown to the caller.
     */
    private void dismissLoadingDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            DebugLog.e(TAG, e.getMessage(), e);
        } catch (Exception e) { // NOSONAR
            DebugLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Static, so it holds no implicit reference to the presenter; each callback instead receives
     * the presenter as a parameter.
     */
    private static class CopyResultReceiver extends BaseResultReceiver<ShareDirectoryPresenter> {

        public CopyResultReceiver(ShareDirectoryPresenter fileOperationPresenter,
                Handler handler, ActivityResultReceiver errorReceiver) {

            super(fileOperationPresenter, handler, errorReceiver);
        }

        /**
         * Returns true when it has dealt with the failure itself, which skips the base handling;
         * otherwise it ends in the base class's onFailed.
         */
        @Override
        protected boolean onFailed(ShareDirectoryPresenter presenter, ErrorType errorType, int resultCode,
                Bundle resultData) {

            if (null == presenter.view) {
                return super.onFailed(presenter, errorType, resultCode, resultData);
            }

            Activity activity = presenter.view.getActivity();

            // 处理空间不足的错误
            if (resultCode == -32 || resultCode == -10) {
                // 已经在fileManagerProgressActivity?
                Activity currentActivity = ActivityLifecycleManager.getTopActivity();
                // If the progress or business guide screen is already on top, the failure is
                // swallowed so a second screen is not stacked on it.
                if (currentActivity instanceof FileManagerProgressActivity || currentActivity instanceof BusinessGuideActivity) {
                    return true;
                }

                if (activity != null && !activity.isFinishing()) {
                    // The no-space screen opens only for a live activity; with no activity or a
                    // finishing one, control falls through to the generic handling below.
                    new NoSpaceSceneStrategyImpl(10015, 10019).show(activity, null);
                    return true;
                }
            }

            // Any nonzero code tells the view the operation failed, as value 2, before the base
            // class reports the error.
            if (resultCode != 0 && activity != null && !activity.isFinishing()) {
                presenter.view.onMoveFinished(2);
            }

            return super.onFailed(presenter, errorType, resultCode, resultData);
        }

        @Override
        protected void onSuccess(ShareDirectoryPresenter presenter, Bundle resultData) {
            // Base handling runs first; the view is then told of success with value 1, but only
            // while its activity is alive.
            super.onSuccess(presenter, resultData);

            if (null == presenter.view) {
                return;
            }

            Activity activity = presenter.view.getActivity();
            if (activity != null && !activity.isFinishing()) {
                presenter.view.onMoveFinished(1);
            }

        }

        @Override
        protected void onOperating(ShareDirectoryPresenter presenter, Bundle resultData) {
            super.onOperating(presenter, resultData);
            if (null == presenter.view) {
                return;
            }

            // An empty or missing bundle gives the view value 3 and opens the progress screen with
            // task type 5; a bundle with data gets only the base handling.
            if (resultData == null || resultData.isEmpty()) {
                Activity activity = presenter.view.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    presenter.view.onMoveFinished(3);
                }

                // 显示进度条
                if (activity != null) {
                    // Started whenever the activity is not null, even if it is finishing.
                    Intent intent = new Intent(activity, FileManagerProgressActivity.class);
                    intent.putExtra("extra_file_manager_task_type", 5);
                    activity.startActivity(intent);
                }
            }
        }

    }

    /**
     * Not static, so it can reach the presenter's dismissLoadingDialog through
     * ShareDirectoryPresenter.this.
     */
    private class ErrorDialogReceiver extends ActivityResultReceiver {

        public ErrorDialogReceiver(Activity activity) {
            super(activity);
        }

        @Override
        protected void fillDialogButtons(Activity activity, FailedViewManager mFailureInfoMgr) {
            // Adds a default item and then two dialog layouts, registered under codes 31075 and
            // -2.
            mFailureInfoMgr.addItem(new FailedViewManager.FailedViewItem());

            NewVersionDialog.Builder build = new NewVersionDialog.Builder(activity);
            build.setSingleTextRes(2132280365);
            mFailureInfoMgr.addButton(31075,
                                      new FailedViewManager.FailedViewItem(build));

            build = new NewVersionDialog.Builder(activity);
            build.setTitleRes(2132279899).setConfirmTextRes(2132280687);
            mFailureInfoMgr.addButton(-2, new FailedViewManager.FailedViewItem(build));
        }

        @Override
        protected void hideLoadingDialog() {
            ShareDirectoryPresenter.this.dismissLoadingDialog();
        }

        @Override
        protected String getErrorMessage(ErrorType errorType, int errorCode, Bundle resultData, Activity activity) {
            // Picks the message in order: network errors first, then codes 3, 111 and 31075, and
            // generic text for zero or any other code.
            if (errorType == ErrorType.NETWORK_ERROR) {
                return activity.getString(2132280952);
            }

            if (errorCode != 0) {
                if (errorCode == 3) {
                    // Code 3 formats its text with an integer from the result bundle, which falls
                    // back to 2000 when the bundle or key is absent.
                    int errorCodeVal = 2000;
                    if (resultData != null) {
                        errorCodeVal =
                                resultData.getInt("com.jaldevel.drive.RESULT_FAILED", 2000);
                    }
                    return activity.getString(2132280342, errorCodeVal);
                }

                if (errorCode == 111) {
                    return activity.getString(2132280364);
                } else if (errorCode == 31075) {
                    return FileManagerHelper.getDialogMessage(activity, 3);
                }
            }
            return activity.getString(2132279896);
        }

        @Override
        protected void onSuccess2(Bundle resultData) {
            super.onSuccess2(resultData);
            // Both success and finish hide the loading dialog, so the dialog does not stay on
            // screen after either callback.
            hideLoadingDialog();
        }

        @Override
        protected void onFinished(Bundle resultData) {
            super.onFinished(resultData);
            hideLoadingDialog();

            // The success toast appears only when the bundle holds a result string that
            // CloudFileService.isSuccessResult accepts.
            if (resultData != null && !resultData.isEmpty()) {
                String result = resultData.getString("com.jaldevel.drive.RESULT");
                if (CloudFileService.isSuccessResult(result)) {
                    ToastUtils.showToast(2132280673);
                }
            }

        }
    }


}
