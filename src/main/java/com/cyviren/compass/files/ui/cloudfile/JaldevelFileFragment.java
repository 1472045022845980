/*
 * Shows the cloud file list for one directory at a time, building its list headers through a
 * HeaderManager and loading each directory's rows with a loader whose id is the hash of the
 * lower-cased path. Scroll callbacks drive a floating sort indicator, fast-scroll toggling and
 * preloading of videos in the visible rows. A Handler posts a delayed database-upgrade hint that
 * onLoadFinished cancels, and each load result also stores an upgraded flag, preloads the current
 * directory once and ends a page-duration measure started in onCreateView. Directory, visibility
 * and empty-state changes refresh the title bar, guide headers and share-notice tip.
 */
package com.cyviren.compass.files.ui.cloudfile;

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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.loader.content.Loader;

import com.valnetec.drive.R;
import com.jaldevel.drive.base.imageloader.SimpleFileInfo;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.architecture.db.cursor.ModelCursor;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.torsavio.united.clientmonitor.core.PageDurationMonitor;
import com.torsavio.united.widget.ViewUtils;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.business.ICheckViewShow;
import com.cyviren.compass.business.widget.MainScrollStateListener;
import com.cyviren.compass.files.ui.cloudfile.extension.MultiChoiceLogKt;
import com.cyviren.compass.files.ui.cloudfile.header.BackupGuideHeader;
import com.cyviren.compass.files.ui.cloudfile.header.EmptyGuideHeader;
import com.cyviren.compass.files.ui.cloudfile.header.EmptyGuideHeaderView;
import com.cyviren.compass.files.ui.cloudfile.header.FlipperSearchHeaderView;
import com.cyviren.compass.files.ui.cloudfile.header.HeaderManager;
import com.cyviren.compass.files.ui.cloudfile.header.PixelaHeader;
import com.cyviren.compass.files.ui.cloudfile.header.SafeBoxHeader;
import com.cyviren.compass.files.ui.cloudfile.view.SortIndicatorHeader;
import com.cyviren.compass.files.ui.cloudfile.view.SortIndicatorView;
import com.cyviren.compass.files.ui.selection.SortPreferences;
import com.cyviren.compass.statistics.EventTraceReporter;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.ui.cloudfile.view.ISecondPwdHeadView;
import com.cyviren.compass.ui.share.bitpack.IntPacker;
import com.cyviren.compass.ui.widget.titlebar.FileListTitleBar;
import com.cyviren.compass.util.IRefreshable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.cloudfile.CloudFileActions;
import rubik.generate.context.jaldevel_com_jaldevel_drive_sharelink.SharelinkContext;
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

public class JaldevelFileFragment extends NewBaseFileFragment
        implements Handler.Callback, AbsListView.OnScrollListener, ISecondPwdHeadView, IRefreshable,
                   ICheckViewShow {
    public static final String TAG = "JaldevelFileFragment";
    // 背景图
    private View mSceneView;
    private BackupGuideHeader mJaldevelHeaderView;

    /**
     * Owned by the view: created in onViewCreated, it carries both the delayed upgrade hint and
     * the fast-scroll message, and is cleared and nulled in onDestroyView, so every use checks it
     * for null first.
     */
    private Handler mDatabaseUpgradeHintHandler;
    private Dialog mUploadDialog;
    protected ImageView imgHeadShareTipsClose;
    protected TextView tvHeadShareTipsToManage;
    protected ConstraintLayout csHeadShareTips;
    protected Button mButtonCopy;

    /**
     * Private message codes for mDatabaseUpgradeHintHandler, routed back to this fragment's
     * handleMessage because the fragment is the Handler.Callback.
     */
    private static final int MSG_WHAT_SHOW_DATABASE_UPGRADE_HINT = 70000;
    private static final int MSG_WHAT_ENABLE_FAST_SCROLL = 70001;

    private FlipperSearchHeaderView mSearchHeaderView;
    protected final HeaderManager mExtension = new HeaderManager(this);
    private SortIndicatorHeader headerSortIndicator;
    private FlipperSearchHeaderView titleBarSearchView;
    private EmptyGuideHeaderView guideHeaderView;
    private int currentFileSortType;
    /**
     * Checked in onResume and onHiddenChanged, where a true value makes the fragment call back()
     * once and then reset the flag.
     */
    private boolean mNeedToRefreshAfterSetAttribute = false;

    /**
     * Created lazily in onCreateView and reused across view recreations, so each new view restarts
     * the measure that onDataLoadFinish ends.
     */
    private PageDurationMonitor viewPageMonitor = null;

    /**
     * The share-notice source and observer are kept together so showFileShareGuideView can detach
     * the previous pair before it observes a new directory.
     */
    private LiveData<Integer> mShareNoticeData;
    private Observer<Integer> mShareNoticeObserver;

    @Override
    public boolean checkViewShow(int index) {

        switch (index) {
            case 7: // 保险箱密码已初始化时显示
                return ConfigManager3.getInstance().getBoolean("key_safe_box_pwd_already_init", false);
            case 4: // 仅选中一个文件时显示
                return this.selectedItems.size() == 1;
            default:
                return true;
        }
    }

    private SortPreferences sortConfig;

    @Override
    public int getEditModel() {
        return 257;
    }

    private SortIndicatorView sortIndicator;

    @Override
    public int getTitleMode() {
        // Any directory below the root gets title mode 1 and the root gets 0.
        if (!isRootDir()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    protected void setEditButtonsEnable(boolean enable) {
        super.setEditButtonsEnable(enable);
        if (mButtonCopy != null) {
            mButtonCopy.setEnabled(enable);
        }
    }

    @Override
    protected boolean isShowEmpty() {
        // The plain empty view is used only below the root; at the root, emptiness is shown by the
        // guide header in refreshAdapterStatus instead.
        return !isRootDir();
    }

    @Override
    protected int getLoadId(CloudFile current) {
        // Lower-casing with the default locale before hashing means "/Docs" and "/docs" get the
        // same loader id, and onLoadFinished repeats this exact formula to tell whether a result
        // belongs to mCurrentDir.
        return current.getFilePath().toLowerCase(Locale.getDefault()).hashCode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The monitor is built once and keyed by the runtime class name, so subclasses report
        // under their own name.
        if (viewPageMonitor == null) {
            viewPageMonitor = new PageDurationMonitor(BaseApplication.getInstance(),
                    "view_page_duration_monitor",
                    getClass().getSimpleName(), null,
                    10000L);
        }
        viewPageMonitor.onPageStart(System.currentTimeMillis());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        long startTime = System.currentTimeMillis();
        super.onViewCreated(view, savedInstanceState);
        DriveContext.showUserGuide(this);
        // Fast scroll starts off and is switched on only while the user drags (see
        // onScrollStateChanged).
        setFastScrollEnabled(false);
        mListView.setOnScrollListener(this);
        mSceneView = findViewById(R.id.sceneView);

        String costLog = "JaldevelFileFragment onViewCreated:" + (System.currentTimeMillis() - startTime);
        // 创建需要的handler
        mDatabaseUpgradeHintHandler = new Handler(this);

        // Scroll states are forwarded to the hosting activity only when it implements
        // MainScrollStateListener; otherwise the listener stays null and forwarding is skipped.
        if (getActivity() instanceof MainScrollStateListener) {
            scrollStateListener = (MainScrollStateListener)getActivity();
        }

        // The floating sort indicator sits in the content container above the list and starts
        // hidden; onScroll shows it once the in-list sort header has scrolled past the top.
        if (getActivity() != null) {
            ViewGroup contentContainer = (ViewGroup) findViewById(R.id.content_container);
            sortIndicator = new SortIndicatorView(this);
            sortIndicator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ViewUtils.hide(
                    sortIndicator);
            contentContainer.addView(sortIndicator);
        }
    }

    @Override
    public int getShareFromWhere() {
        return IntPacker.packTwo(2, 9);
    }

    public boolean onCheckEvent() {
        return isViewMode();
    }

    public void initTitleBar() {
        initTitleBarListener();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
    }

    @Override
    protected void initListHeaderView() {
        super.initListHeaderView();
        // Two FlipperSearchHeaderView instances are made: the one passed false goes into the list
        // headers, and the one passed true is placed in the title bar by updateTitleBar.
        EmptyGuideHeader emptyGuideHeader =
                new EmptyGuideHeader(getContext(), 2);
        mJaldevelHeaderView =
                new BackupGuideHeader(this, mExtension, requireContext(), 3);
        mSearchHeaderView = new FlipperSearchHeaderView(requireContext(), 1, this,
                getViewLifecycleOwner(), false);
        titleBarSearchView = new FlipperSearchHeaderView(requireContext(), 1, this,
                getViewLifecycleOwner(), true);
        guideHeaderView = new EmptyGuideHeaderView(requireContext());
        headerSortIndicator = new SortIndicatorHeader(7, this);

        // Every header is handed to mExtension in this order, and the sort header's list position
        // is then recomputed through addHeaderView.
        mExtension.addHeaders(mSearchHeaderView, emptyGuideHeader, mJaldevelHeaderView,
                headerSortIndicator, new SafeBoxHeader(this, 4),
                new PixelaHeader(requireContext(), 5), guideHeaderView);
    }

    @Override
    protected void initUriInBundle(Bundle args, String order, CloudFile current) {
        // A trailing separator is appended when missing, so "/a" becomes "/a/" before the
        // directory list URI is built with the given sort order; the URI is written into
        // mLoadBundle.
        String path = current.getFilePath();
        if (!path.endsWith(PathUtils.FILE_SEPARATOR)) {
            path = path + PathUtils.FILE_SEPARATOR;
        }
        mLoadBundle.putParcelable("com.jaldevel.EXTRA_URI",
                CloudFileContract.FilesContract.getDirectoryFilesListUri(path,
                        order));
    }

    private MainScrollStateListener scrollStateListener;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // 数据库升级提示
            case MSG_WHAT_SHOW_DATABASE_UPGRADE_HINT:
                // The hint text replaces the empty view's text only while the empty view is
                // visible, so a list that already shows rows is left unchanged.
                if (mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE) {
                    mEmptyView.setEmptyText(2132279838);
                }
                break;
            case MSG_WHAT_ENABLE_FAST_SCROLL:
                // Arrives 900 ms after scrolling goes idle and turns fast scroll off, so the
                // scroll thumb stays usable briefly after a fling ends.
                setFastScrollEnabled(false);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollStateListener != null) {
            scrollStateListener.onFileTabScrollStateChange(scrollState);
        }

        switch (scrollState) {
            // A new drag cancels any pending turn-off message before enabling fast scroll;
            // otherwise an earlier idle message could disable it mid-drag.
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                if (mDatabaseUpgradeHintHandler != null) {
                    mDatabaseUpgradeHintHandler.removeMessages(MSG_WHAT_ENABLE_FAST_SCROLL);
                }
                setFastScrollEnabled(true);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if (mDatabaseUpgradeHintHandler != null) {
                    mDatabaseUpgradeHintHandler.sendEmptyMessageDelayed(MSG_WHAT_ENABLE_FAST_SCROLL, 300 * 3);
                }
                // On idle, videos in the visible range are preloaded for categories 0 and 1 only,
                // using adapter positions that addVideoPreloadTask corrects for headers.
                if (mCategory == 0 || mCategory == 1) {
                    String stateLog = "onScrollStateChanged scrollState:" + scrollState;
                    int firstVisiblePosition = view.getFirstVisiblePosition();
                    int lastVisiblePosition = view.getLastVisiblePosition();
                    String positionLog =
                            "firstVisible:" + firstVisiblePosition + " lastVisible:" + lastVisiblePosition;
                    addVideoPreloadTask(firstVisiblePosition, lastVisiblePosition);
                }
                break;
            default:
                break;
        }
    }

    protected void onDataLoadFinish() {
        // Closes the measure opened in onCreateView, so the recorded duration runs from view
        // creation to the first finished load.
        viewPageMonitor.onPageEnd(System.currentTimeMillis());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The dialog is dismissed only if it is still showing, and the reference is dropped only
        // in that case.
        if (mUploadDialog != null && mUploadDialog.isShowing()) {
            mUploadDialog.dismiss();
            mUploadDialog = null;
        }

        if (mDatabaseUpgradeHintHandler != null) {
            // Clearing every pending message stops a delayed hint or fast-scroll change from
            // reaching handleMessage after the view is gone; nulling the handler turns later
            // schedule and remove calls into no-ops.
            mDatabaseUpgradeHintHandler.removeCallbacksAndMessages(null);
            mDatabaseUpgradeHintHandler = null;
        }
    }

    @Override
    public Loader<ModelCursor<CloudFile>> onCreateLoader(int id, Bundle bundle) {
        // The finally block schedules the upgrade hint even if the parent loader creation throws.
        try {
            return super.onCreateLoader(id, bundle);
        } finally {
            showDatabaseUpgradeHint();
        }
    }

    /**
     * 显示数据库升级提示。
     */
    private void showDatabaseUpgradeHint() {
        // Runs only until the first load has set the upgraded flag; the hint fires 3000 ms later
        // unless onLoadFinished or onLoaderReset removes it first, so it appears only for loads
        // slower than three seconds.
        if (!(ConfigManager3.getInstance().getBoolean("key_cloud_file_database_upgraded", false))) {
            if (mDatabaseUpgradeHintHandler != null) {
                mDatabaseUpgradeHintHandler.sendEmptyMessageDelayed(MSG_WHAT_SHOW_DATABASE_UPGRADE_HINT, 3000L);
            }
        }
    }

    /**
     * 移除数据库升级提示发消息。
     */
    private void removeDatabaseUpgradeMsg() {
        if (mDatabaseUpgradeHintHandler != null) {
            mDatabaseUpgradeHintHandler.removeMessages(MSG_WHAT_SHOW_DATABASE_UPGRADE_HINT);
        }
    }

    @Override
    public void onLoadFinished(Loader<ModelCursor<CloudFile>> loader, ModelCursor<CloudFile> data) {
        super.onLoadFinished(loader, data);

        // 标记数据库已升级
        if (!(ConfigManager3.getInstance().getBoolean("key_cloud_file_database_upgraded", false))) {
            ConfigManager3.getInstance().putBoolean("key_cloud_file_database_upgraded", true);
            ConfigManager3.getInstance().commit();
        }

        removeDatabaseUpgradeMsg();

        // 只对当前目录的加载结果做预加载
        if (getCurrentCategory() == 0 && data != null
                && !mCachedParentPath.contains(mCurrentDir.getFilePath())
                && loader.getId() == mCurrentDir.getFilePath().toLowerCase(Locale.getDefault()).hashCode()) {
            // Runs before onDataLoadFinish, so the page-duration measure includes the preload
            // walk.
            addPreLoadTask(data);
        }
        onDataLoadFinish();
    }

    @Override
    public void onLoaderReset(Loader<ModelCursor<CloudFile>> loader) {
        // A reset loader can no longer finish, so its pending hint is dropped as well.
        super.onLoaderReset(loader);
        removeDatabaseUpgradeMsg();
    }

    /** 防止多次重复预加载 */
    private final Set<String> mCachedParentPath = new HashSet<>();

    /** 遍历当前目录的前 8 个文件，并记录该目录已预加载 */
    private void addPreLoadTask(ModelCursor<CloudFile> cursor) {

        // An empty cursor leaves the path unrecorded, so a later non-empty load of that directory
        // can still be preloaded.
        int count = cursor.getCount();

        if (count > 0) {
            // At most the first 8 rows are visited; with 20 rows the loop covers positions 0 to 7,
            // and with 3 rows it covers 0 to 2.
            if (8 <= count) {
                count = 8;
            }

            for (int i = 0; i < count; i++) {
                // An exception on one position is caught and the loop moves on, so one bad row
                // does not stop the rest.
                try {
                    cursor.moveToPosition(i);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
            mCachedParentPath.add(mCurrentDir.getFilePath());

        }
    }

    /**
     * Reset to true by showDirFile, so each directory gets one automatic preload the first time
     * its top rows appear, before any idle scroll event.
     */
    private boolean mFirstPreloadVideo = true;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mFirstPreloadVideo) {
            // The first pass waits until row 0 is on screen and more rows are visible than there
            // are headers, meaning at least one file row is showing.
            if (firstVisibleItem == 0 && visibleItemCount > mListView.getHeaderViewsCount()) {
                mFirstPreloadVideo = false;

                if (mCategory == 0 || mCategory == 1) {
                    // visibleItemCount - 1 is the last visible list position when the first
                    // visible item is 0; header offsets are removed inside addVideoPreloadTask.
                    addVideoPreloadTask(firstVisibleItem, visibleItemCount - 1);
                }
            }
        }
        if (sortIndicator != null) {
            // positionOfSortIndicator stays at Integer.MAX_VALUE until refreshSortCardPosition
            // finds the header, so the floating indicator stays hidden until then, and it is
            // always hidden at the root.
            if (firstVisibleItem < positionOfSortIndicator || isRootDir()) {
                ViewUtils.hide(
                        sortIndicator);
            } else {
                ViewUtils.show(
                        sortIndicator);
            }
        }
    }

    /** 对可见范围内的视频进行预加载 */
    private void addVideoPreloadTask(int beginPosition, int endPosition) {
        // List positions count headers but adapter positions do not, so both ends are shifted down
        // by the header count and then clamped to the adapter's range.
        int headerViewsCount = mListView.getHeaderViewsCount();
        String rangeLog = "1 beginPosition:" + beginPosition
                + " endPosition:" + endPosition;
        // Example: with 3 headers, begin 1, end 10 and 5 adapter rows, begin becomes -2 and is
        // clamped to 0, end becomes 7 and is clamped to 4, so rows 0 to 4 are scanned.
        beginPosition = beginPosition - headerViewsCount;
        if (beginPosition < 0) {
            beginPosition = 0;
        }
        endPosition = endPosition - headerViewsCount;
        if (endPosition < 0) {
            endPosition = 0;
        }
        if (endPosition >= mCursorAdapter.getCount()) {
            endPosition = mCursorAdapter.getCount() - 1;
        }
        // Reached when the adapter is empty (end clamps to -1) or the visible range covers only
        // headers.
        if (beginPosition > endPosition) {
            return;
        }
        String adjustedRangeLog = "2 beginPosition:" + beginPosition
                + " endPosition:" + endPosition;

        ArrayList<SimpleFileInfo> filePathsList = new ArrayList<>();

        while (beginPosition <= endPosition && beginPosition < mCursorAdapter.getCount()) {
            SimpleFileInfo simpleFileInfo = getPreLoadPath(mCursorAdapter, beginPosition, 1);
            // Rows for which getPreLoadPath gives null or an empty path are skipped, so only
            // usable paths are passed on.
            if (simpleFileInfo != null && !TextUtils.isEmpty(simpleFileInfo.mPath)) {
                filePathsList.add(simpleFileInfo);
            }
            beginPosition++;

        }
        // The collected list is handed over in one call, even when it is empty.
        CloudFileActions.playM3u8(getContext(), filePathsList, null);
    }

    @Override
    protected void playMediaFile(int category, CloudFile cloudFile, String fileName, String path) {

        super.playMediaFile(category, cloudFile, fileName, path);

        if (category == 0) {
            int fileCategory = cloudFile.category;
        }

    }

    @Override
    public boolean canRefresh() {
        // All three refresh calls report false when the list view does not exist yet, instead of
        // failing.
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

    private void initShareHeadTip() {
        final Activity activity = getActivity();
        // The tip views belong to the activity's layout, not this fragment's, and are looked up
        // only once, while csHeadShareTips is still null.
        if (csHeadShareTips == null && activity != null) {
            csHeadShareTips = activity.findViewById(R.id.cs_share_tips);
            tvHeadShareTipsToManage = activity.findViewById(R.id.tv_manage_share);
            imgHeadShareTipsClose = activity.findViewById(R.id.img_close_tips);
        }
    }

    public void showFileShareGuideView(final long fileId) {
        initShareHeadTip();
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (csHeadShareTips == null) {
            return;
        }
        // The tip is hidden first so a new directory never shows the previous directory's tip
        // while its notice state loads.
        ViewUtils.hide(csHeadShareTips);

        // The previous observer is removed so at most one share-notice observer is attached at a
        // time.
        if (mShareNoticeData != null && mShareNoticeObserver != null) {
            mShareNoticeData.removeObserver(mShareNoticeObserver);
        }
        mShareNoticeData = null;
        mShareNoticeObserver = null;
        final LiveData<Integer> data = SharelinkContext.observeShareFileNotice(this, fileId);
        final Integer integer = SharelinkContext.noticeTypeDisable();
        // When no notice source or no disabled value is available, the tip stays hidden and
        // nothing is observed.
        if (data == null || integer == null) {
            ViewUtils.hide(csHeadShareTips);
            return;
        }
        mShareNoticeData = data;
        mShareNoticeObserver = newType -> {
            // The tip is hidden for a null type, for the disabled type, and at the root; any other
            // value shows it with click handlers bound to this fileId.
            if (newType == null || integer.equals(newType) || isRootDir()) {
                ViewUtils.hide(csHeadShareTips);
            } else {
                tvHeadShareTipsToManage.setOnClickListener(view -> {
                    SharelinkContext.startActivitySharelinkList(activity, fileId);
                    StatisticsReporter.reportClick("click_enter_share_manage_file_list");
                });
                imgHeadShareTipsClose.setOnClickListener(view -> {
                    // Closing disables the notice for this fileId and hides the tip at once,
                    // without waiting for the LiveData to emit again.
                    SharelinkContext.disableShareFileNotice(activity, fileId);
                    ViewUtils.hide(csHeadShareTips);
                });
                ViewUtils.show(csHeadShareTips);
            }
        };
        // The observer is tied to the fragment's lifecycle, so LiveData detaches it when the
        // fragment is destroyed.
        data.observe(this, mShareNoticeObserver);
    }

    public boolean isShowCardPackage() {
        return ConfigManager3.getInstance().getBoolean("key_folders_setting_show_card_package", false);
    }

    /**
     * Integer.MAX_VALUE means "not known yet"; since no visible position is larger, onScroll keeps
     * the floating indicator hidden until a real position is found.
     */
    private int positionOfSortIndicator = Integer.MAX_VALUE;

    private void refreshSortCardPosition() {
        if (headerSortIndicator == null) {
            return;
        }

        View headerView = headerSortIndicator.getHeaderView();

        if (headerView != null) {
            // Posting to the header view defers the lookup until after the pending layout pass,
            // when the list can map the view to a position.
            headerView.post(() -> {
                // A header that is detached, or that the list cannot place (negative position),
                // leaves the last known position in effect.
                if (headerView.getParent() == null) {
                    return;
                }

                int position = mListView.getPositionForView(headerView);

                if (position < 0) {
                    return;
                }

                positionOfSortIndicator = position;

            });
        }
    }

    private void refreshSortCardText() {
        // Both sort labels are refreshed, the floating one and the in-list header, so they show
        // the same order.
        if (sortIndicator != null) {
            sortIndicator.refreshSortCardText();
        }
        if (headerSortIndicator != null) {
            headerSortIndicator.refreshSortText();
        }
    }

    @Override
    public void addHeaderView(@NonNull View childView) {
        super.addHeaderView(childView);
        // Adding or removing any header, or entering a directory, shifts list positions, so the
        // sort header's position is recomputed after each of these.
        refreshSortCardPosition();
    }

    @Override
    protected void enterDir(CloudFile dir) {
        super.enterDir(dir);
        refreshSortCardPosition();
    }

    @Override
    public void removeHeaderView(@NonNull View childView) {
        super.removeHeaderView(childView);
        refreshSortCardPosition();
    }

    public void callSortAction() {
        if (sortIndicator != null) {
            // Reuses the floating indicator's click handling so external callers open the same
            // sort action; nothing happens before onViewCreated has created it.
            sortIndicator.performClick();
        }
    }

    private boolean rootIsEmpty() {
        // False when the guide header does not exist yet, so root emptiness is assumed false until
        // the headers are built.
        return guideHeaderView != null && guideHeaderView.isRootEmpty();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.layout_search) {
            // Search opens only in view mode and only when searchBtnClick does not flag a double
            // tap.
            if (!isViewMode()) {
                return;
            }
            if (!searchBtnClick.isDoubleClick() && getContext() != null) {
                // The hint is read from the flipper's current child, so the search page opens with
                // whatever hint was showing when the user tapped.
                CharSequence text = ((TextView) ((ViewFlipper) view.findViewById(R.id.viewflipper))
                        .getCurrentView()).getText();
                DriveContext.openRouter(getContext(),
                        "moder://resources/search?param_jump_from=extra_from_file_list&category_extra="
                                + getCurrentCategory() + "&darkmode=false&extra_params_search_hint=" + text);
                StatisticsReporter.reportClick("search_entrance_click_filelist");
                EventTraceReporter.reportEvent("search_bt_click", "myfiles");
            }
        }
    }

    @Override
    public void onFileEditClick(int type) {
        // The all-select counter is bumped only at the root with every item selected and type 3;
        // the edit click is logged for every type.
        if (type == 3 && isRootDir() && isAllItemSelected()) {
            StatisticsLogForMutilFields.getInstance().updateCount("all_select_and_delete_click");
        }
        MultiChoiceLogKt.logFileEditClick(type);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        String hiddenLog = "onHiddenChanged hidden:" + hidden;
        // The list search header gets every hidden change, including those this method otherwise
        // ignores.
        if (mSearchHeaderView != null) {
            mSearchHeaderView.onHiddenChanged(hidden);
        }
        if (hidden) {
            if (mNeedToRefreshAfterSetAttribute) {
                back();
                mNeedToRefreshAfterSetAttribute = false;
            }
        } else {
            // The sort preference is created lazily on the first time the fragment is shown again.
            if (sortConfig == null) {
                sortConfig = new SortPreferences();
            }
            int sortType = sortConfig.getSortType();
            // 排序方式在其他页面被修改时重新排序
            if (sortType != currentFileSortType) {
                refreshListBySort(sortType);
            }
        }
        updateTitleBar();
    }

    @Override
    public void onResume() {
        long startTime = System.currentTimeMillis();
        super.onResume();
        // Root headers depend on state that can change while paused, so they are rebuilt on every
        // resume at the root.
        if (isRootDir()) {
            refreshListHeaderView();
        }
        if (mNeedToRefreshAfterSetAttribute) {
            back();
            mNeedToRefreshAfterSetAttribute = false;
        }
        // Focus is requested only when the list does not already have it.
        if (mListView != null && !mListView.isFocused()) {
            mListView.requestFocus();
        }
        if (mJaldevelHeaderView != null) {
            mJaldevelHeaderView.refresh();
        }
        DriveContext.showUserGuide(this);
        String costLog = "JaldevelFileFragment onResume:" + (System.currentTimeMillis() - startTime);
    }

    @Override
    public void onRightButtonClicked(View view) {
        // The flag is committed before the guide is hidden, so the guide stays hidden after a
        // restart.
        ConfigManager3.getInstance().putBoolean("key_share_directory_guide_info_shown", true);
        ConfigManager3.getInstance().commit();
        mTitleBar.setRightGuideVisible(false);
    }

    @Override
    protected void onViewModeChanged(boolean viewMode) {
        super.onViewModeChanged(viewMode);
        // Both sort controls follow view mode, so sorting cannot be started while items are being
        // selected.
        if (sortIndicator != null) {
            sortIndicator.setClickEnabled(viewMode);
        }
        if (headerSortIndicator != null) {
            headerSortIndicator.setClickEnabled(viewMode);
        }
    }

    @Override
    protected void refreshAdapterStatus(boolean empty) {
        super.refreshAdapterStatus(empty);
        // The root guide logic applies only at the root, for category 0, while the fragment is
        // visible, matching refreshListHeaderView.
        if (isRootDir() && mCategory == 0 && !isHidden()) {
            if (empty) {
                if (guideHeaderView != null) {
                    guideHeaderView.setGuideVisible(true);
                }
                // The show event is reported on every call that finds the root empty, not only the
                // first one.
                StatisticsReporter.reportShow("file_tab_empty_guide_show");
            } else {
                if (guideHeaderView != null) {
                    guideHeaderView.setGuideVisible(false);
                }
            }
            updateTitleBar();
            refreshListHeaderView();
        }
        if (headerSortIndicator != null) {
            // The in-list sort header is clickable only when the list has rows and the fragment is
            // in view mode.
            headerSortIndicator.setClickEnabled(!empty && isViewMode);
        }
    }

    @Override
    public void refreshListBySort(int currentFileSortType) {
        super.refreshListBySort(currentFileSortType);
        // The type is stored after the parent re-sorts, so onHiddenChanged compares against the
        // order actually applied.
        this.currentFileSortType = currentFileSortType;
        refreshSortCardText();
    }

    @Override
    public void refreshListHeaderView() {
        super.refreshListHeaderView();
        if (isRootDir() && mCategory == 0 && !isHidden()) {
            if (mJaldevelHeaderView != null) {
                // The backup header is hidden while the root is empty, where the empty guide
                // header takes its place.
                mJaldevelHeaderView.setShowEnable(!rootIsEmpty());
                mJaldevelHeaderView.refresh();
            }
        }
    }

    @Override
    protected void showDirFile(CloudFile current) {
        // A category of 0 or less counts as the root view here, while most other checks in this
        // class require exactly 0.
        boolean inRootDir = isRootDir() && mCategory <= 0;
        mExtension.setRootDir(inRootDir);
        if (isHomeJaldevelFileFragment) {
            // The shared root state is published only when this fragment is the home file
            // fragment, and before the parent shows the directory.
            homeFileSwitchViewModel.getRootDirState().setValue(inRootDir);
        }
        super.showDirFile(current);
        // Set after the parent call so the new directory's first rows trigger a fresh preload in
        // onScroll.
        mFirstPreloadVideo = true;
        // The share tip is re-subscribed for the directory being shown, replacing the previous
        // directory's observer.
        showFileShareGuideView(current.id);
        if (headerSortIndicator != null) {
            // The in-list sort header is shown only below the root, which matches onScroll hiding
            // the floating one at the root.
            headerSortIndicator.setShowEnable(!isRootDir());
        }
    }

    @Override
    public void updateTitleBar() {
        super.updateTitleBar();
        if (mTitleBar == null) {
            return;
        }
        if (isHidden) {
            return;
        }
        FileListTitleBar titleBar = (FileListTitleBar) mTitleBar;
        if (mCategory <= 0) {
            // The container is emptied before the title-bar search view is added, so repeated
            // updates never add it twice.
            titleBar.getSearchContainer().removeAllViews();
            if (titleBarSearchView != null) {
                titleBar.getSearchContainer().addView(titleBarSearchView.getContentView());
            }
        }
        titleBar.setLeftButtonVisible(false);
        titleBar.setRightButtonVisible(true);
        // The extra right button appears only at the root and only when the root has files.
        titleBar.setRightExtraButtonVisible(isRootDir() && !rootIsEmpty());
    }

    @Override
    public void checkViewShow(boolean show) {
        if (mSceneView != null) {
            // Shows or hides the background scene view as requested, once it has been found in
            // onViewCreated.
            ViewUtils.setVisible(mSceneView, show);
        }
    }
}
