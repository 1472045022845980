/*
 * Shows one cloud directory, or one file category, as a list fed by a LoaderManager cursor loader,
 * while a presenter fetches the server list or diff and reports back through onDiffFinished and
 * onGetDirectoryFinished. Navigation keeps a stack of parent directories and a parallel stack of
 * scroll positions. showDirFile builds the loader bundle from the URI and loader id that
 * subclasses supply, and onLoadFinished swaps in a cursor only when its loader id matches the
 * current directory or category. An empty listing is acted on only after both the local load and
 * the server load have finished, which two flags track and showDirFile resets. Edit mode is a
 * multi-choice state in which selectedItems holds header-free positions, kept in step with the
 * list's checked rows, the title bar count and a shared view model.
 */
package com.jaldevel.drive.files.ui.cloudfile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.IBackKeyListener;
import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.base.imageloader.GlideImageLoader;
import com.jaldevel.drive.base.imageloader.SimpleFileInfo;
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType;
import com.jaldevel.drive.base.network.NetworkChecker;
import com.jaldevel.drive.base.utils.PerformanceTracker;
import com.jaldevel.drive.base.utils.VersionUtils;
import com.jaldevel.drive.business.widget.click.ClickThrottle;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.storage.helper.CloudFileStorageHelper;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.common.scheduler.TaskScheduler;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.db.cloudfile.model.OfflineStatus;
import com.jaldevel.drive.maintab.FileFragmentViewModel;
import com.jaldevel.drive.extension.FragmentExtensions;
import com.jaldevel.drive.extension.ViewModelStoreHolder;
import com.jaldevel.drive.extension.ViewModelStoreRegistry;
import com.jaldevel.drive.files.helper.FileListHelper;
import com.jaldevel.drive.files.ui.base.FileSortConfig;
import com.jaldevel.drive.files.ui.cloudfile.adapter.FileListAdapter;
import com.jaldevel.drive.files.ui.cloudfile.dialog.SortDialog;
import com.jaldevel.drive.files.ui.cloudfile.extension.CacheExtension;
import com.jaldevel.drive.files.ui.cloudfile.extension.FileEditCombination;
import com.jaldevel.drive.files.ui.cloudfile.extension.FileEventHandler;
import com.jaldevel.drive.files.ui.cloudfile.extension.IFileEditListener;
import com.jaldevel.drive.files.ui.cloudfile.presenter.JaldevelFilePresenter;
import com.jaldevel.drive.files.ui.cloudfile.presenter.ShareDirectoryPresenter;
import com.jaldevel.drive.files.ui.cloudfile.viewmodel.HomeFileSwitchViewModel;
import com.jaldevel.drive.files.ui.cloudfile.viewmodel.OfflineFileTitleViewModel;
import com.jaldevel.drive.kernel.android.util.file.FileUtils;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigStore2;
import com.jaldevel.drive.kernel.architecture.db.cursor.CloudFileCursor;
import com.jaldevel.drive.kernel.architecture.db.cursor.CloudFileCursorLoader;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.preview.image.PreviewBeanLoaderParams;
import com.jaldevel.drive.statistics.JaldevelStatisticsLog;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.transfer.init.TransferInitializer;
import com.jaldevel.drive.transfer.db.TransferDbHelper;
import com.jaldevel.drive.ui.cloudfile.IMyJaldevelFragment;
import com.jaldevel.drive.ui.cloudfile.IUpdateTitleBarListener;
import com.jaldevel.drive.ui.cloudfile.view.IHeaderView;
import com.jaldevel.drive.ui.view.IJaldevelImageView;
import com.jaldevel.drive.ui.widget.BaseFragment;
import com.jaldevel.drive.ui.widget.EmptyView;
import com.jaldevel.drive.ui.widget.PreLoadScrollListener;
import com.jaldevel.drive.ui.widget.PullWidgetListView;
import com.jaldevel.drive.ui.widget.titlebar.ICommonTitleBarClickListener;
import com.jaldevel.drive.ui.widget.titlebar.ITitleBarSelectedModeListener;
import com.jaldevel.drive.ui.widget.titlebar.TitleBar2;
import com.jaldevel.drive.util.FileNameUtils;
import com.torsavio.united.core.os.cursor.CursorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

/**
 * 处理首页相关的基类
 */
public abstract class NewBaseFileFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        LoaderManager.LoaderCallbacks<CloudFileCursor<CloudFile>>, IBackKeyListener,
        IFileEditListener, IMyJaldevelFragment, IHeaderView, IJaldevelImageView, PreLoadScrollListener.OnPreLoadCallback,
        ICommonTitleBarClickListener, ITitleBarSelectedModeListener {
    /**
     * Used as the log tag, as the prefix of the background task name and as the tag of the sort
     * dialog.
     */
    public static final String TAG = "BaseFileFragment";
    /**
     * Returned by getPreLoadSize to the list's preload scroll listener, which decides which
     * positions reach onPreLoad.
     */
    private static final int PRELOAD_SIZE = 20;
    // 查询文件下载的队列
    private static final String TASK_NAME_QUERY_DOWNLOAD_FILES = TAG + "_query_download_files";
    /**
     * Column read from the transfer database row when opening a document, to point the file at a
     * local copy.
     */
    private static final String COLUMN_NAME_LOCAL_PATH = "local_path";
    /**
     * 5000 ms: after an empty listing, mRefreshRunnable is posted with this delay to try the load
     * again.
     */
    private static final long DELAY_REFRESH_FOR_EMPTY_LIST = 5 * 1000;
    /**
     * The root is compared by reference in isRootDir, so a different CloudFile built from the same
     * separator path does not count as the root.
     */
    protected final CloudFile mRoot = new CloudFile(File.separator);
    /**
     * Each entry holds the first visible list index and that row's top offset in pixels. Entries
     * are pushed on entering a subdirectory and popped on back, so the stack runs parallel to
     * historyDir.
     */
    protected final Stack<Pair<Integer, Integer>> mHistoryListViewPosition = new Stack<>();
    /**
     * True while browsing and false in multi-select edit mode; click, long-click, back and title
     * updates all branch on it.
     */
    public boolean isViewMode = true;
    /**
     * 当前选择的项，保存的是 index
     */
    protected HashSet<Integer> selectedItems = new HashSet<>();
    /**
     * Cursor adapter that holds the rows of the current loader; its count and isEnabled drive
     * selection and operable counts.
     */
    protected FileListAdapter mCursorAdapter;
    protected PullWidgetListView mListView;
    /**
     * Directories above mCurrentDir, nearest at the top. It is empty only at the top of
     * navigation, which back, backToRoot, updateTitleBar and onResume test.
     */
    protected Stack<CloudFile> historyDir = new Stack<>();
    /**
     * 0 is the plain directory view; a positive value selects a category, which changes the loader
     * id, the title source and the tab visibility rule.
     */
    protected int mCategory = 0;
    /**
     * When true, a category view still keys its loader by the directory path instead of the
     * category number.
     */
    protected boolean isCategoryWithDir = false;
    /**
     * 全部的标题，各个分类的标题
     */
    protected String[] titleArray = null;
    protected EmptyView mEmptyView;

    /**
     * Starts at mRoot and is replaced from the arguments, the launching intent, or by navigation.
     */
    protected CloudFile mCurrentDir = mRoot;
    protected JaldevelFilePresenter mPresenter;
    protected boolean isHidden;
    protected ShareDirectoryPresenter mShareDirectoryPresenter;
    protected HomeFileSwitchViewModel homeFileSwitchViewModel;
    protected IEditModeListener mEditModeListener;
    protected TitleBar2 mTitleBar;
    protected IUpdateTitleBarListener mUpdateTitleBarListener;
    /**
     * URI of the last showDirFile bundle; image preview queries the same URI so it pages through
     * the same rows.
     */
    protected Uri mUri;
    protected View mBottomEmptyView;
    /**
     * Sort order handed to the loader and to media playback; onResume compares it with the stored
     * sort rule to detect a change.
     */
    protected String mSort;
    /**
     * Pending scroll restore, set by popHistoryPosition and consumed once by
     * scrollToHistoryPosition.
     */
    private Pair<Integer, Integer> mListViewPosition;
    private View mContentView;
    private Function0<Unit> sortChangedCallback;
    /**
     * Set by switchCategory when the category really changes; the next onResume reloads the top
     * directory once and clears it.
     */
    private boolean needRefreshAfterCancelOptions = false;
    /**
     * One-shot flag that makes the next showDirFile request a full list instead of a diff.
     */
    private boolean mIsNeedList = false;
    /**
     * Holds cached root rows bound to this fragment; they are shown on first display of the root
     * and dropped when real loader data for the current directory arrives or the view is
     * destroyed.
     */
    private final CacheExtension mCacheExtension = new CacheExtension(this);
    public boolean mIsAllSelected = false;
    // 本地有没有加载完毕
    private boolean mIsLocalLoadFinish;
    // 服务器有没有加载完毕
    private boolean mIsServerLoadFinish;
    /**
     * Registered with the performance tracker only between onViewCreated and onDestroyView.
     */
    private final FileEventHandler mFileHandler = new FileEventHandler(this);
    private FileFragmentViewModel mainTabViewModel = null;
    /**
     * Time of the last accepted title-bar back click, for the 500 ms throttle in
     * onBackButtonClicked.
     */
    private long onClickBackTime;
    /**
     * Set when the directory changed, so the next non-empty listing scrolls to the top once and
     * clears it.
     */
    private boolean mIsEnterDir;
    /**
     * Loader bundle from the latest showDirFile; playMediaFile reads the same keys to build its
     * playlist query.
     */
    protected Bundle mLoadBundle = new Bundle();
    protected final ClickThrottle searchBtnClick = new ClickThrottle();
    protected boolean isHomeJaldevelFileFragment = true;
    /**
     * Retry after an empty listing: it allows the empty view for the next empty result, then
     * reloads through the presenter.
     */
    private final Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            needShowEmptyView = true;
            refresh();
        }
    };
    /**
     * Main-thread handler for the delayed empty-list retry and the posted sort reload; it is also
     * handed out through getHandler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    //共享逻辑
    private ViewModelStoreHolder vmStore = (ViewModelStoreHolder) ViewModelStoreRegistry.getStoreMap().get(
            HomeFileSwitchViewModel.class.getName());
    //当前列表是否展示空页面
    private boolean needShowEmptyView = false;

    /**
     * Order here matters: a version change clears stored file data before the presenter exists,
     * the directory is taken from the arguments and then possibly overridden by the intent, and
     * the shared view model is bound last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        boolean isNeedReset = isNeedReset(getActivity());
        DebugLog.d(TAG, "onCreate,Utils.isNeedReset=" + isNeedReset);
        // isNeedReset is true when the stored app version differs from the running one, so stored
        // listings from another version are cleared.
        if (isNeedReset) {
            CloudFileStorageHelper.clearAll();
        }
        mPresenter = new JaldevelFilePresenter(this);
        int bundleCategory = 0;
        if (bundle != null) {
            bundleCategory = bundle.getInt("category_extra", 0);
            if (bundle.containsKey("EXTRA_DIRECTORY")) {
                // The arguments may carry a full CloudFile under this key, which replaces the root
                // as the starting directory.
                mCurrentDir = bundle.getParcelable("EXTRA_DIRECTORY");
            }
        }

        Activity activity = requireActivity();
        Intent intent = activity.getIntent();
        // A directory path in the launching intent overrides the arguments; history is reset to
        // just the root, so a single back returns to the root however deep the path is.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("EXTRA_DIRECTORY"))) {
            String currentDir = intent.getStringExtra("EXTRA_DIRECTORY");
            mCurrentDir = new CloudFile(currentDir);
            historyDir.clear();
            mHistoryListViewPosition.clear();
            historyDir.push(mRoot);
            DebugLog.d(TAG, "onCreate mCurrentDir:" + mCurrentDir.getFilePath());
        }
        // Category comes from the arguments and stays 0 when there are none.
        setCurrentCategory(bundleCategory);
        DebugLog.d(TAG, "my" + "  " + "oncreate");
        JaldevelStatisticsLog.updateContent("apigetlist_net_CNNIC",
                NetworkUtils.getNetWorkType(BaseApplication.getApp()));
        TransferInitializer.init(activity.getApplicationContext());
        // The view model store is shared through a registry keyed by the view model class name;
        // the first fragment creates and registers it and later fragments reuse it, so they all
        // see the same HomeFileSwitchViewModel instance.
        if (vmStore == null) {
            vmStore = new ViewModelStoreHolder();
            ViewModelStoreRegistry.getStoreMap().put(HomeFileSwitchViewModel.class.getName(), vmStore);
        }
        vmStore.bindFragment(this);
        // The factory ignores modelClass and always builds HomeFileSwitchViewModel, so it is only
        // asked for that class.
        homeFileSwitchViewModel = new ViewModelProvider(vmStore.getViewModelStore(), new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                //noinspection unchecked
                return (T) new HomeFileSwitchViewModel();
            }
        }).get(HomeFileSwitchViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        //inflate view
        mContentView = inflater.inflate(R.layout.cloudfile_main_content, container, false);
        // Kept because findViewById in this class searches this view, not the fragment root
        // lookup.
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView creates the list and adapter and starts the first load; initParam then fills
        // titleArray before updateTitleBar reads it through getCategoryTitleName.
        initView(view);
        initParam();
        initListener();
        initTitleBarListener();
        updateTitleBar();

        PerformanceTracker.INSTANCE.addListener(mFileHandler);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached rows are dropped with the view so a recreated view starts from the cache helper
        // afresh.
        mCacheExtension.clearCache();
        PerformanceTracker.INSTANCE.removeListener(mFileHandler);
    }

    /**
     * Pull-to-refresh entry point: without a network it ends the pull spinner as failed and sends
     * no request.
     */
    public void reFreshListView() {
        NetworkChecker networkChecker = new NetworkChecker(requireActivity().getApplicationContext());
        if (networkChecker.isNetworkAvailable()) {
            JaldevelStatisticsLog.logSimpleEvent("apiget_all");
            JaldevelStatisticsLog.logSimpleEvent("use_pull_refresh");
            refresh();
        } else {
            mListView.onRefreshComplete(false);
        }

    }

    /**
     * 全选或者全不选
     */
    protected void selectAll() {
        // Toggles: when every adapter row is selected it clears the selection, otherwise it checks
        // all rows and adds each enabled position.
        if (isAllItemSelected()) {
            updateTitleBar();
            mListView.setAllItemChecked(false);
            deselectAll();
            mIsAllSelected = false;
        } else {
            // 更新title
            mTitleBar.setSelectedCount(getOperableCount(), getOperableCount());
            // 选中
            setAllItemChecked();
            selectSupportItem();
            setEditModeTitle();
            setEditButtonsEnable(true);
            mIsAllSelected = true;
        }
    }

    /**
     * Overridable hook; the base version marks every list row as checked.
     */
    protected void setAllItemChecked() {
        mListView.setAllItemChecked(true);
    }

    /**
     * 全选
     */
    protected void selectSupportItem() {
        // Adds only enabled rows and keeps what is already selected. With 5 rows where row 2 is
        // disabled, the set becomes {0, 1, 3, 4}.
        int count = mCursorAdapter.getCount();
        for (int i = 0; i < count; i++) {
            if (mCursorAdapter.isEnabled(i)) {
                // 对于可选的 item，添加进集合中
                selectedItems.add(i);
            }

        }
    }

    /**
     * 全不选
     */
    private void deselectAll() {
        // Clears the selection and shows zero of the operable count, with the action buttons
        // disabled.
        selectedItems.clear();
        mTitleBar.setSelectedCount(0, getOperableCount());
        setEditButtonsEnable(false);
    }

    /**
     * 退出编辑模式
     */
    @Override
    public void cancelEditMode() {
        // Publishes -1 to the shared edit-mode state; showEditModeView publishes 0 on entry.
        homeFileSwitchViewModel.getEditModeState().setValue(-1);
        mListView.setIsRefreshable(true);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            DriveContext.showMainActivityTabs(activity, true);
        }

        mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        isViewMode = true;

        // 操作范围也跟着变化
        onViewModeChanged(true);

        updateTitleBar();
        mTitleBar.resetToNormalMode();
        selectedItems.clear();
        if (mEditModeListener != null) {
            mEditModeListener.onEnterEditMode();
        }
        // INVISIBLE keeps the view's layout space, whereas entering edit mode sets it to GONE.
        getBottomEmptyView().setVisibility(View.INVISIBLE);
        // The main tabs come back only at the root and in the plain view (category 0 or below).
        if (isHomeJaldevelFileFragment) {
            homeFileSwitchViewModel.getTabVisibleState()
                    .setValue((isRootDir() && mCategory <= 0));
        }
    }

    /**
     * Passes the inverse of viewMode, so the edit menu is in edit mode exactly when browsing is
     * off.
     */
    protected void onViewModeChanged(boolean viewMode) {
        if (mFileEditCombination != null) {
            mFileEditCombination.enterEditMode(!viewMode);
        }
    }

    /**
     * 点击多选的时候执行
     */
    protected void changeListToEditMode() {
        // Switches the list to multi-choice with the action buttons disabled; showEditModeView and
        // updateEditView enable them once something is selected.
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("Jaldevel_Btn_Mutil_Selected_Click");

        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setEditButtonsEnable(false);
        getBottomEmptyView().setVisibility(View.GONE);
        if (isHomeJaldevelFileFragment) {
            homeFileSwitchViewModel.getTabVisibleState().setValue(false);
        }

        // 当前是否为浏览模式
        isViewMode = false;

        // 操作范围也跟着变化
        onViewModeChanged(false);
        // The title bar may not have been fetched yet, so it is fetched and its listeners are
        // attached here.
        if (mTitleBar == null) {
            initTitleBarListener();
        }
        if (mTitleBar != null) {
            mTitleBar.setTitleVisible(true);
        }
    }

    /**
     * Reference equality with mRoot, not path comparison.
     */
    public boolean isRootDir() {
        return mRoot == mCurrentDir;
    }

    public void refresh() {
        mPresenter.refresh();
    }

    /**
     * Returns true when consumed. Order: the subclass hook, then leaving edit mode, then popping
     * one directory, and finally asking the host activity to go back.
     */
    public boolean back() {
        DebugLog.d(TAG, "current path is" + mCurrentDir + ", and mCategory:" + mCategory);

        if (processBack()) {
            return true;
        }

        if (!isViewMode) {
            cancelEditMode();
            updateTitleBar();
            return true;
        }

        if (historyDir.size() > 0) {
            // The list is hidden while the parent loads; refreshAdapterStatus makes it visible
            // again.
            mListView.setVisibility(View.GONE);
            if (mCursorAdapter.getCount() > 0) {
                mListView.setSelection(0);
            }
            mIsEnterDir = true;
            // destroyLoaderAndCursor derives the loader id from mCurrentDir, so it must run before
            // mCurrentDir is replaced by the popped directory.
            destroyLoaderAndCursor();
            mCurrentDir = historyDir.pop();
            // Sets mListViewPosition, which the next onLoadFinished uses to restore the parent's
            // scroll.
            popHistoryPosition();
            showDirFile(mCurrentDir);
            updateTitleBar();
            return true;
        }

        return activityBack();
    }

    /**
     * Subclass hook for back; returning true stops all further back handling.
     */
    protected boolean processBack() {
        return false;
    }

    /**
     * back时判断是否需要退到根目录
     */
    protected boolean processBackToRoot() {
        return false;
    }

    /**
     * activity返回
     *
     * @return true 如果执行了返回，false 如果没有执行返回
     */
    private boolean activityBack() {
        // Returns false when the host is not a BaseActivity, so the key press is left unhandled.
        FragmentActivity activity = getActivity();
        return activity instanceof BaseActivity && ((BaseActivity) activity).backFragment();
    }


    /**
     * 模拟 back ,返回到根目录
     */
    public boolean backToRoot() {
        // Pops every history entry and keeps the last one popped, the bottom of the stack. With
        // history [root, A] and current B, it pops A then root, ends at root, and pops the
        // position stack twice.
        if (processBackToRoot()) {
            return true;
        }

        if (!isViewMode) {
            cancelEditMode();
        }

        if (historyDir.size() > 0) {
            mListView.setVisibility(View.GONE);
            if (mCursorAdapter.getCount() > 0) {
                mListView.setSelection(0);
            }
            mIsEnterDir = true;
            destroyLoaderAndCursor();
            while (!historyDir.isEmpty()) {
                mCurrentDir = historyDir.pop();
                popHistoryPosition();
            }
            showDirFile(mCurrentDir);
            updateTitleBar();
            return true;
        }

        // Unlike back, this returns false at the top without asking the activity.
        return false;
    }

    protected void pushHistoryListViewPosition() {
        mHistoryListViewPosition.push(getListViewPosition());
    }

    /**
     * Returns (first visible index, top of the first child in pixels). A list scrolled to index 12
     * with that row 40 px above the top gives (12, -40), which setSelectionFromTop restores.
     */
    protected Pair<Integer, Integer> getListViewPosition() {
        int i = mListView.getFirstVisiblePosition();
        View v = mListView.getChildAt(0);
        int top = (v == null) ? 0 : (v.getTop());
        return new Pair<>(i, top);
    }

    /**
     * Falls back to the application object when the fragment is detached.
     */
    private Context getApplicationContext() {
        Activity activity = getActivity();
        if (activity == null) {
            return BaseApplication.getApp();
        }
        return activity.getApplicationContext();
    }

    /**
     * The sort check runs first; after a category switch only the top directory is reloaded, and
     * the flag is cleared either way.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkListSortRule();
        if (needRefreshAfterCancelOptions) {
            if (historyDir.size() == 0) {
                // 根目录才需要切换
                showDirFile(mCurrentDir);
            }
            needRefreshAfterCancelOptions = false;

        }
    }

    @Override
    public void onDestroy() {
        // The current directory's loader goes away before super.onDestroy, and any pending
        // empty-list retry is cancelled.
        destroyLoaderAndCursor();

        // 清除内存缓存
        GlideImageLoader.getInstance().clearMemoryCache();

        super.onDestroy();

        mHandler.removeCallbacks(mRefreshRunnable);
    }

    /**
     * Jumps to the bottom of the history stack, clears the history, then loads that directory.
     */
    private void enterDir() {
        if (historyDir.size() > 0) {
            mCurrentDir = historyDir.firstElement();
            historyDir.clear();
        }
        enterDir(mCurrentDir);
    }

    /**
     * Clearing needShowEmptyView means the first empty result after entering only schedules the
     * delayed retry; the empty view appears only if the retry also comes back empty.
     */
    protected void enterDir(CloudFile currentDir) {
        needShowEmptyView = false;
        showDirFile(currentDir);
        DebugLog.d(TAG, "enterdir");
        mIsEnterDir = true;
        setTop();
    }

    /**
     * Only scrolls when the adapter has rows.
     */
    private void setTop() {
        if (mCursorAdapter.getCount() > 0) {
            mListView.setSelection(0);
        }
    }

    /**
     * 加载目录：初始化Loader的bundle，并从服务器获取列表（diff或list）
     *
     * @param file 目录
     */
    protected void showDirFile(CloudFile file) {
        // While cached rows are present, the list is hidden and the empty view shows a loading
        // state until real data arrives.
        if (this.mCacheExtension.hasCache()) {
            mListView.setVisibility(View.GONE);
            if (mEmptyView != null) {
                mEmptyView.setLoading(R.string.common_loading);
            }
        }
        String uid = AccountManager.AccountSession.getUid();

        // A null directory or an empty path falls back to the root.
        if (file == null || TextUtils.isEmpty(file.getFilePath())) {
            file = mRoot;
        }
        // onLoadFinished and destroyLoaderAndCursor compute the id as the category number or the
        // lowercased path hash, and loader results are used only when they match that id.
        int loadId = getLoadId(file);
        // A fresh bundle per load, so the loader and playMediaFile see only the current
        // directory's keys.
        mLoadBundle = new Bundle();
        initUriInBundle(mLoadBundle, uid, file);
        mUri = (Uri) mLoadBundle.getParcelable("com.jaldevel.EXTRA_URI");
        // Without a URI from the subclass, the host activity finishes and nothing is loaded or
        // requested.
        if (mUri == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        // initLoader reuses an existing loader with the same id instead of restarting it, which is
        // why navigation destroys the old loader first.
        if (isLoadEnable()) {
            LoaderManager.getInstance(this).initLoader(loadId, mLoadBundle, this);
        }

        // get list
        mIsServerLoadFinish = false;
        // Both flags restart so the empty-view decision waits for this load's local and server
        // results.
        mIsLocalLoadFinish = false;
        boolean isInDiff = isDiffFinish(file);
        // A diff refresh is used when stored data reports success and no full list was forced;
        // otherwise the full list is loaded and the force flag is consumed.
        if (isInDiff && !mIsNeedList) {
            mPresenter.startDiffRefresh(true);
        } else {
            mIsNeedList = false;
            mPresenter.loadFileList(isInDiff);
        }
    }

    /**
     * 判断当前是否可以加载Loader
     */
    protected boolean isLoadEnable() {
        // The loader is started only while the fragment is attached and has a fragment manager.
        return !isDetached() && getFragmentManager() != null;
    }

    private boolean isDiffFinish(CloudFile file) {
        return CloudFileStorageHelper.isSuccessful();
    }

    protected void setIsNeedList(boolean isNeedList) {
        mIsNeedList = isNeedList;
    }


    /**
     * The preview gets the same URI, projection and sort order as the list, plus the clicked
     * position, so it opens on the same row of the same ordering.
     */
    protected void viewImage(int position, long id) {
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("open_image_file", "0");
        String[] projection = CloudFileContract.Query.DEFAULT_PROJECTION;
        PreviewBeanLoaderParams params = new PreviewBeanLoaderParams(mUri, projection, "", null, mSort, position,
                4);
        params.fromPage = currentPage();
        DriveContext.openImagePreviewActivity1(getActivity(), params, null, null);
    }

    /**
     * 点击进入目录
     *
     * @param dir 目录
     */
    protected void enterDirectory(CloudFile dir) {
        // The scroll position is read and pushed before mCurrentDir changes, because it reads the
        // list that is still showing the parent.
        dir.setParent(mCurrentDir);
        pushHistoryListViewPosition();
        historyDir.push(mCurrentDir);
        mCurrentDir = dir;
        enterDir(dir);
        updateTitleBar();
    }

    /**
     * No-op on an empty stack, which happens when history was seeded from the intent without
     * positions.
     */
    protected void popHistoryPosition() {
        if (mHistoryListViewPosition.size() > 0) {
            mListViewPosition = mHistoryListViewPosition.pop();
        }
    }

    /**
     * Page name passed with image preview; subclasses may override it.
     */
    protected String currentPage() {
        return "file_list";
    }

    /**
     * item 点击的时候进入目录、打开图片或打开文件
     */
    protected void viewItem(CloudFileCursor<CloudFile> cursor, final int position) {
        // Clicks can land after the activity is gone, so nothing opens then.
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        if (CursorUtils.isValid(cursor.getWrappedCursor())) {
            // Values are read by fixed column index, so they rely on the loader's projection
            // keeping its column order.
            int isFileDir = cursor.getInt(3);
            boolean isDir = CloudFileContract.isDirectory(isFileDir);

            final String file = cursor.getString(10);
            final String parentPath = cursor.getString(9);
            final String fullPath = FileNameUtils.combinePath(parentPath, file);
            int category = cursor.getInt(14);
            final CloudFile cursorCloudFile = cursor.getCloudFile();
            final boolean isOffline = OfflineStatus.STATUS_OFFLINE.getStatus() == cursorCloudFile.offlineStatus;
            // The checks run in order: directory, image by name, video, archive (only a toast),
            // audio, document, then any other file. Name checks come first, so a file whose name
            // passes FileType.isImage opens as an image whatever its category.
            if (isDir) {
                // 点击进入目录
                enterDirectory(cursorCloudFile);
            } else {
                countPreview(category, fullPath);
                // 点击打开文件
                if (FileType.isImage(file)) {
                    //离线文件统计
                    offlineStatusEvent(isOffline, 3);
                    viewImage(position, cursorCloudFile.getSize());
                } else if (1 == category || FileType.isVideo(file)) {
                    offlineStatusEvent(isOffline, 1);
                    playMediaFile(0, cursorCloudFile, parentPath, fullPath);
                } else if (FileType.isZipOrRarFile(file)) {
                    offlineStatusEvent(isOffline, 6);
                    ToastUtils.showToast(R.string.not_support_preview);
                } else if (2 == category || FileType.isMusic(file)) {
                    offlineStatusEvent(isOffline, 2);
                    playMediaFile(1, cursorCloudFile, parentPath, fullPath);
                } else if (4 == category || FileType.isDoc(file)) {
                    // For documents, the transfer database is queried off the main thread for a
                    // local copy, then the file is opened on the main thread; a failed lookup is
                    // only logged and the file still opens.
                    TaskScheduler.INSTANCE.submit(new ArchitectureJob(TASK_NAME_QUERY_DOWNLOAD_FILES) {
                        @Override
                        protected void performExecute() {
                            // Looks up by the parent path and takes the local path from the first
                            // row only.
                            try (Cursor cursor = new TransferDbHelper(AccountManager.AccountSession.getUid())
                                    .queryByPath(requireContext().getContentResolver(), parentPath)) {
                                if (cursor.moveToFirst()) {
                                    String localPath =
                                            cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LOCAL_PATH));
                                    if (!TextUtils.isEmpty(localPath)) {
                                        cursorCloudFile.localUrl = localPath;
                                    }
                                }
                            } catch (Exception e) {
                                DebugLog.e(TAG, e.getMessage(), e);
                            }
                            // Posted to the main looper so the statistics call and the open run on
                            // the main thread.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                offlineStatusEvent(isOffline, 6);
                                DriveContext.openFile(activity, NewBaseFileFragment.this, cursorCloudFile,
                                        "file_form_netdisk");
                            });
                        }
                    });
                } else {
                    offlineStatusEvent(isOffline, 6);
                    DriveContext.openFile(activity, this, cursorCloudFile, "file_form_netdisk");
                }
            }
        }
    }

    /**
     * 离线文件点击统计
     */
    private void offlineStatusEvent(boolean isOffline, int type) {
        // Logs only for offline files; types 1, 2 and 3 get their own label and every other type
        // is logged as other.
        if (!isOffline) {
            return;
        }
        switch (type) {
            case 1:
                StatisticsLogger.logEvent("offline_status_file_click", "video");
                break;
            case 2:
                StatisticsLogger.logEvent("offline_status_file_click", "audio");
                break;
            case 3:
                StatisticsLogger.logEvent("offline_status_file_click", "image");
                break;
            default:
                StatisticsLogger.logEvent("offline_status_file_click", "other");
                break;
        }
    }

    public void countPreview(int category, String pathName) {
        // Skips files with an empty path; categories 2 and 4 also log the lowercased file
        // extension.
        if (TextUtils.isEmpty(pathName)) {
            return;
        }
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent(isViewMode ? "open_file" :
                "multiple_choice_open_file");
        if (category == 2 || category == 4) {
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent(isViewMode ? "open_file" :
                            "multiple_choice_open_file", String.valueOf(category),
                    FileUtils.getFileExtension(pathName).toLowerCase());
        }
    }

    /**
     * 选择一个 item，如果它已经存在，就删除它
     */
    protected void selectItem(final int position) {
        // Toggles one position; removing any position clears the all-selected flag, and an emptied
        // set leaves edit mode before the edit view is refreshed.
        final Integer item = position;
        if (!selectedItems.contains(item)) {
            selectedItems.add(item);
        } else {
            selectedItems.remove(item);
            mIsAllSelected = false;
        }
        if (selectedItems.isEmpty()) {
            // 退出选择模式
            cancelEditMode();
        }
        updateEditView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the list position to an adapter index; with one header, a tap on list row 3 is
        // adapter row 2.
        int posWithoutHeader = position - mListView.getHeaderViewsCount();
        if (isViewMode) {
            //防止快速点击
            long currentTime = System.currentTimeMillis();
            // Taps within 500 ms of the last accepted tap are ignored while browsing.
            if (currentTime - mLastItemClickTime < 500) {
                return;
            }
            mLastItemClickTime = currentTime;
            CloudFileCursor<CloudFile> cursor = null;
            // Once header views are added, the list wraps the file adapter in a
            // HeaderViewListAdapter, so both forms are unwrapped here.
            Adapter adapter = parent.getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                ListAdapter wrappedAdapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                if (wrappedAdapter instanceof FileListAdapter) {
                    cursor = ((FileListAdapter) wrappedAdapter).getItem(posWithoutHeader);
                }
            } else if (adapter instanceof FileListAdapter) {
                cursor = ((FileListAdapter) adapter).getItem(posWithoutHeader);
            }
            if (cursor == null) {
                DebugLog.w(TAG, "onItemClick item is null ,posWithoutHeader:" + posWithoutHeader);
                return;
            }
            viewItem(cursor, posWithoutHeader);
        } else {
            // In edit mode only enabled rows can be toggled.
            if (mCursorAdapter.isEnabled(posWithoutHeader)) {
                selectItem(posWithoutHeader);
            }
        }
    }

    /**
     * Time of the last accepted browse-mode tap, for the 500 ms debounce.
     */
    long mLastItemClickTime = 0;

    private void setEditModeTitle() {
        mTitleBar.setTitleVisible(true);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so no item click follows; in edit mode it is
        // consumed without effect.
        if (isViewMode) {
            int posWithoutHeader = position - mListView.getHeaderViewsCount();
            showEditModeView(posWithoutHeader);
        }
        return true;
    }

    /**
     * 获取当前分类的标题名称
     */
    protected String getCategoryTitleName() {
        // A positive category indexes titleArray directly, so category 2 shows titleArray[2];
        // otherwise the title is the display name of the current path.
        int category = getCurrentCategory();
        if (category > 0) {
            if (titleArray == null) {
                return "";
            }
            return titleArray[category];
        }
        // A null current directory is reset to the root with history [root] before its name is
        // read.
        if (mCurrentDir == null) {
            mCurrentDir = mRoot;
            historyDir.clear();
            mHistoryListViewPosition.clear();
            historyDir.push(mRoot);
        }

        return FileNameUtils.getDisplayName(mCurrentDir.getFilePath());
    }

    /**
     * The one-argument form also asks the subclass through isShowEmpty and never passes the second
     * flag as true.
     */
    protected void refreshAdapterStatus(final boolean isShowEmptyView) {
        refreshAdapterStatus(isShowEmptyView && isShowEmpty(), false);
    }

    protected abstract boolean isShowEmpty();

    /**
     * 刷新空页面与列表的显示状态
     */
    protected void refreshAdapterStatus(boolean isShowEmpty, boolean isShowCommercialization) {
        // An empty listing shows the empty view only when needShowEmptyView allows it, and every
        // empty result posts another delayed retry.
        if (isShowEmpty) {
            // 显示空文件夹
            if (needShowEmptyView) {
                if (mEmptyView != null) {
                    mEmptyView.setLoadNoData(requireContext().getString(getEmptyTextRes()), getEmptyDrawableRes());

                    // The upload and refresh buttons appear only in the plain directory view.
                    if (mCategory == 0) {
                        EmptyView emptyView = mEmptyView;
                        emptyView.setUploadText(R.string.empty_upload);
                        emptyView.setUploadVisibility(View.VISIBLE);
                        emptyView.setRefreshVisibility(View.VISIBLE);
                    }
                }

                NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
                networkChecker.isNetworkAvailable();

                mListView.setVisibility(View.GONE);
            }
            mHandler.postDelayed(mRefreshRunnable, DELAY_REFRESH_FOR_EMPTY_LIST);

        } else {
            mEmptyView.setVisibility(View.GONE);
            mEmptyView.resetLottieDrawable();
            mListView.setVisibility(View.VISIBLE);
            // Scrolls to the top once after a directory change, then clears the flag.
            if (mIsEnterDir) {
                mIsEnterDir = false;
                setTop();
            }
        }

        // Keeps the edit-mode count in step with rows that appeared or vanished.
        if (!isViewMode) {
            mTitleBar.setSelectedCount(selectedItems.size(), getOperableCount());
        }
    }

    protected void initListHeaderView() {
    }

    public void refreshListHeaderView() {

    }

    /**
     * Message resource for the empty view; subclasses override it to change the text.
     */
    protected int getEmptyTextRes() {
        return 2132280416;
    }

    /**
     * Image resource for the empty view; subclasses override it.
     */
    protected int getEmptyDrawableRes() {
        return 2131559285;
    }

    @Override
    public ArrayList<Integer> getSelectedItemsPosition() {
        // The list returns null when it has no checked-position array, so callers must handle
        // null.
        SparseBooleanArray checkItems = mListView.getCheckedItemPositions();
        if (checkItems == null) {
            DebugLog.d(TAG, "SparseBooleanArray is null");
            return null;
        }
        // 获取到真实的编辑位置，去掉list 里面的header 数

        int headerTotal = mListView.getHeaderViewsCount();
        // 保存可以操作的文件数量
        ArrayList<Integer> canOperationFiles = new ArrayList<>();
        // Walks list positions, headers included, and shifts each checked one by the header count.
        // With 2 headers and checked {1, 3, 5}, the result is [1, 3]; header 1 is dropped.
        int size = mCursorAdapter.getCount() + headerTotal;
        for (int i = 0; i < size; i++) {
            if (checkItems.get(i)) {
                int posWithoutHeader = i - headerTotal;
                if (posWithoutHeader >= 0) {
                    canOperationFiles.add(posWithoutHeader);
                }
            }
        }
        return canOperationFiles;
    }

    /**
     * 是否所有item都选中了
     *
     * @return 当前选中的数量是否与当前加载文件的数量相同
     */
    protected boolean isAllItemSelected() {
        // True only in edit mode, and compares against all adapter rows, disabled ones included.
        return !isViewMode && (selectedItems.size() == mCursorAdapter.getCount());
    }

    /**
     * 删除完后，列表为空时退出编辑模式
     */
    private void refreshAfterDelete() {
        // After a delete that leaves no rows, edit mode ends.
        if (mCursorAdapter.isEmpty()) {
            DebugLog.d(TAG, "show empty view after delete");
            cancelEditMode();
        }
    }

    private FileEditCombination mFileEditCombination;

    private void initFileEditCombination() {
        // Built after mShareDirectoryPresenter exists in initView, because it takes both
        // presenters.
        FrameLayout editContentMenu = (FrameLayout) findViewById(R.id.edit_menu_layout);
        mFileEditCombination = new FileEditCombination(editContentMenu, this, mPresenter, mShareDirectoryPresenter);
        mFileEditCombination.setEditListener(this);
    }

    /**
     * 对相应的action enable或者disable
     */
    protected void setEditButtonsEnable(boolean isEnable) {
        // Safe to call before initView, when the edit menu does not exist yet.
        if (mFileEditCombination != null) {
            mFileEditCombination.setActionsEnabled(isEnable);
        }
    }

    /**
     * 获取当前目录拥有的可操作元素，排除不可点击的元素
     *
     * @return 可操作元素的数量
     */
    protected int getOperableCount() {
        // Counts enabled rows; with no adapter it is 0. Ten rows with two disabled give 8.
        if (mCursorAdapter == null) {
            return 0;
        }
        int count = mCursorAdapter.getCount();
        int operableCount = 0;
        for (int i = 0; i < count; i++) {
            if (mCursorAdapter.isEnabled(i)) {
                operableCount++;
            }
        }
        return operableCount;
    }

    protected void updateTitleBar() {
        // Title updates are skipped while the fragment is hidden.
        if (isHidden) {
            return;
        }
        if (this.mTitleBar == null) {
            initTitleBarListener();
        }
        if (mTitleBar != null) {
            mTitleBar.setTitleVisible(true);
            String tile = (getCategoryTitleName() == null ? "" : getCategoryTitleName());
            SpannableStringBuilder ssb = new SpannableStringBuilder(tile);
            // Inside a subdirectory the title is always set; at the top it is set only for
            // category 0 or above.
            if (historyDir.size() > 0) {
                mTitleBar.setTitle(ssb);
            } else {
                if (getCurrentCategory() >= 0) {
                    mTitleBar.setTitle(ssb);
                }
            }
        }
        if (mUpdateTitleBarListener != null) {
            mUpdateTitleBarListener.updateTitleBarMode(getTitleMode());
        }
        OfflineFileTitleViewModel titleViewModel = FragmentExtensions.getViewModel(this,
                OfflineFileTitleViewModel.class);
        // The home entry is shown only while browsing at the root and when the title mode is not
        // 2.
        if (isViewMode && titleViewModel != null) {
            titleViewModel.setHomeVisible(isRootDir() && getTitleMode() != 2);
        }
    }

    public abstract int getTitleMode();

    public int getSelectedSectionCount() {
        return 0;
    }

    /**
     * Must put the URI under the key showDirFile reads, or the host activity is finished.
     */
    protected abstract void initUriInBundle(Bundle bundle, String uid, CloudFile file);

    /**
     * Like enterDir() but without resetting the empty-view flag or scrolling to the top.
     */
    protected void showDir() {
        if (historyDir.size() > 0) {
            mCurrentDir = historyDir.firstElement();
            historyDir.clear();
        }
        // 更改UI
        showDirFile(mCurrentDir);
    }

    public void setCurrentCategory(int category) {
        mCategory = category;
    }

    /**
     * Must match the ids that onLoadFinished and destroyLoaderAndCursor compute, or this loader's
     * data is ignored.
     */
    protected abstract int getLoadId(CloudFile currentDirectory);

    protected void setCategoryWithDir(boolean categoryWithDir) {
        isCategoryWithDir = categoryWithDir;
    }

    @Override
    public int getCurrentCategory() {
        return mCategory;
    }

    /**
     * 获取界面上的View
     */
    @Override
    protected View findViewById(int resId) {
        // Searches the content view, so it returns nothing useful before onCreateView.
        return mContentView.findViewById(resId);
    }

    protected void initView(View view) {
        mEmptyView = view.findViewById(R.id.empty_layout);
        // The empty view's refresh button reloads only when a network is available.
        mEmptyView.setRefreshListener(v -> {
            JaldevelStatisticsLog.logSimpleEvent("apiget_all");
            NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
            if (networkChecker.isNetworkAvailable()) {
                refresh();
            }
        });
        mEmptyView.setUploadListener(v -> onButtonUploadClick());

        mListView = view.findViewById(R.id.list);
        mListView.setHeaderDividersEnabled(false);

        // 下拉状态同步到ViewModel
        mListView.registerPullDownCallBack((pull) -> {
            // The pull state is written only when it changes, so observers are not notified for
            // repeats.
            if (homeFileSwitchViewModel.getPullDownState().getValue() != pull) {
                homeFileSwitchViewModel.getPullDownState().setValue(pull);
            }
            return null;
        });
        initListHeaderView();
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setHeaderText(getString(R.string.file_list_empty_tip));
        // The adapter must exist before showDirFile runs, since cached rows and loader results are
        // swapped into it.
        setListAdapter();
        setSortType();
        initRefreshListener();
        // Created before initFileEditCombination, which receives it.
        mShareDirectoryPresenter = new ShareDirectoryPresenter(this);
        showDirFile(mCurrentDir);
        initFileEditCombination();
    }

    /**
     * Reads the stored sort rule once; checkListSortRule later compares it with the stored value.
     */
    protected void setSortType() {
        FileSortConfig fileSortConfig = new FileSortConfig();
        mSort = fileSortConfig.getSortRule();
    }

    protected void setListAdapter() {
        mCursorAdapter = new FileListAdapter(this, mListView);
        mListView.setAdapter(mCursorAdapter);
        // The per-row action button carries its position as a tag; it enters edit mode for that
        // row, then logs whether the row is a directory.
        mCursorAdapter.setActionListener(view -> {
            showAction(view);
            int position = (int) view.getTag();
            if (position >= 0 && position < mCursorAdapter.getCount()) {
                CloudFileCursor<CloudFile> cursor = mCursorAdapter.getItem(position);
                if (((CloudFile) cursor.getCloudFile()).isDir == 1) {
                    DebugLog.d(TAG, "文件夹");
                    StatisticsLogger.logCountEvent("list_multiple_click_dir");
                } else {
                    DebugLog.d(TAG, "文件");
                    StatisticsLogger.logCountEvent("list_multiple_click");
                }
            }

        });
        // 如果有缓存
        if (mCategory == 0 && isRootDir() && showRootListFromCache()) {
            Cursor tmpCursor = mCacheExtension.getCachedCursor();
            refreshAdapter(tmpCursor);
        }
        // The list calls onPreLoad with upcoming positions while scrolling.
        mListView.setOnPreLoadCallback(this);
    }

    protected boolean showRootListFromCache() {
        return true;
    }

    @Override
    public void onPreLoad(List<Integer> positions) {
        addPreLoadTask(positions);
    }

    /**
     * Gathers non-directory files of category 3 with a non-empty path and asks the image loader to
     * preload their 96-size thumbnails; any error is only logged.
     */
    private void addPreLoadTask(List<Integer> positions) {
        if (null != positions && positions.size() > 0) {
            try {
                List<SimpleFileInfo> simpleFileList = new ArrayList<>();
                ListAdapter listAdapter = mListView.getAdapter();
                for (Integer position : positions) {
                    SimpleFileInfo simpleFileInfo = getPreLoadPath(listAdapter, position, 3);
                    if (simpleFileInfo != null && !TextUtils.isEmpty(simpleFileInfo.mPath)) {
                        simpleFileList.add(simpleFileInfo);
                        DebugLog.d(TAG, "add preload : " + simpleFileInfo.mPath);
                    }
                }
                GlideImageLoader.getInstance().preloadThumbnails(this, simpleFileList,
                        ThumbnailSizeType.THUMBNAIL_SIZE_96);
            } catch (Exception exception) {
                DebugLog.e(TAG, exception.getMessage(), exception);
            }
        }
    }

    /**
     * Positions come from the list's own adapter, so the header wrapper is used; rows that are not
     * file cursors yield null.
     */
    protected SimpleFileInfo getPreLoadPath(ListAdapter listAdapter, int position, int category) {
        Object itemObject = listAdapter.getItem(position);
        CloudFile cloudFile = null;
        if (itemObject instanceof CloudFileCursor) {
            Object fileObj = ((CloudFileCursor) itemObject).getCloudFile();
            if (fileObj instanceof CloudFile) {
                cloudFile = (CloudFile) fileObj;
            }
        }
        if (cloudFile == null) {
            return null;
        }
        if (cloudFile.isDir == 0 && cloudFile.category == category) {
            return new SimpleFileInfo(cloudFile.path, cloudFile.md5);
        }
        return null;
    }

    protected void initParam() {
        // 标题栏
        try {
            // If the title array is missing, category titles fall back to an empty string.
            titleArray = getResources().getStringArray(R.array.files);
        } catch (Resources.NotFoundException e) {
            titleArray = null;
            DebugLog.e(TAG, "Resources not found:" + e.getMessage());
        }
    }

    public void initListener() {
        // The cast throws ClassCastException when the host is not a BaseActivity.
        mTitleBar = ((BaseActivity) requireActivity()).getTitleBar();
        if (mainTabViewModel == null) {
            mainTabViewModel = FragmentExtensions.getViewModel(this, FileFragmentViewModel.class);
        }
        if (mainTabViewModel != null) {
            // The observer is tied to the view lifecycle, so a tab switch ends edit mode only
            // while the view exists.
            mainTabViewModel.getTabSwitchLiveData().observe(getViewLifecycleOwner(),
                    unit -> handSwitchTab());
        }
    }

    protected void handSwitchTab() {
        if (!isViewMode) {
            cancelEditMode();
        }
    }

    protected void initTitleBarListener() {
        // Returns quietly when there is no activity, leaving mTitleBar unchanged.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) {
            mTitleBar = baseActivity.getTitleBar();
            if (mTitleBar != null) {
                mTitleBar.setTitleBarClickListener(this);
                mTitleBar.setSelectedModeListener(this);
            }
        }
    }

    @Override
    public Loader<CloudFileCursor<CloudFile>> onCreateLoader(int id, final Bundle args) {
        Uri baseUri = args.getParcelable("com.jaldevel.EXTRA_URI");
        DebugLog.d(TAG, "onCreateLoader baseImagePreviewBeanLoader uri:" + baseUri + ", mSort :" + mSort);
        String[] projection = args.getStringArray("com.jaldevel.EXTRA_PROJECTION");

        String selection = args.getString("com.jaldevel.EXTRA_SELECTION");
        String[] selectionArgs = args.getStringArray("com.jaldevel.EXTRA_SELECTION_ARGS");

        if (projection == null) {
            projection = CloudFileContract.Query.DEFAULT_PROJECTION;
        }
        DebugLog.d(TAG, "onCreateLoader baseImagePreviewBeanLoader selection:" + selection);

        CloudFileCursorLoader<CloudFile> loader = new CloudFileCursorLoader<>(getApplicationContext(),
                baseUri, projection, selection, selectionArgs, mSort,
                CloudFile.FACTORY);
        // Content changes are delivered at most once every 400 ms.
        loader.setUpdateThrottle(400);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<CloudFileCursor<CloudFile>> loader, CloudFileCursor<CloudFile> data) {
        // The helper is notified before the id check, so ignored results are counted as loaded
        // too.
        FileListHelper.INSTANCE.notifyDataLoaded();
        int id = loader.getId();
        DebugLog.d(TAG, "onLoadFinished " + id);
        int count = data == null ? 0 : data.getCount();
        DebugLog.d(TAG, "count " + count);

        if (getCurrentCategory() > 0) {
            // In a category view, data is accepted from the category id (unless keyed by
            // directory) or from the current path hash. Category 3 without a directory accepts
            // only id 3 or the path hash.
            if ((id == getCurrentCategory() && !isCategoryWithDir)
                    || (id == mCurrentDir.getFilePath().toLowerCase(Locale.getDefault()).hashCode())) {
                refreshAdapter(data);
                updateSelectModeOnDataChange(count);
            }
        } else {
            // In the plain view, only the current directory's loader is accepted, and its first
            // result replaces the cached root rows.
            if (id == mCurrentDir.getFilePath().toLowerCase(Locale.getDefault()).hashCode()) { // 判断loader是否是当前目录
                refreshAdapter(data);
                updateSelectModeOnDataChange(count);
                mCacheExtension.clearCache();
            } else {
                DebugLog.d(TAG, "datachange enterdir");
            }
        }
        // Runs after every load result, including ignored ones.
        scrollToHistoryPosition();
    }

    private void scrollToHistoryPosition() {
        // Posted so the restore runs after the list has laid out its new rows; with no saved
        // position it scrolls to the top.
        mContentView.post(() -> {
            if (mListViewPosition != null) {
                mListView.setSelectionFromTop(mListViewPosition.first, mListViewPosition.second);
                mListViewPosition = null;
            } else {
                mListView.setSelectionFromTop(0, 0);
            }
        });
    }

    protected void updateSelectModeOnDataChange(int count) {
        // With no rows edit mode ends. Select-all is rebuilt over the new rows; otherwise
        // out-of-range positions are dropped, so {1, 4, 7} with 5 rows becomes {1, 4}.
        if (!isViewMode) {
            if (count == 0) {
                cancelEditMode();
            } else {
                if (mIsAllSelected) {
                    selectedItems.clear();
                    setAllItemChecked();
                    selectSupportItem();
                } else {
                    for (Iterator<Integer> iterator = selectedItems.iterator(); iterator.hasNext(); ) {
                        Integer pos = iterator.next();
                        DebugLog.d(TAG, "pos " + pos);
                        if (pos >= count) {
                            iterator.remove();
                        }
                    }
                }
                updateEditView();
            }
        }
    }

    protected void refreshAdapter(Cursor cursor) {
        // A null cursor counts as zero rows.
        mCursorAdapter.swapCursor(cursor);
        DebugLog.d(TAG, "mIsServerLoadFinish refreshAdapter " + mIsServerLoadFinish);

        int count = cursor == null ? 0 : cursor.getCount();
        mIsLocalLoadFinish = true;
        // Zero rows act on the empty state only once the server side has finished; otherwise
        // onDiffFinished or onGetDirectoryFinished decides later.
        if (count == 0) {
            if (mIsServerLoadFinish) {
                DebugLog.d(TAG, "refreshAdapterStatus refreshAdapter empty");
                refreshAdapterStatus(true);
            }
        } else {
            DebugLog.d(TAG, "refreshAdapterStatus refreshAdapter list");

            refreshAdapterStatus(false);
        }
    }

    @Override
    public void onLoaderReset(Loader<CloudFileCursor<CloudFile>> loader) {
        // Releases the cursor when the loader is reset.
        mCursorAdapter.changeCursor(null);
    }

    /**
     * 如果有Loader存在，就destroy它
     */
    protected void destroyLoaderAndCursor() {
        int loadId;
        // Same id rule as onLoadFinished: category 2 not keyed by directory gives id 2, otherwise
        // the hash of the path lowercased in the default locale.
        if (mCategory > 0 && !isCategoryWithDir) {
            loadId = mCategory;
        } else {
            loadId = mCurrentDir.getFilePath().toLowerCase(Locale.getDefault()).hashCode();
        }
        LoaderManager.getInstance(this).destroyLoader(loadId);
    }

    /**
     * 点击进入编辑模式
     */
    public void showAction(View v) {
        // The view's tag holds the row position; nothing happens when the list is already
        // multi-choice.
        int pos = (int) v.getTag();
        // 选择的位置
        if (mListView.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE) {
            showEditModeView(pos);
        }
    }

    /**
     * 进入编辑模式
     */
    public void showEditModeView(int position) {
        if (isHidden) {
            return;
        }
        // Pull-to-refresh is disabled and any running refresh is ended before the list switches
        // mode.
        homeFileSwitchViewModel.getEditModeState().setValue(0);
        mListView.setIsRefreshable(false);
        if (mListView.isRefreshing()) {
            mListView.onRefreshComplete(false);
        }
        if (getActivity() != null) {
            DriveContext.showMainActivityTabs(getActivity(),
                    false);
        }
        changeListToEditMode();

        // A negative position enters edit mode without selecting anything.
        if (position >= 0) {
            setEditModeTitle();

            // 点击进入选择模式
            int posWithoutHeader = position;
            // The list check uses list coordinates and selectedItems adapter coordinates; with one
            // header, position 4 checks list row 5 and stores 4.
            int realClickPos = mListView.getHeaderViewsCount() + posWithoutHeader;
            if (checkItemCanSelectWithTips(realClickPos)) {
                mListView.setCurrentItemChecked(realClickPos);
                if (!selectedItems.contains(posWithoutHeader)) {
                    selectedItems.add(posWithoutHeader);
                }
            }
        }

        if (!selectedItems.isEmpty()) {
            // 设置底部按键可用
            setEditButtonsEnable(true);
        }
        // 选择模式的 title
        mTitleBar.switchToEditMode();

        mTitleBar.setSelectedCount(selectedItems.size(), getOperableCount());
        if (mEditModeListener != null) {
            mEditModeListener.onSelectedCountChanged(position);
        }
    }

    /**
     * 检查该位置的 item 是否可以被选中
     *
     * @param position 在 list 中的位置
     * @return 是否允许
     */
    protected boolean checkItemCanSelectWithTips(int position) {
        return true;
    }

    public static boolean isNeedReset(Context context) {
        // Compares the stored apk_version with the running app version; a missing stored value
        // also counts as a change.
        return !TextUtils.equals(ConfigStore2.getInstance().getString("apk_version"),
                VersionUtils.getAppVersion(context));
    }

    /**
     * 更新编辑界面：选择数量为 0 时退出编辑，否则更新按钮和标题
     */
    protected void updateEditView() {
        // An empty selection refreshes the title and shows a zero count with the buttons disabled.
        if (selectedItems.isEmpty()) {
            // 退出编辑
            updateTitleBar();
            deselectAll();
            return;
        } else if (selectedItems.size() == 1) {
            setEditButtonsEnable(true);
        } else {
            setEditButtonsEnable(true);
        }
        setEditModeTitle();
        mTitleBar.setSelectedCount(selectedItems.size(), getOperableCount());
    }

    @Override
    public void onBackButtonClicked() {
        long currentTimeMillis = System.currentTimeMillis();

        // A second back click within 500 ms is ignored.
        if (currentTimeMillis - onClickBackTime < 500) {
            return;
        }
        onClickBackTime = currentTimeMillis;
        back();
    }

    private void initRefreshListener() {
        mListView.setOnRefreshListener(() -> {
            DebugLog.i(TAG, "下拉刷新开始");
            reFreshListView();
        });
    }

    public void switchCategory(int category) {
        // The top-directory reload in onResume is requested only when the category really changes;
        // enterDir still runs either way.
        boolean isNeedRefresh = (category != getCurrentCategory());
        setCurrentCategory(category);
        if (isNeedRefresh) {
            needRefreshAfterCancelOptions = true;
        }
        enterDir();
        updateTitleBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mListView != null) {
            // Resets scroll state and ends any pull refresh as successful when leaving the screen.
            mListView.resetScrollState();
            mListView.onRefreshComplete(true);
        }
    }

    @Override
    public CloudFile getItem(int pos) {
        CloudFileCursor<CloudFile> item;
        try {
            item = mCursorAdapter.getItem(pos);
            return item.getCloudFile();
        } catch (CursorIndexOutOfBoundsException | SQLiteBlobTooBigException | NullPointerException e) {
            DebugLog.e(TAG, "", e);
            return null;
        }

    }

    @Override
    public boolean isViewMode() {
        return isViewMode;
    }

    @Override
    public String getCurrentPath() {
        return mCurrentDir.getFilePath();
    }

    public CloudFile getCurrentFile() {
        return mCurrentDir;
    }

    @Override
    public void onDeleteSuccess(int count) {
        refreshAfterDelete();
    }

    @Override
    public void onDeleteFailed(int errorCode) {

    }

    @Override
    public void onMoveFinished(int count) {
        selectedItems.clear();
        cancelEditMode();
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public int getAdapterCount() {
        return mCursorAdapter.getCount();
    }

    @Override
    public void onDiffFinished(int resultCode, Bundle arg1) {
        // Results that arrive after the activity is gone or finishing are ignored.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        mIsServerLoadFinish = true;
        if (mIsLocalLoadFinish) {
            DebugLog.d(TAG, "refreshAdapterStatus from diff finish");
            refreshAdapterStatus(mCursorAdapter.isEmpty());
        }
        // Only a result code of 1, logged as success, ends the pull spinner here.
        if (resultCode == 1) {
            DebugLog.i(TAG, "mDiffResultReceiver::SUCCESS");
            setRefreshComplete(true);
        }
    }

    @Override
    public void setRefreshComplete(boolean isSuccess) {
        mListView.onRefreshComplete(isSuccess);
    }

    @Override
    public void onRenameSuccess(String oldName, String newName, String parentPath) {

    }

    @Override
    public void onRenameSuccess(int count) {
        cancelEditMode();
    }

    @Override
    public void onGetDirectoryFinished() {
        mIsServerLoadFinish = true;
        if (mIsLocalLoadFinish) {
            DebugLog.d(TAG, "refreshAdapterStatus from list finish:" + mCursorAdapter.isEmpty());
            refreshAdapterStatus(mCursorAdapter.isEmpty());
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        return back();
    }

    @Override
    public void onRightButtonClicked(View v) {

    }

    @Override
    public void onCancelClick() {
        back();
    }

    @Override
    public void onSelectAllClick() {
        selectAll();
    }

    @Override
    public void handleCannotMoveFiles(HashSet<Integer> moveFails) {
        // Each failed position is unchecked in list coordinates and removed from the header-free
        // selection.
        int posWithoutHeader = mListView.getHeaderViewsCount();
        for (Integer position : moveFails) {
            mListView.clearCurrentItemChecked(position + posWithoutHeader);
            selectedItems.remove(position);
            updateEditView();
        }
    }

    /**
     * Builds a playlist query from the current loader bundle restricted by file suffix; an
     * existing selection "a=?" becomes "(a=?) AND (suffix filter)". Category 1 uses music suffixes
     * and the list sort; otherwise video suffixes and the default sort.
     */
    protected void playMediaFile(int category, CloudFile cloudFile, String parentPath, String statPath) {
        Uri baseUri = mLoadBundle.getParcelable("com.jaldevel.EXTRA_URI");
        String[] projection = mLoadBundle.getStringArray("com.jaldevel.EXTRA_PROJECTION");

        String selection = mLoadBundle.getString("com.jaldevel.EXTRA_SELECTION");
        String[] selectionArgs = mLoadBundle.getStringArray("com.jaldevel.EXTRA_SELECTION_ARGS");

        if (projection == null) {
            projection = CloudFileContract.Query.DEFAULT_PROJECTION;
        }

        String[] suffix = category == 1 ? FileType.MUSIC_SUFFIX : FileType.VIDEO_SUFFIX;
        StringBuilder sb = new StringBuilder();

        // 构建按后缀过滤的where语句
        sb.append(FileType.getFileSelection("server_path", suffix));
        selection = TextUtils.isEmpty(selection) ? sb.toString() : "(" + selection + ") AND (" + sb.toString() + ")";

        if (category == 1) {
            // category of dir: music, or others
            if (getCurrentCategory() == 2) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("visit_audio_from_category_list_count");
            } else {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("visit_audio_from_common_cloudfile_list_count");
            }
            DriveContext.playMediaFile(1, baseUri, projection, selection, selectionArgs, mSort,
                    cloudFile, parentPath);
        } else {
            JaldevelStatisticsLog.logOpenFile(statPath);
            DebugLog.d(TAG, "video RF_DBG 01 start Activity :" + cloudFile.getFilePath());
            // category of dir: video, or others
            if (getCurrentCategory() == 1) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("visit_video_from_category_list_count");
            } else {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("visit_video_from_common_cloudfile_list_count");
            }
            DriveContext.playMediaFile(0, baseUri, projection, selection, selectionArgs,
                    CloudFileContract.CloudFileSortConstants.DEFAULT_SORT_ORDER, cloudFile, parentPath);
        }
    }

    @Override
    public EmptyView getEmptyView() {
        return mEmptyView;
    }

    // 编辑选中项的事件
    public void setEditModeListener(IEditModeListener mEditModeListener) {
        this.mEditModeListener = mEditModeListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFileEditCombination != null) {
            mFileEditCombination.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 根据排序规则刷新列表
     */
    public void refreshListBySort(int unused) {
        // Leaves edit mode, rereads the sort rule and rebuilds the loaders so the new order is
        // used, then runs the sort callback; the argument is not read.
        if (!isViewMode) {
            cancelEditMode();
        }
        FileSortConfig fileSortConfig = new FileSortConfig();
        mSort = fileSortConfig.getSortRule();
        reloadLoaders();
        if (sortChangedCallback != null) {
            sortChangedCallback.invoke();
        }
    }

    public void reloadLoaders() {
        DebugLog.d(TAG, "reloadLoaders");
        LoaderManager loaderManager;
        try {
            loaderManager = getLoaderManager();
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
        // Loaders of every ancestor directory are destroyed by their lowercased path hash, so
        // going back recreates them with the new sort.
        for (int i = 0, n = historyDir.size(); i < n; i++) {
            int loadId = historyDir.get(i).getFilePath().toLowerCase().hashCode();
            loaderManager.destroyLoader(loadId);
        }
        if (mCategory > 0) {
            loaderManager.destroyLoader(47);
        }
        // Destroys the current loader so showDirFile's initLoader creates a new one instead of
        // reusing the old one.
        destroyLoaderAndCursor();
        showDirFile(mCurrentDir);
    }

    /**
     * 检查用户设置的排序规则是否已更改
     */
    private void checkListSortRule() {
        // If the stored sort rule no longer matches the current setting, the list is re-sorted
        // through `mHandler` on resume.
        if (!TextUtils.isEmpty(mSort)) {
            FileSortConfig fileSortConfig = new FileSortConfig();
            if (!mSort.equals(fileSortConfig.getSortRule())) {
                mHandler.post(() -> refreshListBySort(fileSortConfig.getSortType()));
            }
        }
    }

    public void onNavigationMoreClick(View v) {
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("titlebar_more_click");
        // showNow adds the sort dialog at once as a child fragment.
        new SortDialog().showNow(getChildFragmentManager(), TAG);
        StatisticsLogger.logClickEvent("click_sort_entrance");
    }

    public void setMUpdateTitleBarListener(IUpdateTitleBarListener mUpdateTitleBarListener) {
        this.mUpdateTitleBarListener = mUpdateTitleBarListener;
    }

    protected void onButtonUploadClick() {
        // At the root the upload target is null instead of the current directory.
        DriveContext.openUploadDialog(requireActivity(), true, isRootDir() ? null : getCurrentFile());
    }

    protected void setFastScrollEnabled(boolean enabled) {
        mListView.setFastScrollEnabled(enabled);
        DebugLog.d(TAG, "setFastScrollEnabled() enabled=" + enabled);
    }

    @Override
    public void addHeaderView(View v) {
        if (mListView != null) {
            mListView.addHeaderView(v);
        }
    }

    @Override
    public void removeHeaderView(View v) {
        if (mListView != null) {
            mListView.removeHeaderView(v);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isHidden gates updateTitleBar and showEditModeView.
        isHidden = hidden;
    }

    @Override
    public int getPreLoadSize() {
        return PRELOAD_SIZE;
    }

    public void setSortChangeCallback(Function0<Unit> callback) {
        this.sortChangedCallback = callback;
    }

    public View getBottomEmptyView() {
        // Looked up lazily, unless a view was set through setBottomEmptyView.
        if (mBottomEmptyView == null) {
            mBottomEmptyView = findViewById(R.id.bottom_empty_view);
        }
        return mBottomEmptyView;
    }

    public void setBottomEmptyView(View bottomEmptyView) {
        this.mBottomEmptyView = bottomEmptyView;
    }

    protected String queryString() {
        return null;
    }
}
