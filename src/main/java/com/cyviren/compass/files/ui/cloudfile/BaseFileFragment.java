/*
 * Provides a base list fragment that browses cloud files by directory or by numeric category,
 * shows them through a cursor adapter, and supports opening single items and a multi-select edit
 * mode. A load starts in showDirFile, which puts a content URI into mLoadBundle, starts a
 * LoaderManager loader keyed by the category or by a path hash, and asks the presenter to list or
 * diff the directory. Results come back through onLoadFinished, which drops loaders that no longer
 * match the current view, and through the presenter callbacks. The empty view appears only after
 * both the local cursor and the presenter report completion. Navigation keeps two parallel stacks,
 * one of parent directories and one of scroll positions, which are pushed together on entry and
 * popped together on back.
 */
package com.cyviren.compass.files.ui.cloudfile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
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
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.valnetec.drive.R;
import com.jaldevel.drive.base.imageloader.SimpleFileInfo;
import com.jaldevel.drive.base.network.NetworkChecker;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2;
import com.jaldevel.drive.kernel.architecture.db.cursor.DbCursorLoader;
import com.jaldevel.drive.kernel.architecture.db.cursor.ModelCursor;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.IBackKeyListener;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.base.imageloader.GlideImageLoader;
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType;
import com.cyviren.compass.base.utils.ApkInstallUtils;
import com.cyviren.compass.extension.FragmentViewModelKt;
import com.cyviren.compass.feature.init.FeatureInitializer;
import com.cyviren.compass.files.ui.cloudfile.adapter.MyJaldevelAdapter;
import com.cyviren.compass.files.ui.cloudfile.presenter.JaldevelFilePresenter;
import com.cyviren.compass.preview.image.PreviewBeanLoaderParams;
import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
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

import com.torsavio.united.core.os.cursor.CursorExtKt;

import service.cloud.file.cache.CloudFileCacheService;
import cloudfile.sort.CloudFileSortHelper;
import com.jaldevel.drive.files.diff.helper.FileDiffHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

/**
 * Implements the list click, loader, back key, title bar, preload and presenter-facing callbacks.
 * One instance is the point that all of them call into and that holds the shared navigation and
 * selection state.
 */
public abstract class BaseFileFragment extends BaseFragment
        implements ICommonTitleBarClickListener, AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<ModelCursor<CloudFile>>, IJaldevelImageView,
        IBackKeyListener, ITitleBarSelectedModeListener,
        PreLoadScrollListener.OnPreLoadCallback {

    public static final String TAG = "BaseFileFragment";

    /**
     * Read as a Parcelable CloudFile from the fragment arguments and as a path string from the
     * hosting activity's intent. The intent form is read last in onCreate, so it wins over the
     * argument.
     */
    public static final String EXTRA_DIRECTORY = "EXTRA_DIRECTORY";
    public static final String SEARCH_RESULT_EXTRA = "search_result_extra";
    public static final String CATEGORY_EXTRA = "category_extra";

    /**
     * Keys of the loader bundle. The default path in showDirFile fills only EXTRA_URI, so
     * onCreateLoader and playMediaFile fall back to the default projection and a null selection
     * unless initUriInBundle sets the others.
     */
    protected final static String EXTRA_URI = "com.jaldevel.EXTRA_URI";
    protected final static String EXTRA_PROJECTION = "com.jaldevel.EXTRA_PROJECTION";
    protected final static String EXTRA_SELECTION = "com.jaldevel.EXTRA_SELECTION";
    protected final static String EXTRA_SELECTION_ARGS = "com.jaldevel.EXTRA_SELECTION_ARGS";
    /**
     * Passed as the position to showEditModeView to enter edit mode without checking any row,
     * because only pos >= 0 selects one.
     */
    public static final int EDIT_MODEL_WITHOUT_SELECTED_POSITION = -1;

    /**
     * Number returned by getPreLoadSize to the preload scroll listener.
     */
    private static final int PRELOAD_SIZE = 20;

    /**
     * Root sentinel. isRootDir compares by identity, so only this instance counts as root, not
     * another CloudFile built from the same path.
     */
    protected final CloudFile mRoot = new CloudFile("/");
    protected CloudFile mCurrentDir = mRoot;
    /**
     * Parent directories, pushed by enterDirectory and popped by back, backToRoot and openDir.
     * Kept in step with mHistoryListViewPosition.
     */
    protected Stack<CloudFile> historyDir = new Stack<>();
    /**
     * Saved (first visible position, top offset) pairs, one per level entered through
     * enterDirectory.
     */
    protected final Stack<Pair<Integer, Integer>> mHistoryListViewPosition = new Stack<>();
    /**
     * Scroll position waiting to be restored. popHistoryPosition sets it, and the end of the next
     * onLoadFinished applies it and then clears it.
     */
    private Pair<Integer, Integer> mListViewPosition;
    protected JaldevelFilePresenter mPresenter;

    protected int mSearchType;
    protected String mSort;
    public boolean isViewMode = true;

    /**
     * Adapter positions, not counting list header views, of the rows chosen in edit mode.
     */
    protected HashSet<Integer> selectedItems = new HashSet<>();

    protected PullWidgetListView mListView;
    protected EmptyView mEmptyView;
    protected GeneralTitleBar mTitleBar;
    protected MyJaldevelAdapter mCursorAdapter;
    protected View mContentView;

    protected int mCategory = 0;
    protected boolean isCategoryWithDir = false;
    protected ImageView mBottomEmptyView;
    private View viewShadow;
    protected int mEmptyText;
    protected int mEmptyDrawable;
    protected String[] titleArray = null;
    /**
     * Set by switchCategory only when the category really changes, so the next onResume reloads
     * once at the top level.
     */
    private boolean needRefreshAfterCancelOptions = false;
    /**
     * One-shot flag for showDirFile: when set, a full list load is requested even though the diff
     * has finished, and the flag is then cleared.
     */
    private boolean mIsNeedList = false;

    /**
     * Completion flags for the two sides of a load: the presenter callbacks set the first and
     * refreshAdapter sets the second. showDirFile resets both.
     */
    private boolean mIsServerLoadFinish;
    private boolean mIsLocalLoadFinish;
    /**
     * Set when a directory is entered, so the first non-empty result scrolls to the top.
     * refreshAdapterStatus then clears it.
     */
    private boolean mIsEnterDir;

    protected boolean isFromSearch = false;
    public boolean isFromAudioPlayList = false;

    protected IEditModeListener mEditModeListener;


    protected Uri mUri;
    protected boolean mRenameEnabled;
    public boolean mIsAllSelected = false;


    /**
     * Minimum gap in milliseconds between handled item clicks, and also between handled
     * back-button clicks. Each kind keeps its own timestamp.
     */
    private static final long ITEM_CLICK_INTERVAL = 500;
    private long onClickBackTime;


    /**
     * Arguments of the latest load. playMediaFile reads the URI and the query parts from it.
     */
    protected Bundle mLoadBundle = new Bundle();

    /**
     * Cached root listing shown before the loader returns. cleanRootCache closes it once real root
     * data arrives or the view is destroyed.
     */
    private Cursor mRootCache;

    private MainTabViewModel mainTabViewModel = null;

    /**
     * Runnable posted from initView that triggers the first load. It holds the fragment weakly, so
     * a pending post does not keep the fragment alive. It does nothing once the fragment or its
     * activity is gone or being destroyed.
     */
    private static class DelayedFileShowTask implements Runnable {

        private final WeakReference<BaseFileFragment> fragmentRef;

        private DelayedFileShowTask(final BaseFileFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            final BaseFileFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            BaseActivity activity = (BaseActivity) fragment.getActivity();
            if (activity == null || activity.isDestroying()) {
                return;
            }

            fragment.getMyJaldevelFiles();
        }
    }

    /**
     * Hook checked first by back. A subclass returns true to handle the back action itself.
     */
    protected boolean processBack() {
        return false;
    }

    /**
     * Same hook for backToRoot.
     */
    protected boolean processBackToRoot() {
        return false;
    }

    /**
     * Hands the back action to the hosting BaseActivity's fragment handling. Any other activity
     * type yields false.
     */
    private boolean activityBack() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            return ((BaseActivity) activity).backFragment();
        }
        return false;
    }

    /**
     * Resolves a back action in this order: subclass hook, leaving edit mode, popping one
     * directory level, then the activity. Returns true when this fragment handled it.
     */
    public boolean back() {
        String currentPath = "current path is" + mCurrentDir + ", and mCategory:" + mCategory;
        if (processBack()) {
            return true;
        }
        if (!isViewMode) {
            cancelEditMode();
            updateTitleBar();
            return true;
        }

        // The list is hidden until the parent's data arrives, so the child's rows are not shown
        // under the parent title. The loader is destroyed before mCurrentDir changes because its
        // id is derived from the directory being left.
        if (historyDir.size() > 0) {
            mListView.setVisibility(View.GONE);
            if (mCursorAdapter.getCount() > 0) {
                mListView.setSelection(0);
            }
            mIsEnterDir = true;
            destroyLoaderAndCursor();
            // Both stacks are popped together so the directory and its scroll position stay
            // paired. onLoadFinished restores the popped position.
            mCurrentDir = historyDir.pop();
            popHistoryPosition();
            showDirFile(mCurrentDir);
            updateTitleBar();
            return true;
        }

        return activityBack();
    }

    /**
     * Works like back but pops every level. The last pop yields the bottom of the stack, which is
     * the directory first left. For example, history [root, A] with current B ends at root.
     * Returns false at the top level even if edit mode was just cancelled.
     */
    public boolean backToRoot() {
        if (processBackToRoot()) {
            return true;
        }
        if (!isViewMode)
            cancelEditMode();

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

    public boolean isRootDir() {
        return mRoot == mCurrentDir;
    }

    @Override
    public int getAdapterCount() {
        return mCursorAdapter.getCount();
    }

    @Override
    public Handler getHandler() {
        return null;
    }

    public CloudFile getCurrentFile() {
        return mCurrentDir;
    }

    public void refreshListHeaderView() {
    }

    protected void initListHeaderView() {
    }

    public void setEditModeListener(IEditModeListener listener) {
        mEditModeListener = listener;
    }

    /**
     * Descends into file. It records the parent and saves the current scroll position and
     * directory on the history stacks, then loads the new directory with a scroll reset.
     */
    protected void enterDirectory(CloudFile file) {
        file.setParent(mCurrentDir);

        pushHistoryListViewPosition();

        historyDir.push(mCurrentDir);
        mCurrentDir = file;

        enterDir(mCurrentDir);
        updateTitleBar();
    }

    @Override
    public void onRightButtonClicked(View view) {

    }

    /**
     * Hook: returning false keeps the list visible, without the loading state, while showDirFile
     * loads.
     */
    protected boolean needShowLoading() {
        return true;
    }

    private void initRefreshListener() {
        PullWidgetListView.IOnPullDownListener listener = new PullWidgetListView.IOnPullDownListener() {

            @Override
            public void onRefresh() {
                reFreshListView();
            }
        };
        mListView.setOnRefreshListener(listener);
    }

    /**
     * Pull-to-refresh handler. It forces a refresh when the network is available; otherwise it
     * ends the pull indicator with a false result.
     */
    public void reFreshListView() {
        NetworkChecker networkChecker = new NetworkChecker(
                getActivity().getApplicationContext());
        if (networkChecker.isNetworkAvailable()) {

            StatisticsLog.updateCount("apiget_all");
            StatisticsLog.updateCount("use_pull_refresh");
            refresh(true);

        } else {
            mListView.onRefreshComplete(false);

        }

    }

    @Override
    public void setRefreshComplete(boolean b) {
        mListView.onRefreshComplete(b);
    }

    protected void refresh(boolean force) {
        mPresenter.refreshDirectory(force);
    }


    protected void handSwitchTab() {
        if (!isViewMode) {
            cancelEditMode();
        }
    }

    /**
     * Changing the category restarts at the top of the history (see enterDir) and arms a reload
     * for the next onResume.
     */
    public void switchCategory(int type) {
        boolean isTypeChanged = (type != getCurrentCategory());
        setCurrentCategory(type);
        if (isTypeChanged) {
            needRefreshAfterCancelOptions = true;
        }
        enterDir();
        updateTitleBar();
    }

    /**
     * Resets to the first (bottom) history entry and clears the history before loading, so a
     * category switch always starts from the outermost directory.
     */
    private void enterDir() {
        if (historyDir.size() > 0) {
            mCurrentDir = historyDir.firstElement();
            historyDir.clear();
        }
        enterDir(mCurrentDir);
    }

    /**
     * Setting mIsEnterDir makes refreshAdapterStatus scroll to the top once the first non-empty
     * result arrives.
     */
    protected void enterDir(CloudFile file) {
        showDirFile(file);
        mIsEnterDir = true;
        setTop();
    }

    /**
     * Same history reset as enterDir, but without the scroll-to-top request.
     */
    protected void showDir() {
        if (historyDir.size() > 0) {
            mCurrentDir = historyDir.firstElement();
            historyDir.clear();
        }
        showDirFile(mCurrentDir);
    }

    /**
     * A positive category indexes titleArray directly; for example, category 2 yields
     * titleArray[2]. Category 0 shows the file name of the current directory's path. A null
     * current directory is reset to root, with the history holding just the root.
     */
    protected String getCategoryTitleName() {
        int type = getCurrentCategory();
        String result = "";
        if (type > 0) {
            if (titleArray == null) {
                return result;
            }
            result = titleArray[type];
        } else {
            if (mCurrentDir == null) {
                mCurrentDir = mRoot;
                historyDir.clear();
                mHistoryListViewPosition.clear();
                historyDir.push(mRoot);
            }
            result = PathUtils.getFileName(mCurrentDir.getFilePath());
        }
        return result;
    }

    public void setCurrentCategory(int category) {
        mCategory = category;
    }

    @Override
    public int getCurrentCategory() {
        return mCategory;
    }

    protected void setCategoryWithDir(boolean isCategoryWithDir) {
        this.isCategoryWithDir = isCategoryWithDir;
    }

    protected void updateTitleBar() {
        initTitleBarListener();
    }

    /**
     * Closes the cached root cursor if it is still open and ignores errors from the close. The
     * reference is dropped in every case, so later calls return at once.
     */
    private void cleanRootCache() {
        if (mRootCache == null) {
            return;
        }
        try {
            if (!mRootCache.isClosed()) {
                mRootCache.close();
            }
        } catch (Exception e) {
        }
        mRootCache = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cleanRootCache();
    }

    /**
     * Rebinds the title bar from the activity. When a MainTabViewModel is found, every change of
     * its secondary tab leaves edit mode. The observer is tied to the view lifecycle.
     */
    public void initListener() {
        mTitleBar = ((BaseActivity) getActivity()).getTitleBar();
        if (mainTabViewModel == null) {
            mainTabViewModel = FragmentViewModelKt.findViewModel(this, MainTabViewModel.class);
        }
        if (mainTabViewModel != null) {
            mainTabViewModel.getSecondaryTab()
                    .observe(getViewLifecycleOwner(), tab -> {
                        handSwitchTab();
                    });
        }
    }

    /**
     * Restores browse mode: it re-enables pull refresh, shows the main tabs again, turns off list
     * choice, clears the selection and the select-all flag, and notifies the edit mode listener.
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
        mTitleBar.exitEditMode();
        selectedItems.clear();
        mIsAllSelected = false;
        if (mEditModeListener != null) {
            mEditModeListener.onEditModeChanged();
        }
    }

    protected void onViewModeChanged(boolean isViewMode) {
    }

    @Override
    public EmptyView getEmptyView() {
        return mEmptyView;
    }

    @Override
    public void onSelectAllClick() {
        selectAll();
    }

    @Override
    public void onCancelClick() {
        back();
    }

    /**
     * Ignores a second tap within ITEM_CLICK_INTERVAL. For example, taps at 1000 ms and 1300 ms
     * run back once; a further tap at 1600 ms runs it again.
     */
    @Override
    public void onBackButtonClicked() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - onClickBackTime < ITEM_CLICK_INTERVAL) {
            return;
        }
        onClickBackTime = currentTime;
        back();
    }

    @Override
    public boolean isViewMode() {
        return isViewMode;
    }

    private void setEditModeTitle() {
        mTitleBar.setSelectedMode(true);
    }

    @Override
    public void onDeleteSuccess(int posInAdapter) {
        refreshAfterDelete();
    }

    @Override
    public void onDeleteFailed(int posInAdapter) {
    }

    /**
     * Leaves edit mode once deletions have emptied the adapter.
     */
    private void refreshAfterDelete() {
        if (mCursorAdapter.isEmpty()) {
            cancelEditMode();
        }
    }

    @Override
    public void handleCannotMoveFiles(HashSet<Integer> cannotMoveFiles) {
    }

    /**
     * After a move the selection is cleared and browse mode restored.
     */
    @Override
    public void onMoveFinished(int mCount) {
        selectedItems.clear();
        cancelEditMode();
    }

    @Override
    public void onRenameSuccess(String oldPath, String parentPath, String srcPath) {
    }

    @Override
    public void onRenameSuccess(int posInAdapter) {
        cancelEditMode();
        updateTitleBar();
    }

    /**
     * Converts checked list-view positions, which count header views, into adapter positions. With
     * one header and rows 1 and 3 checked, the loop scans 0 up to count plus one and returns [0,
     * 2]. A checked header maps below zero and is dropped. Returns null when the list supplies no
     * checked-position array.
     */
    @TargetApi(11)
    @Override
    public ArrayList<Integer> getSelectedItemsPosition() {

        SparseBooleanArray sbArray = mListView.getCheckedItemPositions();

        if (sbArray == null)
            return null;
        ArrayList<Integer> array = new ArrayList<>();
        int n = mListView.getHeaderViewsCount();
        int end = mCursorAdapter.getCount() + n;
        for (int i = 0; i < end; i++) {

            if (sbArray.get(i)) {
                int pos = i - n;
                if (pos >= 0) {
                    array.add(pos);
                }
            }
        }
        return array;
    }

    @Override
    public View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    /**
     * Wires the views and listeners, then posts the first load 10 ms later. The post follows
     * setSortType, so the loader is created with mSort already set.
     */
    protected void initView(View view) {
        viewShadow = view.findViewById(R.id.v_shadow);
        viewShadow.setVisibility(View.GONE);
        mEmptyView = (EmptyView) view.findViewById(R.id.empty_view);
        // The empty view's refresh button reloads without forcing, and only while the network is
        // available.
        mEmptyView.setRefreshListener(v -> {
            StatisticsLog.updateCount("apiget_all");
            NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
            if (networkChecker.isNetworkAvailable()) {
                refresh(false);
            }
        });

        mBottomEmptyView = (ImageView) view.findViewById(R.id.bottom_empty_view);

        mListView = (PullWidgetListView) view.findViewById(R.id.listview);
        mListView.setHeaderDividersEnabled(false);


        initListHeaderView();

        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        setListAdapter();
        setSortType();
        initRefreshListener();
        new Handler().postDelayed(new DelayedFileShowTask(this), 10);

    }

    protected void setAllItemChecked() {
        mListView.setAllItemChecked(true);
    }

    /**
     * Toggles select-all. When every enabled row is already selected, it unchecks all rows and
     * resets the count to zero. Otherwise it checks every row, records each enabled adapter
     * position and enables the edit buttons. mRenameEnabled ends true after clearing and false
     * after selecting all.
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

    private void deselectAll() {
        selectedItems.clear();
        mTitleBar.setSelectedCount(0, getOperableCount());
        updateConfirmBtnNum();
        setEditButtonsEnable(false);

    }

    /**
     * Adds only enabled rows, so disabled rows never enter selectedItems here.
     */
    protected void selectSupportItem() {
        int count = mCursorAdapter.getCount();
        for (int i = 0; i < count; i++) {
            if (mCursorAdapter.isEnabled(i)) {
                selectedItems.add(i);
            }
        }
    }

    /**
     * Loads the category title array. If the resource is missing, titleArray stays null, and
     * getCategoryTitleName then returns an empty string for categories.
     */
    protected void initParam() {
        Resources resources = null;
        try {
            resources = getResources();
            titleArray = resources.getStringArray(R.array.type_title_items);
        } catch (Resources.NotFoundException e) {

            titleArray = null;
            String message = "Resources not found:" + e.getMessage();
        }
    }

    /**
     * Fetches the title bar from the activity each time and registers this fragment for its click
     * and select-mode callbacks. Does nothing while detached.
     */
    protected void initTitleBarListener() {

        FragmentActivity activity = getActivity();
        if (activity != null) {
            mTitleBar = ((BaseActivity) activity).getTitleBar();
            if (mTitleBar != null) {
                mTitleBar.setTitleBarClickListener(this);
                mTitleBar.setSelectedModeListener(this);
            }
        }
    }

    /**
     * Counts enabled rows; this count is the total shown next to the selected count. Returns 0
     * before the adapter exists.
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

    /**
     * Hook that receives the list-view position including headers, as called from
     * showEditModeView. Returning false leaves that row unchecked.
     */
    protected boolean checkItemCanSelectWithTips(int posWithoutHeader) {
        return true;
    }

    /**
     * True only in edit mode with a non-empty adapter whose enabled-row count equals the selection
     * size. For example, 5 enabled rows with 5 selected gives true, and 4 selected gives false.
     */
    protected boolean isAllItemSelected() {
        if (!isViewMode) {
            int count = mCursorAdapter.getCount();
            if (count != 0) {
                int operableCount = 0;
                for (int i = 0; i < count; i++) {
                    if (mCursorAdapter.isEnabled(i)) {
                        operableCount++;
                    }
                }
                if (selectedItems.size() == operableCount) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Toggles one adapter position. Removing a row clears the select-all flag. Emptying the
     * selection leaves edit mode before updateEditView resets the title bar.
     */
    protected void selectItem(int pos) {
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

    /**
     * Rename is enabled only when exactly one row is selected. With no rows selected, the title
     * and count are reset instead of updated.
     */
    protected void updateEditView() {
        if (selectedItems.isEmpty()) {
            updateTitleBar();
            deselectAll();
            return;
        } else if (selectedItems.size() == 1) {
            setEditButtonsEnable(true);
            mRenameEnabled = true;
        } else {
            setEditButtonsEnable(true);
            mRenameEnabled = false;
        }
        setEditModeTitle();
        mTitleBar.setSelectedCount(selectedItems.size(), getOperableCount());
        updateConfirmBtnNum();
    }

    protected void setEditButtonsEnable(boolean isEnable) {
    }

    protected void updateConfirmBtnNum() {
    }

    /**
     * Entry point for the delayed first load; reloads the current directory.
     */
    protected void getMyJaldevelFiles(){
        showDirFile(mCurrentDir);
    }


    /**
     * Creates and attaches the adapter. For the category 0 root list, it then shows the cursor
     * from the cloud_file_service cache, so rows appear before the loader finishes.
     */
    protected void setListAdapter() {
        initListAdapter();
        mListView.setAdapter(mCursorAdapter);
        // Row action buttons carry their adapter position in the view tag. A tap enters edit mode
        // with that row and reports whether the row is a directory; the position is range-checked
        // before the row is read.
        mCursorAdapter.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAction(view);
                int pos = (Integer) view.getTag();
                if (pos >= 0 && pos < mCursorAdapter.getCount()) {
                    CloudFile file = mCursorAdapter.getItem(pos).getModel();
                    if (file.isDir == 1) {
                        StatisticsReporter.report("list_multiple_click_dir");
                    } else {
                        StatisticsReporter.report("list_multiple_click");
                    }
                }
            }
        });
        if (mCategory == 0 && isRootDir() && showRootListFromCache()) {
            CloudFileCacheService cloudFileCacheService = (CloudFileCacheService) getService("cloud_file_service");
            if (cloudFileCacheService != null) {
                mRootCache = cloudFileCacheService.getRootCache();
            }
            if (mRootCache != null) {
                refreshAdapter(mRootCache);
            }
        }
        mListView.setOnPreLoadCallback(this);
    }

    protected boolean showRootListFromCache() {
        return true;
    }

    /**
     * Does nothing while the list is already in multiple-choice mode, so an action tap does not
     * re-enter edit mode.
     */
    public void showAction(View view) {
        int pos = (Integer) view.getTag();
        if (mListView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
            return;
        }
        showEditModeView(pos);
    }

    /**
     * Reads the category and search flag from the arguments. A directory path in the activity
     * intent then overrides any directory argument, and the history becomes just the root so that
     * back returns there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // FileDiffHelper state is reset when the stored app version differs from the installed one
        // (see isNeedReset).
        boolean needReset = isNeedReset(getActivity());
        if (needReset) {
            FileDiffHelper.reset();
        }
        mPresenter = new JaldevelFilePresenter(this);
        int category = 0;
        if (arguments != null) {
            category = arguments.getInt(CATEGORY_EXTRA, 0);
            isFromSearch = arguments.getBoolean(SEARCH_RESULT_EXTRA, false);
            if (arguments.containsKey(EXTRA_DIRECTORY)) {
                mCurrentDir = (CloudFile) arguments.getParcelable(EXTRA_DIRECTORY);
            }
        }
        if (getActivity().getIntent() != null
                && !TextUtils.isEmpty(getActivity().getIntent().getStringExtra(EXTRA_DIRECTORY))) {
            String directory = getActivity().getIntent().getStringExtra(EXTRA_DIRECTORY);
            mCurrentDir = new CloudFile(directory);
            historyDir.clear();
            mHistoryListViewPosition.clear();
            historyDir.push(mRoot);
        }
        setCurrentCategory(category);
        StatisticsLog.countWithValue("apigetlist_net_CNNIC",
                NetworkUtils.getNetworkType(BaseApplication.getInstance2()));
        FeatureInitializer.init(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent. This fragment's findViewById searches inside this view.
        mContentView = inflater.inflate(R.layout.fragment_my_jaldevel, null, false);
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initParam();
        initListener();
        updateTitleBar();
    }

    protected void refreshAdapterStatus(boolean isAdapterEmpty) {
        refreshAdapterStatus(isAdapterEmpty, false);
    }

    /**
     * Switches between the empty view and the list. For an empty result, the default folder text
     * and drawable are chosen, then replaced by the search text or by category-specific values;
     * for example, category 2 uses setAudioEmptyView. Only category 0 adds the upload and refresh
     * buttons. In edit mode the selected count is refreshed either way.
     */
    protected void refreshAdapterStatus(boolean isAdapterEmpty, boolean isSearch) {

        if (isAdapterEmpty) {
            if (mEmptyView != null) {
                this.mEmptyText = R.string.folder_empty;
                this.mEmptyDrawable = R.drawable.empty_folder;
                if (isSearch) {
                    this.mEmptyText = R.string.folder_empty_for_search;
                }
                switch (mCategory) {
                    case 2:
                        setAudioEmptyView();
                        break;
                    case 1:
                        setVedioEmptyView();
                        break;
                    case 4:
                        setDocEmptyView();
                        break;
                    case 5:
                        setAppEmptyView();
                        break;
                    case 7:
                        setBtEmptyView();
                        break;
                    case 6:
                        setOtherEmptyView();
                        break;
                    default:
                        break;
                }
                mEmptyView.setLoadNoData(getContext().getString(mEmptyText), mEmptyDrawable);
                if (mCategory == 0) {
                    mEmptyView.setUploadText(R.string.upload_text);
                    mEmptyView.setUploadVisibility(View.VISIBLE);
                    mEmptyView.setRefreshVisibility(View.VISIBLE);
                }
            }
            NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
            networkChecker.isNetworkAvailable();

            mListView.setVisibility(View.GONE);

        } else {
            mEmptyView.setVisibility(View.GONE);
            mEmptyView.resetLottieDrawable();
            mListView.setVisibility(View.VISIBLE);
            // Scrolls to the top only for the first non-empty result after a directory was
            // entered.
            if (mIsEnterDir) {
                mIsEnterDir = false;

                setTop();
            }
        }
        if (!isViewMode) {
            mTitleBar.setSelectedCount(selectedItems.size(), getOperableCount());
            updateConfirmBtnNum();
        }
    }

    private void setTop() {
        if (mCursorAdapter.getCount() > 0) {
            mListView.setSelection(0);
        }
    }

    public void setAudioEmptyView() {
        this.mEmptyText = R.string.audio_empty;
        this.mEmptyDrawable = R.drawable.empty_audio;
    }

    public void setVedioEmptyView() {
        this.mEmptyText = R.string.vedio_empty;
        this.mEmptyDrawable = R.drawable.empty_video;
    }

    public void setDocEmptyView() {
        this.mEmptyText = R.string.doc_empty;
        this.mEmptyDrawable = R.drawable.empty_doc;
    }

    public void setAppEmptyView() {
        this.mEmptyText = R.string.app_empty;
        this.mEmptyDrawable = R.drawable.empty_app;
    }

    public void setBtEmptyView() {
        this.mEmptyText = 2132280248;
        this.mEmptyDrawable = R.drawable.empty_bt;
    }

    public void setOtherEmptyView() {
        this.mEmptyText = 2132280248;
        this.mEmptyDrawable = R.drawable.empty_other;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mListView != null) {
            mListView.resetScrollState();
            mListView.onRefreshComplete(true);
        }
    }

    @Override
    public void onDestroy() {
        destroyLoaderAndCursor();
        GlideImageLoader.getInstance().clearMemoryCache();
        super.onDestroy();
    }

    /**
     * Destroys the loader of the current view. Callers run it before mCurrentDir changes so that
     * the old loader id is used.
     */
    protected void destroyLoaderAndCursor() {
        // Loader id: the category for plain category lists, otherwise the hash of the lower-cased directory path
        int type = ((mCategory > 0) && !isCategoryWithDir) ? mCategory
                : mCurrentDir.getFilePath().toLowerCase(Locale.getDefault()).hashCode();
        LoaderManager.getInstance(this).destroyLoader(type);
    }

    /**
     * In browse mode this opens the tapped row; in edit mode it toggles the row if enabled. The
     * header count is subtracted first. The adapter may arrive wrapped in a HeaderViewListAdapter,
     * so both shapes are unwrapped to reach the cursor.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        int posWithoutHeader = position - mListView.getHeaderViewsCount();
        if (isViewMode) {
            // Drops clicks that arrive within ITEM_CLICK_INTERVAL of the last handled one.
            long current = System.currentTimeMillis();
            if (current - mLastItemClickTime < ITEM_CLICK_INTERVAL) {
                return;
            }
            mLastItemClickTime = current;
            ModelCursor<CloudFile> envelope = null;
            Adapter adapter = parent.getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                ListAdapter listAdapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                if (listAdapter instanceof MyJaldevelAdapter) {
                    envelope = ((MyJaldevelAdapter) listAdapter).getCursor();
                }
            } else if (adapter instanceof MyJaldevelAdapter) {
                envelope = ((MyJaldevelAdapter) adapter).getCursor();
            }
            if (envelope == null) {
                String message = "onItemClick item is null ,posWithoutHeader:"
                        + posWithoutHeader;
                return;
            }
            // Moves the cursor to the row before viewItem reads its columns.
            envelope.moveToPosition(posWithoutHeader);
            viewItem(envelope, posWithoutHeader);
        } else {
            if (!mCursorAdapter.isEnabled(posWithoutHeader)) {
                return;
            }
            selectItem(posWithoutHeader);
        }
    }

    /**
     * A long press always consumes the event. In browse mode it enters edit mode with the pressed
     * row selected.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
        if (!isViewMode) {
            return true;
        }
        int pos = position - mListView.getHeaderViewsCount();
        showEditModeView(pos);
        return true;
    }

    long mLastItemClickTime = 0;

    @Override
    public boolean onBackKeyPressed() {

        return back();
    }

    /**
     * Puts the list into multiple-choice mode with the edit buttons disabled until something is
     * selected.
     */
    protected void changeListToEditMode() {

        StatisticsLogForMutilFields.getInstance()
                .reportEvent("Jaldevel_Btn_Mutil_Selected_Click");
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setEditButtonsEnable(false);
        mBottomEmptyView.setVisibility(View.GONE);
        isViewMode = false;
        onViewModeChanged(false);
        setEditModeTitle();
    }

    /**
     * Enters edit mode. It stops any running pull refresh and disables pulling, hides the main
     * tabs, then checks the row at pos when pos >= 0. selectedItems keeps the adapter position,
     * while the list view is checked at pos plus the header count; for example, pos 2 with one
     * header checks list row 3. The listener receives pos, which may be -1.
     */
    public void showEditModeView(int pos) {

        mListView.setIsRefreshable(false);

        if (mListView.isRefreshing()) {
            mListView.onRefreshComplete(false);
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            DriveContext.showMainActivityTabs(activity, false);
        }

        changeListToEditMode();

        if (pos >= 0) {
            setEditModeTitle();
            int wrappedPos = pos + mListView.getHeaderViewsCount();
            if (checkItemCanSelectWithTips(wrappedPos)) {
                mListView.setCurrentItemChecked(wrappedPos);
                if (!selectedItems.contains(pos)) {
                    selectedItems.add(pos);
                }
            }
        }
        if (!selectedItems.isEmpty()) {
            setEditButtonsEnable(true);
        }
        mTitleBar.enterEditMode();
        mTitleBar.setSelectedCount(selectedItems.size(), getOperableCount());
        updateConfirmBtnNum();
        if (mEditModeListener != null) {
            mEditModeListener.onSelectedCountChanged(pos);
        }
    }

    /**
     * Falls back to the application instance when the fragment is not attached.
     */
    private Context getApplicationContext() {
        Activity activity = getActivity();
        if (activity == null) {

            return BaseApplication.getInstance2();
        }
        return activity.getApplicationContext();
    }

    /**
     * Jumps back to an ancestor in the history. It pops until the current directory equals file or
     * the root, restoring the scroll position of the level reached. This loop compares with
     * equals, unlike isRootDir.
     */
    protected void openDir(CloudFile file) {
        mListView.setVisibility(View.GONE);
        if (mCursorAdapter.getCount() > 0) {
            mListView.setSelection(0);
        }
        mIsEnterDir = true;
        destroyLoaderAndCursor();
        while (!mCurrentDir.equals(file) && !mCurrentDir.equals(mRoot)) {
            mCurrentDir = historyDir.pop();
            popHistoryPosition();
        }
        showDirFile(mCurrentDir);
        updateTitleBar();
    }

    /**
     * Reports an open event for every non-empty path, plus a second event with the category and
     * the lower-cased extension for categories 2 and 4.
     */
    public void countPreview(int category, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        StatisticsLogForMutilFields.getInstance()
                .reportEvent(isViewMode ? "open_file" : "multiple_choice_open_file");
        if (category == 2 || category == 4) {
            StatisticsLogForMutilFields.getInstance()
                    .reportEvent(
                            isViewMode ? "open_file"
                                    : "multiple_choice_open_file",
                            String.valueOf(category),
                            PathUtils.getFileExtension(filePath).toLowerCase());
        }
    }

    /**
     * Hook for subclasses to fill the loader bundle themselves. Returning true skips the default
     * URI choice in showDirFile.
     */
    protected boolean initUriInBundle(Bundle bundle, String bduss, CloudFile file) {
        return false;
    }


    /**
     * Starts loading file. It shows the loading state unless cached root rows are on screen, and
     * falls back to root for a null or empty path. The loader id is picked the same way as in
     * destroyLoaderAndCursor.
     */
    protected void showDirFile(CloudFile file) {

        if (mRootCache == null && needShowLoading()) {
            mListView.setVisibility(View.GONE);
            if (mEmptyView != null) {
                mEmptyView.setLoading(R.string.loading);
            }
        }

        // The account value is passed as bduss into every URI built below.
        String bduss = Account.instance.getSecretKey();
        if (file == null || TextUtils.isEmpty(file.getFilePath())) {
            file = mRoot;
        }
        int type = ((mCategory > 0) && !isCategoryWithDir) ? mCategory
                : file.getFilePath().toLowerCase(Locale.getDefault()).hashCode();

        // A fresh bundle on each call, so no query parts from the previous load carry over.
        mLoadBundle = new Bundle();
        if (!initUriInBundle(mLoadBundle, bduss, file)) {
            // Picks the URI in this order: a category list, then a search, then the directory
            // listing. A search uses one search URI once the diff has finished and a different one
            // before that.
            if ((mCategory > 0) && !isCategoryWithDir && !isFromSearch) {
                mLoadBundle.putParcelable(EXTRA_URI,
                        CloudFileContract.FilesContract
                                .getCategoryFilesUri(mCategory, bduss));

            } else if (isFromSearch) {
                if (FileDiffHelper.isDiffFinished()) {
                    mLoadBundle.putParcelable(EXTRA_URI, CloudFileContract.SearchFilesContract
                            .getSearchFilesUri(Account.instance.getSecretKey()));

                } else {
                    mLoadBundle.putParcelable(EXTRA_URI,
                            CloudFileContract.SearchFilesContract
                                    .getSearchUri(Account.instance.getSecretKey()));

                }
            } else {
                // The directory URI is built from the path with the separator appended only if it
                // is missing.
                String path = file.getFilePath();
                if (!path.endsWith(PathUtils.FILE_SEPARATOR)) {
                    path = path + PathUtils.FILE_SEPARATOR;
                }
                mLoadBundle.putParcelable(EXTRA_URI,
                        CloudFileContract.FilesContract.getDirectoryFilesListUri(path,
                                bduss));
            }
        }


        mUri = mLoadBundle.getParcelable(EXTRA_URI);
        // Without a URI there is nothing to show, so the hosting activity is finished.
        if (mUri == null) {

            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        // No loader starts for a search with an empty query after the diff has finished.
        // initLoader reuses an existing loader with the same id, so returning to a view whose
        // loader was not destroyed gets that loader's data.
        if (isFromSearch) {
            if (TextUtils.isEmpty(queryString()) && FileDiffHelper.isDiffFinished()) {

            } else if (!isDetached() && getFragmentManager() != null) {
                LoaderManager.getInstance(this).initLoader(type, mLoadBundle, this);
            }
        } else {
            if (!isDetached() && getFragmentManager() != null) {
                LoaderManager.getInstance(this).initLoader(type, mLoadBundle, this);
            }
        }

        // Marks both sides unfinished, so the empty view waits for this load.
        mIsServerLoadFinish = false;
        mIsLocalLoadFinish = false;

        // When the diff has finished, a diff request is sent unless a full list was asked for
        // through setIsNeedList. Otherwise the directory is loaded and the flag is consumed.
        boolean isDiffFinished = isDiffFinish(file);
        if (isDiffFinished && !mIsNeedList) {
            mPresenter.diffDirectory(true);
        } else {
            mIsNeedList = false;
            mPresenter.loadDirectory(isDiffFinished);
        }
    }

    protected String queryString() {
        return null;
    }

    private boolean isDiffFinish(CloudFile currentFile) {
        return FileDiffHelper.isDiffFinished();
    }

    protected void setIsNeedList(boolean isNeedList) {
        this.mIsNeedList = isNeedList;
    }



    /**
     * Page name passed to the image previewer as fromPage.
     */
    protected String currentPage() {
        return "file_list";
    }

    /**
     * Swaps in the new cursor and marks the local side done. An empty cursor shows the empty view
     * only if the presenter side already finished; otherwise the loading state stays until
     * onGetDirectoryFinished or onDiffFinished. A non-empty cursor shows the list immediately.
     */
    protected void refreshAdapter(Cursor cursor) {
        mCursorAdapter.swapCursor(cursor);

        int count = cursor == null ? 0 : cursor.getCount();
        mIsLocalLoadFinish = true;
        if (count == 0) {
            if (mIsServerLoadFinish) {
                refreshAdapterStatus(true);
            }
        } else {
            refreshAdapterStatus(false);
        }
    }

    /**
     * Builds a database cursor loader from the bundle. It uses the URI, the optional projection
     * (default CloudFileContract.Query.PROJECTION), selection and arguments, sorts by mSort and
     * maps rows with CloudFile.FACTORY. The 400 ms throttle sets the minimum delay between reloads
     * caused by content changes.
     */
    @Override
    public Loader<ModelCursor<CloudFile>> onCreateLoader(int id, Bundle args) {
        Uri uri = args.getParcelable(EXTRA_URI);
        String uriString = "onCreateLoader baseImagePreviewBeanLoader uri:" + uri
                + ", mSort :" + mSort;
        String[] projection = args.getStringArray(EXTRA_PROJECTION);
        String selection = args.getString(EXTRA_SELECTION);
        String[] selectionArgs = args.getStringArray(EXTRA_SELECTION_ARGS);

        if (null == projection) {
            projection = CloudFileContract.Query.PROJECTION;
        }

        String selectionMessage = "onCreateLoader baseImagePreviewBeanLoader selection:" + selection;
        AsyncTaskLoader loader = new DbCursorLoader<>(getApplicationContext(),
                uri, projection, selection, selectionArgs,
                mSort, CloudFile.FACTORY);
        loader.setUpdateThrottle(400);
        return loader;
    }

    /**
     * Applies a result only while its loader id still matches the current view: the category for
     * plain category lists, otherwise the hash of the lower-cased current path. For example, at
     * root in category 0 only "/".hashCode(), which is 47, is accepted. Results from other loaders
     * are skipped, but the pre and post hooks still run.
     */
    @Override
    public void onLoadFinished(Loader<ModelCursor<CloudFile>> loader,
                               ModelCursor<CloudFile> data) {
        int type = loader.getId();
        String messageType = "onLoadFinished " + type;
        int count = (data == null) ? 0 : data.getCount();

        String messageCount = "count " + count;

        onPreSetCursorAdapter(data);

        if (getCurrentCategory() > 0) {
            if ((type == getCurrentCategory()) && !isCategoryWithDir) {
                refreshAdapter(data);
                updateSelectModeOnDataChange(count);
            } else if (type == mCurrentDir.getFilePath().toLowerCase(Locale.getDefault()).hashCode()) {
                refreshAdapter(data);
                updateSelectModeOnDataChange(count);
            }
        } else if (type == mCurrentDir.getFilePath().toLowerCase(Locale.getDefault()).hashCode()) {
            refreshAdapter(data);
            updateSelectModeOnDataChange(count);

            // Once real root data is shown, the cached root cursor is no longer needed.
            cleanRootCache();
        }

        onPostSetCursorAdapter();


        // Restores the scroll position saved when this level was left, at most once.
        if (mListViewPosition != null) {
            mListView.setSelectionFromTop(mListViewPosition.first, mListViewPosition.second);
            mListViewPosition = null;
        }
    }

    protected void onPreSetCursorAdapter(ModelCursor<CloudFile> data) {
    }

    protected void onPostSetCursorAdapter() {
    }

    /**
     * Keeps the selection valid after new data arrives in edit mode. An empty result leaves edit
     * mode, and with select-all active every enabled row is selected again. Otherwise positions
     * past the new end are dropped; for example, {1, 5} with 4 rows becomes {1}.
     */
    protected void updateSelectModeOnDataChange(int cursorLength) {
        if (!isViewMode()) {
            if (cursorLength == 0) {
                cancelEditMode();
            } else {
                if (mIsAllSelected) {
                    selectedItems.clear();
                    setAllItemChecked();
                    selectSupportItem();
                } else {
                    Iterator<Integer> iterator = selectedItems.iterator();
                    while (iterator.hasNext()) {
                        Integer index = iterator.next();
                        String message = "pos " + index;
                        if (index >= cursorLength) {
                            iterator.remove();
                        }
                    }
                }
                updateEditView();
            }
        }
    }

    /**
     * Detaches the cursor when the loader is reset.
     */
    @Override
    public void onLoaderReset(Loader<ModelCursor<CloudFile>> loader) {
        mCursorAdapter.changeCursor(null);
    }

    /**
     * The presenter side is done. The empty state is decided here only if the local cursor has
     * already arrived; otherwise refreshAdapter decides it.
     */
    @Override
    public void onGetDirectoryFinished() {
        mIsServerLoadFinish = true;
        if (mIsLocalLoadFinish) {
            String message = "refreshAdapterStatus from list finish:" + mCursorAdapter.isEmpty();
            refreshAdapterStatus(mCursorAdapter.isEmpty());
        }
    }

    /**
     * Same completion handling as onGetDirectoryFinished, skipped while the activity is finishing.
     * An errorNo of 1 also ends the pull-to-refresh indicator with true.
     */
    @Override
    public void onDiffFinished(int errorNo, Bundle extras) {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mIsServerLoadFinish = true;
        if (mIsLocalLoadFinish) {
            refreshAdapterStatus(mCursorAdapter.isEmpty());
        }
        if (errorNo == 1) {
            setRefreshComplete(true);
        }
    }

    /**
     * Opens the row under the cursor. Column 3 decides whether it is a directory, columns 10 and 9
     * give the name and server path that form the statistics path, and column 14 is the category.
     * Directories are entered. Files go, in this order of checks, to image preview, video
     * playback, the archive viewer, audio playback or the generic opener.
     */
    protected void viewItem(ModelCursor<CloudFile> envelope,
                            int posWithoutHeader) {
        if (!CursorExtKt.isPositionValid(envelope.getWrappedCursor())) {
            return;
        }

        boolean isDir = CloudFileContract.isDirectoryType(envelope.getInt(3));
        String fileName = envelope.getString(10);
        String serverPath = envelope.getString(9);
        String statPath = PathUtils.joinPath(serverPath, fileName);

        int categoryGot = envelope.getInt(14);
        CloudFile bean = envelope.getModel();
        if (isDir) {
            enterDirectory(bean);
        } else {
            countPreview(categoryGot, statPath);

            if (FileType.isImage(fileName)) {
                viewImage(posWithoutHeader, bean.getSize());

            } else if (categoryGot == 1 || FileType.isVideo(fileName)) {
                // playMediaFile takes 0 for video and 1 for audio; these are separate from the
                // row's category numbers.
                playMediaFile(0, bean, serverPath, statPath);

            } else if(FileType.isZipOrRarFile(fileName)) {
                FragmentActivity activity = getActivity();
                if (activity != null && !activity.isDestroyed()) {
                    DriveContext.openUnzipActivity(activity, bean, serverPath);
                }

            } else {
                if (categoryGot == 2 || FileType.isMusic(fileName)) {
                    playMediaFile(1, bean, serverPath, statPath);
                } else {
                    DriveContext.openFile(getActivity(), this, bean, "file_form_netdisk");
                }
            }
        }
    }

    /**
     * Opens the image previewer over the current URI at pos. For a search after the diff has
     * finished, the order gets " LIMIT 300" appended and the selection becomes queryString().
     * Otherwise the selection is empty.
     */
    protected void viewImage(int pos, long fileSize) {
        StatisticsLogForMutilFields.getInstance().reportEvent("open_image_file", "0");
        String[] projection = CloudFileContract.Query.PROJECTION;
        String order = this.mSort;
        String selection ="";
        if (isFromSearch && FileDiffHelper.isDiffFinished()) {
            order = this.mSort + " LIMIT 300";
            selection = queryString();
        }
        PreviewBeanLoaderParams params = new PreviewBeanLoaderParams(mUri, projection, selection, null, order, pos, 4);
        params.fromPage = currentPage();

        DriveContext.openImagePreviewActivity1(getActivity(), params, null, null);

    }

    /**
     * Starts playback over the current listing, filtered to media suffixes on server_path.
     * categoryGot 1 uses music suffixes and any other value uses video suffixes. An existing
     * selection S becomes (S) AND (suffix filter). Audio keeps mSort; video is always ordered by
     * name ascending.
     */
    protected void playMediaFile(int categoryGot, CloudFile result, String serverPath, String statPath) {
        Uri uri = mLoadBundle.getParcelable(EXTRA_URI);
        String[] projection = mLoadBundle.getStringArray(EXTRA_PROJECTION);
        String selection = mLoadBundle.getString(EXTRA_SELECTION);
        String[] selectionArgs = mLoadBundle.getStringArray(EXTRA_SELECTION_ARGS);

        if (null == projection) {
            projection = CloudFileContract.Query.PROJECTION;
        }
        String[] suffixs = null;
        if (categoryGot == 1) {
            suffixs = FileType.MUSIC_SUFFIX;
        } else {
            suffixs = FileType.VIDEO_SUFFIX;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(FileType.getFileSelection("server_path", suffixs));

        if (!TextUtils.isEmpty(selection)) {
            selection = "(" + selection + ") AND (" + builder.toString() + ")";
        } else {
            selection = builder.toString();
        }

        if (categoryGot == 1) {
            if (getCurrentCategory() == 2) {
                StatisticsLogForMutilFields.getInstance()
                        .reportEvent("visit_audio_from_category_list_count");
            } else {
                StatisticsLogForMutilFields.getInstance()
                        .reportEvent("visit_audio_from_common_cloudfile_list_count");
            }

            DriveContext.playMediaFile(1, uri, projection, selection,
                    selectionArgs, mSort, result, serverPath);

        } else {
            StatisticsLog.countByPath(statPath);

            String message = "video RF_DBG 01 start Activity :"
                    + result.getFilePath();

            if (getCurrentCategory() == 1) {
                StatisticsLogForMutilFields.getInstance()
                        .reportEvent("visit_video_from_category_list_count");
            } else {
                StatisticsLogForMutilFields.getInstance()
                        .reportEvent("visit_video_from_common_cloudfile_list_count");
            }

            DriveContext.playMediaFile(0, uri, projection, selection,
                    selectionArgs, CloudFileContract.FilesContract.ORDER_NAME_ASC,
                    result, serverPath);
        }
    }


    /**
     * Performs the reload armed by switchCategory, but only when no directory is open below the
     * top level. The flag is cleared either way.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needRefreshAfterCancelOptions) {
            if (historyDir.size() == 0) {
                showDirFile(mCurrentDir);
            }
            needRefreshAfterCancelOptions = false;
        }
    }

    public int getSelectedSectionCount() {

        return 0;
    }

    /**
     * Returns null instead of throwing when the cursor row is out of range or too large to read.
     */
    @Override
    public CloudFile getItem(int position) {
        try {
            ModelCursor<CloudFile> modelCursor = (ModelCursor<CloudFile>) mCursorAdapter.getItem(position);

            return modelCursor != null ? modelCursor.getModel() : null;
        } catch (CursorIndexOutOfBoundsException m) {
            return null;
        } catch (SQLiteBlobTooBigException m) {
            return null;
        }
    }

    /**
     * Reads the sort order used by the loader, the image previewer and audio playback.
     */
    protected void setSortType() {
        CloudFileSortHelper cloudFileSortHelper = new CloudFileSortHelper();
        mSort = cloudFileSortHelper.getSortOrder();
    }

    protected void initListAdapter() {
        mCursorAdapter = new MyJaldevelAdapter(this, mListView);
    }

    /**
     * True only when a stored "apk_version" exists and differs from the installed version name.
     * With no stored value it returns false.
     */
    public static boolean isNeedReset(Context context) {
        String versionCode = ConfigManager2.getInstance().getString("apk_version");
        if (ConfigManager2.getInstance().contains("apk_version") && !versionCode.equals(
                ApkInstallUtils.getVersionName(context))) {
            return true;
        }
        return false;
    }

    /**
     * Captures the first visible position and its view's top offset, the pair that
     * setSelectionFromTop needs. The offset is 0 when the list has no children.
     */
    protected Pair<Integer, Integer> getListViewPosition() {
        int position = mListView.getFirstVisiblePosition();
        View firstVisibleItem = mListView.getChildAt(0);
        int top = 0;
        if (firstVisibleItem != null) {
            top = firstVisibleItem.getTop();
        }
        return new Pair<>(position, top);
    }

    protected void pushHistoryListViewPosition() {
        mHistoryListViewPosition.push(getListViewPosition());
    }

    /**
     * Leaves mListViewPosition unchanged when no position is stored.
     */
    protected void popHistoryPosition() {
        if (mHistoryListViewPosition.size() > 0) {
            mListViewPosition = mHistoryListViewPosition.pop();
        }
    }

    /**
     * Collects thumbnail info for the given positions and preloads 96-size thumbnails for them.
     * Null or empty input does nothing. Any exception is caught here and not passed on to the
     * caller.
     */
    private void addPreLoadTask(List<Integer> positions) {
        if (positions == null || positions.size() <= 0) {
            return;
        }
        try {
            List<SimpleFileInfo> pathList = new ArrayList<SimpleFileInfo>();
            for (Integer i : positions) {
                SimpleFileInfo simpleInfo = getPreLoadPath(mListView.getAdapter(), i, 3);
                if (simpleInfo != null && !TextUtils.isEmpty(simpleInfo.mPath)) {
                    pathList.add(simpleInfo);
                    String message = "add preload : " + simpleInfo.mPath;
                }
            }
            GlideImageLoader.getInstance().preloadThumbnails(this, pathList, ThumbnailSizeType.THUMBNAIL_SIZE_96);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Returns path and md5 only for a non-directory CloudFile row whose category equals the one
     * requested (addPreLoadTask passes 3). Any other row yields null.
     */
    protected SimpleFileInfo getPreLoadPath(ListAdapter adapter, int position, int category) {
        CloudFile file = null;
        Object item = adapter.getItem(position);
        if (item instanceof ModelCursor) {
            ModelCursor mCursor = (ModelCursor) item;
            Object model = mCursor.getModel();
            if (model instanceof CloudFile) {
                file = (CloudFile) model;
            }
        }
        if (file == null) {
            return null;
        }
        if (file.isDir == 0 && file.category == category) {
            return new SimpleFileInfo(file.path, file.md5);
        }
        return null;
    }

    @Override
    public String getCurrentPath() {
        return mCurrentDir.getFilePath();
    }

    @Override
    public int getPreLoadSize() {

        return PRELOAD_SIZE;
    }

    /**
     * Called by the preload scroll listener with the positions to prepare.
     */
    @Override
    public void onPreLoad(List<Integer> preloadItems) {
        addPreLoadTask(preloadItems);
    }
}
