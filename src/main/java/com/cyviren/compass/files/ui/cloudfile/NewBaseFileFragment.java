/*
 * Shows one cloud-file listing from a database cursor loader and layers directory navigation, a
 * multi-select edit mode and an empty state on top of it; subclasses supply the query, the loader
 * id and a few mode values. showDirFile builds mLoadBundle through initUriInBundle, starts the
 * loader under getLoadId and asks the presenter to diff or load the directory. onLoadFinished
 * hands the cursor to the adapter only when the loader id matches the current category or
 * directory. The empty view waits until both the local cursor and the server step have finished,
 * tracked by two flags. Navigation keeps a stack of parent directories beside a stack of saved
 * scroll positions, and edit mode keeps header-free row positions in selectedItems.
 */
package com.cyviren.compass.files.ui.cloudfile;

import android.annotation.TargetApi;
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
import androidx.lifecycle.ViewModelStore;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.valnetec.drive.R;
import com.jaldevel.drive.base.imageloader.SimpleFileInfo;
import com.jaldevel.drive.base.network.NetworkChecker;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.db.cloudfile.model.OfflineStatus;
import com.jaldevel.drive.files.diff.helper.FileDiffHelper;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2;
import com.jaldevel.drive.kernel.architecture.db.cursor.DbCursorLoader;
import com.jaldevel.drive.kernel.architecture.db.cursor.ModelCursor;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.torsavio.united.core.os.cursor.CursorExtKt;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.IBackKeyListener;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.base.imageloader.GlideImageLoader;
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType;
import com.cyviren.compass.base.utils.ApkInstallUtils;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.business.widget.doubleclick.DoubleClickController;
import com.cyviren.compass.extension.FragmentViewModelKt;
import com.cyviren.compass.extension.VMStore;
import com.cyviren.compass.extension.VMStoreRegistry;
import com.cyviren.compass.files.helper.OfflineDataSynchronizer;
import com.cyviren.compass.files.ui.cloudfile.adapter.FileListAdapter;
import com.cyviren.compass.files.ui.cloudfile.dialog.SortDialog;
import com.cyviren.compass.files.ui.cloudfile.extension.FileCursorHolder;
import com.cyviren.compass.files.ui.cloudfile.extension.FileEditCombination;
import com.cyviren.compass.files.ui.cloudfile.extension.FileEditMessageHandler;
import com.cyviren.compass.files.ui.cloudfile.extension.IFileEditListener;
import com.cyviren.compass.files.ui.cloudfile.presenter.JaldevelFilePresenter;
import com.cyviren.compass.files.ui.cloudfile.presenter.ShareDirectoryPresenter;
import com.cyviren.compass.files.ui.cloudfile.viewmodel.CloudFileStateViewModel;
import com.cyviren.compass.files.ui.cloudfile.viewmodel.HomeFileTopBgViewModel;
import com.cyviren.compass.files.ui.selection.SortPreferences;
import com.cyviren.compass.preview.image.PreviewBeanLoaderParams;
import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.transfer.db.DownloadCloudFilesQuery;
import com.cyviren.compass.transfer.helper.TransferHelper;
import com.cyviren.compass.ui.cloudfile.IMyJaldevelFragment;
import com.cyviren.compass.ui.cloudfile.IUpdateTitleBarListener;
import com.cyviren.compass.ui.cloudfile.view.IHeaderView;
import com.cyviren.compass.ui.view.IJaldevelImageView;
import com.cyviren.compass.ui.widget.BaseFragment;
import com.cyviren.compass.ui.widget.EmptyView;
import com.cyviren.compass.ui.widget.PreLoadScrollListener;
import com.cyviren.compass.ui.widget.PullWidgetListView;
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar;
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener;
import com.cyviren.compass.ui.widget.titlebar.ITitleBarSelectedModeListener;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.cyviren.compass.viewmodel.MainTabViewModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

/**
 * Abstract list fragment: subclasses provide the loader id, the query URI bundle, the title and
 * edit modes, and whether an empty result may show the empty view. The remaining list, navigation
 * and selection behaviour is shared and implemented here.
 */
public abstract class NewBaseFileFragment extends BaseFragment implements ICommonTitleBarClickListener, 
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<ModelCursor<CloudFile>>,
        IJaldevelImageView, IBackKeyListener, ITitleBarSelectedModeListener, IMyJaldevelFragment, IHeaderView,
        PreLoadScrollListener.OnPreLoadCallback, IFileEditListener, View.OnClickListener {

    /**
     * Also used as the fragment tag when the sort dialog is shown from onNavigationMoreClick.
     */
    public static final String TAG = "BaseFileFragment";
    protected GeneralTitleBar mTitleBar;
    protected PullWidgetListView mListView;
    protected FileListAdapter mCursorAdapter;
    protected EmptyView mEmptyView;
    /**
     * Root sentinel. isRootDir compares by identity, so only this instance counts as root; another
     * CloudFile with path "/" does not.
     */
    protected final CloudFile mRoot = new CloudFile("/");
    /**
     * Starts at root. onCreate may replace it from the fragment arguments or from the activity
     * intent.
     */
    protected CloudFile mCurrentDir = mRoot;
    /**
     * Parent directories pushed by enterDirectory and popped by back. A non-empty stack means the
     * user is below the top directory.
     */
    protected Stack<CloudFile> historyDir = new Stack<>();
    private static final String TASK_NAME_QUERY_DOWNLOAD_FILES =
            "BaseFileFragment_query_download_files";
    /**
     * Sort key read from SortPreferences and passed as the sort order to DbCursorLoader. onResume
     * compares it with the stored key to detect a change made elsewhere.
     */
    protected String mSort;
    /**
     * True while browsing and false in multi-select edit mode. Item clicks, long clicks and back
     * all branch on it.
     */
    public boolean isViewMode = true;
    /**
     * Selected rows as adapter positions with the list header offset already removed.
     */
    protected HashSet<Integer> selectedItems = new HashSet<>();
    /**
     * 0 means a plain directory listing and a value above 0 a category listing. The value also
     * indexes titleArray for the title.
     */
    protected int mCategory = 0;
    /**
     * When true, a category listing is keyed by the directory path hash rather than by the
     * category id, both in onLoadFinished and in destroyLoaderAndCursor.
     */
    protected boolean isCategoryWithDir = false;
    protected String[] titleArray = null;
    private static final int PRELOAD_SIZE = 20;
    protected IUpdateTitleBarListener mUpdateTitleBarListener;
    private View mContentView;
    protected CloudFileStateViewModel homeFileSwitchViewModel;
    protected ShareDirectoryPresenter mShareDirectoryPresenter;
    /**
     * Set by switchCategory when the category really changes, then consumed once in onResume to
     * reload the current directory.
     */
    private boolean needRefreshAfterCancelOptions = false;
    /**
     * True once the presenter reports the server listing or diff finished for the directory
     * currently shown. showDirFile resets it.
     */
    private boolean mIsServerLoadFinish;
    /**
     * True once a cursor has been applied by refreshAdapter. The empty state is only decided when
     * both this and mIsServerLoadFinish are set.
     */
    private boolean mIsLocalLoadFinish;
    /**
     * Set when entering or leaving a directory so the next non-empty status jumps to the top, then
     * cleared.
     */
    private boolean mIsEnterDir;
    /**
     * One-shot flag: forces showDirFile to call loadDirectory instead of diffDirectory once, then
     * is cleared.
     */
    private boolean mIsNeedList = false;
    /**
     * Holds a cached cursor. It lets the root list appear before the loader delivers and is closed
     * after the first matching directory load and in onDestroyView.
     */
    private final FileCursorHolder mCacheExtension = new FileCursorHolder(this);
    protected IEditModeListener mEditModeListener;
    /**
     * Set by selectAll. While true, a data change reselects every enabled row instead of trimming
     * the old selection.
     */
    public boolean mIsAllSelected = false;
    protected JaldevelFilePresenter mPresenter;
    private FileEditCombination mFileEditCombination;
    /**
     * Rebuilt by every showDirFile. playMediaFile reads it again to reuse the current query for
     * the media player.
     */
    protected Bundle mLoadBundle = new Bundle();
    private static final String COLUMN_NAME_LOCAL_PATH = "local_path";
    protected View mBottomEmptyView;
    protected final DoubleClickController searchBtnClick = new DoubleClickController();
    /**
     * Receives the messages from mHandler and, between onViewCreated and onDestroyView, the ones
     * routed through MessageDispatcher.ActionTracker.
     */
    private final FileEditMessageHandler mFileHandler = new FileEditMessageHandler(this);
    // The share controller and the sort check send their messages here (1091 ends the selection).
    private final Handler mHandler = new Handler(Looper.getMainLooper(), message -> {
        // Returning true marks each message as handled, so the Handler's own handleMessage is not
        // used.
        mFileHandler.handleMessage(message);
        return true;
    });
    /**
     * Pending scroll position. scrollToHistoryPosition applies it once and then clears it.
     */
    private Pair<Integer, Integer> mListViewPosition;
    /**
     * Each entry pairs the first visible list position with the pixel top of that row, as captured
     * by getListViewPosition.
     */
    protected final Stack<Pair<Integer, Integer>> mHistoryListViewPosition = new Stack<>();
    /**
     * Invoked after refreshListBySort has reloaded the list with a new sort key.
     */
    private Function0<Unit> sortChangedCallback;

    /**
     * Milliseconds before an empty list triggers an automatic refresh through mRefreshRunnable.
     */
    private static final long DELAY_REFRESH_FOR_EMPTY_LIST = 5000;
    private MainTabViewModel mainTabViewModel = null;
    /**
     * URI from the last showDirFile that produced one. viewImage uses it for the image preview
     * query.
     */
    protected Uri mUri;
    /**
     * Mirrors onHiddenChanged. While hidden, showEditModeView and updateTitleBar return early.
     */
    protected boolean isHidden;
    // 是否处于”我的 Jaldevel“主界面
    protected boolean isHomeJaldevelFileFragment = true;
    /**
     * Looked up in a process-wide registry keyed by the view model class name, so every fragment
     * that registers shares one store and one CloudFileStateViewModel. onCreate creates and
     * registers the store if it is absent.
     */
    private VMStore vmStore = (VMStore) VMStoreRegistry.getVmStores().get(CloudFileStateViewModel.class.getName());

    /**
     * Must put the "com.jaldevel.EXTRA_URI" parcelable into loadBundle, and may add projection,
     * selection and selection-argument keys. If no URI is set, showDirFile finishes the activity.
     */
    protected abstract void initUriInBundle(Bundle loadBundle, String secretKey, CloudFile dir);

    @Override
    public abstract int getShareFromWhere();

    @Override
    public abstract int getEditModel();

    /**
     * 是否需要显示空白条目提示
     *
     * @return 不需要显示返回false 需要时，返回true
     */
    protected abstract boolean isShowEmpty();

    /**
     * 通用工具栏选择模式，二选一
     */
    public abstract int getTitleMode();

    @Override
    public abstract boolean checkViewShow(int top);

    @Override
    public abstract void onFileEditClick(int resid);

    /**
     * The listener is told when edit mode ends and when the selected count changes on entering
     * edit mode.
     */
    public void setEditModeListener(IEditModeListener l) {
        mEditModeListener = l;
    }

    /**
     * Stored and invoked at the end of refreshListBySort.
     */
    public void setSortChangeCallback(@NotNull Function0<Unit> value) {
        sortChangedCallback = value;
    }

    protected int getEmptyDrawableRes() {
        return R.drawable.empty_folder;
    }

    protected int getEmptyTextRes() {
        return R.string.empty_msg;
    }

    /**
     * Compares the version name kept in config under "apk_version" with the installed one. Any
     * difference, including a value that was never stored, counts as needing a reset.
     */
    public static boolean isNeedReset(Context context) {
        String versionCode = ConfigManager2.getInstance().getString("apk_version");
        return !TextUtils.equals(versionCode, ApkInstallUtils.getVersionName(context));
    }

    /**
     * Falls back to the application instance when the fragment has no activity, so loaders and
     * network checks still get a context.
     */
    private Context getApplicationContext() {
        Activity activity = getActivity();
        return activity == null ? BaseApplication.getInstance() : activity.getApplicationContext();
    }

    /**
     * titleArray is indexed by category in getCategoryTitleName. If the resource is missing it
     * stays null and category titles fall back to an empty string.
     */
    protected void initParam() {
        try {
            titleArray = getResources().getStringArray(R.array.type_title_items);
        } catch (Resources.NotFoundException e) {
            titleArray = null;
            String format = "Resources not found:" + e.getMessage();
        }
    }

    /**
     * The loader is only started while the fragment is attached and still has a fragment manager.
     */
    protected boolean isLoadEnable() {
        return !isDetached() && getFragmentManager() != null;
    }

    /**
     * Hands back navigation to the hosting BaseActivity. Any other activity type yields false,
     * leaving the key unconsumed.
     */
    private boolean activityBack() {
        FragmentActivity activity = getActivity();
        return activity instanceof BaseActivity && ((BaseActivity) activity).backFragment();
    }

    /**
     * 判断当前路径是否是根目录
     *
     * @return true：当前路径是根目录 false：当前路径不是根目录
     */
    public boolean isRootDir() {
        return mRoot == mCurrentDir;
    }

    /**
     * The title bar cancel button goes through back, which leaves edit mode before it considers
     * any directory navigation.
     */
    @Override
    public void onCancelClick() {
        back();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // When the app version changed, the stored diff state is reset before this fragment loads
        // any directory.
        boolean needReset = isNeedReset(getActivity());
        String format = "onCreate,Utils.isNeedReset=" + needReset;
        if (needReset) {
            FileDiffHelper.resetDiff();
        }
        mPresenter = new JaldevelFilePresenter(this);
        int category = 0;
        // Arguments may supply the category and a parcelable starting directory.
        if (arguments != null) {
            category = arguments.getInt("category_extra", 0);
            if (arguments.containsKey("EXTRA_DIRECTORY")) {
                mCurrentDir = (CloudFile) arguments.getParcelable("EXTRA_DIRECTORY");
            }
        }
        Activity activity = requireActivity();
        // A non-empty EXTRA_DIRECTORY string in the activity intent wins over the argument.
        // History is reset to just the root, so a single back returns to the root, while the saved
        // scroll positions are cleared.
        if (activity.getIntent() != null
                && !TextUtils.isEmpty(activity.getIntent().getStringExtra("EXTRA_DIRECTORY"))) {
            String directory = activity.getIntent().getStringExtra("EXTRA_DIRECTORY");
            mCurrentDir = new CloudFile(directory);
            historyDir.clear();
            mHistoryListViewPosition.clear();
            historyDir.push(mRoot);
            String msg = "onCreate mCurrentDir:" + mCurrentDir.getFilePath();
        }
        setCurrentCategory(category);
        StatisticsLog.countEventWithValue("apigetlist_net_CNNIC",
                NetworkUtils.getNetworkType(BaseApplication.getInstance()));
        TransferHelper.init(activity.getApplicationContext());
        // The first fragment creates the shared store and registers it. register(this) ties this
        // fragment to the store.
        if (vmStore == null) {
            vmStore = new VMStore();
            VMStoreRegistry.getVmStores().put(CloudFileStateViewModel.class.getName(), vmStore);
        }
        vmStore.register(this);
        ViewModelStore viewModelStore = vmStore.getViewModelStore();
        // The factory ignores the requested class and builds a CloudFileStateViewModel, so it must
        // only be asked for that class, as on the next statement.
        ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
            @Override
            @NonNull
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new CloudFileStateViewModel();
            }
        };
        homeFileSwitchViewModel = new ViewModelProvider(viewModelStore, factory)
                .get(CloudFileStateViewModel.class);
    }

    /**
     * Reads the query that initUriInBundle put in the bundle. The projection defaults to
     * CloudFileContract.Query.PROJECTION and the order is mSort. A 400 ms update throttle limits
     * how often content changes are redelivered.
     */
    @Override
    @NonNull
    public Loader<ModelCursor<CloudFile>> onCreateLoader(int id, Bundle args) {
        Uri uri = (Uri) args.getParcelable("com.jaldevel.EXTRA_URI");
        String msg = "onCreateLoader baseImagePreviewBeanLoader uri:" + uri + ", mSort :" + mSort;
        String[] projection = args.getStringArray("com.jaldevel.EXTRA_PROJECTION");
        String selection = args.getString("com.jaldevel.EXTRA_SELECTION");
        String[] selectionArgs = args.getStringArray("com.jaldevel.EXTRA_SELECTION_ARGS");
        if (projection == null) {
            projection = CloudFileContract.Query.PROJECTION;
        }
        String selectionMsg = "onCreateLoader baseImagePreviewBeanLoader selection:" + selection;
        AsyncTaskLoader loader = new DbCursorLoader<>(getApplicationContext(),
                uri, projection, selection, selectionArgs, mSort, CloudFile.FACTORY);
        loader.setUpdateThrottle(400L);
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in mContentView because findViewById and
        // scrollToHistoryPosition work through it.
        super.onCreateView(inflater, container, savedInstanceState);
        mContentView = inflater.inflate(R.layout.fragment_new_my_jaldevel, container, false);
        return mContentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // initView has to run first: it finds the list and empty view, sets the adapter and the
        // sort, and starts the first load.
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initParam();
        initListener();
        initTitleBarListener();
        updateTitleBar();
        // Registration is undone in onDestroyView, so file-action messages reach mFileHandler only
        // while the view exists.
        MessageDispatcher.ActionTracker.register(mFileHandler);
    }

    /**
     * Activity results are forwarded to the shared bottom bar, which started the activities behind
     * those actions.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFileEditCombination != null) {
            mFileEditCombination.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Destroys the loader of the current key and drops queued thumbnail preloads. It also removes
     * a pending empty-list refresh so it cannot fire after destruction.
     */
    @Override
    public void onDestroy() {
        destroyLoaderAndCursor();
        GlideImageLoader.getInstance().clearPreloadTasks();
        super.onDestroy();
        mHandler.removeCallbacks(mRefreshRunnable);
    }

    /**
     * Stale deliveries are filtered by loader id. Example: browsing "/Docs" expects id
     * "/docs".hashCode(), so a late result from the previous folder's loader is ignored.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<ModelCursor<CloudFile>> loader, ModelCursor<CloudFile> cursor) {
        OfflineDataSynchronizer.Companion.isSyncing();
        final int id = loader.getId();

        // A null cursor is treated as zero rows.
        int count = cursor == null ? 0 : cursor.getCount();

        String format = "count " + count;
        // If it's a category we need to be sure that if the parent directory is being viewed
        // and this is the category from that directory, we don't want to display the content of
        // the category if we are within a directory's content or a sub category
        if (getCurrentCategory() > 0) {
            // && binds before ||: a category result is taken when its id equals the category and
            // the listing is not directory-based, or when its id equals the current path hash.
            if (id == getCurrentCategory() && !isCategoryWithDir
                    || id == mCurrentDir.getFilePath().toLowerCase(Locale.getDefault()).hashCode()) {
                refreshAdapter(cursor);
                updateSelectModeOnDataChange(count);

            }

        } else {

            if (id == mCurrentDir.getFilePath().toLowerCase(Locale.getDefault()).hashCode()) {
                refreshAdapter(cursor);
                updateSelectModeOnDataChange(count);
                // Once the loader's own cursor is shown, the cached root cursor is no longer
                // needed.
                mCacheExtension.closeCursor();
            }
        }

        // This runs for every delivery, matched or not. It restores a saved position from back
        // navigation, or otherwise scrolls to the top.
        scrollToHistoryPosition();
    }

    /**
     * Hook for subclasses that show a list header. Nothing happens by default.
     */
    public void refreshListHeaderView() {
        // Do nothing.
    }

    /**
     * 子类可处理返回事件，返回true表示已处理
     */
    protected boolean processBack() {
        // Subclasses return true to consume back before the edit-mode and directory handling in
        // back runs.
        return false;
    }

    /**
     * 会返回到根目录
     */
    protected boolean processBackToRoot() {
        // Same as processBack, but for backToRoot.
        return false;
    }

    /**
     * Default for subclasses without sectioned selection.
     */
    public int getSelectedSectionCount() {
        return 0;
    }

    /**
     * Only acts in edit mode. An empty result leaves edit mode. After select-all, every enabled
     * row is selected again. Otherwise positions past the new end are dropped; for example, a
     * selection of {1,4} becomes {1} when the list shrinks to 3 rows.
     */
    protected void updateSelectModeOnDataChange(int itemSize) {
        if (!isViewMode) {
            if (itemSize == 0) {
                cancelEditMode();
            } else {
                if (mIsAllSelected) {
                    selectedItems.clear();
                    setAllItemChecked();
                    selectSupportItem();
                } else {
                    for (Iterator<Integer> iterator = selectedItems.iterator(); iterator.hasNext(); ) {
                        int pos = iterator.next();
                        String format = "pos " + pos;
                        if (pos >= itemSize) {
                            iterator.remove();

                        }
                    }
                }

                updateEditView();
            }
        }
    }

    /**
     * 此方法包含了清空操作，虽然只是取消选择，但是要与 {@link #deselectAll} 区分开
     */
    @Override
    public void cancelEditMode() {
        // Observers of the shared count read -1 as having left edit mode, while showEditModeView
        // sets it to 0.
        homeFileSwitchViewModel.getCount().setValue(-1);
        mListView.setIsRefreshable(true);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            DriveContext.showMainActivityTabs(activity, true);
        }
        mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        isViewMode = true;
        onViewModeChanged(true);

        updateTitleBar();
        mTitleBar.exitEditMode();
        selectedItems.clear();
        mIsAllSelected = false;

        if (mEditModeListener != null) {
            mEditModeListener.onEditModeChanged();
        }
        getBottomEmptyView().setVisibility(View.INVISIBLE);
        if (isHomeJaldevelFileFragment) {
            homeFileSwitchViewModel.getLoading().setValue(isRootDir() && mCategory <= 0);
        }
    }

    /**
     * The shared bottom action bar is visible only outside view mode.
     */
    protected void onViewModeChanged(boolean isViewMode) {
        if (mFileEditCombination != null) {
            mFileEditCombination.showBottomBar(!isViewMode);
        }
    }

    /**
     * Returns the first visible position, counted with headers, and that row's top offset in
     * pixels, with 0 when there is no child. setSelectionFromTop restores exactly this pair.
     */
    protected Pair<Integer, Integer> getListViewPosition() {
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        View firstView = mListView.getChildAt(0);
        int top = firstView == null ? 0 : firstView.getTop();
        return new Pair<>(firstVisiblePosition, top);
    }

    /**
     * Uses the same key rule that onLoadFinished accepts: the category id for a category without a
     * directory, otherwise the lower-cased path hash of mCurrentDir. It must therefore run before
     * mCurrentDir changes.
     */
    protected void destroyLoaderAndCursor() {
        int categoryKey = mCategory > 0 && !isCategoryWithDir ?
                mCategory : mCurrentDir.getFilePath().toLowerCase(Locale.getDefault()).hashCode();
        final LoaderManager loaderManager = LoaderManager.getInstance(this);
        loaderManager.destroyLoader(categoryKey);
    }

    /**
     * Returns null instead of throwing when the cursor cannot serve the position, the row blob is
     * too large, or the adapter or row is null.
     */
    @Override
    public CloudFile getItem(int position) {
        try {
            ModelCursor<CloudFile> item = mCursorAdapter.getItem(position);
            return item.getModel();
        } catch (CursorIndexOutOfBoundsException | SQLiteBlobTooBigException | NullPointerException ex) {
            return null;
        }
    }

    /**
     * Edit buttons stay disabled until something is selected. The bottom empty view is removed and
     * the loading flag lowered while selecting.
     */
    protected void changeListToEditMode() {
        StatisticsLogForMutilFields.getInstance().updateCount("Jaldevel_Btn_Mutil_Selected_Click");
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setEditButtonsEnable(false);
        getBottomEmptyView().setVisibility(View.GONE);
        if (isHomeJaldevelFileFragment) {
            homeFileSwitchViewModel.getLoading().setValue(false);
        }
        isViewMode = false;
        onViewModeChanged(isViewMode);

        // The activity's title bar may not have been fetched yet, so it is looked up again here.
        if (mTitleBar == null) {
            initTitleBarListener();
        }
        if (mTitleBar != null) {
            mTitleBar.setTitleVisible(true);
        }
    }

    /**
     * 判断该条目是否可选
     */
    protected boolean checkItemCanSelectWithTips(int position) {
        return true;
    }

    /**
     * For a category the title comes from titleArray, or "" when it failed to load. For a
     * directory it is the last path segment of mCurrentDir, and a null directory is first reset to
     * root with fresh history.
     */
    protected String getCategoryTitleName() {
        int category = getCurrentCategory();
        if (category > 0) {
            if (titleArray == null) {
                return "";
            }
            return titleArray[category];
        } else {
            if (mCurrentDir == null) {
                mCurrentDir = mRoot;
                historyDir.clear();
                mHistoryListViewPosition.clear();
                historyDir.push(mRoot);
            }
            return PathUtils.getFileName(mCurrentDir.getFilePath());
        }
    }

    protected void setIsNeedList(boolean isNeedList) {
        mIsNeedList = isNeedList;
    }

    /**
     * Each row's action button carries its position in the view tag. Clicking it enters edit mode
     * through showAction and reports whether the row is a directory. The bounds check avoids
     * reading a stale tag after the data shrank.
     */
    protected void setListAdapter() {
        mCursorAdapter = new FileListAdapter(this, mListView);
        mListView.setAdapter(mCursorAdapter);
        mCursorAdapter.setActionListener(v -> {
            showAction(v);
            int item = (int) v.getTag();
            if (item >= 0 && item < mCursorAdapter.getCount()) {
                ModelCursor<CloudFile> modelCursor = mCursorAdapter.getItem(item);
                if (((CloudFile) modelCursor.getModel()).isDir == 1) {
                    StatisticsReporter.reportUserAction("list_multiple_click_dir");
                } else {
                    StatisticsReporter.reportUserAction("list_multiple_click");
                }
            }
        });

        // In the plain root listing, the cached cursor is shown immediately so the list is not
        // blank while the loader runs.
        if (mCategory == 0 && isRootDir() && showRootListFromCache()) {
            refreshAdapter(mCacheExtension.getCursor());
        }
        // preload 滑动时角标预加载数据
        mListView.setOnPreLoadCallback(this);

    }

    /**
     * Whether the cached root list should be displayed before the loader finishes
     */
    protected boolean showRootListFromCache() {
        return true;
    }

    /**
     * Called by the list's pre-load scroll listener with positions about to appear.
     */
    @Override
    public void onPreLoad(List<Integer> position) {
        addPreLoadTask(position);
    }

    /**
     * Tells the scroll listener how many positions to pre-load per batch.
     */
    @Override
    public int getPreLoadSize() {
        return PRELOAD_SIZE;
    }

    /**
     * Turns the given positions into thumbnail requests and asks Glide to preload them at the 96
     * size. Rows without a path are skipped, and any exception is swallowed so scrolling carries
     * on.
     */
    private void addPreLoadTask(List<Integer> positions) {
        if (positions == null || positions.size() <= 0) {
            return;
        }
        try {
            List<SimpleFileInfo> files = new ArrayList<>();
            ListAdapter adapter = mListView.getAdapter();
            SimpleFileInfo previewImageInfo;
            for (int position : positions) {
                // The category argument 3 restricts the preload to files whose category field
                // equals 3.
                previewImageInfo = getPreLoadPath(adapter, position, 3);
                if (previewImageInfo == null || TextUtils.isEmpty(previewImageInfo.mPath)) {
                    continue;
                }
                files.add(previewImageInfo);
                String format = "add preload : " + previewImageInfo.mPath;
            }
            GlideImageLoader.getInstance().preloadThumbnails(this, files,
                    ThumbnailSizeType.THUMBNAIL_SIZE_96);
        } catch (Exception exp) {
            exp.getMessage();
        }
    }

    /**
     * Returns path and md5 only for a non-directory row whose category matches the argument.
     * Header items and anything that is not a CloudFile cursor give null.
     */
    protected SimpleFileInfo getPreLoadPath(ListAdapter adapter, int position,
                                            int category) {
        ModelCursor<CloudFile> cursor;
        Object object = adapter.getItem(position);
        if (object instanceof ModelCursor<?>) {
            Object model = ((ModelCursor<CloudFile>) object).getModel();
            if (model instanceof CloudFile) {
                cursor = (ModelCursor<CloudFile>) object;
            } else {
                cursor = null;
            }
        } else {
            cursor = null;
        }

        CloudFile file = cursor == null ? null : cursor.getModel();
        if (file == null) {
            return null;
        }

        SimpleFileInfo serverFileInfo = null;
        if (file.isDir == 0 && file.category == category) {
            serverFileInfo = new SimpleFileInfo(file.path, file.md5);
        }

        return serverFileInfo;
    }

    /**
     * Checks every row in the list view. selectSupportItem fills the matching selectedItems
     * entries.
     */
    protected void setAllItemChecked() {
        mListView.setAllItemChecked(true);
    }

    protected void setFastScrollEnabled(boolean enabled) {
        mListView.setFastScrollEnabled(enabled);
        String format = "setFastScrollEnabled() enabled=" + enabled;
    }

    /**
     * Reads the stored sort key. It must run before showDirFile because onCreateLoader uses mSort.
     */
    protected void setSortType() {
        SortPreferences sortPreferences = new SortPreferences();
        mSort = sortPreferences.getSortKey();
    }

    /**
     * The order matters: the adapter must exist before the first load, the sort key before the
     * loader is created, and the share presenter before the bottom bar that takes it.
     */
    protected void initView(View view) {
        mEmptyView = view.findViewById(R.id.empty_view);

        // The empty view's refresh button only reloads when a network connection exists. Otherwise
        // the tap does nothing.
        mEmptyView.setRefreshListener(v -> {
            StatisticsLog.countEvent("apiget_all");
            NetworkChecker checker = new NetworkChecker(getApplicationContext());
            if (checker.isConnected()) {
                refresh(false);
            }
        });
        mEmptyView.setUploadListener(v -> onButtonUploadClick());

        mListView = view.findViewById(R.id.listview);
        mListView.setHeaderDividersEnabled(false);
        // Publishes whether the pull-down tip view is fully shown, and writes only on a change to
        // avoid redundant observer notifications.
        mListView.registerPullDownCallBack(tipViewFullShowed -> {
            //空白页通知刷新
            if (homeFileSwitchViewModel.getVisible().getValue() != tipViewFullShowed) {
                homeFileSwitchViewModel.getVisible().setValue(tipViewFullShowed);
            }
            return null;
        });
        // Header views are added here, before the adapter is set in setListAdapter.
        initListHeaderView();
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setHeaderText(getString(R.string.pull_down_refresh));
        setListAdapter();
        setSortType();
        initRefreshListener();
        mShareDirectoryPresenter = new ShareDirectoryPresenter(this);
        showDirFile(mCurrentDir);
        initFileEditCombination();
    }

    protected void initListHeaderView() {
    }

    /**
     * Takes the activity's shared title bar and registers this fragment for its clicks and its
     * selection-mode callbacks. Without an activity, mTitleBar keeps its old value.
     */
    protected void initTitleBarListener() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            mTitleBar = activity.getTitleBar();
            if (mTitleBar != null) {
                mTitleBar.setTopTitleBarClickListener(this);
                mTitleBar.setSelectedModeListener(this);
            }
        }
    }

    /**
     * Any change of the main tab's secondary tab goes through handSwitchTab, which leaves edit
     * mode.
     */
    public void initListener() {
        // 从Activity获取通用工具栏
        mTitleBar = ((BaseActivity) requireActivity()).getTitleBar();
        if (mainTabViewModel == null) {
            mainTabViewModel = FragmentViewModelKt.findViewModel(this, MainTabViewModel.class);
        }
        if (mainTabViewModel != null) {
            mainTabViewModel.getSecondaryTab().observe(getViewLifecycleOwner(), secondaryTab ->
                    handSwitchTab());
        }

    }

    /**
     * Pull-to-refresh goes to reFreshListView, which checks the network first.
     */
    private void initRefreshListener() {
        mListView.setOnRefreshListener(() -> reFreshListView());
    }

    /**
     * 获取FileEditCombination这个公用底栏
     */
    private void initFileEditCombination() {
        FrameLayout bottomBarParent = (FrameLayout) findViewById(R.id.bottom_view_parent);
        mFileEditCombination = new FileEditCombination(bottomBarParent, this, mPresenter, mShareDirectoryPresenter);
        mFileEditCombination.setEditListener(this);
    }

    /**
     * The directory currently listed, root included.
     */
    public CloudFile getCurrentFile() {
        return mCurrentDir;
    }

    @Override
    public String getCurrentPath() {
        return mCurrentDir.getFilePath();
    }

    /**
     * Looked up lazily, so a subclass can replace it through setBottomEmptyView.
     */
    public View getBottomEmptyView() {
        if (mBottomEmptyView == null) {
            mBottomEmptyView = findViewById(R.id.bottom_empty_view);
        }
        return mBottomEmptyView;
    }

    public void setBottomEmptyView(View bottomEmptyView) {
        this.mBottomEmptyView = bottomEmptyView;
    }

    /**
     * Opens a row according to its type. The column indexes follow the row layout of the loader's
     * projection, and an invalid cursor position or a detached or destroyed activity does nothing.
     */
    protected void viewItem(final ModelCursor<CloudFile> item, int position) {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        if (!CursorExtKt.isPositionValid(item.getWrappedCursor())) {
            return;
        }

        boolean isDir = CloudFileContract.isDirectoryType(item.getInt(3));
        String fileName = item.getString(10);
        final String path = item.getString(9);
        // Despite its name, serverMD5 holds the joined path and file name and is used for
        // statistics and media playback.
        String serverMD5 = PathUtils.joinPath(path, fileName);
        final int categoryType = item.getInt(14);
        final CloudFile cloudFile = item.getModel();
        // Offline-marked files add an extra click event through offlineStatusEvent.
        boolean isOfflineFile = OfflineStatus.STATUS_OFFLINE.getStatus() == cloudFile.offlineStatus;

        // Checks run in order: directory, image by name, video by category 1 or name, archive by
        // name, audio by category 2 or name, document by category 4 or name, then a generic open.
        if (isDir) {
            enterDirectory(cloudFile);
        } else {
            countPreview(categoryType, serverMD5);
            if (FileType.isImage(fileName)) {
                offlineStatusEvent(isOfflineFile, 3);
                viewImage(position, cloudFile.getSize());
            } else if (categoryType == 1 || FileType.isVideo(fileName)) {
                offlineStatusEvent(isOfflineFile, 1);
                playMediaFile(0, cloudFile, path, serverMD5);
            } else if (FileType.isZipOrRarFile(fileName)) {
                offlineStatusEvent(isOfflineFile, 6);
                DriveContext.openUnzipActivity(activity, cloudFile, cloudFile.getFilePath());
            } else if (categoryType == 2 || FileType.isMusic(fileName)) {
                offlineStatusEvent(isOfflineFile, 2);
                playMediaFile(1, cloudFile, path, serverMD5);
            } else if (categoryType == 4
                    || FileType.isDoc(fileName)) {
                // For documents, the download table is queried off the main thread for a local
                // copy. If one is found, localUrl is set so the opener can use it, and the file is
                // then opened on the main thread.
                TaskSchedulerImpl.INSTANCE.submitHigh(new TimedJob(TASK_NAME_QUERY_DOWNLOAD_FILES) {
                    @Override
                    protected void performExecute() {
                        try (Cursor cursor = new DownloadCloudFilesQuery(Account.instance.getSecretKey())
                                .queryByServerPath(requireContext().getContentResolver(), path)) {
                            if (cursor.moveToFirst()) {
                                String localUrl = cursor
                                        .getString(cursor.getColumnIndex(COLUMN_NAME_LOCAL_PATH));
                                if (!TextUtils.isEmpty(localUrl)) {
                                    cloudFile.localUrl = localUrl;
                                }
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                        // Opening the file touches the UI, so it is posted back to the main
                        // looper.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(() -> {
                            offlineStatusEvent(isOfflineFile, 6);
                            DriveContext.openFile(activity, NewBaseFileFragment.this, cloudFile,
                                    "file_form_netdisk");
                        });
                    }
                });
            } else {
                offlineStatusEvent(isOfflineFile, 6);
                DriveContext.openFile(activity, this, cloudFile, "file_form_netdisk");
            }
        }
    }

    /**
     * Only files with offline status are reported. Type 1 maps to video, 2 to audio, 3 to image,
     * and any other value, such as the 6 used for archives and documents, to "other".
     */
    private void offlineStatusEvent(boolean isOfflineFile, int fileType) {
        if (!isOfflineFile) {
            return;
        }
        switch (fileType) {
            case 1:
                StatisticsReporter.reportEvent("offline_status_file_click", "video");
                break;
            case 2:
                StatisticsReporter.reportEvent("offline_status_file_click", "audio");
                break;
            case 3:
                StatisticsReporter.reportEvent("offline_status_file_click", "image");
                break;
            default:
                StatisticsReporter.reportEvent("offline_status_file_click", "other");
        }
    }

    /**
     * Reuses the current listing query and narrows it to audio (type 1) or video suffixes on
     * server_path. Example: the selection "parent=?" becomes "(parent=?) AND (<suffix filter>)",
     * keeping its arguments.
     */
    protected void playMediaFile(int type, CloudFile file, String serverPath, String serverMD5) {
        Uri uri = mLoadBundle.getParcelable("com.jaldevel.EXTRA_URI");
        String[] projection = mLoadBundle.getStringArray("com.jaldevel.EXTRA_PROJECTION");
        String selection = mLoadBundle.getString("com.jaldevel.EXTRA_SELECTION");
        String[] selectionArgs = mLoadBundle.getStringArray("com.jaldevel.EXTRA_SELECTION_ARGS");

        if (projection == null) {
            projection = CloudFileContract.Query.PROJECTION;
        }

        // Keep the original selection and then, for audio and videos, add what is
        // necessary
        StringBuilder sb = new StringBuilder();
        String[] suffixes;
        if (type == 1) {
            suffixes = FileType.MUSIC_SUFFIX;
        } else {
            // Default is video
            suffixes = FileType.VIDEO_SUFFIX;
        }
        sb.append(FileType.getFileSelection("server_path", suffixes));
        String newSelection;
        if (TextUtils.isEmpty(selection)) {
            newSelection = sb.toString();
        } else {
            newSelection = '(' + selection + ") AND (" + sb.toString() + ')';
        }

        // Audio keeps the list's sort order. Video is sorted by name ascending, and each path is
        // counted separately for the category and plain list views.
        if (type == 1) {
            if (getCurrentCategory() == 2) {
                StatisticsLogForMutilFields.getInstance().updateCount("visit_audio_from_category_list_count");
            } else {
                StatisticsLogForMutilFields.getInstance().updateCount("visit_audio_from_common_cloudfile_list_count");
            }
            DriveContext.playMediaFile(1, uri, projection, newSelection,
                    selectionArgs, mSort, file, serverPath);
        } else {
            StatisticsLog.countVideoPlay(serverMD5);
            String msg = "video RF_DBG 01 start Activity :" + file.getFilePath();
            if (getCurrentCategory() == 1) {
                StatisticsLogForMutilFields.getInstance().updateCount("visit_video_from_category_list_count");
            } else {
                StatisticsLogForMutilFields.getInstance().updateCount("visit_video_from_common_cloudfile_list_count");
            }
            DriveContext.playMediaFile(0, uri, projection, newSelection,
                    selectionArgs, CloudFileContract.FilesContract.ORDER_NAME_ASC, file, serverPath);
        }
    }

    /**
     * Opens the preview over the same URI with an empty selection and the current sort, starting
     * at the clicked position.
     */
    protected void viewImage(int position, long total) {
        StatisticsLogForMutilFields.getInstance().updateCount("open_image_file", "0");
        String[] projection = CloudFileContract.Query.PROJECTION;
        final String sort = mSort;
        PreviewBeanLoaderParams params = new PreviewBeanLoaderParams(mUri, projection, "", null, sort, position,
                4);
        params.fromPage = currentPage();
        DriveContext.openImagePreviewActivity1(getActivity(), params, null, null);
    }

    /**
     * Page tag passed to the preview. Subclasses override it to report a different source.
     */
    protected String currentPage() {
        return "file_list";
    }

    /**
     * 记录用户打开文件的统计
     */
    public void countPreview(int category, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        StatisticsLogForMutilFields.getInstance().updateCount(isViewMode ? "open_file" : "multiple_choice_open_file");
        if (category == 2 || category == 4) {
            StatisticsLogForMutilFields.getInstance().updateCount(isViewMode ? "open_file" : "multiple_choice_open_file",
                    String.valueOf(category), PathUtils.getExtension(path).toLowerCase());
        }
    }

    /**
     * Jumps to the first row, skipping empty lists.
     */
    private void setTop() {
        if (mCursorAdapter.getCount() > 0) {
            mListView.setSelection(0);
        }
    }

    /**
     * Ends the pull-to-refresh indicator; the flag is passed through to the list.
     */
    @Override
    public void setRefreshComplete(boolean refresh) {
        mListView.onRefreshComplete(refresh);
    }

    @Override
    public int getCurrentCategory() {
        return mCategory;
    }

    public void setCurrentCategory(final int category) {
        mCategory = category;
    }

    /**
     * The given positions are header-free, so the header count is added before unchecking each
     * row. updateEditView then resets the bar once nothing is left selected.
     */
    @Override
    public void handleCannotMoveFiles(HashSet<Integer> unableMovePos) {
        int headerOffset = mListView.getHeaderViewsCount();
        for (Integer item : unableMovePos) {
            mListView.clearCurrentItemChecked(item + headerOffset);
            selectedItems.remove(item);
            updateEditView();
        }
    }

    @Override
    public boolean isViewMode() {
        return isViewMode;
    }

    /**
     * Re-checks the stored sort key. A category switch made while away reloads the current
     * directory, but only when there is no directory history.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkListSortRule();
        if (needRefreshAfterCancelOptions) {
            if (historyDir.size() == 0) {
                showDirFile(mCurrentDir);
            }
            needRefreshAfterCancelOptions = false;
        }
    }

    /**
     * Resets the scroll state and closes any running pull-refresh so the indicator does not stay
     * visible after returning.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mListView != null) {
            mListView.resetScrollState();
            mListView.onRefreshComplete(true);
        }
    }

    @Override
    public void onDestroyView() {
        // Closes the cached cursor and stops receiving dispatched file actions, undoing what
        // onViewCreated registered.
        super.onDestroyView();
        mCacheExtension.closeCursor();
        MessageDispatcher.ActionTracker.unregister(mFileHandler);
    }

    /**
     * The row action button does nothing once multiple choice is already on.
     */
    public void showAction(View view) {
        int position = (int) view.getTag();
        if (mListView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
            return;
        }
        showEditModeView(position);
    }

    /**
     * Adds only enabled rows, matching what getOperableCount counts.
     */
    protected void selectSupportItem() {
        // Add into selectedItems
        int count = mCursorAdapter.getCount();
        for (int i = 0; i < count; i++) {
            if (mCursorAdapter.isEnabled(i)) {
                selectedItems.add(i);
            }
        }
    }

    protected void setEditButtonsEnable(boolean isEnable) {
        if (mFileEditCombination != null) {
            mFileEditCombination.setEditEnabled(isEnable);
        }
    }

    /**
     * An empty selection resets the title and deselects. Any non-empty selection enables the edit
     * buttons and shows "selected of operable" in the title bar.
     */
    protected void updateEditView() {
        if (selectedItems.isEmpty()) {
            updateTitleBar();
            deselectAll();
        } else {
            if (selectedItems.size() == 1) {
                setEditButtonsEnable(true);
            } else {
                setEditButtonsEnable(true);
            }
            setEditModeTitle();

            mTitleBar.setSelectedCount(selectedItems.size(), getOperableCount());
        }
    }

    private void setEditModeTitle() {
        mTitleBar.setTitleVisible(true);
    }

    @Override
    public int getAdapterCount() {
        return mCursorAdapter.getCount();
    }

    /**
     * deselect all items
     */
    private void deselectAll() {
        selectedItems.clear();
        mTitleBar.setSelectedCount(0, getOperableCount());
        setEditButtonsEnable(false);
    }

    /**
     * Compares with the number of enabled rows, not all rows. Example: 5 rows of which 3 are
     * enabled, with 3 selected, counts as all selected.
     */
    protected boolean isAllItemSelected() {
        return (!isViewMode) && (selectedItems.size() == getOperableCount());
    }

    /**
     * Counts adapter rows that are enabled, giving 0 before the adapter exists.
     */
    protected int getOperableCount() {
        if (mCursorAdapter == null) {
            return 0;
        }
        int operableCount = 0;
        int count = mCursorAdapter.getCount();
        for (int i = 0; i < count; i++) {
            if (mCursorAdapter.isEnabled(i)) {
                operableCount++;
            }
        }
        return operableCount;
    }

    @Override
    public EmptyView getEmptyView() {
        return mEmptyView;
    }

    /**
     * Searches the inflated content view, so it only works after onCreateView has set
     * mContentView.
     */
    @Override
    protected View findViewById(int resId) {
        return mContentView.findViewById(resId);
    }

    /**
     * Shared with the share controller and other helpers so their messages reach mFileHandler.
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Posted so it runs after the list has laid out the new cursor. A pending saved position is
     * applied once; otherwise the list goes to the top.
     */
    private void scrollToHistoryPosition() {
        mContentView.post(() -> {
            if (mListViewPosition != null) {
                mListView.setSelectionFromTop(mListViewPosition.first, mListViewPosition.second);
                mListViewPosition = null;
            } else {
                //刷新列表时，如果历史位置为空，则默认定位到顶部
                mListView.setSelectionFromTop(0, 0);
            }
        });

    }

    /**
     * Safe on an empty stack, which happens when history was seeded without a saved position in
     * onCreate.
     */
    protected void popHistoryPosition() {
        if (mHistoryListViewPosition.size() > 0) {
            mListViewPosition = mHistoryListViewPosition.pop();
        }
    }

    /**
     * Called before descending into a directory so back can restore the current scroll.
     */
    protected void pushHistoryListViewPosition() {
        mHistoryListViewPosition.push(getListViewPosition());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
    }

    /*
     * 显示编辑模式下的文件列表
     */
    public void showEditModeView(int position) {
        if (isHidden) {
            return;
        }
        homeFileSwitchViewModel.getCount().setValue(0);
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
            // List check state uses positions that include headers, while selectedItems stores the
            // header-free one.
            int checkedPosition = mListView.getHeaderViewsCount() + position;
            if (checkItemCanSelectWithTips(checkedPosition)) {
                mListView.setCurrentItemChecked(checkedPosition);
                if (!selectedItems.contains(position)) {
                    selectedItems.add(position);
                }
            }
        }
        // The bottom actions are enabled only when a row was actually selected.
        if (!selectedItems.isEmpty()) {
            setEditButtonsEnable(true);
        }
        mTitleBar.enterEditMode();
        mTitleBar.setSelectedCount(selectedItems.size(), getOperableCount());
        if (mEditModeListener != null) {
            mEditModeListener.onSelectedCountChanged(position);
        }
    }

    /**
     * Toggles: if every enabled row is selected, everything is cleared; otherwise every enabled
     * row is checked and selected, and mIsAllSelected is set.
     */
    protected void selectAll() {
        if (isAllItemSelected()) {
            updateTitleBar();
            mListView.setAllItemChecked(false);
            deselectAll();
            mIsAllSelected = false;
        } else {
            mTitleBar.setSelectedCount(getOperableCount(), getOperableCount());
            setAllItemChecked();
            selectSupportItem();
            setEditModeTitle();
            setEditButtonsEnable(true);
            mIsAllSelected = true;
        }
    }

    @Override
    public void onSelectAllClick() {
        selectAll();
    }

    /**
     * Toggles one row. Removing a row clears mIsAllSelected, and removing the last row leaves edit
     * mode before the title bar is refreshed.
     */
    protected void selectItem(int position) {
        if (!selectedItems.contains(position)) {
            selectedItems.add(position);
        } else {
            selectedItems.remove((Integer) position);
            mIsAllSelected = false;
        }
        if (selectedItems.isEmpty()) {
            cancelEditMode();
        }
        updateEditView();
    }

    @Override
    public void onRightButtonClicked(View v) {
    }

    /**
     * showNow adds the sort dialog synchronously under TAG.
     */
    public void onNavigationMoreClick(View view) {
        StatisticsLogForMutilFields.getInstance().updateCount("titlebar_more_click");
        new SortDialog().showNow(getChildFragmentManager(), TAG);
        StatisticsReporter.reportClick("click_sort_entrance");
    }

    /**
     * Extra query text hook. null by default.
     */
    protected String queryString() {
        return null;
    }


    /**
     * Marks the server step done. If the cursor has already arrived, the empty or non-empty status
     * is decided now.
     */
    @Override
    public void onGetDirectoryFinished() {
        mIsServerLoadFinish = true;

        if (mIsLocalLoadFinish) {
            String format = "refreshAdapterStatus from list finish:" + mCursorAdapter.isEmpty();
            // 异步加载到数据库后emptyView的显示
            refreshAdapterStatus(mCursorAdapter.isEmpty());
        }
    }

    /**
     * Taps less than 500 ms apart are ignored. For example, taps at 1000 and 1300 ms run back only
     * once. onClickBackTime starts at 0, so the first tap passes.
     */
    @Override
    public void onBackButtonClicked() {
        //防止极端情况下，用户频繁点击引起调用back逻辑问题
        long clickTime = System.currentTimeMillis();
        if (clickTime - onClickBackTime < 500) {
            return;
        }
        onClickBackTime = clickTime;
        back();
    }

    private long onClickBackTime;

    /**
     * 点击近似设备返回按钮时触发. 底部Tab目录返回上级目录
     **/
    @Override
    public boolean onBackKeyPressed() {
        return back();
    }

    /**
     * Tries, in order: the subclass hook, leaving edit mode, popping one directory, then the
     * activity. Each of the first three returns true.
     */
    public boolean back() {
        String format = "current path is" + mCurrentDir + ", and mCategory:" + mCategory;
        if (processBack()) {
            return true;
        }

        if (!isViewMode) {
            cancelEditMode();
            updateTitleBar();
            return true;
        }

        if (historyDir.size() > 0) {
            // The list is hidden until the parent's data arrives. mIsEnterDir makes the status
            // update scroll to the top, but the saved position posted from onLoadFinished then
            // wins.
            mListView.setVisibility(View.GONE);
            if (mCursorAdapter.getCount() > 0) {
                mListView.setSelection(0);
            }
            mIsEnterDir = true;
            // Must run before mCurrentDir is replaced, because the loader key is derived from it.
            destroyLoaderAndCursor();
            mCurrentDir = historyDir.pop();
            popHistoryPosition();
            showDirFile(mCurrentDir);
            updateTitleBar();
            return true;
        }
        return activityBack();
    }

    /**
     * Pops every history entry, so mCurrentDir ends as the first directory pushed. The last
     * popHistoryPosition leaves the oldest saved scroll position pending. Returns false when
     * already at the top.
     */
    public boolean backToRoot() {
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
        return false;
    }

    /**
     * Uses the category title or the directory name. At the top level with a negative category the
     * title text is left unchanged. The top background flag is set in view mode, and is true only
     * at root when the title mode is not 2.
     */
    protected void updateTitleBar() {
        if (isHidden) {
            return;
        }
        if (mTitleBar == null) {
            initTitleBarListener();
        }
        if (mTitleBar != null) {
            mTitleBar.setTitleVisible(true);
            String title = getCategoryTitleName() == null ? "" : getCategoryTitleName();
            SpannableStringBuilder builder = new SpannableStringBuilder(title);

            if (historyDir.size() > 0) {
                mTitleBar.setMiddleTitle(builder);
            } else {
                if (getCurrentCategory() >= 0) {
                    mTitleBar.setMiddleTitle(builder);
                }
            }
        }
        if (mUpdateTitleBarListener != null) {
            mUpdateTitleBarListener.updateTitleBarMode(getTitleMode());
        }
        HomeFileTopBgViewModel topBgViewModel = FragmentViewModelKt.findViewModel(this, HomeFileTopBgViewModel.class);
        if (isViewMode && topBgViewModel != null) {
            topBgViewModel.setTopBgValue((isRootDir() && getTitleMode() != 2));
        }
    }

    /**
     * needShowEmptyView is lowered so an empty new directory does not show the empty view at once;
     * it waits for mRefreshRunnable about 5 s later.
     */
    protected void enterDir(CloudFile dir) {
        needShowEmptyView = false;
        showDirFile(dir);
        mIsEnterDir = true;
        setTop();
    }

    /**
     * Links the new directory to its parent and saves the scroll position and the current
     * directory before switching, so back can return to both.
     */
    protected void enterDirectory(CloudFile cloudFile) {
        cloudFile.setParent(mCurrentDir);
        pushHistoryListViewPosition();
        historyDir.push(mCurrentDir);
        mCurrentDir = cloudFile;

        enterDir(mCurrentDir);
        updateTitleBar();
    }

    /**
     * The result depends only on FileDiffHelper's global state.
     */
    private boolean isDiffFinish(CloudFile cloudFile) {
        return FileDiffHelper.isDiffFinished();
    }

    /**
     * Switching tabs leaves edit mode so the selection bar does not linger.
     */
    protected void handSwitchTab() {
        if (!isViewMode) {
            cancelEditMode();
        }
    }

    /**
     * Used as the initLoader id. onLoadFinished only shows results whose id equals the current
     * category or the lower-cased path hash, so results from any other id are not shown.
     */
    protected abstract int getLoadId(final CloudFile dir);

    /**
     * To consume the listitem clicks form CursorAdapter.
     */
    long mLastItemClickTime = 0;

    /**
     * The header offset is removed first. In view mode, clicks within 500 ms of the previous one
     * are dropped and the row is taken from the adapter, unwrapping a header wrapper. In edit
     * mode, enabled rows are toggled.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position,
                            long id) {
        position -= mListView.getHeaderViewsCount();
        if (isViewMode) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - mLastItemClickTime < 500) {
                return;
            }
            mLastItemClickTime = currentTime;
            ModelCursor<CloudFile> item = null;
            Adapter adapterItem = adapter.getAdapter();
            if (adapterItem instanceof HeaderViewListAdapter) {
                ListAdapter wrappedAdapter = ((HeaderViewListAdapter) adapterItem).getWrappedAdapter();
                if (wrappedAdapter instanceof FileListAdapter) {
                    item = ((FileListAdapter) wrappedAdapter).getItem(position);
                }
            } else if (adapterItem instanceof FileListAdapter) {
                item = ((FileListAdapter) adapterItem).getItem(position);
            }
            if (item == null) {
                String format = "onItemClick item is null ,posWithoutHeader:" + position;
                return;
            }
            viewItem(item, position);
        } else {
            if (mCursorAdapter.isEnabled(position)) {
                selectItem(position);
            }
        }
    }

    /**
     * Only view mode enters edit mode with the pressed row. It returns true so the long press
     * never also fires a click.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View v,
                                   int position, long id) {
        if (isViewMode) {
            position -= mListView.getHeaderViewsCount();
            showEditModeView(position);
        }
        return true;
    }

    /**
     * Jumps to the first directory pushed, usually root, and clears the history, then reloads
     * through enterDir.
     */
    private void enterDir() {
        if (historyDir.size() > 0) {
            mCurrentDir = historyDir.firstElement();
            historyDir.clear();
        }
        enterDir(mCurrentDir);
    }

    /**
     * Changing category marks a reload for onResume, then returns to the top directory and
     * retitles.
     */
    public void switchCategory(int category) {
        boolean categoryChanged = category != getCurrentCategory();
        this.setCurrentCategory(category);
        if (categoryChanged) {
            needRefreshAfterCancelOptions = true;
        }
        enterDir();
        updateTitleBar();
    }

    /**
     * Switches category loads between category-id keys and directory-path keys.
     */
    protected void setCategoryWithDir(boolean categoryWithDir) {
        isCategoryWithDir = categoryWithDir;
    }

    /**
     * Without a network, the pull-refresh indicator is closed at once with false and no request is
     * made.
     */
    public void reFreshListView() {
        NetworkChecker networkChecker = new NetworkChecker(requireActivity().getApplicationContext());
        if (networkChecker.isConnected()) {
            StatisticsLog.countEvent("apiget_all");
            StatisticsLog.countEvent("use_pull_refresh");
            refresh(true);
        } else {
            mListView.onRefreshComplete(false);
        }
    }

    /**
     * userRefresh is true for pull-to-refresh and false for the empty-view button and the delayed
     * auto refresh.
     */
    public void refresh(boolean userRefresh) {
        mPresenter.refreshDirectory(userRefresh);
    }

    /**
     * Leaves edit mode, re-reads the sort key and rebuilds the loaders so the new order applies,
     * then notifies the callback.
     */
    public void refreshListBySort(int mode) {
        if (!isViewMode) {
            cancelEditMode();
        }
        SortPreferences sortPreferences = new SortPreferences();
        mSort = sortPreferences.getSortKey();
        reloadLoaders();

        if (sortChangedCallback != null) {
            sortChangedCallback.invoke();
        }

    }

    /**
     * Only when a sort key was already loaded and the stored key differs, message 5008 is posted
     * so mFileHandler can react.
     */
    private void checkListSortRule() {
        if (!TextUtils.isEmpty(mSort)
                && !mSort.equals(new SortPreferences().getSortKey())) {
            mHandler.sendMessage(mHandler.obtainMessage(5008));
        }
    }

    /**
     * Destroys the loaders for every directory in history and the current key, plus the fixed id
     * 47 in category mode, then reloads the current directory with the new mSort.
     */
    public void reloadLoaders() {
        LoaderManager loaderManager;
        try {
            loaderManager = getLoaderManager();

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        final int size = historyDir.size();
        for (int i = 0; i < size; i++) {
            loaderManager.destroyLoader(((CloudFile) historyDir.get(i))
                    .getFilePath().toLowerCase().hashCode());
        }
        if (mCategory > 0) {
            loaderManager.destroyLoader(47);
        }
        destroyLoaderAndCursor();
        showDirFile(mCurrentDir);
    }

    /**
     * view dir and files
     */
    protected void showDir() {
        if (historyDir.size() > 0) {
            mCurrentDir = historyDir.firstElement();
            historyDir.clear();
        }
        showDirFile(mCurrentDir);
    }

    /**
     * 初始化目录数据
     */
    protected void showDirFile(CloudFile cloudFile) {
        // With no cached cursor, the list is hidden and a loading message shown until data
        // arrives.
        if (mCacheExtension.isCursorNull()) {
            mListView.setVisibility(View.GONE);
            if (mEmptyView != null) {
                mEmptyView.setLoading(R.string.no_refresh);
            }
        }
        String mSecretKey = Account.instance.getSecretKey();

        // Check directory
        final CloudFile showHisDir;
        if (cloudFile != null && !TextUtils.isEmpty(cloudFile.getFilePath())) {
            showHisDir = cloudFile;
        } else {
            showHisDir = mRoot;
        }
        int loadId = getLoadId(showHisDir);
        // A new bundle keeps selection keys of the previous directory from leaking into this
        // query.
        mLoadBundle = new Bundle();

        initUriInBundle(mLoadBundle, mSecretKey, showHisDir);

        mUri = mLoadBundle.getParcelable("com.jaldevel.EXTRA_URI");
        // Without a URI there is nothing to load, so the activity is finished.
        if (mUri == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        // Show the content of the current directory
        if (isLoadEnable()) {
            // initLoader reuses an existing loader with the same id and redelivers its last data,
            // so returning to a directory can show cached rows.
            LoaderManager.getInstance(this).initLoader(loadId, mLoadBundle, this);
        }

        // Both flags are reset so the empty state waits for this directory's own cursor and server
        // step.
        mIsServerLoadFinish = false;
        mIsLocalLoadFinish = false;

        // Diffs when the diff state is finished and a full listing is not forced. Otherwise it
        // lists and clears the one-shot flag.
        boolean isNeedDiff = isDiffFinish(showHisDir);
        if (isNeedDiff && !mIsNeedList) {
            mPresenter.diffDirectory(true);
        } else {
            mIsNeedList = false;
            mPresenter.loadDirectory(isNeedDiff);
        }
    }

    @Override
    public void addHeaderView(@NonNull View view) {
        if (mListView != null) {
            mListView.addHeaderView(view);
        }
    }

    @Override
    public void removeHeaderView(@NonNull View view) {
        if (mListView != null) {
            mListView.removeHeaderView(view);
        }
    }

    public void setMUpdateTitleBarListener(IUpdateTitleBarListener updateTitleBarListener) {
        this.mUpdateTitleBarListener = updateTitleBarListener;
    }

    /**
     * Scans the list's checked flags over headers plus rows and converts to header-free positions,
     * dropping header rows. Example: with 1 header and checked positions 1 and 3, it returns [0,
     * 2].
     */
    @TargetApi(11)
    @Override
    public ArrayList<Integer> getSelectedItemsPosition() {
        SparseBooleanArray checkedItemsPositions = mListView
                .getCheckedItemPositions();
        if (checkedItemsPositions == null) {
            return null;
        }
        ArrayList<Integer> itemsPosition = new ArrayList<>();
        final int count = mListView.getHeaderViewsCount() + mCursorAdapter.getCount();
        final int headerViewsCount = mListView.getHeaderViewsCount();
        for (int i = 0; i < count; i++) {
            int selected = checkedItemsPositions.get(i) ? 1 : 0;
            if (selected == 1) {
                int headerCount = i - headerViewsCount;
                if (headerCount >= 0) {
                    itemsPosition.add(headerCount);
                }

            }
        }

        return itemsPosition;
    }

    /**
     * 删除成功后，列表为空时退出选择模式
     */
    private void refreshAfterDelete() {
        if (mCursorAdapter.isEmpty()) {
            cancelEditMode();
        }
    }

    /**
     * Lowered by enterDir and raised by mRefreshRunnable. The empty view is only shown while it is
     * true.
     */
    private boolean needShowEmptyView = false;

    /**
     * Fires DELAY_REFRESH_FOR_EMPTY_LIST after an empty status and allows the empty view on the
     * next empty result before refreshing silently.
     */
    private final Runnable mRefreshRunnable = new Runnable() {

        @Override
        public void run() {
            needShowEmptyView = true;
            refresh(false);
        }
    };

    @Override
    public void onDeleteSuccess(int pos) {
        refreshAfterDelete();
    }

    /**
     * A finished move clears the selection and leaves edit mode.
     */
    @Override
    public void onMoveFinished(int category) {
        selectedItems.clear();
        cancelEditMode();
    }

    @Override
    public void onDeleteFailed(int category) {
    }

    @Override
    public void onRenameSuccess(int category) {
        cancelEditMode();
    }

    @Override
    public void onRenameSuccess(String newName, String oldName, String type) {
    }

    /**
     * Same empty-state bookkeeping as onGetDirectoryFinished, skipped when the activity is gone or
     * finishing. Type 1 also closes the pull-refresh indicator.
     */
    @Override
    public void onDiffFinished(int type, Bundle bundle) {
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            mIsServerLoadFinish = true;
            if (mIsLocalLoadFinish) {
                refreshAdapterStatus(mCursorAdapter.isEmpty());
            }

            if (type == 1) {
                setRefreshComplete(true);
            }
        }
    }

    /**
     * Drops the adapter's cursor so the list stops using data the loader is releasing.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<ModelCursor<CloudFile>> loader) {
        mCursorAdapter.changeCursor(null);
    }

    /**
     * Marks the local side done. A non-empty cursor updates the status at once, while an empty one
     * waits for the server step. Example: 0 rows before the server finishes shows nothing yet, and
     * onGetDirectoryFinished later decides.
     */
    protected void refreshAdapter(Cursor cursor) {
        mCursorAdapter.swapCursor(cursor);
        String format = "mIsServerLoadFinish refreshAdapter " + mIsServerLoadFinish;
        boolean isEmpty;
        int count = cursor == null ? 0 : cursor.getCount();
        mIsLocalLoadFinish = true;
        if (count == 0) {
            isEmpty = true;

            // 异步访问数据库后emptyView的显示
            if (mIsServerLoadFinish) {
                refreshAdapterStatus(isEmpty);
            }
        } else {
            isEmpty = false;
            refreshAdapterStatus(isEmpty);
        }
    }

    /**
     * An empty list counts as empty only when the subclass allows the empty view.
     */
    protected void refreshAdapterStatus(boolean adapterToEmpty) {
        refreshAdapterStatus(adapterToEmpty && isShowEmpty(), false);
    }

    /**
     * Empty: the empty view is shown only when needShowEmptyView is set, and an automatic refresh
     * is scheduled. Non-empty: the empty view is hidden, the list shown, and after a directory
     * change it scrolls to the top once.
     */
    protected void refreshAdapterStatus(boolean adapterToEmpty, boolean needHead) {
        if (adapterToEmpty) {
            if (needShowEmptyView) {
                if (mEmptyView != null) {
                    mEmptyView.setLoadNoData(requireContext().getString(getEmptyTextRes()), getEmptyDrawableRes());
                    // The upload and refresh buttons are shown only in the plain directory
                    // listing, not for categories.
                    if (mCategory == 0) {
                        mEmptyView.setUploadText(R.string.upload_text);
                        // 根目录下显示上传和刷新按钮
                        mEmptyView.setUploadVisibility(View.VISIBLE);
                        mEmptyView.setRefreshVisibility(View.VISIBLE);
                    }
                }
                NetworkChecker checker = new NetworkChecker(getApplicationContext());
                checker.isConnected();
                mListView.setVisibility(View.GONE);
            }

            // 是否空列表，5秒后自动刷新
            mHandler.postDelayed(mRefreshRunnable, DELAY_REFRESH_FOR_EMPTY_LIST);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mEmptyView.resetLottieDrawable();
            mListView.setVisibility(View.VISIBLE);

            if (mIsEnterDir) {
                mIsEnterDir = false;
                setTop();
            }
        }
        // In edit mode the "selected of operable" count is refreshed because the operable row
        // count may have changed.
        if (!isViewMode) {
            mTitleBar.setSelectedCount(selectedItems.size(), getOperableCount());
        }
    }

    /**
     * At root no target directory is passed; elsewhere the upload goes into the current directory.
     */
    protected void onButtonUploadClick() {
        FragmentActivity activity = requireActivity();
        DriveContext.openUploadDialog(activity, true, isRootDir() ? null : getCurrentFile());
    }
}
