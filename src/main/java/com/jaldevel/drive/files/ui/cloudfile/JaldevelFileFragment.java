/*
 * Displays one cloud directory as a list with a stack of header views. It adds a floating sort
 * indicator, a delayed "database upgrading" hint, row and video preloading, and a share-notice tip
 * bar. Directory changes flow through showDirFile, the loader callbacks, onLoadFinished and then
 * onDataLoadFinish, which stops the page-duration monitor. A Handler created in onViewCreated and
 * cleared in onDestroyView carries two message types: one shows the upgrade hint after a delay,
 * the other switches fast scroll off after scrolling settles. positionOfSortIndicator is
 * recomputed whenever headers or directories change, and onScroll reads it to decide whether the
 * floating sort indicator shows.
 */
package com.jaldevel.drive.files.ui.cloudfile;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.loader.content.Loader;

import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.R;
import com.jaldevel.drive.base.imageloader.SimpleFileInfo;
import com.jaldevel.drive.business.ICheckViewShow;
import com.jaldevel.drive.business.widget.MainScrollStateListener;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.files.util.FileSaveUtils;
import com.jaldevel.drive.files.ui.base.FileSortConfig;
import com.jaldevel.drive.files.ui.cloudfile.extension.CloudFileExtension;
import com.jaldevel.drive.files.ui.cloudfile.header.CloudFileHeaderExtension;
import com.jaldevel.drive.files.ui.cloudfile.header.CloudFileHeaderItem;
import com.jaldevel.drive.files.ui.cloudfile.header.JaldevelHeaderView;
import com.jaldevel.drive.files.ui.cloudfile.header.EmptyGuideHeaderView;
import com.jaldevel.drive.files.ui.cloudfile.header.ListHeaderView;
import com.jaldevel.drive.files.ui.cloudfile.header.SearchHeaderView;
import com.jaldevel.drive.files.ui.cloudfile.header.ShortcutHeaderView;
import com.jaldevel.drive.files.ui.cloudfile.view.HeaderSortIndicatorView;
import com.jaldevel.drive.files.ui.cloudfile.view.SortIndicatorView;
import com.jaldevel.drive.kernel.android.util.file.FileNameUtils;
import com.jaldevel.drive.kernel.architecture.config.AppConfig;
import com.jaldevel.drive.kernel.architecture.db.cursor.CloudFileCursor;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.ui.cloudfile.view.ISecondPwdHeadView;
import com.jaldevel.drive.ui.share.ShareHelper;
import com.jaldevel.drive.ui.widget.titlebar.TitleBar;
import com.jaldevel.drive.util.IRefreshable;
import com.torsavio.united.clientmonitor.core.ViewPageMonitor;
import com.torsavio.united.widget.ViewVisibilityUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import rubik.generate.context.jaldevel_com_jaldevel_drive_sharelink.SharelinkContext;
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

/**
 * The fragment is its own Handler.Callback and list scroll listener, so handleMessage and the two
 * scroll callbacks all run against the same fields.
 */
public class JaldevelFileFragment extends NewBaseFileFragment implements Handler.Callback, AbsListView.OnScrollListener, ICheckViewShow, ISecondPwdHeadView, IRefreshable {
    public static final String TAG = "JaldevelFileFragment";

    protected ConstraintLayout csHeadShareTips;
    protected ImageView imgHeadShareTipsClose;
    protected TextView tvHeadShareTipsToManage;
    protected Button mButtonCopy;
    private View mSceneView;

    private Dialog mUploadDialog;

    /**
     * Starts at Integer.MAX_VALUE so that firstVisibleItem >= positionOfSortIndicator can never
     * hold before the header's real list position has been measured. Until then the floating
     * indicator stays gone.
     */
    private int positionOfSortIndicator = Integer.MAX_VALUE;

    private JaldevelHeaderView mJaldevelHeaderView;
    private SearchHeaderView mSearchHeaderView;
    private SearchHeaderView titleBarSearchView;

    /**
     * When true, onResume or onHiddenChanged(true) calls back() once and then clears the flag.
     */
    private boolean mNeedToRefreshAfterSetAttribute = false;

    /**
     * Paths of directories whose first rows have already been preloaded. Entries are stored with
     * their original case, while loader ids are computed from the lowercased path.
     */
    private final Set<String> mCachedParentPath = new HashSet<>();

    private static final int INIT_DATABASE_UPGRADE_HINT_MSG = 70000;
    private static final int REMOVE_DATABASE_UPGRADE_HINT_MSG = 70001;
    /**
     * Delay of 3000 ms before the upgrade hint is shown. A load that finishes sooner cancels the
     * hint, so it never appears.
     */
    private static final long EXECUTE_TIME_LIMIT = 3 * 1000;
    /**
     * Delay of 900 ms after scrolling goes idle before fast scroll is switched off again.
     */
    private static final long REMOVE_DELAY = 900;

    /**
     * Non-null only between onViewCreated and onDestroyView, so every use checks it for null
     * first.
     */
    private Handler mDatabaseUpgradeHintHandler;

    /**
     * Reset to true on each showDirFile, so onScroll triggers one initial video preload per
     * displayed directory.
     */
    private boolean mFirstPreloadVideo = true;

    protected final CloudFileHeaderExtension mExtension = new CloudFileHeaderExtension(this);

    private EmptyGuideHeaderView guideHeaderView;
    private SortIndicatorView sortIndicator;
    private HeaderSortIndicatorView headerSortIndicator;

    /**
     * The sort type last applied through refreshListBySort. onHiddenChanged compares it with the
     * saved config to detect a sort change made while this fragment was hidden.
     */
    private int currentFileSortType;

    private MainScrollStateListener scrollStateListener;
    private FileSortConfig sortConfig;

    private ViewPageMonitor viewPageMonitor = null;

    private LiveData<Integer> mShareNoticeResult;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Created once per fragment instance and reused across view recreations. start is called
        // on each onCreateView, and onDataLoadFinish stops it.
        if (viewPageMonitor == null) {
            viewPageMonitor = new ViewPageMonitor(BaseApplication.getApp(), "view_page_duration_monitor", getClass().getSimpleName(), null, 10000L);
        }
        viewPageMonitor.start(System.currentTimeMillis());

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        long startTs = System.currentTimeMillis();
        super.onViewCreated(view, savedInstanceState);
        // Called again in onResume, so the guide check runs both on view creation and on every
        // resume.
        DriveContext.showUserGuide(this);

        setFastScrollEnabled(false);
        mListView.setOnScrollListener(this);

        mSceneView = findViewById(R.id.fileSceneTipView);

        DebugLog.i("TabTime", "JaldevelFileFragment onViewCreated:" + (System.currentTimeMillis() - startTs));

        // Uses this fragment's handleMessage as the callback, bound to the looper of the thread
        // that creates the view.
        mDatabaseUpgradeHintHandler = new Handler(this);

        if (getActivity() instanceof MainScrollStateListener) {
            scrollStateListener = (MainScrollStateListener) getActivity();
        }

        // The floating sort indicator is added hidden to the recent_file_tip layout. onScroll
        // shows it only once the in-list sort header has scrolled out of view.
        if (getActivity() != null) {
            ViewGroup sortLayout = (ViewGroup) findViewById(R.id.recent_file_tip);
            sortIndicator = new SortIndicatorView(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sortIndicator.setLayoutParams(lp);
            ViewVisibilityUtils.setGone(sortIndicator);
            sortLayout.addView(sortIndicator);
        }
    }

    /**
     * Removing a header can shift the in-list sort header's position, so the threshold used by
     * onScroll must be recomputed.
     */
    @Override
    public void removeHeaderView(View view) {
        super.removeHeaderView(view);
        refreshSortCardPosition();
    }

    @Override
    public void addHeaderView(View view) {
        super.addHeaderView(view);
        refreshSortCardPosition();
    }

    /**
     * Simulates a tap on the floating indicator. Before onViewCreated it does nothing, because
     * sortIndicator is still null.
     */
    public void callSortAction() {
        if (sortIndicator != null) {
            sortIndicator.performClick();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The dialog reference is cleared only when the dialog was showing; a non-showing dialog
        // keeps its reference.
        if (mUploadDialog != null && mUploadDialog.isShowing()) {
            mUploadDialog.dismiss();
            mUploadDialog = null;
        }

        if (mDatabaseUpgradeHintHandler != null) {
            // Drops any pending hint or fast-scroll message so neither runs against a destroyed
            // view.
            mDatabaseUpgradeHintHandler.removeCallbacksAndMessages(null);
            mDatabaseUpgradeHintHandler = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns true for every message, including codes it does not recognise. The hint text
        // replaces the empty view's text only when the empty view is actually visible.
        switch (msg.what) {
            case INIT_DATABASE_UPGRADE_HINT_MSG:
                DebugLog.d(TAG, "CloudFile Upgrade DBG handle message database upgrade");
                if (mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE) {
                    mEmptyView.setEmptyText(R.string.cloud_file_database_upgrading_hint);
                }
                break;
            case REMOVE_DATABASE_UPGRADE_HINT_MSG:
                setFastScrollEnabled(false);
                break;
        }
        return true;
    }

    @Override
    public Loader<CloudFileCursor<CloudFile>> onCreateLoader(int id, Bundle args) {
        // The finally block schedules the upgrade hint after the superclass builds the loader, and
        // it runs even if that call throws.
        try {
            return super.onCreateLoader(id, args);
        } finally {
            showDatabaseUpgradeHint();
        }
    }

    /**
     * If the preference flag is unset, posts the hint message 3 s ahead. For example, a first load
     * taking 5 s shows the hint at 3 s, while one taking 1 s cancels it in onLoadFinished first.
     */
    private void showDatabaseUpgradeHint() {
        boolean hasUpgraded = AppConfig.getPreferences().getBoolean(
                "key_cloud_file_database_upgraded", false);
        if (hasUpgraded) {
            DebugLog.d(TAG, "CloudFile Upgrade DBG CloudFileDatabase has upgraded!");
            return;
        }

        if (mDatabaseUpgradeHintHandler != null) {
            mDatabaseUpgradeHintHandler.sendEmptyMessageDelayed(
                    INIT_DATABASE_UPGRADE_HINT_MSG, EXECUTE_TIME_LIMIT);
            DebugLog.d(TAG, "CloudFile Upgrade DBG send database upgrade msg delay");
        }
    }

    /**
     * Cancels only the hint message; a pending fast-scroll-off message is left alone.
     */
    private void removeDatabaseUpgradeMsg() {
        DebugLog.d(TAG, "CloudFile Upgrade DBG removeDatabaseUpgradeMsg");
        if (mDatabaseUpgradeHintHandler != null) {
            mDatabaseUpgradeHintHandler.removeMessages(INIT_DATABASE_UPGRADE_HINT_MSG);
        }
    }

    @Override
    public void onLoadFinished(Loader<CloudFileCursor<CloudFile>> loader, CloudFileCursor<CloudFile> cursor) {
        super.onLoadFinished(loader, cursor);
        // The first finished load sets the flag permanently, so later loader creations never
        // schedule the hint again.
        if (!AppConfig.getPreferences().getBoolean("key_cloud_file_database_upgraded", false)) {
            AppConfig.getPreferences().putBoolean("key_cloud_file_database_upgraded", true);
            AppConfig.getPreferences().commit();
        }
        removeDatabaseUpgradeMsg();

        // Preload the first rows once per directory, only for the loader of the current directory
        if (getCurrentCategory() == 0 && cursor != null && !mCachedParentPath.contains(mCurrentDir.getFilePath()) && loader.getId() == mCurrentDir.getFilePath().toLowerCase(Locale.getDefault()).hashCode()) {
            addPreLoadTask(cursor);
        }
        // Runs on every finished load, not only the first. viewPageMonitor is non-null here
        // because onCreateView always creates it.
        onDataLoadFinish();
    }

    protected void onDataLoadFinish() {
        viewPageMonitor.stop(System.currentTimeMillis());
    }

    @Override
    public void onLoaderReset(Loader<CloudFileCursor<CloudFile>> loader) {
        super.onLoaderReset(loader);
        removeDatabaseUpgradeMsg();
    }

    /**
     * Moves the cursor over its first rows so they are loaded ahead of time.
     */
    private void addPreLoadTask(CloudFileCursor<CloudFile> cursor) {
        // Visits at most the first 8 rows: a 20-row cursor touches positions 0 to 7, and a 5-row
        // cursor touches 0 to 4. An empty cursor returns before the path is recorded, so it can be
        // retried later.
        int wholeSize = cursor.getCount();
        if (wholeSize <= 0) {
            return;
        }

        int loadLimit = 8;
        if (loadLimit <= wholeSize) {
            wholeSize = loadLimit;
        }

        for (int i = 0; i < wholeSize; i++) {
            // A failing row is logged and skipped, and the directory is still marked as cached
            // afterwards.
            try {
                cursor.moveToPosition(i);
            } catch (Exception e) {
                DebugLog.e(TAG, e.getMessage(), e);
            }
        }

        mCachedParentPath.add(mCurrentDir.getFilePath());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The activity's listener is notified before any local handling, for every scroll state.
        if (scrollStateListener != null) {
            scrollStateListener.onFileTabScrollStateChange(scrollState);
        }

        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                // do nothing
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                DebugLog.d(TAG, "scroll stop");
                // Together with the touch-scroll branch, this keeps fast scroll on while the user
                // drags and for 900 ms after the list settles. A new drag cancels the pending
                // switch-off.
                if (mDatabaseUpgradeHintHandler != null) {
                    mDatabaseUpgradeHintHandler.sendEmptyMessageDelayed(REMOVE_DATABASE_UPGRADE_HINT_MSG,
                            REMOVE_DELAY);
                }

                // Positions here are list positions that include headers; addVideoPreloadTask
                // converts them to adapter positions.
                if (mCategory == 0 || mCategory == 1) {
                    DebugLog.d("tag_video_preload", "onScrollStateChanged scrollState:" + scrollState);
                    int firstVisiblePosition = view.getFirstVisiblePosition();
                    int lastVisiblePosition = view.getLastVisiblePosition();
                    DebugLog.d("tag_video_preload", "firstVisible:" + firstVisiblePosition + " lastVisible:" + lastVisiblePosition);

                    addVideoPreloadTask(firstVisiblePosition, lastVisiblePosition);
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                // is touching and slide up or down.
                DebugLog.d(TAG, "scroll start");
                if (mDatabaseUpgradeHintHandler != null) {
                    mDatabaseUpgradeHintHandler.removeMessages(REMOVE_DATABASE_UPGRADE_HINT_MSG);
                }
                setFastScrollEnabled(true);
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires once, when the list first shows rows beyond the headers. Because the first visible
        // item is 0, the last visible position is visibleItemCount - 1. With 3 headers and 10
        // visible items, positions 0 to 9 become adapter rows 0 to 6.
        if (mFirstPreloadVideo && firstVisibleItem == 0 && visibleItemCount > mListView.getHeaderViewsCount()) {
            mFirstPreloadVideo = false;

            if (mCategory == 0 || mCategory == 1) {
                addVideoPreloadTask(firstVisibleItem, visibleItemCount - 1);
            }
        }

        if (sortIndicator != null) {
            // The floating copy appears only after scrolling past the in-list sort header, and
            // never in the root directory.
            if (firstVisibleItem >= positionOfSortIndicator && !isRootDir()) {
                ViewVisibilityUtils.setVisible(sortIndicator);
            } else {
                ViewVisibilityUtils.setGone(sortIndicator);
            }
        }
    }

    /**
     * Converts list positions to adapter positions by subtracting the header count, then clamps
     * them to [0, count-1]. With 3 headers, a range of 1 to 12 and 8 rows, begin becomes 0 and end
     * 9 is clamped to 7. An empty adapter makes end -1, which is below begin, so nothing is
     * preloaded.
     */
    private void addVideoPreloadTask(int beginPosition, int endPosition) {
        int headerViewsCount = mListView.getHeaderViewsCount();
        DebugLog.d("tag_video_preload", "1 beginPosition:" + beginPosition + " endPosition:" + endPosition);
        beginPosition -= headerViewsCount;
        if (beginPosition < 0) {
            beginPosition = 0;
        }

        endPosition -= headerViewsCount;
        if (endPosition < 0) {
            endPosition = 0;
        }

        if (endPosition >= mCursorAdapter.getCount()) {
            endPosition = mCursorAdapter.getCount() - 1;
        }

        if (beginPosition > endPosition) {
            return;
        }

        DebugLog.d("tag_video_preload", "2 beginPosition:" + beginPosition + " endPosition:" + endPosition);
        ArrayList<SimpleFileInfo> info = new ArrayList<>();
        for (int i = beginPosition; i <= endPosition && i < mCursorAdapter.getCount(); i++) {
            SimpleFileInfo path = getPreLoadPath(mCursorAdapter, i, 1);
            // Rows without a path are skipped. preloadVideos is still called even if no row
            // qualified.
            if (path != null && !TextUtils.isEmpty(path.mPath)) {
                info.add(path);
            }
        }
        FileSaveUtils.preloadVideos(getContext(), info, null);
    }

    @Override
    protected void initListHeaderView() {
        super.initListHeaderView();

        final ListHeaderView fileTaskHeaderView = new ListHeaderView(getContext(), 2);
        mJaldevelHeaderView = new JaldevelHeaderView(this, mExtension, requireContext(), 3);
        // Two search headers are created: one placed in the list, and one that updateTitleBar puts
        // into the title bar container.
        mSearchHeaderView = new SearchHeaderView(requireContext(), 1, this, getViewLifecycleOwner(),
                false);
        titleBarSearchView = new SearchHeaderView(requireContext(), 1, this,
                getViewLifecycleOwner(), true);
        guideHeaderView = new EmptyGuideHeaderView(requireContext());
        headerSortIndicator = new HeaderSortIndicatorView(7, this);
        mExtension.setHeaders(mSearchHeaderView, fileTaskHeaderView, mJaldevelHeaderView, headerSortIndicator,
                new CloudFileHeaderItem(this, 4), new ShortcutHeaderView(requireContext(), 5),
                guideHeaderView);
    }

    @Override
    protected void showDirFile(CloudFile currentDir) {
        // Root mode needs both the root directory and a category of 0 or less. It is pushed to the
        // header extension, and to the home view model for the home fragment, before the
        // superclass shows the directory.
        final boolean isRootMode = isRootDir() && mCategory <= 0;
        mExtension.setRootMode(isRootMode);
        if (isHomeJaldevelFileFragment) {
            homeFileSwitchViewModel.getRootState().setValue(isRootMode);
        }
        super.showDirFile(currentDir);
        // Reset after super.showDirFile so that the next onScroll for the new directory performs
        // the initial video preload.
        mFirstPreloadVideo = true;

        showFileShareGuideView(currentDir.id);
        if (headerSortIndicator != null) {
            headerSortIndicator.setHeaderVisible(!isRootDir());
        }
    }

    @Override
    protected void initUriInBundle(Bundle args, String query, CloudFile parent) {
        // Appending the separator makes "/docs" and "/docs/" produce the same URI.
        String parentPath = parent.getFilePath();
        if (!parentPath.endsWith(FileNameUtils.PATH_SEPARATOR)) {
            parentPath += FileNameUtils.PATH_SEPARATOR;
        }
        mLoadBundle.putParcelable("com.jaldevel.EXTRA_URI", CloudFileContract.CloudFileUriBuilder.buildUri(parentPath, query));
    }

    @Override
    protected int getLoadId(CloudFile currentDir) {
        // Lowercasing gives paths that differ only in case the same loader id. onLoadFinished
        // compares against this same expression.
        return currentDir.getFilePath().toLowerCase(Locale.getDefault()).hashCode();
    }

    public void showFileShareGuideView(long fsId) {
        // The previous directory's observer is removed first, so only the latest fsId's notice can
        // show or hide the tip.
        if (mShareNoticeResult != null) {
            mShareNoticeResult.removeObservers(this);
            mShareNoticeResult = null;
        }
        initShareHeadTip();
        Activity activity = getActivity();
        // Does nothing when the activity's layout lacks the tip views, because initShareHeadTip
        // then leaves csHeadShareTips null.
        if (activity != null && csHeadShareTips != null) {
            ViewVisibilityUtils.setGone(csHeadShareTips);

            LiveData<Integer> result = SharelinkContext.observeShareFileNotice(this, fsId);
            mShareNoticeResult = result;
            Integer disableType = SharelinkContext.noticeTypeDisable();

            if (result != null && disableType != null) {
                result.observe(this, status -> {
                    // The tip shows only for a non-null status that differs from the disable type,
                    // and never at root. Click handlers are rebound on each emission and capture
                    // this call's fsId and activity.
                    if (status != null && disableType.intValue() != status.intValue() && !isRootDir()) {
                        tvHeadShareTipsToManage.setOnClickListener(v -> {
                            SharelinkContext.startActivitySharelinkList(activity, fsId);
                            StatisticsLogger.logEvent("click_enter_share_manage_file_list");
                        });

                        imgHeadShareTipsClose.setOnClickListener(v -> {
                            SharelinkContext.disableShareFileNotice(activity, fsId);
                            ViewVisibilityUtils.setGone(csHeadShareTips);
                        });

                        ViewVisibilityUtils.setVisible(csHeadShareTips);
                    } else {
                        ViewVisibilityUtils.setGone(csHeadShareTips);
                    }
                });
            } else {
                // With no LiveData or no disable type, the tip stays hidden for this directory.
                ViewVisibilityUtils.setGone(csHeadShareTips);
            }
        }
    }

    @Override
    public void refreshListBySort(int sortType) {
        super.refreshListBySort(sortType);
        // The type is stored after super so that both sort indicator labels reflect the newly
        // applied sort.
        this.currentFileSortType = sortType;
        refreshSortCardText();
    }

    @Override
    protected void enterDir(CloudFile file) {
        super.enterDir(file);
        // Entering a directory can change which headers exist, so the sort header position is
        // measured again.
        refreshSortCardPosition();
    }

    /**
     * Whether the card package entry is enabled in the folder settings.
     */
    public boolean isShowCardPackage() {
        return AppConfig.getPreferences().getBoolean("key_folders_setting_show_card_package", false);
    }

    @Override
    public void onRightButtonClicked(View v) {
        // Persists that the share-directory guide was shown, then hides it in the title bar.
        AppConfig.getPreferences().putBoolean("key_share_directory_guide_info_shown", true);
        AppConfig.getPreferences().commit();
        mTitleBar.setGuideVisible(false);
    }

    @Override
    protected void setEditButtonsEnable(boolean enable) {
        super.setEditButtonsEnable(enable);

        if (mButtonCopy != null) {
            mButtonCopy.setEnabled(enable);
        }
    }

    @Override
    public void onResume() {
        long startTs = System.currentTimeMillis();
        super.onResume();
        // Headers are refreshed on resume only in the root directory, where the root-only header
        // elements live.
        if (isRootDir()) {
            refreshListHeaderView();
        }

        if (mNeedToRefreshAfterSetAttribute) {
            back();
            mNeedToRefreshAfterSetAttribute = false;
        }

        if (mListView != null && !mListView.isFocused()) {
            mListView.requestFocus();
        }

        if (mJaldevelHeaderView != null) {
            mJaldevelHeaderView.refresh();
        }

        DriveContext.showUserGuide(this);
        DebugLog.i("TabTime", "JaldevelFileFragment onResume:" + (System.currentTimeMillis() - startTs));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DebugLog.d(TAG, "onHiddenChanged hidden:" + hidden);
        if (mSearchHeaderView != null) {
            // The list search header is told about visibility changes before the hidden-dependent
            // work below.
            mSearchHeaderView.onHiddenChanged(hidden);
        }
        if (hidden) {
            if (mNeedToRefreshAfterSetAttribute) {
                back();
                mNeedToRefreshAfterSetAttribute = false;
            }
        } else {
            // When shown again, the saved sort type is read; the list is re-sorted only if it
            // differs from the type last applied here. The config object is created lazily, once.
            if (sortConfig == null) {
                sortConfig = new FileSortConfig();
            }
            int sortType = sortConfig.getSortType();
            if (sortType != currentFileSortType) {
                refreshListBySort(sortType);
            }
        }

        updateTitleBar();
    }

    @Override
    public boolean canRefresh() {
        // canRefresh, isRefreshing and triggerRefresh all delegate to the list and return false
        // while there is no list view.
        return mListView != null && mListView.canRefresh();
    }

    @Override
    public boolean isRefreshing() {
        return mListView != null && mListView.isRefreshing();
    }

    @Override
    public boolean triggerRefresh() {
        return mListView != null && mListView.triggerRefresh();
    }

    @Override
    protected void playMediaFile(int index, CloudFile file, String playUrl, String referer) {
        super.playMediaFile(index, file, playUrl, referer);
        if (index != 0) {
            return;
        }
        switch (file.category) {
            default:
                break;
        }

    }

    public void initTitleBar() {
        initTitleBarListener();
    }

    @Override
    public void updateTitleBar() {
        super.updateTitleBar();
        // Returns early without a title bar or while hidden. The cast below assumes mTitleBar is a
        // TitleBar.
        if (mTitleBar == null) {
            return;
        }

        if (isHidden) {
            return;
        }

        TitleBar titleBar = (TitleBar) mTitleBar;

        if (mCategory <= 0) {
            // For category 0 or less, the container's contents are replaced with the title-bar
            // search view, so repeated calls do not stack views.
            titleBar.getContainer().removeAllViews();

            if (titleBarSearchView != null) {
                titleBar.getContainer().addView(titleBarSearchView.getView());
            }
        }

        // 只在根目录显示一下部分元素
        titleBar.setLeftButtonVisible(false);
        titleBar.setRightButtonVisible(true);
        // Search shows only at root and only when the empty-root guide is not showing.
        titleBar.setSearchVisible(isRootDir() &&
                !rootIsEmpty());
    }

    @Override
    public int getTitleMode() {
        // Mode 0 applies at root and mode 1 everywhere else.
        if (isRootDir()) {
            return 0;
        }
        return 1;
    }

    /**
     * Reports true only in view mode, not edit mode.
     */
    public boolean onCheckEvent() {
        return isViewMode();
    }

    @Override
    public void onFileEditClick(int action) {
        // For action 3 at root with every item selected, an extra statistics event is logged.
        // Every action, logged or not, is forwarded to CloudFileExtension.
        if (action == 3) {
            if (isRootDir() && isAllItemSelected()) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("all_select_and_delete_click");
            }
        }
        CloudFileExtension.onFileEditClick(action);
    }

    @Override
    public boolean checkViewShow(int type) {
        // Type 7 depends on the stored safe-box flag, and type 4 requires exactly one selected
        // item. Any other type is shown.
        if (type == 7) {
            return AppConfig.getPreferences().getBoolean("key_safe_box_pwd_already_init", false);
        } else if (type == 4) {
            return selectedItems.size() == 1;
        }
        return true;
    }

    @Override
    public void checkViewShow(boolean show) {
        if (null != mSceneView) {
            ViewVisibilityUtils.setVisibleIf(mSceneView, show);
        }
    }

    @Override
    public int getShareFromWhere() {
        return ShareHelper.ShareSourceType.getFromWhereCode(2, 9);
    }

    @Override
    public void onClick(View v) {
        // Handles only the search container. It is ignored outside view mode, on a repeated tap
        // that comes too quickly, or without a context.
        if (v.getId() == R.id.ll_search_container_filelist) {
            // 搜索按钮
            if (!isViewMode()) {
                return;
            }

            if (searchBtnClick.isClickTooFast() || getContext() == null) {
                return;
            }

            // 搜索提示词
            ViewFlipper tips = v.findViewById(R.id.vf_tips);
            // The keyword is the text of whichever flipper tip is currently displayed, and it is
            // appended to the route together with the current category.
            TextView view = (TextView) tips.getCurrentView();
            CharSequence keyword = view.getText();

            String searchUrl = "synetor://resources/search?param_jump_from=extra_from_file_list&category_extra="
                    + getCurrentCategory() + "&darkmode=false&extra_params_search_hint=" + keyword;
            DriveContext.openRouter(getContext(), searchUrl);
            StatisticsLogger.logEvent("search_entrance_click_filelist");
            StatisticsLogger.logEventWithParam("search_bt_click", "myfiles");
        }
    }

    /**
     * Looks the tip views up in the activity layout only while csHeadShareTips is still null, so
     * the lookup succeeds at most once.
     */
    private void initShareHeadTip() {
        Activity activity = getActivity();
        if (csHeadShareTips == null && activity != null) {
            csHeadShareTips = activity.findViewById(R.id.cl_share_file_tips);
            tvHeadShareTipsToManage = activity.findViewById(R.id.tv_manage);
            imgHeadShareTipsClose = activity.findViewById(R.id.img_close);
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
    }

    @Override
    protected boolean isShowEmpty() {
        // The empty view is used only outside root; an empty root is shown through the guide
        // header instead.
        return !isRootDir();
    }

    @Override
    public void refreshListHeaderView() {
        super.refreshListHeaderView();
        // Root-only elements are updated only at root, in category 0, and while visible.
        if (!isRootDir() || mCategory != 0 || isHidden()) {
            return;
        }

        // 只在根目录显示的元素在此更新状态
        if (mJaldevelHeaderView != null) {
            mJaldevelHeaderView.setRootEmptyVisible(!rootIsEmpty());
            mJaldevelHeaderView.refresh();
        }
    }

    @Override
    protected void refreshAdapterStatus(boolean isShowEmpty) {
        super.refreshAdapterStatus(isShowEmpty);
        // At root in category 0, the guide header follows the empty state and each display is
        // logged. The title bar and headers are then refreshed, because search visibility depends
        // on rootIsEmpty.
        if (isRootDir() && mCategory == 0 && !isHidden()) {
            if (isShowEmpty) {
                if (guideHeaderView != null) {
                    guideHeaderView.setGuideVisible(true);
                }
                StatisticsLogger.logIntEvent("file_tab_empty_guide_show");
            } else {
                if (guideHeaderView != null) {
                    guideHeaderView.setGuideVisible(false);
                }
            }

            updateTitleBar();
            refreshListHeaderView();
        }
        if (headerSortIndicator != null) {
            // The in-list sort header is clickable only when the list is not empty and the
            // fragment is in view mode.
            headerSortIndicator.setClickEnabled(isShowEmpty || !isViewMode ? false : true);
        }
    }

    /**
     * Always false before initListHeaderView creates the guide header.
     */
    private boolean rootIsEmpty() {
        return guideHeaderView != null && guideHeaderView.isShowing();
    }

    private void refreshSortCardPosition() {
        if (headerSortIndicator == null) {
            return;
        }

        View target = headerSortIndicator.getView();
        if (target != null) {
            // Posting defers the lookup until the view has been laid out. A negative result, where
            // the view is not in the list, keeps the previous position.
            target.post(() -> {
                if (target.getParent() != null) {
                    int result = mListView.getPositionForView(target);
                    if (result >= 0) {
                        positionOfSortIndicator = result;
                    }
                }
            });
        }
    }

    private void refreshSortCardText() {
        if (sortIndicator != null) {
            sortIndicator.refreshSortCardText();
        }
        if (headerSortIndicator != null) {
            headerSortIndicator.refreshSortCardText();
        }
    }

    @Override
    protected void onViewModeChanged(boolean isViewMode) {
        // Both sort indicators accept clicks only in view mode.
        super.onViewModeChanged(isViewMode);
        if (sortIndicator != null) {
            sortIndicator.setClickEnabled(isViewMode);
        }
        if (headerSortIndicator != null) {
            headerSortIndicator.setClickEnabled(isViewMode);
        }
    }

    @Override
    public int getEditModel() {
        return 257;
    }
}
