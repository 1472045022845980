/*
 * Implements the file operations offered on a shared-link listing: opening or previewing one file,
 * saving files into the user's own storage, and downloading files to the device. Opening picks a
 * player, an image preview or a generic viewer from the file type. Saving takes two steps:
 * downloadFiles records the chosen paths and ids, then createSaveDirectory stores the target
 * folder and starts a batch task. That task's results come back through SaveResultReceiver and
 * SaveResultCallback on the main thread. Downloading with a callback first lists the selected
 * folders level by level, counting open listing requests in pendingRequestCount and gathering
 * everything in selectedFiles. Only when that count returns to zero does it hand the non-folder
 * files to the download task manager.
 */
package com.cyviren.compass.module.sharelink;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.InfoResponse;
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.component.FromJavaApisKt;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.kernel.util.TimeUtil;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.permission.request.PermissionChecker;
import com.jaldevel.drive.transfer.task.IDownloadTaskManager;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.JaldevelApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder;
import com.cyviren.compass.files.ui.cloudfile.FileManagerProgressActivity;
import com.cyviren.compass.preview.model.FeedImageBean;
import com.cyviren.compass.sharelink.db.TransferResourceWriter;
import com.cyviren.compass.sharelink.image.ShareImageList;
import com.cyviren.compass.sharelink.service.ShareServiceLauncher;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.transfer.base.FileInfo;
import com.cyviren.compass.transfer.base.IFileInfoGenerator;
import com.cyviren.compass.transfer.base.ITaskGenerator;
import com.cyviren.compass.transfer.base.OnProcessListener;
import com.cyviren.compass.transfer.task.ITaskStateCallback;
import com.cyviren.compass.transfer.task.TaskResultReceiver;
import com.cyviren.compass.transfer.task.download.DownloadTask;
import com.cyviren.compass.transferlist.DownloadTaskManagerWrapper;
import com.cyviren.compass.ui.FileSaveLimitHelper;
import com.cyviren.compass.ui.personalpage.download.DownloadableInfoGenerator;
import com.cyviren.compass.ui.personalpage.download.TaskGenerator;
import com.cyviren.compass.ui.personalpage.download.processor.DownloadProcessorFactory;
import com.cyviren.compass.ui.preview.ImagePreviewHelper;
import com.cyviren.compass.ui.preview.OpenFileHelper;
import com.cyviren.compass.ui.preview.playback.AudioPlaybackLauncher;
import com.cyviren.compass.ui.preview.video.VideoSourceLauncher;
import com.cyviren.compass.ui.transfer.RejectAddTaskListener;
import com.cyviren.compass.ui.widget.LoadingDialog;
import com.cyviren.compass.util.LivePhotoHelper;
import com.cyviren.compass.util.receiver.ActivityResultReceiver;
import com.cyviren.compass.util.receiver.BaseResultReceiver;
import com.cyviren.compass.util.receiver.ErrorType;

import java.util.ArrayList;
import java.util.List;

public class ShareFileOpPresenter implements IFileOpPresenter {
    private IFileOpView fileOpView;
    private boolean initialized = false;
    private CloudFile currentFile;
    /**
     * shareKey, shareId and secretKey go to the players, the image preview, the batch save task
     * and the download info generator; shareUserKey reaches only the download info generator.
     */
    private String shareKey;
    private String shareUserKey;
    private String shareId;
    /**
     * Set only in the constructor, as a copy of shareId, and passed to the image preview bean
     * alongside it.
     */
    private String feedShareId;
    private String secretKey;

    /**
     * Created together on the first createSaveDirectory call and reused for later saves, so every
     * save result goes through a callback bound to the activity the view returned at that first
     * call.
     */
    private SaveResultReceiver saveResultReceiver;
    private SaveResultCallback saveResultCallback;
    /**
     * Parallel lists filled by downloadFiles: entry i of filePaths is the path, and entry i of
     * fileIds the id as a string, of the same file; createSaveDirectory sends both to the batch
     * save task.
     */
    private ArrayList<String> filePaths = new ArrayList<>();
    private ArrayList<String> fileIds = new ArrayList<>();

    /**
     * Created lazily by startDownloadTask and shared by every later download from this presenter.
     */
    private DownLoadTaskResultReceiver downloadResultReceiver;

    /**
     * Number of folder-listing requests started by requestShareList whose reply has not yet been
     * handled; flushPendingFiles starts the download only when it is zero.
     */
    private int pendingRequestCount = 0;
    /**
     * Gathers every file and folder passed to downloadFilesWithCallback, across recursive calls,
     * until flushPendingFiles downloads and clears it; folders are dropped later by
     * filterNonDirFiles.
     */
    ArrayList<CloudFile> selectedFiles = new ArrayList<>();

    /**
     * Uses an empty shareUserKey, which only changes what the download info generator receives.
     */
    public ShareFileOpPresenter(String shareKey, String shareId, String secretKey, IFileOpView fileOpView) {
        this(shareKey, "", shareId, secretKey, fileOpView);
    }

    public ShareFileOpPresenter(String shareKey, String shareUserKey, String shareId, String secretKey, IFileOpView fileOpView) {
        this.shareKey = shareKey;
        this.shareUserKey = shareUserKey;
        this.shareId = shareId;
        this.feedShareId = shareId;
        this.secretKey = secretKey;
        this.fileOpView = fileOpView;
        ensureInitialized();
    }

    private void ensureInitialized() {

    }

    private Dialog loadingDialog;

    /**
     * Does nothing when no dialog was shown or it is already closed, so every result path can call
     * it without checking first.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Reuses a dialog that is still showing, so repeated save requests do not stack loading
     * dialogs.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = LoadingDialog.show(fileOpView.getActivity(), 2132282045);
        }
    }

    /**
     * Opens the file for viewing: folders are ignored, and the type taken from the file name picks
     * the video or audio player, the image preview, or a generic open intent for everything else.
     */
    @Override
    public void saveFile(@NonNull CloudFile cloudFile) {
        if (cloudFile.isDir()) {
            return;
        }

        if (!initialized) {
            ensureInitialized();
        }
        currentFile = cloudFile;

        FileType fileType = FileType.getType(cloudFile.getFileName(), false);
        // VIDEO and MUSIC share openMediaFile and differ only in the isVideo flag that selects the
        // launcher.
        switch (fileType) {
            case VIDEO:
                openMediaFile(cloudFile, true);
                break;
            case IMAGE:
                previewImage(cloudFile);
                break;
            case MUSIC:
                openMediaFile(cloudFile, false);
                break;
            default:
                openShareLinkFile(cloudFile);
                break;
        }
    }

    /**
     * Builds a generic open intent from the file's download link, size, name and id, tagged with
     * the source "file_link_share"; when the helper returns null, nothing is started.
     */
    private void openShareLinkFile(CloudFile file) {
        OpenFileHelper openFileHelper = new OpenFileHelper();
        Intent intent = openFileHelper.buildOpenFileIntent(
                fileOpView.getActivity(), file.getFileDlink(), file.getSize(),
                file.getFileName(), String.valueOf(file.getFileId()), "file_link_share");
        if (intent != null) {
            fileOpView.getActivity().startActivity(intent);
        }
    }

    /**
     * Reuses the multi-image preview with a one-item list, so the tapped image sits at index 0.
     */
    private void previewImage(CloudFile cloudFile) {
        ArrayList<CloudFile> files = new ArrayList<>();
        files.add(cloudFile);
        saveFilesAt(files, 0);
    }

    /**
     * The players need the download link, so a file without one shows a toast and launches
     * nothing; otherwise the share's id, key and secret key travel with the file's path, name,
     * size, id and md5.
     */
    private void openMediaFile(CloudFile cloudFile, boolean isVideo) {
        String dlink = cloudFile.getFileDlink();
        if (TextUtils.isEmpty(dlink)) {
            ToastUtils.showToastOnContext(fileOpView.getActivity(), 2132280567);
            return;
        }
        startPlayer(cloudFile.getFilePath(), dlink, shareId, shareKey,
                cloudFile.getFileName(), cloudFile.getSize(),
                String.valueOf(cloudFile.getFileId()), secretKey, isVideo, cloudFile.md5);
    }

    /**
     * Both launchers take the same arguments, with null in the seventh position; isVideo alone
     * decides which one is used.
     */
    private void startPlayer(String filePath, String dlink, String shareId,
                             String shareKey, String fileName, long fileSize, String fs_id,
                             String secKey, boolean isVideo, String md5) {
        if (isVideo) {
            new VideoSourceLauncher().launch(fileOpView.getActivity(), filePath, dlink, shareId, shareKey, fileName, null, fs_id, fileSize, secKey, md5);
        } else {
            new AudioPlaybackLauncher().launch(fileOpView.getActivity(), filePath, dlink, shareId, shareKey, fileName, null, fs_id, fileSize, secKey, md5);
        }
    }

    /**
     * Hands playVideo a query for the account's category-1 files, filtered on server_path by the
     * video suffixes, together with the saved video and its path; the save-success dialog uses it
     * for a single saved video.
     */
    private void queryVideoFiles(CloudFile video) {
        FromJavaApisKt.playVideo(0, CloudFileContract.FilesContract.getCategoryFilesUri(1, Account.instance.getSecretKey()),
                CloudFileContract.Query.PROJECTION,
                FileType.getFileSelection("server_path", FileType.VIDEO_SUFFIX) + "",
                null, null, video, video.path);
    }

    /**
     * Second step of a save. It sends filePaths and fileIds as they stand, so downloadFiles must
     * fill them first; otherwise the previous or an empty selection is sent. The receiver and
     * callback are built once with a main-looper handler, so results update the UI thread.
     */
    @Override
    public void createSaveDirectory(String saveDirectory) {
        if (saveResultReceiver == null) {
            saveResultCallback = new SaveResultCallback(fileOpView.getActivity());
            saveResultReceiver = new SaveResultReceiver(this, new Handler(Looper.getMainLooper()), saveResultCallback);
        }
        // Records the folder first so getSavePath offers it again within 24 hours; the loading
        // dialog stays up until SaveResultReceiver or SaveResultCallback dismisses it.
        onSavePathSelected(saveDirectory);
        showLoadingDialog();
        String pathLog = "save path:" + saveDirectory;
        StatisticsLogForMutilFields.getInstance().reportWithList("Share_Category_Transfer_Click", filePaths);
        StatisticsLogForMutilFields.getInstance().report("Jaldevel_Category_Transfer_Click");
        startSaveTask(saveResultReceiver, filePaths, saveDirectory, fileIds);
    }

    /**
     * Stores the path together with the current time; getSavePath checks that time against a
     * 24-hour window, so both are written and then committed together.
     */
    @Override
    public void onSavePathSelected(String path) {
        ConfigManager3.getInstance().putString("save_path_transfer", path);
        ConfigManager3.getInstance().putLong("save_path_transfer_time", System.currentTimeMillis());
        ConfigManager3.getInstance().commit();
    }

    /**
     * Passes the share's id, key and secret key, along with the paths, target folder and ids, to
     * CloudFileTaskLauncher.startBatchTask with task type 1 and null as the last argument.
     */
    private void startSaveTask(ResultReceiver receiver, ArrayList<String> filePaths,
                               String dirPath, ArrayList<String> fileIds) {
        CloudFileTaskLauncher.startBatchTask(fileOpView.getActivity(),
                receiver, filePaths, dirPath, shareId, shareKey, secretKey,
                fileIds, 1, null);
    }

    /**
     * Opens the image preview at index within cloudFiles. It uses a FeedImageBean that carries the
     * share's key, id and secret key and an mFrom of 101; if the helper builds no intent, nothing
     * happens.
     */
    @Override
    public void saveFilesAt(@NonNull ArrayList<CloudFile> cloudFiles, int index) {
        if (!initialized) {
            ensureInitialized();
        }
        FeedImageBean bean = new FeedImageBean(shareKey, shareId, feedShareId, null);
        bean.mSecKey = secretKey;
        bean.mFrom = 101;
        ImagePreviewHelper previewHelper = new ImagePreviewHelper();
        Intent intent = previewHelper.buildPreviewIntent(fileOpView.getActivity(),
                new ShareImageList(cloudFiles, index, bean), bean);
        if (intent == null) {
            return;
        }
        fileOpView.getActivity().startActivity(intent);
    }

    /**
     * Example: 24 * 60 * 60 * 1000 = 86,400,000 ms, so a path stored 25 hours ago returns "/" and
     * one stored 2 hours ago returns the stored path.
     */
    @Override
    public String getSavePath() {
        String savePath = ConfigManager3.getInstance().getString("save_path_transfer");
        // the remembered save path falls back to the root after 24 hours
        boolean over24Hours = TimeUtil.isTimeExpired(ConfigManager3.getInstance().getLong("save_path_transfer_time"), 24 * 60 * 60 * 1000L);
        return over24Hours ? "/" : savePath;
    }

    /**
     * First step of a save: replaces filePaths and fileIds with the given files' paths and ids,
     * then asks the view for a target folder through getSavePath, ignoring the returned value; an
     * empty list leaves the previous selection untouched.
     */
    @Override
    public void downloadFiles(@NonNull ArrayList<CloudFile> cloudFiles) {
        if (CollectionUtils.isEmpty(cloudFiles)) {
            return;
        }

        if (!initialized) {
            ensureInitialized();
        }

        filePaths.clear();
        fileIds.clear();
        for (CloudFile file : cloudFiles) {
            filePaths.add(file.getFilePath());
        }
        for (CloudFile file : cloudFiles) {
            // Ids come from the id field, turned into strings, in the same order as the paths.
            fileIds.add(file.id + "");
        }
        fileOpView.getSavePath();
    }

    /**
     * Entry point for a recursive download. Top-level files and folders are gathered in
     * selectedFiles, and each folder triggers a listing request. Its reply lowers the level count
     * and recurses into the children while levels remain; the download starts once no listing is
     * open. When files holds no folder, flushPendingFiles starts the download at once.
     */
    @Override
    public void downloadFilesWithCallback(Activity activity, final List<CloudFile> files,
                                          int maxLevels, String shareUid,
                                          String randomKey,
                                          String bdstoken,
                                          ITaskStateCallback callback) {
        String countLog = "文件数量是 " + files.size();
        // Folders are added too; startDownload filters them out only after their children have
        // been gathered.
        selectedFiles.addAll(files);
        for (CloudFile file : files) {
            String fileLog = "文件是 " + file.path;
        }
        for (CloudFile file : files) {
            if (file.isDir()) {
                String dirLog = "开始执行文件夹广度遍历，当前请求的路径是 " + file.path + " 剩余可遍历层数还有 " + maxLevels;
                // The three string arguments are passed on in this order and reach
                // requestShareList, and from there the listing service, unchanged.
                ShareListRequestWrapper wrapper = new ShareListRequestWrapper(
                        activity,
                        this,
                        maxLevels,
                        file,
                        shareUid,
                        randomKey,
                        bdstoken,
                        callback);
                wrapper.dispatchRequest();
            }
        }
        // Runs after the loop, so any requests just started have already raised the counter. When
        // reached from a listing reply, that reply's own request is still counted, so the flush
        // waits for its onRequestFinished.
        flushPendingFiles(activity, callback);
    }

    /**
     * Holds the arguments for one folder-listing request and forwards them to the presenter.
     */
    private static class ShareListRequestWrapper {

        private ShareFileOpPresenter presenter;
        private int limitLevel;
        private CloudFile cloudFile;
        private String userKey;
        private String shareId;
        private String privateKey;
        private ITaskStateCallback callback;
        private Activity activity;

        ShareListRequestWrapper(Activity activity,
                                ShareFileOpPresenter presenter,
                                int limitLevels,
                                CloudFile cloudFile,
                                String userKey,
                                String shareId,
                                String privateKey,
                                ITaskStateCallback callback) {
            this.limitLevel = limitLevels;
            this.presenter = presenter;
            this.cloudFile = cloudFile;
            this.userKey = userKey;
            this.shareId = shareId;
            this.privateKey = privateKey;
            this.activity = activity;
            this.callback = callback;

        }

        /**
         * Does nothing without a presenter; otherwise requestShareList raises pendingRequestCount
         * and starts the listing.
         */
        private void dispatchRequest() {
            if (presenter != null) {
                presenter.requestShareList(activity,
                        cloudFile,
                        limitLevel,
                        userKey,
                        shareId,
                        privateKey,
                        callback);
            }
        }

        /**
         * Receives the listing of one folder. A failure, a null reply and a success each end in
         * one onRequestFinished call, which balances the increment made in requestShareList.
         */
        private static class ShareListResultReceiver extends BaseResultReceiver<ShareFileOpPresenter> {
            private static final String TAG = "ShareFileOpPresenter.ShareListResultReceiver";
            private CloudFile requestCloudFile;
            private ITaskStateCallback callback;
            private int limitlevel;
            private String userKey;
            private String shareID;
            private String privateKey;
            private Activity activity;

            ShareListResultReceiver(Activity activity,
                                    @NonNull ShareFileOpPresenter presenter,
                                    @NonNull Handler handler,
                                    CloudFile requestCloudFile,
                                    int limitlevel,
                                    String userKey,
                                    String shareID,
                                    String privateKey,
                                    ITaskStateCallback callback) {
                super(presenter, handler, null);
                this.requestCloudFile = requestCloudFile;
                this.limitlevel = limitlevel;
                this.userKey = userKey;
                this.shareID = shareID;
                this.privateKey = privateKey;
                this.activity = activity;
                this.callback = callback;
            }

            /**
             * The counter is released before the base class handles the failure, so a failed
             * folder adds no children but does not hold back the download of the rest.
             */
            @Override
            protected boolean onFailed(@NonNull ShareFileOpPresenter presenter,
                                       @NonNull ErrorType errorType, int errorNo,
                                       @NonNull Bundle result) {
                presenter.onRequestFinished(activity, callback);
                return super.onFailed(presenter, errorType, errorNo, result);
            }

            @Override
            protected void onSuccess(@NonNull ShareFileOpPresenter presenter, @Nullable Bundle resultData) {
                super.onSuccess(presenter, resultData);

                // A success without data still releases the counter.
                if (resultData == null) {
                    presenter.onRequestFinished(activity, callback);
                    return;
                }

                // Example: a request made with maxLevels 2 drops to 1 here, and its child folders
                // are listed in turn. Their requests carry 1 and drop to 0, so their own children
                // are not added. A value of 0 stays 0.
                if (limitlevel > 0) {
                    limitlevel -= 1;
                }

                // Sets the class loader so the parcelled CloudFile entries can be read back from
                // the bundle.
                resultData.setClassLoader(CloudFile.class.getClassLoader());

                ArrayList<CloudFile> files = resultData.getParcelableArrayList("com.jaldevel.drive.RESULT");
                String pathLog = "当前请求的路径是 " + requestCloudFile.path;
                // Recurses with the children, which adds them to selectedFiles and issues requests
                // for any subfolders before this request is counted as finished.
                if (limitlevel > 0) {
                    presenter.downloadFilesWithCallback(activity, files, limitlevel, userKey, shareID, privateKey, callback);
                }

                // Comes after the recursion so the counter cannot reach zero while subfolder
                // requests are still being added.
                presenter.onRequestFinished(activity, callback);
            }
        }
    }

    /**
     * Raises the counter, then asks the listing service for the folder's path and id with the
     * three keys and the value 103. The receiver's Handler is created for the calling thread's
     * Looper, so the reply and its counter updates run on that thread.
     */
    private void requestShareList(Activity activity,
                                  CloudFile cloudFile,
                                  int maxLevels,
                                  String shareUid,
                                  String randomKey,
                                  String bdstoken,
                                  ITaskStateCallback callback) {
        pendingRequestCount += 1;

        ShareListRequestWrapper.ShareListResultReceiver receiver =
                new ShareListRequestWrapper.ShareListResultReceiver(activity, this, new Handler(),
                    cloudFile, maxLevels, shareUid, randomKey, bdstoken, callback);

        ShareServiceLauncher.requestShareList(BaseApplication.getInstance2(), receiver,
                cloudFile.path, shareUid, randomKey, bdstoken, cloudFile.id, 103);
    }

    /**
     * Releases one open request and starts the download if it was the last one.
     */
    private void onRequestFinished(Activity activity, ITaskStateCallback callback) {
        pendingRequestCount -= 1;
        String tag = "当前剩余未完成请求数量是 " + pendingRequestCount;
        flushPendingFiles(activity, callback);
    }

    /**
     * selectedFiles is cleared right after startDownload returns, whether or not that call queued
     * anything, so the next batch starts empty.
     */
    private void flushPendingFiles(Activity activity, ITaskStateCallback callback) {
        if (hasNoPendingRequests()) {
            startDownload(selectedFiles, activity, callback);
            selectedFiles.clear();
        }
    }

    private boolean hasNoPendingRequests() {
        return pendingRequestCount == 0;
    }

    /**
     * Downloads the given files directly, without listing folders, using the view's activity and
     * no task-state callback.
     */
    @Override
    public void saveFiles(@NonNull ArrayList<CloudFile> cloudFiles) {
        startDownload(cloudFiles, null, null);
    }

    /**
     * Needs a network connection, a non-empty list with at least one non-folder file, and a
     * BaseActivity: the one given, or the view's when null. If any check fails it returns without
     * queuing anything; only a missing network shows a toast. Example: [folder, a.txt, b.jpg]
     * yields two files, so the info generator is told there are several.
     */
    public void startDownload(@NonNull ArrayList<CloudFile> cloudFiles, Activity activity, ITaskStateCallback callback) {
        if (!NetworkUtils.isNetworkAvailable(JaldevelApplication.getJaldevelInstance())) {
            ToastUtils.showToast(2132281074);
            return;
        }

        if (CollectionUtils.isEmpty(cloudFiles)) {
            return;
        }

        if (!initialized) {
            ensureInitialized();
        }

        ArrayList<CloudFile> nonDirFiles = filterNonDirFiles(cloudFiles);
        if (nonDirFiles.size() <= 0) {
            return;
        }

        String path = "Path:" + nonDirFiles.get(0).getFilePath();

        if (activity == null) {
            activity = fileOpView.getActivity();
        }

        if (!(activity instanceof BaseActivity)) {
            return;
        }

        boolean hasMultiple = hasMultipleFiles(nonDirFiles);
        IFileInfoGenerator fileInfoGenerator = new DownloadableInfoGenerator(activity, shareId, shareKey, shareUserKey, hasMultiple);
        ITaskGenerator taskGenerator = new TaskGenerator(nonDirFiles);
        startDownloadTask(fileInfoGenerator, taskGenerator,(BaseActivity) activity,  nonDirFiles, callback);
        LivePhotoHelper.reportLivePhotoDownloads(activity, nonDirFiles, false);
    }

    /**
     * True only for more than one file; null or a single file gives false.
     */
    private boolean hasMultipleFiles(ArrayList<CloudFile> nonDirFiles) {
        if (nonDirFiles != null && nonDirFiles.size() > 1) {
            return true;
        }

        return false;
    }

    /**
     * Keeps input order and drops folders; returns an empty list when every entry is a folder.
     */
    private ArrayList<CloudFile> filterNonDirFiles(ArrayList<CloudFile> files) {
        ArrayList<CloudFile> nonDirFiles = new ArrayList<>();
        for (CloudFile file : files) {
            if (!file.isDir()) {
                nonDirFiles.add(file);

                String tag = "进入下载列表 ： " + file.path;
            }
        }

        return nonDirFiles;
    }

    /**
     * Returns without queuing when the permission checker reports that request 11 still needs
     * granting. Otherwise it builds a processor factory whose listener writes one resource record
     * per processed DownloadTask. It then hands the files, factory, shared result receiver and
     * callback to the download manager wrapper.
     */
    private void startDownloadTask(@NonNull IFileInfoGenerator fileInfoGenerator,
                                   @NonNull ITaskGenerator taskGenerator,
                                   BaseActivity activity, ArrayList<CloudFile> files, ITaskStateCallback callback) {
        PermissionChecker permissionChecker = new PermissionChecker(activity);
        if (permissionChecker.needRequestPermission(11)) {
            return;
        }

        // The account's secret key is read once here, and the listener uses that value for every
        // record it writes.
        String bduss = Account.instance.getSecretKey();
        RejectAddTaskListener rejectAddTaskListener = new RejectAddTaskListener();

        DownloadProcessorFactory factory = new DownloadProcessorFactory(fileInfoGenerator, taskGenerator,
                new OnProcessListener() {
                    @Override
                    public void onProcessed(int count, FileInfo downloadTask) {
                        // Null entries and FileInfo values that are not DownloadTask instances are
                        // skipped; count is passed through to the record writer.
                        if (downloadTask == null) {
                            return;
                        }
                        if (downloadTask instanceof DownloadTask) {
                            DownloadTask task = ((DownloadTask) downloadTask);
                            new TransferResourceWriter(bduss).insertResource(activity, count,
                                    task.remoteUrl, task.localPath, task.parentPath, task.serverMd5,
                                    task.priority);
                        }
                    }

                    @Override
                    public void onAllProcessed(int allCount) {

                    }
                }, rejectAddTaskListener);
        IDownloadTaskManager manager = new DownloadTaskManagerWrapper(activity);
        if (downloadResultReceiver == null) {
            downloadResultReceiver = new DownLoadTaskResultReceiver(this, new Handler());
        }

        manager.addTasksWithCallback(files, factory, downloadResultReceiver, 0, callback);
    }

    /**
     * Handles results of the batch save task started by createSaveDirectory; SaveResultCallback is
     * passed to the base class as its callback receiver.
     */
    private static class SaveResultReceiver extends BaseResultReceiver<ShareFileOpPresenter> {
        /**
         * The activity counts as gone when the view is null, its activity is null, or that
         * activity is finishing.
         */
        private boolean isActivityFinished(@NonNull ShareFileOpPresenter presenter) {
            return presenter.fileOpView == null
                    || presenter.fileOpView.getActivity() == null
                    || presenter.fileOpView.getActivity().isFinishing();
        }

        private SaveResultReceiver(@NonNull ShareFileOpPresenter presenter, @NonNull Handler handler, ActivityResultReceiver callbackReceiver) {
            super(presenter, handler, callbackReceiver);
        }

        /**
         * When the activity is gone, the base class's decision is inverted; otherwise it is
         * returned as is.
         */
        @Override
        protected boolean onInterceptResult(@NonNull ShareFileOpPresenter presenter, int resultCode, Bundle resultData) {
            if (isActivityFinished(presenter)) {
                return !super.onInterceptResult(presenter, resultCode, resultData);
            }

            return super.onInterceptResult(presenter, resultCode, resultData);
        }

        /**
         * Closes the loading dialog first. For an empty or missing bundle, the view receives state
         * 3 only while its activity is alive. The progress screen for task type 7 opens whenever
         * an activity exists, even one that is finishing.
         */
        @Override
        protected void onOperating(@NonNull ShareFileOpPresenter presenter, @Nullable Bundle resultData) {
            super.onOperating(presenter, resultData);
            presenter.dismissLoadingDialog();

            if (presenter.fileOpView == null) {
                return;
            }

            if (resultData == null || resultData.isEmpty()) {
                Activity activity = presenter.fileOpView.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    presenter.fileOpView.onSaveFileOperating(3);
                }

                if (activity != null) {
                    Intent intent = new Intent(activity, FileManagerProgressActivity.class);
                    intent.putExtra("extra_file_manager_task_type", 7);
                    activity.startActivity(intent);
                }
            }
        }

        /**
         * Passes the result bundle straight to the view; the success dialog or toast is shown in
         * SaveResultCallback.onSuccess2.
         */
        @Override
        protected void onSuccess(@NonNull ShareFileOpPresenter presenter, @Nullable Bundle resultData) {
            super.onSuccess(presenter, resultData);
            presenter.fileOpView.onSaveFileSuccess(resultData);
        }

        /**
         * Tells the view of the failure first. For a BaseActivity, the code in the first
         * RESULT_FAILED entry replaces errorNo when present. A code FileSaveLimitHelper knows is
         * handled there and the base result inverted; any other code goes to the base class.
         * Example: errorNo -1 with a first entry carrying 4 resolves to 4.
         */
        @Override
        protected boolean onFailed(@NonNull ShareFileOpPresenter presenter,
                                   @NonNull ErrorType errorType,
                                   int errorNo,
                                   @NonNull Bundle result) {
            presenter.fileOpView.onSaveFileFailed();
            BaseActivity activity = presenter.fileOpView.getActivity() instanceof  BaseActivity?
                    (BaseActivity)presenter.fileOpView.getActivity() : null;

            if (activity == null) {
                return super.onFailed(presenter, errorType, errorNo, result);
            }

            List<InfoResponse> list = result.getParcelableArrayList("com.jaldevel.drive.RESULT_FAILED");
            int errorCode = CollectionUtils.isEmpty(list) || list.get(0) == null?
                        errorNo : list.get(0).getErrorNo();
            FileSaveLimitHelper helper = new FileSaveLimitHelper();

            if (helper.isKnownCode(errorCode)) {
                helper.onSaveResult(errorCode, activity);
                return !super.onFailed(presenter, errorType, errorCode, result);
            }

            return super.onFailed(presenter, errorType, errorCode, result);
        }

        boolean isNoSpaceError(ShareFileOpPresenter presenter, int error) {
            return error == -32 || error == -10;
        }
    }

    /**
     * Shared text for codes -31 and -32 in getErrorMessage.
     */
    public static String getUnknownErrorMessage(@NonNull Activity activity) {
        return activity.getString(2132282666);
    }

    /**
     * Shows a toast for a missing or empty list, and nothing when the first file has no parent.
     * The dialog names the parent's path. Its confirm button hands a single saved video to
     * queryVideoFiles and sends a delayed message; otherwise it opens the folder holding the
     * files. Touching outside the dialog does not close it.
     */
    private void showSaveSuccessDialog(final FragmentActivity activity, final ArrayList<CloudFile> fileList) {
        if (fileList == null || fileList.isEmpty()) {
            ToastUtils.showToast(2132283059);
            StatisticsReporter.reportDisplayEvent("share_link_save_success_toast_show");
            return;
        }
        final CloudFile parent = fileList.get(0).getParent();
        if (parent == null) {
            return;
        }
        DialogFragmentBuilder builder = new DialogFragmentBuilder(R.layout.dialog_save_success_layout,
                DialogFragmentBuilder.Theme.CENTER, (view, dialog) -> {
            TextView tvContent = view.findViewById(R.id.tv_content);
            tvContent.setText(activity.getString(2132282162, parent.path));
            view.findViewById(R.id.iv_close).setOnClickListener(v -> {
                dialog.dismissAllowingStateLoss();
                StatisticsReporter.reportEvent("share_link_save_success_dialog_close_click");
            });
            view.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
                if (fileList.size() == 1 && fileList.get(0).isVideo()) {
                    queryVideoFiles(fileList.get(0));
                    MessageDispatcher.ActionTracker.sendMessageDelayed(500, 0, 0, null, 500L, null);
                    StatisticsReporter.reportEventWithValue("share_link_save_success_dialog_check_file_click", "video");
                } else {
                    new OpenFileHelper().openParentDirOfFiles(activity, fileList);
                    StatisticsReporter.reportEventWithValue("share_link_save_success_dialog_check_file_click", "dir");
                }
                dialog.dismissAllowingStateLoss();
            });
            return null;
        });
        builder.setCanceledOnTouchOutside(false);
        builder.show2(activity, "");
        StatisticsReporter.reportDisplayEvent("share_link_save_success_dialog_show");
    }

    /**
     * Maps a save error code to a message and appends the code in parentheses. -8 and -7 share one
     * text, -31 and -32 use the unknown-error text, and 4, 111 and 114 share another. Example: -7
     * gives that shared text followed by "(-7)"; an unlisted code such as 2 gets the default text
     * with "(2)".
     */
    public static String getErrorMessage(int errorNo, @NonNull Activity activity) {
        String string;

        switch (errorNo) {
            case -30:
                string = activity.getString(2132282663);
                break;
            case -9:
                string = activity.getString(2132282665);
                break;
            case -8:
            case -7:
                string = activity.getString(2132282664);
                break;
            case -31:
            case -32:
                string = getUnknownErrorMessage(activity);
                break;
            case 4:
            case 111:
            case 114:
                string = activity.getString(2132282671);
                break;
            default:
                string = activity.getString(2132282662);
                break;
        }

        if (string != null) {
            string += "(" + errorNo + ")";
        }

        return string;
    }

    /**
     * Inner rather than static, because it closes this presenter's loading dialog and shows its
     * success dialog.
     */
    private class SaveResultCallback extends ActivityResultReceiver {

        private SaveResultCallback(@NonNull Activity activity) {
            super(activity);
        }

        @Override
        protected void dismissLoadingDialog() {
            ShareFileOpPresenter.this.dismissLoadingDialog();
        }

        /**
         * Network errors get the network text with no code. Other errors first take the code from
         * the first RESULT_FAILED entry, as SaveResultReceiver.onFailed does, and then map it with
         * getErrorMessage.
         */
        @Override
        protected String getErrorMessage(ErrorType errorType, int errorNo, @NonNull Bundle result,
                                         @NonNull Activity activity) {
            if (errorType == ErrorType.NETWORK_ERROR) {
                return activity.getString(2132281074);
            }

            List<InfoResponse> list = result.getParcelableArrayList("com.jaldevel.drive.RESULT_FAILED");
            errorNo = CollectionUtils.isEmpty(list) || list.get(0) == null ?
                    errorNo : list.get(0).getErrorNo();

            return ShareFileOpPresenter.getErrorMessage(errorNo, activity);
        }

        /**
         * Closes the loading dialog and sends message 5021. It then shows the success dialog built
         * from the RESULT_SUCCESS list, or a toast when there is no bundle. The activity is cast
         * to FragmentActivity, so it must be one.
         */
        @Override
        protected void onSuccess2(@Nullable Bundle resultData) {
            super.onSuccess2(resultData);
            dismissLoadingDialog();
            MessageDispatcher.ActionTracker.sendMessage(5021);

            if (resultData != null) {
                final ArrayList<CloudFile> fileList = resultData.getParcelableArrayList("com.jaldevel.drive.RESULT_SUCCESS");
                showSaveSuccessDialog((FragmentActivity) getActivity(), fileList);
            } else {
                ToastUtils.showToast(2132283059);
                StatisticsReporter.reportDisplayEvent("share_link_save_success_toast_show");
            }
        }
    }

    /**
     * Reports the outcome of tasks queued by startDownloadTask to the view; a failure also shows a
     * toast.
     */
    private static class DownLoadTaskResultReceiver extends TaskResultReceiver<ShareFileOpPresenter> {
        DownLoadTaskResultReceiver(ShareFileOpPresenter presenter, Handler handler) {
            super(presenter, handler);
        }

        @Override
        public void handleFailed(@NonNull ShareFileOpPresenter presenter) {
            presenter.fileOpView.onDownloadFileFailed();
            ToastUtils.showToast(2132280147);
        }

        @Override
        public void handleSuccess(@NonNull ShareFileOpPresenter presenter) {
            presenter.fileOpView.onDownloadFileSuccess();
        }
    }
}
