/*
 * Presenter that carries out cloud-file actions for a file-list screen: downloading, moving,
 * deleting, renaming, sharing, editing a picture and refreshing the listing. Each action reads the
 * selected positions from the view into mSelectedPositions, turns them into CloudFile items and
 * full server paths, and hands the request to CloudFileService together with a result receiver
 * built once in the constructor. Each BaseResultReceiver subclass reports the outcome (success,
 * operating or failure) back to the view. Each is paired with an ActivityResultReceiver that
 * supplies error messages, error dialogs and loading-dialog dismissal. State shared between calls
 * includes the selection, the last delete path list for retry, the last move target for overwrite
 * retry, the in-flight diff flag and the progress dialog.
 */
package com.jaldevel.drive.files.ui.cloudfile.presenter;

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
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountSession;
import com.jaldevel.drive.base.network.NetworkChecker;
import com.jaldevel.drive.base.storage.config.DownloadPathProvider;
import com.jaldevel.drive.base.utils.PerformanceTracker;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.MoveCopyFile;
import com.jaldevel.drive.cloudfile.service.CloudFileOperation;
import com.jaldevel.drive.cloudfile.service.CloudFileService;
import com.jaldevel.drive.cloudfile.service.CloudPathUtils;
import com.jaldevel.drive.cloudfile.storage.status.CloudFileStorageHelper;
import com.jaldevel.drive.cloudfile.storage.status.StorageTaskStatus;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.component.base.ErrorDialogHelper;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.files.helper.FileHelper;
import com.jaldevel.drive.files.helper.PictureEditTransmissionHelper;
import com.jaldevel.drive.files.ui.cloudfile.FileManagerDupFilesActivity;
import com.jaldevel.drive.files.ui.cloudfile.FileManagerFailedListActivity;
import com.jaldevel.drive.files.ui.cloudfile.FileManagerProgressActivity;
import com.jaldevel.drive.files.ui.cloudfile.dialog.DeleteFileBottomDialog;
import com.jaldevel.drive.files.ui.cloudfile.dialog.VipDeleteFileBottomDialog;
import com.jaldevel.drive.files.ui.cloudfile.download.CloudFileDownloadParams;
import com.jaldevel.drive.files.ui.localfile.selectpath.SelectFolderActivity;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.android.util.network.NetworkConditions;
import com.jaldevel.drive.kernel.android.util.path.PathUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigStore2;
import com.jaldevel.drive.kernel.architecture.db.cursor.CloudFileCursor;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.architecture.net.BackgroundTask;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.network.base.NetworkErrorHandler;
import com.jaldevel.drive.statistics.JaldevelStatisticsLog;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.transfer.task.IDownloadTaskManager;
import com.jaldevel.drive.transfer.task.ITaskStateCallback;
import com.jaldevel.drive.transfer.task.download.config.DownloadTaskConfig;
import com.jaldevel.drive.ui.cloudfile.IJaldevelFilePresenter;
import com.jaldevel.drive.ui.manager.CommonDialogController;
import com.jaldevel.drive.ui.manager.DialogCtrListener;
import com.jaldevel.drive.ui.share.IFileShareController;
import com.jaldevel.drive.ui.share.ShareOption;
import com.jaldevel.drive.ui.transfer.TransferCallback;
import com.jaldevel.drive.ui.view.IJaldevelImageView;
import com.jaldevel.drive.ui.widget.EmptyView;
import com.jaldevel.drive.ui.widget.LoadingDialog;
import com.jaldevel.drive.ui.widget.NewVersionDialog;
import com.jaldevel.drive.util.DialogCornerHelper;
import com.jaldevel.drive.util.FileNameUtils;
import com.jaldevel.drive.util.TransferUtils;
import com.jaldevel.drive.util.receiver.ActivityResultReceiver;
import com.jaldevel.drive.util.receiver.BaseResultReceiver;
import com.jaldevel.drive.util.receiver.ErrorType;
import com.jaldevel.drive.util.receiver.FailedViewManager;
import com.jaldevel.drive.util.receiver.FailedViewManager.FailedViewItem;
import com.jaldevel.drive.vip.VipManager;
import com.jaldevel.drive.vip.strategy.DownloadGuideStrategy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kotlin.Unit;

import rubik.generate.context.jaldevel_com_jaldevel_drive_sharelink.SharelinkContext;
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

/**
 * Implements the view-facing presenter contract; all UI access goes through mView, and mContext is
 * the activity the view returned at construction time.
 */
public class JaldevelFilePresenter implements IJaldevelFilePresenter {
    private static final String TAG = "JaldevelFilePresenter";
    /**
     * Paired with mGetDirectoryFileListResultReceiver, which receives it as its fallback; both are
     * package-visible rather than private, unlike the move, delete and rename receivers.
     */
    final DirectoryListErrorReceiver mDirectoryListErrorReceiver;
    final GetDirectoryFileListResultReceiver mGetDirectoryFileListResultReceiver;
    /**
     * Fallback for mDiffResultReceiver; its dismissLoading and onSuccessResult close the loading
     * dialog that refresh() may have opened before a diff.
     */
    final DiffErrorReceiver mDiffErrorReceiver;
    final DiffResultReceiver mDiffResultReceiver;
    private final DeleteErrorReceiver mDeleteErrorReceiver;
    private final DeleteFileResultReceiver mDeleteFileResultReceiver;
    private final MoveErrorReceiver mMoveErrorReceiver;
    private final MoveResultReceiver mMoveResultReceiver;
    private final RenameErrorReceiver mRenameErrorReceiver;
    private final RenameResultReceiver mRenameResultReceiver;
    private final Activity mContext;
    private final IJaldevelImageView mView;
    /**
     * Positions of the items selected in the view, refreshed at the start of most actions; in view
     * mode, delete, move and share keep the previously stored value instead of re-reading it.
     */
    private ArrayList<Integer> mSelectedPositions;
    /**
     * Set by startDiffRefresh and cleared by DiffResultReceiver on success or failure; refresh()
     * starts no new diff while it is true.
     */
    private boolean mDiffInProgress = false;
    /**
     * Set by deleteFiles when "/apps" is dropped from a delete; DeleteErrorReceiver reads it to
     * choose the success toast, so it is reset at the start of each delete and on cancel.
     */
    private boolean mAppsFolderSkipped = false;
    private ArrayList<CloudFile> mCloudFiles;
    /**
     * The path list of the last confirmed delete, kept so retryPendingDelete can resend exactly
     * the same request.
     */
    private ArrayList<String> mTmpSelectedToDeleteFiles;
    /**
     * Created lazily in enqueueDownloadTasks and reused; addFolderToDownloadList dereferences it
     * on a background thread, so it must already exist when that method runs.
     */
    private IDownloadTaskManager mDownloadTaskManager;
    private IFileShareController mFileShareController;
    /**
     * Normalized destination of the last move request, reused by the overwrite confirmation in
     * MoveErrorReceiver.
     */
    private String mMoveTargetPath;
    /**
     * At most one progress dialog is kept; showLoadingDialog skips creation while it is showing
     * and dismissLoadingDialog closes it.
     */
    private Dialog mProgressDialog;
    private DeleteLocalFileResultReceiver mDeleteLocalFileResultReceiver;

    /**
     * Each error receiver is built before its result receiver because it is passed in as the
     * fallback; every Handler is created on the constructing thread, so results are delivered on
     * that thread's looper.
     */
    public JaldevelFilePresenter(IJaldevelImageView iJaldevelImageView) {
        mView = iJaldevelImageView;
        mContext = mView.getActivity();

        mDirectoryListErrorReceiver = new DirectoryListErrorReceiver(mView.getActivity(), this);
        mGetDirectoryFileListResultReceiver =
                new GetDirectoryFileListResultReceiver(this, new Handler(), mDirectoryListErrorReceiver);
        mDiffErrorReceiver = new DiffErrorReceiver(mView.getActivity(), this);
        mDiffResultReceiver = new DiffResultReceiver(this, new Handler(), mDiffErrorReceiver);

        mDeleteErrorReceiver = new DeleteErrorReceiver(mView.getActivity());
        mDeleteFileResultReceiver = new DeleteFileResultReceiver(this, new Handler(), mDeleteErrorReceiver);

        mMoveErrorReceiver = new MoveErrorReceiver(mView.getActivity(), this);
        mMoveResultReceiver = new MoveResultReceiver(this, new Handler(), mMoveErrorReceiver);

        mRenameErrorReceiver = new RenameErrorReceiver(mView.getActivity());
        mRenameResultReceiver = new RenameResultReceiver(this, new Handler(), mRenameErrorReceiver);

        mCloudFiles = new ArrayList<>();
        mDeleteLocalFileResultReceiver = new DeleteLocalFileResultReceiver(new Handler());
    }

    /**
     * 添加已选的文件到下载队列中。
     *
     * @param skipFolder 跳过文件夹。
     */
    private void addSelectedToDownload(final boolean skipFolder) {
        mSelectedPositions = mView.getSelectedItemsPosition();
        if (isSelectionEmpty()) {
            return;
        }

        // Locals are captured for the anonymous task; the counters are one-element arrays so the
        // background step can write them and onPostExecute can read them.
        final ArrayList<Integer> selectedPositions = mSelectedPositions;
        final int[] dirNum = new int[]{0};
        final int[] fileNum = new int[]{0};
        final ArrayList<CloudFile> files = new ArrayList<>();
        final ArrayList<CloudFile> folders = new ArrayList<>();

        new BackgroundTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // The selection is read through a local reference, so other actions that
                // reassign mSelectedPositions do not affect this loop.
                if (selectedPositions == null) {
                    StatisticsLogger.reportEvent("add_to_download_task_failed_npe");
                    return null;
                }
                boolean has5MFile = false;
                for (int i = 0; i < selectedPositions.size(); i++) {
                    CloudFile file = mView.getItem(selectedPositions.get(i));
                    // Null items and items whose file id is 0 are left out of both lists and
                    // counts, the same id test hasLocalOnlyFile uses.
                    if (file == null || file.getFileId() == 0) {
                        continue;
                    }

                    // With skipFolder true, folders are dropped entirely: they are neither counted
                    // nor queued.
                    if (file.isDir()) {
                        if (!skipFolder) {
                            dirNum[0] += 1;
                            folders.add(file);
                        }
                    } else {
                        files.add(file);
                        fileNum[0] += 1;
                        // Recording and statistics run on the background thread, once per accepted
                        // file, before any task is queued.
                        TransferUtils.recordDownloadFile(mContext, file.getFileName(), false);
                        logDownloadStatistics(file);
                        // 首个超过50M的文件只触发一次大文件下载处理
                        if (file.getSize() > 50 * 1024 * 1024 && !has5MFile) {

                            // The threshold is 50 * 1024 * 1024 = 52,428,800 bytes and the
                            // comparison is strict, so a file of exactly that size does not count.
                            DownloadGuideStrategy downloadGuideStrategy = new DownloadGuideStrategy();
                            downloadGuideStrategy.setLargeFileDownload(true);
                            PerformanceTracker.INSTANCE.report(5050);
                            has5MFile = true;

                        }

                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // onPostExecute runs on the main thread, so the download manager and the view are
                // touched only after every selected item has been classified.
                enqueueDownloadTasks(files, folders, fileNum[0], dirNum[0]);
                mView.cancelEditMode();
            }
        }.execute();
    }

    /**
     * Dismissal errors are logged rather than rethrown, so the receivers can call this even after
     * the dialog's window has gone away with its activity.
     */
    private void dismissLoadingDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            DebugLog.e(TAG, e.getMessage(), e);
        } catch (Exception e) {
            DebugLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Files are queued at once, while folders are queued only when CloudFileStorageHelper reports
     * success. Example: two files and one folder with storage not ready queues the two files,
     * drops the folder and shows no toast because fileNum is 2.
     */
    private void enqueueDownloadTasks(ArrayList<CloudFile> files, ArrayList<CloudFile> folders, int fileNum,
            int dirNum) {
        NetworkConditions.reset();

        if (mDownloadTaskManager == null) {
            // Created on first use and kept for the presenter's lifetime; later calls and
            // addFolderToDownloadList reuse this instance.
            mDownloadTaskManager = DriveContext.createDownloadManager(mContext);
        }
        if (!CollectionUtils.isEmpty(files)) {
            // Each batch gets fresh download parameters and a new TransferCallback; the trailing
            // NoOpTaskStateCallback ignores start and cancel events.
            DownloadTaskConfig transferStateCallback =
                    new DownloadTaskConfig(new CloudFileDownloadParams(), null, new TransferCallback());

            mDownloadTaskManager.addTasksWithCallback(files, transferStateCallback,
                    null, 0, new NoOpTaskStateCallback());
        }

        boolean diffResult = CloudFileStorageHelper.isSuccessful();
        // Only the first folder with a non-empty path is checked before the loop breaks; with no
        // such folder the earlier storage-helper value stands.
        for (CloudFile folder : folders) {
            if (folder != null && !TextUtils.isEmpty(folder.getFilePath())) {
                diffResult = isDiffFinish(folder);
                break;
            }
        }
        if (diffResult) {
            if (dirNum > 0) {
                addFolderToDownloadList(folders, fileNum);
            }
        } else if (fileNum <= 0 && dirNum > 0) {
            ToastUtils.showToast(R.string.download_folder_later_tip);
        }

        mView.cancelEditMode();
    }

    /**
     * A plain download_file event is logged for every file; a second event carrying the category
     * number and lower-cased extension is logged only for categories 2 and 4.
     */
    private void logDownloadStatistics(CloudFile file) {
        if (file == null) {
            return;
        }
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("download_file");
        int category = file.getCategory();
        if (category == 2
                || category == 4) {
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("download_file",
                    String.valueOf(category), PathUtils.getExtension(file.getFileName()).toLowerCase());
        }
    }

    /**
     * 获取文件或者文件夹当前的路径。
     */
    private String getCurrentPath(final CloudFile item) {
        // The full server path is the file's parent path joined with its name; callers compare
        // this result with literal full paths such as "/apps".
        String name = item.getFileName();

        return FileNameUtils.joinPath(item.getFilePath(), name);
    }

    public String getString(int id) {
        return mContext.getString(id);
    }

    /**
     * 内容是否为空。
     */
    public boolean isSelectionEmpty() {
        // Covers both a never-read selection (null) and an empty one; actions call it right after
        // refreshing mSelectedPositions.
        return mSelectedPositions == null || mSelectedPositions.isEmpty();
    }

    /**
     * 刷新选中项，始终返回false。
     */
    public boolean hasMultiSelection() {
        // Called for its side effect of re-reading the selection into mSelectedPositions; the
        // multi-selection branch has no body.
        mSelectedPositions = mView.getSelectedItemsPosition();
        if (!isSelectionEmpty() && mSelectedPositions.size() > 1) {
            // 多选时不做处理
        }
        return false;
    }

    /**
     * 移动文件。
     *
     * @param destPath   目标路径。
     * @param safeboxKey 传给移动请求的附加参数。
     */
    public void moveFiles(String destPath, String safeboxKey) {
        // An empty destination ends the call before the selection is read, so nothing is shown to
        // the user.
        if (TextUtils.isEmpty(destPath)) {
            return;
        }

        // A trailing separator is removed and "/" is kept as is, so "/docs/" becomes "/docs" and
        // equals the normalized parent path computed below.
        String remotePath = TextUtils.isEmpty(destPath) || "/".equals(destPath) ? destPath
                : destPath.endsWith(PathUtils.SEPARATOR) ? destPath.substring(0, destPath.length() - 1)
                        : destPath;

        // The target with one trailing separator, used below to test whether a folder is being
        // moved into itself or one of its subfolders.
        String slashRemotePath = remotePath + PathUtils.SEPARATOR;

        // The selection is read here even when this is reached from the overwrite or safe-box
        // dialogs, so those retries act on the current selection.
        mSelectedPositions = mView.getSelectedItemsPosition();
        if (isSelectionEmpty()) {
            return;
        }

        FileManagerHelper helper = new FileManagerHelper();
        int limit = helper.getOperationLimit();
        // A limit of zero or less means no cap; otherwise only the first limit positions are
        // moved. Example: limit 500 with 600 selected moves positions 0 to 499.
        List<Integer> positions =
                mSelectedPositions.size() <= limit || limit <= 0 ? mSelectedPositions
                        : mSelectedPositions.subList(0, limit);

        int category = mView.getCurrentCategory();
        // Category values of zero or less mean directory browsing; there, a same-folder item
        // aborts the whole move instead of being skipped.
        boolean needUserMove = category <= 0;
        if (!needUserMove) {
            mView.getCurrentCategory();
        }

        ArrayList<MoveCopyFile> filesMove = new ArrayList<>();

        int sameFolderNumber = 0;

        for (int i = 0; i < positions.size(); i++) {
            CloudFile item = mView.getItem(positions.get(i));

            if (item == null || item.getFileId() == 0) {
                continue;
            }

            boolean isDirectory = item.isDir();

            String filePath = getCurrentPath(item);
            String fileName = item.getFileName();

            // Paths starting with "/ " only add a statistics event; the move still goes ahead.
            if (filePath.startsWith("/ ")) {
                JaldevelStatisticsLog.logEvent("move_from_special_folders");
            }

            String fileFolderPath = PathUtils.getParentPath(filePath);
            // The parent is normalized the same way as remotePath, so "/docs/" and "/docs" compare
            // equal.
            String currentDir = "/".equals(fileFolderPath) ? fileFolderPath
                    : fileFolderPath.endsWith(PathUtils.SEPARATOR) ? fileFolderPath
                            .substring(0, fileFolderPath.length() - 1)
                                                                    : fileFolderPath;

            // In directory mode the first same-folder item aborts the move with a toast; in
            // category mode it is counted and skipped so the other items can still move.
            if (remotePath.equals(currentDir)) {
                if (needUserMove) {
                    ToastUtils.showToast(R.string.tips_not_move_same);
                    return;
                }
                sameFolderNumber++;
                continue;
            }

            // Blocks moving a folder into itself or any descendant: moving "/a" to "/a/b" gives
            // "/a/b/", which starts with "/a/", so it is rejected; moving "/a" to "/ab" gives
            // "/ab/" and is allowed.
            if (isDirectory && slashRemotePath.startsWith(filePath + PathUtils.SEPARATOR)) {
                // 目标文件不能在自己的目录
                ToastUtils.showToast(R.string.cannot_move_to_own_folder);
                return;
            }

            MoveCopyFile moveFile = new MoveCopyFile(filePath, fileName, null, isDirectory);
            filesMove.add(moveFile);
        }

        // When every examined position was in the destination folder, nothing is sent and only the
        // toast appears.
        if (sameFolderNumber == positions.size()) {
            // 目标文件跟原文件在同一个目录
            ToastUtils.showToast(R.string.tips_not_move_same);
            return;
        }

        // The loading dialog opens before the request; MoveErrorReceiver closes it through
        // dismissLoading once a result arrives.
        showLoadingDialog(R.string.create_shared_link_loading_message);

        // Saved before the request so the overwrite confirmation can resend the move to the same
        // folder.
        mMoveTargetPath = remotePath;

        // The current path is sent only outside category view; safeboxKey is forwarded unchanged.
        CloudFileService.moveFiles(mContext.getApplicationContext(), mMoveResultReceiver,
                filesMove, remotePath, mView.getCurrentCategory() > 0 ? null : mView.getCurrentPath(),
                CloudFileOperation.MOVE_TYPE, safeboxKey, "");
    }

    /**
     * Works on exactly one selected item; the editor opens only when the context is a
     * FragmentActivity, and otherwise nothing happens.
     */
    public void editSelectedPicture() {
        mSelectedPositions = mView.getSelectedItemsPosition();
        if (isSelectionEmpty() || mSelectedPositions.size() > 1) {
            return;
        }

        final CloudFile item = mView.getItem(mSelectedPositions.get(0));
        if (item == null) {
            return;
        }

        if (mContext instanceof FragmentActivity) {
            PictureEditTransmissionHelper editTransmissionHelper =
                    new PictureEditTransmissionHelper((FragmentActivity) mContext, item);
            editTransmissionHelper.open(this::onFinished);
        }
    }

    /**
     * Matches the Kotlin function type that PictureEditTransmissionHelper.open takes; it ends edit
     * mode when editing finishes.
     */
    private Unit onFinished() {
        mView.cancelEditMode();
        return null;
    }

    /**
     * 删除文件。
     */
    @Override
    public void onDeleteClicked() {
        DebugLog.d(TAG, "Delete button clicked");

        // Reset first so the delete-success toast reflects only the request started by this click.
        mAppsFolderSkipped = false;

        // In view mode the selection is not re-read, so the positions stored by an earlier action
        // are used.
        if (!mView.isViewMode()) {
            DebugLog.d(TAG, "delete In Edit Mode");
            mSelectedPositions = mView.getSelectedItemsPosition();
        }

        if (isSelectionEmpty()) {
            return;
        }

        // A running duplicate or backup task blocks deletion; hasRunningTask shows the toast
        // itself.
        if (hasRunningTask()) {
            return;
        }

        FileManagerHelper helper = new FileManagerHelper();
        int limit = helper.getOperationLimit();
        if (mSelectedPositions.size() <= limit || limit <= 0) {
            deleteFiles(mSelectedPositions);
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("delete_less_than_limit");
        } else {
            DialogCtrListener dialogCtrListener = new DialogCtrListener() {
                @Override
                public void onOkBtnClick() {
                    // mSelectedPositions is read when OK is pressed, not when the dialog is built,
                    // so a selection change in between affects what is deleted.
                    deleteFiles(mSelectedPositions.subList(0, limit));
                }

                @Override
                public void onCancelBtnClick() {

                }
            };
            FileManagerHelper.showLimitDialog(mView.getActivity(), 0, limit,
                    dialogCtrListener);
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("delete_more_than_limit");
        }


    }

    private void deleteFiles(List<Integer> selectPositions) {
        if (selectPositions == null || selectPositions.isEmpty()) {
            return;
        }
        // Stays true when every item is skipped, whether for being "/apps", null or having file id
        // 0; at the root this shows the app-folder toast and sends nothing.
        boolean onlyAppDir = true;
        ArrayList<String> paths = new ArrayList<>();

        for (Integer integer : selectPositions) {
            CloudFile item = mView.getItem(integer);
            if (item == null || item.getFileId() == 0) {
                continue;
            }
            String filePath = getCurrentPath(item);

            // The apps folder is silently dropped and flagged so the success toast can mention the
            // skip.
            if ("/apps".equals(filePath)) {
                mAppsFolderSkipped = true;
                continue;
            }

            onlyAppDir = false;
            paths.add(filePath);
        }

        // Paths are recorded before the user confirms, so they are recorded even if the dialog is
        // cancelled.
        FileHelper.Companion.getInstance().recordDeletePaths(paths);

        if (mView.getCurrentPath().equals("/") && onlyAppDir) {
            // skip apps folder
            ToastUtils.showToastWithContext(mView.getActivity(), R.string.drive_app_folder_cant_delete);
            return;
        }

        // hasLocalOnlyFile scans all of mSelectedPositions, not just the capped list passed in;
        // when it finds an item with file id 0, the delete goes out without a confirmation dialog.
        if (hasLocalOnlyFile()) {
            // Stored before sending so retryPendingDelete can resend the same list.
            mTmpSelectedToDeleteFiles = paths;
            deleteCloudFiles(paths);
        } else {
            DialogCtrListener listener = new DialogCtrListener() {

                @Override
                public void onCancelBtnClick() {
                    mAppsFolderSkipped = false;
                }

                @Override
                public void onOkBtnClick() {
                    mTmpSelectedToDeleteFiles = paths;
                    deleteCloudFiles(paths);

                }
            };

            // Passing false selects the bottom-sheet dialog path rather than the permanent-delete
            // warning.
            showDeleteConfirmDialog(mView.getActivity(), listener, false);
        }

    }


    @Override
    public void retryPendingDelete() {
        if (!CollectionUtils.isEmpty(mTmpSelectedToDeleteFiles)) {
            deleteCloudFiles(mTmpSelectedToDeleteFiles);
        }
    }

    /**
     * 没有权限就下载。
     */
    @Override
    public void downloadIfPermitted() {
        // The early return happens when DriveContext.isPermissionGroupPermission reports true for
        // the activity; otherwise the selection is downloaded, folders included.
        if (DriveContext.isPermissionGroupPermission(mView.getActivity())) {
            return;
        }

        downloadSelectedFiles();
    }

    /**
     * 移动选中的文件到某一个路径。
     */
    @Override
    public void moveSelectedFiles(final int action) {
        if (!mView.isViewMode()) {
            mSelectedPositions = mView.getSelectedItemsPosition();
        }

        // With nothing selected, edit mode is ended so the view leaves its selection state.
        if (CollectionUtils.isEmpty(mSelectedPositions)) {
            mView.cancelEditMode();
            return;
        }

        FileManagerHelper helper = new FileManagerHelper();
        int limit = helper.getOperationLimit();
        if (mSelectedPositions.size() <= limit || limit <= 0) {
            moveWithConflictCheck(action, mSelectedPositions);
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("move_less_than_limit");
        } else {
            DialogCtrListener dialogCtrListener = new DialogCtrListener() {
                @Override
                public void onOkBtnClick() {
                    // The field is read when OK is pressed, as in onDeleteClicked.
                    moveWithConflictCheck(action, mSelectedPositions.subList(0, limit));
                }

                @Override
                public void onCancelBtnClick() {

                }
            };
            FileManagerHelper.showLimitDialog(mView.getActivity(), 1, limit,
                    dialogCtrListener);
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("move_more_than_limit");
        }

        // Statistics use the full selection size and are logged even when the limit dialog is
        // still open or is later cancelled.
        if (action == 1) {
            JaldevelStatisticsLogForMutilFields.getInstance()
                    .logIntEvent("move_file_in_safe_box", mSelectedPositions.size());
        } else if (action == 2) {
            JaldevelStatisticsLogForMutilFields.getInstance()
                    .logIntEvent("move_file_out_safe_box", mSelectedPositions.size());
        } else if (action == 3) {
            JaldevelStatisticsLogForMutilFields.getInstance()
                    .logIntEvent("move_file_inside_safe_box", mSelectedPositions.size());
        }
    }

    /**
     * Order matters here: pending or running tasks block everything first, then blocked items are
     * collected, and the folder picker opens only when no item is blocked.
     */
    private void moveWithConflictCheck(final int action, List<Integer> selectedItems) {
        if (checkUnhandledTasks()) {
            return;
        }

        final HashSet<Integer> cannotMoveFiles = new HashSet<>();
        for (Integer mSelectedPosition : selectedItems) {
            CloudFile item = mView.getItem(mSelectedPosition);

            if (item == null || item.getFileId() == 0) {
                continue;
            }

            String filePath = getCurrentPath(item);
            boolean isDirectory = item.isDir();

            // "/apps" can never move, and at the root, folders whose path starts with "/ " are
            // blocked as well.
            if ("/apps".equals(filePath)
                    || ("/".equals(mView.getCurrentPath()) && isDirectory
                            && filePath.startsWith("/ "))) {
                cannotMoveFiles.add(mSelectedPosition);
            }

        }

        if (cannotMoveFiles.isEmpty()) {
            CloudFile dir = null;
            switch (action) {
                // The picker starts at the root when leaving the safe box.
                case 2:
                    // 保险箱转出到网盘根目录
                    dir = new CloudFile("/");
                    break;
                case 1:
                    // 转入保险箱
                    showSafeBoxMoveDialog();
                    return;
                case 3:
                    // 在保险箱内移动
                    dir = new CloudFile("/_pcs_.safebox");
                    break;
                case 4:
                    String currentPath = mView.getCurrentPath();
                    dir = new CloudFile("/");
                    break;
                default:
                    // For any other action dir stays null and the picker is opened with no start
                    // folder.
                    break;
            }
            SelectFolderActivity.startActivityForResult(mView.getActivity(), dir,
                    102, 110,
                    "");
            return;
        }

        Dialog dialog;
        DialogCtrListener listener;
        CommonDialogController controller = new CommonDialogController();
        // All blocked gives a single-button dialog whose OK ends edit mode. Some blocked gives
        // Skip, which lets the view handle the blocked positions and then re-enters
        // moveSelectedFiles with the same action; that call re-reads the selection only outside
        // view mode.
        if (cannotMoveFiles.size() == selectedItems.size()) {
            dialog = controller.buildSingleButtonDialog(mView.getActivity(),
                    getString(R.string.move_folder_error_title),
                    getString(R.string.cannot_move_files),
                    getString(R.string.btn_got_it));
            listener = new DialogCtrListener() {

                @Override
                public void onOkBtnClick() {
                    mView.cancelEditMode();
                }

                @Override
                public void onCancelBtnClick() {

                }
            };
        } else {
            dialog = controller.buildTwoButtonDialog(mView.getActivity(),
                    getString(R.string.move_folder_error_title),
                    getString(R.string.cannot_move_file_part),
                    getString(R.string.button_skip),
                    getString(R.string.btn_cancel));
            listener = new DialogCtrListener() {

                @Override
                public void onOkBtnClick() {
                    mView.handleCannotMoveFiles(cannotMoveFiles);
                    moveSelectedFiles(action);
                }

                @Override
                public void onCancelBtnClick() {

                }
            };

        }

        controller.setDialogCtrListener(listener);
        dialog.show();
    }

    /**
     * Either dialog's OK moves the current selection to "/_pcs_.safebox" with no extra key; cancel
     * does nothing.
     */
    private void showSafeBoxMoveDialog() {
        Dialog dialog;
        DialogCtrListener listener;

        CommonDialogController controller = new CommonDialogController();
        if (hasLocalOnlyFile()) {
            dialog = controller.buildResourceDialog(mView.getActivity(),
                    R.string.safe_box_local_move_error,
                    R.string.safe_box_cannot_move, R.string.safe_box_cloud_move_error,
                    2131952524);
        } else {
            dialog = controller.buildTwoButtonDialog(mView.getActivity(),
                    getString(R.string.move_folder_error_title),
                    getString(R.string.cannot_move_into_safe_box), getString(R.string.button_skip),
                    getString(R.string.btn_cancel));
        }
        listener = new DialogCtrListener() {

            @Override
            public void onOkBtnClick() {
                moveFiles("/_pcs_.safebox", null);
            }

            @Override
            public void onCancelBtnClick() {

            }
        };

        controller.setDialogCtrListener(listener);
        dialog.show();
        // The rounded corners are applied after show(), once the dialog's window exists.
        float radius = DeviceInfoUtils.dip2px(mContext, 12.0F);
        DialogCornerHelper.setCornerRadius(dialog, radius, radius, radius, radius);
    }

    /**
     * 重命名文件夹。
     */
    @Override
    public void onRenameClicked() {
        mSelectedPositions = mView.getSelectedItemsPosition();
        if (isSelectionEmpty() || mSelectedPositions.size() > 1) {
            return;
        }

        if (hasRunningTask()) {
            return;
        }

        final CloudFile file = mView.getItem(mSelectedPositions.get(0));
        if (file == null) {
            return;
        }

        String oldFilePath = getCurrentPath(file);
        String oldFileName = file.getFileName();
        int category = file.getCategory();

        // "/apps" is refused with a toast built on the application context.
        if ("/apps".equals(oldFilePath)) {
            // skip apps folder
            ToastUtils.showToastWithContext(BaseApplication.getApp(), R.string.drive_app_folder_cant_modify);
            return;
        }

        // The dialog helper receives mRenameResultReceiver, so RenameResultReceiver, not this
        // method, handles the outcome of the rename.
        CreateFolderHelper createFolderHelper =
                new CreateFolderHelper(mContext, mRenameResultReceiver, oldFilePath, oldFileName,
                        -1);
        createFolderHelper.showRenameDialog(
                mView.getCurrentCategory() > 0 ?
                        null :
                        mView.getCurrentPath() // 分类内重命名传入null
                ,
                file.isDir(), category);
    }

    /**
     * 分享文件。
     *
     * @param shareType 分享类型。
     */
    @Override
    public void shareSelectedFiles(int shareType) {
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("share_entrance_click",
                Integer.toString(shareType));
        if (!mView.isViewMode()) {
            mSelectedPositions = mView.getSelectedItemsPosition();
        }

        if (isSelectionEmpty()) {
            return;
        }

        ArrayList<CloudFile> items = new ArrayList<>();
        // isDirs is sized to the whole selection but filled in step with items. Example: three
        // selected with the middle one skipped gives two items; entries 0 and 1 are set and entry
        // 2 stays false.
        boolean[] isDirs = new boolean[mSelectedPositions.size()];
        for (int i = 0; i < mSelectedPositions.size(); i++) {
            CloudFile item = mView.getItem(mSelectedPositions.get(i));
            if (item == null || item.getFileId() == 0) {
                continue;
            }
            items.add(item);

            isDirs[items.size() - 1] = item.isDir();
        }

        // A handler from the view is passed only in edit mode; in view mode the controller gets
        // null.
        Handler handler = mView.isViewMode() ? null : mView.getHandler();
        ShareOption shareOption = new ShareOption.Builder(mContext).setFiles(items).setDirFlags(isDirs)
                .setFromFileList(true).build();

        mFileShareController =
                SharelinkContext.createFileShareController(mContext, shareOption, handler, shareType);
        // The controller may be null, so the share type and finish call are made only when it was
        // created.
        if (mFileShareController != null) {
            mFileShareController.setShareType(0);
            mFileShareController.onShareFinished();
        }

    }

    @Override
    public void refresh() {
        if (isRefreshBlocked()) {
            return;
        }
        String currentPath = mView.getCurrentPath();
        if (!CloudFileStorageHelper.isSuccessful()) {
            if (mView.getAdapterCount() == 0) {
                showLoadingDialog(R.string.loading_file);
            }
            loadFileList(false);
        } else if (mView.getCurrentCategory() > 0) {
            if (!mDiffInProgress) {
                if (mView.getAdapterCount() == 0) {
                    showLoadingDialog(R.string.loading_file);
                }
                startDiffRefresh(false);
            }
        } else {
            // Unlike loadFileList(false), which sends true as the last argument, this branch sends
            // false directly.
            CloudFileService
                    .listDirectory(mContext.getApplicationContext(), mGetDirectoryFileListResultReceiver,
                            currentPath, false);
        }

        DebugLog.d(TAG, "refresh()");
    }

    /**
     * 开始一个文件加载异步操作。
     */
    @Override
    public void startDiffRefresh(boolean clean) {
        mDiffInProgress = true;
        if (clean) {
            CloudFileService
                    .startFullDiff(mContext.getApplicationContext(), mDiffResultReceiver);
        } else {
            CloudFileService
                    .startDiff(mContext.getApplicationContext(), mDiffResultReceiver);
        }
    }

    /**
     * 为当前目录加载文件列表。
     */
    public void loadFileList(boolean diff) {
        int category = mView.getCurrentCategory();
        if (category > 0) {
            CloudFileService
                    .listCategory(mContext.getApplicationContext(), mGetDirectoryFileListResultReceiver,
                            category);
        } else {
            String currentPath = mView.getCurrentPath();
            CloudFileService
                    .listDirectory(mContext.getApplicationContext(), mGetDirectoryFileListResultReceiver,
                            currentPath, !diff);

            DebugLog.v(TAG, "list currentpath = " + currentPath);
        }
    }

    /**
     * 触发删除文件的动作。
     */
    private void deleteCloudFiles(ArrayList<String> filePathList) {
        if (filePathList == null || filePathList.isEmpty()) {
            return;
        }

        DebugLog.d(TAG, "start call delete");
        // The current path goes with the request only outside category view, matching moveFiles
        // and onRenameClicked.
        CloudFileService
                .deleteFiles(mView.getActivity().getApplicationContext(), mDeleteFileResultReceiver, filePathList,
                        (mView.getCurrentCategory() <= 0) ? mView.getCurrentPath() : null,
                        CloudFileOperation.DELETE_TYPE,
                        CloudFileOperation.DELETE_MODE
                        , "");

        mView.cancelEditMode();
    }

    /**
     * 下载文件。
     */
    private void downloadSelectedFiles() {
        mSelectedPositions = mView.getSelectedItemsPosition();
        if (isSelectionEmpty()) {
            DebugLog.d(TAG, "mSelectItems is null");
            return;
        }

        // If the download directory check fails, nothing is queued and a toast explains why.
        if (DownloadPathProvider.checkDownloadDir(mView.getActivity())) {
            addSelectedToDownload(false);
        } else {
            ToastUtils.showToastWithContext(mContext, R.string.msg_cant_create_download_dir);
        }

    }

    /**
     * 是否跳过本次刷新，始终返回false。
     */
    private boolean isRefreshBlocked() {
        return false;
    }

    /**
     * An empty view in the layout shows the loading text inline; only without one does a modal
     * dialog appear.
     */
    private void showLoadingDialog(int strId) {
        if (mView.getEmptyView() != null) {
            mView.getEmptyView().setLoading(strId);
        } else {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                return;
            }

            mProgressDialog = LoadingDialog.show(mContext, getString(strId));
            // Back is consumed, so the user cannot close the dialog with it; only
            // dismissLoadingDialog closes it.
            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
    }

    /**
     * Reads the storage task state fresh on each call; the state "running" blocks the action and
     * shows a toast.
     */
    private boolean hasRunningTask() {
        StorageTaskStatus taskStatus = new StorageTaskStatus();
        String status = taskStatus.getTaskState();
        if ("running".equals(status)) {
            ToastUtils.showToast(R.string.cannot_operate_dup_or_backup);
            return true;
        }

        return false;
    }

    /**
     * 是否有未处理或正在执行的文件任务。
     */
    private boolean checkUnhandledTasks() {
        final StorageTaskStatus taskStatus = new StorageTaskStatus();

        final int taskType = taskStatus.getUnhandledTaskType();
        String status = taskStatus.getTaskState();

        if (taskType != 0) {
            DialogCtrListener listener;
            CommonDialogController controller = new CommonDialogController();
            final Dialog dialog =
                    controller
                            .showConfirmDialog(mView.getActivity(),
                                    R.string.tips_unhandled_task_title,
                                    R.string.tips_unhandled_task_message,
                                    R.string.button_view,
                                    R.string.btn_cancel);
            listener = new DialogCtrListener() {

                @Override
                public void onOkBtnClick() {
                    // Type 2 opens the duplicate-files screen; every other non-zero type opens the
                    // failed list with that type.
                    if (taskType == 2) {
                        Intent intent =
                                new Intent(mView.getActivity(), FileManagerDupFilesActivity.class);
                        intent.putExtra("extra_task_type", 0);
                        mView.getActivity().startActivity(intent);
                    } else {
                        Intent intent =
                                new Intent(mView.getActivity(), FileManagerFailedListActivity.class);
                        intent.putExtra("extra_file_manager_failed_type", taskType);
                        mView.getActivity().startActivity(intent);
                    }

                    dialog.dismiss();
                    JaldevelStatisticsLogForMutilFields.getInstance()
                            .logEvent("filemanager_unhandled_task_dlg_click_view");
                }

                @Override
                public void onCancelBtnClick() {
                    dialog.dismiss();
                    JaldevelStatisticsLogForMutilFields.getInstance()
                            .logEvent("filemanager_unhandled_task_dlg_click_cancel");
                }
            };

            controller.setDialogCtrListener(listener);
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("show_filemanager_unhandled_task_dlg");
            return true;
        }

        if ("running".equals(status)) {
            ToastUtils.showToast(R.string.cannot_operate_dup_or_backup);
            return true;
        }

        return false;
    }

    /**
     * 添加文件夹到下载列表。
     *
     * @param filelist 文件夹列表。
     */
    public void addFolderToDownloadList(final List<CloudFile> filelist, final int fileNum) {
        if (CollectionUtils.isEmpty(filelist)) {
            return;
        }

        // The account id is captured on the calling thread so the query targets the account active
        // when the download was requested.
        final String currentAccountId = AccountSession.INSTANCE.getUid();

        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                StringBuilder selection = new StringBuilder();
                String args;
                // The selection takes the form "isdir=0 AND (server_path LIKE ? ESCAPE '\' OR
                // ...)", with one LIKE term per folder.
                selection.append("isdir=0");
                selection.append(" AND (");
                int size = filelist.size();
                List<String> selectionArgList = new ArrayList<String>();

                for (int i = 0; i < size; i++) {
                    CloudFile file = filelist.get(i);

                    if (file == null || TextUtils.isEmpty(file.getFilePath())) {
                        continue;
                    }

                    if (!selectionArgList.isEmpty()) {
                        selection.append(" OR ");
                    }
                    selection.append("server_path").append(" LIKE ? ESCAPE '\\'");
                    // Backslashes are escaped first so the escapes added for % and _ are not
                    // doubled. Example: "/my_docs" becomes "/my\_docs/%", which matches files at
                    // any depth under that folder but not under "/myXdocs" or "/my_docs2".
                    args = file.getFilePath().replace("\\", "\\\\").replace("%", "\\%")
                            .replace("_", "\\_") + "/" + "%";
                    selectionArgList.add(args);
                }
                // If every folder was null or had an empty path, no query runs and 0 is returned.
                if (selectionArgList.isEmpty()) {
                    return 0;
                }
                selection.append(" )");

                args = selection.toString();
                String[] selectionArgs = selectionArgList
                        .toArray(new String[selectionArgList.size()]);

                DebugLog.d(TAG, "addFolder2DownloadList::selection = " + args);

                List<CloudFile> downloadList = new ArrayList<CloudFile>();

                CloudFileCursor<CloudFile> cursor = null;
                try {
                    Uri uri = CloudFileContract.Files.buildUri(currentAccountId);
                    String[] projection = CloudFileContract.Query.PROJECTION;

                    Cursor cr =
                            BaseApplication.getApp().getContentResolver()
                                    .query(uri, projection, args, selectionArgs, null);

                    // A null cursor returns 0 (the list is still empty), so the caller may show
                    // the "nothing to download" toast.
                    if (cr == null) {
                        DebugLog.w(TAG, "查找目下文件出错。");
                        return downloadList.size();
                    }

                    cursor = new CloudFileCursor<>(cr, CloudFile.FACTORY);
                    while (cursor.moveToNext()) {
                        CloudFile file = cursor.getModel();
                        if (file == null) {
                            continue;
                        }

                        downloadList.add(file);
                        // Folder contents are logged file by file, like the files in
                        // addSelectedToDownload.
                        logDownloadStatistics(file);
                    }

                    JaldevelStatisticsLog.logEvent("download_dir");
                    NetworkConditions.reset();

                    if (!CollectionUtils.isEmpty(downloadList)) {
                        DownloadTaskConfig transferStateCallback =
                                new DownloadTaskConfig(new CloudFileDownloadParams(), null,
                                        new TransferCallback());

                        // The tasks are added from the background thread, without the no-op state
                        // callback used in enqueueDownloadTasks.
                        mDownloadTaskManager.addTasks(downloadList, transferStateCallback,
                                null, 0);
                    }

                } finally {
                    // The cursor wrapper is closed in finally so it is released even if queuing
                    // the tasks throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return downloadList.size();
            }

            @Override
            protected void onPostExecute(Integer result) {
                onQueried(result);
            }

            protected void onQueried(Integer result) {
                // Both counts must be zero: if plain files were queued earlier, an empty folder
                // result shows no toast.
                if (result == 0 && fileNum == 0) {
                    ToastUtils.showToast(R.string.no_file_to_download);
                }
            }
        }.execute();
    }

    /**
     * A flag of true shows the permanent-delete warning; false routes to the bottom sheet, which
     * may itself become a limit dialog.
     */
    public static void showDeleteConfirmDialog(Activity activity,
                                               DialogCtrListener listener, boolean vipDeleteTmp) {
        if (vipDeleteTmp) {
            showDeleteWarningDialog(activity, listener);
        } else {
            showDeleteBottomDialog(activity, listener);
        }
    }

    public static void showDeleteWarningDialog(Activity activity,
                                               DialogCtrListener listener) {
        CommonDialogController dialogController = new CommonDialogController();
        dialogController.showConfirmDialog(activity, R.string.delete_file, R.string.tips_delete_forever,
                R.string.delete, R.string.btn_cancel);

        dialogController.setDialogCtrListener(listener);
    }

    /**
     * When the VIP feature is disabled, the limit dialog appears instead of any delete sheet;
     * otherwise VIP status picks the sheet. Neither sheet is shown if the activity is finishing.
     */
    public static void showDeleteBottomDialog(Activity activity,
                                              DialogCtrListener listener) {
        if (!VipManager.isVipFeatureEnabled()) {
            // 提示VIP
            showVipLimitDialog(activity, listener);
            return;
        }
        if (VipManager.isVip()) {
            VipDeleteFileBottomDialog dialog = new VipDeleteFileBottomDialog(activity);
            dialog.setDialogCtrListener(listener);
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
     * The limit text is formatted with 10. The tips view is made visible with that text and the
     * standard message is hidden, and corners are rounded only when the dialog is shown.
     */
    public static void showVipLimitDialog(Activity activity, DialogCtrListener listener) {
        CommonDialogController dialogController = new CommonDialogController();
        String contentText =
                activity.getString(R.string.vip_delete_file_limit_tips,
                        Integer.valueOf(10));
        final Dialog dialog =
                dialogController.buildResourceDialog(activity, R.string.delete_file, R.string.vip_file_count_limit_title,
                        R.string.btn_cancel, 2131951873);
        // With a null dialog nothing is shown, but the listener is still attached to the
        // controller.
        if (dialog != null) {
            TextView mContentMeasureTv = dialog.findViewById(R.id.textTips);
            mContentMeasureTv.setVisibility(View.VISIBLE);
            mContentMeasureTv.setText(contentText);
            dialog.findViewById(R.id.textMessage).setVisibility(View.GONE);

            if (!activity.isFinishing()) {
                dialog.show();
                float radius = DeviceInfoUtils.dip2px(activity, 12.0F);
                DialogCornerHelper.setCornerRadius(dialog, radius, radius, radius, radius);
            }
        }

        dialogController.setDialogCtrListener(listener);
    }

    /**
     * The result comes straight from CloudFileStorageHelper.isSuccessful().
     */
    private boolean isDiffFinish(CloudFile folder) {
        return CloudFileStorageHelper.isSuccessful();
    }

    /**
     * At most the first 2000 positions are examined; with 2500 selected, positions 2000 onward are
     * ignored. Each item is tested by its getFilePath value.
     */
    private ArrayList<CloudFile> filterMusicFiles(List<Integer> ITems) {
        ArrayList<CloudFile> playableItems = new ArrayList<>();
        if (ITems != null && ITems.size() > 0) {
            int points =
                    ITems.size() > 2000 ? 2000
                                        : ITems.size();
            for (int i = 0; i < points; i++) {
                CloudFile item = mView.getItem(ITems.get(i));
                if (item != null) {
                    String filePath = item.getFilePath();
                    if (FileType.isCanPlayMusic(filePath)) {
                        playableItems.add(item);
                    }
                }
            }
        }

        return playableItems;
    }

    /**
     * 获取已选中的可播放音乐文件列表。
     *
     * @return CloudFile 列表。
     */
    public ArrayList<CloudFile> getPlayableMusicFiles() {
        List<Integer> selected = mView.getSelectedItemsPosition();
        return filterMusicFiles(selected);
    }

    public void onActivityResume() {

        DebugLog.d(TAG, "onActivityResume");
    }

    /**
     * Needs a non-null mSelectedPositions; callers check it with isSelectionEmpty first. Returns
     * true at the first item whose file id is 0.
     */
    private boolean hasLocalOnlyFile() {
        for (Integer integer : mSelectedPositions) {
            CloudFile cloudFile = mView.getItem(integer);
            if (cloudFile != null && cloudFile.getFileId() == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Fallback for move results; it holds the presenter weakly, so its dialogs and callbacks do
     * nothing once the presenter is collected.
     */
    private static class MoveErrorReceiver extends ActivityResultReceiver {

        private WeakReference<JaldevelFilePresenter> presenterRef;

        private MoveErrorReceiver(Activity activity, JaldevelFilePresenter filePresenter) {
            super(activity);
            presenterRef = new WeakReference<>(filePresenter);
        }

        @Override
        protected String getErrorMessage(ErrorType errorType, int errno, Bundle bundle, Activity activity) {
            if (errorType == ErrorType.NETWORK_ERROR) {
                return activity.getString(R.string.tip_no_network);
            } else if (errno != 0) {
                if (errno == 3) {
                    // For errno 3 the failed-file count comes from the bundle, defaulting to 2000
                    // when absent.
                    int srcFiles = bundle.getInt("com.jaldevel.drive.RESULT_FAILED", 2000);
                    return activity.getString(R.string.same_file_exists, srcFiles);
                } else if (errno == 111) {
                    return activity.getString(R.string.cannot_operate_dup_or_backup);
                } else if (errno == 31075) {
                    // errno 31075 takes its text from FileManagerHelper with argument 1; the
                    // delete receiver passes 0 for the same code.
                    return FileManagerHelper
                            .getQuotaFullMessage(activity, 1);
                } else if (errno == 31401) {
                    return activity.getString(R.string.same_file_exists_message);
                }
            }

            return activity.getString(R.string.move_failed_message);
        }

        @Override
        protected void onOperatingResult(Bundle responseData) {
            super.onOperatingResult(responseData);
            // The loading dialog closes before the pending check, so the toast appears without a
            // modal dialog behind it.
            dismissLoading();
            if (responseData != null) {
                String requestId = responseData.getString("com.jaldevel.drive.RESULT");
                if (CloudFileService.isOperationPending(requestId)) {
                    ToastUtils.showToast(R.string.location_setting_txt_1a);
                }
            }
        }

        @Override
        protected void onSuccessResult(Bundle resultData) {
            super.onSuccessResult(resultData);
            dismissLoading();
        }

        /**
         * Registers a dialog for 31075, an overwrite confirmation for 31401 and a titled dialog
         * with a blank message for 143; network errors use a default item.
         */
        @Override
        protected void initFailedViews(Activity activity, FailedViewManager esv) {
            FailedViewItem fvi = new FailedViewItem();
            esv.setNetworkErrorItem(fvi);

            NewVersionDialog.Builder diffProgressBuilder = new NewVersionDialog.Builder(activity);
            diffProgressBuilder.setSingleTextRes(R.string.location_setting_txt_3);
            esv.putErrorItem(31075, new FailedViewItem(diffProgressBuilder));

            NewVersionDialog.Builder cloudFileFailedBuilder = new NewVersionDialog.Builder(activity);
            cloudFileFailedBuilder
                    .setTitleRes(R.string.move_folder_error_title)
                    .setMessageRes(R.string.same_file_exists_message)
                    .setCancelTextRes(R.string.btn_cancel)
                    .setConfirmTextRes(R.string.move_overwrite)
                    .setConfirmListener(new NewVersionDialog.OnClickListener() {
                        @Override
                        public void onClick() {
                            JaldevelFilePresenter controller = presenterRef.get();
                            if (controller != null) {
                                // The overwrite retry calls moveFiles again with the saved target,
                                // so it re-reads the current selection and uses no safe-box key.
                                controller.moveFiles(controller.mMoveTargetPath, null);
                            }
                        }
                    })
                    .setCancelListener(new NewVersionDialog.OnClickListener() {
                        @Override
                        public void onClick() {
                            JaldevelFilePresenter controller = presenterRef.get();
                            if (controller != null) {
                                // Declining the overwrite reports the move-failed state 2, the
                                // same value MoveResultReceiver uses for other failures.
                                controller.mView.onMoveFinished(2);
                            }
                        }
                    });

            esv.putErrorItem(31401,
                    new FailedViewItem(cloudFileFailedBuilder));

            NewVersionDialog.Builder processFailedBuilder = new NewVersionDialog.Builder(activity);
            processFailedBuilder.setTitleRes(R.string.move_failed_title)
                    .setMessage(" ")
                    .setSingleTextRes(R.string.btn_confirm);
            esv.putErrorItem(143, new FailedViewItem(processFailedBuilder));
        }

        @Override
        protected void dismissLoading() {
            JaldevelFilePresenter controller = presenterRef.get();
            if (controller != null) {
                controller.dismissLoadingDialog();
            }
        }
    }

    /**
     * Passes move outcomes to onMoveFinished: 1 on success, 2 on failure, 3 while operating.
     */
    private static class MoveResultReceiver extends BaseResultReceiver<JaldevelFilePresenter> {
        private MoveResultReceiver(JaldevelFilePresenter notifier, Handler handler, ActivityResultReceiver alt) {
            super(notifier, handler, alt);
        }

        @Override
        protected boolean onFailed(JaldevelFilePresenter notifier, ErrorType errorType, int errno, Bundle resultData) {

            if (notifier.mView.getActivity() != null
                    && !notifier.mView.getActivity().isFinishing()) {
                // errno 31401 is left to the overwrite dialog from MoveErrorReceiver, so the
                // failed state is not reported for it here.
                if (errno != 31401) {
                    notifier.mView.onMoveFinished(2);
                    EmptyView emptyView = notifier.mView.getEmptyView();
                    if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
                        emptyView.setVisibility(View.GONE);
                    }

                    String newPath = "";
                    if (resultData != null) {
                        newPath = resultData.getString("com.jaldevel.EXTRA_PATH", "");
                    }
                    // The invalid-name toast depends on the path returned in the bundle, which
                    // defaults to an empty string.
                    if (CloudPathUtils.isInvalidPath(newPath)) {
                        ToastUtils.showToast(R.string.move_invalid_file_name);
                    }
                }
            }

            // Failure statistics carry the error number and the file count from the bundle,
            // defaulting to 0.
            if (resultData != null) {
                int numbers = resultData.getInt("extra_file_manager_numbers", 0);
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("move_files_failed"
                        ,
                        String.valueOf(errno), String.valueOf(numbers));
            }

            return false;
        }

        @Override
        protected void onOperating(JaldevelFilePresenter notifier, Bundle resultData) {
            super.onOperating(notifier, resultData);

            // A non-empty bundle ends the method early; only an empty or null one reports state 3
            // and opens the progress screen with task type 0.
            if (resultData != null && !resultData.isEmpty()) {
                return;
            }

            if (notifier.mView.getActivity() != null
                    && !notifier.mView.getActivity().isFinishing()) {
                notifier.mView.onMoveFinished(3);
            }

            if (notifier.mView.getActivity() != null) {
                Intent intent = new Intent(notifier.mView.getActivity(), FileManagerProgressActivity.class);
                intent.putExtra("extra_file_manager_task_type",
                        0);
                notifier.mView.getActivity().startActivity(intent);
            }
        }

        @Override
        protected void onSuccess(JaldevelFilePresenter notifier, Bundle resultData) {
            super.onSuccess(notifier, resultData);
            JaldevelStatisticsLog.logEvent("move_file_success");
            if (notifier.mView.getActivity() != null
                    && !notifier.mView.getActivity().isFinishing()) {
                notifier.mView.onMoveFinished(1);
            }
        }
    }

    /**
     * Rename fallback: it has no loading dialog to close and maps -8 and 111 to specific messages,
     * any other error to a generic one.
     */
    private static class RenameErrorReceiver extends ActivityResultReceiver {

        private RenameErrorReceiver(Activity activity) {
            super(activity);
        }

        @Override
        protected void onOperatingResult(Bundle resultData) {
            super.onOperatingResult(resultData);

            if (resultData == null) {
                return;
            }

            String requestId = resultData.getString("com.jaldevel.drive.RESULT");
            if (CloudFileService.isOperationPending(requestId)) {
                ToastUtils.showToast(R.string.location_setting_txt_1a);
            }

        }

        @Override
        protected void onSuccessResult(Bundle resultData) {
            super.onSuccessResult(resultData);
            ToastUtils.showToastWithContext(BaseApplication.getAppContext(), R.string.rename_success);
        }

        @Override
        protected void initFailedViews(Activity activity, FailedViewManager esv) {
            FailedViewItem fvi = new FailedViewItem();
            esv.setNetworkErrorItem(fvi);
        }

        @Override
        protected void dismissLoading() {

        }

        @Override
        protected String getErrorMessage(ErrorType errorType, int errno, Bundle bundle, Activity activity) {
            if (errorType == ErrorType.NETWORK_ERROR) {
                return activity.getString(R.string.tip_no_network);
            } else if (-8 == errno) {
                return activity.getString(R.string.rename_invalid_file_name);
            } else if (errno == 111) {
                return activity.getString(R.string.cannot_operate_dup_or_backup);
            } else {
                return activity.getString(R.string.rename_failed);
            }
        }
    }

    /**
     * On success the view is told twice: first with the state 1, then, if a bundle is present,
     * with the old path, new path and new name.
     */
    private static class RenameResultReceiver extends BaseResultReceiver<JaldevelFilePresenter> {
        private RenameResultReceiver(JaldevelFilePresenter notifier, Handler handler, ActivityResultReceiver alt) {

            super(notifier, handler, alt);
        }

        @Override
        protected boolean onFailed(JaldevelFilePresenter notifier, ErrorType errorType, int errno, Bundle resultData) {
            return false;
        }

        @Override
        protected void onSuccess(JaldevelFilePresenter notifier, Bundle resultData) {
            super.onSuccess(notifier, resultData);
            JaldevelStatisticsLog.logEvent("rename_file_success");

            if (notifier.mView.getActivity() != null
                    && !notifier.mView.getActivity().isFinishing()) {
                notifier.mView.onRenameSuccess(1);
            }

            if (resultData == null) {
                return;
            }

            String oldFilePath = resultData.getString("rename_oldPath");
            String newFilePath = resultData.getString("rename_newPath");
            String newFileName = resultData.getString("rename_newFileName");
            notifier.mView.onRenameSuccess(oldFilePath, newFilePath, newFileName);
        }
    }

    /**
     * Non-static so it can read mAppsFolderSkipped and mContext from the presenter.
     */
    private class DeleteErrorReceiver extends ActivityResultReceiver {

        private DeleteErrorReceiver(Activity activity) {
            super(activity);
        }

        @Override
        protected void onOperatingResult(Bundle resultData) {

            super.onOperatingResult(resultData);

            // The bundle is read without a null check, unlike the move and rename fallbacks.
            String requestId = resultData.getString("com.jaldevel.drive.RESULT");
            if (CloudFileService.isOperationPending(requestId)) {
                ToastUtils.showToast(R.string.location_setting_txt_1a);
            }
        }

        @Override
        protected void onSuccessResult(Bundle resultData) {
            super.onSuccessResult(resultData);
            // The apps-skip toast replaces the plain success toast when "/apps" was dropped from
            // this delete.
            if (mAppsFolderSkipped) {
                ToastUtils.showToastWithContext(mContext, R.string.skip_apps_folder);
            } else {
                ToastUtils.showToastWithContext(mContext, R.string.delete_success);
            }
        }

        @Override
        protected void initFailedViews(Activity activity, FailedViewManager esv) {
            FailedViewItem fvi = new FailedViewItem();
            esv.setNetworkErrorItem(fvi);

            NewVersionDialog.Builder diffProgressBuilder = new NewVersionDialog.Builder(activity);
            diffProgressBuilder.setSingleTextRes(R.string.location_setting_txt_3);
            esv.putErrorItem(31075, new FailedViewItem(diffProgressBuilder));
        }

        @Override
        protected void dismissLoading() {

        }

        @Override
        protected String getErrorMessage(ErrorType errorType, int errno, Bundle bundle, Activity activity) {
            if (errorType == ErrorType.NETWORK_ERROR) {
                return activity.getString(R.string.tip_no_network);
            } else if (errorType == ErrorType.SERVER_ERROR) {
                if (errno == 3) {
                    int srcFiles = bundle.getInt("com.jaldevel.drive.RESULT_FAILED", 2000);
                    return String.format(activity.getString(R.string.same_file_exists_with_old), srcFiles);
                } else if (errno == 111) {
                    return activity.getString(R.string.cannot_operate_dup_or_backup);
                } else if (errno == 31075) {
                    return FileManagerHelper
                            .getQuotaFullMessage(activity, 0);
                }
            }
            return activity.getString(R.string.delete_failed);
        }

    }

    /**
     * Reports delete outcomes to the view: onDeleteFailed(1) on failure, onDeleteSuccess(1) on
     * success, onDeleteSuccess(3) while operating.
     */
    private static class DeleteFileResultReceiver extends BaseResultReceiver<JaldevelFilePresenter> {
        private DeleteFileResultReceiver(JaldevelFilePresenter notifier, Handler handler, ActivityResultReceiver alt) {
            super(notifier, handler, alt);
        }

        @Override
        protected boolean onFailed(JaldevelFilePresenter notifier, ErrorType errorType, int errno, Bundle resultData) {
            if (notifier.mView.getActivity() != null
                    && !notifier.mView.getActivity().isFinishing()) {
                notifier.mView.onDeleteFailed(1);
            }

            // This bundle read has no null check, unlike the one in MoveResultReceiver.
            int numbers = resultData.getInt("extra_file_manager_numbers", 0);
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("delete_files_failed"
                    , String.valueOf(errno),
                    String.valueOf(numbers));
            // Whether the failure counts as handled is decided by ErrorDialogHelper for this
            // errno.
            return
                    new ErrorDialogHelper().handleError(notifier.mView.getActivity(), errno,
                            351);
        }

        @Override
        protected void onOperating(JaldevelFilePresenter notifier, Bundle resultData) {
            super.onOperating(notifier, resultData);

            // Only an empty or null bundle opens the progress screen, here with task type 1
            // instead of move's 0.
            if (resultData != null && !resultData.isEmpty()) {
                return;
            }

            if (notifier.mView.getActivity() != null
                    && !notifier.mView.getActivity().isFinishing()) {
                notifier.mView.onDeleteSuccess(3);
            }

            Activity activity = notifier.mView.getActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, FileManagerProgressActivity.class);
                intent.putExtra("extra_file_manager_task_type",
                        1);
                activity.startActivity(intent);
            }
        }

        @Override
        protected void onSuccess(JaldevelFilePresenter notifier, Bundle resultData) {
            super.onSuccess(notifier, resultData);
            if (notifier.mView.getActivity() != null
                    && !notifier.mView.getActivity().isFinishing()) {
                notifier.mView.onDeleteSuccess(1);
            }
        }
    }

    /**
     * Ends the view's list loading on every outcome; the refresh indicator is marked complete on
     * success or on a finished operation, and incomplete on failure.
     */
    private static class GetDirectoryFileListResultReceiver extends
            BaseResultReceiver<JaldevelFilePresenter> {
        private GetDirectoryFileListResultReceiver(JaldevelFilePresenter notifier, Handler handler,
                                                   ActivityResultReceiver alt) {
            super(notifier, handler, alt);
        }

        @Override
        protected boolean onFailed(JaldevelFilePresenter notifier, ErrorType errorType, int errno, Bundle resultData) {
            if (notifier.mView.getActivity() != null
                    && !notifier.mView.getActivity().isFinishing()) {
                notifier.mView.onGetDirectoryFinished();
                notifier.mView.setRefreshComplete(false);
            }

            DebugLog.i(TAG, "mGetDirectoryFileListResultReceiver::FAILED");

            return super.onFailed(notifier, errorType, errno, resultData);
        }

        @Override
        protected void onOperating(JaldevelFilePresenter notifier, Bundle resultData) {
            super.onOperating(notifier, resultData);
            if (notifier.mView.getActivity() != null
                    && !notifier.mView.getActivity().isFinishing()) {
                notifier.mView.onGetDirectoryFinished();

                if (resultData != null) {
                    String requestId = resultData.getString("com.jaldevel.drive.RESULT");
                    // While the listing request is still pending, the refresh indicator is left as
                    // it is.
                    if (CloudFileService.isListPending(requestId)) {
                        return;
                    }
                }
                notifier.mView.setRefreshComplete(true);
            }

        }

        @Override
        protected void onSuccess(JaldevelFilePresenter notifier, Bundle resultData) {
            super.onSuccess(notifier, resultData);
            DebugLog.i(TAG, "mGetDirectoryFileListResultReceiver::SUCCESS");
            if (notifier.mView.getActivity() != null
                    && !notifier.mView.getActivity().isFinishing()) {
                notifier.mView.onGetDirectoryFinished();
                notifier.mView.setRefreshComplete(true);
            }

        }
    }

    /**
     * Diff fallback: it returns no error message text, and its success and dismissLoading paths
     * close the presenter's loading dialog.
     */
    private static class DiffErrorReceiver extends ActivityResultReceiver {

        private WeakReference<JaldevelFilePresenter> presenterRef;

        private DiffErrorReceiver(Activity activity, JaldevelFilePresenter filePresenter) {
            super(activity);
            presenterRef = new WeakReference<>(filePresenter);
        }

        @Override
        protected void onSuccessResult(Bundle resultData) {
            super.onSuccessResult(resultData);
            JaldevelFilePresenter controller = presenterRef.get();
            if (controller != null) {
                controller.dismissLoadingDialog();
            }

        }

        @Override
        protected void initFailedViews(Activity activity, FailedViewManager esv) {
            FailedViewItem fvi = new FailedViewItem();
            esv.setNetworkErrorItem(fvi);
        }

        @Override
        protected void dismissLoading() {
            JaldevelFilePresenter controller = presenterRef.get();
            if (controller != null) {
                controller.dismissLoadingDialog();
            }

        }

        @Override
        protected String getErrorMessage(ErrorType errorType, int errno, Bundle resultData, Activity activity) {
            return null;
        }
    }

    /**
     * Clears mDiffInProgress on both success and failure so refresh() can start a new diff.
     */
    private static class DiffResultReceiver extends BaseResultReceiver<JaldevelFilePresenter> {
        private DiffResultReceiver(JaldevelFilePresenter notifier, Handler handler, ActivityResultReceiver alt) {
            super(notifier, handler, alt);
        }

        @Override
        protected boolean onFailed(JaldevelFilePresenter notifier, ErrorType errorType, int errno, Bundle resultData) {
            notifier.mDiffInProgress = false;

            if (notifier.mView.getActivity() != null
                    && !notifier.mView.getActivity().isFinishing()) {
                notifier.mView.onDiffFinished(2, resultData);
                notifier.mView.setRefreshComplete(false);
            }
            if (errorType == ErrorType.NETWORK_ERROR) {
                // The network dialog is shown once: the stored flag defaults to true and is
                // cleared and committed before showing, so later network failures skip the dialog
                // while it stays false.
                if (ConfigStore2
                        .getInstance()
                        .getBoolean(NetworkChecker.KEY_SHOW_NETWORK_ERROR_DIALOG, true)) {
                    ConfigStore2
                            .getInstance()
                            .putBoolean(NetworkChecker.KEY_SHOW_NETWORK_ERROR_DIALOG, false);
                    ConfigStore2.getInstance().commit();

                    if (!notifier.mContext.isFinishing()) {
                        NetworkErrorHandler.showErrorDialog(101,
                                0, 0, notifier.mContext);
                    }
                }

                // Network errors return true without calling the base handler, whether or not the
                // dialog was shown.
                return true;
            }
            return super.onFailed(notifier, errorType, errno, resultData);
        }

        @Override
        protected void onSuccess(JaldevelFilePresenter notifier, Bundle resultData) {
            super.onSuccess(notifier, resultData);
            notifier.mDiffInProgress = false;

            if (notifier.mView.getActivity() != null
                    && !notifier.mView.getActivity().isFinishing()) {
                notifier.mView.onDiffFinished(1, resultData);
            }
        }
    }

    /**
     * Fallback for directory and category listing; it closes the loading dialog on both operating
     * and success results.
     */
    private static class DirectoryListErrorReceiver extends ActivityResultReceiver {

        private WeakReference<JaldevelFilePresenter> presenterRef;

        private DirectoryListErrorReceiver(Activity activity, JaldevelFilePresenter filePresenter) {
            super(activity);
            presenterRef = new WeakReference<>(filePresenter);
        }

        @Override
        protected void onOperatingResult(Bundle resultData) {
            super.onOperatingResult(resultData);
            JaldevelFilePresenter controller = presenterRef.get();
            if (controller != null) {
                controller.dismissLoadingDialog();
            }

            if (resultData == null) {
                return;
            }

            String requestId = resultData.getString("com.jaldevel.drive.RESULT");
            // A still-pending listing request shows a busy toast instead of an error.
            if (CloudFileService.isListPending(requestId)) {
                ToastUtils.showToast(R.string.file_list_busy_tip);
            }

        }

        @Override
        protected void onSuccessResult(Bundle resultData) {
            super.onSuccessResult(resultData);
            JaldevelFilePresenter controller = presenterRef.get();
            if (controller != null) {
                controller.dismissLoadingDialog();
            }
        }

        @Override
        protected void initFailedViews(Activity activity, FailedViewManager esv) {
            FailedViewItem fvi = new FailedViewItem();
            esv.setDefaultItem(fvi);

            FailedViewItem networkFvi = new FailedViewItem();
            esv.setNetworkErrorItem(networkFvi);
        }

        @Override
        protected void dismissLoading() {
            JaldevelFilePresenter controller = presenterRef.get();
            if (controller != null) {
                controller.dismissLoadingDialog();
            }
        }

        @Override
        protected String getErrorMessage(ErrorType errorType, int errno, Bundle resultData, Activity activity) {
            if (errorType == ErrorType.NETWORK_ERROR) {
                return activity.getString(R.string.tip_no_network);
            } else if (errno == 31034) {
                return activity.getString(R.string.switch_dup_category_busy);
            }
            // errno 31034 gets the busy-category text; every other non-network error also gets the
            // no-network text.
            return activity.getString(R.string.tip_no_network);
        }

    }

    /**
     * Only forwards to the base ResultReceiver; any result it gets has no further effect here.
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
     * Supplied as the state callback in enqueueDownloadTasks; start and cancel events of the
     * queued tasks are ignored.
     */
    private static class NoOpTaskStateCallback implements ITaskStateCallback {
        @Override
        public void onStart() {

        }

        @Override
        public void onCancel() {

        }
    }

}
