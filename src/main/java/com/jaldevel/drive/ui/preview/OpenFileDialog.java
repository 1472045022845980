/*
 * Shows a download-and-open screen for one cloud file and then opens the file in a document viewer
 * or an external app. onCreate reads the file's details from the intent extras, then takes one of
 * two paths: for a BT file it queries torrent info through BTInfoService, with the reply arriving
 * in GetBTInfoResultReceiver; otherwise it asks the presenter to start opening the file. The view
 * callbacks onDownloadFile and onOpenFile then either open a local file directly or call downFile.
 * downFile inserts a DownloadTask row in the background and starts a cursor loader on it, and
 * onLoadFinished routes each row to the progress, finished or failed handler. The shared fields
 * mTask, mDownloadTaskUri, mFile and isFinishDialog carry this state between the stages.
 */
package com.jaldevel.drive.ui.preview;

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
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.DynamicModuleManager;
import com.jaldevel.drive.DynamicSoLoadListener;
import com.jaldevel.drive.R;
import com.jaldevel.drive.SaveFileUtils;
import com.jaldevel.drive.account.AccountSession;
import com.jaldevel.drive.base.network.NetworkChecker;
import com.jaldevel.drive.base.service.ServiceErrorUtils;
import com.jaldevel.drive.base.storage.path.DownloadPathProvider;
import com.jaldevel.drive.base.utils.ConfigUtils;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.db.preview.contract.PreviewContract;
import com.jaldevel.drive.extension.ActivityExtensions;
import com.jaldevel.drive.files.ui.preview.FilePreviewPresenter;
import com.jaldevel.drive.kernel.android.util.file.FileNameUtils;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.android.util.storage.BackupAvailabilityChecker;
import com.jaldevel.drive.kernel.android.util.storage.StorageDirectory;
import com.jaldevel.drive.kernel.architecture.db.CursorLoader2;
import com.jaldevel.drive.kernel.architecture.db.cursor.CursorUtils;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.architecture.net.BackgroundTask;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.kernel.util.FileHashUtils;
import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.offlinedownload.io.model.QuerySInfoResponse;
import com.jaldevel.drive.offlinedownload.ui.BTFileListActivity;
import com.jaldevel.drive.preview.apprecommend.AppRecommendHelper;
import com.jaldevel.drive.preview.apprecommend.listener.IAppRecommendOpenFileListener;
import com.jaldevel.drive.preview.apprecommend.ui.AppRecommendDialog;
import com.jaldevel.drive.preview.video.VideoCachePaths;
import com.jaldevel.drive.service.BTInfoService;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.transfer.db.TransferDbHelper;
import com.jaldevel.drive.transfer.lifecycle.TransferInitializer;
import com.jaldevel.drive.transfer.task.DownloadTask;
import com.jaldevel.drive.ui.lottie.DynamicHostLottieView;
import com.jaldevel.drive.ui.manager.ExpandDialogBuilder;
import com.cyviren.compass.ui.manager.NewExpandDialogCtrListener;
import com.jaldevel.drive.ui.viewmodel.PreviewViewModel;
import com.jaldevel.drive.ui.widget.LoadingDialog;
import com.jaldevel.drive.util.FileSizeFormatter;
import com.jaldevel.drive.util.NetworkUtil;
import com.jaldevel.drive.util.WeakRefResultReceiver;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rubik.generate.context.jaldevel_com_jaldevel_drive_document.DocumentContext;

/**
 * 打开文件对话框
 */
public class OpenFileDialog extends BaseActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, IOpenFileDialogView {
    private static final String TAG = "OpenFileDialog";

    private static final int RELOAD_FILE_INIT_LOADER = 1;

    /**
     * When the launching intent carries this action, onDestroy skips handing the running task ids
     * to the presenter.
     */
    public static final String ACTION_UNZIP_FILE = "com.baidu.netdisk.openfiledialog.ACTION_UNZIP_FILE";

    /**
     * Read in onCreate with "" as the default, stored in mFrom and passed on to the document
     * viewer intent.
     */
    public static final String COME_FROM_ACTIVITY = "come_from_activity";

    /**
     * Gives the title text, the icon, every document/txt/epub type check, and the local file name
     * when the transmitter type is "2".
     */
    public static final String EXTRA_KEY_FILE_NAME = "file_name";

    /**
     * Read with getLong, so a missing extra gives 0. The size text is shown only for a positive
     * value, and the value is compared against the 50 MiB mobile-data limit.
     */
    public static final String EXTRA_KEY_SIZE = "size";

    /**
     * Becomes the file path of the parent CloudFile that generateCloudFile builds.
     */
    public static final String EXTRA_KEY_PARENT_PATH = "parent_path";

    /**
     * The source path for the BT query and the download. Its suffix labels the statistics events,
     * and an empty value makes downFile return before any task is created.
     */
    public static final String EXTRA_KEY_REMOTE_PATH = "remote_path";

    /**
     * Read with "" as the default and passed to the presenter and to the DownloadTask.
     */
    public static final String EXTRA_KEY_SERVER_MD5 = "server_md5";

    /**
     * Read with "" as the default. It is prefixed to the local file name for transmitter type "2"
     * and parsed as a long in generateCloudFile.
     */
    public static final String EXTRA_KEY_FID = "fid";

    /**
     * Only forwarded to BTFileListActivity when the torrent has a list that can be shown.
     */
    public static final String EXTRA_KEY_TASK_FROM = "task_from";

    /**
     * Read through isBTFile with false as the default. It chooses between the torrent query and
     * the download path in onCreate, and it also applies in onDestroy.
     */
    public static final String EXTRA_KEY_IS_BT = "EXTRA_KEY_IS_BT";
    /**
     * 是否跳转到传输列表页面
     */
    public static final String EXTRA_IS_GOTO_TRANSFERLISTACTIVITY = "EXTRA_IS_GOTO_TRANSFERLISTACTIVITY";
    /**
     * 文件发射器类型
     */
    public static final String EXTRA_KEY_TRANSMITTER_TYPE = "transmitter_tag";


    /**
     * onCreate sets this as the progress bar's maximum, so the percentages from
     * handleProcessingTask map directly onto the bar.
     */
    private static final int MAX_PROGRESS = 100;

    private ProgressBar openFileProgressBar;

    private TextView mFileNameTextview;

    private TextView mFileSize;

    private TextView mRateView;

    private ImageView mFileIcon;

    private DynamicHostLottieView mBtLoading;

    /**
     * The local file to open. onOpenFile sets it, or handleFinishedTask takes it from the finished
     * task, and openSelectThrid reads it.
     */
    private RFile mFile;

    private String mFileName;

    private long mSize = 0;

    private String mParentPath;

    private ImageView mBack;
    private Button mOpenButton;

    /**
     * Set to true when isDownload refuses or onDownloadFile gives up. After that, later loader
     * rows and torrent replies are ignored.
     */
    private boolean isFinishDialog = false;

    private Button mCancleOkButton;

    /**
     * Created first in onCreate, before the layout, and used by almost every callback, so no other
     * method may run before onCreate.
     */
    private IOpenFilePresenter mOpenFilePresenter;

    /**
     * The local target built by downFile on the calling thread and read again inside its
     * background step.
     */
    private RFile downloadFile;
    /**
     * 当前的下载任务
     */
    private DownloadTask mTask = null;

    /**
     * onCreate overwrites this with the extra, which may be null if the extra is missing.
     */
    private String mRemotePath = "/";
    /**
     * 文件的 fid
     */
    private String mFid = "";
    /**
     * 加载状态
     */
    private TextView mLoadFinishText;
    /**
     * 服务端md5
     */
    private String mServerMD5;
    /**
     * 上一个界面的跳转来源
     */
    private String mFrom;
    /**
     * The intent extras. onCreate reads them without a null check, and isBTFile reads them again
     * later, including during onDestroy.
     */
    private Bundle mBundle;

    /**
     * 文件的发射器类型
     */
    private String mTransmitterType = "1";

    /**
     * The row URI returned by insertTask. Until it is set, onCreateLoader falls back to the
     * account's whole preview-task table and onLoadFinished drops progress rows.
     */
    private Uri mDownloadTaskUri;

    //预览下载的开始时间
    private long mDownloadPreviewTime;

    /**
     * The milliseconds from the start of the preview download to state 110. It is reset to 0 with
     * each preview start and is logged only when positive.
     */
    private long mDownloadSpentTime;

    /**
     * 保存下载任务id list
     */
    private final ArrayList<Integer> mRunningTaskIds = new ArrayList<>();

    /**
     * The Handler is created while the activity is constructed, so results are posted to that
     * thread's looper.
     */
    private final GetBTInfoResultReceiver mGetBTInfoResultReceiver =
            new GetBTInfoResultReceiver(this, new Handler());

    /**
     * Receives the torrent-info query result for this dialog and turns it into either the BT file
     * list screen or an error toast.
     */
    private static final class GetBTInfoResultReceiver extends WeakRefResultReceiver<OpenFileDialog> {

        GetBTInfoResultReceiver(final OpenFileDialog ref, final Handler handler) {
            super(ref, handler);
        }

        @Override
        protected void onResult(final OpenFileDialog ref, final int resultCode, final Bundle resultData) {
            // A dialog already marked finished drops the reply without reaching the finish() at
            // the end.
            if (ref.isFinishDialog) {
                return;
            }

            switch (resultCode) {
                case 1:
                    final QuerySInfoResponse response = resultData.getParcelable("com.jaldevel.drive.RESULT");

                    // A null response, null torrent info or null file list becomes an empty list,
                    // so the counting and size checks below never see null.
                    final ArrayList files =
                            (response == null || response.torrentInfo == null || response.torrentInfo.files == null) ?
                                    new ArrayList<>(0) : response.torrentInfo.files;

                    // log bt file num
                    int fileCount = files.size();
                    // Each bucket's upper bound is inclusive. For example, 1300 files logs
                    // bt_num_over_1200_less_1400, exactly 1200 logs the lowest bucket, and an
                    // empty list also counts as the lowest.
                    if (fileCount <= 1200) {
                        JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                                "offline_bt_all_num", "offline_bt_num_less_1200"
                        );
                    } else if (fileCount > 1200 && fileCount <= 1400) {
                        JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                                "offline_bt_all_num", "bt_num_over_1200_less_1400"
                        );
                    } else if (fileCount > 1400 && fileCount <= 1600) {
                        JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                                "offline_bt_all_num", "bt_num_over_1400_less_1600"
                        );
                    } else if (fileCount > 1600 && fileCount <= 1800) {
                        JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                                "offline_bt_all_num", "bt_num_over_1600_less_1800"
                        );
                    } else if (fileCount > 1800 && fileCount <= 2000) {
                        JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                                "offline_bt_all_num", "bt_num_over_1800_less_2000"
                        );
                    } else if (fileCount > 2000 && fileCount <= 2500) {
                        JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                                "offline_bt_all_num", "bt_num_over_2000_less_2500"
                        );
                    } else {
                        JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                                "offline_bt_all_num", "bt_num_over_2500"
                        );
                    }

                    // More than 1200 entries gives only a toast. An empty list, or up to 1200
                    // entries, opens BTFileListActivity with the torrent's sha1, or null when the
                    // torrent info is missing. For example, 1201 files shows the toast and the
                    // dialog then closes at the end of onResult.
                    if (!CollectionUtils.isEmpty(files) && files.size() > 1200) {
                        // > 1200
                        ToastUtils.showToast(R.string.unable_download_bt_file);
                    } else {
                        // <= 1200
                        BTFileListActivity.startActivity(ref, ref.mFileName, ref.mRemotePath,
                                files, response == null ? null : response.torrentInfo == null ? null : response.torrentInfo.sha1,
                                ref.getIntent().getBooleanExtra(EXTRA_IS_GOTO_TRANSFERLISTACTIVITY, false),
                                ref.getIntent().getStringExtra(EXTRA_KEY_TASK_FROM));
                        ref.finish();
                    }

                    break;
                case 2:
                    // The parse-failure text is the default. A network error replaces it, and
                    // error code 36010 switches it to unable_download_file; any other code keeps
                    // the default.
                    int resultRes = R.string.cloud_p2p_parse_bt_file_fail;
                    if (ServiceErrorUtils.isNetworkError(resultData)) {
                        resultRes = R.string.check_net_connection_in;
                    } else if (resultData.containsKey("com.jaldevel.drive.ERROR")) {
                        int errorResult = resultData.getInt("com.jaldevel.drive.ERROR");
                        // 其他原因
                        if (errorResult == 36010) {
                            resultRes = R.string.unable_download_file;
                        }
                    }
                    ToastUtils.showToast(resultRes);
                    break;
                default:
                    break;
            }
            // Every result code, including unknown ones, closes the dialog once it is handled.
            ref.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The whole setup is wrapped so that any Throwable goes to GaeaExceptionCatcher. A failure
        // part way leaves the later fields and views unset.
        try {
            super.onCreate(savedInstanceState);
            mOpenFilePresenter = new FilePreviewPresenter(this);
            // The presenter is asked to prepare the preview before the layout exists and before
            // the extras are read.
            mOpenFilePresenter.openPreviewFile(this);
            mBundle = getIntent().getExtras();
            // 初始化UI
            setContentView(R.layout.open_file_dialog);
            mBack = (ImageView) findViewById(R.id.iv_back_exit);
            mBack.setOnClickListener(this);
            openFileProgressBar = (ProgressBar) findViewById(R.id.pbar_openfile_progress);
            openFileProgressBar.setMax(MAX_PROGRESS);
            mRateView = (TextView) findViewById(R.id.text_openfile_per);
            // Shows the waiting text until the first positive rate arrives through setRate.
            mRateView.setText(R.string.open_download_wait);
            mFileNameTextview = (TextView) findViewById(R.id.text_file_info);
            mFileSize = (TextView) findViewById(R.id.text_openfile_size);
            mFileIcon = (ImageView) findViewById(R.id.img_openfile_head);
            mLoadFinishText = (TextView) findViewById(R.id.text_openfile_load_finish);

            mOpenButton = (Button) findViewById(R.id.btn_openfile_open);
            mOpenButton.setOnClickListener(this);

            mBtLoading = (DynamicHostLottieView) findViewById(R.id.bt_loading);
            mBtLoading.setSafeMode(true);

            mCancleOkButton = (Button) findViewById(R.id.btn_cancle_ok);
            mCancleOkButton.setOnClickListener(this);

            mFrom = mBundle.getString(COME_FROM_ACTIVITY, "");

            mFileName = mBundle.getString(EXTRA_KEY_FILE_NAME);
            // getLong returns 0 for a missing key. The value is boxed and then stored, and only a
            // positive size is formatted into the size label.
            Long size = mBundle.getLong(EXTRA_KEY_SIZE);
            mSize = size;
            if (size > 0) {
                mFileSize.setText(getString(R.string.order_size,
                        String.valueOf(FileSizeFormatter.format(size))));
            }

            if (!TextUtils.isEmpty(mFileName)) {
                mFileNameTextview.setText(mFileName);
                mFileIcon.setBackgroundResource(FileType.getTsBgType(mFileName, false));
            }

            mRemotePath = mBundle.getString(EXTRA_KEY_REMOTE_PATH);
            mParentPath = mBundle.getString(EXTRA_KEY_PARENT_PATH);
            mServerMD5 = mBundle.getString(EXTRA_KEY_SERVER_MD5, "");
            mFid = mBundle.getString(EXTRA_KEY_FID, "");
            // A missing or empty transmitter type falls back to "1". Only "2" changes how the
            // local paths are built.
            mTransmitterType = mBundle.getString(EXTRA_KEY_TRANSMITTER_TYPE);
            if (TextUtils.isEmpty(mTransmitterType)) {
                mTransmitterType = "1";
            }

            // The BT path starts no download. It shows the loading animation and waits for
            // GetBTInfoResultReceiver to open the file list or close the dialog.
            if (isBTFile()) {
                showBtLoading();
                BTInfoService.queryBtInfo(getApplicationContext(), mGetBTInfoResultReceiver, mRemotePath);
            } else {
                PreviewViewModel viewModel = ActivityExtensions.getViewModel(this, PreviewViewModel.class);
                // isSupport has three states. It is null when the file is not a document, when the
                // document module is not ready (a load is requested instead), or when the check
                // throws; otherwise it holds DocumentContext's answer.
                Boolean isSupport = null;
                if (viewModel.isDocumentFile(mFileName)) {
                    if (viewModel.isDocumentModuleReady()) {
                        try {
                            isSupport = DocumentContext.isFileSupportOpen(mFileName, mSize);
                        } catch (Exception e) {
                            DebugLog.e(TAG, e.getMessage(), e);
                            StatisticsLogger.logEvent("dynamic_feature_module_document_rcontext_error");
                        }
                    } else {
                        viewModel.requestDocumentModule();
                    }
                }
                // && binds tighter than ||, so the load-finish hint is hidden when the document
                // check said true, or when the file is txt or epub.
                if (isSupport != null && isSupport || FileType.isTxt(mFileName) || FileType.isEpub(mFileName)) {
                    mLoadFinishText.setVisibility(View.GONE);
                } else {
                    mLoadFinishText.setVisibility(View.VISIBLE);
                }
                // Passes false with the remote path, the server MD5 and the transmitter type. This
                // is the same call onDownloadProcess repeats.
                mOpenFilePresenter.openFileWithParams(false, mRemotePath, mServerMD5, mTransmitterType);
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("document_file_preview_page_show");

                // Logs the type statistics only for named files that are not images or videos and
                // that have a non-empty extension, which is lowercased first.
                if (!TextUtils.isEmpty(mFileName) && !FileType.isImageOrVideo(mFileName)) {
                    int fileType = FileType.getType(mFileName, false).getFileCategory();
                    String extension = FileNameUtils.getSuffix(mFileName);
                    if (!TextUtils.isEmpty(extension)) {
                        JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                                "1001010110", String.valueOf(fileType), extension.toLowerCase());
                    }
                }
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected int getLayoutId() {
        // Returns 0 and leaves initView empty, because onCreate calls setContentView and finds the
        // views itself.
        return 0;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onPause() {
        // Like onPostCreate and onPostResume, this passes any Throwable from the superclass to
        // GaeaExceptionCatcher instead of letting it propagate.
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

    @Override
    protected void onDestroy() {
        try {
            // On every destroy the presenter gets the property-dialog call. It also gets the
            // running task ids, unless the intent is the unzip action or the file is a BT file.
            mOpenFilePresenter.openPropertyDialog(this);
            if (!ACTION_UNZIP_FILE.equals(getIntent().getAction()) && !isBTFile()) {
                mOpenFilePresenter.openSelectedFiles(mRunningTaskIds);
            }
            super.onDestroy();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    public void onClick(View v) {
        // The open button goes straight to the external-app flow. The cancel button and the back
        // icon share handleCancel with the system back key.
        int viewId = v.getId();
        if (viewId == R.id.btn_openfile_open) {
            openSelectThrid();
        } else if (viewId == R.id.btn_cancle_ok) {
            handleCancel();
        } else if (viewId == R.id.iv_back_exit) {
            handleCancel();
        }
    }

    private void handleCancel() {
        // A task that is still running is handed to the presenter through openTransferTask before
        // the dialog closes.
        if (mTask != null) {
            mOpenFilePresenter.openTransferTask(mTask);
        }

        PreviewViewModel viewModel = ActivityExtensions.getViewModel(this, PreviewViewModel.class);
        Boolean isSupport = null;
        // The same tri-state document check as in onCreate, including its side effect of
        // requesting the document module when it is not ready.
        if (viewModel.isDocumentFile(mFileName)) {
            if (viewModel.isDocumentModuleReady()) {
                try {
                    isSupport = DocumentContext.isFileSupportOpen(mFileName, mSize);
                } catch (Exception e) {
                    DebugLog.e(TAG, e.getMessage(), e);
                    StatisticsLogger.logEvent("dynamic_feature_module_document_rcontext_error");
                }
            } else {
                viewModel.requestDocumentModule();
            }
        }
        // Both branches end in finish(). The supported-document branch only builds the cancel
        // details first.
        if (isSupport != null && isSupport) {
            JSONObject params = new JSONObject();
            try {
                params.put("suffix", FileNameUtils.getSuffix(mRemotePath));
                params.put("file_size", String.valueOf(mSize));
                params.put("failed_reason", "doc_download_cancel");
            } catch (JSONException e) {
                DebugLog.e(TAG, e.getMessage(), e);
            }
            finish();
            return;
        }
        finish();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Before downFile stores a task URI, this falls back to the preview-task table of the
        // current account.
        Uri uri = mDownloadTaskUri;
        if (uri == null) {
            uri = PreviewContract.PreviewTasks.withNdus(AccountSession.INSTANCE.getNdus());
        }

        // onLoadFinished and handleProcessingTask read these columns by name, so any column
        // renamed here must be renamed there too.
        return new CursorLoader2(getApplicationContext(),
                uri,
                new String[]{
                        "offset_size", "size",
                        "rate", "state",
                        "extra_info_num",
                        "extra_info", "_id"
                },
                null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A closed dialog ignores any rows the loader still delivers.
        if (isFinishDialog) {
            return;
        }

        // When offline, the progress, rate and hint views are hidden but the dialog stays open, so
        // a later delivery can still be handled.
        if (!NetworkUtils.isConnected(BaseApplication.getApp())) {
            showErrorView();
            return;
        }

        try {
            if (!CursorUtils.isValid(cursor)) {
                return;
            }

            // State 110 is handled as finished, 106 as failed, and any other state as in progress.
            // extra_info_num is read as the error code for every state.
            int fileStatus = cursor.getInt(cursor.getColumnIndex("state"));
            int errCode = cursor.getInt(cursor.getColumnIndex("extra_info_num"));

            DebugLog.d(TAG, "onLoadFinished file status:" + fileStatus);

            switch (fileStatus) {
                case 110:
                    // handleFinishedTask clears mTask, so later deliveries of the same finished
                    // row, or a finished row seen before any task exists, do nothing.
                    if (mTask == null) {
                        return;
                    }
                    // Measured only when a preview download set a start time. For example, a start
                    // at 10,000 ms and a finish at 13,500 ms gives 3,500.
                    if (mDownloadPreviewTime > 0) {
                        mDownloadSpentTime = SystemClock.elapsedRealtime() - mDownloadPreviewTime;
                    }
                    handleFinishedTask();
                    JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                            "preview_open_file_success", "document", FileNameUtils.getSuffix(mRemotePath));
                    if (mDownloadSpentTime > 0) {
                        JaldevelStatisticsLogForMutilFields.getInstance().logEventIgnoreType(
                                "preview_open_file_success_time", true, "document",
                                FileNameUtils.getSuffix(mRemotePath),
                                String.valueOf(mDownloadSpentTime), String.valueOf(mSize));
                    }
                    break;
                case 106:
                    // Only error code 9 uses the row's extra_info text as the message. Every other
                    // code goes through the error-code mapping with an empty text.
                    if (errCode == 9) {
                        handleFailedTask(cursor.getString(cursor
                                .getColumnIndex("extra_info")), errCode);
                    } else {
                        handleFailedTask("", errCode);
                    }
                    break;
                default:
                    // Progress rows are ignored until insertTask has returned a URI for this
                    // dialog's task.
                    if (mDownloadTaskUri == null) {
                        return;
                    }
                    handleProcessingTask(cursor);
                    break;
            }
        } catch (Exception e) {
            DebugLog.w(TAG, "onLoadFinished", e);
        }
    }

    @Override
    public void onUnRegisterCancelPreviewFinishBroadcast() {
        // Sends the presenter the same property-dialog call as onDestroy, then releases
        // TransferInitializer.
        mOpenFilePresenter.openPropertyDialog(this);
        TransferInitializer.release();
    }

    public void onCancelPreview() {}

    public void onCancelPreview(List<Integer> taskIds) {
        if (taskIds != null && mTask == null) {
            return;
        }
    }

    @Override
    public void onDownloadProcess() {
        // Restarts the opening step with the same arguments that onCreate used.
        mOpenFilePresenter.openFileWithParams(false,
                mRemotePath, mServerMD5, mTransmitterType);
    }

    @Override
    public void onOpenFile(final RFile file, final int from) {
        mFile = file;
        // The bar is filled at once because the file is already available locally.
        openFileProgressBar.setProgress(MAX_PROGRESS);//完成后 进度条满
        // With a null file nothing else happens: the dialog stays open and only the log line runs.
        if (mFile != null) {
            PreviewViewModel viewModel = ActivityExtensions.getViewModel(this, PreviewViewModel.class);
            Boolean isSupport = null;
            if (viewModel.isDocumentFile(mFileName)) {
                if (viewModel.isDocumentModuleReady()) {
                    try {
                        isSupport = DocumentContext.isFileSupportOpen(mFileName, mSize);
                    } catch (Exception e) {
                        DebugLog.e(TAG, e.getMessage(), e);
                        StatisticsLogger.logEvent("dynamic_feature_module_document_rcontext_error");
                    }
                } else {
                    viewModel.requestDocumentModule();
                }
            }
            // Only a confirmed-supported document goes to the viewer. A null or false check opens
            // the external-app flow and then closes the dialog.
            if (isSupport != null && isSupport) {
                if (DynamicModuleManager.INSTANCE.getModuleLoader(getContext()).isModuleLoaded()) {
                    goDocumentViewer(file);
                } else {
                    // A one-element array lets the anonymous listener reach the dialog created
                    // here, since a captured local variable must be effectively final.
                    final Dialog[] dialog = new Dialog[1];
                    // The loading dialog is built only when the context is an Activity. onSoLoaded
                    // null-checks it for the other case.
                    if (getContext() instanceof Activity) {
                        dialog[0] = LoadingDialog.build(getContext(), getContext().getString(R.string.loading));
                        dialog[0].setCancelable(false);
                        dialog[0].show();
                    }
                    DynamicModuleManager.INSTANCE.getModuleLoader(getContext()).loadModule(
                            OpenFileDialog.class.getSimpleName(), new DynamicSoLoadListener() {
                        @Override
                        public void onSoLoaded() {
                            if (dialog[0] != null) {
                                dialog[0].dismiss();
                            }
                            goDocumentViewer(file);
                            finish();
                        }
                    });
                    // Returning here skips the finish() below, so the activity stays open until
                    // onSoLoaded opens the viewer and closes it.
                    return;
                }
            } else {
                openSelectThrid();
            }
            finish();
        }
        DebugLog.d(TAG, "message_compare_file");
    }

    /**
     * Long.valueOf runs last, so an fid that is not a decimal long (the default is "") throws
     * after the other fields are set, and only the id is left unset.
     */
    private CloudFile generateCloudFile() {
        CloudFile cloudFile = new CloudFile();
        try {
            // The remote path is used for both the path and the download link.
            cloudFile.path = mRemotePath;
            cloudFile.setDlink(mRemotePath);
            cloudFile.filename = mFileName;
            cloudFile.md5 = mServerMD5;
            cloudFile.size = mSize;

            // The parent CloudFile carries only the parent path from the extras.
            CloudFile parentDir = new CloudFile();
            parentDir.setFilePath(mParentPath);

            cloudFile.setParent(parentDir);
            cloudFile.id = Long.valueOf(mFid);
        } catch (Exception e) {
            DebugLog.e(TAG, e.getMessage(), e);
        }
        return cloudFile;
    }

    @Override
    public void onDownloadFile() {
        // When isDownload allows it, the 50 MiB limit (52,428,800 bytes) applies off Wi-Fi. For
        // example, a 60 MB file on mobile data shows the data-usage prompt, while a 10 MB file
        // starts the preview download at once.
        if (isDownload()) {
            if (mSize >= 50 * 1024 * 1024 && !NetworkUtil.getInstance().
                    isConnectedUsingWifi(getApplicationContext())) {
                // 50M分界线
                showFlowAlertDialog();
            } else {
                downFileToPreview();
                DebugLog.d(TAG, "message_download_file");
            }
        } else {
            // A refused download marks the dialog finished, so no loader row or torrent reply is
            // acted on later.
            isFinishDialog = true;
        }

    }

    public void showFlowAlertDialog() {
        // A novel-type path gives different texts and swaps the roles of the button actions in the
        // listener below.
        final boolean isNovel = FileType.isNovel(mRemotePath);
        int contentId;
        int okBtnId;
        int cancelBtnId;
        if (isNovel) {
            contentId = R.string.txt_preview_flow_prompt;
            okBtnId = R.string.preview_direct;
            cancelBtnId = R.string.cancel;
        } else {
            contentId = R.string.preview_flow_prompt;
            okBtnId = R.string.download_preview;
            cancelBtnId = R.string.preview_direct;
        }
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("audio_show_flow_dialog_count");
        ExpandDialogBuilder builder = new ExpandDialogBuilder();
        builder.setLayoutId(R.layout.xpand_dlg_style_content_layout)
                .setBackgroundId(R.id.dlg_content_bg)
                .setImageId(R.id.dlg_content_img)
                .setBackgroundId(R.color.transparent)
                .setTitleId(R.string.title_flow_prompt)
                .setContentId(contentId)
                .setGravity(Gravity.CENTER)
                .setPositiveTextId(okBtnId)
                .setNegativeTextId(cancelBtnId)
                .setCloseId(R.id.dlg_content_bg)
                .setCancelable(false);
        builder.setListener(new NewExpandDialogCtrListener() {
            @Override
            public void onNewExpandAction() {
                // The close action ends the dialog for novels and starts the online preview for
                // any other file.
                if (isNovel) {
                    finish();
                    JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                            "click_cancel_preview");
                } else {
                    preview();
                }
            }

            @Override
            public void onOkBtnClick() {
                // For novels the OK button previews online. For other files it clears the
                // flow-alert flag, downloads into the transfer list and closes the dialog.
                if (isNovel) {
                    preview();
                } else {
                    ConfigUtils.setFlowAlertShown(false);
                    downFileToTransferList();
                    finish();
                    JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                            "click_download_preview");
                }
            }

            @Override
            public void onCancelBtnClick() {
                finish();
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                        "click_cancel_preview");
            }
        });
        builder.create(this).show();
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                "show_preview_flow_alert_dialog");
    }

    private void preview() {
        // Starts the cache download and then logs that the user chose online preview.
        downFileToPreview();
        // 统计:在线预览
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                "click_confirm_preview_online");
    }

    /**
     * @return true: 当前的文件是BT文件， 否则不是
     */
    private boolean isBTFile() {
        return mBundle.getBoolean(EXTRA_KEY_IS_BT, false);
    }

    /**
     * 下载文件到下载目录
     */
    private void downFileToTransferList() {
        // With a custom save path, type "2" names the file fid plus the remote file name with no
        // parent folder. Other types keep the remote name and parent folder. Otherwise the default
        // download directory is joined with createDownloadPath.
        String downloadPath;
        if (SaveFileUtils.isCustomPathEnabled()) {
            String filePath = null;
            String fileName;
            if (mTransmitterType.equals("2")) {
                fileName = mFid + FileNameUtils.getFileName(mRemotePath);
            } else {
                fileName = FileNameUtils.getFileName(mRemotePath);
                filePath = FileNameUtils.getParentPath(mRemotePath);
            }
            downloadPath = SaveFileUtils.buildSavePath(fileName, filePath);
        } else {
            downloadPath = createDownloadPath(DownloadPathProvider.getDownloadPath(getContext()));
        }
        downFile(downloadPath, false);
    }

    /**
     * 下载文件到预览临时目录
     */
    private void downFileToPreview() {
        // Downloads into the video cache path. The start time is recorded after downFile returns,
        // while its background step may still be running.
        downFile(createDownloadPath(VideoCachePaths.getCachePath()), true);
        mDownloadPreviewTime = SystemClock.elapsedRealtime();
        mDownloadSpentTime = 0;
    }

    /**
     * 根据发射器类型创建下载地址
     */
    private String createDownloadPath(String path) {
        // For type "2", the result is the path, a slash when the name does not start with one,
        // then the fid and the name: "/cache", fid "42" and "a.pdf" give "/cache/42a.pdf". Other
        // types append the whole remote path: "/cache" and "/docs/a.pdf" give "/cache/docs/a.pdf".
        StringBuilder builder = new StringBuilder();
        builder.append(path);
        if (mTransmitterType.equals("2")) {
            if (mFileName != null && !mFileName.startsWith("/")) {
                builder.append("/");
            }
            builder.append(mFid).append(mFileName);
        } else {
            builder.append(mRemotePath);
        }
        return builder.toString();
    }

    /**
     * 创建下载任务并开始监听下载进度
     */
    private void downFile(String downloadFilePath, boolean isPreView) {
        // The target is set before the remote-path check, so it changes even when no task follows.
        downloadFile = FileHashUtils.createRFile(downloadFilePath);
        if (TextUtils.isEmpty(mRemotePath)) {
            return;
        }
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The running task ids go to the presenter first, before the duplicate check can
                // end the step.
                mOpenFilePresenter.shareSelectedFiles(mRunningTaskIds);
                DebugLog.d(TAG, "downFileTemp start");

                TransferDbHelper dbHelper = new TransferDbHelper(AccountSession.INSTANCE.getNdus());
                final ContentResolver cr = getContentResolver();
                // A download is skipped if a preview task already uses the same local path, and
                // any request is skipped if a download task does. When skipped, mTask and
                // mDownloadTaskUri keep their old values, yet onPostExecute still starts the
                // loader.
                if ((!isPreView && dbHelper.isPreviewTaskExists(cr, downloadFile.localPath()))
                        || dbHelper.isDownloadTaskExists(cr, downloadFile.localPath())) {
                    return null;
                }

                // The new task is tied to the current account's ndus and uid, and the row is
                // inserted as a preview or download task according to isPreView.
                mTask = new DownloadTask(downloadFile, mRemotePath,
                        mSize, mServerMD5, AccountSession.INSTANCE.getNdus(), AccountSession.INSTANCE.getUid());
                mTask.setTransmitterType(mTransmitterType);
                mTask.setPreview(isPreView);
                mDownloadTaskUri = dbHelper.insertTask(
                        cr, mTask, true, isPreView);

                // Tells the presenter the task's remote URL, its local path and the fid after the
                // row exists.
                mOpenFilePresenter.openFileByPath(
                        mTask.mRemoteUrl, mTask.getLocalPath(), mFid);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The task's local id is the numeric last segment of the inserted row's URI. It is
                // skipped when no row was inserted.
                if (mDownloadTaskUri != null) {
                    mTask.localTaskId = (int) ContentUris.parseId(mDownloadTaskUri);
                }
                initLoader();
            }
        }.execute();
    }

    private void initLoader() {
        // Uses loader id 0 with this activity as the callbacks. LoaderManager reuses an existing
        // loader with that id instead of building a new one.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    /**
     * 显示正在处理的进度
     */
    private void handleProcessingTask(Cursor cursor) {
        long size = cursor.getLong(cursor.getColumnIndex("size"));
        long rate = cursor.getLong(cursor.getColumnIndex("rate"));
        int nowProgress = 0;

        // The rate label is updated only for a positive rate, so a stalled transfer keeps showing
        // the last speed.
        if (rate > 0) {
            setRate(MessageFormat.format(
                    getString(R.string.open_per_second), FileSizeFormatter.format(rate)));
        }

        // The multiplication by 100 happens on longs before the division. For example, an offset
        // of 30 MB in a 120 MB file gives 25, and a size of 0 leaves the progress at 0.
        if (size > 0) {
            nowProgress = (int) (100 * cursor.getLong(cursor
                    .getColumnIndex("offset_size")) / size);
        }

        int currentProgress = openFileProgressBar.getProgress();
        // The bar only moves forward, so an older or smaller row never makes the progress drop
        // back.
        if (nowProgress > currentProgress) {
            openFileProgressBar.setProgress(nowProgress);
        }

        DebugLog.d(TAG,
                "message_open_file progress = " + nowProgress + " ,currentProgress:" + currentProgress);
    }

    /**
     * 完成下载文件后,再结合情况是否打开文件
     */
    private void handleFinishedTask() {
        openFileProgressBar.setProgress(MAX_PROGRESS);//完成后 进度条满
        mCancleOkButton.setVisibility(View.GONE);
        // The local file is taken from the task before mTask is cleared. Clearing it is what makes
        // repeated finished rows be ignored.
        mFile = mTask.getLocalFile();
        mTask = null;
        if (mFile != null) {
            PreviewViewModel viewModel = ActivityExtensions.getViewModel(this, PreviewViewModel.class);
            Boolean isSupport = null;
            if (viewModel.isDocumentFile(mFileName)) {
                if (viewModel.isDocumentModuleReady()) {
                    try {
                        isSupport = DocumentContext.isFileSupportOpen(mFileName, mSize);
                    } catch (Exception e) {
                        DebugLog.e(TAG, e.getMessage(), e);
                        StatisticsLogger.logEvent("dynamic_feature_module_document_rcontext_error");
                    }
                } else {
                    viewModel.requestDocumentModule();
                }
            }
            // The same document and module-loading flow as onOpenFile. The listener reads the
            // mFile field when the module finishes loading.
            if (isSupport != null && isSupport) {
                if (DynamicModuleManager.INSTANCE.getModuleLoader(getContext()).isModuleLoaded()) {
                    goDocumentViewer(mFile);
                } else {
                    final Dialog[] dialog = new Dialog[1];
                    if (getContext() instanceof Activity) {
                        dialog[0] = LoadingDialog.build(getContext(), getContext().getString(R.string.loading));
                        dialog[0].setCancelable(false);
                        dialog[0].show();
                    }
                    DynamicModuleManager.INSTANCE.getModuleLoader(getContext()).loadModule(
                            OpenFileDialog.class.getSimpleName(), new DynamicSoLoadListener() {
                        @Override
                        public void onSoLoaded() {
                            if (dialog[0] != null) {
                                dialog[0].dismiss();
                            }
                            goDocumentViewer(mFile);
                            finish();
                        }
                    });
                    return;
                }
            } else {
                // Files that are not documents are checked with BackupAvailabilityChecker before
                // the external-app flow opens them.
                BackupAvailabilityChecker.check(getContext(), mFile.localFile());
                openSelectThrid();
            }
            finish();
        }
        DebugLog.d(TAG, "download file finished");
    }

    private void goDocumentViewer(RFile file) {
        Intent intent = null;
        try {
            // The viewer intent gets a CloudFile built from the extras and the source screen
            // value. If building it throws or returns null, the external-app flow is used instead.
            intent = DocumentContext.getDocumentViewerIntent(
                    file, getContext(), generateCloudFile(), mFrom);
        } catch (Exception e) {
            DebugLog.e(TAG, e.getMessage(), e);
        }

        if (intent == null) {
            openSelectThrid();
        } else {
            startActivity(intent);
        }
    }

    /**
     * Checks run in order: storage state, then errCode, then connectivity. The errCode
     * argument also appears in the generic message, e.g. "(5)".
     */
    private void handleFailedTask(final int errCode) {
        String result;
        if (!"mounted".equals(StorageDirectory.getStorageState())) {
            ToastUtils.showToast(getContext(), R.string.sdcard_not_available);
            result = "sdcard_not_available";
        } else if (errCode == 3) {
            // 存储空间不足
            ToastUtils.showToast(getContext(), R.string.message_sd_no_space);
            result = "sdcard_no_space";
        } else if (errCode == 6) {
            ToastUtils.showToast(getContext(), R.string.file_is_illegal);
            result = "file_is_illegal";
        } else if (errCode == 1) {
            // 文件不存在
            ToastUtils.showToast(getContext(), R.string.share_filenotexist);
            result = "file_not_exist";
        } else if (errCode == 18) {
            ToastUtils.showToast(getContext(), R.string.message_order_user_not_exist);
            result = "user_not_exists";
        } else {
            // Unmapped codes are blamed on the network only when the device is offline. Otherwise
            // the generic message with the code is shown, and the result is logged as unknown.
            if (!NetworkUtils.isConnected(BaseApplication.getApp())) {
                ToastUtils.showToast(getContext().getApplicationContext(),
                        R.string.check_net_connection_in);
                result = "net_error";
            } else {
                String message = getString(R.string.openfile_download_failed) + "(" + errCode + ")";
                ToastUtils.showToast(getContext().getApplicationContext(), message);
                result = "unknown";
            }
        }
        // One failure-detail event is logged per failure with the result label, and then the
        // dialog closes.
        JaldevelStatisticsLogForMutilFields.getInstance().logEventIgnoreType(
                "preview_open_file_fail_detail", true, "document",
                FileNameUtils.getSuffix(mRemotePath), result);
        finish();
    }

    /**
     * 下载失败：有提示文本时直接提示，否则按错误码处理
     */
    private void handleFailedTask(String toastText, final int errCode) {
        // With an empty text this falls back to the error-code mapping. A non-empty text is shown
        // as the toast and also logged as the failure reason, after finish() has been called.
        if (TextUtils.isEmpty(toastText)) {
            handleFailedTask(errCode);
        } else {
            ToastUtils.showToast(getContext().getApplicationContext(), toastText);
            finish();
            JaldevelStatisticsLogForMutilFields.getInstance().logEventIgnoreType(
                    "preview_open_file_fail_detail", true, "document",
                    FileNameUtils.getSuffix(mRemotePath), toastText);
        }
    }

    private boolean isDownload() {
        NetworkChecker checker = new NetworkChecker(this);
        // When the network is not allowed, this returns false with no toast of its own, and
        // onDownloadFile then marks the dialog finished.
        if (checker.isNetworkAllowed()) {
            if (!"mounted".equals(StorageDirectory.getStorageState())) {
                ToastUtils.showToast(this, R.string.sdcard_not_available);
                isFinishDialog = true;
                return false;
            }

            String cachePath = VideoCachePaths.getCachePath();

            // The presenter decides from the size and the cache path whether the file can be
            // opened. A refusal stops the download and marks the dialog finished.
            if (!mOpenFilePresenter.isFileOpenable(mSize, cachePath)) {
                isFinishDialog = true;
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * 打开第三方应用方式
     */
    private void openSelectThrid() {
        AppRecommendHelper helper = new AppRecommendHelper();
        // Opens mFile through AppRecommendHelper with the application context. For any error
        // except LOCAL_FILE_ERROR, it opens AppRecommendDialog for the file's local path.
        helper.openLocalFile(BaseApplication.getApp(), mFile,
                new IAppRecommendOpenFileListener() {

                    @Override
                    public void onOpenFileSuccess() {
                    }

                    @Override
                    public void onOpenFileError(AppRecommendHelper.OpenFileError error) {
                        if (error != AppRecommendHelper.OpenFileError.LOCAL_FILE_ERROR) {
                            AppRecommendDialog.startActivityByFilePath(OpenFileDialog.this,
                                    mFile.localPath(),
                                    0);
                        }
                    }
                });
    }

    public void setRate(String content) {
        // The null check covers calls made before onCreate has found the rate view.
        if (mRateView != null) {
            mRateView.setVisibility(View.VISIBLE);
            mRateView.setText(content);
        }
    }

    public void showErrorView() {
        // Hides only the progress, rate and hint views. The buttons stay, so the user can still
        // cancel.
        openFileProgressBar.setVisibility(View.GONE);
        mRateView.setVisibility(View.GONE);
        mLoadFinishText.setVisibility(View.GONE);
    }

    /**
     * 显示bt loading,隐藏进度条等.
     */
    private void showBtLoading() {
        // Replaces the progress bar and rate with the BT animation and shows the cancel button,
        // which stays the only way out while the query runs.
        mBtLoading.setVisibility(View.VISIBLE);
        openFileProgressBar.setVisibility(View.GONE);
        mRateView.setVisibility(View.GONE);
        mCancleOkButton.setVisibility(View.VISIBLE);
    }

    /**
     * 退出
     */
    @Override
    public void onBackPressed() {
        // Back goes through handleCancel instead of the superclass, so a running task is handed
        // over before finish().
        handleCancel();
    }

    /**
     * 获取当前Activity 对象
     */
    @Override
    public Activity getActivity() {
        // Returns this activity, since the screen is itself the view the presenter works with.
        return this;
    }
}
