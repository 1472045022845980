/*
 * Shows the files behind a share link as a selectable list. The user can browse its folders,
 * preview files, save the selection to their own drive or download it, and guests are sent to a
 * login page. onCreate reads the arguments, builds the op presenter and the info presenter, and
 * asks CloudFileService whether the presenter's default save folder exists. onCreateView binds the
 * info presenter's adapter and registers a local broadcast receiver. onActivityCreated sets up the
 * title bar and calls enterDir. The presenters answer through showDir*, getSavePath, onSaveFile*
 * and onDownloadFile*. Navigation shares mCurrentDir and the mHistoryDir stack, and selection
 * state lives both in the fragment's mIsMultiChoiceMode flag and in the adapter's own multi-choice
 * mode.
 */
package com.jaldevel.drive.module.sharelink;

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

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.JaldevelApplication;
import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.base.imageloader.SimpleFileInfo;
import com.jaldevel.drive.base.utils.PerformanceTracker;
import com.jaldevel.drive.ads.AdManager;
import com.jaldevel.drive.business.widget.customrecyclerview.PullWidgetRecyclerView;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.service.CloudFileService;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.files.preload.FileSaveUtils;
import com.jaldevel.drive.files.provider.FileTaskLauncher;
import com.jaldevel.drive.kernel.BaseShellApplication;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.kernel.util.NumberUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.login.model.ResourceUndertakingType;
import com.jaldevel.drive.login.ui.activity.AccountWebViewActivity;
import com.jaldevel.drive.permission.request.PermissionRequester;
import com.jaldevel.drive.statistics.BroadcastStatistics;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.transfer.task.ITaskStateCallback;
import com.jaldevel.drive.ui.MainActivity;
import com.jaldevel.drive.ui.widget.BaseFragment;
import com.jaldevel.drive.ui.widget.EmptyView;
import com.jaldevel.drive.ui.widget.LoadingDialog;
import com.jaldevel.drive.ui.widget.titlebar.ICommonTitleBarClickListener;
import com.jaldevel.drive.ui.widget.titlebar.ITitleBarSelectedModeListener;
import com.jaldevel.drive.ui.widget.titlebar.TitleBar2;
import com.jaldevel.drive.util.receiver.BaseResultReceiver;
import com.torsavio.united.clientmonitor.core.MonitorEvent;

import java.util.ArrayList;
import java.util.Stack;

import rubik.generate.context.jaldevel_com_jaldevel_drive_document.DocumentContext;

/**
 * Serves as the view for both presenters: IChainInfoView receives directory load results and
 * IFileOpView receives save, download and save-path requests. The fragment also handles adapter
 * item clicks, bottom bar clicks and title bar events itself.
 */
public class FileListInfoFragment extends BaseFragment implements View.OnClickListener,
        BaseRecycleViewAdapter.OnItemClickListener, IChainInfoView, IFileOpView, ICommonTitleBarClickListener,
        ITitleBarSelectedModeListener {
    public final static String TAG = "FileListInfoFragment";
    /**
     * Bundle keys written by getInstance and read back in onCreate; the other argument keys are
     * inline literals in those two methods.
     */
    private static final String EXTRA_SHARE_ID = "FileListInfoFragment_EXTRA_SHARE_ID";
    private static final String EXTRA_SHARE_UK = "FileListInfoFragment_EXTRA_UK_ID";
    private static final String EXTRA_SEC_KEY = "FileListInfoFragment_EXTRA_SEC_KEY";
    private static final String EXTRA_DIR_PATH = "FileListInfoFragment_EXTRA_DIR_PATH";
    /**
     * Request code for the save-folder picker launched from getSavePath;
     * ACCOUNT_WEBVIEW_REQUEST_CODE marks the login page result. onActivityResult tells the two
     * apart by these codes.
     */
    private static final int REQUEST_CODE = 10001;
    private static final int ACCOUNT_WEBVIEW_REQUEST_CODE = 10002;

    /**
     * Used by addVideoPreloadTask. The first visible layout position is shifted back by
     * LIST_HEADER_COUNT to get an index into the adapter's file list, and the window then runs
     * SCREEN_VISIBLE_COUNT entries past that start.
     */
    private static final int LIST_HEADER_COUNT = 2;
    private static final int SCREEN_VISIBLE_COUNT = 10;

    /**
     * The root folder is the default starting directory unless an EXTRA_DIR_PATH argument replaces
     * mCurrentDir in onCreate.
     */
    protected final CloudFile mRoot = new CloudFile("/");
    protected CloudFile mCurrentDir = mRoot;
    /**
     * Parent folders pushed when a folder is opened and popped by handleViewBack. When it is empty
     * the user is at the top of the share, so back finishes the activity and updateTitleBar shows
     * the guest cancel and save buttons.
     */
    protected Stack<CloudFile> mHistoryDir = new Stack<CloudFile>();
    /**
     * Owned by mFileInfoPresenter; it is taken from the presenter in initListView, so it is null
     * until onCreateView has run.
     */
    private BaseRecycleViewAdapter mFileInfoAdapter;
    private PullWidgetRecyclerView fileListView;
    private TitleBar2 mTitleBar;
    private View mFileInfoView;
    private View mFileOpView;
    private EmptyView mEmptyView;

    private IFileInfoPresenter mFileInfoPresenter;
    private IFileOpPresenter mFileOpPresenter;

    private Dialog mLoadingDialog;

    /**
     * Cleared in onCreate when the share's uk equals the signed-in account's uk. initBottomOpBar
     * then hides the save button and restyles download as the main button.
     */
    private boolean mIsSupportSaveOp = true;
    /**
     * Fragment-level selection flag, kept apart from the adapter's isMultiChoiceMode().
     * onItemClick, onItemLongClick and onBackButtonClicked branch on both, so the two must be
     * updated together by enterMultiChoiceMode and exitMultiChoiceMode.
     */
    private boolean mIsMultiChoiceMode = false;
    /**
     * True until the first successful directory load. That load enters selection mode and
     * preselects files; later loads only reset the selection.
     */
    private boolean mIsFirstShowDir = true;
    /**
     * Chooses the value passed to the info presenter in enterDir: 100 when true, 101 otherwise.
     */
    private boolean mIsFromOutside = false;
    private String mFrom = "";

    private View mFileOpSave;
    private View mFileOpDownload;
    private View mFileOpSaveNoLogin;
    private TextView mFileOpDownloadTextView;
    private View mNewFileSaveView;
    private View mCsSaveTo;
    private TextView mSaveToDir;
    private TextView mTvSave;

    private String mDefaultTitleBar;

    /**
     * File ids to preselect, passed in the arguments. While the array is non-empty, the first load
     * selects these ids and saves at once, and getSavePath skips the folder picker. Every save
     * callback (success, operating, failure) sets it back to null.
     */
    private long[] fileIdArray;
    private String shareId = null;
    private String shareUk = null;
    private String secKey = null;
    private String chainShortUrl = null;
    /**
     * Folder the save picker opens at. FileIsExistResultReceiver replaces it with mTargetSavePath
     * when that folder exists, and a picker result in onActivityResult replaces it again.
     */
    private CloudFile mCurrentSelPath = new CloudFile("/");

    /**
     * The op presenter's current directory captured in onCreate; FileIsExistResultReceiver checks
     * whether it exists.
     */
    private String mTargetSavePath;
    /**
     * Read once when the fragment is constructed and never refreshed. After a successful login
     * onActivityResult relaunches the screen through MainActivity rather than updating this
     * fragment.
     */
    private boolean isLogin = AccountManager.instance.isLogin();

    /**
     * Files reported by onSaveFileSuccess, collected across saves. handleViewBack returns them in
     * the activity result when the user leaves the top folder.
     */
    private ArrayList<CloudFile> savedFiles = new ArrayList<CloudFile>();

    private FrameLayout fl_guide_container;

    /**
     * Packs every launch value into the argument bundle so onCreate can restore them when the
     * fragment is recreated. fileId may be null, which means nothing is preselected.
     */
    public static FileListInfoFragment getInstance(String shareId, String sharekey, String secKey,
                                                   boolean isFromOutside, String from, String dirPath, String chainShortUrl, long[] fileId) {
        FileListInfoFragment fragment = new FileListInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_SHARE_ID, shareId);
        bundle.putString(EXTRA_SHARE_UK, sharekey);
        bundle.putString(EXTRA_SEC_KEY, secKey);
        bundle.putBoolean("FileListInfoFragment_EXTRA_FROM_OUTSIDE", isFromOutside);
        bundle.putString("chain_share_from", from);
        bundle.putString(EXTRA_DIR_PATH, dirPath);
        bundle.putString("com.jaldevel.drive.EXTRA_CHAIN_SHORT_URL", chainShortUrl);
        bundle.putLongArray("fileId_array_selected", fileId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            shareId = bundle.getString(EXTRA_SHARE_ID);
            shareUk = bundle.getString(EXTRA_SHARE_UK);
            secKey = bundle.getString(EXTRA_SEC_KEY);
            mFrom = bundle.getString("chain_share_from");
            mIsFromOutside = bundle.getBoolean("FileListInfoFragment_EXTRA_FROM_OUTSIDE", false);
            chainShortUrl = bundle.getString("com.jaldevel.drive.EXTRA_CHAIN_SHORT_URL");
            fileIdArray = bundle.getLongArray("fileId_array_selected");

            // An empty or missing path leaves mCurrentDir at mRoot.
            String dirPath = bundle.getString(EXTRA_DIR_PATH);
            if (dirPath != null && dirPath.length() > 0) {
                mCurrentDir = new CloudFile(dirPath);
            }
            // Turns off the save option for shares whose uk matches the current account; the log
            // line below records both values for comparison.
            if (NumberUtils.parseLong(shareUk) == AccountManager.instance.getUk()) {
                mIsSupportSaveOp = false;
            }
        }
        DebugLog.d(TAG, "check uk:" + shareUk + " my uk:" + AccountManager.instance.getUk());

        // Both presenters get the same share id, uk and secret key. They must exist before
        // onCreateView, because initListView takes the adapter from mFileInfoPresenter.
        mFileOpPresenter = new ShareFileOpPresenter(shareId, shareUk, secKey, this);
        mFileInfoPresenter = new ChainInfoPresenter(shareId, shareUk, secKey, this);
        // Asks whether the default save folder exists. The Handler is created on the thread
        // running onCreate, so FileIsExistResultReceiver delivers its result on that thread's
        // looper.
        mTargetSavePath = mFileOpPresenter.getCurrentDir();
        CloudFileService.isFileExist(getActivity(), mTargetSavePath,
                new FileIsExistResultReceiver(this, new Handler()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; findViewById calls below and in initListView and
        // initBottomOpBar all depend on this layout.
        mLayoutView = inflater.inflate(R.layout.fragment_file_list_info, null);
        mFileInfoView = findViewById(R.id.file_container);
        mFileOpView = findViewById(R.id.file_operation_layout);
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
        fl_guide_container = (FrameLayout) findViewById(R.id.fl_guide_container);
        initListView();
        initBottomOpBar();

        // The filter holds the document download action only if DocumentContext supplies one
        // without throwing. Otherwise the receiver is registered with an empty filter and matches
        // nothing. onDestroyView unregisters it.
        IntentFilter localIntentFilter = new IntentFilter();
        try {
            if (DocumentContext.getActionStrDocumentDownload() != null) {
                localIntentFilter.addAction(DocumentContext.getActionStrDocumentDownload());
            }
        } catch (Exception ex) {
            DebugLog.e(TAG, ex.getMessage(), ex);
        }

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mLocalBroadReceiver, localIntentFilter);
        return mLayoutView;
    }

    /**
     * Creates a new dialog only when none is showing, so repeated downloads do not stack dialogs.
     * The task callbacks in downloadCloudFiles dismiss it through stopLoading, and a touch outside
     * also cancels it.
     */
    private void startLoading() {
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            mLoadingDialog = LoadingDialog.show(getActivity(), R.string.loading);
            mLoadingDialog.setCanceledOnTouchOutside(true);
        }
    }

    private void stopLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter was bound in onCreateView, so its mode is known here. Only the event
        // parameter differs between the two logs.
        if (mFileInfoAdapter.isMultiChoiceMode()) {
            StatisticsLogger.logEventWithParam("share_link_file_list_show", "singleVideo");
        } else {
            StatisticsLogger.logEvent("share_link_file_list_show");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Makes sure the application's helper is initialized before the title bar and presenters
        // are used, in case no primary service class has been set yet.
        if (BaseApplication.getPrimaryServiceClass() == null) {
            JaldevelApplication.getJaldevelApp().appHelper.ensureInitialized();
        }
        // The host activity must be a BaseActivity. Without a title bar the method returns early
        // and enterDir is never called, so nothing loads.
        BaseActivity activity = (BaseActivity) getActivity();
        mTitleBar = activity.getTitleBar();
        if (mTitleBar == null) {
            return;
        }
        mTitleBar.setLeftButtonVisible(true);
        mTitleBar.setRightButtonVisible(false);
        mTitleBar.setCommonTitleBarClickListener(this);
        mTitleBar.setSelectedModeListener(this);

        // Guest layout: empty default title, a left button relabelled as cancel, and a right login
        // button that is set up but hidden. The statistics and monitor event record that a guest
        // reached the share page.
        if (!isLogin) {
            mDefaultTitleBar = "";
            mTitleBar.setCancelVisible(true);
            Button mBtnCancel = (Button) mTitleBar.getLeftView();
            mBtnCancel.setText(R.string.cancel);
            mBtnCancel.setTextColor(getResources().getColor(R.color.d0797c4));
            mTitleBar.setRightButtonText(R.string.jaldevel_login_ldpi);
            mTitleBar.setRightVisible(false);
            StatisticsLogger.logEventWithParam("resource_undertaking_show",
                    ResourceUndertakingType.CHAIN.getTypeName());
            new MonitorEvent("monitor_share_link_before_login_rate").report(BaseShellApplication.getAppContext(), 1);
        } else {
            mDefaultTitleBar = getString(R.string.file_chain_share_info);
            mTitleBar.setRightIcon(R.drawable.ic_titlebar_home);
        }
        mTitleBar.setTitle(mDefaultTitleBar);
        // Starts the first load. It has to follow the title bar setup, because updateTitleBar
        // writes to mTitleBar.
        enterDir(mCurrentDir);
    }

    private void initListView() {
        fileListView = (PullWidgetRecyclerView) findViewById(R.id.file_listview);
        fileListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mFileInfoAdapter = mFileInfoPresenter.getAdapter();
        mFileInfoAdapter.setOnItemClickListener(this);
        fileListView.setAdapter(mFileInfoAdapter);
        // Each time scrolling stops, the checked videos now on screen are queued for preloading.
        fileListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    addVideoPreloadTask();
                }
            }
        });
    }

    /**
     * Does nothing offline, or when the layout manager or adapter is not of the expected kind.
     * Only the checked, previewable videos inside the visible window are sent to
     * FileSaveUtils.preloadVideos, together with the share short URL.
     */
    private void addVideoPreloadTask() {
        if (!NetworkUtils.isNetworkAvailable(JaldevelApplication.getJaldevelApp())) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = fileListView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager && mFileInfoAdapter instanceof CheckableListAdapter) {
            int firstItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            // Example: first visible position 5 gives start 3 and end 13. The loop is inclusive,
            // so up to 11 list indices, 3 through 13, are checked. A start below 0 is clamped to
            // 0.
            int startPlayIndex = firstItemPosition - LIST_HEADER_COUNT;
            startPlayIndex = Math.max(0, startPlayIndex);

            int endPlayIndex = startPlayIndex + SCREEN_VISIBLE_COUNT;
            ArrayList<CloudFile> checkedFiles = mFileInfoAdapter.getCheckedFiles();
            ArrayList<CloudFile> listFiles = mFileInfoAdapter.getFileList();
            ArrayList<SimpleFileInfo> fileInfoArrayList = new ArrayList<SimpleFileInfo>();
            for (int i = startPlayIndex; i <= endPlayIndex; i++) {
                // Stops at the end of the list rather than reading past it; a null list yields an
                // empty request.
                if (listFiles == null || i >= listFiles.size()) {
                    break;
                }

                CloudFile cloudFile = listFiles.get(i);
                // A file qualifies only if it is in the adapter's checked list, has a non-empty
                // path and is a video.
                if (cloudFile != null && checkedFiles.contains(cloudFile) && !TextUtils.isEmpty(cloudFile.path)
                        && cloudFile.isVideo()) {
                    fileInfoArrayList.add(new SimpleFileInfo(cloudFile.path, cloudFile.md5));
                }
            }
            FileSaveUtils.preloadVideos(getContext(), fileInfoArrayList, chainShortUrl);
        }
    }

    /**
     * 初始化底部操作栏，包括添加到网盘、下载。
     */
    private void initBottomOpBar() {
        mFileOpView = findViewById(R.id.file_operation_layout);
        mFileOpSave = findViewById(R.id.file_op_save);
        mFileOpDownload = findViewById(R.id.file_op_download);
        mFileOpDownloadTextView = (TextView) findViewById(R.id.file_op_download_tv);
        mFileOpSaveNoLogin = findViewById(R.id.file_op_save_no_login);
        mNewFileSaveView = findViewById(R.id.cs_new_file_ops);
        mCsSaveTo = findViewById(R.id.cs_save_to);
        mSaveToDir = (TextView) findViewById(R.id.cs_save_to_dir);
        mTvSave = (TextView) findViewById(R.id.cs_tv_save);
        // For logged-in users, download is always shown and save only when mIsSupportSaveOp is
        // true. The download label switches between the light style and the filled style, so a
        // single remaining button stands out.
        if (isLogin) {
            mFileOpSaveNoLogin.setVisibility(View.GONE);
            if (mIsSupportSaveOp) {
                mFileOpSave.setVisibility(View.VISIBLE);
                mFileOpDownloadTextView.setBackgroundColor(Color.parseColor("#1A0797C4"));
                mFileOpDownloadTextView.setTextColor(getResources().getColor(R.color.d0797c4));
            } else {
                mFileOpSave.setVisibility(View.GONE);
                mFileOpDownloadTextView.setBackgroundColor(
                        getResources().getColor(R.color.d0797c4));
                mFileOpDownloadTextView.setTextColor(getResources()
                        .getColor(R.color.white));
            }
            mFileOpDownload.setVisibility(View.VISIBLE);
            mFileOpDownload.setOnClickListener(this);
            mFileOpSave.setOnClickListener(this);
            // The whole bar is hidden when the adapter reports isAllSelected() true and shown
            // otherwise.
            if (mFileInfoAdapter.isAllSelected()) {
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

    @Override
    public void onItemClick(CloudFile cloudFile) {
        DebugLog.d(TAG, "path:" + cloudFile.getFilePath());
        if (mFileInfoAdapter.isMultiChoiceMode()) {
            if (!isLogin) {
                enterAccountWebViewActivity();
            } else {
                handlePreviewFile(cloudFile);
            }
        } else {
            if (mIsMultiChoiceMode) {
                updateMultiChoiceView();
            } else {
                if (!isLogin) {
                    enterAccountWebViewActivity();
                } else {
                    handlePreviewFile(cloudFile);
                }
            }
        }
    }

    /**
     * Folders push the current directory onto mHistoryDir before loading, so back can return to
     * it. Images hand the whole list and the tapped index to the presenter, falling back to index
     * 0 if the file is not found. Videos and all other types go to openFile.
     */
    private void handlePreviewFile(CloudFile cloudFile) {
        FileType fileType = FileType.getType(cloudFile.getFileName(), cloudFile.isDir());
        if (fileType == FileType.FOLDER) {
            mHistoryDir.push(mCurrentDir);
            mCurrentDir = cloudFile;
            enterDir(mCurrentDir);
        } else if (fileType == FileType.IMAGE) {
            ArrayList<CloudFile> cloudFiles = mFileInfoAdapter.getFileList();
            if (CollectionUtils.isEmpty(cloudFiles)) {
                DebugLog.d(TAG, "cloudFiles is empty");
                viewOtherFile(cloudFile);
            } else {
                int selIndex = cloudFiles.indexOf(cloudFile);
                if (selIndex < 0 || selIndex >= cloudFiles.size()) {
                    selIndex = 0;
                }
                mFileOpPresenter.processFiles(cloudFiles, selIndex);
                StatisticsLogger.logPageEvent("chain_info_page_preview_image");
            }
        } else if (fileType == FileType.VIDEO) {
            viewOtherFile(cloudFile);
            StatisticsLogger.logPageEvent("chain_info_page_preview_video");
        } else {
            viewOtherFile(cloudFile);
        }
    }

    @Override
    public void onItemLongClick(CloudFile cloudFile) {
        if (mIsMultiChoiceMode) {
            return;
        }

        if (mFileInfoAdapter.isAllSelected()) {
            enterMultiChoiceMode();
            mFileInfoAdapter.enterMultiChoiceMode(cloudFile);
            updateMultiChoiceView();
        } else {
            DebugLog.d(TAG, "un support long click");
        }
    }

    /**
     * Shows the loading state and hides the list until the presenter calls showDirSuccess or
     * showDirError.
     */
    private void enterDir(CloudFile cloudFile) {
        updateTitleBar(cloudFile.getFilePath());
        // Passes 100 or 101 to onFileItemClick depending on mIsFromOutside.
        int from = mIsFromOutside ? 100 : 101;
        mFileInfoPresenter.onFileItemClick(cloudFile, from);
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setLoading(R.string.loading_dir);
        mFileInfoView.setVisibility(View.GONE);
    }

    private void viewOtherFile(CloudFile cloudFile) {
        mFileOpPresenter.openFile(cloudFile);
    }

    @Override
    public void showDirSuccess() {
        DebugLog.d(TAG, "success");
        mEmptyView.setVisibility(View.GONE);
        mFileInfoView.setVisibility(View.VISIBLE);
        if (mIsFirstShowDir) {
            // enterMultiChoiceMode must run before the adapter's enterMultiChoiceMode, because it
            // checks the adapter's mode to decide whether the title bar switches to edit mode.
            enterMultiChoiceMode();
            mFileInfoAdapter.enterMultiChoiceMode(null);
            if (fileIdArray != null && fileIdArray.length != 0) {
                mFileInfoAdapter.updateSelectedCloudFiles(fileIdArray);
                saveCloudFiles();
                mFileOpPresenter
                        .setSharePath(new CloudFile("/" + getString(R.string.save_normal_root_path))
                                .getFilePath());
            } else {
                mFileInfoAdapter.selectAll();
            }
            updateMultiChoiceView();
            fileListView.postDelayed(() -> addVideoPreloadTask(), 500);
            mIsFirstShowDir = false;
        } else {
            if (mFileInfoAdapter.isMultiChoiceMode()) {
                enterMultiChoiceMode();
                mFileInfoAdapter.exitMultiChoiceMode();
                mFileInfoAdapter.enterMultiChoiceMode(null);
                mFileInfoAdapter.selectAll();
                updateMultiChoiceView();
            }
        }

        AdManager.slots.getFirstSlot().setEnabled(true);
        AdManager.slots.getSecondSlot().setEnabled(true);
    }

    @Override
    public void showDirError(String errMsg) {
        DebugLog.d(TAG, "errMsg:" + errMsg);
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setLoadNoData(errMsg, R.drawable.icon_empty_view);
        mFileInfoView.setVisibility(View.GONE);
    }

    @Override
    public void onCancelClick() {
        if (!isLogin) {
            StatisticsLogger.logClickEvent("chain_undertaking_cancel_click");
        }
        onBackButtonClicked();
    }

    @Override
    public void onSelectAllClick() {
        if (!isLogin) {
            StatisticsLogger.logEventWithExtra("chain_undertaking_select_click",
                    String.valueOf(mFileInfoAdapter.getSelectedCount() != mFileInfoAdapter.getFileCount()));
        }
        mFileInfoAdapter.selectAll();
        updateMultiChoiceView();
    }

    @Override
    public void onRightButtonClicked(View rightButton) {
        if (getActivity() == null) {
            return;
        }
        if (!isLogin) {
            enterAccountWebViewActivity();
            StatisticsLogger.logEventWithExtra("resource_undertaking_login_click",
                    ResourceUndertakingType.CHAIN.getTypeName());
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onBackButtonClicked() {
        if (mFileInfoAdapter.isMultiChoiceMode()) {
            exitMultiChoiceMode();
            handleViewBack();
        } else if (mIsMultiChoiceMode) {
            exitMultiChoiceMode();
        } else {
            handleViewBack();
        }
    }

    /**
     * The title is the last path segment, so "/movies/clips" becomes "clips"; the root "/" keeps
     * mDefaultTitleBar. The right button shows only inside subfolders, and guests see cancel and
     * save only at the top level.
     */
    private void updateTitleBar(String path) {
        String title = mDefaultTitleBar;
        if (!"/".equals(path)) {
            title = path.substring(path.lastIndexOf("/") + 1, path.length());
        }
        mTitleBar.setTitle(title);
        mTitleBar.setRightButtonVisible(!mHistoryDir.empty());
        //游客still show save and cancel button
        mTitleBar.setCancelVisible(!isLogin && mHistoryDir.empty());
        mTitleBar.setSaveVisible(!isLogin && mHistoryDir.empty());
    }

    /**
     * Clears the fragment flag first. The adapter's mode is checked before the adapter's
     * exitMultiChoiceMode call at the end, so the bottom bar is hidden only when the adapter was
     * not in multi-choice mode.
     */
    private void exitMultiChoiceMode() {
        mIsMultiChoiceMode = false;
        if (!mFileInfoAdapter.isMultiChoiceMode()) {
            mFileOpView.setVisibility(View.GONE);
        }
        mNewFileSaveView.setVisibility(View.GONE);
        mTitleBar.setCancelVisible(true);
        mTitleBar.exitEditMode();
        mFileInfoAdapter.exitMultiChoiceMode();
        eventAudioCircle(false);
    }

    /**
     * The bottom bar is shown only to logged-in users. The title bar switches to edit mode only
     * when the adapter is not yet in multi-choice mode.
     */
    private void enterMultiChoiceMode() {
        mIsMultiChoiceMode = true;
        if (!isLogin) {//非登录态不显示转存区
            mFileOpView.setVisibility(View.GONE);
        } else {
            mFileOpView.setVisibility(View.VISIBLE);
        }
        mNewFileSaveView.setVisibility(View.GONE);
        if (!mFileInfoAdapter.isMultiChoiceMode()) {
            mTitleBar.setCancelVisible(false);
            mTitleBar.switchToEditMode();
        }
        eventAudioCircle(true);
    }

    /**
     * Broadcasts the selection-mode change through PerformanceTracker with event code 5017,
     * carrying the flag under "message_extra_data".
     */
    private void eventAudioCircle(boolean isMultiChoiceMode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("message_extra_data", isMultiChoiceMode);
        PerformanceTracker.instance.sendEvent(5017, 0, 0, bundle);
    }

    /**
     * With zero selected files, save and download are disabled and selection mode is left, which
     * also hides the bar when the adapter is not in multi-choice mode. Otherwise the title shows
     * the count, for example 3 of 10.
     */
    private void updateMultiChoiceView() {
        if (mFileInfoAdapter.getSelectedCount() <= 0) {
            mFileOpSave.setEnabled(false);
            mFileOpDownload.setEnabled(false);
            mTvSave.setEnabled(false);
            exitMultiChoiceMode();
            return;
        } else {
            mFileOpSave.setEnabled(true);
            mFileOpDownload.setEnabled(true);
            mTvSave.setEnabled(true);
        }
        mTitleBar.updateSelectedCount(mFileInfoAdapter.getSelectedCount(),mFileInfoAdapter.getFileCount());
    }

    /**
     * Pops one folder and reloads it when there is history. At the top level it returns savedFiles
     * as a RESULT_OK and finishes. It returns silently if the fragment is detached.
     */
    private void handleViewBack() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (mHistoryDir.size() > 0) {
            mCurrentDir = mHistoryDir.pop();
            AdManager.slots.getBackSlot().setEnabled(true);
            enterDir(mCurrentDir);
        } else {
            DebugLog.d(TAG, "no history paths");
            Intent intent = new Intent();
            intent.putExtra("extra_chain_info_saved_files", savedFiles);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.file_op_save) {
            saveCloudFiles();
        } else if (v.getId() == R.id.file_op_download) {
            downloadCloudFiles();
        } else if (v.getId() == R.id.file_op_save_no_login) {
            saveCloudFilesNoLogin();
        } else if (v.getId() == R.id.cs_save_to) {
            saveCloudFiles();

        } else {
            DebugLog.d(TAG, "un support id:" + v.getId());
        }
    }

    @Override
    public void onDestroyView() {
        if (mLocalBroadReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mLocalBroadReceiver);
            mLocalBroadReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * A null or empty mFrom is normalized so the statistics array has no null entry. When the
     * adapter reports isAllSelected() true, its selected files are saved; otherwise the current
     * directory is sent as a single item.
     */
    private void saveCloudFiles() {
        if (TextUtils.isEmpty(mFrom)) {
            mFrom = "";
        }
        String mType = "";
        if (mFileInfoAdapter.isMultiChoiceMode()) {
            mType = "singleVideo";
        }
        StatisticsLogger.logEventWithParams("chain_info_page_save", null, new String[]{
                mFrom, mType});
        if (mFileInfoAdapter.isAllSelected()) {
            mFileOpPresenter.onFilesSelected(mFileInfoAdapter.getSelectedFiles());
        } else {
            ArrayList<CloudFile> cloudFiles = new ArrayList<CloudFile>();
            cloudFiles.add(mCurrentDir);
            mFileOpPresenter.onFilesSelected(cloudFiles);
        }
        if ("chain_from_radar".equals(mFrom)) {
            StatisticsLogger.logEventWithExtra("radar_resource_save_in_chain_info", shareId);
        }
    }

    /**
     * With nothing selected the guest sees a hint; with a selection they are sent to login. The
     * selected count is logged either way.
     */
    private void saveCloudFilesNoLogin() {
        if (mFileInfoAdapter.getSelectedCount() <= 0) {
            ToastUtils.showToast(R.string.file_unselected_tips);
        } else {
            enterAccountWebViewActivity();
        }
        StatisticsLogger.logEventWithExtra("chain_undertaking_save_click",
                String.valueOf(mFileInfoAdapter.getSelectedCount()));
    }

    /**
     * 未登录跳转到登录页。
     */
    private void enterAccountWebViewActivity() {
        Intent intent = AccountWebViewActivity.Companion.newIntent(getActivity(), 5, false);
        startActivityForResult(intent, ACCOUNT_WEBVIEW_REQUEST_CODE);
    }

    /**
     * Stops when requestPermission returns true. Otherwise it shows the loading dialog and starts
     * the transfer; the callback closes the dialog when the task starts or is cancelled. What is
     * transferred follows the same isAllSelected() rule as saveCloudFiles.
     */
    private void downloadCloudFiles() {
        PermissionRequester requester = new PermissionRequester(getActivity());
        if (requester.requestPermission(11)) {
            return;
        }
        if (TextUtils.isEmpty(mFrom)) {
            mFrom = "";
        }
        String mType = "";
        if (mFileInfoAdapter.isMultiChoiceMode()) {
            mType = "singleVideo";
        }
        StatisticsLogger.logEventWithParams("chain_info_page_download", null, new String[]{
                mFrom, mType});
        startLoading();
        ITaskStateCallback taskStateCallback = new ITaskStateCallback(){

            @Override
            public void onStart() {
                stopLoading();
            }

            @Override
            public void onCancel() {
                stopLoading();
            }
        };
        if (mFileInfoAdapter.isAllSelected()) {
            mFileOpPresenter.transferFiles(getActivity(), mFileInfoAdapter.getSelectedFiles(), 10,
                    shareUk, shareId, secKey, taskStateCallback);
        } else {
            ArrayList<CloudFile> cloudFiles = new ArrayList<CloudFile>();
            cloudFiles.add(mCurrentDir);
            mFileOpPresenter.transferFiles(getActivity(), cloudFiles, 10, shareUk, shareId,
                    secKey, taskStateCallback);
        }
        if ("chain_from_radar".equals(mFrom)) {
            StatisticsLogger.logEventWithExtra("radar_resource_download_in_chain_info", shareId);
        }
    }

    @Override
    public void getSavePath() {
        if (fileIdArray != null && fileIdArray.length != 0) {
            return;
        }
        FileTaskLauncher.launchSavePathSelect(this, 105, mCurrentSelPath, REQUEST_CODE);
    }

    @Override
    public void onSaveFileSuccess(Bundle result) {
        if (!mFileInfoAdapter.isMultiChoiceMode()) {
            exitMultiChoiceMode();
        }
        fileIdArray = null;
        if (result != null) {
            ArrayList<CloudFile> cloudFilesList =
                    result.getParcelableArrayList("com.jaldevel.drive.RESULT_SUCCESS");
            savedFiles.addAll(cloudFilesList);
        }
    }

    @Override
    public void onSaveFileOperating(int operateCode) {
        fileIdArray = null;
        if (!mFileInfoAdapter.isMultiChoiceMode()) {
            exitMultiChoiceMode();
        }
    }

    @Override
    public void onSaveFileFailed() {
        fileIdArray = null;
        DebugLog.d(TAG, "save failed");
    }

    @Override
    public void onDownloadFileSuccess() {
        if (!mFileInfoAdapter.isMultiChoiceMode()) {
            exitMultiChoiceMode();
        }
        DebugLog.d(TAG, "download success");
    }

    @Override
    public void onDownloadFileFailed() {
        DebugLog.d(TAG, "download failed");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                mCurrentSelPath = data.getParcelableExtra("SELECT_PATH");
                mFileOpPresenter.setSharePath(mCurrentSelPath.getFilePath());
            }
        } else if (requestCode == ACCOUNT_WEBVIEW_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ArrayList<CloudFile> files = mFileInfoAdapter.getSelectedFiles();
            long[] ids = new long[files.size()];
            for (int i = 0; i < files.size(); i++) {
                ids[i] = files.get(i).getFileId();
            }

            Bundle bundle = new Bundle();
            bundle.putString("TAB_TAG", "TAB_HOME_CARD");
            bundle.putString(Intent.EXTRA_INTENT, "action/chain/info");
            bundle.putLongArray("fileId_array_selected", ids);
            MainActivity.switchAction(getContext(), bundle);

            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) {
            return;
        }
        AdManager.slots.getBackSlot().setEnabled(true);
    }

    /**
     * Each lookup returns quietly when it fails or yields null. Only an intent whose action equals
     * the document download action transfers the single file it carries, after the same permission
     * check as downloadCloudFiles. Any other throwable is passed to the app's exception handler.
     */
    private BroadcastReceiver mLocalBroadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String key = null;
                try {
                    key = DocumentContext.getKeyForCloudfile();
                } catch (Exception e) {
                    DebugLog.e(TAG, e.getMessage(), e);
                }
                if (key == null) {
                    return;
                }
                CloudFile resInfo = null;
                try {
                    resInfo = intent.getParcelableExtra(key);
                } catch (Exception ex) {
                    DebugLog.e(TAG, ex.getMessage(), ex);
                }
                if (resInfo == null) {
                    return;
                }
                ArrayList<CloudFile> cloudFiles = new ArrayList<CloudFile>();
                cloudFiles.add(resInfo);
                String downloadString = null;
                try {
                    downloadString = DocumentContext.getActionStrDocumentDownload();
                } catch (Exception ex) {
                    DebugLog.e(TAG,ex.getMessage(),ex);
                }
                if (downloadString == null) {
                    return;
                } else if (downloadString.equals(intent.getAction())) {
                    BroadcastStatistics.statisticReceiveBroadcast(intent.getAction());
                    PermissionRequester requester = new PermissionRequester(getActivity());
                    if (requester.requestPermission(11)) {
                        return;
                    }
                    mFileOpPresenter.transferFiles(getActivity(), cloudFiles, 10, shareUk, shareId,
                            secKey, new ITaskStateCallback(){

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
                GaeaExceptionCatcher.handler(e);
            }
        }
    };

    /**
     * Static, so it does not capture the fragment implicitly; the base class hands the fragment to
     * onSuccess instead.
     */
    private static class FileIsExistResultReceiver
            extends BaseResultReceiver<FileListInfoFragment> {
        FileIsExistResultReceiver(FileListInfoFragment managerItem, Handler handler) {
            super(managerItem, handler, null);
        }

        @Override
        protected void onSuccess(FileListInfoFragment fragment, Bundle resultData) {
            // A missing bundle or a false flag counts as not existing. If the default save folder
            // exists it becomes the picker's starting folder; otherwise the presenter's directory
            // is reset to "/".
            super.onSuccess(fragment, resultData);
            boolean isExist = false;
            if (resultData != null && resultData.getBoolean("com.jaldevel.EXTRA_FILE_PATH_EXIST")) {
                isExist = true;
            }
            DebugLog.d(TAG, "isExist:" + isExist + " targetPath:"
                    + fragment.mTargetSavePath);
            if (isExist) {
                fragment.mCurrentSelPath = new CloudFile(fragment.mTargetSavePath);
            } else {
                fragment.mFileOpPresenter.setDirPath("/");
            }
        }
    }

    private void showTransGuideToast() {
    }
}
