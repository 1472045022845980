/*
 * Shows the signed-in account's cloud files for a directory, a category or a search result, and
 * lets the user browse into folders and multi-select items. Each screen's rows come from a
 * LoaderManager loader whose id is either the category number or the lower-cased path's hashCode.
 * JaldevelFilePresenter fetches from the server at the same time, as an incremental diff or a full
 * list. Two flags, one for the local cursor and one for the server, decide whether the empty view
 * may show. A stack of parent directories, with a parallel stack of scroll positions, drives back
 * navigation. Edit mode tracks selected adapter positions in a set alongside the ListView's own
 * check state.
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
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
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
import com.jaldevel.drive.base.utils.VersionUtils;
import com.jaldevel.drive.cloudfile.CloudFileService;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.storage.config.CloudFileStorageHelper;
import com.jaldevel.drive.cloudfile.storage.config.SortRule;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.extension.FragmentExtensions;
import com.jaldevel.drive.files.ui.cloudfile.adapter.MyJaldevelAdapter;
import com.jaldevel.drive.files.ui.cloudfile.presenter.JaldevelFilePresenter;
import com.jaldevel.drive.kernel.android.util.file.FileUtils;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigStore2;
import com.jaldevel.drive.kernel.architecture.db.cursor.CloudFileCursor;
import com.jaldevel.drive.kernel.architecture.db.cursor.CloudFileCursorLoader;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.preview.image.PreviewBeanLoaderParams;
import com.jaldevel.drive.statistics.JaldevelStatisticsLog;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.transfer.init.TransferInitializer;
import com.jaldevel.drive.ui.view.IJaldevelImageView;
import com.jaldevel.drive.ui.widget.BaseFragment;
import com.jaldevel.drive.ui.widget.EmptyView;
import com.jaldevel.drive.ui.widget.PreLoadScrollListener;
import com.jaldevel.drive.ui.widget.PullWidgetListView;
import com.jaldevel.drive.ui.widget.titlebar.ICommonTitleBarClickListener;
import com.jaldevel.drive.ui.widget.titlebar.ITitleBarSelectedModeListener;
import com.jaldevel.drive.ui.widget.titlebar.TitleBar2;
import com.jaldevel.drive.util.FileNameUtils;
import com.jaldevel.drive.viewmodel.FileFragmentViewModel;
import com.torsavio.united.core.os.cursor.CursorUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

/**
 * Abstract base for the file-list screens; subclasses change behaviour through overridable hooks
 * such as initUriInBundle, processBack, queryString, needShowLoading, showRootListFromCache and
 * checkItemCanSelectWithTips, which all default to the plain directory behaviour here.
 */
public abstract class BaseFileFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        LoaderManager.LoaderCallbacks<CloudFileCursor<CloudFile>>, IBackKeyListener, IJaldevelImageView,
        PreLoadScrollListener.OnPreLoadCallback, ICommonTitleBarClickListener,
        ITitleBarSelectedModeListener {

    /**
     * Category titles indexed directly by category number in getCategoryTitleName; stays null if
     * the array resource cannot be found.
     */
    protected String[] titleArray = null;
    /**
     * isRootDir compares by reference, so only this exact instance counts as root; another
     * CloudFile built from "/" does not.
     */
    protected final CloudFile mRoot = new CloudFile("/");
    /**
     * Replaced in onCreate by a directory from the fragment arguments or, with priority, from the
     * activity intent.
     */
    protected CloudFile mCurrentDir = mRoot;

    public final static int EDIT_MODEL_WITHOUT_SELECTED_POSITION = -1;

    public static final String EXTRA_DIRECTORY = "EXTRA_DIRECTORY";
    /**
     * Debounce window in milliseconds, shared by item clicks in view mode and by the title bar
     * back button, each with its own timestamp.
     */
    private static final long ITEM_CLICK_INTERVAL = 500;
    public static final String TAG = "BaseFileFragment";
    /**
     * Parent directories; enterDirectory pushes the directory being left, back pops one and
     * backToRoot or openDir pop several, so the bottom element is normally the root.
     */
    protected Stack<CloudFile> historyDir = new Stack<>();
    /**
     * Scroll positions as (first visible position, top offset in pixels), pushed with each
     * enterDirectory; popHistoryPosition checks the size because onCreate can push mRoot onto
     * historyDir with no matching position.
     */
    protected final Stack<Pair<Integer, Integer>> mHistoryListViewPosition = new Stack<>();
    /**
     * Loader argument keys read by onCreateLoader and playMediaFile; only EXTRA_URI is filled
     * here, and the other three stay absent unless a subclass adds them in initUriInBundle.
     */
    protected static final String EXTRA_URI = "com.jaldevel.EXTRA_URI";
    protected static final String EXTRA_PROJECTION = "com.jaldevel.EXTRA_PROJECTION";
    protected static final String EXTRA_SELECTION = "com.jaldevel.EXTRA_SELECTION";
    protected static final String EXTRA_SELECTION_ARGS = "com.jaldevel.EXTRA_SELECTION_ARGS";
    /**
     * Number returned by getPreLoadSize to the preload scroll listener.
     */
    private static final int PRELOAD_SIZE = 20;
    public static final String CATEGORY_EXTRA = "category_extra";
    public static final String SEARCH_RESULT_EXTRA = "search_result_extra";

    /**
     * True while browsing; false while the list is in multiple-choice edit mode.
     */
    public boolean isViewMode = true;
    /**
     * Selected adapter positions with header views already subtracted, so they index the cursor
     * adapter directly.
     */
    protected HashSet<Integer> selectedItems = new HashSet<>();
    /**
     * Zero means plain directory browsing; a positive value selects a category URI and is also
     * used as the loader id unless isCategoryWithDir is set.
     */
    protected int mCategory = 0;
    protected int mSearchType;
    protected boolean isCategoryWithDir = false;

    /**
     * Set by switchCategory when the category really changes; onResume consumes it and reloads if
     * the user is at the top level.
     */
    private boolean needRefreshAfterCancelOptions = false;
    /**
     * When set, the next showDirFile does a full list load instead of a diff refresh, then clears
     * it.
     */
    private boolean mIsNeedList = false;
    
    /**
     * Sort clause from SortRule, passed to the loader, the image preview and the audio player.
     */
    protected String mSort;
    /**
     * URI of the most recent load, reused by viewImage so the preview pages through the same rows.
     */
    protected Uri mUri;


    /**
     * 是否从搜索结果来
     */
    protected boolean isFromSearch = false;

    public boolean isFromAudioPlayList = false;

    /**
     * 批量操作界面移动等操作需要使用，判断当前目录中是否全选
     */

    public boolean mIsAllSelected = false;

    /**
     * Rebuilt on every showDirFile; playMediaFile reads the same arguments so playback sees the
     * same query as the list.
     */
    protected Bundle mLoadBundle = new Bundle();

    protected View mContentView;
    protected JaldevelFilePresenter mPresenter;

    protected EmptyView mEmptyView;
    protected ImageView mBottomEmptyView;
    protected MyJaldevelAdapter mCursorAdapter;

    /**
     * 空view的背景图片和文字
     */
    protected int mEmptyDrawable;
    protected int mEmptyText;

    protected PullWidgetListView mListView;

    protected TitleBar2 mTitleBar;

    protected boolean mRenameEnabled;

    protected IEditModeListener mEditModeListener;

    /**
     * 返回上层目录后需要恢复的ListView位置
     */
    private Pair<Integer, Integer> mListViewPosition;

    /**
     * 是否是从文件夹进入查看文件，用来进行点击返回按钮返回第一层的判断
     */
    private boolean mIsEnterDir;

    // 是否加载目录完成
    private boolean mIsServerLoadFinish;
    // 是否加载本地fileinfo完成,防止弹出空界面
    private boolean mIsLocalLoadFinish;

    private long onClickBackTime;
    /**
     * Cursor of cached root rows from the cloud file service, shown before the loader delivers.
     * While it is set, showDirFile skips the loading state. It is closed once a root load result
     * is swapped in or the view is destroyed.
     */
    private Cursor mRootCache;
    private View viewShadow;

    /**
     * Created lazily in initListener; its tab-switch events take the list out of edit mode.
     */
    private FileFragmentViewModel mainTabViewModel = null;

    /**
     * Time of the last accepted item click in view mode, for the ITEM_CLICK_INTERVAL debounce.
     */
    long mLastItemClickTime = 0L;

    /**
     * Resolves the starting category and directory before any view exists, so the first load
     * posted from initView sees them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // isNeedReset is true only when a stored app version exists and differs from the running
        // one; the storage cache is then cleared before anything reads it.
        boolean needReset = isNeedReset(getActivity());
        DebugLog.d(TAG,"onCreate,Utils.isNeedReset="+needReset);
        if (needReset) {
            CloudFileStorageHelper.clearCache();
        }
        // Created here, ahead of onViewCreated, because showDirFile and refresh call the
        // presenter.
        mPresenter = new JaldevelFilePresenter(this);

        int category = 0;
        if (arguments != null) {
            category = arguments.getInt(CATEGORY_EXTRA, 0);
            isFromSearch = arguments.getBoolean(SEARCH_RESULT_EXTRA, false);

            if (arguments.containsKey(EXTRA_DIRECTORY)) {
                mCurrentDir = arguments.getParcelable(EXTRA_DIRECTORY);
            }
        }

        // An intent directory wins over the argument directory. History is reset to hold just
        // mRoot, so one back step from the deep-linked folder returns to root.
        Intent intent = getActivity().getIntent();
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra(EXTRA_DIRECTORY))) {
            String extraDir = intent.getStringExtra(EXTRA_DIRECTORY);
            mCurrentDir = new CloudFile(extraDir);
            historyDir.clear();
            mHistoryListViewPosition.clear();
            historyDir.push(mRoot);
            DebugLog.d(TAG, "onCreate mCurrentDir:" + mCurrentDir.getFilePath());
        }
        // Category zero is used when there are no arguments.
        setCurrentCategory(category);

        DebugLog.d(TAG, "my  oncreate");
        JaldevelStatisticsLog.updateContent("apigetlist_net_CNNIC", NetworkUtils.getNetWorkType(BaseApplication.getInstance()));
        TransferInitializer.init(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent; the fragment manager attaches the returned view.
        mContentView = inflater.inflate(R.layout.fragment_local_file, null, false);
        return mContentView;
    }

    /**
     * Order matters: initView creates the list and adapter that the later steps and the posted
     * first load use, and initListener reads the title bar from the activity.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initParam();
        initListener();
        updateTitleBar();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the root cache cursor with the view, because the adapter that displayed it goes
        // away.
        cleanRootCache();
    }

    /**
     * 刷新文件列表
     */
    public void reFreshListView() {
        NetworkChecker checker = new NetworkChecker(getActivity().getApplicationContext());
        if (checker.isNetworkAvailable()) {
            JaldevelStatisticsLog.logEvent("apiget_all");
            JaldevelStatisticsLog.logEvent("use_pull_refresh");
            refresh();
        } else {
            mListView.onRefreshComplete(false);
        }
    }

    /**
     * Acts as a toggle. When every enabled row is already selected it clears the selection,
     * otherwise it checks all rows and records only the enabled ones, so the title count shows
     * operable/operable.
     */
    protected void selectAll() {
        if (isAllItemSelected()) {
            mRenameEnabled = true;
            updateTitleBar();
            mListView.setAllItemChecked(false);
            deselectAll();
            mIsAllSelected = false;
        } else {
            mTitleBar.setSelectedCount(getOperableCount(), getOperableCount());
            setAllItemChecked();
            mRenameEnabled = false;
            selectSupportItem();
            setEditModeTitle();
            setEditButtonsEnable(true);
            mIsAllSelected = true;
        }
    }

    protected void setAllItemChecked() {
        mListView.setAllItemChecked(true);
    }

    /**
     * Disabled rows stay out of selectedItems even though setAllItemChecked checks every row in
     * the ListView.
     */
    protected void selectSupportItem() {
        // 只记录可操作的项
        int count = mCursorAdapter.getCount();
        for (int i = 0; i < count; i++) {
            if (mCursorAdapter.isEnabled(i)) {
                selectedItems.add(i);
            }
        }
    }

    /**
     * Resets the count to 0 of the operable total and disables the edit buttons, but stays in edit
     * mode.
     */
    private void deselectAll() {
        selectedItems.clear();
        mTitleBar.setSelectedCount(0, getOperableCount());
        updateConfirmBtnNum();
        setEditButtonsEnable(false);

    }

    /**
     * Undoes changeListToEditMode and showEditModeView: pull-to-refresh back on, main tabs shown,
     * choice mode none, normal title bar, selection cleared, then the listener is told.
     */
    @Override
    public void cancelEditMode() {
        mListView.setIsRefreshable(true);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            DriveContext.showMainActivityTabs(activity, true);
        }
        mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        isViewMode = true;
        onViewModeChanged(true);
        updateTitleBar();
        mTitleBar.switchToNormalMode();
        selectedItems.clear();
        if (mEditModeListener != null) {
            mEditModeListener.onEditModeCanceled();
        }
    }

    /**
     * 当前页面是否在顶层目录
     *
     * @return true 在根目录
     */
    public boolean isRootDir() {
        return mRoot == mCurrentDir;
    }

    /**
     * 刷新
     */
    protected void refresh() {
        mPresenter.refresh();
    }

    /**
     * Back order: subclass hook first, then leaving edit mode, then popping one directory level,
     * and only at the top level the activity's own fragment back handling.
     */
    public boolean back() {
        DebugLog.d(TAG, "current path is" + mCurrentDir + ", and mCategory:" + mCategory);
        if (processBack()) {
            return true;
        }

        // 如果是编辑模式，则退出编辑模式
        if (!isViewMode) {
            cancelEditMode();
            updateTitleBar();
            return true;
        }

        if (historyDir.size() > 0) {
            // The list stays hidden until refreshAdapterStatus(false) shows it again for the new
            // directory's data.
            mListView.setVisibility(View.GONE);
            if (mCursorAdapter.getCount() > 0) {
                mListView.setSelection(0);
            }
            mIsEnterDir = true;
            // Must run before mCurrentDir changes, because the loader id is derived from the
            // current directory; initLoader would otherwise keep serving an old loader with the
            // same id.
            destroyLoaderAndCursor();
            mCurrentDir = historyDir.pop();
            // The popped position is kept in mListViewPosition and restored in onLoadFinished once
            // the parent's rows are in the adapter.
            popHistoryPosition();
            showDirFile(mCurrentDir);
            updateTitleBar();
            return true;
        }

        return activityBack();
    }

    /**
     * 判断activity中的fragment是否有返回操作
     *
     * @return true 有
     */
    private boolean activityBack() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            return ((BaseActivity) activity).backFragment();
        }

        return false;
    }

    /**
     * 返回根目录并重新加载文件列表
     */
    public boolean backToRoot() {
        if (processBackToRoot()) {
            return true;
        }

        // 如果是编辑模式,退出编辑模式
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
            // Pops until empty, so mCurrentDir ends as the bottom element, normally mRoot pushed
            // by the first enterDirectory; the final popped position is the root's saved scroll
            // position.
            while (true) {
                if (historyDir.isEmpty()) {
                    break;
                }
                mCurrentDir = historyDir.pop();
                popHistoryPosition();
            }
            showDirFile(mCurrentDir);
            updateTitleBar();
            return true;
        }
        return false;
    }

    protected void pushHistoryListViewPosition() {
        mHistoryListViewPosition.push(getListViewPosition());
    }

    /**
     * For example, with row 12 first on screen and scrolled 30 px up this gives (12, -30), which
     * setSelectionFromTop restores exactly; an empty list gives (first visible position, 0).
     */
    protected Pair<Integer, Integer> getListViewPosition() {
        int index = mListView.getFirstVisiblePosition();
        View view = mListView.getChildAt(0);
        int top = view != null ? view.getTop() : 0;
        return new Pair<>(index, top);
    }

    protected void getMyJaldevelFiles() {
        DebugLog.d(TAG, "get ");
        showDirFile(mCurrentDir);
    }

    /**
     * Falls back to the application singleton when the fragment is detached, so loaders and
     * network checks still get a context.
     */
    private Context getApplicationContext() {
        Activity activity = getActivity();
        if (activity == null) {
            return BaseApplication.getInstance();
        } else {
            return activity.getApplicationContext();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only reloads at the top level; inside a subfolder the flag is still cleared.
        if (needRefreshAfterCancelOptions) {
            if (historyDir.size() == 0) {
                showDirFile(mCurrentDir);
            }
            needRefreshAfterCancelOptions = false;
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the loader for the current key and drops Glide's memory cache of thumbnails.
        destroyLoaderAndCursor();
        GlideImageLoader.getInstance().clearMemoryCache();
        super.onDestroy();
    }

    /**
     * mIsEnterDir asks refreshAdapterStatus to scroll to the top when the new rows arrive; setTop
     * here only acts on rows still in the adapter.
     */
    protected void enterDir(CloudFile dir) {
        // 显示文件
        showDirFile(dir);
        DebugLog.d(TAG, "enterdir");
        mIsEnterDir = true;

        setTop();
    }

    private void setTop() {
        if (mCursorAdapter.getCount() > 0) {
            mListView.setSelection(0);
        }
    }

    /**
     * 在url中补充查询的参数
     * @param bundle
     * @param currentDir
     * @return 是否处理了bundle中的参数
     */
    protected boolean initUriInBundle(Bundle bundle, String accountName, CloudFile currentDir){
        return false;
    }

    private boolean isDiffFinish(CloudFile dir) {
        // The directory argument is not used; the result only reflects whether the storage helper
        // reports a completed sync.
        return CloudFileStorageHelper.isSuccessful();
    }

    protected void setIsNeedList(boolean isNeed) {
        this.mIsNeedList = isNeed;
    }

    /**
     * 是否需要展示加载框
     * @return true 显示 ； false 不显示
     */
    protected boolean needShowLoading() {
        // When true and no root cache is shown, showDirFile hides the list and shows the loading
        // state until data arrives.
        return true;
    }

    /**
     * 显示某一目录的文件
     *
     * @param currentDir 目录信息
     */
    protected void showDirFile(CloudFile currentDir) {
        if (null == mRootCache && needShowLoading()) {
            mListView.setVisibility(View.GONE);
            if (mEmptyView != null) {
                mEmptyView.setLoading(R.string.loading_dir);
            }
        }
        // 根据文件路径加载文件列表
        String accountName = AccountManager.INSTANCE.getAccountName();
        if (null == currentDir || TextUtils.isEmpty(currentDir.getFilePath())) {
            currentDir = mRoot;
        }
        // 分类页面不用文件夹就用分类的location来表示id
        int key = mCategory > 0 && isCategoryWithDir == false
                ? mCategory : currentDir.getFilePath().toLowerCase().hashCode();

        // A fresh bundle each call; if a loader with this id already exists, initLoader reuses it
        // and these arguments are not applied.
        mLoadBundle = new Bundle();
        if(initUriInBundle(mLoadBundle, accountName, currentDir)){
            DebugLog.d(TAG, "init cursor bundle");
        }else if(mCategory > 0 && isCategoryWithDir == false && isFromSearch == false) {
            Uri uri;
            uri = CloudFileContract.CloudFileUriBuilder.forCategory(mCategory, accountName);
            mLoadBundle.putParcelable(EXTRA_URI, uri);
        } else if (isFromSearch) {// 根据搜索结果加载
            // Once the local store has synced, search runs against it; otherwise the server search
            // URI is used.
            if (CloudFileStorageHelper.isSuccessful()) {
                mLoadBundle.putParcelable(EXTRA_URI, CloudFileContract.SearchUriBuilder.buildLocalSearchUri(AccountManager.INSTANCE.getAccountName()));
            } else {
                mLoadBundle.putParcelable(EXTRA_URI, CloudFileContract.SearchUriBuilder.buildServerSearchUri(AccountManager.INSTANCE.getAccountName()));
            }
        } else {
            String path = currentDir.getFilePath();
            // Path URIs always end with the separator, so "/docs" becomes "/docs/" while "/" stays
            // "/".
            if (!path.endsWith(FileUtils.PATH_SEPARATOR)) {
                path += FileUtils.PATH_SEPARATOR;
            }
            Uri uri;
            uri = CloudFileContract.CloudFileUriBuilder.forPath(path, accountName);
            mLoadBundle.putParcelable(EXTRA_URI, uri);
        }

        mUri = mLoadBundle.getParcelable(EXTRA_URI);
        // No URI means nothing can be listed, so the hosting activity is finished.
        if (mUri == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        if (isFromSearch) {
            // A search loader is only started when there is a query or the local store has not
            // synced yet.
            boolean needLoad = !TextUtils.isEmpty(queryString()) || !CloudFileStorageHelper.isSuccessful();
            // 根据搜索结果加载
            if (needLoad && !isDetached() && getFragmentManager() != null) {
                LoaderManager.getInstance(this).initLoader(key, mLoadBundle, this);
            }
        } else {
            // LoaderManager needs an attached fragment; when detached, no local load starts but
            // the presenter fetch below still runs.
            if (!isDetached() && getFragmentManager() != null) {
                LoaderManager.getInstance(this).initLoader(key, mLoadBundle, this);
            }
        }
        // Both flags are reset before the presenter starts, so an empty result is not shown until
        // both the local cursor and the server call have reported.
        mIsServerLoadFinish = false;
        mIsLocalLoadFinish = false;
        boolean diffFinish = isDiffFinish(currentDir);
        // An incremental diff is used when storage is synced and no full list was requested;
        // otherwise the full list is fetched and the request flag is consumed.
        if (diffFinish && mIsNeedList == false) {// 增量获取列表
            mPresenter.startDiffRefresh(true);
        } else {
            mIsNeedList = false;
            mPresenter.loadFileList(diffFinish);
        }
    }

    /**
     * Search hook; null means no query, which stops showDirFile from starting a synced search
     * loader.
     */
    protected String queryString(){
        return null;
    }

    /**
     * Opens the image preview on the same URI and sort as the list, starting at the clicked
     * position. For a synced search the query selection is added and sort order gets " LIMIT 300"
     * appended.
     */
    protected void viewImage(final int position, final long fileSize) {
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("open_image_file", "0");
        String[] projection = CloudFileContract.Query.DEFAULT_PROJECTION;
        String selection = "";
        String sortOrder = mSort;
        if (isFromSearch && CloudFileStorageHelper.isSuccessful()) {
            sortOrder += " LIMIT 300";
            selection = queryString();
        }
        PreviewBeanLoaderParams uriParams = new PreviewBeanLoaderParams(mUri, projection, selection, null, sortOrder, position, 4);
        uriParams.fromPage = currentPage();
        DriveContext.openImagePreviewActivity1(getActivity(), uriParams, null, null);
    }

    /**
     * The parent's scroll position and the parent itself are pushed before mCurrentDir changes, so
     * back can restore both.
     */
    protected void enterDirectory(CloudFile dir) {
        dir.setParent(mCurrentDir);// 设置目录的父子关系
        this.pushHistoryListViewPosition();
        historyDir.push(mCurrentDir);
        mCurrentDir = dir;
        enterDir(dir);

        updateTitleBar();
    }

    /**
     * Jumps back to an ancestor shown in the path: pops history until the current directory equals
     * dir or is root, then reloads once. The loader is destroyed first while its key still matches
     * the old directory.
     */
    protected void openDir(CloudFile dir) {
        mListView.setVisibility(View.GONE);
        if (mCursorAdapter.getCount() > 0) {
            mListView.setSelection(0);
        }
        mIsEnterDir = true;
        destroyLoaderAndCursor();
        while (true) {
            if (mCurrentDir.equals(dir) || mCurrentDir.equals(mRoot)) {
                break;
            }
            mCurrentDir = historyDir.pop();
            popHistoryPosition();
        }
        showDirFile(mCurrentDir);
        updateTitleBar();
    }

    /**
     * An empty stack leaves any earlier pending position in place.
     */
    protected void popHistoryPosition() {
        if (mHistoryListViewPosition.size() > 0) {
            mListViewPosition = mHistoryListViewPosition.pop();
        }
    }

    /**
     * Reads fixed column indexes, so whatever projection the loader uses must keep these columns
     * at these positions; an invalid wrapped cursor is ignored.
     */
    protected void viewItem(CloudFileCursor<CloudFile> cursor, int position) {
        if (!CursorUtils.isCursorValid(cursor.getWrappedCursor())) {
            return;
        }

        int isdir = cursor.getInt(3);
        boolean isDir = CloudFileContract.isDirectory(isdir);

        String fileSuffix = cursor.getString(10);
        String rawName = cursor.getString(9);
        String fileName = FileNameUtils.combineName(rawName, fileSuffix);
        int fileType = cursor.getInt(14);
        CloudFile file = cursor.getCloudFile();

        // Folders are entered. Files go to the first viewer that matches in this order: image by
        // suffix, video by type or suffix, zip/rar, audio by type or suffix, else the generic
        // opener.
        if (isDir) {
            enterDirectory(file);
        } else {
            countPreview(fileType, fileName);

            // 分类 1 为视频，2 为音频
            if (FileType.isImage(fileSuffix)) {
                viewImage(position, file.getSize());
            } else if (fileType == 1 || FileType.isVideo(fileSuffix)) {
                playMediaFile(0, file, rawName, fileName);
            } else if (FileType.isZipOrRarFile(fileSuffix)) {
                FragmentActivity activity = getActivity();
                if (activity != null && !activity.isDestroyed() ) {
                    DriveContext.openUnzipActivity(activity, file, rawName);
                }
            } else if (fileType == 2 || FileType.isMusic(fileSuffix)) {
                playMediaFile(1, file, rawName, fileName);
            } else {
                DriveContext.openFile(getActivity(), this, file, "file_form_netdisk");
            }
        }
    }

    /**
     * Logs one open event for every named file; for types 2 and 4 a second event also carries the
     * type and lower-cased extension, e.g. "Song.MP3" gives "mp3".
     */
    public void countPreview(int type, String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        JaldevelStatisticsLogForMutilFields.getInstance().logEvent(isViewMode ? "open_file" : "multiple_choice_open_file");

        if (type == 2 || type == 4) {
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent(isViewMode ? "open_file" : "multiple_choice_open_file",
                    String.valueOf(type), FileUtils.getExtension(name).toLowerCase());
        }
    }

    /**
     * Toggles one position. Removing a position also drops the all-selected flag. An empty set
     * leaves edit mode, and updateEditView then resets the title and buttons.
     */
    protected void selectItem(int position) {
        Integer pos = position;
        if (!selectedItems.contains(pos)) {
            selectedItems.add(pos);
        } else {
            selectedItems.remove(pos);
            mIsAllSelected = false;
        }

        if (selectedItems.isEmpty()) {
            cancelEditMode();
        }
        updateEditView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        CloudFileCursor<CloudFile> item = null;
        // Positions from the ListView include header views; everything below works on adapter
        // positions.
        final int posWithoutHeader = position - mListView.getHeaderViewsCount();
        if (isViewMode) {
            // 加了防抖，防止重复进入目录.
            long currentTimeMillis = System.currentTimeMillis();
            // Only view-mode clicks are debounced, so a quick double tap cannot enter a folder
            // twice.
            if (currentTimeMillis - mLastItemClickTime < ITEM_CLICK_INTERVAL) {
                return;
            }
            mLastItemClickTime = currentTimeMillis;

            final Adapter adapter = parent.getAdapter();
            // With header views the ListView wraps the adapter in a HeaderViewListAdapter, so the
            // real adapter has to be unwrapped before reading the row.
            if (adapter instanceof HeaderViewListAdapter) {
                ListAdapter wrappedAdapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                if (wrappedAdapter instanceof MyJaldevelAdapter) {
                    item = ((MyJaldevelAdapter) wrappedAdapter).getItem(posWithoutHeader);
                }
            } else if (adapter instanceof MyJaldevelAdapter) {
                item = ((MyJaldevelAdapter) adapter).getItem(posWithoutHeader);
            }
            if (item == null) {
                DebugLog.w(TAG, "onItemClick item is null ," + "posWithoutHeader:" + posWithoutHeader);
                return;
            }

            viewItem(item, posWithoutHeader);
        } else {
            // In edit mode only enabled rows toggle selection; the ListView updates its own check
            // state under CHOICE_MODE_MULTIPLE.
            if (mCursorAdapter.isEnabled(posWithoutHeader)) {
                selectItem(posWithoutHeader);
            }
        }
    }

    private void setEditModeTitle() {
        mTitleBar.setSelectMode(true);
    }

    /**
     * Returning true consumes the long press so no click follows; in edit mode it does nothing
     * else.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if (isViewMode) {
            showEditModeView(arg2 - mListView.getHeaderViewsCount());
        }
        return true;
    }

    /**
     * Category pages index titleArray directly by category number, so category 2 gives
     * titleArray[2]; an unloaded array gives "". Otherwise the current directory's display name is
     * used, and a null directory is first reset to root with fresh history.
     */
    protected String getCategoryTitleName() {
        int category = getCurrentCategory();
        if (category > 0) {
            if (titleArray == null) {
                return "";
            }
            return titleArray[category];
        }
        String path = null;
        if(mCurrentDir == null){
            mCurrentDir = mRoot;
            historyDir.clear();
            mHistoryListViewPosition.clear();
            historyDir.push(mRoot);
        }
        path = mCurrentDir.getFilePath();
        return FileNameUtils.getDisplayName(path);
    }

    protected void refreshAdapterStatus(boolean isEmpty) {
        refreshAdapterStatus(isEmpty, false);
    }

    /**
     * For empty data it shows the empty view; a category-specific text overrides the search text.
     * Only category 0 shows the upload tip and refresh button. For non-empty data it shows the
     * list and, after entering a folder, scrolls to the top.
     */
    protected void refreshAdapterStatus(boolean isEmpty, boolean isResultFromSearch) {

        if (isEmpty) {
            if (mEmptyView != null) {
                mEmptyText = R.string.empty_files_tips;
                mEmptyDrawable = R.drawable.empty_pic_file;

                if (isResultFromSearch) {
                    mEmptyText = R.string.search_empty_view_title;
                }

                switch (mCategory) {
                case 1:
                    setVedioEmptyView();
                    break;
                case 2:
                    setAudioEmptyView();
                    break;
                case 4:
                    setDocEmptyView();
                    break;
                case 5:
                    setAppEmptyView();
                    break;
                case 6:
                    setOtherEmptyView();
                    break;
                case 7:
                    setBtEmptyView();
                    break;
                default:
                    break;
                }

                mEmptyView.setLoadNoData(getContext().getString(mEmptyText), mEmptyDrawable);

                if (mCategory == 0) {
                    mEmptyView.setUploadText(R.string.empty_view_upload_tip);
                    mEmptyView.setUploadVisibility(View.VISIBLE);
                    mEmptyView.setRefreshVisibility(View.VISIBLE);
                }
            }
            new NetworkChecker(getApplicationContext()).isNetworkAvailable();
            mListView.setVisibility(View.GONE);

        } else {
            mEmptyView.setVisibility(View.GONE);
            mEmptyView.resetLottieDrawable();
            mListView.setVisibility(View.VISIBLE);
            // 进入目录后，是在列表头显示数据，由于交叉出现异步操作，
            // 在这里去设置ListView的头
            if (mIsEnterDir) {
                mIsEnterDir = false;
                setTop();
            }
        }
        // Keeps the edit-mode count in step when rows change under an active selection.
        if (!isViewMode) {
            mTitleBar.setSelectedCount(selectedItems.size(),getOperableCount());
            updateConfirmBtnNum();
        }
    }

    /**
     * Hook for subclasses to add list header views; it runs before the adapter is set.
     */
    protected void initListHeaderView(){}

    /**
     * 子类中自定义的分类页刷新listheaderview
     */
    public void refreshListHeaderView(){}

    public void setAudioEmptyView() {
        mEmptyText = R.string.empty_audio_tips;
        mEmptyDrawable = R.drawable.empty_pic_audio;
    }

    public void setAppEmptyView() {
        mEmptyText = R.string.empty_apk_tips;
        mEmptyDrawable = R.drawable.empty_pic_apk;
    }

    public void setDocEmptyView() {
        mEmptyText = R.string.empty_doc_tips;
        mEmptyDrawable = R.drawable.empty_pic_doc;
    }

    public void setVedioEmptyView() {
        mEmptyText = R.string.empty_video_tips;
        mEmptyDrawable = R.drawable.empty_pic_video;
    }

    public void setBtEmptyView() {
        mEmptyText = R.string.empty_bt_tips;
        mEmptyDrawable = R.drawable.empty_pic_bt;
    }

    public void setOtherEmptyView() {
        mEmptyText = R.string.empty_bt_tips;
        mEmptyDrawable = R.drawable.empty_pic_other;
    }
    /**
     * 选择和点击事件对应的position,需要处理headerview
     * @return 被选中项的position
     * */
    @Override
    public ArrayList<Integer> getSelectedItemsPosition(){
        SparseBooleanArray checkedFileArray = mListView.getCheckedItemPositions();
        if(checkedFileArray ==null){
            DebugLog.d(TAG,"SparseBooleanArray is null");
            return null;
        }
        int headerNum = mListView.getHeaderViewsCount();
        ArrayList<Integer> arrayList = new ArrayList<Integer>();
        for(int i = headerNum; i<mCursorAdapter.getCount()+headerNum;i++){
            if(checkedFileArray.get(i)){
                int pos = i -headerNum;
                if(pos>=0){
                    arrayList.add(pos);
                }
            }
        }

        return  arrayList;
    }

    /**
     * 编辑模式下所有可操作的列表项都被选中时返回true
     *
     * @return
     */
    protected boolean isAllItemSelected() {
        if (!isViewMode) {
            final int size = mCursorAdapter.getCount();
            if (size != 0) {
                int supportCount = 0;
                for (int i = 0; i < size; i++) {
                    if (mCursorAdapter.isEnabled(i)) {
                        ++supportCount;
                    }
                }
                if (selectedItems.size() == supportCount) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * After a delete, an adapter that is now empty also ends edit mode.
     */
    private void refreshAfterDelete() {
        if (mCursorAdapter.isEmpty()) {
            DebugLog.d(TAG, "show empty view after delete");
            cancelEditMode();
        }
    }

    /**
     * Default of zero; subclasses with sections override it.
     */
    public int getSelectedSectionCount() {
        return 0;
    }

    /**
     * Only re-registers this fragment's listeners on the current title bar.
     */
    protected void updateTitleBar() {
        initTitleBarListener();

    }

    /**
     * Collapses history to its oldest entry, normally root, and reloads it without touching the
     * saved scroll positions.
     */
    protected void showDir() {
        if (historyDir.size() > 0) {
            mCurrentDir = historyDir.firstElement();
            historyDir.clear();
        }
        showDirFile(mCurrentDir);
    }

    /**
     * Same collapse as showDir, but goes through enterDir so the list scrolls to the top when the
     * data arrives.
     */
    private void enterDir() {
        if (historyDir.size() > 0) {
            mCurrentDir = historyDir.firstElement();
            historyDir.clear();
        }
        enterDir(mCurrentDir);
    }

    /**
     * 如果返回true,则由子类处理返回事件，如果返回false,则由基类进行逻辑处理
     *
     * @return
     */
    protected boolean processBack() {
        return false;
    }

    protected boolean processBackToRoot() {
        return false;
    }

    public void setCurrentCategory(int category) {
        this.mCategory = category;
    }

    protected void setCategoryWithDir(boolean isCategoryWithDir) {
        this.isCategoryWithDir = isCategoryWithDir;
    }

    @Override
    public int getCurrentCategory() {
        return mCategory;
    }

    @Override
    protected View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    /**
     * Wires the views in order: header views before the adapter, then the sort clause for the
     * loader, then pull-to-refresh. The first directory load is posted 10 ms later so that
     * onViewCreated can finish initParam and initListener first.
     */
    protected void initView(View view) {
        viewShadow = view.findViewById(R.id.view_shadow);
        viewShadow.setVisibility(View.GONE);

        mEmptyView = view.findViewById(R.id.empty);
        mEmptyView.setRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JaldevelStatisticsLog.logEvent("apiget_all");

                NetworkChecker checker = new NetworkChecker(getApplicationContext());

                // Without a network the refresh tap is logged but nothing reloads.
                if (checker.isNetworkAvailable()) {
                    refresh();
                }

            }
        });

        mBottomEmptyView = view.findViewById(R.id.bottom_empty_view);
        mListView = view.findViewById(R.id.list_cloud_dir);
        mListView.setHeaderDividersEnabled(false);

        initListHeaderView();

        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        setListAdapter();

        setSortType();

        initRefreshListener();


        Handler handler = new Handler();
        // The task holds the fragment weakly, so a pending post does not keep a destroyed fragment
        // alive.
        handler.postDelayed(new RootEnterTask(this), 10);
    }

    protected void setSortType() {
        mSort = new SortRule().getSortString();
    }

    /**
     * Hook for subclasses that need a different adapter; setListAdapter attaches whatever it
     * leaves in mCursorAdapter.
     */
    protected void initListAdapter() {
        mCursorAdapter = new MyJaldevelAdapter(this, mListView);
    }

    protected void setListAdapter() {
        initListAdapter();
        mListView.setAdapter(mCursorAdapter);
        mCursorAdapter.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAction(v);
                // The row's action button carries its adapter position as its tag; showAction runs
                // first and enters edit mode with that row, and the range check only guards the
                // logging.
                int position = (Integer) v.getTag();
                if (position >= 0 && position < mCursorAdapter.getCount()) {
                    CloudFile file = mCursorAdapter.getItem(position).getCloudFile();
                    if (file.isDir == 1) {
                        DebugLog.d(TAG, "文件夹");
                        StatisticsLogger.logEvent("list_multiple_click_dir");
                    } else {
                        DebugLog.d(TAG, "文件");
                        StatisticsLogger.logEvent("list_multiple_click");
                    }
                }
            }
        });

        // The cached root rows are shown at once only for plain browsing at root; onLoadFinished
        // closes them when the real root cursor arrives.
        if (mCategory == 0 && isRootDir() && showRootListFromCache()) {
            CloudFileService fileService = (CloudFileService) getService("cloud_file_service");
            if (fileService != null) {
                mRootCache = fileService.getRootCache();
            }
            if (mRootCache != null) {
                refreshAdapter(mRootCache);
            }
        }

        mListView.setOnPreLoadCallback(this);
    }

    /**
     * Subclasses return false to stop cached root rows from showing before the loader delivers.
     */
    protected boolean showRootListFromCache(){
        return true;
    }

    protected void initParam() {
        try {
            titleArray = getResources().getStringArray(R.array.cloud_file_category_title);
        } catch (Resources.NotFoundException e) {
            titleArray = null;
            DebugLog.e(TAG, "Resources not found:" + e.getMessage());
        }
    }

    /**
     * Expects the host to be a BaseActivity. The tab-switch observer is bound to the view
     * lifecycle, so it is removed with the view and added again for a new one.
     */
    public void initListener() {
        mTitleBar = ((BaseActivity) getActivity()).getTitleBar();
        if(this.mainTabViewModel == null){
            this.mainTabViewModel = FragmentExtensions.getViewModel(this, FileFragmentViewModel.class);
        }
        if(this.mainTabViewModel != null){
            this.mainTabViewModel.getTabSwitchLiveData().observe(getViewLifecycleOwner(),value ->{
                handSwitchTab();
            });
        }
    }

    protected void handSwitchTab(){
        if (!isViewMode) {
            cancelEditMode();
        }
    }

    @Override
    public void onRightButtonClicked(View view) {

    }

    /**
     * Re-reads the title bar from the activity each time, because the activity may hand out a
     * different bar; a detached fragment changes nothing.
     */
    protected void initTitleBarListener() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            mTitleBar = activity.getTitleBar();
            if (mTitleBar != null) {
                mTitleBar.setCommonClickListener(this);
                mTitleBar.setSelectedModeListener(this);
            }
        }
    }

    @Override
    public void onPreLoad(List<Integer> positionList) {
        addPreLoadTask(positionList);

    }

    /**
     * Collects image thumbnails for the given positions and asks Glide to preload them at the 96
     * size. Any exception is logged so preloading can never break scrolling.
     */
    private void addPreLoadTask(List<Integer> positionList) {

        if (positionList != null && positionList.size() > 0) {
            try {
                List<SimpleFileInfo> pathList = new ArrayList<>();
                SimpleFileInfo path = null;
                ListAdapter adapter = mListView.getAdapter();
                // 分类 3 为图片
                for (Integer position : positionList) {
                    path = getPreLoadPath(adapter, position, 3);
                    if (path != null && !TextUtils.isEmpty(path.mPath)) {
                        pathList.add(path);
                        DebugLog.d(TAG, "add preload : " + path.mPath);
                    }
                }

                GlideImageLoader
                        .getInstance()
                        .preloadThumbnails(this, pathList,
                                ThumbnailSizeType.THUMBNAIL_SIZE_96);
            } catch (Exception ex) {
                DebugLog.e(TAG, ex.getMessage(), ex);
            }
        }
    }

    /**
     * Returns path and md5 only for a non-folder row whose category matches; rows that are not
     * CloudFileCursor items give null.
     */
    protected SimpleFileInfo getPreLoadPath(ListAdapter adapter, int position, int category) {
        Object objItem = adapter.getItem(position);
        CloudFile item = null;
        if (objItem instanceof CloudFileCursor) {
            Object file = ((CloudFileCursor) objItem).getCloudFile();
            if (file instanceof CloudFile) {
                item = (CloudFile) file;
            }
        }
        if (item == null) {
            return null;
        }

        if (item.isDir == 0 && item.category == category) {
            return new SimpleFileInfo(item.path, item.md5);
        }

        return null;
    }

    @Override
    public Loader<CloudFileCursor<CloudFile>> onCreateLoader(int id, Bundle bundle) {
        Uri uri = bundle.getParcelable(EXTRA_URI);
        DebugLog.d(TAG, "onCreateLoader baseImagePreviewBeanLoader uri:" + uri + ", mSort :" + mSort);
        String[] projection = bundle.getStringArray(EXTRA_PROJECTION);
        String selection = bundle.getString(EXTRA_SELECTION);
        String[] selectionArgs = bundle.getStringArray(EXTRA_SELECTION_ARGS);
        if (projection == null) {
            projection = CloudFileContract.Query.DEFAULT_PROJECTION;
        }
        DebugLog.d(TAG,"onCreateLoader baseImagePreviewBeanLoader selection:"+selection);
        CloudFileCursorLoader<CloudFile> fileCursorLoader = new CloudFileCursorLoader<>(getApplicationContext(), uri, projection, selection, selectionArgs, mSort, CloudFile.FACTORY);
        fileCursorLoader.setUpdateThrottle(400);
        return fileCursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<CloudFileCursor<CloudFile>> loader, CloudFileCursor<CloudFile> cursor) {
        int id = loader.getId();
        DebugLog.d(TAG, "onLoadFinished " + id);
        int count = cursor == null ? 0 : cursor.getCount();
        DebugLog.d(TAG, "count " + count);
        onPreSetCursorAdapter(cursor);
        if (getCurrentCategory() > 0) {// 针对类型查看
            if (id == getCurrentCategory() && !isCategoryWithDir) {
                refreshAdapter(cursor);
                updateSelectModeOnDataChange(count);

            } else if (id == mCurrentDir.getFilePath().toLowerCase().hashCode()) {
                refreshAdapter(cursor);
                updateSelectModeOnDataChange(count);
            }

        } else if (id == mCurrentDir.getFilePath().toLowerCase().hashCode()) {
            refreshAdapter(cursor);
            updateSelectModeOnDataChange(count);
            cleanRootCache();
        } else {
            DebugLog.d(TAG, "datachange enterdir");
        }

        onPostSetCursorAdapter();

        // 因为ListView刚刚赋值之后， 如果立即更新，则不能滑动到原先的位置
        if (mListViewPosition != null) {
            mListView.setSelectionFromTop(mListViewPosition.first, mListViewPosition.second);
            mListViewPosition = null;
        }
    }

    protected void onPreSetCursorAdapter(CloudFileCursor<CloudFile> cursor) {
    }

    protected void onPostSetCursorAdapter() {
    }


    /**
     * Closes the cached root cursor if still open and forgets it; close errors are only logged.
     */
    private void cleanRootCache() {
        if (mRootCache == null) {
            return;
        }
        DebugLog.i(TAG, "cleanRootCache");
        try {
            if (!mRootCache.isClosed()) {
                mRootCache.close();
            }
        } catch (Exception e) {
            DebugLog.w(TAG, "cleanRootCache", e);
        }
        mRootCache = null;
    }

    /**
     * In edit mode, no rows ends edit mode. With all selected, the selection is rebuilt from the
     * new rows. Otherwise out-of-range positions are dropped, so {1, 5} with 4 rows becomes {1}.
     */
    protected void updateSelectModeOnDataChange(int count) {
        if (!isViewMode()) {
            if (count == 0) {
                cancelEditMode();
            } else {
                if (mIsAllSelected) { // 在全选模式下不需要判断position，需要重新记录全选的position
                    selectedItems.clear();
                    setAllItemChecked();
                    selectSupportItem();
                } else {
                    Iterator<Integer> it = selectedItems.iterator();
                    while (it.hasNext()) {
                        Integer pos = it.next();
                        DebugLog.d(TAG, "pos " + pos);
                        if (pos >= count) {
                            it.remove();
                        }
                    }
                }
                updateEditView();
            }
        }
    }

    protected void setEditButtonsEnable(boolean enabled) {

    }

    /**
     * Marks local loading done. An empty cursor only shows the empty view once the server has also
     * finished; otherwise onDiffFinished or onGetDirectoryFinished decide later, so the empty view
     * does not flash before server data.
     */
    protected void refreshAdapter(Cursor cursor) {
        mCursorAdapter.swapCursor(cursor);
        DebugLog.d(TAG, "mIsServerLoadFinish refreshAdapter " + mIsServerLoadFinish);
        int count = cursor == null ? 0 : cursor.getCount();
        mIsLocalLoadFinish = true;
        if (count == 0) {
            if (mIsServerLoadFinish) {// 本地空的时候需要等服务器返回结果之后才能赋值
                // 否则会提前显示空界面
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
        // Called when the loader's data becomes invalid, so the adapter lets go of the cursor.
        mCursorAdapter.changeCursor(null);
    }

    /**
     * Uses the same key formula as showDirFile, so it has to run while mCategory and mCurrentDir
     * still describe the loader being removed.
     */
    protected void destroyLoaderAndCursor() {
        int key = mCategory > 0 && isCategoryWithDir == false
                ? mCategory : mCurrentDir.getFilePath().toLowerCase().hashCode();
        LoaderManager.getInstance(this).destroyLoader(key);
    }

    public void showAction(View view) {
        // The tag holds the row's adapter position; in multiple-choice mode the tap is ignored
        // here because selection is handled by onItemClick.
        int position = (Integer) view.getTag();
        if (mListView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
            // 选择模式下的Action动作都应该统一处理，应写在onItemClick中
            return;
        }
        showEditModeView(position);
    }

    /**
     * Enters edit mode and, for a non-negative position, pre-selects that row if the subclass
     * allows it. EDIT_MODEL_WITHOUT_SELECTED_POSITION (-1) enters with nothing selected. The
     * listener then gets the position as passed.
     */
    public void showEditModeView(int position) {
        /* 进入编辑模式，禁用下拉刷新 */
        mListView.setIsRefreshable(false);
        if (mListView.isRefreshing()) {
            mListView.onRefreshComplete(false);
        }
        if (getActivity() != null) {
            DriveContext.showMainActivityTabs(getActivity(), false);
        }

        changeListToEditMode();

        if (position >= 0) {
            setEditModeTitle();

            int headCount = mListView.getHeaderViewsCount();
            // The ListView checks by list position, so header views are added back to the adapter
            // position.
            int searchPosition = position + headCount;
            if (checkItemCanSelectWithTips(searchPosition)) {
                mListView.setCurrentItemChecked(searchPosition);
                Integer clickPosition = position;
                if (!selectedItems.contains(clickPosition)) {
                    selectedItems.add(clickPosition);
                }
            }

        }
        if (!selectedItems.isEmpty()) {
            setEditButtonsEnable(true);
        }

        mTitleBar.switchToEditMode();
        mTitleBar.setSelectedCount(selectedItems.size(), getOperableCount());
        updateConfirmBtnNum();
        if (mEditModeListener != null) {
            mEditModeListener.onSelectedCountChanged(position);
        }
    }

    /**
     * 在某些情况下需要限制某些项不能被选中
     *
     * @return true
     */
    protected boolean checkItemCanSelectWithTips(int posToSelect) {

        return true;

    }

    /**
     * Switches the ListView to multiple choice with the edit buttons off until something is
     * selected; the bottom empty view is hidden for the duration.
     */
    protected void changeListToEditMode() {

        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("Jaldevel_Btn_Mutil_Selected_Click");
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setEditButtonsEnable(false);

        mBottomEmptyView.setVisibility(View.GONE);

        isViewMode = false;
        onViewModeChanged(false);
        mTitleBar.setSelectMode(true);
    }


    protected  void updateConfirmBtnNum(){

    }

    /**
     * 是否需要重置数据（已记录的apk版本与当前版本不一致时）
     * @param context
     * @return
     */
    public static boolean isNeedReset(Context context){
        String curVersion = ConfigStore2.getInstance().getString("apk_version");
        boolean contains = ConfigStore2.getInstance().has("apk_version");
        return contains && !curVersion.equals(VersionUtils.getAppVersion(context));
    }

    protected void onViewModeChanged(boolean view) {
    }

    /**
     * Called after any change to selectedItems. An empty set resets the title bar and count.
     * Rename is allowed only when exactly one item is selected.
     */
    protected void updateEditView() {

        if (selectedItems.isEmpty()) { // 由选中变成为选中
            updateTitleBar();
            deselectAll();
            return;
        }
        if (selectedItems.size() == 1) {
            setEditButtonsEnable(true);
            mRenameEnabled = true;
        } else {
            setEditButtonsEnable(true);
            mRenameEnabled = false;
        }

        setEditModeTitle();

        mTitleBar.setSelectedCount(selectedItems.size(),getOperableCount());
        updateConfirmBtnNum();
    }

    /**
     * Counts enabled rows, the denominator of the title bar's selected count; zero before the
     * adapter exists.
     */
    protected int getOperableCount(){
        if(mCursorAdapter == null){
            return 0;
        }

        int count = 0;
        for(int i = 0 ,size = mCursorAdapter.getCount(); i <size; i++){
            if(mCursorAdapter.isEnabled(i)){
                count++;
            }
        }
        return count;
    }

    /**
     * Page tag passed to the image preview as its source page.
     */
    protected String currentPage() {
        return "file_list";
    }

    /**
     * 有的可以由子类完成一些回退操作
     * 如果是编辑模式，则退出编辑模式，如果是视图模式，则回退到上层目录
     */
    @Override
    public void onBackButtonClicked() {
        long now = System.currentTimeMillis();
        if (now - onClickBackTime < ITEM_CLICK_INTERVAL) {
            return;
        }
        onClickBackTime = now;
        back();
    }

    /**
     * Pull-down refresh routes through reFreshListView so the network check applies.
     */
    private void initRefreshListener() {
        PullWidgetListView.IOnPullDownListener listener = new PullWidgetListView.IOnPullDownListener() {
            @Override
            public void onRefresh() {
                DebugLog.i(TAG, "下拉刷新开始");
                reFreshListView();
            }
        };
        // 设置可以进行下拉刷新
        mListView.setOnRefreshListener(listener);
    }

    @Override
    public void onDeleteSuccess(int count) {
        refreshAfterDelete();
    }

    @Override
    public void onDeleteFailed(int errno) {

    }

    @Override
    public void onRenameSuccess(String newName, String oldName, final String path) {

    }

    @Override
    public void onRenameSuccess(int errno) {
        cancelEditMode();
        updateTitleBar();
    }


    @Override
    public void onMoveFinished(int failedCount) {
        // 取消批量操作回到普通状态
        selectedItems.clear();
        cancelEditMode();
    }


    @Override
    public int getAdapterCount() {
        return mCursorAdapter.getCount();
    }

    @Override
    public void onDiffFinished(int resultCode, Bundle resultData) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        mIsServerLoadFinish = true;
        if (mIsLocalLoadFinish) { // 本地数据加载完成
            DebugLog.d(TAG, "refreshAdapterStatus from diff finish");
            refreshAdapterStatus(mCursorAdapter.isEmpty());
        }
        if (resultCode == 1) { // 列表增量更新
            DebugLog.i(TAG, "mDiffResultReceiver::SUCCESS");
            setRefreshComplete(true);
        }
    }

    @Override
    public void setRefreshComplete(final boolean success) {
        mListView.onRefreshComplete(success);
    }

    @Override
    public void onGetDirectoryFinished() {
        mIsServerLoadFinish = true;
        if (mIsLocalLoadFinish) { // 本地数据加载完成
            DebugLog.d(TAG, "refreshAdapterStatus from list finish:" + mCursorAdapter.isEmpty());
            refreshAdapterStatus(mCursorAdapter.isEmpty());
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        return back();
    }

    @Override
    public boolean isViewMode() {
        return isViewMode;
    }

    @Override
    public void onCancelClick() {
        back();
    }

    @Override
    public void onSelectAllClick() {
        selectAll();
    }

    /**
     * Cursor faults while reading a row are logged and turned into null, so callers must handle a
     * null file.
     */
    @Override
    public CloudFile getItem(int position) {
        try {
            CloudFileCursor<CloudFile> item = mCursorAdapter.getItem(position);
            return item == null ? null : item.getCloudFile();
        } catch (CursorIndexOutOfBoundsException ignore) {
            DebugLog.e(TAG, "", ignore);
        } catch (SQLiteBlobTooBigException ignore) {
            DebugLog.e(TAG, "", ignore);
        }
        return null;
    }

    @Override
    public String getCurrentPath() {
        return mCurrentDir.getFilePath();
    }

    public CloudFile getCurrentFile() {
        return mCurrentDir;
    }

    /**
     * @param fileType 1 为音频，其他为视频
     */
    protected void playMediaFile(int fileType, CloudFile file, String rawName, String fileName) {
        Uri uri = mLoadBundle.getParcelable(EXTRA_URI);
        String[] projection = mLoadBundle.getStringArray(EXTRA_PROJECTION);
        String selection = mLoadBundle.getString(EXTRA_SELECTION);
        String[] selectionArgs = mLoadBundle.getStringArray(EXTRA_SELECTION_ARGS);
        if (projection == null) {
            projection = CloudFileContract.Query.DEFAULT_PROJECTION;
        }
        String[] extensions = fileType == 1 ? FileType.MUSIC_SUFFIX : FileType.VIDEO_SUFFIX;
        StringBuilder builder = new StringBuilder();
        builder.append(FileType.getFileSelection("server_path", extensions));
        if (TextUtils.isEmpty(selection)) {
            selection = builder.toString();
        } else {
            selection = "(" + selection + ") AND (" + builder.toString() + ")";
        }
        if (fileType == 1) {
            if (getCurrentCategory() == 2) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("visit_audio_from_category_list_count");
            } else {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("visit_audio_from_common_cloudfile_list_count");
            }
            DriveContext.playMediaFile(1, uri, projection, selection, selectionArgs,
                    mSort, file, rawName);
        } else {
            JaldevelStatisticsLog.logPageEvent(fileName);
            DebugLog.d(TAG, "video RF_DBG 01 start Activity :" + file.getFilePath());
            if (getCurrentCategory() == 1) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("visit_video_from_category_list_count");
            } else {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("visit_video_from_common_cloudfile_list_count");
            }

            DriveContext.playMediaFile(0, uri, projection, selection, selectionArgs,
                    CloudFileContract.CloudFileUriBuilder.PLAY_SOURCE, file, rawName);
        }
    }

    @Override
    public EmptyView getEmptyView() {
        return mEmptyView;
    }

    /**
     * Collapses history to the oldest directory and reloads under the new category. A real change
     * also flags onResume for another top-level reload.
     */
    public void switchCategory(int category) {
        boolean needRefresh = category != getCurrentCategory();
        setCurrentCategory(category);
        if(needRefresh){
            needRefreshAfterCancelOptions = true;
        }
        enterDir();
        updateTitleBar();

    }

    @Override
    public Handler getHandler() {
        // No handler is provided here; callers get null.
        return null;
    }

    public void setEditModeListener(IEditModeListener listener) {
        this.mEditModeListener = listener;
    }

    @Override
    public void onPause() {
        // Clears any scroll state and a pull indicator left running while the fragment is not
        // visible.
        super.onPause();
        if(mListView!= null){
            mListView.resetScrollState();
            mListView.onRefreshComplete(true);
        }
    }

    /**
     * 选中的item中是否有无法移动，复制，收藏，边看边下的item
     */
    @Override
    public void handleCannotMoveFiles(HashSet<Integer> currentItems) {
    }

    /**
     * Delayed first load posted from initView. It runs only if the fragment is still referenced
     * and its BaseActivity is not being destroyed.
     */
    private static class RootEnterTask implements Runnable {

        private final WeakReference<BaseFileFragment> fragmentRef;

        private RootEnterTask(BaseFileFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            BaseFileFragment fragment = fragmentRef.get();
            if(fragment == null){
                return;
            }

            BaseActivity baseActivity = (BaseActivity) fragment.getActivity();
            if (baseActivity != null && !baseActivity.isDestroying()) {
                fragment.getMyJaldevelFiles();
                DebugLog.d(TAG, "get Runnable, enter root");
            }
        }
    }

    @Override
    public int getPreLoadSize() {
        return PRELOAD_SIZE;
    }

}
