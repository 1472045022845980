/*
 * Runs the edit-mode commands of a cloud file list: delete, move (including into and out of the
 * safe box), rename, share, picture edit, batch download, and directory refresh or diff. Most
 * commands first refresh the shared selectedPositions field from the view, turn those positions
 * into CloudFile rows and full paths, and check a request limit. File tasks then go to
 * CloudFileTaskLauncher together with one of the result receivers built in the constructor. Each
 * receiver reports progress back to the view and is paired with an error handler that chooses
 * error texts, failure dialogs and toasts. State carried between calls includes pendingPaths for a
 * delete retry, movePath for a move retry, isDiffing to avoid overlapping diffs, appsFolderSkipped
 * for the delete-cancel toast, and a download manager created on first use.
 */
package com.cyviren.compass.files.ui.cloudfile.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.valnetec.drive.R;
import com.jaldevel.drive.base.network.NetworkChecker;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.cloudfile.io.model.MoveCopyFile;
import com.jaldevel.drive.cloudfile.service.CloudFileIntentHandler;
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.cloudfile.service.SafeboxPathKt;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.BaseShellApplication;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.android.util.network.NetworkMonitor;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2;
import com.jaldevel.drive.kernel.architecture.db.cursor.ModelCursor;
import com.jaldevel.drive.kernel.architecture.net.BaseAsyncTask;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.network.base.GlobalMessageSender;
import com.jaldevel.drive.transfer.task.IDownloadTaskManager;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.GlobalSettingsHolder;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.base.settings.DownloadPathUtils;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.component.base.ErrorDialogHelper;
import com.cyviren.compass.files.helper.CloudDownloadListHelper;
import com.cyviren.compass.files.helper.PictureEditTransmissionHelper;
import com.cyviren.compass.files.ui.cloudfile.FileManagerDupFilesActivity;
import com.cyviren.compass.files.ui.cloudfile.FileManagerFailedListActivity;
import com.cyviren.compass.files.ui.cloudfile.FileManagerProgressActivity;
import com.cyviren.compass.files.ui.cloudfile.dialog.DeleteFileBottomDialog;
import com.cyviren.compass.files.ui.cloudfile.dialog.VipDeleteFileBottomDialog;
import com.cyviren.compass.files.ui.cloudfile.task.CloudFileOperationCallback;
import com.cyviren.compass.files.ui.localfile.selectpath.SelectFolderActivity;
import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.transfer.task.ITaskStateCallback;
import com.cyviren.compass.transfer.task.download.DownloadProcessorFactory;
import com.cyviren.compass.ui.cloudfile.IJaldevelFilePresenter;
import com.cyviren.compass.ui.manager.CommonDialogManager;
import com.cyviren.compass.ui.manager.DialogCtrListener;
import com.cyviren.compass.ui.share.IFileShareController;
import com.cyviren.compass.ui.share.ShareOption;
import com.cyviren.compass.ui.transfer.RejectAddTaskListener;
import com.cyviren.compass.ui.view.IJaldevelImageView;
import com.cyviren.compass.ui.widget.LoadingDialog;
import com.cyviren.compass.ui.widget.NewVersionDialog;
import com.cyviren.compass.util.DownloadFileChecker;
import com.cyviren.compass.util.FilePathHelper;
import com.cyviren.compass.util.NightModeUtils;
import com.cyviren.compass.util.receiver.ActivityResultReceiver;
import com.cyviren.compass.util.receiver.BaseResultReceiver;
import com.cyviren.compass.util.receiver.ErrorType;
import com.cyviren.compass.util.receiver.FailedViewManager;
import com.cyviren.compass.util.receiver.FailedViewManager.FailedViewAction;
import com.cyviren.compass.vip.VipInfoManager;
import com.cyviren.compass.vip.scene2.DownloadSceneStrategyImpl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import com.jaldevel.drive.files.diff.helper.FileDiffHelper;
import task.core.android.common.base.monitor.TaskMonitor;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import rubik.generate.context.jaldevel_com_jaldevel_drive_sharelink.SharelinkContext;
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

/**
 * Keeps the view and its activity for its whole life. The move, directory and diff error handlers
 * reach back into the presenter only through a WeakReference; the result receivers get it as their
 * target.
 */
public class JaldevelFilePresenter implements IJaldevelFilePresenter {

    /**
     * Adapter positions of the current selection. Rename, edit picture and moveToPath always
     * reread them from the view. Delete, share and moveSelected reread them only outside view
     * mode, so in view mode they use the value set earlier.
     */
    private ArrayList<Integer> selectedPositions;
    /**
     * Full paths of the last delete handed to the task launcher, kept so retryDeleteFiles can send
     * the same list again.
     */
    private ArrayList<String> pendingPaths;
    /**
     * Destination of the last moveToPath call, with any trailing separator removed except on the
     * root. The confirm button of the 31401 failure dialog passes it back to moveToPath.
     */
    private String movePath;
    /**
     * Set by showLoading only when the view has no empty view. showLoading will not open a second
     * dialog while this one is showing, and dismissLoading closes it.
     */
    private Dialog loadingDialog;
    /**
     * Created by the first startDownloadTasks call and reused after that. The background query in
     * addFolderToDownloadList reads it, and startDownloadTasks sets it before making that call.
     */
    private IDownloadTaskManager downloadManager;

    private final IJaldevelImageView view;
    /**
     * Taken once from the view here. Strings, dialogs, the application context and the diff
     * receiver's finishing check all use this activity.
     */
    private final Activity activity;
    /**
     * Holds the controller of the last share after share() has been called. It becomes null when
     * SharelinkContext returns none.
     */
    private IFileShareController shareController;


    /**
     * 当前正在列目录
     */
    private boolean isDiffing = false;

    /**
     * Builds one error handler and one result receiver for each task kind. The handlers must exist
     * first because each receiver takes its handler as an argument.
     */
    public JaldevelFilePresenter(IJaldevelImageView view) {
        this.view = view;
        activity = view.getActivity();

        directoryErrorHandler = new DirectoryErrorHandler(this.view.getActivity(), this);
        // new Handler() binds to the Looper of the calling thread. The presenter must therefore be
        // built on a thread that has one, and the receiver callbacks are delivered on that thread.
        directoryReceiver =
                new GetDirectoryFileListResultReceiver(this, new Handler(), directoryErrorHandler);

        diffErrorHandler = new DiffErrorHandler(this.view.getActivity(), this);
        diffReceiver = new DiffResultReceiver(this, new Handler(), diffErrorHandler);

        deleteErrorHandler = new DeleteErrorHandler(this.view.getActivity());
        deleteReceiver = new DeleteFileResultReceiver(this, new Handler(), deleteErrorHandler);

        moveErrorHandler = new MoveErrorHandler(this.view.getActivity(), this);
        moveReceiver = new MoveResultReceiver(this, new Handler(), moveErrorHandler);

        renameErrorHandler = new RenameErrorHandler(this.view.getActivity());
        renameReceiver = new RenameResultReceiver(this, new Handler(), renameErrorHandler);

        new ArrayList<>();
        new DeleteLocalFileResultReceiver(new Handler());
    }

    /**
     * Error side of a rename. It keeps only the default failed-view action. Its hideLoading does
     * nothing because onRenameClick shows no loading of its own.
     */
    private static class RenameErrorHandler extends ActivityResultReceiver {

        private RenameErrorHandler(@NonNull Activity activity) {
            super(activity);

        }

        @Override
        protected void hideLoading() {
        }

        @Override
        protected void setupFailedViews(@NonNull Activity activity, @NonNull FailedViewManager failedViewManager) {
            failedViewManager.setDefaultAction(new FailedViewAction());

        }

        @Override
        protected String getErrorMessage(ErrorType errorType, int serverError, @NonNull Bundle result,
                           @NonNull Activity activity) {
            // A network error takes the first text whatever the server code is. After that, server
            // codes -8 and 111 each get their own resource. Every other code falls back to the
            // last resource.
            if (errorType == ErrorType.NETWORK_ERROR) {
                return activity.getString(2132281074);
            } else if (-8 == serverError) {
                return activity.getString(2132281995);
            } else if (111 == serverError) {
                return activity.getString(2132280473);
            }
            return activity.getString(2132281994);
        }

        @Override
        protected void onResultReceived(@Nullable Bundle resultData) {
            super.onResultReceived(resultData);
            if (resultData == null) {
                return;
            }
            // The RESULT string names the kind of task that sent the bundle. A directory-list
            // action that arrives here gets an extra toast.
            String action = resultData.getString("com.jaldevel.drive.RESULT");
            if (CloudFileTaskLauncher.isDirectoryListAction(action)) {
                ToastUtils.showToast(2132280784);
            }
        }

        @Override
        protected void onCancelled(@Nullable Bundle resultData) {
            super.onCancelled(resultData);
            // Uses the application instance, so the toast does not depend on an activity that may
            // already be finishing.
            ToastUtils.showToast(BaseShellApplication.getInstance(), 2132281997);
        }
    }

    ;
    /**
     * Built in the constructor. onRenameClick passes the receiver to CreateFolderHelper, which
     * starts the rename task.
     */
    private final RenameErrorHandler renameErrorHandler;
    private final RenameResultReceiver renameReceiver;

    /**
     * Success side of a rename: it counts the success and gives the view a count and the old and
     * new paths.
     */
    private static class RenameResultReceiver extends BaseResultReceiver<JaldevelFilePresenter> {

        private RenameResultReceiver(@NonNull JaldevelFilePresenter target,
                                     @NonNull Handler handler,
                                     @Nullable ActivityResultReceiver errorReceiver) {
            super(target, handler, errorReceiver);

        }

        @Override
        protected void onSuccess(@NonNull JaldevelFilePresenter target, @Nullable Bundle result) {
            super.onSuccess(target, result);
            // The success counter is updated before the activity check, so it counts even when the
            // screen has already closed.
            StatisticsLog.updateCount("rename_file_success");
            // activity可能已经finished了
            if (target.view.getActivity() != null && !target.view.getActivity().isFinishing()) {
                // The count callback is made only while the activity exists and is not finishing,
                // because the task can end after the screen has gone.
                target.view.onRenameSuccess(1);
            }

            // The bundle carries the old path, the new path and the new file name. This second
            // callback is made whenever the bundle is present, with no activity check.
            if (result != null) {
                String oldPath = result.getString("rename_oldPath");
                String newPath = result.getString("rename_newPath");
                String newFileName =
                        result.getString("rename_newFileName");

                target.view.onRenameSuccess(oldPath, newPath, newFileName);
            }
        }

        @Override
        protected boolean onFailed(@NonNull JaldevelFilePresenter target,
                                   @NonNull ErrorType errorType,
                                   int serverError,
                                   @NonNull Bundle result) {
            // Rename adds no failure handling of its own in this receiver.
            return false;
        }
    }

    ;


    /**
     * 删除文件，回调
     */
    private final DeleteErrorHandler deleteErrorHandler;
    /**
     * Receiver and error handler of deleteFiles. The handler is an inner, non-static class because
     * its onCancelled reads the presenter's appsFolderSkipped and activity fields.
     */
    private final DeleteFileResultReceiver deleteReceiver;


    private class DeleteErrorHandler extends ActivityResultReceiver {

        private DeleteErrorHandler(@NonNull Activity activity) {
            super(activity);
        }

        @Override
        protected void hideLoading() {
        }

        @Override
        protected void setupFailedViews(@NonNull Activity activity, @NonNull FailedViewManager failedViewManager) {
            // Besides the default failed view, server error 31075 gets a NewVersionDialog with its
            // own button text. Every other code uses the default action.
            failedViewManager.setDefaultAction(new FailedViewAction());

            NewVersionDialog.Builder b = new NewVersionDialog.Builder(activity);
            b.setButtonText(2132280474);
            failedViewManager.addErrorAction(31075,
                    new FailedViewAction(b));
        }

        @Override
        protected String getErrorMessage(ErrorType errorType, int serverError, @NonNull Bundle result,
                           @NonNull Activity activity) {
            // A network error comes first. Among server errors, code 3 formats the bundle's failed
            // code into the text, code 111 and code 31075 have their own texts, and anything else,
            // including error types other than network or server, takes the last resource.
            if (errorType == ErrorType.NETWORK_ERROR) {
                return activity.getString(2132281074);
            } else if (errorType == ErrorType.SERVER_ERROR) {
                if (serverError == 3) {
                    int failedCode =
                            result.getInt("com.jaldevel.drive.RESULT_FAILED", 2000);
                    // The resource is a format string. When the bundle has no RESULT_FAILED entry,
                    // 2000 fills its slot.
                    return String.format(activity.getString(2132280458), failedCode);
                } else if (111 == serverError) {
                    return activity.getString(2132280473);
                } else if (serverError == 31075) {
                    // The overflow text is asked for with mode 0, which is the delete side. The
                    // move handler asks for mode 1.
                    return FileOverflowMessages.getOverflowMessage(activity, 0);
                }
            }
            return activity.getString(2132280397);

        }

        @Override
        protected void onResultReceived(@Nullable Bundle result) {
            super.onResultReceived(result);
            if (result == null) {
                return;
            }
            // A directory-list action arriving on the delete channel gets the same extra toast as
            // in the rename handler.
            String action = result.getString("com.jaldevel.drive.RESULT");
            if (CloudFileTaskLauncher.isDirectoryListAction(action)) {
                ToastUtils.showToast(2132280784);
            }
        }

        @Override
        protected void onCancelled(@Nullable Bundle result) {
            super.onCancelled(result);
            // deleteSelected sets appsFolderSkipped when it leaves "/apps" out of the batch, and
            // that choice picks between the two cancel toasts.
            if (appsFolderSkipped) {
                ToastUtils.showToast(activity, 2132280400);
            } else {
                ToastUtils.showToast(activity, 2132280399);
            }
        }

    }

    ;


    /**
     * Success side of a delete. Its three callbacks report codes 1 (done), 3 (operating) and 1
     * (failed) to the view.
     */
    private static class DeleteFileResultReceiver extends BaseResultReceiver<JaldevelFilePresenter> {

        private DeleteFileResultReceiver(@NonNull JaldevelFilePresenter target,
                                         @NonNull Handler handler,
                                         @Nullable ActivityResultReceiver errorReceiver) {
            super(target, handler, errorReceiver);

        }

        @Override
        protected void onSuccess(@NonNull JaldevelFilePresenter target, @Nullable Bundle result) {
            super.onSuccess(target, result);
            // activity可能已经finished了
            if (target.view.getActivity() == null || target.view.getActivity().isFinishing()) {
                // Once the activity is null or finishing, nothing is reported.
                return;
            }

            target.view.onDeleteSuccess(1);
        }

        @Override
        protected void onOperating(@NonNull JaldevelFilePresenter target, @Nullable Bundle result) {
            super.onOperating(target, result);
            // Only an empty or missing bundle triggers this branch. The view gets code 3 and
            // FileManagerProgressActivity opens with task type 1, the type used here for delete.
            // The move receiver opens it with type 0.
            if (result == null || result.isEmpty()) {
                if (target.view.getActivity() != null && !target.view.getActivity().isFinishing()) {
                    target.view.onDeleteSuccess(3);
                }

                // The progress screen needs only a non-null activity, so it starts even while that
                // activity is finishing.
                Activity activity = target.view.getActivity();
                if (activity != null) {
                    Intent progressIntent =
                            new Intent(activity, FileManagerProgressActivity.class);
                    progressIntent.putExtra("extra_file_manager_task_type", 1);
                    activity.startActivity(progressIntent);
                }
            }
        }

        @Override
        protected boolean onFailed(@NonNull JaldevelFilePresenter target, @NonNull ErrorType errorType,
                                   int serverError, @NonNull Bundle result) {
            if (target.view.getActivity() != null &&
                    !target.view.getActivity().isFinishing()) {

                target.view.onDeleteFailed(1);
            }
            // The failure counter is logged with the server code and the file count from the
            // bundle. The count is 0 when the bundle lacks it.
            int fileNumbers = result.getInt("extra_file_manager_numbers", 0);
            StatisticsLogForMutilFields.getInstance().updateCount("delete_files_failed",
                    String.valueOf(serverError), String.valueOf(fileNumbers));
            // ErrorDialogHelper gets the activity, the server code and the fixed argument shown,
            // and its result becomes this callback's return value.
            return new ErrorDialogHelper().handleError(target.view.getActivity(), serverError, 351);
        }
    }

    ;

    /**
     * Passed to addTasksWithCallback by startDownloadTasks. Both the start and the cancel
     * callbacks do nothing.
     */
    private static class EmptyTaskStateCallback implements ITaskStateCallback {
        @Override
        public void onStart() {
        }

        @Override
        public void onCancel() {
        }

    }

    /**
     * 移动文件至文件夹所需设置
     */
    private final MoveErrorHandler moveErrorHandler;
    /**
     * Receiver and error handler of moveToPath. Their callbacks close the loading dialog that
     * moveToPath opens.
     */
    private final MoveResultReceiver moveReceiver;

    /**
     * Static, and it reaches the presenter only through a WeakReference, so a pending move result
     * does not keep the presenter alive. Every use checks the reference for null.
     */
    private static class MoveErrorHandler extends ActivityResultReceiver {

        private WeakReference<JaldevelFilePresenter> weakReference;

        @Override
        protected void hideLoading() {
            JaldevelFilePresenter presenter = weakReference.get();
            if (presenter != null) {
                presenter.dismissLoading();
            }
        }

        @Override
        protected void setupFailedViews(@NonNull Activity activity, @NonNull FailedViewManager failedViewManager) {
            // Server error 31075 gets a one-button NewVersionDialog, as in the delete handler.
            // Codes 31401 and 143 get dialogs of their own below, and everything else uses the
            // default action.
            failedViewManager.setDefaultAction(new FailedViewAction());

            NewVersionDialog.Builder b = new NewVersionDialog.Builder(activity);
            b.setButtonText(2132280474);
            failedViewManager.addErrorAction(31075,
                    new FailedViewAction(b));

            // Two-button dialog for server error 31401. Confirm retries the move to movePath with
            // no outer stat id, and cancel tells the view the move finished with code 2.
            NewVersionDialog.Builder b2 = new NewVersionDialog.Builder(activity);
            b2.setTitle(2132280958);
            b2.setContent(2132280957);
            b2.setCancelText(2132279741);
            b2.setConfirmText(2132279938);
            b2.setOnConfirmListener(new NewVersionDialog.OnClickListener() {
                @Override
                public void onClick() {
                    JaldevelFilePresenter presenter = weakReference.get();
                    if (presenter != null) {
                        // movePath still holds the destination of the move that failed, because
                        // moveToPath stores it just before starting the task.
                        presenter.moveToPath(presenter.movePath, null);
                    }
                }
            });
            b2.setOnCancelListener(new NewVersionDialog.OnClickListener() {
                @Override
                public void onClick() {
                    JaldevelFilePresenter presenter = weakReference.get();
                    if (presenter != null) {
                        // Code 2 is the same value MoveResultReceiver.onFailed reports for other
                        // failures. That receiver skips 31401, so for this code the view hears
                        // only through one of these two buttons.
                        presenter.view.onMoveFinished(2);
                    }
                }
            });
            failedViewManager.addErrorAction(31401,
                    new FailedViewAction(b2));

            // Server error 143 gets a single-button dialog whose content text is a single space.
            NewVersionDialog.Builder b3 = new NewVersionDialog.Builder(activity);
            b3.setTitle(2132280959);
            b3.setContentText(" ");
            b3.setButtonText(2132280798);
            failedViewManager.addErrorAction(143,
                    new FailedViewAction(b3));
        }

        @Override
        protected String getErrorMessage(ErrorType errorType, int serverError, @NonNull Bundle result,
                           @NonNull Activity activity) {
            // A network error comes first. For a non-zero code: 3 passes the bundle's failed code,
            // default 2000, as a format argument to getString; 111 has its own text; 31075 uses
            // the overflow text in mode 1; and 31401 has its own text. Code zero and any other
            // code take the last resource.
            if (errorType == ErrorType.NETWORK_ERROR) {
                return activity.getString(2132281074);
            } else if (serverError != 0) {
                if (serverError == 3) {
                    int failedCode =
                            result.getInt("com.jaldevel.drive.RESULT_FAILED", 2000);
                    return activity.getString(2132280477, failedCode);
                } else if (serverError == 111) {
                    return activity.getString(2132280473);
                } else if (31075 == serverError) {
                    return FileOverflowMessages.getOverflowMessage(activity, 1);
                } else if (31401 == serverError) {
                    return activity.getString(2132280957);
                }
            }
            return activity.getString(2132280956);
        }

        @Override
        protected void onResultReceived(@Nullable Bundle result) {
            super.onResultReceived(result);
            // The loading dialog is closed on every result before the bundle is checked, including
            // when the bundle is null.
            hideLoading();

            if (result == null) {
                return;
            }

            String action = result.getString("com.jaldevel.drive.RESULT");
            if (CloudFileTaskLauncher.isDirectoryListAction(action)) {
                ToastUtils.showToast(2132280784);
            }
        }

        @Override
        protected void onCancelled(@Nullable Bundle result) {
            super.onCancelled(result);
            // A cancelled move closes the loading dialog too, so the back-blocking dialog never
            // stays open.
            hideLoading();
        }

        private MoveErrorHandler(@NonNull Activity activity, JaldevelFilePresenter presenter) {
            super(activity);

            weakReference = new WeakReference<>(presenter);
        }
    }

    /**
     * Success side of a move. It reports codes 1 (done), 3 (operating) and 2 (failed) to the view
     * and opens the progress screen when needed.
     */
    private static class MoveResultReceiver extends BaseResultReceiver<JaldevelFilePresenter> {
        private MoveResultReceiver(@NonNull JaldevelFilePresenter target, @NonNull Handler handler,
                                   @Nullable ActivityResultReceiver errorReceiver) {
            super(target, handler, errorReceiver);

        }

        @Override
        protected boolean onFailed(@NonNull JaldevelFilePresenter target,
                                   @NonNull ErrorType errorType,
                                   int serverError,
                                   @NonNull Bundle result) {
            // 31401 is left to the error handler's dialog, whose buttons report to the view. Any
            // other failure reports code 2 right away, as long as the activity is alive.
            if (target.view.getActivity() != null &&
                    !target.view.getActivity().isFinishing() && serverError != 31401) {
                target.view.onMoveFinished(2);
                // getEmptyView may return null, so it is checked before the visible empty view is
                // hidden.
                LinearLayout emptyView = target.view.getEmptyView();
                if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setVisibility(View.GONE);
                }
                // EXTRA_PATH defaults to an empty string. Only a path that SafeboxPathKt treats as
                // a safe-box path adds the extra toast.
                String path = result.getString("com.jaldevel.EXTRA_PATH", "");
                if (SafeboxPathKt.isSafeboxPath(path)) {
                    ToastUtils.showToast(2132282143);
                }
            }
            if (result != null) {
                // Logs the failure with the server code and the file count from the bundle, 0 when
                // it is missing.
                int fileNumbers = result.getInt("extra_file_manager_numbers", 0);
                StatisticsLogForMutilFields.getInstance().updateCount("move_files_failed",
                        String.valueOf(serverError), String.valueOf(fileNumbers));
            }
            return false;
        }

        @Override
        protected void onOperating(@NonNull JaldevelFilePresenter target, @Nullable Bundle result) {
            super.onOperating(target, result);
            // An empty or missing operating bundle reports code 3 and opens
            // FileManagerProgressActivity with task type 0, the move type.
            if (result == null || result.isEmpty()) {
                if (target.view.getActivity() != null &&
                        !target.view.getActivity().isFinishing()) {
                    target.view.onMoveFinished(3);
                }
                // As with delete, the progress screen needs only a non-null activity and does not
                // check whether it is finishing.
                if (target.view.getActivity() != null) {
                    Intent progressIntent = new Intent(target.view.getActivity(),
                            FileManagerProgressActivity.class);
                    progressIntent.putExtra("extra_file_manager_task_type", 0);
                    target.view.getActivity().startActivity(progressIntent);
                }
            }
        }

        @Override
        protected void onSuccess(@NonNull JaldevelFilePresenter target, @Nullable Bundle result) {
            super.onSuccess(target, result);
            // The success counter is updated even when the activity is gone. The view hears code 1
            // only while the activity is alive.
            StatisticsLog.updateCount("move_file_success");
            if (target.view.getActivity() != null &&
                    !target.view.getActivity().isFinishing()) {

                target.view.onMoveFinished(1);
            }
        }
    }

    ;


    /**
     * 获取文件列表
     */
    final DirectoryErrorHandler directoryErrorHandler;
    /**
     * Package-private. loadDirectory and refreshDirectory use it for both path listings and
     * category listings.
     */
    final GetDirectoryFileListResultReceiver directoryReceiver;

    /**
     * Error side of directory listings. Its hideLoading and onCancelled close the loading dialog
     * that refreshDirectory may have opened.
     */
    private static class DirectoryErrorHandler extends ActivityResultReceiver {

        private WeakReference<JaldevelFilePresenter> weakReference;

        @Override
        protected void hideLoading() {
            JaldevelFilePresenter presenter = weakReference.get();
            if (presenter != null) {
                presenter.dismissLoading();
            }
        }

        @Override
        protected void setupFailedViews(@NonNull Activity activity, @NonNull FailedViewManager failedViewManager) {
            // Sets both a secondary and a default failed-view action, with no action for any
            // particular code.
            failedViewManager.setSecondaryAction(new FailedViewAction());
            failedViewManager.setDefaultAction(new FailedViewAction());
        }

        @Override
        protected String getErrorMessage(ErrorType errorType, int serverError, @NonNull Bundle result,
                           @NonNull Activity activity) {
            // Only server code 31034 gets its own text. A network error and every other code share
            // the same resource.
            if (errorType == ErrorType.NETWORK_ERROR) {
                return activity.getString(2132281074);
            } else if (serverError == 31034) {
                return activity.getString(2132280263);
            } else {
                return activity.getString(2132281074);
            }
        }

        @Override
        protected void onResultReceived(@Nullable Bundle result) {
            super.onResultReceived(result);
            // The loading dialog closes first on every result, including a null bundle.
            hideLoading();

            if (result == null) {
                return;
            }

            String action = result.getString("com.jaldevel.drive.RESULT");
            // A delete action arriving on the directory channel gets its own toast.
            if (CloudFileTaskLauncher.isDeleteAction(action)) {
                ToastUtils.showToast(2132280781);
            }
        }

        @Override
        protected void onCancelled(@Nullable Bundle result) {
            super.onCancelled(result);
            hideLoading();
        }

        private DirectoryErrorHandler(@NonNull Activity activity, JaldevelFilePresenter presenter) {
            super(activity);

            weakReference = new WeakReference<>(presenter);
        }
    }

    /**
     * Result side of a directory listing. Each outcome calls onGetDirectoryFinished, and
     * setRefreshComplete(true) or (false) marks success or failure.
     */
    private static class GetDirectoryFileListResultReceiver extends
            BaseResultReceiver<JaldevelFilePresenter> {

        private GetDirectoryFileListResultReceiver(@NonNull JaldevelFilePresenter target,
                                                   @NonNull Handler handler,
                                                   @Nullable ActivityResultReceiver errorReceiver) {
            super(target, handler, errorReceiver);

        }

        @Override
        protected boolean onFailed(@NonNull JaldevelFilePresenter target,
                                   @NonNull ErrorType errorType,
                                   int serverError,
                                   @NonNull Bundle result) {
            if (target.view.getActivity() != null &&
                    !target.view.getActivity().isFinishing()) {
                // While the activity is alive, the view finishes its load and the refresh closes
                // with false. super.onFailed still decides the return value.
                target.view.onGetDirectoryFinished();
                //  加载失败时，关闭

                target.view.setRefreshComplete(false);
            }
            return super.onFailed(target, errorType, serverError, result);
        }

        @Override
        protected void onSuccess(@NonNull JaldevelFilePresenter target, @Nullable Bundle result) {
            super.onSuccess(target, result);
            // activity可能已经finished了
            if (target.view.getActivity() != null &&
                    !target.view.getActivity().isFinishing()) {

                // A successful listing closes the refresh with true, but only while the activity
                // is alive and not finishing.
                target.view.onGetDirectoryFinished();

                target.view.setRefreshComplete(true);

            }
        }

        @Override
        protected void onOperating(@NonNull JaldevelFilePresenter target, @Nullable Bundle result) {
            super.onOperating(target, result);
            // While operating, the refresh closes with true unless the bundle's action is a
            // delete. A delete action leaves the refresh indicator as it is.
            if (target.view.getActivity() != null &&
                    !target.view.getActivity().isFinishing()) {
                target.view.onGetDirectoryFinished();

                if (result == null || !CloudFileTaskLauncher.
                        isDeleteAction(result.getString("com.jaldevel.drive.RESULT"))) {
                    target.view.setRefreshComplete(true);
                }
            }
        }
    }

    ;
    /**
     * 获取文件列表
     */
    final DiffErrorHandler diffErrorHandler;
    /**
     * Receiver and error handler of diffDirectory. The receiver's onSuccess and onFailed clear
     * isDiffing.
     */
    final DiffResultReceiver diffReceiver;

    /**
     * Error side of a diff. It keeps the default failed view and supplies no error text.
     */
    private static class DiffErrorHandler extends ActivityResultReceiver {

        private WeakReference<JaldevelFilePresenter> weakReference;

        @Override
        protected void hideLoading() {
            JaldevelFilePresenter presenter = weakReference.get();
            if (presenter != null) {
                presenter.dismissLoading();
            }
        }

        @Override
        protected void setupFailedViews(@NonNull Activity activity, @NonNull FailedViewManager failedViewManager) {
            failedViewManager.setDefaultAction(new FailedViewAction());
        }

        @Override
        protected String getErrorMessage(ErrorType errorType, int errorCode, @NonNull Bundle bundle,
                           @NonNull Activity activity) {
            // A diff failure gets no error text from this handler.
            return null;
        }

        @Override
        protected void onCancelled(@Nullable Bundle result) {
            // Cancel closes the loading dialog. isDiffing is not changed here; only
            // DiffResultReceiver's success and failure paths reset it.
            super.onCancelled(result);
            JaldevelFilePresenter presenter = weakReference.get();
            if (presenter != null) {
                presenter.dismissLoading();
            }
        }

        private DiffErrorHandler(@NonNull Activity activity, JaldevelFilePresenter presenter) {
            super(activity);

            weakReference = new WeakReference<>(presenter);
        }
    }

    /**
     * Result side of a diff. It clears isDiffing and reports the outcome to the view.
     */
    private static class DiffResultReceiver extends BaseResultReceiver<JaldevelFilePresenter> {

        private DiffResultReceiver(@NonNull JaldevelFilePresenter target, @NonNull Handler handler,
                                   @Nullable ActivityResultReceiver errorReceiver) {
            super(target, handler, errorReceiver);

        }

        @Override
        protected void onSuccess(@NonNull JaldevelFilePresenter target, @Nullable Bundle result) {
            super.onSuccess(target, result);
            // isDiffing is cleared before the activity check, so a later refreshDirectory can
            // start a new diff even if this screen has already closed.
            target.isDiffing = false;
            if (target.view.getActivity() != null &&
                    !target.view.getActivity().isFinishing()) {
                // 0x0001 tells onDiffFinished the diff succeeded and 0x0002 that it failed. The
                // result bundle is passed on unchanged.
                target.view.onDiffFinished(0x0001, result);
            }
        }

        @Override
        protected boolean onFailed(@NonNull JaldevelFilePresenter target,
                                   @NonNull ErrorType errorType,
                                   int serverError,
                                   @NonNull Bundle result) {
            target.isDiffing = false;
            if (target.view.getActivity() != null &&
                    !target.view.getActivity().isFinishing()) {
                target.view.onDiffFinished(0x0002, result);
                target.view.setRefreshComplete(false);

            }
            // On a network error, a config flag under NetworkChecker.NETWORK_ERROR_KEY (default
            // true) lets global message 101 go out once. The flag is set to false and applied
            // before the send, so later network failures skip the message until something sets the
            // flag back. This branch returns true without calling super.onFailed.
            if (errorType == ErrorType.NETWORK_ERROR) {
                boolean isRefresh = ConfigManager2.getInstance().getBoolean
                        (NetworkChecker.NETWORK_ERROR_KEY, true);
                if (isRefresh) {
                    ConfigManager2.getInstance().putBoolean(NetworkChecker.NETWORK_ERROR_KEY, false);
                    ConfigManager2.getInstance().apply();
                    // This checks target.activity, the activity taken at construction, and only
                    // checks whether it is finishing.
                    if (!target.activity.isFinishing()) {
                        GlobalMessageSender.sendWithObject(101,
                                0, 0, target.activity);
                    }
                }
                return true;
            }
            return super.onFailed(target, errorType, serverError, result);
        }

    }

    ;

    /**
     * Asks a new TaskMonitor for a status code and a status. A non-zero code shows a confirm
     * dialog and returns true. Code 0 with status "running" shows a toast and returns true.
     * Otherwise it returns false and the caller goes on. Only showMoveDialog calls it.
     */
    private boolean checkUnhandledTasks() {

        TaskMonitor monitor = new TaskMonitor();

        final int code = monitor.getStatusCode();
        final String status = monitor.getStatus();
        if (code != 0) {
            CommonDialogManager manager = new CommonDialogManager();

            // The dialog is kept so each button of the listener below can dismiss it after acting.
            final Dialog dialog = manager.showConfirmDialogFromResIds(view.getActivity(),
                    2132280449,
                    2132280472,
                    2132280494, 2132279741);

            manager.setDialogListener(new DialogCtrListener() {

                @Override
                public void onOkBtnClick() {

                    // Code 2 opens FileManagerDupFilesActivity with task type 0. Any other
                    // non-zero code opens FileManagerFailedListActivity with the code itself as
                    // the failed type.
                    if (code == 2) {

                        Intent intent = new Intent(view.getActivity(),
                                FileManagerDupFilesActivity.class);
                        intent.putExtra("extra_task_type", 0);
                        view.getActivity().startActivity(intent);
                    } else {
                        Intent intent = new Intent(view.getActivity(),
                                FileManagerFailedListActivity.class);
                        intent.putExtra("extra_file_manager_failed_type", code);
                        view.getActivity().startActivity(intent);
                    }
                    dialog.dismiss();
                    StatisticsLogForMutilFields.getInstance().updateCount("filemanager_unhandled_task_dlg_click_view");
                }

                @Override
                public void onCancelBtnClick() {
                    dialog.dismiss();
                    StatisticsLogForMutilFields.getInstance().updateCount("filemanager_unhandled_task_dlg_click_cancel");
                }
            });

            // Counted once when the dialog is shown. Each button adds its own click counter.
            StatisticsLogForMutilFields.getInstance().updateCount("show_filemanager_unhandled_task_dlg");
            return true;
        } else if ("running".equals(status)) {
            ToastUtils.showToast(2132280473);
            return true;
        }

        return false;
    }

    /**
     * A lighter check than checkUnhandledTasks: only a "running" status blocks, with a toast, and
     * status codes are ignored. Delete and rename call it.
     */
    private boolean isTaskRunning() {
        TaskMonitor monitor = new TaskMonitor();

        final String status = monitor.getStatus();
        if ("running".equals(status)) {
            ToastUtils.showToast(2132280473);
            return true;
        }
        return false;
    }

    /**
     * Returns false in every case, so refreshDirectory always goes on past this check.
     */
    private boolean isRefreshBlocked() {
        return false;
    }

    /**
     * When the view has an empty view, the loading state goes into it and no dialog is made.
     * Otherwise a LoadingDialog opens unless one is already showing.
     */
    private void showLoading(int resId) {
        if (view.getEmptyView() != null) {
            view.getEmptyView().setLoading(resId);
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                return;
            }
            loadingDialog = LoadingDialog.show(activity, getString(resId));
            // 加载中屏蔽返回键
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returns true only for the back key, which consumes it so back cannot close
                    // the dialog. Every other key passes through.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
    }

    /**
     * Any exception thrown while dismissing is caught and dropped, so a result that arrives after
     * the window has gone cannot crash the callback.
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
     * Steps in order: reset appsFolderSkipped, refresh the selection outside view mode, stop on an
     * empty selection or a running task, apply the request limit, then hand the positions to
     * deleteSelected.
     */
    public void onDeleteClick() {

        // Reset on every tap so the cancel toast reflects only this delete.
        appsFolderSkipped = false;

        if (!view.isViewMode()) {
            selectedPositions = view.getSelectedItemsPosition();
        }

        if (isSelectionEmpty()) {
            return;
        }

        // 删除
        if (isTaskRunning()) {
            return;
        }


        // 判断是否超过限制

        final int maxCount = new FileOverflowMessages().getRequestLimit();
        // A limit of 0 or less means no limit. For example, with a limit of 100 and 150 items
        // selected, the overflow dialog offers to delete positions 0 to 99, and cancelling does
        // nothing.
        if (selectedPositions.size() > maxCount && maxCount > 0) {
            FileOverflowMessages
                    .showOverflowDialog(view.getActivity(), 0,
                            maxCount,
                            new DialogCtrListener() {

                                @Override
                                public void onOkBtnClick() {
                                    // selectedPositions is read when OK is tapped, not when the
                                    // dialog opens, and subList returns a view of that list.
                                    deleteSelected(selectedPositions.subList(0, maxCount));
                                }

                                @Override
                                public void onCancelBtnClick() {
                                    // canceled


                                }
                            });
            // Counted whether or not the user then accepts the shortened delete.
            StatisticsLogForMutilFields.getInstance().updateCount("delete_more_than_limit");
        } else {
            deleteSelected(selectedPositions);
            StatisticsLogForMutilFields.getInstance().updateCount("delete_less_than_limit");
        }
    }

    /**
     * Turns the given positions into full paths. Null rows and rows with file id 0 are skipped.
     * "/apps" is left out and sets appsFolderSkipped. appsOnly stays true when no path was kept.
     */
    private void deleteSelected(final List<Integer> selectedPositions) {

        if (selectedPositions == null || selectedPositions.isEmpty()) {
            return;
        }

        final ArrayList<String> paths = new ArrayList<>();
        boolean appsOnly = true;

        for (int index : selectedPositions) {
            CloudFile item = view.getItem(index);
            // Only rows with a non-zero file id are deleted, and only they clear appsOnly.
            if (item != null && item.getFileId() != 0) {
                String fullPath = getFullPath(item);
                if ("/apps".equals(fullPath)) {
                    appsFolderSkipped = true;
                    continue;
                }
                paths.add(fullPath);
                appsOnly = false;
            }
        }

        // Download-list entries are removed only when the delete below really starts.

        if (view.getCurrentPath().equals("/") && appsOnly) {
            // Reached only on the root when no path was kept, for example when the selection was
            // just "/apps". In a subfolder an empty list goes on, and deleteFiles ignores it.
            ToastUtils.showToast(view.getActivity(), 2132280068);
            return;
        }

        // hasItemWithoutFileId reads the selectedPositions field, the whole selection, not the
        // possibly shortened list given here. If any selected row has file id 0, the delete starts
        // without confirmation; otherwise the confirm dialog runs the same three steps on OK.
        if (hasItemWithoutFileId()) {
            pendingPaths = paths;
            // pendingPaths is set first so retryDeleteFiles can send this same list. Download-list
            // entries are removed just before the task starts.
            CloudDownloadListHelper.Companion.getInstance().removeFiles(paths);
            deleteFiles(paths);
        } else {

            DialogCtrListener listener = new DialogCtrListener() {
                @Override
                public void onCancelBtnClick() {
                    // Cancelling forgets that "/apps" was skipped, because no delete runs.
                    appsFolderSkipped = false;
                }

                @Override
                public void onOkBtnClick() {
                    pendingPaths = paths;
                    CloudDownloadListHelper.Companion.getInstance().removeFiles(paths);
                    deleteFiles(paths);
                }
            };
            // false selects the normal confirm, not the recycle-bin one.
            showDeleteDialog(view.getActivity(), listener, false);
        }
    }

    /**
     * isFromRecycle picks the plain confirm dialog. Otherwise the VIP-aware confirm in
     * showDeleteConfirmDialog is used.
     */
    public static void showDeleteDialog(@NonNull Activity activity, DialogCtrListener listener,
                                        boolean isFromRecycle) {
        if (isFromRecycle) {
            showConfirmDialog(activity, listener);
        } else {
            showDeleteConfirmDialog(activity, listener);
        }
    }

    /**
     * 展示正常的删除文件对话框
     */
    public static void showDeleteConfirmDialog(@NonNull final Activity activity,
                                               DialogCtrListener listener) {
        // As long as VIP is not disabled, the guide dialog is shown whatever the user's VIP state.
        // The two bottom dialogs are reached only when VIP is disabled.
        if (!VipInfoManager.isVipDisabled()) {    // 是否显示会员新弹窗
            showDeleteWithVipGuide(activity, listener);
            return;
        }

        if (VipInfoManager.isVip()) {
            VipDeleteFileBottomDialog dialog = new VipDeleteFileBottomDialog(activity);
            dialog.setDialogCtrListener(listener);
            // The listener is attached in every case, but the bottom dialog is shown only when the
            // activity is not finishing.
            if (!activity.isFinishing()) {
                dialog.show();
            }

        } else {
            DeleteFileBottomDialog dialog = new DeleteFileBottomDialog(activity);
            dialog.setDialogCtrListener(listener);
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * 展示带有 开通会员 的删除文件对话框 
     */
    public static void showDeleteWithVipGuide(@NonNull final Activity activity,
                                              DialogCtrListener listener) {
        CommonDialogManager dialogManager = new CommonDialogManager();
        // The description resource is formatted with the argument 10 before the dialog is built.
        String desc = activity.getString(2132280391, 10);
        Dialog dialog = dialogManager.showDialogWithLayout(activity,
                2132280059,
                2132280395,
                2132279741,
                R.layout.dialog_delete_file_with_vip_guide);
        // showDialogWithLayout may return null. Then nothing is shown, but the listener is still
        // set on the manager below.
        if (dialog != null) {
            TextView tvDesc = dialog.findViewById(R.id.text_des);
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(desc);

            // The link text in the custom layout is always hidden and the description always
            // shown.
            dialog.findViewById(R.id.text_link).setVisibility(View.GONE);

            if (!activity.isFinishing()) {
                dialog.show();
                // The 12 dp corner radius is converted to pixels and applied to all four corners
                // after show() has run.
                float roundPx = DeviceInfoUtils.dpToPx(activity, 12.0F);
                NightModeUtils.applyNightModeDialogForeground(dialog, roundPx, roundPx, roundPx, roundPx);
            }
        }

        dialogManager.setDialogListener(listener);
    }

    /** The delete confirmation of one previewed file, as the list's ({@link #showDeleteDialog}). */
    public static void showFileDialog(@NonNull Activity activity, DialogCtrListener listener) {
        showDeleteDialog(activity, listener, false);
    }

    /**
     * The delete confirmation of a previewed file under "/apps" (app data): the plain confirm
     * ({@link #showConfirmDialog}), without the VIP offers.
     */
    public static void showFileAlertDialog(@NonNull Activity activity, DialogCtrListener listener) {
        showConfirmDialog(activity, listener);
    }

    /**
     * 展示从回收站彻底删除时候的弹窗
     */
    public static void showConfirmDialog(@NonNull Activity activity,
                                         DialogCtrListener listener) {
        // Used for recycle-bin deletes and for previewed files under "/apps". It never offers the
        // VIP dialogs.
        CommonDialogManager dialogManager = new CommonDialogManager();
        dialogManager.showConfirmDialogFromResIds(activity,
                2132280059,
                2132282091,
                2132279928,
                2132279741);
        dialogManager.setDialogListener(listener);
    }

    /**
     * True when a row at any selected position is non-null and has file id 0; null rows do not
     * count. It reads the field, so the caller must already have set a non-null selection.
     */
    private boolean hasItemWithoutFileId() {
        for (int pos : selectedPositions) {
            CloudFile file = view.getItem(pos);
            if (file != null && file.getFileId() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null or empty list does nothing. In a category view (category > 0) no current path is
     * passed. Edit mode ends as soon as the task starts, before any result comes back.
     */
    private void deleteFiles(ArrayList<String> paths) {

        if (paths == null || paths.isEmpty()) {
            return;
        }
        CloudFileTaskLauncher.startDeleteFilesTask(view.getActivity().getApplicationContext(),
                deleteReceiver,
                paths, view.getCurrentCategory() > 0 ? null : view.getCurrentPath(),
                CloudFileIntentHandler.TYPE_ONE,
                CloudFileIntentHandler.CONFLICT_FAIL, "");

        view.cancelEditMode();
    }

    /**
     * Set when deleteSelected leaves "/apps" out. DeleteErrorHandler.onCancelled reads it to
     * choose its toast. It is reset by each onDeleteClick and by a cancelled confirm.
     */
    private boolean appsFolderSkipped = false;

    /**
     * 批量下载
     */
    public void onDownloadClick() {

        // The download goes on only when isPermissionGroupPermission returns false for the
        // activity. Otherwise the tap does nothing here.
        if (!DriveContext.isPermissionGroupPermission(view.getActivity())) {
            downloadSelected();
        }
    }

    /**
     * 共享
     */
    public void shareSelected(int fromPage) {

        // Counted with the source page before any selection check, so even empty taps are counted.
        StatisticsLogForMutilFields.getInstance().updateCount("share_entrance_click", Integer.toString(fromPage));


        if (!view.isViewMode()) {
            selectedPositions = view.getSelectedItemsPosition();
        }

        if (isSelectionEmpty()) {
            return;
        }

        // 判断点击的文件列表
        ArrayList<CloudFile> files = new ArrayList<>();
        // isDirFlags has one slot per selected position and is indexed like files. Slots beyond
        // the kept files stay false.
        boolean[] isDirFlags = new boolean[selectedPositions.size()];
        for (int i = 0; i < selectedPositions.size(); i++) {
            int position = selectedPositions.get(i);
            CloudFile file = view.getItem(position);

            if (file != null && file.getFileId() != 0) {
                // Before add, files.size() is the index the file will get, which keeps the flags
                // aligned. For example, with positions 3, 5 and 7 where 5 has id 0, file 3 takes
                // slot 0, file 7 takes slot 1, and slot 2 stays false.
                isDirFlags[files.size()] = file.isDir();
                files.add(file);
            }
        }

        // In view mode the share controller gets no handler. In edit mode it gets the view's
        // handler.
        Handler handler = view.isViewMode() ? null : view.getHandler();
        // The share link is always enabled. The red-dot setting only decides allowLink.
        boolean enableShareLink = GlobalSettingsHolder.ShareEarnRedDot.isVisible();
        ShareOption option = new ShareOption.Builder(activity).setFiles(files).
                setIsDirFlags(isDirFlags).setEnableSharelink(true)
                .setAllowLink(enableShareLink)
                .build();

        // createFileShareController may return null, in which case nothing is shared and
        // shareController is left null.
        shareController = SharelinkContext.createFileShareController(activity, option, handler, fromPage);
        if (shareController != null) {
            shareController.setFromWhere(0);
            shareController.share();
        }
    }

    /**
     * 重命名
     */
    public void onRenameClick() {
        // Rename always rereads the selection and needs exactly one item. Zero items or more than
        // one return silently.
        selectedPositions = view.getSelectedItemsPosition();

        if (isSelectionEmpty() || selectedPositions.size() > 1) {
            return;
        }
        if (isTaskRunning()) {
            return;
        }


        CloudFile file = view.getItem(selectedPositions.get(0));
        if (file == null) {
            return;
        }
        String path = getFullPath(file);
        String newName = file.getFileName();
        int category = file.getCategory();

        // "/apps" cannot be renamed and gets a toast instead of the dialog.
        if ("/apps".equals(path)) {
            ToastUtils.showToast(BaseApplication.getInstance(),
                    2132281998);
            return;
        }
        // CreateFolderHelper shows the rename dialog and sends the task result to renameReceiver.
        // It gets the full path and the current name as the starting text.
        CreateFolderHelper createFolderHelper = new CreateFolderHelper(activity, renameReceiver,
                path, newName, -1);
        // In a category view no current path is passed, as with delete and move.
        createFolderHelper.showRenameDialog(view.getCurrentCategory() > 0 ? null :
                view.getCurrentPath(), file.isDir(), category);
    }

    /** An edit-menu command: moves the selection, 4 to a folder, 1 into the safe box ({@link #moveSelected}). */
    public void executeCommand(int type) {
        moveSelected(type);
    }

    /**
     * 移动文件
     */
    public void moveSelected(int type) {


        // Outside view mode the selection is reread. In view mode the positions set earlier are
        // used.
        if (!view.isViewMode()) {
            selectedPositions = view.getSelectedItemsPosition();
        }

        // An empty or null selection ends edit mode instead of just returning.
        if (CollectionUtils.isEmpty(selectedPositions)) {
            view.cancelEditMode();
            return;
        }

        // selectedCount is the full selection size, even when only the first maxCount positions go
        // on.
        int selectedCount = selectedPositions != null ? selectedPositions.size() : 0;

        final int maxCount = new FileOverflowMessages().getRequestLimit();
        // The same limit rule as delete: 0 or less means no limit, and over the limit the dialog
        // offers the first maxCount positions, read from the field when OK is tapped.
        if (selectedCount > maxCount && maxCount > 0) {
            FileOverflowMessages
                    .showOverflowDialog(view.getActivity(), 1,
                            maxCount,
                            new DialogCtrListener() {

                                @Override
                                public void onOkBtnClick() {
                                    showMoveDialog(type,
                                            selectedPositions.subList(0, maxCount));
                                }

                                @Override
                                public void onCancelBtnClick() {
                                    // canceled
                                }
                            });
            StatisticsLogForMutilFields.getInstance().updateCount("move_more_than_limit");
        } else {
            showMoveDialog(type, selectedPositions);
            StatisticsLogForMutilFields.getInstance().updateCount("move_less_than_limit");
        }

        // The safe-box counters add the full selected count, and they do so whether or not the
        // dialogs that follow end in a move.
        if (type == 1) {
            StatisticsLogForMutilFields.getInstance().updateCountBy("move_file_in_safe_box", selectedCount);
        } else if (type == 2) {
            StatisticsLogForMutilFields.getInstance().updateCountBy("move_file_out_safe_box", selectedCount);
        } else if (type == 3) {
            StatisticsLogForMutilFields.getInstance().updateCountBy("move_file_inside_safe_box", selectedCount);
        }
    }

    /**
     * Stops if checkUnhandledTasks showed a dialog or toast. Then it collects positions that
     * cannot be moved: "/apps", and, on the root, folders whose full path starts with "/ ".
     */
    private void showMoveDialog(final int type, List<Integer> positions) {

        if (checkUnhandledTasks()) {
            return;
        }

        final HashSet<Integer> invalidatePositions = new HashSet<>();
        for (int pos : positions) {
            CloudFile file = view.getItem(pos);
            if (file != null && file.getFileId() != 0) {
                String path = getFullPath(file);
                boolean isDir = file.isDir();
                if ("/apps".equals(path) || ("/".equals(view
                        .getCurrentPath()) && isDir && path.startsWith("/ "))) {
                    invalidatePositions.add(pos);
                }
            }
        }

        CommonDialogManager dialogManager;
        // When every row can move, type 1 goes to the safe-box confirm. Types 3, 2 and 4 open the
        // folder picker starting at "/_pcs_.safebox" or "/". Any other type opens the picker with
        // a null file.
        if (invalidatePositions.isEmpty()) {
            CloudFile file = null;
            switch (type) {
                case 1:
                    showMoveToSafeBoxDialog();
                    return;
                case 3:
                    file = new CloudFile("/_pcs_.safebox");
                    break;
                case 2:
                    file = new CloudFile("/");
                    break;
                case 4:
                    view.getCurrentPath();
                    file = new CloudFile("/");
                    break;
                default:
                    break;
            }

            SelectFolderActivity.startActivityForResult(view.getActivity(), file,
                    102,
                    110, "");
        } else if (invalidatePositions.size() == positions.size()) {
            // Every chosen row is blocked. A one-button dialog is shown, and its OK ends edit
            // mode. Null rows and rows with id 0 are not counted as blocked.
            dialogManager = new CommonDialogManager();
            Dialog dialog = dialogManager.showSingleButtonDialog(view.getActivity(),
                    getString(2132280958),
                    getString(2132280954),
                    getString(2132279730));
            dialogManager.setDialogListener(new DialogCtrListener() {
                @Override
                public void onOkBtnClick() {
                    view.cancelEditMode();
                }

                @Override
                public void onCancelBtnClick() {
                    // do nothing
                }
            });
            dialog.show();
        } else {
            // Some rows are blocked. On OK the view is told which positions cannot move, and
            // moveSelected then starts again from the top with the refreshed selection, going
            // through the limit and these checks once more.
            dialogManager = new CommonDialogManager();
            Dialog dialog = dialogManager.showConfirmDialog(view.getActivity(),
                    getString(2132280958),
                    getString(2132280953),
                    getString(2132281912),
                    getString(2132279741));
            dialogManager.setDialogListener(new DialogCtrListener() {
                @Override
                public void onOkBtnClick() {
                    view.handleCannotMoveFiles(invalidatePositions);
                    // If the view still selected the blocked rows after handleCannotMoveFiles,
                    // this same dialog would appear again.
                    moveSelected(type);
                }

                @Override
                public void onCancelBtnClick() {
                    // do nothing
                }
            });
            dialog.show();
        }
    }

    /**
     * The layout depends on hasItemWithoutFileId, which reads the whole selection. Either way, OK
     * moves the selection to "/_pcs_.safebox" with no outer stat id.
     */
    private void showMoveToSafeBoxDialog() {
        CommonDialogManager dialogManager = new CommonDialogManager();
        Dialog dialog;
        if (hasItemWithoutFileId()) {
            dialog = dialogManager.showDialogWithLayout(view.getActivity(),
                    2132282611, 2132282608, 2132282609, R.layout
                            .timeline_move_dialog_context);
        } else {
            dialog = dialogManager.showConfirmDialog(view.getActivity(),
                    getString(2132280958),
                    getString(2132280961),
                    getString(2132281912),
                    getString(2132279741));
        }
        dialogManager.setDialogListener(new DialogCtrListener() {
            @Override
            public void onOkBtnClick() {
                moveToPath("/_pcs_.safebox", null);
            }

            @Override
            public void onCancelBtnClick() {
                // do nothing
            }
        });
        // Rounded corners of 12 dp are applied after show(), as in showDeleteWithVipGuide.
        dialog.show();
        float roundPx = DeviceInfoUtils.dpToPx(activity, 12.0F);
        NightModeUtils.applyNightModeDialogForeground(dialog, roundPx, roundPx, roundPx, roundPx);
    }

    /**
     * 编辑图片
     */
    public void editPicture() {
        // Picture edit needs exactly one selected, non-null item and an activity that is a
        // FragmentActivity. Otherwise it returns silently.
        selectedPositions = view.getSelectedItemsPosition();

        if (isSelectionEmpty() || selectedPositions.size() > 1) {
            return;
        }
        CloudFile file = view.getItem(selectedPositions.get(0));
        if (file == null) {
            return;
        }

        if (!(activity instanceof FragmentActivity)) {
            return;
        }

        // The callback ends edit mode and returns null as its Unit value.
        new PictureEditTransmissionHelper(((FragmentActivity) activity), file).openFile(
                new Function0<Unit>() {
            @Override
            public Unit invoke() {

                view.cancelEditMode();

                return null;
            }
        });
    }

    /**
     * 刷新目录
     */
    public void refreshDirectory(boolean fromUser) {
        // With diff off, loading shows only for a non-user refresh of an empty list, then
        // loadDirectory lists by path or category. With diff on, a category view runs a diff
        // unless one is already running, showing loading for an empty list whether or not the user
        // asked, and a path view lists the current path.
        if (isRefreshBlocked()) {
            return;
        }
        String path = view.getCurrentPath();

        if (FileDiffHelper.isDiffEnabled() == false) {
            if (!fromUser && view.getAdapterCount() == 0) {
                showLoading(2132280782);
            }
            loadDirectory(false);
        } else {
            if (view.getCurrentCategory() > 0) {
                if (!isDiffing) {
                    if (view.getAdapterCount() == 0) {
                        showLoading(2132280782);
                    }
                    diffDirectory(false);
                }
            } else {
                // In the diff case the path listing passes false as its last argument.
                // loadDirectory passes !isRetry there, which is true on a first load.
                CloudFileTaskLauncher.startGetDirectoryFileList(activity.getApplicationContext(),
                        directoryReceiver, path, false);
            }
        }
    }

    /**
     * Sends the last delete list again. Download-list entries are not removed a second time.
     */
    public void retryDeleteFiles() {
        if (!CollectionUtils.isEmpty(pendingPaths)) {
            deleteFiles(this.pendingPaths);
        }
    }

    /**
     * isDiffing is set before the start, so refreshDirectory skips new diffs until the receiver
     * clears it. The first entry uses startDiff; later calls use startDiffNoFrequencyCtrl.
     */
    public void diffDirectory(boolean firstEnter) {
        isDiffing = true;
        if (firstEnter) {
            CloudFileTaskLauncher.startDiff(activity.getApplicationContext(), diffReceiver);
        } else {
            CloudFileTaskLauncher.startDiffNoFrequencyCtrl(activity.getApplicationContext(),
                    diffReceiver);
        }
    }

    /**
     * Category > 0 lists by category. Otherwise it lists the current path, passing !isRetry, so a
     * retry passes false.
     */
    public void loadDirectory(boolean isRetry) {
        int category = view.getCurrentCategory();
        if (category > 0) {
            CloudFileTaskLauncher.startGetCategoryFileList(activity.getApplicationContext(),
                    directoryReceiver, category);
        } else {
            String path = view.getCurrentPath();
            CloudFileTaskLauncher.startGetDirectoryFileList(activity.getApplicationContext(),
                    directoryReceiver, path, !isRetry);
        }
    }

    public void onDestroy() {
    }

    public String getString(int resId) {
        return activity.getString(resId);
    }

    /**
     * Rereads selectedPositions from the view as a side effect. Both return paths give false.
     */
    public boolean hasMultiSelection() {
        selectedPositions = view.getSelectedItemsPosition();
        if (isSelectionEmpty() || selectedPositions.size() > 1) {
            return false;
        }

        return false;
    }

    /**
     * 添加文件夹到下载列表，如果文件夹是空，默认情况有弹出提示
     */
    public void addFolderToDownloadList(List<CloudFile> folders, final int hideEmptyTip) {

        if (CollectionUtils.isEmpty(folders)) {
            return;
        }
        // uk chooses the per-account files URI and is read on the calling thread before the task
        // starts.
        final String uk = Account.INSTANCE.getSecretKey();

        new BaseAsyncTask<Void, Void, Integer>() {
            @SuppressLint("Recycle")
            @Override
            protected Integer doInBackground(Void... params) {

                // Builds a WHERE clause that selects non-folder rows under any of the given
                // folders. For folders /a and /b it reads isdir=0 AND (server_path LIKE ? ESCAPE
                // '\' OR server_path LIKE ? ESCAPE '\' ), with each folder path passed through
                // CloudFileDao.escapeLike before the "/%" suffix is added.
                StringBuilder selection = new StringBuilder();
                selection.append("isdir=0 AND (");

                final int numberFiles = folders.size();
                List<String> args = new ArrayList<>();
                for (int i = 0; i < numberFiles; i++) {

                    CloudFile folder = folders.get(i);
                    if (folder != null && !TextUtils.isEmpty(folder.getFilePath())) {
                        // args holds one entry per term already written, so " OR " goes only
                        // between terms. Null folders and empty paths add neither a term nor an
                        // argument.
                        if (!args.isEmpty()) {
                            selection.append(" OR ");
                        }
                        selection.append("server_path LIKE ? ESCAPE '\\'");
                        args.add(CloudFileDao.escapeLike(folder.getFilePath()) + "/%");
                    }
                }
                // With no usable folder path no query is run. The method returns 0, which
                // onPostExecute treats as no files found.
                if (args.isEmpty()) {
                    return 0;
                }

                selection.append(" )");
                String where = selection.toString();
                String[] whereArgs = args.toArray(new String[args.size()]);
                List<CloudFile> newDownloadFiles = new ArrayList<>();
                ModelCursor<CloudFile> modelCursor = null;
                try {
                    Uri contentUri = CloudFileContract.FilesContract.getFilesUri(uk);
                    final String[] projection = CloudFileContract.Query.PROJECTION;
                    Cursor cursor = BaseApplication.getInstance().getContentResolver().query(contentUri,
                            projection, where, whereArgs, null);
                    // A null cursor also returns 0, before any statistics are counted.
                    if (cursor == null) {
                        return newDownloadFiles.size();
                    }
                    modelCursor = new ModelCursor<>(cursor, CloudFile.FACTORY);
                    while (modelCursor.moveToNext()) {

                        CloudFile file = modelCursor.getCurrent();
                        if (file == null) {
                            continue;
                        }
                        newDownloadFiles.add(file);

                        // Every file row read counts in the download statistics, the same as files
                        // picked one by one.
                        recordDownloadStatistics(file);

                    }
                    // Counted once per query that returned a cursor, even when it returned no
                    // rows.
                    StatisticsLog.updateCount("download_dir");

                    NetworkMonitor.check();

                    if (!CollectionUtils.isEmpty(newDownloadFiles)) {
                        DownloadProcessorFactory factory =
                                new DownloadProcessorFactory(
                                        new CloudFileOperationCallback(),
                                        null,
                                        new RejectAddTaskListener());
                        // Files found are queued with the same factory type startDownloadTasks
                        // uses. downloadManager was set by startDownloadTasks before it called
                        // here.
                        downloadManager.addTaskList(newDownloadFiles, factory, null, 0);
                    }

                    return newDownloadFiles.size();
                } finally {
                    // Once the cursor is wrapped, the ModelCursor is closed on every exit,
                    // including exceptions and early returns.
                    if (modelCursor != null) {
                        modelCursor.close();
                    }
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                // hideEmptyTip is the file count startDownloadTasks passes in, so the empty toast
                // shows only when the tap picked no files besides the folders.
                if (result == 0) {
                    if (hideEmptyTip == 0) {
                        ToastUtils.showToast(2132280137);
                    }
                }
            }
        }.execute();
    }

    /**
     * True for a null field as well as an empty list.
     */
    public boolean isSelectionEmpty() {
        return selectedPositions == null || selectedPositions.isEmpty();
    }

    /**
     * Steps in order: normalize the destination, reread the selection, silently cut it to the
     * limit with no dialog, build the MoveCopyFile list, then show loading and start the move
     * task.
     */
    public void moveToPath(String destination, @Nullable String outerStatFid) {

        if (TextUtils.isEmpty(destination)) {
            return;
        }

        // Removes a trailing separator except on the root. With SEPARATOR "/", "/a/b/" becomes
        // "/a/b" and localDest becomes "/a/b/", while "/" stays as it is.
        if (!"/".equals(destination) && destination.endsWith(PathUtils.SEPARATOR)) {
            destination = destination.substring(0, destination.length() - 1);
        }
        final String localDest = destination + PathUtils.SEPARATOR;

        selectedPositions = view.getSelectedItemsPosition();
        if (isSelectionEmpty()) {
            return;
        }

        int selectedCount = selectedPositions != null ? selectedPositions.size() : 0;

        final int maxCount = new FileOverflowMessages().getRequestLimit();
        List<Integer> operatedPositions = null;
        // Over the limit, only the first maxCount positions are moved, without the confirm dialog
        // the other commands show.
        if (selectedCount > maxCount && maxCount > 0) {
            operatedPositions = selectedPositions.subList(0, maxCount);
        } else {
            operatedPositions = selectedPositions;
        }

        // inMainList is true for a path view (category 0 or below) and false in a category view.
        boolean inMainList = view.getCurrentCategory() <= 0;
        if (!inMainList) {
            view.getCurrentCategory();
        }

        ArrayList<MoveCopyFile> files = new ArrayList<>();
        // area counts rows that are already in the destination in a category view, where they are
        // skipped instead of stopping the move.
        int area = 0;
        for (int pos : operatedPositions) {

            CloudFile file = view.getItem(pos);
            if (file == null || file.getFileId() == 0) {
                continue;
            }

            boolean isDir = file.isDir();

            String path = getFullPath(file);
            if (path.startsWith("/ ")) {
                StatisticsLog.updateCount("move_from_special_folders");
            }

            // source is the item's parent folder, trimmed the same way as the destination so the
            // two compare equal.
            String source = PathUtils.getParentPath(path);
            if (!"/".equals(source) && source.endsWith(PathUtils.SEPARATOR)) {
                source = source.substring(0, source.length() - 1);
            }

            // In a path view, one item that is already in the destination stops the whole move
            // with a toast. In a category view such items are skipped and counted.
            if (destination.equals(source)) {
                if (inMainList) {
                    ToastUtils.showToast(2132280955);
                    return;
                } else {
                    ++area;
                    continue;
                }
            }

            // Cannot paste directory to the sub directory
            if (isDir && localDest.startsWith(path + PathUtils.SEPARATOR)) {
                // A folder cannot go into itself or below. Moving /a into /a/b gives localDest
                // "/a/b/", which starts with "/a/", so the move stops. The added separator keeps
                // /ab from matching /a.
                ToastUtils.showToast(2132280960);
                return;
            }

            // Each entry carries the full path, name and folder flag; the third argument is null.
            files.add(new MoveCopyFile(path, file.getFileName(), null, isDir));
        }

        // For example, three rows that are all already in the destination give area 3, which
        // equals the size 3, so the move stops with a toast.
        if (area == operatedPositions.size()) {
            ToastUtils.showToast(2132280955);
            return;
        }
        // Loading shows before the task starts. MoveErrorHandler closes it on any result or
        // cancel.
        showLoading(2132280962);
        // Stored only when a task is about to start, so the 31401 retry uses this destination.
        movePath = destination;
        // Move and copy use TYPE_TWO, while delete uses TYPE_ONE. In a category view no current
        // path is passed.
        CloudFileTaskLauncher.moveOrCopyFiles(activity.getApplicationContext(),
                moveReceiver, files, destination,
                view.getCurrentCategory() > 0 ? null : view.getCurrentPath(),
                CloudFileIntentHandler.TYPE_TWO, outerStatFid, "");
    }

    /**
     * Passes every result to the base ResultReceiver and adds nothing of its own.
     */
    private static class DeleteLocalFileResultReceiver extends ResultReceiver {

        public DeleteLocalFileResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

        }
    }

    /**
     * Reads the positions straight from the view and leaves selectedPositions unchanged.
     */
    public ArrayList<CloudFile> getSelectedMusic() {
        return filterPlayableMusic(view.getSelectedItemsPosition());
    }

    private ArrayList<CloudFile> filterPlayableMusic(List<Integer> selectedPositions) {
        ArrayList<CloudFile> selectedFiles = new ArrayList<>();

        // Checks at most the first 2000 positions. With 2500 selected, positions 0 to 1999 are
        // scanned. Null rows and files whose path FileType does not treat as playable music are
        // left out.
        final int maxCount = 2000;
        if (selectedPositions != null && selectedPositions.size() > 0) {
            final int max = selectedPositions.size() > maxCount ? maxCount :
                    selectedPositions.size();
            for (int i = 0; i < max; i++) {
                int pos = selectedPositions.get(i);
                CloudFile file = view.getItem(pos);
                if (file != null) {
                    if (FileType.isCanPlayMusic(file.getFilePath())) {
                        selectedFiles.add(file);
                    }
                }
            }
        }
        return selectedFiles;
    }

    /**
     * 下载文件和下载文件夹的分离
     */
    private void downloadSelected() {

        selectedPositions = view.getSelectedItemsPosition();
        if (isSelectionEmpty()) {
            return;
        }
        // The tasks are added only when the download folder is available. Otherwise a toast is
        // shown and the selection stays.
        if (DownloadPathUtils.isDirectoryAvailable(view.getActivity())) {
            addToDownloadTasks(false);
        } else {
            ToastUtils.showToast(activity, 2132280151);
        }
    }

    /**
     * The view items are read on the main thread at the tap and checked on the background
     * thread. The counters are one-element arrays
     * because the anonymous task cannot assign to captured locals. Folders are ignored when
     * previewing music, and items with file id 0 are skipped.
     */
    private void addToDownloadTasks(final boolean isPreviewMusic) {
        // The selection is read again here, even though downloadSelected has just read it.
        selectedPositions = view.getSelectedItemsPosition();

        if (isSelectionEmpty()) {
            return;
        }

        final int[] folderCount = {0};
        final int[] fileCount = {0};
        final ArrayList<CloudFile> files = new ArrayList<>();
        final ArrayList<CloudFile> folders = new ArrayList<>();
        // The task works on the rows of this tap: the field is read again from the view on the
        // main thread (null once the edit mode ends) while the task may still wait or run. The
        // rows are read here, as the list moves the same cursor while it draws and a refresh
        // swaps it, so a read from the task could give another row's file.
        final ArrayList<Integer> positions = selectedPositions;
        final ArrayList<CloudFile> rows = new ArrayList<>();
        for (int position : positions) {
            rows.add(view.getItem(position));
        }

        BaseAsyncTask<Void, Void, Void> task = new BaseAsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                if (positions == null) {
                    StatisticsReporter.report("add_to_download_task_failed_npe");
                    return null;
                }

                // first makes the large-file flag and the tracker event fire once per tap, however
                // many large files there are.
                boolean first = true;
                for (int i = 0; i < rows.size(); i++) {

                    CloudFile file = rows.get(i);
                    if (file == null) {
                        continue;
                    }

                    if (file.getFileId() == 0) {
                        continue;
                    }

                    if (file.isDir()) {
                        if (!isPreviewMusic) {
                            ++folderCount[0];
                            folders.add(file);
                        }
                    } else {
                        files.add(file);
                        ++fileCount[0];
                        // Each file name is checked and counted in the statistics on the
                        // background thread.
                        DownloadFileChecker.check(activity, file.getFileName(), false);

                        recordDownloadStatistics(file);

                        // 50 * 1024 * 1024 is 52,428,800, so a file of 52,428,801 units or more
                        // counts as large and 52,428,800 does not.
                        if (file.getSize() > 50 * 1024 * 1024) { // 大小超过 50M
                            if (first) {
                                first = false;
                                new DownloadSceneStrategyImpl().setLargeFileFlag(true);
                                MessageDispatcher.ActionTracker.track(5050);
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread with the lists that doInBackground filled. The counts
                // are read from the one-element arrays.
                startDownloadTasks(files, folders, fileCount[0], folderCount[0]);
                view.cancelEditMode();
            }
        };

        task.execute();
    }

    /**
     * Every file adds once to the download_file counter. Categories 2 and 4 also add a count with
     * the category and the lower-cased file extension.
     */
    private void recordDownloadStatistics(CloudFile file) {
        if (file == null) {
            return;
        }
        StatisticsLogForMutilFields.getInstance().updateCount("download_file");
        int category = file.getCategory();
        if (category == 2) {
            StatisticsLogForMutilFields.getInstance().updateCount("download_file", String
                    .valueOf(2), PathUtils.getFileExtension(file
                    .getFileName()).toLowerCase());
        } else if (category == 4) {
            StatisticsLogForMutilFields.getInstance().updateCount("download_file", String
                    .valueOf(4), PathUtils.getFileExtension(file
                    .getFileName()).toLowerCase());
        }
    }

    /**
     * Queues the files, then decides how the folders are handled, and ends edit mode at the end.
     */
    private void startDownloadTasks(
            ArrayList<CloudFile> files, ArrayList<CloudFile> folders, int fileCount,
            int folderCount) {

        NetworkMonitor.check();

        // The manager is created on first use and kept, and addFolderToDownloadList depends on it
        // being set here first.
        if (downloadManager == null) {
            downloadManager = DriveContext.createDownloadManager(activity);
        }

        if (!CollectionUtils.isEmpty(files)) {
            DownloadProcessorFactory factory =
                    new DownloadProcessorFactory(
                            new CloudFileOperationCallback(),
                            null,
                            new RejectAddTaskListener());
            downloadManager.addTasksWithCallback(files, factory, null, 0, new EmptyTaskStateCallback());
        }

        // showMsg starts as the diff flag and is replaced, for the first folder that has a path,
        // by checkNetworkForFile, which returns the same flag. The result is always the diff flag.
        boolean showMsg = FileDiffHelper.isDiffEnabled();
        for (CloudFile folder : folders) {
            if (folder == null || TextUtils.isEmpty(folder.getFilePath())) {
                continue;
            }
            showMsg = checkNetworkForFile(folder);
            break;
        }

        // With diff on, folders are expanded into their files by addFolderToDownloadList, with
        // fileCount as hideEmptyTip. With diff off, a tap of only folders gets a toast and the
        // folders are not downloaded.
        if (showMsg) {
            if (folderCount > 0) {
                addFolderToDownloadList(folders, fileCount);
            }
        } else {
            if (fileCount <= 0 && folderCount > 0) {
                ToastUtils.showToast(2132280783);
            }
        }
        view.cancelEditMode();
    }

    /**
     * The result depends only on FileDiffHelper.isDiffEnabled(); the folder is not read.
     */
    private boolean checkNetworkForFile(CloudFile folder) {
        return FileDiffHelper.isDiffEnabled();
    }

    /**
     * Joins the file's path and name with FilePathHelper.joinPath. Every "/apps" check and every
     * path sent to a task is built this way.
     */
    private String getFullPath(CloudFile file) {
        String fileName = file.getFileName();
        return FilePathHelper.joinPath(file.getFilePath(), fileName);
    }
}
