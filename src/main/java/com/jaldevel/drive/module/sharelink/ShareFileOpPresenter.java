/*
 * Handles what a user does with the files of one shared link: opening or previewing a single file,
 * saving a selection into the user's own drive, and downloading files, including files inside
 * shared folders. Opening chooses an image viewer, an audio or video player or a generic preview
 * from the file name. Saving takes two steps: onFilesSelected stores the paths and ids, then
 * setSharePath stores the target folder and sends the save request, whose result comes back
 * through SaveResultReceiver and SaveProgressReceiver. For folders, transferFiles lists each one
 * through ShareLinkService, gathers results in allFiles and counts outstanding listings in
 * pendingRequests, then calls downloadFiles once that count reaches zero.
 */
package com.jaldevel.drive.module.sharelink;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.JaldevelApplication;
import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.base.utils.PerformanceTracker;
import com.jaldevel.drive.business.widget.dialog.DialogFragmentBuilder;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.InfoResponse;
import com.jaldevel.drive.cloudfile.service.CloudFileService;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.component.PlayerComponent;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.files.ui.cloudfile.FileManagerProgressActivity;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.config.AppConfig;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.kernel.util.TimeUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.permission.request.PermissionRequester;
import com.jaldevel.drive.preview.model.FeedImageBean;
import com.jaldevel.drive.sharelink.preview.image.PreviewImageList;
import com.jaldevel.drive.sharelink.db.ShareLinkDb;
import com.jaldevel.drive.sharelink.service.ShareLinkService;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.transfer.base.IFileInfoGenerator;
import com.jaldevel.drive.transfer.base.ITaskGenerator;
import com.jaldevel.drive.transfer.base.OnProcessListener;
import com.jaldevel.drive.transfer.base.TransferTask;
import com.jaldevel.drive.transfer.task.IDownloadTaskManager;
import com.jaldevel.drive.transfer.task.ITaskStateCallback;
import com.jaldevel.drive.transfer.task.TaskResultReceiver;
import com.jaldevel.drive.transfer.task.share.download.ShareTransferTask;
import com.jaldevel.drive.transferlist.TransferListManager;
import com.jaldevel.drive.ui.ErrorDialogHelper;
import com.jaldevel.drive.ui.personalpage.download.ShareDownloadOptions;
import com.jaldevel.drive.ui.personalpage.download.ShareDownloadParams;
import com.jaldevel.drive.ui.personalpage.download.task.ShareDownloadTask;
import com.jaldevel.drive.ui.preview.ImagePreviewIntentFactory;
import com.jaldevel.drive.ui.preview.PreviewNavigator;
import com.jaldevel.drive.ui.preview.audio.AudioPlayerLauncher;
import com.jaldevel.drive.ui.preview.video.VideoPlayerLauncher;
import com.jaldevel.drive.ui.transfer.TransferCallback;
import com.jaldevel.drive.ui.widget.LoadingDialog;
import com.jaldevel.drive.util.TransferUtils;
import com.jaldevel.drive.util.receiver.ActivityResultReceiver;
import com.jaldevel.drive.util.receiver.BaseResultReceiver;
import com.jaldevel.drive.util.receiver.ErrorType;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Presenter bound to one share, fixed at construction by share id, uk and secret key; save,
 * preview and playback requests reuse those stored values, while folder listings use the values
 * passed to transferFiles.
 */
public class ShareFileOpPresenter implements IFileOpPresenter {
    private static final String TAG = "ShareFileOpPresenter";
    /**
     * Supplies the Activity for every launch, dialog and toast, and receives save and download
     * outcomes; the static receivers reach it through the presenter they hold.
     */
    private IFileOpView fileOpView;

    /**
     * Created together on the first setSharePath and reused for every later save, so all saves
     * from this presenter report through the same pair.
     */
    private SaveResultReceiver saveResultReceiver;
    private SaveProgressReceiver saveProgressReceiver;
    /**
     * Created on the first startDownload and reused for every later download batch.
     */
    private DownLoadTaskResultReceiver downloadResultReceiver;

    /**
     * Filled by onFilesSelected in the same order as fileIds, so position i in both lists
     * describes the same file when setSharePath sends them.
     */
    private ArrayList<String> filePaths = new ArrayList<>();
    private ArrayList<String> fileIds = new ArrayList<>();
    /**
     * Collects files and folders from every transferFiles call, including nested listings, until
     * all listings finish; it is then handed to downloadFiles, which filters out folders, and
     * cleared.
     */
    ArrayList<CloudFile> allFiles = new ArrayList<>();

    private String mShareId;
    private String mShareUk;
    private String shareSource;
    private String mSecKey;
    private String feedShareUk;

    /**
     * Number of folder listings sent but not yet answered; zero means the collected batch in
     * allFiles can be downloaded.
     */
    private int pendingRequests = 0;

    private Dialog mLoadingDialog;

    /**
     * Set by openFile to the file most recently opened.
     */
    private CloudFile mCloudFile;

    private boolean mInitialized = false;

    /**
     * Passes an empty feed type, so shareSource is "" and downloads from this presenter carry an
     * empty source.
     */
    public ShareFileOpPresenter(String shareid, String uk, String secKey, IFileOpView fileOpView) {
        this(shareid, "", uk, secKey, fileOpView);
    }

    /**
     * The same uk goes into mShareUk, used for save and playback requests, and feedShareUk, used
     * only for the FeedImageBean in processFiles.
     */
    public ShareFileOpPresenter(String shareid, String feedType, String uk,
                                String secKey, IFileOpView fileOpView) {
        this.mShareId = shareid;
        this.shareSource = feedType;

        this.mShareUk = uk;
        this.feedShareUk = uk;

        this.mSecKey = secKey;

        this.fileOpView = fileOpView;
        init();
    }

    /**
     * Builds a generic preview from the file's dlink, size, name and id under the
     * "file_link_share" source; when the navigator returns no intent, nothing opens.
     */
    private void previewFile(CloudFile cloudFile) {
        final Intent intent = new PreviewNavigator().createPreviewIntent(fileOpView.getActivity(),
                cloudFile.getFileDlink(), cloudFile.getSize(), cloudFile.getFileName(),
                String.valueOf(cloudFile.getFileId()), "file_link_share");
        if (intent != null) {
            fileOpView.getActivity().startActivity(intent);
        }
    }

    /**
     * Opens a new dialog only when none is showing, so repeated calls don't stack dialogs;
     * stopLoading closes the one kept in mLoadingDialog.
     */
    private void startLoading() {
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            mLoadingDialog = LoadingDialog.show(fileOpView.getActivity(),
                    R.string.op_loading);
        }
    }

    private void stopLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * isPeriodic picks the launcher: true gives VideoPlayerLauncher, false AudioPlayerLauncher.
     * playMedia passes its isVideo flag here. Both launchers receive the same arguments, with null
     * in the slot after fileName.
     */
    private void startMediaPlayer(String filePath, String dlink, String uk,
                                  String shareId, String fileName, long size, String fileId, String secKey, boolean isPeriodic, String md5) {
        (isPeriodic ? new VideoPlayerLauncher() : new AudioPlayerLauncher())
                .play(fileOpView.getActivity(), filePath, dlink, uk, shareId, fileName,
                        null, fileId, size, secKey, md5);
    }

    /**
     * Sends the save through CloudFileService with this share's uk, id and secret key; fileList
     * and fileIds must be in matching order.
     */
    private void saveToDir(ResultReceiver actionReceiver,
                           ArrayList<String> fileList, String dirPath, ArrayList<String> fileIds) {
        CloudFileService.saveFiles(fileOpView.getActivity(), actionReceiver,
                fileList, dirPath, mShareUk, mShareId, mSecKey, fileIds, 1, null);
    }

    /**
     * Wraps the file in a one-element list at position 0, so the image viewer shows only this
     * file.
     */
    private void previewImage(CloudFile cloudFile) {
        ArrayList<CloudFile> files = new ArrayList<>();
        files.add(cloudFile);
        processFiles(files, 0);
    }

    /**
     * With an empty dlink there is nothing to stream, so the user gets a toast and no player
     * starts.
     */
    private void playMedia(CloudFile cloudFile, boolean isVideo) {
        String dlink = cloudFile.getFileDlink();
        if (TextUtils.isEmpty(dlink)) {
            ToastUtils.showToastWithContext(
                    fileOpView.getActivity(), R.string.dlink_empty);
            return;
        }
        startMediaPlayer(cloudFile.getFilePath(), dlink, mShareUk, mShareId,
                cloudFile.getFileName(), cloudFile.getSize(),
                String.valueOf(cloudFile.getFileId()), mSecKey, isVideo, cloudFile.md5);
    }

    /**
     * Folders are ignored. The file type comes from the file name alone, and anything other than
     * image, music or video falls through to the generic preview.
     */
    @Override
    public void openFile(CloudFile cloudFile) {
        if (cloudFile.isDir()) {
            return;
        }
        if (!mInitialized) {
            init();
        }
        mCloudFile = cloudFile;
        switch (FileType.getType(cloudFile.getFileName(), false)) {
            case IMAGE:
                previewImage(cloudFile);
                break;
            case MUSIC:
                playMedia(cloudFile, false);
                break;
            case VIDEO:
                playMedia(cloudFile, true);
                break;
            default:
                previewFile(cloudFile);
                break;
        }
    }

    /**
     * Opens the image viewer at position within cloudFiles. The FeedImageBean carries the share
     * id, both uk fields and the secret key, with mFrom set to 101. If no intent is built, nothing
     * happens.
     */
    @Override
    public void processFiles(ArrayList<CloudFile> cloudFiles, int position) {
        if (!mInitialized) {
            init();
        }

        FeedImageBean feedImageBean =
                new FeedImageBean(mShareId, mShareUk, feedShareUk, null);
        feedImageBean.mSecKey = mSecKey;
        feedImageBean.mFrom = 101;
        final Intent intent = new ImagePreviewIntentFactory().createIntent(fileOpView.getActivity(),
                new PreviewImageList(cloudFiles, position, feedImageBean), feedImageBean);
        if (intent == null) {
            return;
        }
        fileOpView.getActivity().startActivity(intent);
    }

    /**
     * Does nothing for a null or empty list. Otherwise it replaces the stored paths and ids with
     * this selection, then asks the view for a save path; the stored lists are used later when
     * setSharePath sends the save.
     */
    @Override
    public void onFilesSelected(ArrayList<CloudFile> cloudFiles) {
        if (CollectionUtils.isEmpty(cloudFiles)) {
            DebugLog.debug(TAG, "cloudFile is empty");
            return;
        }
        if (!mInitialized) {
            init();
        }

        filePaths.clear();
        fileIds.clear();
        for (CloudFile cloudFile : cloudFiles) {
            filePaths.add(cloudFile.getFilePath());
        }
        for (CloudFile cloudFile : cloudFiles) {
            // The id is turned into a string by concatenating it with "", so for example id 42 is
            // stored as "42".
            fileIds.add("" + cloudFile.id);
        }
        fileOpView.getSavePath();
    }

    /**
     * Sends a save of the files stored by onFilesSelected into path. The receivers are built once,
     * the path and current time are stored for getCurrentDir, and the loading dialog stays up
     * until a receiver calls stopLoading.
     */
    @Override
    public void setSharePath(String path) {
        if (saveResultReceiver == null) {
            // The result receiver posts on the main looper and forwards to this progress receiver,
            // which owns the loading dialog and the success dialog or toast.
            saveProgressReceiver = new SaveProgressReceiver(fileOpView.getActivity());
            saveResultReceiver = new SaveResultReceiver(this,
                    new Handler(Looper.getMainLooper()), saveProgressReceiver);
        }

        setDirPath(path);

        startLoading();
        DebugLog.debug(TAG, "save path:" + path);

        // 分别打点转存情况
        JaldevelStatisticsLogForMutilFields.getInstance().logFileTypeEvents("Share_Category_Transfer_Click", filePaths);
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("Jaldevel_Category_Transfer_Click");

        saveToDir(saveResultReceiver, filePaths, path, fileIds);
    }

    /**
     * Passes null for the activity and callback, so downloadFiles uses the view's activity and no
     * state callback is given.
     */
    @Override
    public void onFilesRemoved(ArrayList<CloudFile> cloudFiles) {
        downloadFiles(cloudFiles, null, null);
    }

    /**
     * Stops when there is no network, when the list is empty, or when it holds only folders.
     * Otherwise it checks that the target activity is a BaseActivity, queues the download through
     * startDownload, then calls TransferUtils.startTransfer with the same filtered files.
     */
    public void downloadFiles(ArrayList<CloudFile> cloudFiles, Activity openFIleActivity,
                              ITaskStateCallback iTaskStateCallback) {
        if (!NetworkUtils.isNetworkAvailable(JaldevelApplication.getJaldevelApp())) {
            ToastUtils.showToast(R.string.toast_error_network);
            return;
        }
        if (CollectionUtils.isEmpty(cloudFiles)) {
            DebugLog.debug(TAG, "cloudFile is empty");
            return;
        }
        if (!mInitialized) {
            init();
        }

        ArrayList<CloudFile> filterCloudFiles = filterNonDirFiles(cloudFiles);

        // A list made only of folders ends up empty here and stops without a toast.
        if (filterCloudFiles.size() <= 0) {
            DebugLog.debug(TAG, " 当前下载数据为空 ");
            // 如果data为空,直接不处理
            return;
        }

        DebugLog.debug(TAG, "Path:" + filterCloudFiles.get(0).getFilePath());

        // A null activity means the call came from onFilesRemoved or another path without its own
        // screen, so the view's activity is used.
        if (openFIleActivity == null) {
            openFIleActivity = fileOpView.getActivity();
        }

        // startDownload needs a BaseActivity for the permission requester, so any other activity
        // type stops the download here.
        if (!(openFIleActivity instanceof BaseActivity)) {
            DebugLog.error(TAG, "activity is not BaseActivity");
            return;
        }

        DebugLog.error(TAG, "activity is valid");

        boolean isMultiFile = hasMultipleFiles(filterCloudFiles);
        BaseActivity activity = (BaseActivity) openFIleActivity;

        startDownload(new ShareDownloadParams(openFIleActivity, mShareUk,
                mShareId, shareSource, isMultiFile), new ShareDownloadOptions(filterCloudFiles),
                activity, filterCloudFiles, iTaskStateCallback);
        // Runs after startDownload whether that call queued tasks or returned for the permission
        // request.
        TransferUtils.startTransfer(openFIleActivity, filterCloudFiles, false);
    }

    /**
     * Returns a new list holding the non-folder entries in their original order; the input list is
     * not changed.
     */
    private ArrayList<CloudFile> filterNonDirFiles(ArrayList<CloudFile> cloudFiles) {
        ArrayList<CloudFile> filterCloudFiles = new ArrayList<>();

        for (CloudFile cloudFile : cloudFiles) {
            if (!cloudFile.isDir()) {
                filterCloudFiles.add(cloudFile);
                DebugLog.error(TAG, "进入下载列表 ： " + cloudFile.path);
            }
        }

        return filterCloudFiles;
    }

    /**
     * A null list or one file gives false; two or more files give true, and that flag goes into
     * ShareDownloadParams.
     */
    private boolean hasMultipleFiles(ArrayList<CloudFile> cloudFils) {
        return cloudFils != null && cloudFils.size() > 1;
    }

    /**
     * Builds a ShareDownloadTask and queues it with TransferListManager. As each item is
     * processed, the listener saves each ShareTransferTask to ShareLinkDb with its local path, uk,
     * resource id, fid and type.
     */
    private void startDownload(IFileInfoGenerator fileInfoGenerator,
                               ITaskGenerator taskGenerator,
                               BaseActivity activity, ArrayList<CloudFile> cloudFiles, ITaskStateCallback iTaskStateCallback) {
        PermissionRequester requester = new PermissionRequester(activity);
        // When requestPermission(11) returns true the method returns at once, and no task is
        // queued by this call.
        if (requester.requestPermission(11)) {
            return;
        }

        // The user id is read once, before the task starts, so every record the listener saves
        // goes under the account active at this point.
        String userId = AccountManager.INSTANCE.getUserId();

        ShareDownloadTask task = new ShareDownloadTask(fileInfoGenerator,
                taskGenerator, new OnProcessListener() {
            @Override
            public void onProgress(int index) {
            }

            @Override
            public void onProcessItem(int index, TransferTask task) {
                // A null task or a task of another type saves nothing; only ShareTransferTask
                // items are recorded.
                if (task == null) {
                    return;
                }

                if (task instanceof ShareTransferTask) {
                    ShareTransferTask shareTask = (ShareTransferTask) task;
                    new ShareLinkDb(userId).saveShareTask(activity, index, shareTask.localPath, shareTask.uk,
                            shareTask.resourceId, shareTask.fid, shareTask.resourceType);
                }
            }
        }, new TransferCallback());

        IDownloadTaskManager downloadManager = new TransferListManager(activity);
        if (downloadResultReceiver == null) {
            // new Handler() binds to the looper of the thread running this method, so results are
            // posted there.
            downloadResultReceiver = new DownLoadTaskResultReceiver(this, new Handler());
        }
        downloadManager.addTasks(cloudFiles, task, downloadResultReceiver, 0, iTaskStateCallback);
    }

    /**
     * With no saved files, or a null list, it shows a toast. Otherwise it shows a dialog that
     * names the parent folder of the first saved file. If that parent is null, neither dialog nor
     * toast appears.
     */
    private void showSaveSuccessDialog(FragmentActivity activity, ArrayList<CloudFile> files) {
        if (files == null || files.isEmpty()) {
            ToastUtils.showToast(R.string.toast_save_success);
            StatisticsLogger.logEventShow("share_link_save_success_toast_show");
        } else {
            CloudFile parent = files.get(0).getParent();
            if (parent == null) {
                return;
            }
            DialogFragmentBuilder builder = new DialogFragmentBuilder(R.layout.share_link_save_success_dialog, DialogFragmentBuilder.Theme.CENTER,
                    (view1, fragment) -> bindSaveDialog(activity, parent, files, view1, fragment));
            // The dialog only closes through its own buttons, which also log their click events.
            builder.setCanceledOnTouchOutside(false);
            builder.showInActivity(activity, "");
            StatisticsLogger.logEventShow("share_link_save_success_dialog_show");
        }
    }

    /**
     * Fills the success dialog: the text shows parent.path, close dismisses, and the check button
     * opens what was saved.
     */
    private Unit bindSaveDialog(FragmentActivity activity, CloudFile parent, ArrayList<CloudFile> files, View view1, DialogFragmentBuilder.CustomDialogFragment fragment) {
        TextView tv = view1.findViewById(R.id.save_success_path_tv);
        tv.setText(activity.getString(R.string.save_success_path, parent.path));
        view1.findViewById(R.id.save_success_close).setOnClickListener(v -> closeSaveDialog(fragment, v));
        view1.findViewById(R.id.save_success_check).setOnClickListener(v -> onSaveDialogCheck(files, activity, fragment, v));
        return null;
    }

    private static void closeSaveDialog(DialogFragmentBuilder.CustomDialogFragment fragment, View v) {
        fragment.dismissAllowingStateLoss();
        StatisticsLogger.logEventClick("share_link_save_success_dialog_close_click");
    }

    /**
     * Exactly one saved file that is a video starts playback; any other case, including one
     * non-video file, opens the saved files' directory. The dialog is dismissed in both cases.
     */
    private void onSaveDialogCheck(ArrayList<CloudFile> files, FragmentActivity activity, DialogFragmentBuilder.CustomDialogFragment fragment, View v1) {
        if (files.size() == 1 && files.get(0).isVideo()) {
            playVideo(files.get(0));
            PerformanceTracker.INSTANCE.track(500, 0, 0, null, 500L, null);
            StatisticsLogger.logEventWithParam("share_link_save_success_dialog_check_file_click", "video");
        } else {
            new PreviewNavigator().openDirectory(activity, files);
            StatisticsLogger.logEventWithParam("share_link_save_success_dialog_check_file_click", "dir");
        }
        fragment.dismissAllowingStateLoss();
    }

    private void playVideo(CloudFile cloudFile) {
        // Builds a content Uri for the current user and a selection on server_path that matches
        // video suffixes, so PlayerComponent can query the user's video files along with the
        // chosen one.
        Uri uri = CloudFileContract.Files.buildUri(1,
                AccountManager.INSTANCE.getUserId());
        String select = FileType.getFileSelection(
                "server_path", FileType.VIDEO_SUFFIX);
        PlayerComponent.playMediaFile(0, uri, CloudFileContract.Query.PROJECTION,
                String.valueOf(select), null, null, cloudFile, cloudFile.path);
    }

    /**
     * Maps a save error number to a message and appends the number. For example, errno -9 gives
     * the server_error text followed by "(-9)", and -31 or -32 give the storage message. Any
     * unlisted number falls back to transfer_failed.
     */
    public static String getErrorMessage(int errno, Activity activity) {
        String errorMsg;
        switch (errno) {
            case -32:
            case -31:
                errorMsg = getStorageErrorMessage(activity);
                break;
            case -8:
            case -7:
                errorMsg = activity.getString(R.string.error_share_error5);
                break;
            case -9:
                errorMsg = activity.getString(R.string.server_error);
                break;
            case 111:
            case 4:
            case 114:
                errorMsg = activity.getString(R.string.system_busy_retry_later);
                break;
            case -30:
                errorMsg = activity.getString(R.string.common_file_name_not_support_special_char);
                break;
            default:
                errorMsg = activity.getString(R.string.transfer_failed);
                break;
        }
        if (errorMsg != null) {
            errorMsg = errorMsg + "(" + errno + ")";
        }
        return errorMsg;
    }

    /**
     * Shared by both storage error codes in getErrorMessage.
     */
    public static String getStorageErrorMessage(Activity activity) {
        return activity.getString(R.string.error_share_error);
    }

    /**
     * Receives the answer to one folder listing sent by requestShareList. Whatever the outcome, it
     * calls onShareListRequestDone exactly once, which keeps pendingRequests balanced with the
     * increment made when the request was sent.
     */
    private static class ShareListResultReceiver extends BaseResultReceiver<ShareFileOpPresenter> {
        private CloudFile requestCloudFile;
        private int limitlevel;
        private String userKey;
        private String shareID;
        private String privateKey;
        private Activity activity;

        static final String TAG = ShareFileOpPresenter.TAG + ".ShareListResultReceiver";
        private ITaskStateCallback callback;

        ShareListResultReceiver(Activity activity, ShareFileOpPresenter contextRef,
                                Handler handler,
                                CloudFile mRequestCloudFile, int limitlevel, String userKey, String shareID,
                                String privateKey, ITaskStateCallback callback) {
            super(contextRef, handler, null);
            this.requestCloudFile = mRequestCloudFile;
            this.limitlevel = limitlevel;
            this.userKey = userKey;
            this.shareID = shareID;
            this.privateKey = privateKey;
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        protected boolean onFailed(ShareFileOpPresenter contextRef, ErrorType errorType, int resultCode,
                                   Bundle result) {
            ShareFileOpPresenter ref = (ShareFileOpPresenter) contextRef;
            // Counting a failure as finished lets the batch download the files already collected
            // once the other listings end; this folder's contents are simply left out.
            ref.onShareListRequestDone(activity, callback);
            return super.onFailed(contextRef, errorType, resultCode, result);
        }

        @Override
        protected void onSuccess(ShareFileOpPresenter contextRef, Bundle data) {
            super.onSuccess(contextRef, data);
            // A null bundle is treated as finished with no children, so the count still goes down.
            if (data == null) {
                ((ShareFileOpPresenter) contextRef).onShareListRequestDone(activity, callback);
                return;
            }
            ShareFileOpPresenter ref = (ShareFileOpPresenter) contextRef;

            // The level drops by one before it decides whether to go deeper. Trace: a folder
            // listed at level 2 becomes 1, so its children are added through transferFiles and its
            // subfolders are listed at level 1. Those become 0, so their children are logged but
            // not added.
            if (this.limitlevel > 0) {
                this.limitlevel--;
            }

            // The Bundle needs CloudFile's class loader before it can rebuild the parcelled
            // CloudFile list.
            data.setClassLoader(CloudFile.class.getClassLoader());
            ArrayList<CloudFile> cloudFiles = data
                    .getParcelableArrayList("com.jaldevel.drive.RESULT");
            DebugLog.debug(TAG,
                    "当前请求的路径是 " + requestCloudFile.path);
            if (this.limitlevel > 0) {
                // The fields hold the values in the order requestShareList passed them, so they go
                // back into transferFiles in the same positions. Deeper levels are given the same
                // callback.
                ref.transferFiles(activity, cloudFiles, this.limitlevel, userKey, shareID, privateKey, callback);
            } else {
                DebugLog.debug(TAG,
                        "遍历层级为0，遍历结束 ");
            }
            // The decrement comes after transferFiles has already counted the child listings, so
            // pendingRequests cannot reach zero while subfolders are still outstanding.
            ref.onShareListRequestDone(activity, callback);
        }
    }

    /**
     * An inner class, so it can call the presenter's stopLoading and showSaveSuccessDialog
     * directly; it turns save outcomes into the loading state, an error message, or the success
     * dialog.
     */
    private class SaveProgressReceiver extends ActivityResultReceiver {

        private SaveProgressReceiver(Activity activity) {
            super(activity);
        }

        @Override
        protected void hideLoading() {
            stopLoading();
        }

        @Override
        protected String buildErrorMessage(ErrorType errorType, int resultCode,
                                           Bundle result, Activity activity) {
            if (errorType == ErrorType.NETWORK_ERROR) {
                return activity.getString(R.string.toast_error_network);
            } else {
                List<InfoResponse> infos = result.getParcelableArrayList("com.jaldevel.drive.RESULT_FAILED");
                if (!CollectionUtils.isEmpty(infos)
                        && null != infos.get(0)) {
                    return getErrorMessage(infos.get(0).getErrorNo(), activity);
                } else {
                    return getErrorMessage(resultCode, activity);
                }
            }
        }

        @Override
        protected void handleResult(Bundle resultData) {
            super.handleResult(resultData);
            hideLoading();
            PerformanceTracker.INSTANCE.record(5021);
            if (resultData != null) {
                ArrayList<CloudFile> files = resultData.getParcelableArrayList("com.jaldevel.drive.RESULT_SUCCESS");
                // The cast assumes the receiver's activity is a FragmentActivity, which the dialog
                // builder needs.
                showSaveSuccessDialog((FragmentActivity) getActivity(), files);
            } else {
                ToastUtils.showToast(R.string.toast_save_success);
                StatisticsLogger.logEventShow("share_link_save_success_toast_show");
            }
        }
    }

    /**
     * Forwards save results to the view held by the presenter; the progress receiver passed in
     * handles the user-facing messages.
     */
    private static class SaveResultReceiver extends BaseResultReceiver<ShareFileOpPresenter> {

        private SaveResultReceiver(ShareFileOpPresenter contextRef, Handler handler,
                                   ActivityResultReceiver activityReceiver) {
            super(contextRef, handler, activityReceiver);
        }

        @Override
        protected boolean onInterceptResult(ShareFileOpPresenter contextRef, int resultCode, Bundle result) {
            if (isActivityFinished(contextRef)) {
                return !super.onInterceptResult(contextRef, resultCode, result);
            }
            return super.onInterceptResult(contextRef, resultCode, result);
        }

        private boolean isActivityFinished(ShareFileOpPresenter contextRef) {
            return contextRef.fileOpView == null
                    || contextRef.fileOpView.getActivity() == null
                    || contextRef.fileOpView.getActivity().isFinishing();
        }

        @Override
        protected void onOperating(ShareFileOpPresenter contextRef, final Bundle resultData) {
            super.onOperating(contextRef, resultData);
            ShareFileOpPresenter ctx = contextRef;
            ctx.stopLoading();
            if (ctx.fileOpView == null) {
                return;
            }
            if (resultData == null || resultData.isEmpty()) {
                Activity activity = ctx.fileOpView.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    ctx.fileOpView.onSaveFileOperating(3);
                }
                if (activity != null) {
                    final Intent intent = new Intent(activity, FileManagerProgressActivity.class);
                    intent.putExtra("extra_file_manager_task_type", 7);
                    activity.startActivity(intent);
                }
            }
        }

        @Override
        protected void onSuccess(ShareFileOpPresenter contextRef, Bundle data) {
            // The base handling runs first, then the view receives the same bundle.
            super.onSuccess(contextRef, data);
            ShareFileOpPresenter ctx = contextRef;
            ctx.fileOpView.onSaveFileSuccess(data);
        }

        @Override
        protected boolean onFailed(ShareFileOpPresenter contextRef, ErrorType errorType, int resultCode, Bundle result) {
            ShareFileOpPresenter ctx = contextRef;
            ctx.fileOpView.onSaveFileFailed();
            BaseActivity activity = ctx.fileOpView.getActivity()
                    instanceof BaseActivity ?
                    (BaseActivity) ctx.fileOpView.getActivity() : null;
            if (activity == null) {
                return super.onFailed(contextRef, errorType, resultCode, result);
            }

            List<InfoResponse> infos = result.getParcelableArrayList("com.jaldevel.drive.RESULT_FAILED");
            if (!CollectionUtils.isEmpty(infos)
                    && null != infos.get(0)) {
                resultCode = infos
                        .get(0).getErrorNo();
            }

            ErrorDialogHelper errorDialogHelper = new ErrorDialogHelper();
            if (errorDialogHelper.shouldShow(resultCode)) {
                errorDialogHelper.showError(resultCode, activity);
                return !super.onFailed(contextRef, errorType, resultCode, result);
            }
            return super.onFailed(contextRef, errorType, resultCode, result);
        }

        /**
         * True only for -32 and -10; the presenter argument is not read.
         */
        boolean isNoSpaceError(ShareFileOpPresenter presenter, int resultCode) {
            return resultCode == -32 ||
                    resultCode == -10;
        }

    }

    /**
     * Reports the outcome of a queued download batch to the view; a failure also shows a toast.
     */
    private static class DownLoadTaskResultReceiver extends TaskResultReceiver<ShareFileOpPresenter> {

        DownLoadTaskResultReceiver(ShareFileOpPresenter contextRef, Handler handler) {
            super(contextRef, handler);
        }

        @Override
        public void handleSuccess(ShareFileOpPresenter presenter) {
            presenter.fileOpView.onDownloadFileSuccess();
            DebugLog.debug(TAG, "success");
        }

        @Override
        public void handleFailed(ShareFileOpPresenter presenter) {
            presenter.fileOpView.onDownloadFileFailed();

            ToastUtils.showToast(R.string.download_file_failed);

            DebugLog.debug(TAG, "failed");
        }
    }

    @Override
    public void transferFiles(Activity activity, List<CloudFile> cloudFiles, int limitLevel, String feedType, String uk, String shareID, ITaskStateCallback iTaskStateCallback) {
        DebugLog.debug(TAG, "文件数量是 " + cloudFiles.size());
        // Folders are added too; downloadFiles drops them later, and their contents arrive through
        // the listing replies.
        allFiles.addAll(cloudFiles);

        for (CloudFile cloudFile : cloudFiles) {
            DebugLog.debug(TAG, "文件是 " + cloudFile.path);
        }

        for (CloudFile cloudFile : cloudFiles) {
            if (cloudFile.isDir()) {
                DebugLog.debug(TAG, "开始执行文件夹广度遍历，当前请求的路径是 " + cloudFile.path + " 剩余可遍历层数还有 " + limitLevel);
                // Each folder gets its own request through the wrapper, and pendingRequests is
                // raised before the request goes out.
                new ShareListRequestWrapper(activity, this, limitLevel, cloudFile, feedType, uk, shareID
                        , iTaskStateCallback).execute();
            }
        }
        checkAllRequestsDone(activity, iTaskStateCallback);
    }

    private void onShareListRequestDone(Activity activity, ITaskStateCallback iTaskStateCallback) {
        // Called once for each finished listing, whether it succeeded or failed.
        pendingRequests--;
        DebugLog.debug(TAG, "当前剩余未完成请求数量是 " + pendingRequests);
        checkAllRequestsDone(activity, iTaskStateCallback);
    }

    private void checkAllRequestsDone(Activity activity, ITaskStateCallback iTaskStateCallback) {
        // The batch goes to downloadFiles, which copies the non-folder entries into a new list, so
        // clearing allFiles afterwards leaves the queued download unchanged and readies the field
        // for the next batch.
        if (isAllRequestsDone()) {
            downloadFiles(allFiles, activity, iTaskStateCallback);
            allFiles.clear();
        }
    }

    private boolean isAllRequestsDone() {
        return pendingRequests == 0;
    }

    /**
     * Registers one listing of cloudFile's path and id, with feed type, uk and share id as given,
     * and hands the reply to a new ShareListResultReceiver carrying the same level and callback.
     */
    private void requestShareList(Activity activity, CloudFile cloudFile, int limitLevel, String feedType, String uk
            , String shareID, ITaskStateCallback iTaskStateCallback) {
        // Incremented before the request is sent. onFailed and onSuccess each decrement it once
        // through onShareListRequestDone.
        pendingRequests++;
        ShareListResultReceiver actionReceiver = new ShareListResultReceiver(activity, this,
                new Handler(), cloudFile, limitLevel, feedType, uk, shareID, iTaskStateCallback);
        // The service is started with the application context, so the request does not depend on
        // the activity; the receiver holds the activity for the download that follows.
        ShareLinkService.requestList(BaseApplication.getApp(), actionReceiver,
                cloudFile.path, feedType, uk, shareID, cloudFile.id,
                103);
    }

    @Override
    public String getCurrentDir() {
        String result = AppConfig.getConfig().getString("save_path_transfer");
        long lastTime = AppConfig.getConfig().getLong("save_path_transfer_time");
        // 保存路径超过一天则回到根目录
        if (TimeUtils.isExpired(lastTime, 24 * 60 * 60L * 1000)) {
            result = "/";
        }
        return result;
    }

    @Override
    public void setDirPath(String path) {
        AppConfig.getConfig().putString("save_path_transfer", path);
        AppConfig.getConfig().putLong("save_path_transfer_time",
                System.currentTimeMillis());
        AppConfig.getConfig().commit();
    }

    /**
     * Holds the arguments of one folder listing until execute runs it. Its fields are read back in
     * the order transferFiles passed them, so each value reaches requestShareList in the same
     * position.
     */
    private static class ShareListRequestWrapper {
        private int limitLevel;
        private ShareFileOpPresenter presenter;
        private CloudFile cloudFile;
        private String userKey;
        private String shareID;
        private String privateKey;
        private Activity activity;

        private ITaskStateCallback callback;

        ShareListRequestWrapper(Activity activity, ShareFileOpPresenter presenter, int limitLevel, CloudFile cloudFile, String userKey, String shareID, String privateKey
                , ITaskStateCallback iTaskStateCallback) {
            this.limitLevel = limitLevel;
            this.presenter = presenter;
            this.cloudFile = cloudFile;
            this.userKey = userKey;
            this.shareID = shareID;
            this.privateKey = privateKey;
            this.activity = activity;
            callback = iTaskStateCallback;
        }

        private void execute() {
            // Does nothing without a presenter; otherwise it forwards all arguments unchanged.
            if (presenter != null) {
                presenter.requestShareList(activity, cloudFile, limitLevel, userKey, shareID, privateKey, callback);
            }
        }
    }

    private void init() {

    }
}
