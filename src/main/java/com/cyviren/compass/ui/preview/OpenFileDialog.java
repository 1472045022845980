/*
 * Activity shown while a cloud file is fetched for preview. It reads the file's path, size, MD5,
 * share id and transfer type from the launch extras, then either queries torrent info for BT files
 * or asks the presenter to check for a local copy. When a download is needed, downFile pauses
 * running transfers, inserts a download task off the main thread and starts a cursor loader on
 * that task's row (or on the preview table); the loader's results drive the progress bar, the
 * failure toasts and the finish handling. A finished or local file goes to the in-app document
 * viewer when the document feature reports its type as supported, loading the native library first
 * if needed, and otherwise to an external-app chooser. isFinishDialog is shared state that
 * silences loader and torrent callbacks once the screen is closing, and onDestroy resumes the
 * transfers paused earlier.
 */
package com.cyviren.compass.ui.preview;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.valnetec.drive.R;
import com.jaldevel.drive.base.network.NetworkChecker;
import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.db.preview.contract.PreviewContract;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.db.DbCursorLoader;
import com.jaldevel.drive.kernel.architecture.db.cursor.CursorUtils;
import com.jaldevel.drive.kernel.architecture.net.BaseAsyncTask;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.jaldevel.drive.kernel.system.device.storage.CacheDirProvider;
import com.jaldevel.drive.kernel.core.system.storage.StorageStateUtils;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.util.WeakRefResultReceiver;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.DynamicDocumentSoManager;
import com.cyviren.compass.DynamicSoLoadListener;
import com.cyviren.compass.ScopedStorage;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.base.settings.DownloadPathUtils;
import com.cyviren.compass.base.utils.WifiOnlySetting;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.extension.ActivityViewModelKt;
import com.cyviren.compass.files.ui.preview.PreviewOpenFilePresenter;
import com.cyviren.compass.offlinedownload.io.model.QuerySInfoResponse;
import com.cyviren.compass.offlinedownload.io.model.TorrentInfo;
import com.jaldevel.drive.offlinedownload.ui.BTFileListActivity;
import com.cyviren.compass.offlinedownload.ui.io.model.TorrentFileInfo;
import com.cyviren.compass.preview.apprecommend.AppRecommendHelper;
import com.cyviren.compass.preview.apprecommend.listener.IAppRecommendOpenFileListener;
import com.cyviren.compass.preview.apprecommend.ui.AppRecommendDialog;
import com.cyviren.compass.preview.video.PreviewCache;
import com.cyviren.compass.service.GetSinfoService;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.transfer.db.DownloadCloudFilesQuery;
import com.cyviren.compass.transfer.manager.TransferManager;
import com.cyviren.compass.transfer.task.DownloadTask;
import com.cyviren.compass.ui.lottie.DynamicHostLottieView;
import com.cyviren.compass.ui.manager.ExpandDialogBuilder;
import com.cyviren.compass.ui.manager.NewExpandDialogCtrListener;
import com.cyviren.compass.ui.viewmodel.OpenFileDialogViewModel;
import com.cyviren.compass.ui.widget.LoadingDialog;
import com.cyviren.compass.util.FileSizeFormatter;
import com.jaldevel.drive.util.NetworkUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rubik.generate.context.jaldevel_com_jaldevel_drive_document.DocumentContext;

/**
 * Acts as its own click listener, cursor loader callbacks and presenter view, so UI events,
 * task-table updates and presenter results all arrive on this one instance on the main thread.
 */
public class OpenFileDialog extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, IOpenFileDialogView {

    /**
     * Intent extra keys read in onCreate. Size defaults to 0 and MD5 and fid to empty strings when
     * absent, while remote path and parent path are left null.
     */
    public static final String EXTRA_KEY_REMOTE_PATH = "remote_path";
    public static final String EXTRA_KEY_FILE_NAME = "file_name";
    public static final String EXTRA_KEY_PARENT_PATH = "parent_path";
    public static final String EXTRA_KEY_SIZE = "size";
    public static final String EXTRA_KEY_SERVER_MD5 = "server_md5";
    public static final String EXTRA_KEY_FID = "fid";
    /* 传输列表类型 */
    public static final String EXTRA_KEY_TRANSMITTER_TYPE = "transmitter_tag";
    /**
     * Boolean extra; when true, onCreate queries torrent info instead of previewing, and onDestroy
     * does not resume paused transfers.
     */
    public static final String EXTRA_KEY_IS_BT = "EXTRA_KEY_IS_BT";

    // 用来制定打开BTFileListActivity时，是否需要进入传输列表
    public static final String EXTRA_IS_GOTO_TRANSFERLISTACTIVITY = "EXTRA_IS_GOTO_TRANSFERLISTACTIVITY";

    /**
     * Extra naming the launching screen; kept in mFrom and passed on to the document viewer
     * intent.
     */
    public static final String COME_FROM_ACTIVITY = "come_from_activity";
    private static final String TAG = "OpenFileDialog";
    private static final int RELOAD_FILE_INIT_LOADER = 1;
    /**
     * Scale of the progress bar, matching the percentage computed in handleProcessingTask and the
     * full value set when a file opens.
     */
    private static final int MAX_PROGRESS = 100;
    /**
     * When the launch intent carries this action, onDestroy leaves the transfers paused by
     * downFile paused.
     */
    public static final String ACTION_UNZIP_FILE = "com.baidu.netdisk.openfiledialog.ACTION_UNZIP_FILE";
    /**
     * Read only on the torrent path and passed through unchanged to BTFileListActivity.
     */
    public static final String EXTRA_KEY_TASK_FROM = "task_from";
    /**
     * Created by downFile on a background thread. It stays null when the file is already
     * downloaded or, for a non-Wi-Fi task, already downloading. handleCancel cancels it and
     * handleFinishedTask clears it.
     */
    private DownloadTask mTask = null;
    /**
     * Placeholder until onCreate overwrites it with the remote-path extra, which may be null.
     */
    private String mRemotePath = "/";
    private long mSize = 0;
    private String mFileName;
    private String mParentPath;
    private String mFid = "";
    private String mServerMD5;
    private String mFrom;
    private RFile mFile;
    /**
     * Target of the latest downFile call, set even when no task is created, so handleFinishedTask
     * can still find the local copy.
     */
    private RFile downloadFile;
    private Button mCancleOkButton;
    private Button mOpenButton;
    /**
     * Launch extras, kept so isBTFile can be asked again from onDestroy.
     */
    private Bundle mBundle;
    // 下载预览状态标志
    private boolean isFinishDialog = false;
    /* 传输类型，默认是普通传输 */
    private String mTransmitterType = "1";
    /**
     * Row URI of the inserted task, written on the background thread and read in onPostExecute and
     * onCreateLoader. While it is null, the loader watches the preview table instead.
     */
    private Uri mDownloadTaskUri;
    /**
     * The same list is handed to pauseRunningTasks in downFile and to resumeRunningTasks in
     * onDestroy, so the ids paused here are the ones resumed.
     */
    private final ArrayList<Integer> mRunningTaskIds = new ArrayList<>();
    private IOpenFilePresenter mOpenFilePresenter;
    private ImageView mBack;
    private ProgressBar openFileProgressBar;
    private TextView mRateView;
    private TextView mLoadFinishText;
    private ImageView mFileIcon;
    private TextView mFileNameTextview;
    private TextView mFileSize;
    /**
     * elapsedRealtime when a preview download starts. Zero means no preview download was started
     * here, so no download time is reported.
     */
    private long mDownloadPreviewTime;
    private long mDownloadSpentTime;
    private DynamicHostLottieView mBtLoading;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * torrent query results are delivered there.
     */
    private final GetBTInfoResultReceiver mGetBTInfoResultReceiver = new GetBTInfoResultReceiver(this, new Handler());

    /**
     * Builds a local target path under the given root from the file name and share id for shared
     * files, or from the full remote path for the user's own files.
     */
    private String createDownloadPath(@NonNull String defaultDowndloadPath) {
        final StringBuilder downloadPath = new StringBuilder();
        downloadPath.append(defaultDowndloadPath);

        // Type "2" is the shared-file transfer type; any other value, including the default "1",
        // takes the remote-path branch.
        if (mTransmitterType.equals("2")) {
            // 分享文件下载路径
            if (mFileName != null && !mFileName.startsWith("/")) {
                downloadPath.append("/");
            }
            // With root "/sdcard/dl", fid "12" and name "a.txt", the slash is appended first,
            // giving "/sdcard/dl/12a.txt".
            downloadPath.append(mFid).append(mFileName);

        } else {
            // 网盘文件下载路径
            downloadPath.append(mRemotePath);
        }
        return downloadPath.toString();
    }

    /**
     * 创建下载任务并关注任务进度。
     */
    private void downFile(final String downloadPath, final boolean isWifiTask) {
        // Assigned before the empty-path check, so downloadFile reflects this call even if it
        // returns early.
        downloadFile = RFileFactoryKt.toRFile(downloadPath);
        // With an empty or null remote path, no task is inserted and no loader starts, so the
        // screen shows no progress.
        if (TextUtils.isEmpty(mRemotePath)) {
            return;
        }

        new BaseAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread. Running tasks are paused before the duplicate check,
                // so they are paused even if no new task is created.
                mOpenFilePresenter.pauseRunningTasks(mRunningTaskIds);

                final DownloadCloudFilesQuery dbQuery = new DownloadCloudFilesQuery(Account.instance.getSecretKey());
                final ContentResolver resolver = getContentResolver();

                // 查询之前预览的文件是否已经在下载或已下载完成
                if (!isWifiTask && dbQuery.isDownloading(resolver, downloadFile.getUriString())
                        || dbQuery.isDownloaded(resolver, downloadFile.getUriString())) {
                    return null;
                }
                mTask = new DownloadTask(downloadFile, mRemotePath, mSize,
                        mServerMD5, Account.instance.getSecretKey(), Account.instance.getAccessToken());
                mTask.setTransmitterType(mTransmitterType);
                // 是否仅 wifi 下载
                mTask.setWifiOnly(isWifiTask);
                // Inserts the task row and keeps its URI, which both the task id and the loader's
                // query depend on.
                mDownloadTaskUri = dbQuery.insertTask(resolver, mTask, true, isWifiTask);
                // Records the preview task with its local path, remote path and share id through
                // the presenter.
                mOpenFilePresenter.addPreviewTask(mTask.getLocalPath(), mTask.getRemotePath(), mFid);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The task id is the row id at the end of the URI; for example, a URI ending in
                // /42 gives taskId 42. It stays unset when the insertion was skipped.
                if (mDownloadTaskUri != null) {
                    mTask.taskId = (int) ContentUris.parseId(mDownloadTaskUri);
                }
                // Started only after the insert finishes, so onCreateLoader sees the new row URI.
                // initLoader reuses an existing loader with id 0, so that URI choice is made only
                // on the first call.
                initLoader();
            }
        }.execute();
    }

    /**
     * A preview download goes into the preview cache directory as a Wi-Fi task and restarts the
     * timer used for the success-time statistic.
     */
    private void downFileToPreview() {
        String localPath = createDownloadPath(PreviewCache.getDownloadDir());
        downFile(localPath, true);
        mDownloadPreviewTime = SystemClock.elapsedRealtime();
        mDownloadSpentTime = 0;
    }

    /**
     * A transfer-list download is a non-Wi-Fi task. Under scoped storage its target comes from
     * ScopedStorage.insertDownloadUri; otherwise it goes under the default download directory.
     */
    private void downFileToTransferList() {
        String localPath;
        if (ScopedStorage.isScopedStorage()) {
            String relativePath;
            String parentPath = null;
            if (mTransmitterType.equals("2")) {
                // 分享文件下载路径
                relativePath = mFid + PathUtils.getRelativeDir(mRemotePath);
            } else {
                // 网盘文件下载路径
                relativePath = PathUtils.getRelativeDir(mRemotePath);
                parentPath = PathUtils.getParentDir(mRemotePath);
            }
            localPath = ScopedStorage.insertDownloadUri(relativePath, parentPath);
        } else {
            // Legacy storage reuses createDownloadPath with the user's default download directory
            // as the root.
            final String downloadDir = DownloadPathUtils.getDefaultDirectory(getContext());
            localPath = createDownloadPath(downloadDir);
        }
        downFile(localPath, false);
    }

    /**
     * 设置下载进度
     */
    private void handleProcessingTask(Cursor cursor) {
        // Reads the size, speed and bytes-done columns from the current cursor row; the loader's
        // projection must include all three.
        final long totalSize = cursor.getLong(cursor.getColumnIndex("size"));
        final long rate = cursor.getLong(cursor.getColumnIndex("rate"));
        int currentTaskProgress = 0;
        // The speed text is only updated when a positive speed is reported, so a stalled task
        // keeps showing the last value.
        if (rate > 0) {
            setRate(MessageFormat.format(
                    getString(2132280540), FileSizeFormatter.format(rate)));
        }

        if (totalSize > 0) {
            final long offsetSize = cursor.getLong(cursor.getColumnIndex("offset_size"));

            // For example, 30 MB done of 120 MB gives 30 * 100 / 120 = 25. The multiplication is
            // done in long, so large files do not overflow before the division.
            currentTaskProgress = (int) (offsetSize * 100 / totalSize);
        }
        final int currentProcess = openFileProgressBar.getProgress();
        // The bar only moves forward, so a lower value from a restarted or re-queried row does not
        // make it jump back.
        if (currentTaskProgress > currentProcess) {
            openFileProgressBar.setProgress(currentTaskProgress);
        }

        final String text = "message_open_file progress = " + currentTaskProgress + " ,currentProgress:" + currentProcess;
    }

    /**
     * 启动关注任务表的loader
     */
    private void initLoader() {
        // Loader id 0 with this activity as callbacks; every download path funnels through here.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    /**
     * 是否是bt文件
     *
     * @return true:是bt文件 false:非bt文件
     */
    private boolean isBTFile() {
        // Missing extra means a regular file.
        return mBundle.getBoolean(EXTRA_KEY_IS_BT, false);
    }

    /**
     * 检查网络、存储卡和剩余空间是否允许下载
     */
    private boolean isDownload() {

        // A missing connection returns false without setting isFinishDialog here; onDownloadFile
        // sets it for every false result.
        final NetworkChecker networkChecker = new NetworkChecker(this);
        if (!networkChecker.isNetworkConnected()) {
            return false;
        }

        // "mounted" is the Environment.MEDIA_MOUNTED state string; any other storage state blocks
        // the download with a toast.
        if (!"mounted".equals(StorageStateUtils.getStorageState())) {
            ToastUtils.showToast(this, 2132282187);
            isFinishDialog = true;
            return false;
        }

        final String downloadDir = PreviewCache.getDownloadDir();
        // Space is checked against the preview cache directory for the full file size.
        if (!mOpenFilePresenter.hasEnoughSpace(mSize, downloadDir)) {
            isFinishDialog = true;
            return false;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is routed through handleCancel, so leaving this way also cancels any download task
        // this screen created.
        handleCancel();
    }

    public void onCancelPreview(List<Integer> list) {
        if (list == null || mTask != null) {
            return;
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * 预览
     */
    private void preview() {
        // Used by both buttons of the mobile-data dialog, depending on which layout it shows.
        downFileToPreview();
        // 统计：文档预览取消电信弹窗，选择在线预览
        StatisticsLogForMutilFields.getInstance().updateCount("click_confirm_preview_online");
    }

    private void openSelectThrid() {
        // Hands mFile to the app recommendation helper with the application context. On any error
        // other than a local-file error, it falls back to the recommendation dialog for the file's
        // URI.
        new AppRecommendHelper().openFile(BaseApplication.getInstance(), mFile, new IAppRecommendOpenFileListener() {
            @Override
            public void onOpenFileStart() {
            }

            @Override
            public void onOpenFileError(AppRecommendHelper.OpenFileError errorCode) {
                if (errorCode != AppRecommendHelper.OpenFileError.LOCAL_FILE_ERROR) {
                    AppRecommendDialog.startActivityByFilePath(OpenFileDialog.this, mFile.getUriString(), 0);
                }
            }
        });
    }

    @Override
    protected void initView() {
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        // The open button goes straight to external apps, while the cancel and back buttons share
        // handleCancel.
        if (id == R.id.file_select_button) {
            openSelectThrid();

        } else if (id == R.id.cancle_ok_loading) {
            handleCancel();

        } else if (id == R.id.back_btn) {
            handleCancel();
        }
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The whole setup runs inside a catch-all that hands any Throwable to the crash catcher,
        // so a failure leaves a partially set up screen instead of crashing.
        try {
            super.onCreate(savedInstanceState);
            mOpenFilePresenter = new PreviewOpenFilePresenter(this);
            // Registration paired with unregisterCancelPreviewBroadcast in onDestroy and
            // onUnRegisterCancelPreviewFinishBroadcast.
            mOpenFilePresenter.cancelPreview(this);
            mBundle = getIntent().getExtras();
            setContentView(R.layout.activity_file_preview_loading);
            mBack = findViewById(R.id.back_btn);
            mBack.setOnClickListener(this);

            openFileProgressBar = findViewById(R.id.file_preview_progress);
            // Must be set before any progress arrives, since handleProcessingTask writes
            // percentages on a 0 to 100 scale.
            openFileProgressBar.setMax(MAX_PROGRESS);

            mRateView = findViewById(R.id.file_download_rate);
            mRateView.setText(2132280429);

            mFileNameTextview = findViewById(R.id.file_name);
            mFileSize = findViewById(R.id.file_size);
            mFileIcon = findViewById(R.id.file_icon);

            mLoadFinishText = findViewById(R.id.remind_text);

            mOpenButton = findViewById(R.id.file_select_button);
            mOpenButton.setOnClickListener(this);

            mBtLoading = findViewById(R.id.bt_loading);
            mBtLoading.setSafeMode(true);
            mCancleOkButton = findViewById(R.id.cancle_ok_loading);
            mCancleOkButton.setOnClickListener(this);

            mFrom = mBundle.getString(COME_FROM_ACTIVITY, "");
            mFileName = mBundle.getString(EXTRA_KEY_FILE_NAME);
            mSize = mBundle.getLong(EXTRA_KEY_SIZE);
            // The size label is shown only for a positive size; a missing extra reads as 0 and
            // leaves the label as laid out.
            if (mSize > 0) {
                mFileSize.setText(getString(2132280433, String.valueOf(FileSizeFormatter.format(mSize))));
            }
            if (!TextUtils.isEmpty(mFileName)) {
                mFileNameTextview.setText(mFileName);
                mFileIcon.setBackgroundResource(FileType.getTsBgType(mFileName, false));
            }
            mRemotePath = mBundle.getString(EXTRA_KEY_REMOTE_PATH);
            mParentPath = mBundle.getString(EXTRA_KEY_PARENT_PATH);
            mServerMD5 = mBundle.getString(EXTRA_KEY_SERVER_MD5, "");
            mFid = mBundle.getString(EXTRA_KEY_FID, "");

            // A missing or empty type falls back to the normal transfer type, so later equals("2")
            // checks never see null.
            mTransmitterType = mBundle.getString(EXTRA_KEY_TRANSMITTER_TYPE);
            if (TextUtils.isEmpty(mTransmitterType)) {
                // 默认传输类型为普通文件
                mTransmitterType = "1";
            }

            // BT files skip the preview logic entirely; the torrent result arrives in
            // GetBTInfoResultReceiver, which finishes the activity.
            if (isBTFile()) {
                showBtLoading();
                GetSinfoService.startSinfoQuery(getApplicationContext(), mGetBTInfoResultReceiver, mRemotePath);
                return;
            }
            //判断文档是否支持打开
            Boolean isFileSupported;
            OpenFileDialogViewModel openFileDialogViewModel = ActivityViewModelKt.activityViewModel(this, OpenFileDialogViewModel.class);
            if (openFileDialogViewModel.isDocument(mFileName)) {
                Boolean isFeatureInstall = openFileDialogViewModel.isFeatureInstalled();
                if (isFeatureInstall) {
                    try {
                        isFileSupported = DocumentContext.isFileSupportOpen(mFileName, mSize);
                    } catch (Exception e) {
                        isFileSupported = null;
                        e.getMessage();
                        //上报动态加载业务出问题
                        StatisticsReporter.reportEvent("dynamic_feature_module_document_rcontext_error");
                    }
                } else {
                    isFileSupported = null;
                    //触发动态加载
                    openFileDialogViewModel.installFeature();
                }
            } else {
                isFileSupported = null;
            }
            // Parsed as (supported is TRUE) || txt || epub, so the reminder text is hidden for
            // those files and shown for the rest, including while the feature module is missing.
            if (isFileSupported != null && isFileSupported || FileType.isTxt(mFileName) || FileType.isEpub(mFileName)) {
                mLoadFinishText.setVisibility(View.GONE);
            } else {
                mLoadFinishText.setVisibility(View.VISIBLE);
            }
            // Asks the presenter to look for a usable local copy of the remote path and MD5 for
            // this transfer type; onDownloadProcess repeats the same check.
            mOpenFilePresenter.checkLocalFile(false, mRemotePath, mServerMD5, mTransmitterType);
            // 文档文件下载，预览统计
            StatisticsLogForMutilFields.getInstance().updateCount("document_file_preview_page_show");

            // Category and lower-cased extension statistics are recorded only for named files that
            // are not images or videos and that have an extension.
            if (!TextUtils.isEmpty(mFileName) && !FileType.isImageOrVideo(mFileName)) {
                final int fileList = FileType.getType(mFileName, false).getFileCategory();
                final String suffix = PathUtils.getFileExtension(mFileName);
                if (!TextUtils.isEmpty(suffix)) {
                    // 统计文件预览按后缀、分类统计
                    StatisticsLogForMutilFields.getInstance().updateCount("1001010110", String.valueOf(fileList), suffix.toLowerCase());
                }
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Unregistered first, so no cancel broadcast reaches a destroyed activity.
            mOpenFilePresenter.unregisterCancelPreviewBroadcast(this);
            // Unzip launches and BT files never paused anything through downFile, so only the
            // other launches resume the saved ids.
            if (!ACTION_UNZIP_FILE.equals(getIntent().getAction()) && !isBTFile()) {
                mOpenFilePresenter.resumeRunningTasks(mRunningTaskIds);
            }
            super.onDestroy();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            super.onPostCreate(savedInstanceState);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onPostResume() {
        try {
            super.onPostResume();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }


    /**
     * Watches the inserted task row when there is one; otherwise it watches the preview table for
     * the current account.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        Uri uri = mDownloadTaskUri;
        if (uri == null) {
            uri = PreviewContract.buildPreviewUri(Account.instance.getSecretKey());
        }

        // onLoadFinished and handleProcessingTask read these columns by name, so removing one
        // makes getColumnIndex return -1 there.
        return new DbCursorLoader(getApplicationContext(), uri,
                new String[]{"offset_size", "size", "rate", "state", "extra_info_num", "extra_info", "_id"},
                null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // Once the screen is closing, further row updates are ignored, so a late update cannot
        // open or toast twice.
        if (isFinishDialog) {
            return;
        }
        // Without network, the progress and texts are hidden but the activity stays open.
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            showErrorView();
            return;
        }
        try {
            // An empty or invalid cursor is ignored; the next change notification brings a new
            // result.
            if (!CursorUtils.isValid(cursor) || !cursor.moveToFirst()) {
                return;
            }
            final int fileState = cursor.getInt(cursor.getColumnIndex("state"));
            final int extraInfoNum = cursor.getInt(cursor.getColumnIndex("extra_info_num"));
            final String message = "onLoadFinished file status:" + fileState;

            // States other than finished (110) and failed (106) are treated as in progress.
            switch (fileState) {
                default:
                    // Without a task URI, the cursor is the preview table, not this task, so its
                    // progress is not shown.
                    if (mDownloadTaskUri == null) {
                        return;
                    }
                    handleProcessingTask(cursor);
                    break;
                // 下载完成
                case 110:
                    // For example, a preview started at 10,000 ms and finished at 13,500 ms
                    // reports 3,500 ms with the file size. No time is reported if no preview
                    // download was started here.
                    if (mDownloadPreviewTime > 0) {
                        mDownloadSpentTime = SystemClock.elapsedRealtime() - mDownloadPreviewTime;
                    }
                    handleFinishedTask();
                    StatisticsLogForMutilFields.getInstance().updateCount("preview_open_file_success", "document", PathUtils.getFileExtension(mRemotePath));
                    if (mDownloadSpentTime > 0) {
                        StatisticsLogForMutilFields.getInstance().updateCountWithFlag("preview_open_file_success_time", true, "document",
                                PathUtils.getFileExtension(mRemotePath), String.valueOf(mDownloadSpentTime), String.valueOf(mSize));
                    }
                    break;
                // 下载失败
                case 106:
                    // Only with extra_info_num 9 is the extra_info text shown as the failure
                    // message; all other codes go to the code-based handler.
                    if (extraInfoNum == 9) {
                        handleFailedTask(cursor.getString(cursor.getColumnIndex("extra_info")),
                                extraInfoNum);
                    } else {
                        handleFailedTask("", extraInfoNum);
                    }
                    break;
            }

        } catch (Exception e) {
            GaeaExceptionCatcher.handler(e);
            // A row that cannot be read closes the screen after the exception is passed to the
            // crash catcher.
            finish();
        }
    }

    @Override
    public void onOpenFile(RFile file, int downloadLink) {
        // Receives an already available local file. It fills the bar, then picks the in-app viewer
        // or external apps and finishes. When file is null, nothing further happens and the screen
        // stays open.
        mFile = file;
        openFileProgressBar.setProgress(MAX_PROGRESS);
        Dialog loadingDialog = null;

        if (mFile != null) {
            OpenFileDialogViewModel openFileDialogViewModel = ActivityViewModelKt.activityViewModel(this, OpenFileDialogViewModel.class);
            boolean isDoc = openFileDialogViewModel.isDocument(mFileName);
            // Starts null and is only set by a successful support check, so non-documents and a
            // missing feature module go to external apps.
            Boolean isFileSupported = null;
            if (isDoc) {
                Boolean isFeatureInstall = openFileDialogViewModel.isFeatureInstalled();
                if (isFeatureInstall) {
                    try {
                        isFileSupported = DocumentContext.isFileSupportOpen(mFileName, mSize);
                    } catch (Exception e) {
                        isFileSupported = null;
                        e.getMessage();
                        //上报动态加载业务出问题
                        StatisticsReporter.reportEvent("dynamic_feature_module_document_rcontext_error");
                    }
                } else {
                    //触发动态加载
                    openFileDialogViewModel.installFeature();
                }
            }
            final RFile targetFile = mFile;
            if (isFileSupported != null && isFileSupported) {
                // If the document library is already loaded, the viewer opens at once; otherwise
                // the library is loaded first behind a loading dialog.
                if (DynamicDocumentSoManager.Companion.getInstance(getContext()).isLoaded()) {
                    goDocumentViewer(targetFile);
                } else {
                    // The dialog is shown only for an activity context; with any other context it
                    // stays null, and both callbacks check for that.
                    if (getContext() instanceof Activity) {
                        loadingDialog = LoadingDialog.build(getContext(), getContext().getString(2132280841));
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                    }
                    final Dialog finalLoadingDialog = loadingDialog;
                    DynamicDocumentSoManager.Companion.getInstance(getContext()).loadSo(OpenFileDialog.class.getSimpleName(), new DynamicSoLoadListener() {
                        @Override
                        public void onError(@NonNull Throwable throwable) {
                            if (finalLoadingDialog != null) {
                                finalLoadingDialog.dismiss();
                            }
                            // Without the document library the file is offered to other apps.
                            openSelectThrid();
                            finish();
                        }

                        @Override
                        public void onLoaded() {
                            if (finalLoadingDialog != null) {
                                finalLoadingDialog.dismiss();
                            }
                            goDocumentViewer(targetFile);
                            finish();
                        }
                    });
                    // The activity finishes in onLoaded or onError, after the loading dialog is
                    // dismissed.
                    return;
                }
            } else {
                // Unsupported or unknown types go to external apps and then fall through to
                // finish.
                openSelectThrid();
            }
            finish();
        }
    }

    /**
     * Shows the rate view with the given text; callers pass the formatted download speed.
     */
    public void setRate(String rateText) {
        if (mRateView != null) {
            mRateView.setVisibility(View.VISIBLE);
            mRateView.setText(rateText);
        }
    }

    /**
     * Hides the progress, speed and reminder texts but does not finish, so the user leaves through
     * cancel or back.
     */
    public void showErrorView() {
        openFileProgressBar.setVisibility(View.GONE);
        mRateView.setVisibility(View.GONE);
        mLoadFinishText.setVisibility(View.GONE);
    }

    /**
     * Mobile-data warning for large files, with one wording for files FileType reports as novels
     * and another for the rest. Both layouts keep cancel as close.
     */
    public void showFlowAlertDialog() {
        boolean isChainBook = FileType.isNovel(mRemotePath);
        int tipsInfo;
        int okBtn;
        int cancelBtn;

        // The novel case swaps the button roles: its confirm button previews, while the other
        // layout's confirm starts a transfer-list download.
        if (isChainBook) {

            tipsInfo = 2132279655;
            okBtn = 2132281848;
            cancelBtn = 2132283105;

        } else {
            tipsInfo = 2132281846;
            okBtn = 2132281847;
            cancelBtn = 2132281848;
        }
        StatisticsLogForMutilFields.getInstance().updateCount("audio_show_flow_dialog_count");


        ExpandDialogBuilder builder = new ExpandDialogBuilder();
        builder.setImage(R.drawable.popup_4g_photo);
        builder.setConfirmBackground(R.color.color_06a6e5);
        builder.setConfirmTextColor(R.color.white);
        builder.setConfirmBackground(R.drawable.chain_dialog_btn_selector);
        builder.setCancelIcon(R.drawable.popup_4g_close);
        builder.setContentInfo(tipsInfo);
        builder.setContentSize(17);
        builder.setConfirmText(okBtn);
        builder.setChainText(cancelBtn);
        builder.setChainTextColor(R.color.color_06a6e5);
        builder.setCancelable(false);
        // Button mapping: for novels, the chain button closes and confirm previews; otherwise the
        // chain button previews and confirm downloads to the transfer list. Cancel always closes.
        builder.setListener(new NewExpandDialogCtrListener() {

            @Override
            public void onNewExpandBtnClick() {
                if (isChainBook) {
                    finish();
                    StatisticsLogForMutilFields.getInstance().updateCount("click_cancel_preview");
                } else {
                    preview();
                }
            }

            @Override
            public void onCancelBtnClick() {
                finish();
                StatisticsLogForMutilFields.getInstance().updateCount("click_cancel_preview");
            }

            @Override
            public void onOkBtnClick() {
                if (isChainBook) {
                    preview();
                } else {
                    // Clears the Wi-Fi-only setting before queuing the transfer-list download,
                    // then closes the screen.
                    WifiOnlySetting.setWifiOnly(false);
                    downFileToTransferList();
                    finish();
                    StatisticsLogForMutilFields.getInstance().updateCount("click_download_preview");
                }
            }
        });

        final Dialog dialog = builder.build(OpenFileDialog.this);
        dialog.show();
        StatisticsLogForMutilFields.getInstance().updateCount("show_preview_flow_alert_dialog");
    }

    @Override
    public void onDownloadFile() {
        // Storage, network and space must pass before any download starts; any failure marks the
        // screen as closing.
        if (isDownload()) {
            // 50 * 1024 * 1024 = 52,428,800 bytes. A file of at least that size off Wi-Fi asks
            // first through the data dialog; smaller files, or any size on Wi-Fi, start the
            // preview download directly.
            if (mSize >= 50 * 1024 * 1024 && !NetworkUtil.getInstance().isConnectedUsingWifi(getApplicationContext())) {
                showFlowAlertDialog();
            } else {
                downFileToPreview();
            }
        } else {
            isFinishDialog = true;
        }
    }

    public void onCancelPreview() {
    }

    /**
     * Repeats the local-file check from onCreate with the same path, MD5 and transfer type.
     */
    @Override
    public void onDownloadProcess() {
        mOpenFilePresenter.checkLocalFile(false, mRemotePath, mServerMD5, mTransmitterType);
    }

    @Override
    public void onUnRegisterCancelPreviewFinishBroadcast() {
        mOpenFilePresenter.unregisterCancelPreviewBroadcast(OpenFileDialog.this);
        TransferManager.onPreviewFinished();
    }

    /**
     * 处理失败任务的逻辑
     */
    private void handleFailedTask(String message, final int extraInfoNum) {
        // An empty message falls back to the code-based overload; a non-empty one is shown and
        // reported as the failure detail.
        if (TextUtils.isEmpty(message)) {
            handleFailedTask(extraInfoNum);
        } else {
            ToastUtils.showToast(getContext().getApplicationContext(), message);
            finish();
            StatisticsLogForMutilFields.getInstance().updateCountWithFlag("preview_open_file_fail_detail", true, "document", PathUtils.getFileExtension(mRemotePath), message);
        }
    }

    /**
     * 处理下载完成的任务
     */
    private void handleFinishedTask() {

        // Completes the bar and hides the cancel button, since there is nothing left to cancel.
        openFileProgressBar.setProgress(MAX_PROGRESS);
        mCancleOkButton.setVisibility(View.GONE);
        // When no task was created because the file was already downloaded or downloading, the
        // target path from downFile is used instead.
        mFile = mTask != null ? mTask.localFile : downloadFile;
        // Cleared so that a later handleCancel does not cancel a finished download.
        mTask = null;
        Dialog loadingDialog = null;

        if (mFile != null) {
            Boolean isFileSupported;
            OpenFileDialogViewModel openFileDialogViewModel = ActivityViewModelKt.activityViewModel(this, OpenFileDialogViewModel.class);
            boolean isDoc = openFileDialogViewModel.isDocument(mFileName);
            if (isDoc) {
                Boolean isFeatureInstall = openFileDialogViewModel.isFeatureInstalled();
                if (isFeatureInstall) {
                    try {
                        isFileSupported = DocumentContext.isFileSupportOpen(mFileName, mSize);
                    } catch (Exception e) {
                        isFileSupported = null;
                        e.getMessage();
                        //上报动态加载业务出问题
                        StatisticsReporter.reportEvent("dynamic_feature_module_document_rcontext_error");
                    }
                } else {
                    isFileSupported = null;
                    //触发动态加载
                    openFileDialogViewModel.installFeature();
                }
            } else {
                isFileSupported = null;
            }
            if (isFileSupported != null && isFileSupported) {
                if (DynamicDocumentSoManager.Companion.getInstance(getContext()).isLoaded()) {
                    goDocumentViewer(mFile);
                } else {
                    if (getContext() instanceof Activity) {
                        loadingDialog = LoadingDialog.build(getContext(), getContext().getString(2132280841));
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                    }
                    final Dialog finalLoadingDialog = loadingDialog;
                    DynamicDocumentSoManager.Companion.getInstance(getContext()).loadSo(OpenFileDialog.class.getSimpleName(), new DynamicSoLoadListener() {
                        @Override
                        public void onError(@NonNull Throwable throwable) {
                            if (finalLoadingDialog != null) {
                                finalLoadingDialog.dismiss();
                            }
                            // Without the document library the file is offered to other apps.
                            openSelectThrid();
                            finish();
                        }

                        @Override
                        public void onLoaded() {
                            if (finalLoadingDialog != null) {
                                finalLoadingDialog.dismiss();
                            }
                            goDocumentViewer(mFile);
                            finish();
                        }
                    });
                    // Later loader results are ignored while the library loads.
                    isFinishDialog = true;
                    return;
                }

            } else {
                // Unsupported files are first copied to the app cache by URI, then handed to
                // external apps.
                CacheDirProvider.copyToCache(getContext(), mFile.toUri());
                openSelectThrid();
            }
            // Reached for direct viewer opens and external-app hand-offs; the library-loading
            // branch returns earlier and finishes from its callbacks.
            finish();
        }
    }

    /**
     * Builds the file description passed to the document viewer from the launch extras: the remote
     * path doubles as dlink, and the parent holds only its path.
     */
    private CloudFile generateCloudFile() {
        CloudFile cloudFile = new CloudFile();
        try {
            // Long.valueOf throws for an empty or non-numeric fid, and fid defaults to "". It runs
            // last, so the catch then leaves only the id unset.
            cloudFile.path = mRemotePath;
            cloudFile.setDlink(mRemotePath);
            cloudFile.filename = mFileName;
            cloudFile.md5 = mServerMD5;
            cloudFile.size = mSize;
            CloudFile parentFile = new CloudFile();
            parentFile.setFilePath(mParentPath);
            cloudFile.setParent(parentFile);
            cloudFile.id = Long.valueOf(mFid);
        } catch (Exception e) {
            e.getMessage();
        }
        return cloudFile;
    }

    /**
     * Any failure to build the viewer intent, either an exception or a null result, falls back to
     * offering the file to external apps.
     */
    private void goDocumentViewer(RFile file) {
        Intent intent;
        try {
            intent = DocumentContext.getDocumentViewerIntent(file, getContext(), generateCloudFile(), mFrom);
        } catch (Exception e) {
            intent = null;
            e.getMessage();
        }
        if (intent != null) {
            startActivity(intent);
        } else {
            openSelectThrid();
        }
    }

    @Override
    public void onLoaderReset(@androidx.annotation.NonNull final Loader<Cursor> loader) {	}

    /**
     * 处理各种异常状态
     */
    private void handleFailedTask(final int errorCode) {
        String messageString;
        String errorContent;
        // Storage state is checked before the error code, so an unmounted card wins over any code.
        // Each branch shows one toast and picks one statistics category.
        if (!"mounted".equals(StorageStateUtils.getStorageState())) {
            ToastUtils.showToast(getContext(), 2132282187);
            errorContent = "sdcard_not_available";
        } else if (errorCode == 3) {
            ToastUtils.showToast(getContext(), 2132280146);
            errorContent = "sdcard_no_space";
        } else if (errorCode == 6) {
            ToastUtils.showToast(getContext(), 2132281852);
            errorContent = "file_is_illegal";
        } else if (errorCode == 1) {
            ToastUtils.showToast(getContext(), 2132281851);
            errorContent = "file_not_exist";
        } else if (errorCode == 18) {
            ToastUtils.showToast(getContext(), 2132280142);
            errorContent = "user_not_exists";
        } else if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            ToastUtils.showToast(getContext().getApplicationContext(), 2132281074);
            errorContent = "net_error";
        } else {
            // For example, code 31 shows the generic failure text followed by "(31)" and is
            // reported as "unknown".
            messageString = getString(2132281244) + "(" + errorCode + ")";
            ToastUtils.showToast(getContext().getApplicationContext(), messageString);
            errorContent = "unknown";
        }
        // Every branch reports the file extension with the chosen category, and then the screen
        // closes.
        StatisticsLogForMutilFields.getInstance().updateCountWithFlag("preview_open_file_fail_detail", true, "document", PathUtils.getFileExtension(mRemotePath), errorContent);
        finish();
    }

    /**
     * Holds the activity through a weak reference; onResult is declared with a non-null ref, and
     * the activity is finished after every result code.
     */
    private static class GetBTInfoResultReceiver extends WeakRefResultReceiver<OpenFileDialog> {

        GetBTInfoResultReceiver(OpenFileDialog ref, final Handler handler) {
            super(ref, handler);
        }

        @Override
        protected void onResult(@NonNull final OpenFileDialog ref, final int resultCode, final Bundle resultData) {
            // 不需要弹对话框
            if (ref.isFinishDialog) {
                return;
            }
            switch (resultCode) {
                // 查询成功
                case 1:
                    //解析种子内的文件列表信息
                    final QuerySInfoResponse response = resultData.getParcelable("com.jaldevel.drive.RESULT");
                    // Any missing level (response, torrent info or file list) becomes an empty
                    // list, so the size checks below never see null.
                    TorrentInfo info = response == null ? null : response.torrentInfo;
                    ArrayList<TorrentFileInfo> torrentFileInfoList = info == null ? null : info.files;
                    if (null == torrentFileInfoList) {
                        torrentFileInfoList = new ArrayList<>(0);
                    }
                    int torrentSize = torrentFileInfoList.size();
                    // Buckets the file count for statistics: for example, 1,350 files falls in the
                    // 1,200 to 1,400 bucket and 0 in the lowest one.
                    if (torrentSize <= 1200) {
                        StatisticsLogForMutilFields.getInstance().updateCount("offline_bt_all_num", "offline_bt_num_less_1200");

                    } else if (torrentSize > 1200 && torrentSize <= 1400) {
                        StatisticsLogForMutilFields.getInstance().updateCount("offline_bt_all_num", "bt_num_over_1200_less_1400");

                    } else if (torrentSize > 1400 && torrentSize <= 1600) {
                        StatisticsLogForMutilFields.getInstance().updateCount("offline_bt_all_num", "bt_num_over_1400_less_1600");

                    } else if (torrentSize > 1600 && torrentSize <= 1800) {
                        StatisticsLogForMutilFields.getInstance().updateCount("offline_bt_all_num", "bt_num_over_1600_less_1800");

                    } else if (torrentSize > 1800 && torrentSize <= 2000) {
                        StatisticsLogForMutilFields.getInstance().updateCount("offline_bt_all_num", "bt_num_over_1800_less_2000");

                    } else if (torrentSize > 2000 && torrentSize <= 2500) {
                        StatisticsLogForMutilFields.getInstance().updateCount("offline_bt_all_num", "bt_num_over_2000_less_2500");

                    } else if (torrentSize > 2500) {
                        StatisticsLogForMutilFields.getInstance().updateCount("offline_bt_all_num", "bt_num_over_2500");
                    }

                    // More than 1,200 files shows a toast instead of opening the list; any smaller
                    // list, including an empty one, opens BTFileListActivity.
                    if (!CollectionUtils.isEmpty(torrentFileInfoList) && torrentFileInfoList.size() > 1200) {
                        ToastUtils.showToast(2132279686);
                    } else {
                        // The sha1 is passed only when both the response and its torrent info are
                        // present; the transfer-list flag and task source come from the launch
                        // intent.
                        BTFileListActivity.startActivity(ref, ref.mFileName, ref.mRemotePath, torrentFileInfoList,
                                response == null ? null : response.torrentInfo == null ? null : response.torrentInfo.sha1,
                                ref.getIntent().getBooleanExtra(EXTRA_IS_GOTO_TRANSFERLISTACTIVITY, false), ref.getIntent().getStringExtra(EXTRA_KEY_TASK_FROM));
                        ref.finish();
                    }
                    break;
                // 查询失败
                case 2:
                    int message;
                    // The message is chosen in order: network error first, then error code 36010,
                    // then a generic failure text.
                    if (ServiceHelper.hasNetworkError(resultData)) {
                        message = 2132281074;
                    } else if (resultData.containsKey("com.jaldevel.drive.ERROR") && resultData.getInt("com.jaldevel.drive.ERROR") == 36010) {
                        message = 2132279691;
                    } else {
                        message = 2132279682;
                    }
                    ToastUtils.showToast(message);
                    break;
                default:
                    break;
            }
            // Runs for every result code, including unknown ones, so the screen never stays open
            // after the torrent query answers.
            ref.finish();
        }
    }

    /**
     * Torrent loading state: the animation and cancel button are shown, while the progress and
     * speed rows are hidden.
     */
    private void showBtLoading() {
        mBtLoading.setVisibility(View.VISIBLE);
        openFileProgressBar.setVisibility(View.GONE);
        mRateView.setVisibility(View.GONE);
        mCancleOkButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shared by back, the cancel button and the back arrow. It cancels the task this screen
     * created, if any, and always finishes.
     */
    private void handleCancel() {
        // 如果文件下载的任务已经存在，那么取消下载
        if (mTask != null) {
            mOpenFilePresenter.cancelDownloadTask(mTask);
        }

        // This support check can trigger the feature-module install as a side effect, just as in
        // onCreate.
        Boolean isFileSupported = null;
        OpenFileDialogViewModel openFileDialogViewModel = ActivityViewModelKt.activityViewModel(this, OpenFileDialogViewModel.class);
        if (openFileDialogViewModel.isDocument(mFileName)) {
            Boolean isFeatureInstall = openFileDialogViewModel.isFeatureInstalled();
            if (isFeatureInstall) {
                try {
                    isFileSupported = DocumentContext.isFileSupportOpen(mFileName, mSize);
                } catch (Exception e) {
                    e.getMessage();
                    StatisticsReporter.reportEvent("dynamic_feature_module_document_rcontext_error");
                }
            } else {
                //触发动态加载
                openFileDialogViewModel.installFeature();
            }
        }

        if (isFileSupported != null && isFileSupported) {
            JSONObject docParams = new JSONObject();
            try {
                docParams.put("suffix", PathUtils.getFileExtension(mRemotePath));
                docParams.put("file_size", String.valueOf(mSize));
                docParams.put("failed_reason", "doc_download_cancel");
            } catch (JSONException e) {
                e.getMessage();
            }
        }
        // Finishes whether or not a task existed or the support check succeeded.
        finish();
    }
}
