/*
 * Shows a bottom-anchored sheet in which the user walks a cloud folder tree and returns the chosen
 * folder to the caller as an activity result. browseTo starts a cursor loader keyed by the hash of
 * the lower-cased, slash-terminated path, and also asks CloudFileService for that folder's listing
 * unless CloudFileStorageHelper reports success. The flags mIsLocalLoadFinish and
 * mIsServerLoadFinish gate requestEnd, which reveals the list and enables the buttons.
 * mCurrentPathFile is the shared navigation state: item clicks, the path bar, folder creation and
 * back presses replace it, and onLoadFinished shows only the loader whose id matches it. The style
 * extra from the launching intent picks titles, button text, animations and the create-folder
 * mode.
 */
package com.jaldevel.drive.files.ui.localfile.selectpath;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.base.utils.ConfigUtils;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.service.CloudFileService;
import com.jaldevel.drive.cloudfile.storage.util.CloudFileStorageHelper;
import com.jaldevel.drive.cloudfile.storage.util.SortRule;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.files.ui.QuotaProgressBarFragment;
import com.jaldevel.drive.files.ui.cloudfile.presenter.CreateFolderHelper;
import com.jaldevel.drive.files.ui.localfile.baseui.AbstractFileNetListAdapter;
import com.jaldevel.drive.files.ui.widget.FSFolderPathLayout;
import com.jaldevel.drive.kernel.locale.LocaleUtils;
import com.jaldevel.drive.kernel.android.util.AndroidFileUtils;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.architecture.db.CursorLoader2;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.sns.util.SnsUtil;
import com.jaldevel.drive.statistics.JaldevelStatisticsLog;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.transfer.transmitter.timer.TransferTimer;
import com.jaldevel.drive.transfer.transmitter.timer.TransferTimerCallback;
import com.jaldevel.drive.ui.manager.DialogCtrListener;
import com.jaldevel.drive.ui.widget.EditLoadingDialog;
import com.jaldevel.drive.ui.widget.EmptyView;
import com.jaldevel.drive.ui.widget.ListViewEx;
import com.jaldevel.drive.ui.widget.titlebar.ICommonTitleBarClickListener;
import com.jaldevel.drive.ui.widget.titlebar.TitleBar2;
import com.jaldevel.drive.util.FileNameUtils;
import com.jaldevel.drive.util.receiver.ActivityResultReceiver;
import com.jaldevel.drive.util.receiver.BaseResultReceiver;
import com.jaldevel.drive.util.receiver.ErrorType;
import com.torsavio.united.core.os.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

/**
 * Android的系统文件夹选择器(网盘格式)
 */
public class SelectFolderActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>,
        FSFolderPathLayout.CloudFolderItemClickListener, ICommonTitleBarClickListener {
    private static final String TAG = "SelectFolderActivity";

    public static final String PATH_CHANGED = "PATH_CHANGED";
    /**
     * Extra key used both ways: the caller passes the starting CloudFile under it, and the result
     * intent carries the chosen CloudFile under it.
     */
    public static final String SELECT_PATH = "SELECT_PATH";
    public static final String SELECTED_PATH = "selectedPath";
    /**
     * Extra key for the caller's own key; the result intent puts an extra named by that key whose
     * value is the SELECT_PATH string.
     */
    public static final String DATA_KEY = "data_key";
    //上传选择路径样式A
    public static final int UPLOAD_PATH_SELECT_STYLE_A = 100;
    //上传选择路径样式B
    public static final int UPLOAD_PATH_SELECT_STYLE_B = 101;
    //文件菜单移动文件等样式
    public static final int FILE_MOVE_STYLE = 102;
    //网盘转存（外部复制)
    public static final int COPY_BY_USER_STYLE = 103;
    //微信备份上传
    public static final int UPLOAD_PATH_SELECT_STYLE_WECHAT = 104;
    //分享链接转存
    public static final int SHARELINK_PATH_SELECT_STYLE = 105;

    public static final String UPLOAD_ALL_VIDEO_COUNT = "upload_all_video_count";
    public static final String UPLOAD_ALL_VIDEO_OVER_SIZE_COUNT = "upload_all_video_over_size_count";
    /**
     * Extra key for the style value, one of the *_STYLE constants, read in onCreate with style A
     * as the default.
     */
    public static final String STYLE_TYPE = "STYLE_TYPE";

    /**
     * Loader argument key holding the folder path that onCreateLoader turns into a directory
     * query.
     */
    private static final String DIRECTORY = "DIRECTORY";


    /**
     * Caller-chosen result key from DATA_KEY; it stays null when the caller passed an empty key,
     * because getIntentForResult then omits the extra.
     */
    private String mDataKey;
    //标题处理类
    private TitleBar2 mTitleManager;
    private TextView tvFolderPath;
    private ListViewEx mListView;
    private EmptyView mEmptyView;
    private Button mButtonNewFolder, mButtonSelect;

    private FrameLayout mQuotaLayout;

    /**
     * Set when the server listing request succeeds or fails, or right away when no request is
     * needed; requestEnd runs only once this and mIsLocalLoadFinish are both true, except for the
     * diff and non-empty loader paths, which call it directly.
     */
    private boolean mIsServerLoadFinish;
    /**
     * Set by onLoadFinished for any loader result; paired with mIsServerLoadFinish to decide when
     * loading is over.
     */
    private boolean mIsLocalLoadFinish;

    /**
     * Replaced in onCreate by the STYLE_TYPE extra before any style-dependent setup runs.
     */
    private int styleType = UPLOAD_PATH_SELECT_STYLE_A;

    //listview的adapter
    private AbstractFileNetListAdapter mListAdapter;
    private boolean mHasAddHeader = false;

    /**
     * Dialog that takes priority on back press and is closed by the create-folder error view; only
     * closed when showing and the activity is still alive.
     */
    private Dialog mDialog = null;

    //当前在显示的目录
    private CloudFile mCurrentPathFile = new CloudFile("/");
    /**
     * Starting folder from the intent; browseBack falls back to it when there is no parent to
     * return to.
     */
    private CloudFile mDefaultFile;

    /**
     * Set at each browseTo; DiffResultReceiver logs the time elapsed since it.
     */
    private long beginTime;

    //listView 要记录的位置
    private final SparseArray<Pair<Integer, Integer>> mHistoryListViewPosition = new SparseArray<>();

    /**
     * Default error view for the folder listing request; the receiver below reports through it
     * after updating the load flags.
     */
    final ActivityResultReceiver mGetDirectoryFileListResultView = new ActivityResultReceiver.DefaultErrorView(this);
    final GetDirectoryFileListResultReceiver mGetDirectoryFileListResultReceiver = new GetDirectoryFileListResultReceiver(this, new Handler(), mGetDirectoryFileListResultView);
    /**
     * Error view for diff results; it supplies the message text and leaves any open dialog in
     * place.
     */
    final DiffErrorView mDiffResultView = new DiffErrorView(this);
    final DiffResultReceiver mDiffResultReceiver = new DiffResultReceiver(this, new Handler(), beginTime, mDiffResultView);
    /**
     * Created in onCreate with a 15 second period and a tick that runs diff; started only after a
     * folder is created, stopped in onDestroy.
     */
    private TransferTimer timerHelper;
    /**
     * Timer period in milliseconds; also the base for the loader throttle, 15000 / 30 = 500 ms.
     */
    private final int delay = 15000;
    /**
     * Id of the loader whose data was last shown; a reload with the same id keeps the scroll
     * position instead of jumping to the top.
     */
    private int mLastLoaderId = 0;
    final CreateDirectoryErrorView mCreateDirectoryView = new CreateDirectoryErrorView(this);
    /**
     * Receives the create-folder result; on success it navigates into the new folder.
     */
    final CreateDirectoryResultReceiver mCreateDirectoryResultReceiver = new CreateDirectoryResultReceiver(this, new Handler(), mCreateDirectoryView);

    /**
     * Used only for the timing log line; "hh" formats a 12-hour clock.
     */
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd  hh:mm:ss");

    /**
     * Builds the label for the current folder: "/apps" and "/apps/album" (with or without a
     * trailing separator) map to fixed strings, any path containing "/_pcs_.safebox" maps to the
     * safebox string, and the root maps to the tree string. Any other path yields its last segment
     * after one trailing separator is dropped; with a slash separator, "/docs/photos/" becomes
     * "/docs/photos" and then "photos". A path with no separator is returned whole.
     */
    private String getCurrentDirectoryName() {
        String currentDirectory = "/";
        String filePath = mCurrentPathFile.getFilePath();
        if ("/apps".equals(filePath) || filePath.equalsIgnoreCase("/apps" + AndroidFileUtils.FileNameUtils.PATH_SEPARATOR)) {
            currentDirectory = getResources().getString(R.string.app_name);
        } else if ("/apps/album".equals(filePath)
                || filePath.equalsIgnoreCase("/apps/album" + AndroidFileUtils.FileNameUtils.PATH_SEPARATOR)) {
            return getResources().getString(R.string.alubm);
        } else if (filePath.contains("/_pcs_.safebox")) {
            return getResources().getString(R.string.safebox);
        } else {
            if (filePath.equalsIgnoreCase("/")) {
                return getString(R.string.tree);
            }

            String directory = filePath;
            if (filePath.endsWith(AndroidFileUtils.FileNameUtils.PATH_SEPARATOR)) {
                directory = filePath.substring(0, filePath.length() - 1);
            }
            int index = directory.lastIndexOf(AndroidFileUtils.FileNameUtils.PATH_SEPARATOR);
            if (index != -1) {
                currentDirectory = directory.substring(index + 1, directory.length());
            } else {
                currentDirectory = directory;
            }
        }
        return currentDirectory;
    }

    @Override
    protected int getLayoutId() {
        // The layout is set directly with setContentView in onCreate, so no id is reported here.
        return 0;
    }

    @Override
    protected void initView() {

    }

    /**
     * 创建文件列表
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is anchored to the bottom, spans the full screen width and is 48dp shorter
        // than the screen, so it appears as a sheet with a gap at the top.
        Window window = this.getWindow();
        if (null != window) {
            // 设置底部显示
            window.setGravity(Gravity.BOTTOM);
            window.getAttributes().width = DeviceInfoUtils.getScreenWidth();
            window.getAttributes().height = DeviceInfoUtils.getScreenHeight() - DisplayUtils.dip2px(this, 48);

            overridePendingTransition(R.anim.silde_up_in, 2130771987);
        }

        setContentView(R.layout.folder_select);
        DebugLog.d(TAG, "taskId = " + getTaskId());
        Bundle bundle = getIntent().getExtras();
        // Without extras there is no starting folder or style; returning right after finish keeps
        // the rest of setup from running on a finishing activity.
        if (bundle == null) {
            finish();
            return;
        }

        CloudFile defaultFile = bundle.getParcelable(SELECT_PATH);
        mDataKey = bundle.getString(DATA_KEY);

        // A missing or empty starting path falls back to the root.
        if (defaultFile == null || TextUtils.isEmpty(defaultFile.getFilePath())) {
            defaultFile = new CloudFile("/");
        }

        if (mTitleManager == null) {
            mTitleManager = new TitleBar2(this);
        }
        mTitleManager.setBackgroundResource(2131560494);
        mTitleManager.setTitleBarClickListener(this);

        tvFolderPath = findViewById(R.id.folder_path);
        mListView = findViewById(android.R.id.list);
        mEmptyView = findViewById(R.id.empty_view);
        mQuotaLayout = findViewById(R.id.fl_quota);
        // The empty view starts hidden; setEmptyView lets the list show it when the adapter has no
        // rows.
        mEmptyView.setEmptyText(R.string.no_content_can_be_shown);
        mEmptyView.setBackgroundResource(2131362811);
        mEmptyView.setVisibility(View.GONE);

        mListView.setEmptyView(mEmptyView);

        mListView.setOnItemClickListener(this);
        mButtonSelect = findViewById(R.id.button_select);
        mButtonSelect.setOnClickListener(this);

        mButtonNewFolder = findViewById(R.id.button_new_folder);
        mButtonNewFolder.setOnClickListener(this);

        // A path equal to the localized tree label, or one not starting with the separator, is
        // replaced by the root, so navigation starts from an absolute path.
        if (getString(R.string.tree).equalsIgnoreCase(defaultFile.getFilePath())) {
            defaultFile = new CloudFile("/");
        } else {
            if (!defaultFile.getFilePath().startsWith(AndroidFileUtils.FileNameUtils.PATH_SEPARATOR)) {
                defaultFile = new CloudFile("/");
            }
        }

        // Read before initQuotaStyle and initTitleStyle because both branch on it.
        styleType = bundle.getInt(STYLE_TYPE, UPLOAD_PATH_SELECT_STYLE_A);

        //主要显示navigation bar相关
        initQuotaStyle();
        initTitleStyle();

        // The adapter must exist before browseTo, because loader results are swapped into it in
        // onLoadFinished.
        mListAdapter = new AbstractFileNetListAdapter(getApplicationContext());
        mListView.setAdapter(mListAdapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Kept separately so browseBack can reset to it when the top is reached.
        mDefaultFile = defaultFile;
        mCurrentPathFile = defaultFile;
        browseTo(mCurrentPathFile);
        //每15秒同步一次
        timerHelper = new TransferTimer(delay, new TransferTimerCallback() {
            @Override
            public void onTick() {
                DebugLog.d(TAG, "doProcess");
                diff();
            }
        });
        // One diff right away; its success path calls requestEnd and so unlocks the list and
        // buttons.
        diff();

        // The share-link style uses the slide-up enter animation with no exit animation for the
        // previous screen.
        if (styleType == SHARELINK_PATH_SELECT_STYLE) {
            overridePendingTransition(R.anim.silde_up_in, 0);
        }
    }

    @Override
    public void finish() {
        // The share-link style swaps in its own exit animation, which must follow super.finish to
        // take effect.
        super.finish();
        if (styleType == SHARELINK_PATH_SELECT_STYLE) {
            overridePendingTransition(0, 2130771983);
        }
    }

    /**
     * Only the share-link style shows the quota bar; commitNowAllowingStateLoss attaches the
     * fragment synchronously during onCreate.
     */
    private void initQuotaStyle() {
        if (styleType == SHARELINK_PATH_SELECT_STYLE) {
            mQuotaLayout.setVisibility(View.VISIBLE);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_quota, new QuotaProgressBarFragment());
            transaction.commitNowAllowingStateLoss();
        }
    }

    /**
     * Under a China locale the title is fixed at 100dp wide, but only when its layout params are
     * RelativeLayout params. The title text follows the style, the move and share-link styles hide
     * the back button, and the right icon is a close button that finishes the activity.
     */
    private void initTitleStyle() {
        if (LocaleUtils.isChinaLocale()) {
            TextView title = mTitleManager.getTitleView();
            ViewGroup.LayoutParams params = title.getLayoutParams();
            if (params != null && params instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) params).width = DeviceInfoUtils.dip2px(this, 100);
                title.setLayoutParams(params);
            }
        }
        if (styleType == FILE_MOVE_STYLE) {
            mTitleManager.setTitleResource(R.string.action_move);
            mTitleManager.setBackVisible(false);
        } else if (styleType == COPY_BY_USER_STYLE) {
            mTitleManager.setTitleResource(R.string.save_as);
        } else if (styleType == SHARELINK_PATH_SELECT_STYLE) {
            mTitleManager.setBackVisible(false);
            mTitleManager.setTitleResource(R.string.save_as);
        } else {
            mTitleManager.setTitleResource(R.string.upload_to_title_last);
        }
        mTitleManager.setRightIcon(R.drawable.ic_close_black_24dp);
    }

    /**
     * In the share-link style the back button shows only below the root, because getParentPath
     * returns null for "/"; other styles only ensure the close button is visible.
     */
    private void updateTitleState() {
        if (styleType == SHARELINK_PATH_SELECT_STYLE) {
            mTitleManager.setRightVisible(true);
            //非第一页，则显示返回按钮
            String parentPath = getParentPath(mCurrentPathFile.getFilePath());
            boolean firstFolder = TextUtils.isEmpty(parentPath);
            mTitleManager.setBackVisible(!firstFolder);
        } else {
            mTitleManager.setRightVisible(true);
        }
    }

    /**
     * 进入目标目录并加载其文件列表
     */
    private void browseTo(CloudFile targetPath) {
        String aTargetDir = targetPath.getFilePath();
        // The trailing separator makes the loader id hash match the one computed from
        // appendPathConnector in onLoadFinished, onItemClick and browseBack.
        if (!aTargetDir.endsWith(AndroidFileUtils.FileNameUtils.PATH_SEPARATOR)) {
            aTargetDir = aTargetDir + AndroidFileUtils.FileNameUtils.PATH_SEPARATOR;
        }

        mListView.setVisibility(View.VISIBLE);
        tvFolderPath.setText(getString(R.string.current_path, getCurrentDirectoryName()));

        //设置按钮状态
        displayBusy();
        //开始loading
        DebugLog.i(TAG, "mEmptyView loading");
        mEmptyView.setLoading(R.string.emptyview_loading);
        setCreateAndSelectEnable(false);
        //注意，此处为变量，不同的地方请求后，都需要改变此值

        mIsServerLoadFinish = false;
        //注意，由于又读库，确需设置为false
        mIsLocalLoadFinish = false;
        Bundle requestData = new Bundle(1);
        requestData.putString(DIRECTORY, aTargetDir);
        // Lower-casing makes "/Docs/" and "/docs/" share an id; initLoader reuses an existing
        // loader with that id and delivers its data, or else builds one through onCreateLoader.
        int targetPathHash = aTargetDir.toLowerCase().hashCode();
        DebugLog.i(TAG, "dir,id:" + aTargetDir + "," + targetPathHash);
        LoaderManager.getInstance(this).initLoader(targetPathHash, requestData, this);
        updateTitleState();
        beginTime = System.currentTimeMillis();
        // When the storage helper does not report success, the listing is fetched from the server;
        // otherwise the server side counts as done, and requestEnd runs if the local load has
        // already reported.
        if (!CloudFileStorageHelper.isSuccessful()) {
            sendPageListRequest(aTargetDir);
        } else {
            mIsServerLoadFinish = true;
            //服务端已经加载完毕本地还没有加载完毕，则要等待本地加载完毕之后在显示
            if (mIsLocalLoadFinish) {
                requestEnd();
            }
        }
        setBottomBtnText();
    }

    private void diff() {
        // Results arrive in mDiffResultReceiver, whose success path unlocks the screen.
        CloudFileService.startDiff(getApplicationContext(), mDiffResultReceiver);
    }

    private class DiffErrorView extends ActivityResultReceiver {
        private DiffErrorView(Activity activity) {
            super(activity);
        }

        @Override
        protected String getErrorMessage(ErrorType errorType, int resultCode, Bundle resultData, Activity activity) {
            String errorString;
            if (errorType == ErrorType.NETWORK_ERROR) {
                errorString = activity.getString(R.string.network_error);
            } else {
                errorString = activity.getString(2132280459);
            }
            return errorString;
        }

        @Override
        protected void dismissDialog() {
        }
    }

    /**
     * 网络请求返回结果的服务
     */
    private static class DiffResultReceiver extends BaseResultReceiver<SelectFolderActivity> {
        private final long mBeginTime;

        DiffResultReceiver(SelectFolderActivity activity, Handler handler, long beginTime, ActivityResultReceiver resultView) {
            super(activity, handler, resultView);
            mBeginTime = beginTime;
        }

        /**
         * A successful diff calls requestEnd without checking the load flags, then logs the time
         * since the activity's beginTime.
         */
        @Override
        protected void onSuccess(SelectFolderActivity mActivity, Bundle resultData) {
            super.onSuccess(mActivity, resultData);
            mActivity.requestEnd();
            final long endTime = System.currentTimeMillis();
            DebugLog.i(TAG,
                    "processPageListResult all end" + "- begin time:"
                            + sDateFormat.format(new Date(endTime))
                            + " time:" + (endTime - mActivity.beginTime));
        }
    }

    /**
     * In the share-link style the new-folder button follows enable while the title select stays
     * on; in other styles the title select follows enable. The select button follows enable unless
     * there is no current folder, in which case it is left as it is.
     */
    private void setCreateAndSelectEnable(boolean enable) {
        if (styleType == SHARELINK_PATH_SELECT_STYLE) {
            mButtonNewFolder.setEnabled(enable);
            mTitleManager.setSelectEnabled(true);
        } else {
            mTitleManager.setSelectEnabled(enable);
        }
        if (mCurrentPathFile == null) {
            return;
        }
        String path = mCurrentPathFile.getFilePath();
        DebugLog.d(TAG, "filePath:" + path);

        if (path.endsWith(AndroidFileUtils.FileNameUtils.PATH_SEPARATOR)) {
            if (path.length() > 1) {
                path = path.substring(0, path.length() - 1);
            }
        }

        mButtonSelect.setEnabled(enable);
    }

    /**
     * 根据模式更改按钮上的文字
     */
    private void setBottomBtnText() {
        mButtonNewFolder.setText(R.string.create_new_folder_title);
        if (styleType == FILE_MOVE_STYLE) {
            mButtonSelect.setText(getString(R.string.confirm_move));
        } else if (styleType == UPLOAD_PATH_SELECT_STYLE_WECHAT) {
            mButtonSelect.setText(getString(R.string.upload_to_normal_button_text));
        } else {
            if (styleType == UPLOAD_PATH_SELECT_STYLE_B) {
                mButtonSelect.setText(getString(R.string.upload_to_normal_button_text));
            } else if (styleType == SHARELINK_PATH_SELECT_STYLE) {
                mButtonSelect.setText(R.string.save_to_current_dir);
            } else {
                mButtonSelect.setText(getString(R.string.upload_to_normal_button_text));
            }
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onDestroy() {
        // Clears saved scroll positions; the null check matters because onCreate can finish before
        // the timer is created when the intent has no extras.
        super.onDestroy();
        mHistoryListViewPosition.clear();
        if (timerHelper != null) {
            timerHelper.stopTimer();
        }
    }

    /**
     * Moves one level up and returns true only when already at the top, which tells onBackPressed
     * to leave the screen. Unlike browseTo, it starts only the local loader for the parent and
     * sends no server request.
     */
    boolean browseBack() {

        // The current folder's loader id is computed before mCurrentPathFile changes, so the right
        // loader is destroyed below.
        int LoaderId = appendPathConnector(mCurrentPathFile.getFilePath()).toLowerCase().hashCode();
        //以下pre表示的 是可以反回的那个目录
        String preDir = getParentPath(mCurrentPathFile.getFilePath());

        boolean firstFolder = TextUtils.isEmpty(preDir);
        if (!firstFolder) {
            // The parent link set by onItemClick or folder creation is preferred; without one, the
            // parent is rebuilt from the path text with one trailing character dropped, e.g.
            // "/docs/" becomes "/docs", while "/" stays "/".
            mCurrentPathFile = mCurrentPathFile.getParent();
            if (mCurrentPathFile == null || TextUtils.isEmpty(mCurrentPathFile.getFilePath())) {
                if (preDir.length() > 1) {
                    mCurrentPathFile = new CloudFile(preDir.substring(0, preDir.length() - 1));
                } else {
                    mCurrentPathFile = new CloudFile(preDir);
                }
            }

            LoaderManager.getInstance(this).destroyLoader(LoaderId);
            // At the root, the tree label is shown directly instead of going through
            // getCurrentDirectoryName.
            if (preDir.equals("/")) {
                tvFolderPath.setText(getString(R.string.current_path, getString(R.string.tree)));
            } else {
                tvFolderPath.setText(getString(R.string.current_path, getCurrentDirectoryName()));
            }

            //设置按钮状态
            setCreateAndSelectEnable(false);
            setBottomBtnText();

            Bundle requestData = new Bundle();
            requestData.putString(DIRECTORY, preDir);
            // preDir already ends with the separator, so this id matches what onLoadFinished
            // computes for the new current folder, and a saved scroll position for it is restored
            // there.
            LoaderManager.getInstance(this).initLoader(preDir.toLowerCase().hashCode(), requestData, this);
            updateShareState(preDir);
            updateTitleState();
        } else {
            // At the top the current folder is reset to the starting one, and the caller then
            // finishes the activity.
            mCurrentPathFile = mDefaultFile;
        }
        return firstFolder;
    }

    @Override
    public void onBackPressed() {
        // An open dialog takes the back press first; navigation and leaving happen only when none
        // is showing.
        if (mDialog != null && mDialog.isShowing() && !isFinishing() && !isDestroyed()) {
            mDialog.dismiss();
            mDialog = null;
            return;
        }

        boolean firstFolder = browseBack();
        if (firstFolder) {
            super.onBackPressed();
        }
    }

    /**
     * Opens the create-folder dialog under the current folder, which is made slash-terminated
     * first.
     */
    private void onButtonCreateOkClicked() {
        String aTargetPath = mCurrentPathFile.getFilePath();
        aTargetPath = appendPathConnector(aTargetPath);
        // The helper mode follows the style: the three upload styles give 0, move gives 1, copy
        // gives 3, and any other style, including share-link, keeps -1.
        int style = -1;
        if (styleType == UPLOAD_PATH_SELECT_STYLE_A || styleType == UPLOAD_PATH_SELECT_STYLE_B || styleType == UPLOAD_PATH_SELECT_STYLE_WECHAT) {
            style = 0;
        } else if (styleType == FILE_MOVE_STYLE) {
            style = 1;
        } else if (styleType == COPY_BY_USER_STYLE) {
            style = 3;
        }

        CreateFolderHelper createFolderHelper = new CreateFolderHelper(this, mCreateDirectoryResultReceiver, aTargetPath, null, style);
        createFolderHelper.showCreateDialog(EditLoadingDialog.Type.CHECKBOX);
    }

    private void onButtonSelectPathClicked() {
        //微信备份, wifi环境下备份的, wifi环境备份确认弹出框
        doButtonSelectPathClicked();
    }

    /**
     * Returns the current folder as RESULT_OK, with the CloudFile under SELECT_PATH and the
     * SELECT_PATH string under the caller's key.
     */
    private void doButtonSelectPathClicked() {
        // For WeChat backup with backup on, no Wi-Fi and Wi-Fi-only upload set, a Wi-Fi dialog is
        // shown first; its cancel callback returns the result and finishes, while its OK callback
        // only logs.
        if (styleType == UPLOAD_PATH_SELECT_STYLE_WECHAT
                && SnsUtil.WechatSettings.isBackupEnabled(this)
                && !SnsUtil.WechatSettings.isWifiConnected(this)
                && ConfigUtils.isWifiOnlyUpload()) {
            DebugLog.d("WechatUpload", "用户设置仅Wifi环境上传下载，当前为移动网络");
            DriveContext.showWifiDialog(true,
                    new DialogCtrListener() {
                        @Override
                        public void onOkBtnClick() {
                            DebugLog.d("WechatUpload", "用户点击确认按钮");
                            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("wechat_backup_only_wifi_dialog_cancel_btn_click");
                        }

                        @Override
                        public void onCancelBtnClick() {
                            DebugLog.d("WechatUpload", "用户点击取消按钮");
                            Intent intent = new Intent();
                            intent.putExtra(SELECT_PATH, mCurrentPathFile);
                            intent.putExtra(mDataKey, SELECT_PATH);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("wechat_backup_only_wifi_dialog_setting_btn_click");
                        }
                    },
                    false);
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("wechat_backup_only_wifi_dialog_display");
        } else {
            if (styleType == UPLOAD_PATH_SELECT_STYLE_A || styleType == UPLOAD_PATH_SELECT_STYLE_B) {
                JaldevelStatisticsLog.logEvent("fileupload_change_path");
            }
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("folder_click_file_upload");
            Intent intent = new Intent();
            intent.putExtra(SELECT_PATH, mCurrentPathFile);
            intent.putExtra(mDataKey, SELECT_PATH);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    public ListViewEx getCurrentShowListView() {
        return mListView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
        String srcPath = appendPathConnector(mCurrentPathFile.getFilePath());
        DebugLog.d(TAG, "path= " + srcPath);

        if (!TextUtils.isEmpty(srcPath)) {
            int id1 = srcPath.toLowerCase().hashCode();
            pushHistoryListViewPosition(id1);
        }
        CloudFile currentFile = mCurrentPathFile;
        // Column positions 2 and 3 follow AbstractFileNetListAdapter.Query.PROJECTION; they are
        // joined as a path to form the new folder.
        String aTargetDir = cursor.getString(2);
        String filename = cursor.getString(3);

        aTargetDir = FileNameUtils.joinPath(aTargetDir, filename);
        mCurrentPathFile = new CloudFile(aTargetDir);
        mCurrentPathFile.filename = filename;

        //读取文件属性
        int propertyColumn = cursor.getColumnIndex("file_property");
        // The check is greater than zero, so both a missing column (-1) and column 0 leave the
        // property unset.
        if (propertyColumn > 0) {
            mCurrentPathFile.property = cursor.getInt(propertyColumn);
        }

        // The parent link lets browseBack return to this exact CloudFile instead of rebuilding one
        // from the path text.
        mCurrentPathFile.setParent(currentFile);
        browseTo(mCurrentPathFile);
    }

    /**
     * Hides both the list and the empty view while a folder loads.
     */
    public void displayBusy() {
        mEmptyView.setVisibility(View.GONE);
        getCurrentShowListView().setVisibility(View.GONE);
    }

    public void displayView() {
        DebugLog.i(TAG, "refreshAdapterStatus" + ".mListAdapter.getCount:" + mListAdapter.getCount());
        // With no rows the empty view switches to its no-data text; the list is made visible in
        // both cases so setEmptyView can show that view.
        if (mListAdapter.isEmpty()) {
            mEmptyView.setLoadNoData(R.string.no_content_can_be_shown);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }

        getCurrentShowListView().setVisibility(View.VISIBLE);
    }

    /**
     * Adds one trailing separator when missing; null and already-terminated paths are returned
     * unchanged, e.g. "/docs" becomes "/docs/".
     */
    private String appendPathConnector(String path) {
        return path != null && !path.endsWith(AndroidFileUtils.FileNameUtils.PATH_SEPARATOR)
                ? path + AndroidFileUtils.FileNameUtils.PATH_SEPARATOR : path;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_select:
                onButtonSelectPathClicked();
                break;
            case R.id.button_new_folder:
                onButtonCreateOkClicked();
                break;
        }
    }

    /**
     * Returns null for "/" to mean the top; otherwise drops one trailing separator and cuts after
     * the last one, keeping it. For example, "/docs/photos/" gives "/docs/", "/docs" gives "/",
     * and text with no separator is returned unchanged.
     */
    private String getParentPath(String aTargetDir) {
        if (aTargetDir.equalsIgnoreCase("/")) {
            return null;
        }
        if (aTargetDir.endsWith(AndroidFileUtils.FileNameUtils.PATH_SEPARATOR)) {
            aTargetDir = aTargetDir.substring(0, aTargetDir.length() - 1);
        }

        int i = aTargetDir.lastIndexOf(AndroidFileUtils.FileNameUtils.PATH_SEPARATOR);
        if (i != -1) {
            aTargetDir = aTargetDir.substring(0, i + 1);
        }
        return aTargetDir;
    }

    @Override
    public void onCloudFolderItemClick(CloudFile cloudFile) {
        mCurrentPathFile = cloudFile;
        browseTo(cloudFile);
        String path = cloudFile.getFilePath();
        updateShareState(path);
    }

    private void updateShareState(String path) {
    }

    // 目前进入了安全箱目录
    private void folderClickedInSafeBox(CloudFile cloudFile) {
        String cloudPath = cloudFile.getFilePath();
        if (!cloudPath.endsWith(AndroidFileUtils.FileNameUtils.PATH_SEPARATOR)) {
            cloudPath = cloudPath + AndroidFileUtils.FileNameUtils.PATH_SEPARATOR;
        }
        mListView.setVisibility(View.VISIBLE);
        tvFolderPath.setText(getString(R.string.current_path, getCurrentDirectoryName()));
        displayBusy();
        setCreateAndSelectEnable(false);
        mIsServerLoadFinish = true;
        //注意，由于又读库，确需设置为false
        mIsLocalLoadFinish = false;
        Bundle requestData = new Bundle();
        requestData.putString(DIRECTORY, cloudPath);
        int targetPathHash = cloudPath.toLowerCase().hashCode();
        LoaderManager.getInstance(this).initLoader(targetPathHash, requestData, this);
        setBottomBtnText();

    }

    private void sendPageListRequest(String pathName) {
        // The listing arrives through mGetDirectoryFileListResultReceiver, which marks the server
        // side done.
        CloudFileService.requestPageList(getApplicationContext(), mGetDirectoryFileListResultReceiver, pathName, true);
    }

    /**
     * 网络请求返回结果的服务
     */
    private static class GetDirectoryFileListResultReceiver extends BaseResultReceiver<SelectFolderActivity> {

        /**
         * Success and failure both mark the server side done and call requestEnd when the local
         * load has finished, so a failed request still unlocks the list; failures are then passed
         * to the base class.
         */
        @SuppressWarnings("SameParameterValue")
        GetDirectoryFileListResultReceiver(SelectFolderActivity activity, Handler handler, ActivityResultReceiver resultView) {
            super(activity, handler, resultView);
        }

        @Override
        protected void onSuccess(SelectFolderActivity mActivity, Bundle resultData) {
            super.onSuccess(mActivity, resultData);
            mActivity.mIsServerLoadFinish = true;
            if (mActivity.mIsLocalLoadFinish) {
                mActivity.requestEnd();
            }
        }

        @Override
        protected boolean onFailed(SelectFolderActivity mActivity, ErrorType errorType, int responseCode, Bundle resultData) {
            mActivity.mIsServerLoadFinish = true;
            if (mActivity.mIsLocalLoadFinish) {
                mActivity.requestEnd();
            }
            return super.onFailed(mActivity, errorType, responseCode, resultData);
        }

    }

    /**
     * Ends the loading state: shows the list or the no-data view and turns the buttons back on.
     */
    private void requestEnd() {
        displayView();
        setCreateAndSelectEnable(true);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        String currentPath = args.getString(DIRECTORY);
        DebugLog.i(TAG, "onCreateLoader currentPath:" + currentPath);
        if (currentPath.length() > 1 && currentPath.endsWith(AndroidFileUtils.FileNameUtils.PATH_SEPARATOR)) {
            currentPath.substring(0, currentPath.length() - 1);
        }
        AccountManager.AccountSession.getUid();

        CursorLoader loader = new CursorLoader2(
                getApplicationContext(),
                CloudFileContract.CloudFileUriBuilder.buildDirectoryUri(currentPath, AccountManager.AccountSession.getUid()),
                AbstractFileNetListAdapter.Query.PROJECTION,
                null,
                null,
                new SortRule().getSortOrder()

        );
        // 15000 / 30 = 500 ms, so database changes reach onLoadFinished at most about twice a
        // second.
        loader.setUpdateThrottle(delay / 30);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();
        int count = data == null ? 0 : data.getCount();

        if (this.mCurrentPathFile == null) {
            return;
        }
        mIsLocalLoadFinish = true;

        String aTargetPath = appendPathConnector(this.mCurrentPathFile.getFilePath());
        int targetPathHash = aTargetPath.toLowerCase().hashCode();
        if (id == targetPathHash) {

            mListAdapter.swapCursor(data);

            if (count == 0) {
                if (mIsServerLoadFinish) {
                    DebugLog.d(TAG, "refreshAdapterStatus refreshAdapter empty");
                    requestEnd();
                }
            } else {
                DebugLog.d(TAG, "refreshAdapterStatus refreshAdapter list");
                requestEnd();
            }

            DebugLog.i(TAG, "onLoadFinished loader " + id + " getCount:" + count);
            // A saved position is removed once used, so later reloads of the same folder do not
            // jump back; without one, a newly shown folder scrolls to the top, while a reload of
            // the folder already shown keeps its position.
            Pair<Integer, Integer> pair = mHistoryListViewPosition.get(id);
            if (pair != null) {
                mHistoryListViewPosition.remove(id);
                mListView.setSelectionFromTop(pair.first, pair.second);
            } else if (mLastLoaderId != id) {
                mListView.setSelection(0);
            }
            mLastLoaderId = id;
        }
        DebugLog.i(TAG, "id , aTargetDir.toLowerCase().hashCode() " + id + "," + targetPathHash + ", aTargetDir:"
                + aTargetPath + " " + mHistoryListViewPosition);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        DebugLog.i(TAG, "onLoaderReset loader:" + loader.getId());
        // Drops the adapter's cursor so it holds no reference to data from a reset loader.
        mListAdapter.swapCursor(null);
    }

    /**
     * 外部调用时通过此方法布设相关参数
     *
     * @param style 样式设置，取值见各 *_STYLE 常量
     */
    public static void startActivityForResult(Activity activity, CloudFile filePath, int style, int requestCode, String data_key) {
        Intent intent = getIntentForResult(activity, filePath, style, data_key);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * An empty data_key is left out of the extras, so the activity's mDataKey stays null.
     */
    public static Intent getIntentForResult(Context activity, CloudFile filePath, int style, String data_key) {
        Intent intent = new Intent(activity, SelectFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(SELECT_PATH, filePath);
        bundle.putInt(STYLE_TYPE, style);
        if (!TextUtils.isEmpty(data_key)) {
            bundle.putString(DATA_KEY, data_key);
        }
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void onBackButtonClicked() {
        // The title back button follows the same path as the system back key, including dialog
        // dismissal and stepping up a level.
        onBackPressed();
    }

    @Override
    public void onRightButtonClicked(View view) {
        // Closing from the title bar finishes without setResult, so the caller receives
        // RESULT_CANCELED.
        finish();
    }


    /**
     * 网络请求返回结果的服务
     */
    private static class CreateDirectoryResultReceiver extends BaseResultReceiver<SelectFolderActivity> {

        CreateDirectoryResultReceiver(SelectFolderActivity activity, Handler handler, ActivityResultReceiver mCreateDirectoryView) {
            super(activity, handler, mCreateDirectoryView);
        }

        /**
         * After a folder is created, the screen opens it with browseTo and starts the 15 second
         * diff timer.
         */
        @Override
        protected void onSuccess(SelectFolderActivity activity, Bundle resultData) {
            super.onSuccess(activity, resultData);
            // The new folder's path comes from the "com.jaldevel.drive.RESULT" extra. Its parent is
            // the folder it was created in, so back returns there.
            CloudFile old = activity.mCurrentPathFile;
            activity.mCurrentPathFile = new CloudFile(resultData.getString("com.jaldevel.drive.RESULT"));
            activity.mCurrentPathFile.setParent(old);
            activity.browseTo(activity.mCurrentPathFile);
            activity.timerHelper.startTimer();
        }
    }

    private class CreateDirectoryErrorView extends ActivityResultReceiver {

        private CreateDirectoryErrorView(Activity activity) {
            super(activity);
        }

        @Override
        protected void dismissDialog() {
            // Closes mDialog only while it is showing and the activity is alive, then clears the
            // reference.
            if (mDialog != null && mDialog.isShowing() && !isFinishing() && !isDestroyed()) {
                mDialog.dismiss();
                mDialog = null;
            }
        }

        @Override
        protected void onError(Bundle resultData) {
            super.onError(resultData);
            dismissDialog();
            Activity activity = getActivity();
            if (activity != null) {
                ToastUtils.showToast(activity, R.string.create_folder_error);
            }
        }

        @Override
        protected String getErrorMessage(ErrorType errorType, int resultCode, Bundle resultData, Activity activity) {
            // Every error type gets the same string resource.
            return activity.getString(2132279931);
        }
    }


    /**
     * Stores the first visible row and its pixel top, which is negative when the row is partly
     * scrolled off. For example, row 12 with top -30 is stored as (12, -30), and
     * setSelectionFromTop in onLoadFinished puts row 12 back 30 px above the list top.
     */
    private void pushHistoryListViewPosition(int id) {
        DebugLog.d(TAG, "pushHistoryListViewPosition " + id);
        int index = mListView.getFirstVisiblePosition();
        View v = mListView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        mHistoryListViewPosition.put(id, new Pair<>(index, top));
    }
}
