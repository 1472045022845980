/*
 * Copies the selected cloud files into a folder the user picks. onMoveClicked, or startCopy, reads
 * the selection, may show the operate-limit dialog, checks for unhandled or running tasks, and
 * opens SelectFolderActivity. The picked path comes back through onTargetDirectorySelected to
 * copyFiles, which normalizes the path, filters the items, shows a loading dialog that the back
 * key cannot close, and launches the copy with a single shared CopyResultReceiver. That receiver
 * drives view.onMoveFinished with 1, 2 or 3, opens the progress screen and shows a storage guide
 * for two error codes. CopyErrorReceiver maps errors to messages and dismisses the loading dialog.
 */
package com.cyviren.compass.files.ui.cloudfile.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.MoveCopyFile;
import com.jaldevel.drive.cloudfile.service.CloudFileIntentHandler;
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.ActivityLifecycleManager;
import com.cyviren.compass.files.ui.cloudfile.FileManagerDupFilesActivity;
import com.cyviren.compass.files.ui.cloudfile.FileManagerFailedListActivity;
import com.cyviren.compass.files.ui.cloudfile.FileManagerProgressActivity;
import com.cyviren.compass.files.ui.localfile.selectpath.SelectFolderActivity;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.ui.cloudfile.IShareDirectoryPresenter;
import com.cyviren.compass.ui.manager.CommonDialogManager;
import com.cyviren.compass.ui.manager.DialogCtrListener;
import com.cyviren.compass.ui.view.IJaldevelImageView;
import com.cyviren.compass.ui.widget.LoadingDialog;
import com.cyviren.compass.ui.widget.NewVersionDialog;
import com.cyviren.compass.util.FilePathUtils;
import com.cyviren.compass.util.receiver.ActivityResultReceiver;
import com.cyviren.compass.util.receiver.BaseResultReceiver;
import com.cyviren.compass.util.receiver.ErrorType;
import com.cyviren.compass.util.receiver.FailedViewManager;
import com.cyviren.compass.vip.scene2.NoSpaceGuideStrategy;
import com.cyviren.compass.vip.ui.BusinessGuideActivity;

import task.core.android.common.base.monitor.TaskMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享转存位置查询列表presenter
 *
 */
public class ShareDirectoryPresenter implements IShareDirectoryPresenter {
    /**
     * Both receivers are built once in the constructor, and the same receiver object handles every
     * copy this presenter launches.
     */
    private final CopyErrorReceiver errorReceiver;
    private final IJaldevelImageView view;
    private final CopyResultReceiver copyResultReceiver;
    /**
     * Shown by showLoading and dismissed by CopyErrorReceiver through dismissLoading; showLoading
     * never opens a second one while this one is showing.
     */
    private Dialog loadingDialog;
    /**
     * Set by onMoveClicked outside view mode and overwritten from the view on every copyFiles
     * call.
     */
    private List<Integer> selectedPositions;

    public ShareDirectoryPresenter(@NonNull IJaldevelImageView view) {
        this.view = view;
        errorReceiver = new CopyErrorReceiver(view.getActivity());
        copyResultReceiver = new CopyResultReceiver(this, new Handler(), errorReceiver);
    }

    /**
     * Static nested class, so it reaches the view only through the carrier it is given.
     */
    private static class CopyResultReceiver extends BaseResultReceiver<ShareDirectoryPresenter> {
        public CopyResultReceiver(@NonNull ShareDirectoryPresenter carrier, @NonNull Handler handler,
                                  @Nullable ActivityResultReceiver errorReceiver) {
            super(carrier, handler, errorReceiver);
        }

        @Override
        protected boolean onFailed(@NonNull ShareDirectoryPresenter carrier, @NonNull ErrorType type,
                                   int errorCode, @NonNull Bundle resultBundle) {
            // 转存失败
            if (carrier.view == null) {
                // With no view, only the superclass handling runs.
                return super.onFailed(carrier, type, errorCode, resultBundle);
            }
            // For codes -32 and -10, the block below can consume the failure before the general
            // path runs.
            Activity activity = carrier.view.getActivity();
            // 容量不足 (存储空间不足结果码)
            if (errorCode == -32
                    || errorCode == -10) {
                // 如果正在{copy操作}, 则不需要再次弹出
                Activity topActivity = ActivityLifecycleManager.getTopActivity();
                // If one of these screens is already on top, the failure is consumed with no
                // further UI.
                if (topActivity instanceof FileManagerProgressActivity
                        || topActivity instanceof BusinessGuideActivity) {
                    return true;
                }

                // Otherwise the guide is shown on a live activity and the failure is consumed. A
                // null or finishing activity falls through to the general path.
                if (activity != null && !activity.isFinishing()) {
                    new NoSpaceGuideStrategy(10015, 10019).showVipGuide(
                            activity,
                            null);
                    return true;
                }
            }
            // Code 0 does not notify the view but still reaches the superclass.
            if (errorCode != 0 && activity != null
                    && !activity.isFinishing()) {
                carrier.view.onMoveFinished(2);
            }
            return super.onFailed(carrier, type, errorCode, resultBundle);
        }

        @Override
        protected void onOperating(@NonNull ShareDirectoryPresenter carrier, @Nullable Bundle resultData) {
            super.onOperating(carrier, resultData);
            if (carrier.view == null) {
                return;
            }
            // Only a null or empty bundle opens the progress screen; a non-empty one gets nothing
            // beyond the superclass.
            if (resultData == null || resultData.isEmpty()) {
                Activity activity = carrier.view.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    carrier.view.onMoveFinished(3);
                }
                if (activity != null) {
                    // The screen starts whenever an activity exists, even a finishing one, while
                    // the view callback above requires that it is not finishing.
                    Intent intent = new Intent(activity, FileManagerProgressActivity.class);
                    intent.putExtra("extra_file_manager_task_type", 5);
                    activity.startActivity(intent);
                }
            }
        }

        @Override
        protected void onSuccess(@NonNull ShareDirectoryPresenter carrier, @Nullable Bundle resultData) {
            super.onSuccess(carrier, resultData);
            if (carrier.view == null) {
                return;
            }
            Activity activity = carrier.view.getActivity();

            if (activity != null && !activity.isFinishing()) {
                carrier.view.onMoveFinished(1);
            }
        }
    }

    /**
     * Inner class, so hideProgress can call the presenter's dismissLoading.
     */
    private class CopyErrorReceiver extends ActivityResultReceiver {

        public CopyErrorReceiver(@NonNull Activity targetActivity) {
            super(targetActivity);
        }

        @Override
        protected String getErrorMessage(ErrorType type, int errorCode, @NonNull Bundle resultBundle,
                                         @NonNull Activity targetActivity) {
            // Network errors win over any code. Code 0 and unlisted codes both fall back to the
            // final message. Code 3 formats its message with the RESULT_FAILED int, using 2000
            // when the bundle lacks it.
            if (type == ErrorType.NETWORK_ERROR) {
                return targetActivity.getString(2132281074);
            }
            switch (errorCode) {
                case 0:
                    break;
                case 3:
                    return targetActivity.getString(2132280451,
                            resultBundle != null ? resultBundle.getInt(
                                    "com.jaldevel.drive.RESULT_FAILED",
                                    2000) : 2000);
                case 111:
                    return targetActivity.getString(2132280473);
                case 31075:
                    return FileOverflowMessages.getOverflowMessage(targetActivity, 3);
                default:
                    break;
            }
            return targetActivity.getString(2132279946);
        }

        /**
         * Besides the default action, code 31075 gets an overflow dialog with its own action text,
         * and code -2 gets a partial-failure dialog with content and confirm text.
         */
        @Override
        protected void setupErrorActions(@NonNull Activity targetActivity,
                                         @NonNull FailedViewManager failedViewManager) {
            // default action for all other errors
            failedViewManager.setDefaultAction(new FailedViewManager.FailedViewAction());

            // file overflow
            NewVersionDialog.Builder overflowDialogBuilder = new NewVersionDialog.Builder(targetActivity);
            overflowDialogBuilder.setActionText(2132280474);
            failedViewManager.addAction(
                    31075,
                    new FailedViewManager.FailedViewAction(overflowDialogBuilder)
            );

            // partial failed, with dialog to handle it
            NewVersionDialog.Builder partialFailedBuilder = new NewVersionDialog.Builder(targetActivity);
            partialFailedBuilder.setContent(2132279949);
            partialFailedBuilder.setConfirmText(2132280798);
            failedViewManager.addAction(
                    -2,
                    new FailedViewManager.FailedViewAction(partialFailedBuilder)    // partial failed dialog for move files
            );
        }

        @Override
        protected void hideProgress() {
            dismissLoading();
        }

        @Override
        protected void onCancelled(@Nullable Bundle resultData) {
            super.onCancelled(resultData);
            // Cancellation and every received result dismiss the loading dialog, so it cannot
            // outlive the task.
            hideProgress();
        }

        @Override
        protected void onResultReceived(@Nullable Bundle resultData) {
            super.onResultReceived(resultData);
            hideProgress();
            // A null or empty bundle stops after the dialog is hidden.
            if (resultData == null || resultData.isEmpty()) {
                return;
            }
            // RESULT is read as a String here, whereas the recycle-bin receivers read the same key
            // as an int; isNoSpaceResult decides whether an extra toast appears.
            String result = resultData.getString("com.jaldevel.drive.RESULT");
            if (CloudFileTaskLauncher.isNoSpaceResult(result)) {
                ToastUtils.showToast(2132280784);
            }
        }
    }

    /**
     * Returns before opening the picker when checkUnhandledTask has already shown a dialog or
     * toast. The picker starts at the root path "/".
     */
    private void openFolderSelector() {
        if (checkUnhandledTask()) {
            return;
        }
        SelectFolderActivity.startActivityForResult(view.getActivity(),
                new CloudFile("/"),
                103,
                101,
                "");
    }

    /**
     * Any exception thrown while dismissing is caught and ignored, so the result callbacks that
     * call this never throw from it.
     */
    private void dismissLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.getMessage();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Joins the item's folder path and file name with FilePathUtils.
     */
    private String getFullPath(CloudFile item) {
        String fileName = item.getFileName();
        return FilePathUtils.concatPath(item.getFilePath(), fileName);
    }

    /**
     * 检查当前是否有未处理的任务。
     */
    private boolean checkUnhandledTask() {
        // A nonzero task type takes precedence over the running state. The method returns true as
        // soon as the dialog is shown, before the user chooses.
        final TaskMonitor taskMonitor = new TaskMonitor();
        final int taskType = taskMonitor.getTaskType();
        final String taskState = taskMonitor.getTaskState();
        if (taskType != 0) {
            final CommonDialogManager dialogManager = new CommonDialogManager();
            final Dialog dialog = dialogManager.showDialog(view.getActivity(), 2132280449,
                    2132280472, 2132280494,
                    2132279741);
            dialogManager.setDialogCtrListener(new DialogCtrListener() {

                @Override
                public void onOkBtnClick() {
                    // Type 2 opens the duplicate-files screen; any other nonzero type opens the
                    // failed-list screen with that type. Both pass task type 5, the value the
                    // progress screen also receives.
                    if (taskType == 2) {
                        Intent intent =
                                new Intent(view.getActivity(), FileManagerDupFilesActivity.class);
                        intent.putExtra("extra_task_type", 5);
                        view.getActivity().startActivity(intent);
                    } else {
                        Intent intent =
                                new Intent(view.getActivity(), FileManagerFailedListActivity.class);
                        intent.putExtra("extra_file_manager_failed_type",
                                taskType);
                        intent.putExtra("extra_file_manager_task_type", 5);
                        view.getActivity().startActivity(intent);
                    }
                    dialog.dismiss();
                    StatisticsLogForMutilFields.getInstance().logEvent("filemanager_unhandled_task_dlg_click_view");
                }

                @Override
                public void onCancelBtnClick() {
                    dialog.dismiss();
                    StatisticsLogForMutilFields.getInstance().logEvent("filemanager_unhandled_task_dlg_click_cancel");
                }
            });
            StatisticsLogForMutilFields.getInstance().logEvent("show_filemanager_unhandled_task_dlg");
            return true;
        }

        // Reached only when no unhandled task type is set.
        if ("running".equals(taskState)) {
            ToastUtils.showToast(2132280473);
            return true;
        }
        return false;
    }

    private boolean isSelectionEmpty() {
        return selectedPositions == null || selectedPositions.isEmpty();
    }

    /**
     * A no-op while a dialog is already showing. The key listener swallows the back key, so the
     * user cannot dismiss the dialog while the copy runs.
     */
    private void showLoading(int msgId) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        loadingDialog = LoadingDialog.show(view.getActivity(), view.getActivity().getString(msgId));
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    public void copyFiles(String path) {

        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Strips one trailing separator except from the root. Example: "/a/b/" becomes realPath
        // "/a/b" and realParentPath "/a/b/", while "/" stays "/" and gives "//".
        String realPath = path;
        if (!"/".equals(path) && path.endsWith(com.jaldevel.drive.kernel.system.util.file.PathUtils.SEPARATOR)) {
            realPath = path.substring(0, path.length() - 1);
        }
        String realParentPath = realPath + com.jaldevel.drive.kernel.system.util.file.PathUtils.SEPARATOR;

        List<Integer> selectedItemsPosition = view.getSelectedItemsPosition();
        selectedPositions = selectedItemsPosition;
        // The selection is re-read from the view here, so positions kept by onMoveClicked are
        // replaced.
        if (isSelectionEmpty()) {
            return;
        }

        // Truncation to the first limit items happens here, after the limit dialog in
        // onMoveClicked. Example: limit 500 with 700 selected copies positions 0 to 499. A limit
        // of zero or less means no cap.
        int oprateLimit = new FileOverflowMessages().getOperateLimit();
        if (selectedItemsPosition.size() > oprateLimit && oprateLimit > 0) {
            selectedItemsPosition = selectedItemsPosition.subList(0, oprateLimit);
        }

        // Category zero or below is the folder-browsing mode, and this flag changes how items
        // already in the target are treated.
        boolean noRootFlag = view.getCurrentCategory() <= 0;
        ArrayList<MoveCopyFile> moveCopyFiles = new ArrayList<MoveCopyFile>();
        int samePathCount = 0;
        for (int i = 0; i < selectedItemsPosition.size(); i++) {
            CloudFile item = view.getItem(selectedItemsPosition.get(i));
            if (item == null) {
                continue;
            }
            boolean isDir = item.isDir();
            String fullPath = getFullPath(item);
            String fullParentPath = com.jaldevel.drive.kernel.system.util.file.PathUtils.getParentPath(fullPath);
            if (!"/".equals(fullParentPath)
                    && fullParentPath.endsWith(com.jaldevel.drive.kernel.system.util.file.PathUtils.SEPARATOR)) {
                fullParentPath = fullParentPath.substring(0, fullParentPath.length() - 1);
            }
            // An item already in the target folder aborts the whole copy with a toast in folder
            // mode. In other categories it is counted and skipped.
            if (realPath.equals(fullParentPath)) {
                if (noRootFlag) {
                    ToastUtils.showToast(2132279945);
                    return;
                }
                ++samePathCount;
                continue;
            }
            // Stops copying a folder into itself or into a folder below it. Example: folder "/a"
            // with target "/a/x" gives "/a/x/", which starts with "/a/", so the copy stops; target
            // "/ab" gives "/ab/", which does not, so it is allowed.
            if (isDir && realParentPath.startsWith(fullPath
                    + com.jaldevel.drive.kernel.system.util.file.PathUtils.SEPARATOR)) {
                ToastUtils.showToast(2132279947);
                return;
            }
            moveCopyFiles.add(new MoveCopyFile(fullPath, item.getFileName(), null, isDir));
        }

        // Only items skipped as already in the target are counted, so null items never trigger
        // this toast.
        if (samePathCount == selectedItemsPosition.size()) {
            ToastUtils.showToast(2132279945);
            return;
        }

        // The loading dialog opens before launch. The application context is passed, and the
        // source path is sent only in folder mode, null otherwise.
        showLoading(2132279953);
        CloudFileTaskLauncher.copyFiles(view.getActivity().getApplicationContext(),
                copyResultReceiver, moveCopyFiles,
                realPath, view.getCurrentCategory() > 0 ? null : view.getCurrentPath(),
                CloudFileIntentHandler.TYPE_TWO, "");
    }

    public void onMoveClicked() {
        // In view mode the previously kept positions are reused rather than read from the view.
        if (!view.isViewMode()) {
            selectedPositions = view.getSelectedItemsPosition();
        }

        if (CollectionUtils.isEmpty(selectedPositions)) {
            view.cancelEditMode();
            return;
        }

        // OK in the limit dialog just opens the folder picker; the list is cut down later in
        // copyFiles. Kind 3 matches the overflow message kind that CopyErrorReceiver uses.
        int oprateLimit = new FileOverflowMessages().getOperateLimit();
        if (selectedPositions.size() > oprateLimit && oprateLimit > 0) {
            FileOverflowMessages.showLimitDialog(view.getActivity(),
                    3,
                    oprateLimit, new DialogCtrListener() {

                        @Override
                        public void onOkBtnClick() {
                            openFolderSelector();
                        }

                        @Override
                        public void onCancelBtnClick() {
                        }

                    });
            return;
        }

        openFolderSelector();
    }

    /** The copy action: picks the target folder, as {@link #onMoveClicked} does. */
    public void startCopy() {
        onMoveClicked();
    }

    /** The picked target folder of a copy: copies the selection there ({@link #copyFiles}). */
    public void onTargetDirectorySelected(String path) {
        copyFiles(path);
    }
}
