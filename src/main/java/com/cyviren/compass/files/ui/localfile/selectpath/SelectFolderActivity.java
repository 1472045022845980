/*
 * Lets the user browse cloud folders in a bottom-anchored window and returns the chosen folder as
 * a CloudFile through setResult. Each directory is shown in two ways at once: a database cursor
 * loader gives the cached listing, and a server listing request refreshes it. The flags
 * mIsLocalLoadFinish and mIsServerLoadFinish decide when the busy state ends and the buttons are
 * enabled. Loader ids and saved scroll positions share one key, the hash of the lowercased
 * directory path with a trailing separator, so navigation, loading and scroll restoring must all
 * build paths the same way. A diff runs once at creation and, after a folder is created, every 15
 * seconds until destroy.
 */
package com.cyviren.compass.files.ui.localfile.selectpath;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.architecture.db.DbCursorLoader;
import com.jaldevel.drive.kernel.locale.LocaleUtils;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.torsavio.united.core.os.ContextUtils;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.base.utils.WifiOnlySetting;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.files.ui.QuotaProgressBarFragment;
import com.cyviren.compass.files.ui.cloudfile.presenter.CreateFolderHelper;
import com.cyviren.compass.files.ui.localfile.baseui.AbstractFileNetListAdapter;
import com.cyviren.compass.files.ui.widget.FSFolderPathLayout;
import com.cyviren.compass.sns.util.NotificationHelper.SnsNetworkChecker;
import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.transfer.transmitter.timer.TimerCallback;
import com.cyviren.compass.transfer.transmitter.timer.TimerHelper;
import com.cyviren.compass.ui.manager.DialogCtrListener;
import com.cyviren.compass.ui.widget.EditLoadingDialog;
import com.cyviren.compass.ui.widget.EmptyView;
import com.cyviren.compass.ui.widget.ListViewEx;
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar;
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener;
import com.cyviren.compass.util.FilePathUtil;
import com.cyviren.compass.util.receiver.ActivityResultReceiver;
import com.cyviren.compass.util.receiver.BaseResultReceiver;
import com.cyviren.compass.util.receiver.ErrorType;

import java.text.SimpleDateFormat;
import java.util.Date;

import cloudfile.sort.CloudFileSortHelper;
import com.jaldevel.drive.files.diff.helper.FileDiffHelper;
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

/**
 * Receives every UI and loader callback itself: list row clicks open a child folder, button clicks
 * select or create, path-bar clicks jump to a folder, the title bar closes or goes back, and
 * cursor loads fill the adapter.
 */
public class SelectFolderActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener,
        FSFolderPathLayout.CloudFolderItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, ICommonTitleBarClickListener {

    /**
     * @Fields SELECT_PATH : 选中的路径
     */
    public static final String SELECT_PATH = "SELECT_PATH";
    public static final String SELECTED_PATH = "selectedPath";
    public static final String UPLOAD_ALL_VIDEO_COUNT = "upload_all_video_count";
    public static final String UPLOAD_ALL_VIDEO_OVER_SIZE_COUNT = "upload_all_video_over_size_count";
    /**
     * @Fields PATH_CHANGED : 是否改变了路径
     */
    public static final String PATH_CHANGED = "PATH_CHANGED";
    /**
     * @Fields STYLE_TYPE : 页面样式
     */
    public static final String STYLE_TYPE = "STYLE_TYPE";
    /**
     * Style values are read from the STYLE_TYPE extra. They choose the title text, the
     * select-button label, the category passed when creating a folder, and whether the quota bar
     * is shown. Unknown values fall back to the UPLOAD_PATH_SELECT_STYLE_A behaviour in each
     * branch.
     */
    public static final int UPLOAD_PATH_SELECT_STYLE_A = 100;

    public static final int UPLOAD_PATH_SELECT_STYLE_B = 101;

    public static final int FILE_MOVE_STYLE = 102;

    public static final int COPY_BY_USER_STYLE = 103;

    public static final int UPLOAD_PATH_SELECT_STYLE_WECHAT = 104;

    /**
     * SHARELINK style shows the quota fragment and uses its own enter and exit animations. Its
     * back arrow shows only below root, and its new-folder button tracks the load state while
     * title-bar select stays enabled.
     */
    public static final int SHARELINK_PATH_SELECT_STYLE = 105;
    /**
     * Key in the loader argument bundle that carries the directory to query; onCreateLoader reads
     * it back.
     */
    private static final String DIRECTORY = "DIRECTORY";
    private static final String TAG = "SelectFolderActivity";
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd  hh:mm:ss");
    public static final String DATA_KEY = "data_key";
    private final int delay = 15 * 1000;
    /**
     * Id of the loader whose cursor was last shown. A reload of the same directory keeps the
     * scroll position, and only a switch to another id jumps to the top.
     */
    private int mLastLoaderId = 0;
    /**
     * Maps a directory's loader id to (first visible row, top pixel offset), saved when a child
     * folder is opened. Each entry is removed the first time it is restored.
     */
    private final SparseArray<Pair<Integer, Integer>> mHistoryListViewPosition = new SparseArray<>();
    final ActivityResultReceiver mGetDirectoryFileListResultView = new ActivityResultReceiver.DefaultResultView(this);

    /**
     * Server listing callbacks: both success and failure mark the server side done; see the nested
     * class.
     */
    final GetDirectoryFileListResultReceiver mGetDirectoryFileListResultReceiver = new
            GetDirectoryFileListResultReceiver(this, new Handler(), mGetDirectoryFileListResultView);

    final DiffResultView mDiffResultView = new DiffResultView(this);
    /**
     * Diff callbacks; a successful diff ends the busy state no matter which load flags are set.
     */
    final DiffResultReceiver mDiffResultReceiver = new DiffResultReceiver(this, new Handler(), this.beginTime,
            mDiffResultView);

    final CreateDirectoryView mCreateDirectoryView = new CreateDirectoryView(this);
    /**
     * Folder-creation callbacks; on success the page moves into the new folder and starts the
     * periodic diff.
     */
    final CreateDirectoryResultReceiver mCreateDirectoryResultReceiver = new
            CreateDirectoryResultReceiver(this, new Handler(), mCreateDirectoryView);

    private ListViewEx mListView;
    private int styleType = UPLOAD_PATH_SELECT_STYLE_A;
    private GeneralTitleBar mTitleManager;
    /**
     * Folder the page opened with. browseBack restores it when back is pressed at root, just
     * before the activity closes.
     */
    private CloudFile mDefaultFile;
    private EmptyView mEmptyView;
    private Button mButtonSelect;
    private Button mButtonNewFolder;
    private TextView tvFolderPath;
    private boolean mHasAddHeader = false;
    private AbstractFileNetListAdapter mListAdapter;
    /**
     * Directory now shown. Its parent chain, set when moving down, is what browseBack walks up; it
     * starts as root.
     */
    private CloudFile mCurrentPathFile = new CloudFile("/");
    /**
     * Set by onLoadFinished, cleared by browseTo. With mIsServerLoadFinish it gates requestEnd
     * when the local cursor is empty.
     */
    private boolean mIsLocalLoadFinish;
    private boolean mIsServerLoadFinish;
    private String mDataKey;
    private FrameLayout mQuotaLayout;
    private TimerHelper timerHelper;
    private long beginTime;

    private Dialog mDialog = null;

    /**
     * Builds the launch intent. An empty or null dataKey is not stored, so mDataKey is null in the
     * launched activity.
     */
    public static Intent getIntentForResult(Context context, CloudFile filePath, int styleType, String dataKey) {
        Intent intent = new Intent(context, SelectFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(SELECT_PATH, filePath);
        bundle.putInt(STYLE_TYPE, styleType);
        if (!TextUtils.isEmpty(dataKey)) {
            bundle.putString(DATA_KEY, dataKey);
        }
        intent.putExtras(bundle);

        return intent;
    }

    public static void startActivityForResult(Activity context, CloudFile filePath, int styleType, int requestCode,
            String dataKey) {
        context.startActivityForResult(getIntentForResult(context, filePath, styleType, dataKey), requestCode);
    }

    /**
     * Adds a trailing separator unless one is already there: "/docs" becomes "/docs/" and "/"
     * stays "/". Null is returned unchanged. This is the form used to compute loader ids
     * elsewhere.
     */
    private String appendPathConnector(String path) {
        if (path != null && !path.endsWith(PathUtils.SEPARATOR)) {
            return path + PathUtils.SEPARATOR;
        } else {
            return path;
        }
    }

    @Override
    protected void initView() {
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    /**
     * The whole setup runs inside try/catch and hands any Throwable to GaeaExceptionCatcher, so a
     * failure leaves a partly built screen instead of a crash.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // Makes the activity a bottom sheet: full screen width, height of screen minus 48dp,
            // anchored to the bottom.
            Window window = getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.getAttributes().width = DeviceInfoUtils.getScreenWidth();
                window.getAttributes().height = DeviceInfoUtils.getScreenHeight()
                        - ContextUtils.dpToPx(this, 48f);
                overridePendingTransition(R.anim.activity_bottom_enter_anim, R.anim.activity_no_anim);
            }
            setContentView(R.layout.create_folder_activity);

            // Without extras there is no path or style to work with, so the activity closes at
            // once.
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                finish();
                return;
            }
            CloudFile filePath = extras.getParcelable(SELECT_PATH);
            mDataKey = extras.getString(DATA_KEY);
            // A missing or empty path starts at root.
            if (filePath == null || TextUtils.isEmpty(filePath.getFilePath())) {
                filePath = new CloudFile("/");
            }

            if (mTitleManager == null) {
                mTitleManager = new GeneralTitleBar(SelectFolderActivity.this);
            }
            mTitleManager.setBackgroundRes(R.drawable.shape_rect_fff_lrt15);
            mTitleManager.setClickListener(SelectFolderActivity.this);

            tvFolderPath = (TextView) findViewById(R.id.tv_folder_path);
            mListView = findViewById(android.R.id.list);
            mEmptyView = findViewById(R.id.empty_view);
            mQuotaLayout = findViewById(R.id.rl_quota);

            // The empty view stays hidden until a load finishes; displayView decides whether to
            // show it.
            mEmptyView.setEmptyText(2132280527);
            mEmptyView.setBackgroundResource(R.color.transparent);
            mEmptyView.setVisibility(View.GONE);

            mListView.setEmptyView(mEmptyView);
            mListView.setOnItemClickListener(this);

            mButtonSelect = findViewById(R.id.button_select);
            mButtonSelect.setOnClickListener(this);

            mButtonNewFolder = findViewById(R.id.button_new_folder);
            mButtonNewFolder.setOnClickListener(this);

            // The path is reset to root when it matches the root display-name string
            // (case-insensitive) or does not start with the separator. For example, "docs" becomes
            // "/".
            if (getString(2132279760).equalsIgnoreCase(filePath.getFilePath())) {
                filePath = new CloudFile("/");
            } else {
                if (!filePath.getFilePath().startsWith(PathUtils.SEPARATOR)) {
                    filePath = new CloudFile("/"); // 设置默认选择为/
                }
            }
            // styleType must be set before initQuotaStyle, initTitleStyle and browseTo, since all
            // three branch on it.
            styleType = extras.getInt(STYLE_TYPE, UPLOAD_PATH_SELECT_STYLE_A);
            initQuotaStyle();

            initTitleStyle(); //必须放在判断结束之后
            mListAdapter = new AbstractFileNetListAdapter(getApplicationContext());

            mListView.setAdapter(mListAdapter);
            mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

            // The default and current folder start as the same object; browseBack relies on
            // mDefaultFile for the root case.
            mDefaultFile = filePath;
            mCurrentPathFile = filePath;

            browseTo(filePath);

            // The timer is only created here; CreateDirectoryResultReceiver starts it and
            // onDestroy stops it. Each tick runs diff().
            timerHelper = new TimerHelper(15000L, new TimerCallback() {
                @Override
                public void onTick() {
                    diff();
                }
            });
            // One immediate diff so the cached data is checked against the server when the page
            // opens.
            diff();
            if (styleType == SHARELINK_PATH_SELECT_STYLE) {
                overridePendingTransition(R.anim.activity_bottom_enter_anim, 0);
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    /**
     * Only the SHARELINK style shows the quota bar. commitNowAllowingStateLoss attaches the
     * fragment synchronously and does not throw if the state was already saved.
     */
    private void initQuotaStyle() {
        if (styleType == SHARELINK_PATH_SELECT_STYLE) {
            mQuotaLayout.setVisibility(View.VISIBLE);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.rl_quota, new QuotaProgressBarFragment());
            transaction.commitNowAllowingStateLoss();
        }
    }

    /**
     * In right-to-left locales, the title view gets a fixed 100dp width when it sits in a
     * RelativeLayout. The title text then depends on the style, and the left icon is always the
     * close icon.
     */
    private void initTitleStyle() {
        if (LocaleUtils.isRtl()) {
            TextView titleView = mTitleManager.getTitleView();
            ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
            if (layoutParams != null && layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                params.width = DeviceInfoUtils.dip2px(this, 100f);
                titleView.setLayoutParams(params);
            }
        }

        if (styleType == FILE_MOVE_STYLE) {
            mTitleManager.setTitleRes(2132282240);
            mTitleManager.setBackVisible(false);
        } else if (styleType == COPY_BY_USER_STYLE) {
            mTitleManager.setTitleRes(2132279944);
        } else if (styleType == SHARELINK_PATH_SELECT_STYLE) {
            mTitleManager.setBackVisible(false);
            mTitleManager.setTitleRes(2132279944);
        } else {
            mTitleManager.setTitleRes(2132282247);
        }
        mTitleManager.setLeftIconRes(R.drawable.common_titlebar_btn_close);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            super.onPostCreate(savedInstanceState);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    private void updateShareState(@NonNull String targetDir) {
    }

    /**
     * For SHARELINK, the back arrow is hidden at root: getParentPath returns null for "/", and
     * TextUtils.isEmpty treats null as empty.
     */
    private void updateTitleState() {
        if (styleType == SHARELINK_PATH_SELECT_STYLE) {
            mTitleManager.setNavigationVisible(true);
            boolean isRoot = TextUtils.isEmpty(getParentPath(mCurrentPathFile.getFilePath()));
            mTitleManager.setBackVisible(!isRoot);
        } else {
            mTitleManager.setNavigationVisible(true);
        }
    }

    /**
     * 浏览至指定路径
     *
     * @param Path
     */
    private void browseTo(CloudFile Path) {
        String targetDir = Path.getFilePath();
        if (!targetDir.endsWith(PathUtils.SEPARATOR)) {
            targetDir += PathUtils.SEPARATOR;
        }
        mListView.setVisibility(View.VISIBLE);
        tvFolderPath.setText(getString(2132282237, getCurrentDirectoryName()));
        displayBusy();
        mEmptyView.setLoading(2132280841);
        setCreateAndSelectEnable(false);
        mIsServerLoadFinish = false;
        mIsLocalLoadFinish = false;

        Bundle bundle = new Bundle(1);
        bundle.putString(DIRECTORY, targetDir);
        // Loader id example: "/Docs" becomes "/Docs/", then "/docs/", whose hashCode is the id.
        // The lowercasing means "/Docs/" and "/docs/" share a loader. initLoader reuses an
        // existing loader with this id and its last data.
        int id = targetDir.toLowerCase().hashCode();
        LoaderManager.getInstance(this).initLoader(id, bundle, this);
        updateTitleState();
        beginTime = System.currentTimeMillis();
        // When isDiffInProgress is true, the running diff's receiver calls requestEnd when it
        // succeeds.
        if (!FileDiffHelper.isDiffInProgress()) {
            sendPageListRequest(targetDir);
        } else {
            mIsServerLoadFinish = true;
            if (mIsLocalLoadFinish) {
                requestEnd();
            }
        }
        setBottomBtnText();
    }

    private void diff() {
        CloudFileTaskLauncher.startDiffNoFrequencyCtrl(getApplicationContext(), mDiffResultReceiver);
    }

    private void sendPageListRequest(String targetDir) {
        CloudFileTaskLauncher.startGetDirectoryFileList(getApplicationContext(), mGetDirectoryFileListResultReceiver,
                targetDir, true);
    }

    /**
     * Parent path with a trailing separator. "/" gives null. "/a/b/" is trimmed to "/a/b", and the
     * last separator at index 2 gives "/a/". "/a" gives "/". A string with no separator is
     * returned as is.
     */
    private String getParentPath(String file) {
        String parent = "";
        if (file.equalsIgnoreCase("/")) {
            return null;
        }
        if (file.endsWith(PathUtils.SEPARATOR)) {
            file = file.substring(0, file.length() - 1);
        }
        int lastIndex = file.lastIndexOf(PathUtils.SEPARATOR);
        if (lastIndex != -1) {
            parent = file.substring(0, lastIndex + 1);
        } else {
            parent = file;
        }
        return parent;
    }

    /**
     * 返回当前选中的路径
     */
    private void doButtonSelectPathClicked() {
        if (styleType == UPLOAD_PATH_SELECT_STYLE_WECHAT
                && SnsNetworkChecker.isNetworkAvailable(this) && !SnsNetworkChecker.isWifiConnected(this)
                && WifiOnlySetting.isWifiOnly()) {
            DriveContext.showWifiDialog(true, new DialogCtrListener() {
                @Override
                public void onOkBtnClick() {
                    StatisticsLogForMutilFields.getInstance().updateCount("wechat_backup_only_wifi_dialog_cancel_btn_click");

                }

                @Override
                public void onCancelBtnClick() {
                    Intent intent = new Intent();
                    intent.putExtra(SelectFolderActivity.SELECT_PATH, mCurrentPathFile);
                    // The result carries the folder under SELECT_PATH and, under the caller's data
                    // key, the SELECT_PATH string.
                    intent.putExtra(mDataKey, SelectFolderActivity.SELECT_PATH);
                    setResult(RESULT_OK, intent);
                    finish();
                    StatisticsLogForMutilFields.getInstance().updateCount("wechat_backup_only_wifi_dialog_setting_btn_click");
                }
            }, false);
            StatisticsLogForMutilFields.getInstance().updateCount("wechat_backup_only_wifi_dialog_display");
            return;
        }

        // Both upload styles also count the path change in the single-field statistics log.
        if (styleType == UPLOAD_PATH_SELECT_STYLE_A || styleType == UPLOAD_PATH_SELECT_STYLE_B) {
            StatisticsLog.updateCount("fileupload_change_path");
        }

        StatisticsLogForMutilFields.getInstance().updateCount("folder_click_file_upload");

        Intent intent = new Intent();
        intent.putExtra(SelectFolderActivity.SELECT_PATH, mCurrentPathFile);
        intent.putExtra(mDataKey, SelectFolderActivity.SELECT_PATH);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Display name for the current folder. "/apps" and "/apps/album", with or without a trailing
     * separator, get fixed names, as does any path containing "/_pcs_.safebox". Root gets the root
     * name. Any other path gets its last segment: "/a/b/" gives "b".
     */
    private String getCurrentDirectoryName() {
        String parent = mCurrentPathFile.getFilePath();

        if ("/apps".equals(parent) || parent.equalsIgnoreCase("/apps" + PathUtils.SEPARATOR)) {
            return getResources().getString(2132281027);
        }
        if ("/apps/album".equals(parent)
                || parent.equalsIgnoreCase("/apps/album" + PathUtils.SEPARATOR)) {
            return getResources().getString(2132281026);
        }
        if (parent.contains("/_pcs_.safebox")) {
            return getResources().getString(2132282124);
        }
        String folderName;
        if (parent.equalsIgnoreCase("/")) {
            folderName = getString(2132279760);
        } else {
            if (parent.endsWith(PathUtils.SEPARATOR)) {
                parent = parent.substring(0, parent.length() - 1);
            }
            folderName = parent;
            int lastIndex = parent.lastIndexOf(PathUtils.SEPARATOR);
            if (lastIndex != -1) {
                folderName = folderName.substring(lastIndex + 1,
                        folderName.length());
            }
        }
        return folderName;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        Cursor cursor = (Cursor) parent.getAdapter().getItem(i);
        String path = appendPathConnector(mCurrentPathFile.getFilePath());
        if (!TextUtils.isEmpty(path)) {
            pushHistoryListViewPosition(path.toLowerCase().hashCode());
        }

        CloudFile parent2 = mCurrentPathFile;
        // Cursor columns 2 and 3 follow the PROJECTION order in AbstractFileNetListAdapter.Query,
        // and concatPath joins them into the child's full path.
        String parentDir = cursor.getString(2);
        String fileName = cursor.getString(3);

        String path2 = FilePathUtil.concatPath(parentDir, fileName);
        mCurrentPathFile = new CloudFile(path2);
        mCurrentPathFile.filename = fileName;
        /* 设置属性 */
        int index = cursor.getColumnIndex("file_property");
        // getColumnIndex gives -1 when the column is missing, so the property is only copied when
        // the column exists at an index above 0.
        if (index > 0) {
            mCurrentPathFile.property = cursor.getInt(index);
        }

        // The parent link lets browseBack return to this exact CloudFile instead of rebuilding one
        // from the path string.
        mCurrentPathFile.setParent(parent2);
        browseTo(mCurrentPathFile);
    }

    private void onButtonSelectPathClicked() {
        doButtonSelectPathClicked();
    }

    /**
     * Dispatches the two bottom buttons: select returns the current folder, new-folder opens the
     * create dialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_select) {
            onButtonSelectPathClicked();

        } else if (id == R.id.button_new_folder) {
            onButtonCreateOkClicked();

        }

    }

    @Override
    public void onBackButtonClicked() {
        onBackPressed();
    }

    /**
     * Back first closes an open dialog, checking first that the activity is not finishing or
     * destroyed. Otherwise it moves up one folder, and the activity only closes when browseBack
     * reports it was already at root.
     */
    @Override
    public void onBackPressed() {
        /***
         * 添加检测是否显示
         */
        if (mDialog != null
                && mDialog.isShowing()
                && !isFinishing()
                && !isDestroyed()) {
            // dismiss前要检测下activity的状态
            mDialog.dismiss();
            mDialog = null;
            return;
        }

        if (browseBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRightButtonClicked(View view) {
        finish();
    }

    /**
     * Moves to the parent folder and returns false, or returns true at root. The id is computed
     * from the child before moving, so the child's loader can be destroyed; reopening that child
     * later builds a new loader. The parent's loader is reused if it exists, so its cached cursor
     * comes back quickly and onLoadFinished restores the saved scroll position. No server request
     * is sent on the way back.
     */
    boolean browseBack() {
        boolean isRoot;
        int id = appendPathConnector(mCurrentPathFile.getFilePath()).toLowerCase().hashCode();

        String parentPath = getParentPath(mCurrentPathFile.getFilePath());
        isRoot = TextUtils.isEmpty(parentPath);
        if (!isRoot) {
            mCurrentPathFile = mCurrentPathFile.getParent();
            // With no parent link, a CloudFile is built from the path without its trailing
            // separator. For "/a/b", parentPath "/a/" gives "/a". For "/x", parentPath "/" has
            // length 1 and is kept as "/".
            if (mCurrentPathFile == null || TextUtils.isEmpty(mCurrentPathFile.getFilePath())) {
                if (parentPath.length() > 1) {
                    mCurrentPathFile = new CloudFile(parentPath.substring(0, parentPath.length() - 1));
                } else {
                    mCurrentPathFile = new CloudFile(parentPath);
                }
            }
            LoaderManager.getInstance(this).destroyLoader(id);
            if (parentPath.equals("/")) {
                tvFolderPath.setText(getString(2132282237, getString(2132279760)));
            } else {
                tvFolderPath.setText(getString(2132282237, getCurrentDirectoryName()));
            }
            setCreateAndSelectEnable(false);
            setBottomBtnText();

            Bundle bundle = new Bundle();
            bundle.putString(DIRECTORY, parentPath);
            // parentPath already ends with a separator, so this id matches what onLoadFinished
            // computes through appendPathConnector.
            LoaderManager.getInstance(this).initLoader(parentPath.toLowerCase().hashCode(), bundle, this);
            updateShareState(parentPath);
            updateTitleState();
        } else {
            // At root, the folder the page opened with is restored before the activity closes.
            mCurrentPathFile = mDefaultFile;
        }
        return isRoot;
    }

    /**
     * Path-bar click: jumps straight to the given folder, keeping whatever parent chain that
     * CloudFile carries.
     */
    @Override
    public void onCloudFolderItemClick(CloudFile path) {
        mCurrentPathFile = path;
        browseTo(mCurrentPathFile);
        updateShareState(mCurrentPathFile.getFilePath());
    }

    /**
     * Builds a database cursor loader for the directory's files. The URI depends on the path and
     * the account's secret key, the columns come from the adapter's projection, and the order
     * comes from CloudFileSortHelper.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        String currentPath = bundle.getString(DIRECTORY);
        if (currentPath.length() > 1 && currentPath.endsWith(PathUtils.SEPARATOR)) {
            currentPath.substring(0, currentPath.length() - 1);
        }

        Account.INSTANCE.getSecretKey();
        CloudFileSortHelper cloudFileSortHelper = new CloudFileSortHelper();
        AsyncTaskLoader<Cursor> mLoader = new DbCursorLoader(getApplicationContext(),
                CloudFileContract.FilesContract.getDirectoryFilesUri(currentPath,
                        Account.INSTANCE.getSecretKey()),
                AbstractFileNetListAdapter.Query.PROJECTION, null, null, cloudFileSortHelper.getSortOrder());
        // Content changes are delivered at most once every 500 ms, which limits re-swaps while a
        // sync writes many rows.
        mLoader.setUpdateThrottle(500L);
        return mLoader;
    }

    /**
     * Cursors from loaders that do not match the current directory are ignored. That covers
     * results from a folder the user has already left. A non-empty cursor ends the busy state at
     * once. An empty one waits for the server side, since the cache may not be filled yet.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int id = loader.getId();
        int size = cursor == null ? 0 : cursor.getCount();

        if (mCurrentPathFile == null) {
            return;
        }
        mIsLocalLoadFinish = true;
        String currentDir = appendPathConnector(mCurrentPathFile.getFilePath());

        // Example: current "/a/b" gives "/a/b/", then "/a/b/", whose lowercase hash must equal the
        // loader id, as browseTo and browseBack build it.
        if (id == currentDir.toLowerCase().hashCode()) {
            mListAdapter.swapCursor(cursor);
            // Empty and the server still pending: the page stays busy until the server receiver or
            // a diff calls requestEnd.
            if (size == 0) {
                if (mIsServerLoadFinish) {
                    requestEnd();
                }
            } else {
                requestEnd();
            }

            // A saved position is used once and removed; without one, a new directory scrolls to
            // the top while a reload of the same one keeps the position.
            Pair<Integer, Integer> pair = mHistoryListViewPosition.get(id);
            if (pair != null) {
                mHistoryListViewPosition.remove(id);
                mListView.setSelectionFromTop(pair.first, pair.second);
            } else {
                if (mLastLoaderId != id) {
                    mListView.setSelection(0);
                }
            }
            mLastLoaderId = id;
        }
    }

    /**
     * Releases the adapter's cursor when the loader's data goes away.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mListAdapter.swapCursor(null);
    }

    /**
     * Opens the create-folder dialog for the current directory, which has a trailing separator
     * added. The category is 0 for the upload styles, 1 for move and 3 for copy. Any other style,
     * such as SHARELINK, passes -1.
     */
    private void onButtonCreateOkClicked() {
        String path = appendPathConnector(mCurrentPathFile.getFilePath());
        int categroy = -1;
        if (styleType == UPLOAD_PATH_SELECT_STYLE_A || styleType == UPLOAD_PATH_SELECT_STYLE_B
                || styleType == UPLOAD_PATH_SELECT_STYLE_WECHAT) {
            categroy = 0;
        } else if (styleType == FILE_MOVE_STYLE) {
            categroy = 1;
        } else if (styleType == COPY_BY_USER_STYLE) {
            categroy = 3;
        }
        CreateFolderHelper createFolderHelper = new CreateFolderHelper(this, mCreateDirectoryResultReceiver,
                path, null, categroy);

        createFolderHelper.showCreateDialog(EditLoadingDialog.Type.CHECKBOX);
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
     * Stopping the timer ends the periodic diff started after a folder was created.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            mHistoryListViewPosition.clear();
            if (timerHelper != null) {
                timerHelper.stop();
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    /**
     * The SHARELINK exit animation is set after super.finish, so it replaces the default
     * transition for this close.
     */
    @Override
    public void finish() {
        super.finish();
        if (styleType == SHARELINK_PATH_SELECT_STYLE) {
            overridePendingTransition(0, R.anim.activity_bottom_exit_anim);
        }

    }

    /**
     * Enables or disables the actions while a folder is loading. In SHARELINK style the new-folder
     * button follows the flag and title select stays enabled. In other styles title select follows
     * the flag. The select button follows the flag in every style.
     */
    private void setCreateAndSelectEnable(boolean creatable) {
        if (styleType == SHARELINK_PATH_SELECT_STYLE) {
            mButtonNewFolder.setEnabled(creatable);
            mTitleManager.setSelectEnabled(true);
        } else {
            mTitleManager.setSelectEnabled(creatable);
        }
        if (mCurrentPathFile == null) {
            return;
        }
        String curPath = mCurrentPathFile.getFilePath();
        if (curPath.endsWith(PathUtils.SEPARATOR) && curPath.length() > 1) {
            curPath = curPath.substring(0, curPath.length() - 1);
        }

        mButtonSelect.setEnabled(creatable);
    }

    /**
     * Ends the busy state: shows the list or the empty message and enables the actions. It can run
     * more than once per directory, from the cursor, the server listing and a diff.
     */
    private void requestEnd() {
        displayView();
        setCreateAndSelectEnable(true);
    }

    public ListViewEx getCurrentShowListView() {
        return mListView;
    }

    /**
     * An empty adapter switches the empty view to its no-data state. The list is made visible
     * either way; ListView shows the empty view in its place when there are no rows.
     */
    public void displayView() {
        if (mListAdapter.isEmpty()) {
            //目录为空
            mEmptyView.setLoadNoData(2132280527);
        } else {
            //目录里面有文件
            mEmptyView.setVisibility(View.GONE);
        }

        getCurrentShowListView().setVisibility(View.VISIBLE);
    }

    /**
     * Hides both the list and the empty view while a directory loads; displayView brings them
     * back.
     */
    public void displayBusy() {
        mEmptyView.setVisibility(View.GONE);
        getCurrentShowListView().setVisibility(View.GONE);
    }

    /**
     * Saves the first visible row and its top pixel offset, so setSelectionFromTop can restore the
     * exact scroll. For example, row 12 scrolled 30px up is saved as (12, -30). An empty list has
     * no child and saves an offset of 0.
     */
    private void pushHistoryListViewPosition(int id) {
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        View topView = mListView.getChildAt(0);
        int top = topView != null ? topView.getTop() : 0;
        mHistoryListViewPosition.put(id, new Pair<Integer, Integer>(firstVisiblePosition, top));
    }

    /**
     * The new-folder label is fixed. The select label depends on the style, and the WECHAT, B and
     * default styles share one string.
     */
    private void setBottomBtnText() {
        mButtonNewFolder.setText(2132281092);
        if (styleType == FILE_MOVE_STYLE) {
            mButtonSelect.setText(getString(2132281912));
        } else if (styleType == UPLOAD_PATH_SELECT_STYLE_WECHAT) {
            mButtonSelect.setText(getString(2132279986));
        } else if (styleType == UPLOAD_PATH_SELECT_STYLE_B) {
            mButtonSelect.setText(getString(2132279986));
        } else if (styleType == SHARELINK_PATH_SELECT_STYLE) {
            mButtonSelect.setText(2132282150);
        } else {
            mButtonSelect.setText(getString(2132279986));
        }
    }

    /**
     * Server listing callbacks. Success and failure both mark the server side done, but requestEnd
     * runs only once the local cursor has also arrived, so neither source alone ends the busy
     * state unless the cursor had rows.
     */
    private static class GetDirectoryFileListResultReceiver extends BaseResultReceiver<SelectFolderActivity> {

        GetDirectoryFileListResultReceiver(SelectFolderActivity selectFolderPageActivity,
                Handler handler, ActivityResultReceiver resultView) {
            super(selectFolderPageActivity, handler, resultView);
        }

        @Override
        protected boolean onFailed(@NonNull SelectFolderActivity activity,
                @NonNull ErrorType errorType, int errorCode, @NonNull Bundle resultData) {
            // The flag is set before super.onFailed, so the page leaves its busy state even when
            // the request fails.
            activity.mIsServerLoadFinish = true;
            if (activity.mIsLocalLoadFinish) {
                activity.requestEnd();
            }
            return super.onFailed(activity, errorType, errorCode, resultData);
        }

        @Override
        protected void onSuccess(@NonNull SelectFolderActivity activity, @Nullable Bundle resultData) {
            super.onSuccess(activity, resultData);
            activity.mIsServerLoadFinish = true;
            if (activity.mIsLocalLoadFinish) {
                activity.requestEnd();
            }
        }
    }

    /**
     * Diff callbacks. Success calls requestEnd directly without checking the load flags, so a
     * finished diff always ends the busy state.
     */
    private static class DiffResultReceiver extends BaseResultReceiver<SelectFolderActivity> {
        private final long mBeginTime;

        DiffResultReceiver(SelectFolderActivity selectFolderPageActivity, Handler handler,
                long beginTime, ActivityResultReceiver resultView) {
            super(selectFolderPageActivity, handler, resultView);
            mBeginTime = beginTime;
        }

        @Override
        protected void onSuccess(@NonNull SelectFolderActivity activity,
                @Nullable Bundle resultData) {
            super.onSuccess(activity, resultData);
            activity.requestEnd();
        }
    }

    /**
     * Result view for diffs: there is no dialog to close, and a network error gets a different
     * message from every other error type.
     */
    private class DiffResultView extends ActivityResultReceiver {
        private DiffResultView(@NonNull final Activity activity) {
            super(activity);
        }

        @Override
        protected void dismissDialog() {
        }

        @Override
        protected String getErrorMessage(ErrorType errorType, int errorCode,
                @NonNull Bundle resultData, @NonNull Activity activity) {
            String errMsg = null;
            if (errorType == ErrorType.NETWORK_ERROR) {
                errMsg = activity.getString(2132281074);
            } else {
                errMsg = activity.getString(2132280568);
            }
            return errMsg;
        }

    }

    /**
     * Folder-creation callbacks; the shown code overrides only success.
     */
    private static class CreateDirectoryResultReceiver extends BaseResultReceiver<SelectFolderActivity> {
        CreateDirectoryResultReceiver(SelectFolderActivity selectFolderPageActivity, Handler handler,
                ActivityResultReceiver resultView) {
            super(selectFolderPageActivity, handler, resultView);
        }

        @Override
        protected void onSuccess(@NonNull SelectFolderActivity activity,
                @Nullable Bundle resultData) {
            super.onSuccess(activity, resultData);
            CloudFile parent = activity.mCurrentPathFile;
            // The new folder's path arrives under "com.jaldevel.drive.RESULT". The page moves into
            // it, with the previous directory as its parent.
            activity.mCurrentPathFile = new CloudFile(
                    resultData.getString("com.jaldevel.drive.RESULT"));
            activity.mCurrentPathFile.setParent(parent);
            // browseTo clears both load flags and starts a fresh load for the new folder.
            activity.browseTo(activity.mCurrentPathFile);
            // 创建文件夹后启动定时diff
            activity.timerHelper.start();
        }
    }

    /**
     * Result view for folder creation. It closes the dialog only while the activity is alive and
     * uses one error message for all error types. On failure it also shows a toast after the base
     * handling.
     */
    private class CreateDirectoryView extends ActivityResultReceiver {
        private CreateDirectoryView(@NonNull final Activity activity) {
            super(activity);
        }

        @Override
        protected void dismissDialog() {
            // The activity state is checked because closing a dialog on a finishing or destroyed
            // activity can throw.
            if (SelectFolderActivity.this.mDialog != null
                    && SelectFolderActivity.this.mDialog.isShowing()
                    && !SelectFolderActivity.this.isFinishing()
                    && !SelectFolderActivity.this.isDestroyed()) {
                // dismiss前要检测下activity的状态
                SelectFolderActivity.this.mDialog.dismiss();
                SelectFolderActivity.this.mDialog = null;
            }
        }

        @Override
        protected String getErrorMessage(ErrorType errorType, int errorCode,
                @NonNull Bundle resultData, @NonNull Activity activity) {
            String errMsg = activity.getString(2132279981);
            return errMsg;
        }

        @Override
        protected void onResultFailed(@Nullable Bundle resultData) {
            super.onResultFailed(resultData);
            dismissDialog();
            Activity activity = getActivity();
            if (activity != null) {
                ToastUtils.showToast(activity, 2132279987);
            }
        }
    }
}
