/*
 * Shows the contents of a shared link as a list and lets the user save the chosen files to their
 * own cloud storage or download them, while signed-out users are routed to a login page instead.
 * onCreate reads the arguments packed by getInstance and builds two presenters: the list presenter
 * loads a directory and answers through showDirSuccess or showDirError, and the operation
 * presenter runs save, download and preview and reports back through the IFileOpView callbacks.
 * Folder navigation keeps the shown folder in mCurrentDir and its parents on the mHistoryDir
 * stack. Back presses pop that stack until the activity finishes and returns the saved files. A
 * local broadcast receiver lets other code request the download of a single file here.
 */
package com.cyviren.compass.module.sharelink;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cloudfile.CloudFileActions;

import com.valnetec.drive.R;
import com.jaldevel.drive.base.imageloader.SimpleFileInfo;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.kernel.BaseShellApplication;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.kernel.util.UkUtils;
import com.jaldevel.drive.permission.request.PermissionChecker;
import com.torsavio.united.clientmonitor.core.ClientMonitorEvent;
import com.cyviren.compass.AppServiceHelper;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.JaldevelApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.ads.AdManager;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.business.widget.customrecyclerview.PullWidgetRecyclerView;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.files.provider.SelectFolderLauncher;
import com.cyviren.compass.login.model.ResourceUndertakingType;
import com.cyviren.compass.login.ui.activity.AccountWebViewActivity;
import com.cyviren.compass.statistics.BroadcastStat;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.transfer.task.ITaskStateCallback;
import com.cyviren.compass.ui.MainActivity;
import com.cyviren.compass.ui.widget.BaseFragment;
import com.cyviren.compass.ui.widget.EmptyView;
import com.cyviren.compass.ui.widget.LoadingDialog;
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar;
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener;
import com.cyviren.compass.ui.widget.titlebar.ITitleBarSelectedModeListener;
import com.cyviren.compass.util.receiver.BaseResultReceiver;

import java.util.ArrayList;
import java.util.Stack;

import rubik.generate.context.jaldevel_com_jaldevel_drive_document.DocumentContext;

// 分享链接
public class FileListInfoFragment extends BaseFragment implements
        ICommonTitleBarClickListener,
        IChainInfoView,
        BaseRecycleViewAdapter.OnItemClickListener,
        View.OnClickListener,
        IFileOpView,
        ITitleBarSelectedModeListener {

    /**
     * Subtracted from the first visible adapter position in addVideoPreloadTask so that the
     * position lines up with an index into the adapter's file list.
     */
    private static final int LIST_HEADER_COUNT = 2;

    public static final String TAG = "FileListInfoFragment";
    /**
     * Argument keys built from TAG; getInstance writes them and onCreate reads them, so both sides
     * must use the same constants. The remaining argument keys are string literals repeated in
     * both methods.
     */
    private static final String EXTRA_SHARE_ID = TAG + "_EXTRA_SHARE_ID";
    private static final String EXTRA_SHARE_UK = TAG + "_EXTRA_UK_ID";
    private static final String EXTRA_SEC_KEY = TAG + "_EXTRA_SEC_KEY";
    private static final String EXTRA_DIR_PATH = TAG + "_EXTRA_DIR_PATH";
    /**
     * Told apart in onActivityResult: REQUEST_CODE answers the folder picker started in
     * getSavePath, ACCOUNT_WEBVIEW_REQUEST_CODE answers the login web view.
     */
    private static final int REQUEST_CODE = 10001;
    private static final int ACCOUNT_WEBVIEW_REQUEST_CODE = 10002;

    /**
     * Width of the video preload window. The loop bound is inclusive, so up to
     * SCREEN_VISIBLE_COUNT + 1 entries are scanned.
     */
    private static final int SCREEN_VISIBLE_COUNT = 10;

    private GeneralTitleBar mTitleBar;
    private String mDefaultTitleBar;
    private PullWidgetRecyclerView fileListView;
    private BaseRecycleViewAdapter mFileInfoAdapter;

    /**
     * 屏幕上唯一的底部操作区
     */
    private View mFileOpView;
    /**
     * Save and download buttons are enabled only while the adapter's file count is above zero;
     * updateMultiChoiceView toggles them.
     */
    private View mFileOpSave;
    private View mFileOpDownload;

    /**
     * 不登录时的底部位置
     */
    private View mFileOpSaveNoLogin;

    /**
     * 新的底部保存操作区域
     */
    private View mNewFileSaveView;
    private View mCsSaveTo;
    private TextView mSaveToDir;
    private TextView mTvSave;
    private TextView mFileOpDownloadTextView;
    /**
     * List loading and file operations are split across these two presenters, and both call back
     * into this fragment.
     */
    private IFileInfoPresenter mFileInfoPresenter;
    private EmptyView mEmptyView;
    private View mFileInfoView;
    /**
     * Created by startLoading and kept for reuse; stopLoading only dismisses it and never clears
     * the field.
     */
    private Dialog mLoadingDialog;
    private IFileOpPresenter mFileOpPresenter;
    // 是否正在多选状态
    private boolean mIsMultiChoiceMode = false;

    /**
     * mRoot is the default starting folder; mCurrentDir stays on it unless the arguments carry a
     * non-empty directory path.
     */
    protected final CloudFile mRoot = new CloudFile("/");
    /**
     * Parent folders. handlePreviewFile pushes the current folder before opening a child, and
     * handleViewBack pops it. When the stack is empty, back finishes the activity and the title
     * bar hides its left button.
     */
    protected Stack<CloudFile> mHistoryDir = new Stack<>();
    protected CloudFile mCurrentDir = mRoot;
    /**
     * Folder the picker opens on. FileIsExistResultReceiver replaces it with the default save path
     * if that folder exists, and each picker result replaces it with the chosen folder.
     */
    private CloudFile mCurrentSelPath = new CloudFile("/");
    /**
     * Cleared at the end of the first showDirSuccess, so the automatic selection and save run once
     * per fragment.
     */
    private boolean mIsFirstShowDir = true;
    private String mTargetSavePath;
    private boolean mIsFromOutside = false;
    private String mFrom = "";

    private String shareId = null;
    private String shareUk = null;
    private String secKey = null;
    private String chainShortUrl = null;
    /**
     * Read once when the fragment object is created and never refreshed; every login-dependent
     * branch below uses this snapshot.
     */
    private boolean isLogin = Account.INSTANCE.isLogin();

    // 是否支持保存操作（自己分享的文件不支持）
    private boolean mIsSupportSaveOp = true;
    /**
     * Collects files reported by onSaveFileSuccess; handleViewBack returns them to the calling
     * activity when back leaves the top folder.
     */
    private ArrayList<CloudFile> savedFiles = new ArrayList<>();
    private FrameLayout mFlGuideContainer;

    /**
     * IDs of files to preselect. While it is non-empty, the first listing saves them at once and
     * getSavePath skips the folder picker. Each save outcome callback clears it, so later saves
     * open the picker again.
     */
    private long[] fileIdArray;

    /**
     * Handles the local download broadcast. It reads one CloudFile from the intent under a key
     * supplied by DocumentContext and downloads it with the same presenter call as the download
     * button. A missing key, file or action ends the handler without any message.
     */
    private BroadcastReceiver mLocalBroadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            try {
                final String key;
                String downloadAction = null;
                try {
                    // An exception or a null key from DocumentContext drops the broadcast before
                    // the intent is read.
                    key = DocumentContext.getKeyForCloudfile();
                } catch (Exception e) {
                    e.getMessage();
                    return;
                }

                if (key == null) {
                    return;
                }

                CloudFile fileCloudCardInfo = null;
                try {
                    // A failed read leaves the file null, and the check below then ends the
                    // handler.
                    fileCloudCardInfo = intent.getParcelableExtra(key);
                } catch (Exception e) {
                    e.getMessage();
                }

                if (fileCloudCardInfo == null) {
                    return;
                }

                final ArrayList<CloudFile> downloadFiles = new ArrayList<CloudFile>();
                downloadFiles.add(fileCloudCardInfo);

                try {
                    downloadAction = DocumentContext.getActionStrDocumentDownload();
                } catch (Exception e) {
                    e.getMessage();
                }

                if (downloadAction == null) {
                    return;
                }
                // Acts only when the intent's action equals the download action string from
                // DocumentContext.
                if (downloadAction.equals(intent.getAction())) {
                    BroadcastStat.reportReceive(intent.getAction());
                    PermissionChecker permissionChecker = new PermissionChecker(getActivity());
                    // If this call starts a permission request it returns true, and this
                    // broadcast's file is not downloaded.
                    if (permissionChecker.requestStoragePermissionIfNeeded(11)) {
                        return;
                    }
                    // The callback dismisses the loading dialog on start or cancel. This path
                    // never calls startLoading, so it closes a dialog only if another path opened
                    // one.
                    mFileOpPresenter.downloadFiles(getActivity(), downloadFiles, 10,
                            shareUk, shareId, secKey, new ITaskStateCallback() {
                                @Override
                                public void onStart() {
                                    stopLoading();
                                }

                                @Override
                                public void onCancel() {
                                    stopLoading();
                                }
                            });
                }
            } catch (Throwable e) {
                // Anything thrown while handling the broadcast goes to GaeaExceptionCatcher
                // instead of reaching the receiver's caller.
                GaeaExceptionCatcher.handler(e);
            }
        }
    };

    /**
     * Packs every parameter into the arguments Bundle so that onCreate can read them back after
     * the fragment is recreated. Null values are stored as they are.
     */
    public static FileListInfoFragment getInstance(String shareId, String shareUk, String secKey, boolean isFromOutSide,
                                                   String from, String currentDir, String chainShortUrl,
                                                   long[] fileIdArray) {
        FileListInfoFragment fragment = new FileListInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_SHARE_ID, shareId);
        bundle.putString(EXTRA_SHARE_UK, shareUk);
        bundle.putString(EXTRA_SEC_KEY, secKey);
        // Literal keys that must match the getString, getBoolean and getLongArray calls in
        // onCreate. "fileId_array_selected" is also the key onActivityResult uses for the IDs it
        // sends to MainActivity.
        bundle.putBoolean("FileListInfoFragment_EXTRA_FROM_OUTSIDE", isFromOutSide);
        bundle.putString("chain_share_from", from);
        bundle.putString(EXTRA_DIR_PATH, currentDir);
        bundle.putString("com.jaldevel.drive.EXTRA_CHAIN_SHORT_URL", chainShortUrl);
        bundle.putLongArray("fileId_array_selected", fileIdArray);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the share fields stay null and mCurrentDir stays at root, but both
        // presenters are still built.
        Bundle arguments = getArguments();
        if (arguments != null) {
            shareId = arguments.getString(EXTRA_SHARE_ID);
            shareUk = arguments.getString(EXTRA_SHARE_UK);
            // 后期敏感接口的secKey，用来校验保存，下载接口
            secKey = arguments.getString(EXTRA_SEC_KEY);
            mFrom = arguments.getString("chain_share_from");
            mIsFromOutside = arguments.getBoolean("FileListInfoFragment_EXTRA_FROM_OUTSIDE", false);
            chainShortUrl = arguments.getString("com.jaldevel.drive.EXTRA_CHAIN_SHORT_URL");
            fileIdArray = arguments.getLongArray("fileId_array_selected");

            String currentDir = arguments.getString(EXTRA_DIR_PATH);
            // A null or empty path leaves the listing at root.
            if (!TextUtils.isEmpty(currentDir) && currentDir.length() > 0) {
                mCurrentDir = new CloudFile(currentDir);
            }

            if (UkUtils.parseUk(shareUk) == Account.INSTANCE.getExpireTime()) {
                mIsSupportSaveOp = false;
            }
        }

        // Both presenters receive the same share identifiers and report back to this fragment
        // through its view interfaces.
        mFileOpPresenter = new ShareFileOpPresenter(shareId, shareUk, secKey, this);
        mFileInfoPresenter = new ChainInfoPresenter(shareId, shareUk, secKey, this);

        // Asks a background task whether the default save folder exists. The answer reaches
        // FileIsExistResultReceiver on a Handler bound to this thread's looper.
        mTargetSavePath = mFileOpPresenter.getDefaultSavePath();
        CloudFileTaskLauncher.startFilePathExists(getActivity(), mTargetSavePath,
                new FileIsExistResultReceiver(this, new Handler()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mLayoutView belongs to the base class and findViewById searches inside it, so inflation
        // must come before every lookup below.
        mLayoutView = inflater.inflate(R.layout.fragment_file_list_info, null);
        mFileInfoView = findViewById(R.id.chain_info);
        mFileOpView = findViewById(R.id.file_op);
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
        mFlGuideContainer = (FrameLayout) findViewById(R.id.fl_guide_container);
        // initListView must run first because initBottomOpBar reads mFileInfoAdapter, which
        // initListView assigns.
        initListView();
        initBottomOpBar();
        // The filter gets the download action only when DocumentContext supplies one. Otherwise
        // the receiver is registered with no actions and receives nothing.
        IntentFilter filter = new IntentFilter();
        try {
            if (DocumentContext.getActionStrDocumentDownload() != null) {
                filter.addAction(DocumentContext.getActionStrDocumentDownload());
            }
        } catch (Exception e) {
            e.getMessage();
        }

        // Paired with the unregister call in onDestroyView.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mLocalBroadReceiver, filter);

        return mLayoutView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers the app services when no upload service class is set yet.
        if (BaseApplication.getUploadServiceClass() == null) {
            AppServiceHelper.INSTANCE.registerServices();
        }

        // Assumes the host activity is a BaseActivity. Without a title bar the method returns
        // before enterDir, so no directory is loaded.
        BaseActivity activity = (BaseActivity) getActivity();
        mTitleBar = activity.getTitleBar();
        if (mTitleBar == null) {
            return;
        }

        mTitleBar.setTitleBarVisible(true);
        mTitleBar.setLeftButtonVisible(false);
        mTitleBar.setTopTitleBarClickListener(this);
        mTitleBar.setSelectedModeListener(this);

        // Signed-out layout: the title is empty, the right button becomes a login button, and a
        // show statistic plus a client monitor event are reported.
        if (!isLogin) {
            mDefaultTitleBar = "";
            mTitleBar.setRightButtonVisible(true);
            Button button = (Button) mTitleBar.getRightButton();
            button.setText(R.string.str_login);
            button.setTextColor(getResources().getColor(R.color.color_06a6e5));
            mTitleBar.setLeftButtonText(2132279513);
            mTitleBar.setBottomDividerVisible(false);
            StatisticsReporter.reportShowWithValue("resource_undertaking_show", ResourceUndertakingType.CHAIN.getTypeName());

            // 主要用于看分享链接登录后的评分比例
            ClientMonitorEvent event = new ClientMonitorEvent("monitor_share_link_before_login_rate");
            event.report(BaseShellApplication.getInstance(), 1);
        } else {
            // Signed-in layout: the share title is shown and the left button shows a close icon.
            mDefaultTitleBar = getString(R.string.chain_share_title);
            mTitleBar.setLeftButtonImage(R.drawable.common_titlebar_btn_close);
        }

        mTitleBar.setCenterLabel(mDefaultTitleBar);

        // Loads the starting folder. enterDir calls updateTitleBar, which relies on mTitleBar and
        // mDefaultTitleBar being set above.
        enterDir(mCurrentDir);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) {
            return;
        }

        // Re-enables the share-link native ad each time the fragment resumes while attached to an
        // activity.
        AdManager.INSTANCE.getShareLinkNativeAd().setEnabled(true);
    }

    private void showTransGuideToast() {
    }

    /**
     * Picks the bottom controls by login state. Signed-in users get the download button, plus save
     * when mIsSupportSaveOp allows it; signed-out users get only the button that leads to login.
     * When save is hidden, the download label switches from the tinted style to the filled style.
     */
    private void initBottomOpBar() {
        mFileOpView = findViewById(R.id.file_op);
        mFileOpSave = findViewById(R.id.btn_save);
        mFileOpDownload = findViewById(R.id.btn_download);
        mFileOpDownloadTextView = (TextView) findViewById(R.id.tv_download);
        mFileOpSaveNoLogin = findViewById(R.id.btn_save_no_login);

        mNewFileSaveView = findViewById(R.id.cs_bottom);
        mCsSaveTo = findViewById(R.id.cs_save_to);
        mSaveToDir = (TextView) findViewById(R.id.tv_save_to_dir);
        mTvSave = (TextView) findViewById(R.id.tv_save);
        if (isLogin) {
            mFileOpSaveNoLogin.setVisibility(View.GONE);
            if (mIsSupportSaveOp) {
                mFileOpSave.setVisibility(View.VISIBLE);
                mFileOpDownloadTextView.setBackgroundColor(Color.parseColor("#1A0797C4"));
                mFileOpDownloadTextView.setTextColor(getResources().getColor(R.color.color_06a6e5));
            } else {
                mFileOpSave.setVisibility(View.GONE);
                mFileOpDownloadTextView.setBackgroundColor(getResources().getColor(R.color.color_06a6e5));
                mFileOpDownloadTextView.setTextColor(getResources().getColor(R.color.white));
            }
            mFileOpDownload.setVisibility(View.VISIBLE);
            mFileOpDownload.setOnClickListener(this);
            mFileOpSave.setOnClickListener(this);

            // For adapters with multi-choice the bar stays hidden here and enterMultiChoiceMode
            // shows it later.
            if (mFileInfoAdapter.isMultiChoiceEnabled()) {
                mFileOpView.setVisibility(View.GONE);
            } else {
                mFileOpView.setVisibility(View.VISIBLE);
            }
        } else {
            mFileOpView.setVisibility(View.GONE);
            mFileOpSaveNoLogin.setVisibility(View.VISIBLE);
            mFileOpSaveNoLogin.setOnClickListener(this);
        }
    }

    /**
     * The adapter comes from the list presenter, so the presenter's loaded data and the
     * RecyclerView share one adapter instance.
     */
    private void initListView() {
        fileListView = (PullWidgetRecyclerView) findViewById(R.id.rv_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        fileListView.setLayoutManager(linearLayoutManager);
        mFileInfoAdapter = mFileInfoPresenter.getAdapter();
        mFileInfoAdapter.setOnItemClickListener(this);
        fileListView.setAdapter(mFileInfoAdapter);
        fileListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Video preloading runs each time a scroll comes to rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    addVideoPreloadTask();
                }
            }
        });
    }

    /**
     * Gathers the video files near the visible rows and passes their paths and MD5s, together with
     * the short link, to playM3u8. It does nothing without a network connection or when the
     * adapter is not a ShareLinkAdapter. Example: a first visible position of 7 gives start 5 and
     * end 15, so indexes 5 to 15 are scanned, stopping early at the list size.
     */
    private void addVideoPreloadTask() {
        if (!NetworkUtils.isConnected(JaldevelApplication.getJaldevelInstance())) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = fileListView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager &&
                mFileInfoAdapter instanceof ShareLinkAdapter) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            // Math.max keeps start at zero when the first visible position is inside the first
            // LIST_HEADER_COUNT rows or is -1 on an empty list.
            int start = Math.max(0, linearLayoutManager.findFirstVisibleItemPosition() - LIST_HEADER_COUNT);
            int end = start + SCREEN_VISIBLE_COUNT;
            final ArrayList<CloudFile> cloudFiles = mFileInfoAdapter.getSelectedFiles();
            ArrayList<SimpleFileInfo> fileInfos = new ArrayList<>();
            for (int i = start; i <= end && i < cloudFiles.size(); i++) {
                CloudFile cloudFile = cloudFiles.get(i);
                // Null entries, entries without a path and non-video files are skipped.
                if (cloudFile == null || TextUtils.isEmpty(cloudFile.path) || !cloudFile.isVideo()) {
                    continue;
                }
                fileInfos.add(new SimpleFileInfo(cloudFile.path, cloudFile.md5));
            }
            CloudFileActions.playM3u8(getContext(), fileInfos, chainShortUrl);
        }
    }

    /**
     * Updates the title, then asks the presenter to load the folder. The loading empty view is
     * shown until showDirSuccess or showDirError swaps the visibility. pn is 100 for links opened
     * from outside and 101 otherwise, and is passed on unchanged.
     */
    private void enterDir(CloudFile fileData) {
        updateTitleBar(fileData.getFilePath());
        int pn = 101;
        if (mIsFromOutside) {
            pn = 100;
        }

        mFileInfoPresenter.loadDir(fileData, pn);
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setLoading(R.string.reading_and_wait);
        mFileInfoView.setVisibility(View.GONE);
    }

    // 根目录显示默认标题，其他目录显示目录名
    private void updateTitleBar(String path) {
        String title = mDefaultTitleBar;
        if (!"/".equals(path)) {
            // Example: "/docs/photos" gives "photos". A path ending in "/" would give an empty
            // title.
            title = path.substring(path.lastIndexOf("/") + 1);
        }
        mTitleBar.setCenterLabel(title);
        // The back button appears only when a parent folder is on the stack. The login button
        // appears only for signed-out users at the top folder.
        mTitleBar.setLeftButtonVisible(!mHistoryDir.empty());
        mTitleBar.setRightButtonVisible(!isLogin && mHistoryDir.empty());
        mTitleBar.setRightButtonEnabled(!isLogin && mHistoryDir.empty());
    }

    // 进入多选模式
    private void enterMultiChoiceMode() {
        mIsMultiChoiceMode = true;
        // The bottom bar appears only for signed-in users. Single-video lists keep the normal
        // title bar instead of edit mode, but the message below is sent in every case.
        mFileOpView.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        mNewFileSaveView.setVisibility(View.GONE);
        if (!mFileInfoAdapter.isSingleVideo()) {
            mTitleBar.setRightButtonVisible(false);
            mTitleBar.switchToEditMode();
        }
        eventAudioCircle(true);
    }

    /**
     * 发送底部消息栏事件
     *
     * @param isActive 消息栏是否存在
     */
    private void eventAudioCircle(boolean isActive) {
        Bundle bundle = new Bundle();
        // The flag travels in the bundle under "message_extra_data"; the other dispatcher
        // arguments are fixed values.
        bundle.putBoolean("message_extra_data", isActive);
        MessageDispatcher.ActionTracker.sendMessage(5017, 0, 0, bundle);
    }

    // 退出多选模式
    private void exitMultiChoiceMode() {
        mIsMultiChoiceMode = false;
        // Single-video lists keep their bottom bar. In every case the title bar returns to normal
        // mode and the adapter leaves select mode.
        if (!mFileInfoAdapter.isSingleVideo()) {
            mFileOpView.setVisibility(View.GONE);
        }
        mNewFileSaveView.setVisibility(View.GONE);
        mTitleBar.setRightButtonVisible(true);
        mTitleBar.switchToNormalMode();
        mFileInfoAdapter.exitSelectMode();
        eventAudioCircle(false);
    }

    // 文件操作view 事件
    @Override
    public void onCancelClick() {
        // The statistic is reported only for signed-out users; the click then behaves exactly like
        // back.
        if (!isLogin) {
            StatisticsReporter.reportClick("chain_undertaking_cancel_click");
        }
        onBackButtonClicked();
    }

    @Override
    public void onSelectAllClick() {
        if (!isLogin) {
            // Reports whether the adapter's file count differed from its total before the toggle,
            // which is when this click selects everything.
            StatisticsReporter.reportEvent("chain_undertaking_select_click",
                    String.valueOf(mFileInfoAdapter.getFileCount() != mFileInfoAdapter.getTotalCount()));
        }
        mFileInfoAdapter.toggleSelectAll();
        // Toggling down to zero selected files makes updateMultiChoiceView leave multi-choice
        // mode.
        updateMultiChoiceView();
    }

    @Override
    public void onClick(View v) {
        // btn_save and cs_save_to both lead to saveCloudFiles.
        if (v.getId() == R.id.btn_save) {
            saveCloudFiles();
        } else if (v.getId() == R.id.btn_download) {
            downloadCloudFiles();
        } else if (v.getId() == R.id.btn_save_no_login) {
            saveCloudFilesNoLogin();
        } else if (v.getId() == R.id.cs_save_to) {
            saveCloudFiles();
        }
    }

    private void enterAccountWebViewActivity() {
        // The result is handled in onActivityResult under ACCOUNT_WEBVIEW_REQUEST_CODE.
        Intent intent = AccountWebViewActivity.Companion.createIntent(getActivity(), 5, false);
        this.startActivityForResult(intent, ACCOUNT_WEBVIEW_REQUEST_CODE);
    }

    private void saveCloudFilesNoLogin() {
        // With nothing selected, a toast is shown instead of the login page. The count is reported
        // in both cases.
        if (mFileInfoAdapter.getFileCount() <= 0) {
            ToastUtils.showToast(R.string.share_link_save);
        } else {
            enterAccountWebViewActivity();
        }
        StatisticsReporter.reportEvent("chain_undertaking_save_click", String.valueOf(mFileInfoAdapter.getFileCount()));
    }

    private void saveCloudFiles() {
        // mFrom is normalized so that the statistics call never receives null.
        if (TextUtils.isEmpty(mFrom)) {
            mFrom = "";
        }
        String sourceType = "";
        if (mFileInfoAdapter.isSingleVideo()) {
            sourceType = "singleVideo";
        }
        StatisticsReporter.reportWithExtras("chain_info_page_save", null, mFrom, sourceType);

        // Adapters that allow multi-choice hand over their file list; otherwise the current folder
        // alone is passed as the item to act on.
        if (mFileInfoAdapter.isMultiChoiceEnabled()) {
            mFileOpPresenter.downloadFiles(mFileInfoAdapter.getAllFiles());
        } else {
            ArrayList<CloudFile> cloudFiles = new ArrayList<>();
            cloudFiles.add(mCurrentDir);
            mFileOpPresenter.downloadFiles(cloudFiles);
        }

        // Links that came from the radar source report an extra statistic with the share ID.
        if ("chain_from_radar".equals(mFrom)) {
            StatisticsReporter.reportEvent("radar_resource_save_in_chain_info", shareId);
        }
    }

    private void downloadCloudFiles() {
        // If this call starts a permission request, the method returns before any statistic or
        // loading dialog, and the user has to tap again.
        PermissionChecker permissionChecker = new PermissionChecker(getActivity());
        if (permissionChecker.requestStoragePermissionIfNeeded(11)) {
            return;
        }
        if (TextUtils.isEmpty(mFrom)) {
            mFrom = "";
        }
        String sourceType = "";
        if (mFileInfoAdapter.isSingleVideo()) {
            sourceType = "singleVideo";
        }
        StatisticsReporter.reportWithExtras("chain_info_page_download", null, mFrom, sourceType);
        // The dialog stays up until the task callback reports start or cancel.
        startLoading();
        ITaskStateCallback taskCallback = new ITaskStateCallback() {
            @Override
            public void onStart() {
                stopLoading();
            }

            @Override
            public void onCancel() {
                stopLoading();
            }
        };

        // Same choice of files as in saveCloudFiles: the adapter's files for multi-choice
        // adapters, otherwise the current folder.
        if (mFileInfoAdapter.isMultiChoiceEnabled()) {
            mFileOpPresenter.downloadFiles(getActivity(), mFileInfoAdapter.getAllFiles(), 10,
                    shareUk, shareId, secKey, taskCallback);
        } else {
            ArrayList<CloudFile> cloudFiles = new ArrayList<>();
            cloudFiles.add(mCurrentDir);
            mFileOpPresenter.downloadFiles(getActivity(), cloudFiles, 10,
                    shareUk, shareId, secKey, taskCallback);
        }

        if ("chain_from_radar".equals(mFrom)) {
            StatisticsReporter.reportEvent("radar_resource_download_in_chain_info", shareId);
        }
    }

    private void stopLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    private void startLoading() {
        // A new dialog is shown only when none is showing, so repeated taps do not stack dialogs.
        // Tapping outside cancels it.
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            mLoadingDialog = LoadingDialog.show(getActivity(), R.string.loading);
            mLoadingDialog.setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onItemClick(CloudFile data) {
        if (mFileInfoAdapter.isSingleVideo()) {
            if (!isLogin) {
                enterAccountWebViewActivity();
            } else {
                handlePreviewFile(data);
            }
        } else {
            if (mIsMultiChoiceMode) {
                updateMultiChoiceView();
            } else {
                if (!isLogin) {
                    enterAccountWebViewActivity();
                } else {
                    handlePreviewFile(data);
                }
            }
        }
    }

    private void handlePreviewFile(CloudFile data) {
        // Folders push the current folder and load the clicked one. Images open a gallery over the
        // adapter's image files starting at the clicked file. Every other type goes to viewFile,
        // and videos also report a statistic.
        FileType fileType = FileType.getType(data.getFileName(), data.isDir());
        if (fileType == FileType.FOLDER) {
            mHistoryDir.push(mCurrentDir);
            mCurrentDir = data;
            enterDir(mCurrentDir);
        } else if (fileType == FileType.IMAGE) {
            ArrayList<CloudFile> cloudFileList = mFileInfoAdapter.getImageFiles();
            // An empty image list falls back to opening the single file.
            if (CollectionUtils.isEmpty(cloudFileList)) {
                viewOtherFile(data);
                return;
            }
            int index = cloudFileList.indexOf(data);
            // A file not found in the list (indexOf returns -1) starts the gallery at index 0.
            if (index < 0 || index >= cloudFileList.size()) {
                index = 0;
            }
            mFileOpPresenter.previewImages(cloudFileList, index);
            StatisticsReporter.reportAction("chain_info_page_preview_image");
        } else if (fileType == FileType.VIDEO) {
            viewOtherFile(data);
            StatisticsReporter.reportAction("chain_info_page_preview_video");
        } else {
            viewOtherFile(data);
        }
    }

    private void viewOtherFile(CloudFile data) {
        mFileOpPresenter.viewFile(data);
    }

    private void updateMultiChoiceView() {
        // A count of zero disables the buttons and leaves multi-choice mode, so deselecting the
        // last item ends selection. Otherwise the buttons are enabled and the title shows the
        // count against the total.
        if (mFileInfoAdapter.getFileCount() <= 0) {
            mFileOpSave.setEnabled(false);
            mFileOpDownload.setEnabled(false);
            mTvSave.setEnabled(false);
            exitMultiChoiceMode();
        } else {
            mFileOpSave.setEnabled(true);
            mFileOpDownload.setEnabled(true);
            mTvSave.setEnabled(true);
            mTitleBar.setSelectedNum(mFileInfoAdapter.getFileCount(), mFileInfoAdapter.getTotalCount());
        }
    }

    @Override
    public void onItemLongClick(CloudFile data) {
        // Ignored while already in multi-choice mode. Only adapters that allow multi-choice start
        // it, with the pressed item passed as the first selection.
        if (mIsMultiChoiceMode) {
            return;
        }

        if (mFileInfoAdapter.isMultiChoiceEnabled()) {
            enterMultiChoiceMode();
            mFileInfoAdapter.enterSelectMode(data);
            updateMultiChoiceView();
        }
    }

    // 文件操作view回调
    @Override
    public void onDownloadFileSuccess() {
        // Single-video lists stay in selection mode after an operation finishes; other lists leave
        // it.
        if (!mFileInfoAdapter.isSingleVideo()) {
            exitMultiChoiceMode();
        }
    }

    @Override
    public void onSaveFileSuccess(@Nullable Bundle bundle) {
        if (!mFileInfoAdapter.isSingleVideo()) {
            exitMultiChoiceMode();
        }
        // Clearing the IDs makes getSavePath open the folder picker for later saves.
        fileIdArray = null;
        if (bundle != null) {
            // Files from the result bundle are added to savedFiles, which handleViewBack later
            // returns.
            ArrayList<CloudFile> savedResults = bundle.getParcelableArrayList("com.jaldevel.drive.RESULT_SUCCESS");
            savedFiles.addAll(savedResults);
        }
    }

    @Override
    public void onSaveFileFailed() {
        fileIdArray = null;
    }

    @Override
    public void onDownloadFileFailed() {
    }

    @Override
    public void onSaveFileOperating(int fileNum) {
        fileIdArray = null;
        if (!mFileInfoAdapter.isSingleVideo()) {
            exitMultiChoiceMode();
        }
    }

    @Override
    public void showDirSuccess() {
        // The first successful listing enters multi-choice mode. It then either selects the given
        // IDs and saves them at once, or selects everything. Later listings redo select-all only
        // for single-video lists.
        mEmptyView.setVisibility(View.GONE);
        mFileInfoView.setVisibility(View.VISIBLE);
        // 如果进入分享链接 默认进入多选模式
        if (mIsFirstShowDir) {
            enterMultiChoiceMode();
            mFileInfoAdapter.enterSelectMode(null);

            if (fileIdArray != null && fileIdArray.length != 0) {
                mFileInfoAdapter.selectByFileIds(fileIdArray);
                // getSavePath returns early while fileIdArray is set, so the destination comes
                // only from the saveToPath call below: a folder under root named by the share_home
                // string.
                saveCloudFiles();
                String targetPath = new CloudFile("/" + getString(R.string.share_home)).getFilePath();

                mFileOpPresenter.saveToPath(targetPath);
            } else {
                mFileInfoAdapter.toggleSelectAll();
            }

            updateMultiChoiceView();
            // Preloading is posted with a 500 ms delay because no scroll has happened yet to
            // trigger it.
            fileListView.postDelayed(this::addVideoPreloadTask, 500);
            mIsFirstShowDir = false;
        } else if (mFileInfoAdapter.isSingleVideo()) {
            enterMultiChoiceMode();
            // Exiting before entering clears any earlier selection before select-all runs again.
            mFileInfoAdapter.exitSelectMode();
            mFileInfoAdapter.enterSelectMode(null);
            mFileInfoAdapter.toggleSelectAll();
            updateMultiChoiceView();
        }
        // Both video native ads are enabled after every successful listing.
        AdManager.INSTANCE.getHorizontalVideoPauseNativeAd().setEnabled(true);
        AdManager.INSTANCE.getVideoBondingNativeAd().setEnabled(true);
    }

    @Override
    public void showDirError(@NonNull String errMsg) {
        // Errors replace the list with the message and a failure image in the empty view.
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setLoadNoData(errMsg, R.drawable.null_recently_failed);
        mFileInfoView.setVisibility(View.GONE);
    }

    @Override
    public void onBackButtonClicked() {
        // For single-video lists back both leaves selection and navigates. In multi-choice mode it
        // only leaves selection. Otherwise it navigates.
        if (mFileInfoAdapter.isSingleVideo()) {
            exitMultiChoiceMode();
            handleViewBack();
        } else if (mIsMultiChoiceMode) {
            exitMultiChoiceMode();
        } else {
            handleViewBack();
        }
    }

    private void handleViewBack() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // A parent folder on the stack is reloaded and the share-link ad re-enabled. At the top
        // folder, the activity finishes with RESULT_OK and the saved files.
        if (mHistoryDir.size() > 0) {
            mCurrentDir = mHistoryDir.pop();
            AdManager.INSTANCE.getShareLinkNativeAd().setEnabled(true);
            enterDir(mCurrentDir);
        } else {
            // 在界面销毁之前，把保存结果返回给上一级界面
            Intent extraData = new Intent();
            extraData.putExtra("extra_chain_info_saved_files", savedFiles);
            activity.setResult(Activity.RESULT_OK, extraData);
            activity.finish();
        }
    }

    @Override
    public void onRightButtonClicked(View v) {
        if (getActivity() == null) {
            return;
        }
        // For signed-out users the right button opens login and reports a click; for signed-in
        // users it closes the activity.
        if (!isLogin) {
            enterAccountWebViewActivity();
            StatisticsReporter.reportEvent("resource_undertaking_login_click", ResourceUndertakingType.CHAIN.getTypeName());
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void getSavePath() {
        // 已指定要保存的文件时不再选择目录
        if (fileIdArray != null && fileIdArray.length != 0) {
            return;
        }
        // The picker opens on mCurrentSelPath, and its answer arrives in onActivityResult under
        // REQUEST_CODE. The value 105 is passed on unchanged.
        SelectFolderLauncher.startSelectFolderForFragment(this, 105, mCurrentSelPath, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The chosen folder is kept so the next picker opens there, then handed to the
                // presenter as the save target.
                mCurrentSelPath = (CloudFile) data.getParcelableExtra("SELECT_PATH");
                mFileOpPresenter.saveToPath(mCurrentSelPath.getFilePath());
            }
        } else if (requestCode == ACCOUNT_WEBVIEW_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // After a successful login, the IDs of the adapter's files are sent to MainActivity
            // under "fileId_array_selected", the same key getInstance stores its fileIdArray
            // under, and this activity finishes. An empty list gives an empty array.
            ArrayList<CloudFile> files = mFileInfoAdapter.getAllFiles();
            long[] fileIds = new long[files.size()];
            for (int i = 0; i < files.size(); i++) {
                fileIds[i] = files.get(i).getFileId();
            }
            Bundle bundle = new Bundle();
            bundle.putString("TAB_TAG", "TAB_HOME_CARD");
            bundle.putString("android.intent.extra.INTENT", "action/chain/info");
            bundle.putLongArray("fileId_array_selected", fileIds);
            MainActivity.switchAction(getContext(), bundle);
            getActivity().finish();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The show statistic carries "singleVideo" only for single-video lists.
        if (mFileInfoAdapter.isSingleVideo()) {
            StatisticsReporter.reportShowWithValue("share_link_file_list_show", "singleVideo");
        } else {
            StatisticsReporter.reportShow("share_link_file_list_show");
        }
    }

    @Override
    public void onDestroyView() {
        // The receiver is unregistered and the field nulled; the null check prevents a second
        // unregister.
        if (null != mLocalBroadReceiver) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mLocalBroadReceiver);
            mLocalBroadReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Receives the answer to the folder-exists check started in onCreate. An existing default
     * folder becomes the picker's start folder; otherwise the presenter's save path is reset to
     * root.
     */
    private static class FileIsExistResultReceiver extends BaseResultReceiver<FileListInfoFragment> {
        FileIsExistResultReceiver(FileListInfoFragment fragment, Handler handler) {
            super(fragment, handler, null);
        }

        @Override
        protected void onSuccess(@NonNull FileListInfoFragment checker, @Nullable Bundle data) {
            super.onSuccess(checker, data);

            // Missing result data counts as the folder not existing.
            boolean isExist = data != null && data.getBoolean("com.jaldevel.EXTRA_FILE_PATH_EXIST");

            if (isExist) { // 如果此文件夹存在,则必选
                checker.mCurrentSelPath = new CloudFile(checker.mTargetSavePath);
            } else {
                checker.mFileOpPresenter.setSavePath("/");
            }
        }
    }
}
