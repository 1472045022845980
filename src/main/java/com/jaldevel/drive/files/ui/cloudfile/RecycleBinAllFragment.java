/*
 * Shows the signed-in account's recycle bin as a pull-to-refresh list and lets the user preview
 * images, restore or delete selected files, or clear the whole bin. The presenter fetches pages
 * from the server and calls back onGetFilesFinished, which starts a cursor loader on the first
 * result. The loader then hands cursors to onLoadFinished, where refreshAdapter chooses between
 * the list and the empty page and the selection is brought in line with the new rows. Selection is
 * a set of adapter positions, without the header offset, shared by the click handlers, the title
 * bar counter and the bottom restore/delete buttons. A restore or delete running in the background
 * shows a progress dialog and registers a broadcast receiver, which updates the percentage and
 * closes the dialog on success or failure.
 */
package com.jaldevel.drive.files.ui.cloudfile;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.IBackKeyListener;
import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.base.network.NetworkChecker;
import com.jaldevel.drive.base.utils.PerformanceTracker;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.FileManagerBroadcastBean;
import com.jaldevel.drive.cloudfile.service.CloudFileOperation;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.files.ui.cloudfile.adapter.RecycleBinAdapter;
import com.jaldevel.drive.files.ui.cloudfile.presenter.RecycleBinFilePresenter;
import com.jaldevel.drive.files.ui.cloudfile.view.IRecycleBinFileView;
import com.jaldevel.drive.kernel.android.util.SpannableTextUtils;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.architecture.db.cursor.CloudFileCursor;
import com.jaldevel.drive.kernel.architecture.db.cursor.CloudFileCursorLoader;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.preview.image.PreviewBeanLoaderParams;
import com.jaldevel.drive.statistics.BroadcastStatistics;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.ui.manager.CommonDialogController;
import com.jaldevel.drive.ui.manager.DialogCtrListener;
import com.jaldevel.drive.ui.widget.BaseFragment;
import com.jaldevel.drive.ui.widget.EmptyView;
import com.jaldevel.drive.ui.widget.LoadingDialog;
import com.jaldevel.drive.ui.widget.PullWidgetListView;
import com.jaldevel.drive.ui.widget.titlebar.ICommonTitleBarClickListener;
import com.jaldevel.drive.ui.widget.titlebar.ITitleBarSelectedModeListener;
import com.jaldevel.drive.ui.widget.titlebar.TitleBar2;
import com.jaldevel.drive.util.DialogCornerHelper;
import com.jaldevel.drive.vip.VipManager;
import com.jaldevel.drive.vip.strategy.NoSpaceSceneStrategyImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

/**
 * Acts as the list's click and long-click listener, the loader callbacks, the back-key and
 * title-bar listener, and the view the presenter reports to, so all of these callbacks share the
 * fields below.
 */
public class RecycleBinAllFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, LoaderManager.LoaderCallbacks<CloudFileCursor<CloudFile>>, IBackKeyListener,
        IRecycleBinFileView, ICommonTitleBarClickListener, ITitleBarSelectedModeListener {
    public static final String TAG = "RecycleBinAllFragment";

    /**
     * Only loader this fragment creates; onCreateLoader and onLoadFinished ignore any other id.
     */
    public static final int RECYCLE_ALL_LOADER_ID = 1;

    /**
     * Retention days shown in the header and on the empty page for non-VIP users; it is passed to
     * the string as text, while VIP_KEEP_DAYS is passed as an int.
     */
    public static final int KEEP_DAYS = 10;

    public static final int VIP_KEEP_DAYS = 30;

    protected RecycleBinAdapter mCursorAdapter;

    private View mContentView;
    protected TitleBar2 mTitleBar;
    protected EmptyView mEmptyView;
    protected ScrollView mEmptyScrollView;
    protected PullWidgetListView mListView;
    private LinearLayout bottomBarView;
    private Button mRestoreButton, mDeleteButton;
    private Dialog mProgressDialog;
    private Dialog mAsyncProgressDialog;
    private TextView mProgressText;
    /**
     * True while browsing, where a tap previews a file; false in multi-select edit mode, where a
     * tap toggles selection.
     */
    protected boolean isViewMode = true;
    /**
     * Adapter positions with the list header already subtracted, so they index mCursorAdapter
     * directly; selectSupportItem and the tap handler add only enabled rows.
     */
    protected HashSet<Integer> selectedItems = new HashSet<Integer>();

    /**
     * Keeps registerReceiver and unregisterReceiver from registering twice or unregistering a
     * receiver that is not registered.
     */
    private boolean mReceiverRegistered = false;
    /**
     * Reset on every registration so that only the first progress broadcast after a dialog opens
     * clears the file-manager notification.
     */
    private boolean mFirstBroadcast = true;
    /**
     * Set once the first server page has arrived; until then an empty cursor leaves the loading
     * page up instead of showing the empty-bin page.
     */
    private boolean mIsServerLoadFinish;
    /**
     * True when the last server page held 200 or more entries, which is taken to mean more pages
     * may follow.
     */
    private boolean mHasMore = false;
    private Uri mUri;
    protected RecycleBinFilePresenter mPresenter;
    private View mRecycleBinAlertView;
    protected String mSort;

    /**
     * Makes the renewal-alert statistics event fire at most once per fragment instance, the first
     * time the list is shown with rows.
     */
    private boolean isRecycleBinRenewalAlert = false;
    /**
     * Set by select-all and cleared when any row is deselected; on a data change it decides
     * whether to reselect every enabled row or to trim stale positions.
     */
    public boolean mIsAllSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.d(TAG, "onCreate");
        // The content URI is per account uid, and the loader and image preview both query it.
        mUri = CloudFileContract.CloudFileUriProvider.getUri(AccountManager.INSTANCE.getUid());
        mPresenter = new RecycleBinFilePresenter(this);
        // Starts the first server fetch at offset 0 before any view exists; its result comes back
        // through onGetFilesFinished.
        mPresenter.loadRecycleBinFiles(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, and kept so the overridden findViewById can look up the
        // bottom bar views in it.
        mContentView = inflater.inflate(R.layout.fragment_recycle_bin_all, null, false);
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: initView creates the list and empty views, initListener fetches the
        // activity's title bar, and showEmptyLoading needs both before it hides the list and asks
        // for another reload.
        initView(view);
        initListener();
        showEmptyLoading();
        initArguments();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The title bar belongs to the host activity, so its listeners are rebound to this
        // fragment whenever it becomes visible again.
        if (!hidden) {
            initListener();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.d(TAG, " DBG onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        // A result for request code 352 repeats the delete with the ids saved by the last
        // confirmed delete dialog; request code 353 with RESULT_OK clears the whole bin.
        if (requestCode == 352) {
            if (resultCode == Activity.RESULT_OK) {
                mPresenter.deleteFiles(mTmpSelectedToDeleteFiles, CloudFileOperation.RECYCLE_BIN_DELETE);
            }
        } else if (requestCode == 353 && resultCode == Activity.RESULT_OK) {
            mPresenter.clearRecycleBin();
        }
    }

    private void initArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        // The default of -1 means no pending operation; a value of 0 or more, e.g. 40, reopens the
        // restore progress dialog showing "40%".
        int progress = args.getInt("extra_file_manager_progress", -1);
        if (progress >= 0) {
            setProgress(progress);
            showRestoreProgressDialog();
        }
    }

    private void refreshListView() {
        // Reloads from offset 0 only when online; offline, the pull-to-refresh spinner is closed
        // with false.
        if (new NetworkChecker(getActivity().getApplicationContext()).isNetworkAvailable()) {
            mPresenter.loadRecycleBinFiles(0);
        } else {
            mListView.onRefreshComplete(false);
        }
    }

    private void selectAll() {
        // Works as a toggle: when every enabled row is already selected it clears them all,
        // otherwise it selects them all.
        if (isAllItemSelected()) {
            deselectAll();
            mListView.setAllItemChecked(false);
            mIsAllSelected = false;
        } else {
            // Both counts are the enabled-row count, so with 5 enabled rows out of 7 the title bar
            // shows 5 of 5.
            mTitleBar.updateSelectedCount(getOperableCount(), getOperableCount());
            setAllItemChecked();
            setEditButtonsEnable(true);
            selectSupportItem();
            setEditModeTitle();
            mIsAllSelected = true;
        }
    }

    private void setAllItemChecked() {
        mListView.setAllItemChecked(true);
    }

    /**
     * Adds only rows the adapter reports as enabled, so disabled rows never count as selected.
     */
    private void selectSupportItem() {
        int itemCount = mCursorAdapter.getCount();
        for (int i = 0; i < itemCount; i++) {
            if (mCursorAdapter.isEnabled(i)) {
                selectedItems.add(i);
            }
        }
    }

    /**
     * Empties the selection and disables the action buttons but stays in edit mode; cancelEditMode
     * is what leaves it.
     */
    private void deselectAll() {
        selectedItems.clear();
        mTitleBar.updateSelectedCount(0, getOperableCount());
        setEditButtonsEnable(false);
    }

    /**
     * Turns pull-to-refresh back on, since showEditModeView turns it off while selecting.
     */
    public void cancelEditMode() {
        mListView.setIsRefreshable(true);
        mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        isViewMode = true;
        mTitleBar.exitEditMode();
        selectedItems.clear();
        bottomBarView.setVisibility(View.GONE);

        // 发布取消编辑事件
        eventAudioCircle(false);
    }

    /**
     * Starts with the buttons disabled; they are enabled once the selection is non-empty, in
     * showEditModeView or updateEditView.
     */
    protected void changeListToEditMode() {
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setEditButtonsEnable(false);
        isViewMode = false;
        mTitleBar.setEditMode(true);

        Animation rightToLeft = AnimationUtils.loadAnimation(getActivity(),
                R.anim.activity_fade_in);
        bottomBarView.setVisibility(View.VISIBLE);
        bottomBarView.startAnimation(rightToLeft);

        // 发布准备编辑事件
        eventAudioCircle(true);
    }
    /**
     * Posts message 5017 with the given flag under "message_extra_data": true on entering edit
     * mode, false on leaving it.
     */
    private void eventAudioCircle(boolean showGuideLayout) {
        Bundle messageExtraData = new Bundle();
        messageExtraData.putBoolean("message_extra_data", showGuideLayout);
        PerformanceTracker.messenger.sendMessage(5017, 0, 0, messageExtraData);
    }
    /**
     * Returns false when the press only left edit mode and true when it finished the host
     * activity.
     */
    public boolean back() {
        if (!isViewMode) {
            cancelEditMode();
            return false;
        }
        getActivity().finish();
        return true;
    }

    /**
     * Falls back to the application singleton when the fragment is not attached and getActivity()
     * returns null.
     */
    private Context getApplicationContext() {
        Activity context = getActivity();
        return context == null ? BaseApplication.getApp() : context.getApplicationContext();
    }

    /**
     * The header takes list position 0, which is why the click handlers subtract
     * getHeaderViewsCount before they use a position.
     */
    private void initRecycleBinAlertView() {
        if (mListView == null) {
            return;
        }

        mRecycleBinAlertView = LayoutInflater.from(getContext()).inflate(R.layout.recycle_bin_header, null);
        if (mRecycleBinAlertView != null) {
            mListView.addHeaderView(mRecycleBinAlertView);
        }

        refreshRecycleBinAlertView();
    }

    /**
     * Skips the update when the fragment is not attached, because getString and getResources need
     * an attached fragment.
     */
    private void refreshRecycleBinAlertView() {
        if (mListView == null || mRecycleBinAlertView == null || !isAdded()) {
            return;
        }

        String showText;
        TextView headerText = mRecycleBinAlertView.findViewById(R.id.recycle_bin_header_text);
        if (VipManager.isVip()) {
            showText = getString(R.string.recycle_bin_header_vip_text, VIP_KEEP_DAYS);
            headerText.setTextAppearance(getApplicationContext(), R.style.recycle_bin_header_text_vip);
            // setCompoundDrawables draws nothing without bounds, so the icon is sized to its
            // intrinsic width and height first.
            Drawable vipIcon = getResources().getDrawable(R.drawable.vip_logo_img);
            vipIcon.setBounds(0, 0, vipIcon.getIntrinsicWidth(), vipIcon.getIntrinsicHeight());
            headerText.setCompoundDrawables(vipIcon, null, null, null);
            headerText.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.dp10));
            mRecycleBinAlertView.setBackgroundResource(R.drawable.recycle_header_background_vip_drawable);
        } else {
            showText = getString(R.string.recycle_bin_header_text, String.valueOf(KEEP_DAYS));
            headerText.setTextAppearance(getApplicationContext(), R.style.recycle_bin_header_text_normal);
            // Clears the icon and padding so that a user who is no longer VIP does not keep the
            // VIP icon.
            headerText.setCompoundDrawables(null, null, null, null);
            headerText.setCompoundDrawablePadding(0);
        }

        headerText.setText(showText);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Closes any background-progress dialog and drops the progress receiver before the
        // superclass teardown, while getActivity() is still available to unregister it.
        if (mAsyncProgressDialog != null && mAsyncProgressDialog.isShowing()) {
            mAsyncProgressDialog.dismiss();
        }
        unregisterReceiver();
        super.onDestroy();
    }

    /**
     * Gives the preview the same URI, projection and sort as the list, plus the row's position, so
     * it can run the same query and open at the tapped image.
     */
    private void viewImage(int posWithoutHeader, CloudFileCursor<CloudFile> item) {
        PreviewBeanLoaderParams param = new PreviewBeanLoaderParams(mUri,
                CloudFileContract.RecycleBinQuery.PROJECTION, mSort,
                posWithoutHeader, 4);
        DriveContext.openRecycleBinImagePreviewActivity(getActivity(), param);
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("recycle_bin_view_image");
    }

    /**
     * Any file that is not an image cannot be previewed here; the dialog's confirm button restores
     * just that one file by id.
     */
    private void showPreviewFailedInfo(final long fid) {
        final ArrayList<Long> fids = new ArrayList<>();
        fids.add(fid);
        CommonDialogController dialogCtr = new CommonDialogController();
        dialogCtr.setListener(new DialogCtrListener() {
            @Override
            public void onOkBtnClick() {
                mPresenter.restoreFiles(fids, true);
            }

            @Override
            public void onCancelBtnClick() {
                // do nothing
            }
        });
        dialogCtr.showDialog(getActivity(), R.string.tips_dialog_title,
                R.string.recycle_bin_preview_file_failed_message, R.string.restore_file, R.string.cancel);
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("recycle_bin_view_unsupported_file");
    }

    private void viewItem(CloudFileCursor<CloudFile> item, int posWithoutHeader) {
        // Reads column 10 of the current row and asks FileType.isImage whether the image preview
        // can open it.
        if (FileType.isImage(item.getString(10))) {
            viewImage(posWithoutHeader, item);
        } else {
            showPreviewFailedInfo(item.getCloudFile().getFileId());
        }
    }

    /**
     * Toggles the position; removing one also clears mIsAllSelected, since the selection is no
     * longer complete.
     */
    private void selectItem(int pos) {
        if (!selectedItems.contains(pos)) {
            selectedItems.add(pos);
        } else {
            selectedItems.remove(pos);
            mIsAllSelected = false;
        }

        updateEditView();
    }

    /**
     * Time of the last accepted tap in view mode; it is only updated when a tap gets through.
     */
    long mLastItemClickTime = 0;
    /**
     * With this 500 ms gap, taps at 1000 and 1300 ms open only the first, while a tap at 1600 ms
     * gets through because it is measured from 1000.
     */
    private static final long ITEM_CLICK_INTERVAL = 500;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A negative value means the header row was tapped, and it is ignored.
        int posWithoutHeader = position - mListView.getHeaderViewsCount();
        if (posWithoutHeader < 0) {
            return;
        }

        if (isViewMode) {
            long clickTime = System.currentTimeMillis();
            if ((clickTime - mLastItemClickTime) < ITEM_CLICK_INTERVAL) {
                return;
            }
            mLastItemClickTime = clickTime;
            Adapter adapter = parent.getAdapter();
            CloudFileCursor<CloudFile> item;
            // Once a header is added the list wraps the adapter in a HeaderViewListAdapter, so the
            // recycle-bin adapter has to be unwrapped before getItem.
            if (adapter instanceof HeaderViewListAdapter) {
                item = ((RecycleBinAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter()).getItem(posWithoutHeader);
            } else {
                item = ((RecycleBinAdapter) adapter).getItem(posWithoutHeader);
            }

            if (item == null) {
                DebugLog.w(TAG, "onItemClick item is null ,posWithoutHeader:" + posWithoutHeader);
                return;
            }
            viewItem(item, posWithoutHeader);
        } else {
            // In edit mode a tap on a disabled row is ignored, so it never joins the selection.
            if (mCursorAdapter.isEnabled(posWithoutHeader)) {
                selectItem(posWithoutHeader);
            }
        }
    }

    private void setEditModeTitle() {
        mTitleBar.setEditMode(true);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (isViewMode) {
            showEditModeView(position - mListView.getHeaderViewsCount());
        }

        return true;
    }

    /**
     * Fills the empty-bin page with VIP or regular retention text; only the VIP version shows the
     * extra description with the icon, sized to 24dp.
     */
    private void refreshEmptyPageVipGuide() {
        if (mEmptyView == null || !isAdded()) {
            return;
        }

        if (VipManager.isVip()) {
            mEmptyView.setLoadNoData(getString(R.string.recycle_bin_empty_guide_text_vip), R.drawable.ic_file_guid);
            SpannableStringBuilder vipRecycleEmptyDesc = SpannableTextUtils.createSpannable(
                    getString(R.string.recycle_bin_header_vip_text, VIP_KEEP_DAYS),
                    getResources().getDrawable(R.drawable.vip_logo_img),
                    getResources().getDimensionPixelSize(R.dimen.dp24));
            mEmptyView.showVipRecycleEmptyDesc(vipRecycleEmptyDesc);
        } else {
            mEmptyView.setLoadNoData(getString(R.string.recycle_bin_header_text, String.valueOf(KEEP_DAYS)),
                    R.drawable.ic_file_guid);
            mEmptyView.hideVipRecycleEmptyDesc();
        }
        mEmptyView.setUploadListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        mEmptyView.setRefreshVisibility(View.VISIBLE);
    }

    /**
     * A true argument shows the empty page and hides the title bar's clear button; false shows the
     * list and the button again.
     */
    private void refreshAdapterStatus(boolean tip) {
        DebugLog.d(TAG, "refreshAdapterStatus" + tip);
        if (tip) {
            mTitleBar.setRightButtonVisible(false);
            refreshEmptyPageVipGuide();
            mEmptyScrollView.setVisibility(View.VISIBLE);
            new NetworkChecker(getApplicationContext()).isNetworkAvailable();
            mListView.setVisibility(View.GONE);
        } else {
            mTitleBar.setRightButtonVisible(true);
            mEmptyScrollView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            if (!isRecycleBinRenewalAlert) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("show_recycle_bin_renewal_alert");
                isRecycleBinRenewalAlert = true;
            }
        }
        // In edit mode the counter is refreshed, because the number of enabled rows may have
        // changed with the new data.
        if (!isViewMode) {
            mTitleBar.updateSelectedCount(selectedItems.size(), getOperableCount());
        }
    }

    /**
     * Compares sizes only, e.g. 3 enabled rows and 3 selected gives true, so it relies on
     * selectedItems holding only enabled positions; it always returns false in view mode or with
     * no rows.
     */
    private boolean isAllItemSelected() {
        if (!isViewMode) {
            int itemCount = mCursorAdapter.getCount();
            if (itemCount == 0) {
                return false;
            }
            int enableItems = 0;
            for (int i = 0; i < itemCount; i++) {
                if (mCursorAdapter.isEnabled(i)) {
                    enableItems++;
                }
            }

            if (selectedItems.size() == enableItems) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onGetFilesFinished(int offset, int totalCount) {
        // The presenter may report back after the host activity is gone, in which case nothing is
        // touched.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // 初始化数据
        if (LoaderManager.getInstance(this).getLoader(RECYCLE_ALL_LOADER_ID) == null) {
            LoaderManager.getInstance(this).initLoader(RECYCLE_ALL_LOADER_ID, null, this);
        }

        // A page of 200 or more entries keeps load-more on, e.g. 200 gives true and 150 gives
        // false.
        mHasMore = (totalCount >= 200);
        mListView.setLoadMoreFinished(mHasMore);
        dismissDialog();
        // From here on an empty cursor may show the empty-bin page, see refreshAdapter.
        mIsServerLoadFinish = true;
        setRefreshComplete(true);
    }

    @Override
    public void onClearBinFinished(int err_code) {
        // Only error code 2 shows a toast; every other code is silent here.
        if (err_code == 2) {
            ToastUtils.showToast(R.string.netdisk_err_no_func_maybe);
        }
    }

    @Override
    public void onDeleteFilesFinished(int err_code) {
        // Edit mode is left whatever the error code, so the old selection never points at rows
        // that may have moved.
        cancelEditMode();
    }

    @Override
    public void onRestoreFinished(int err_code) {
        dismissDialog();
        cancelEditMode();
    }

    @Override
    public void showRestoringDialog() {
        showLoadingDialog(R.string.is_restoring);
    }

    @Override
    protected View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    private void initView(View view) {
        // The empty scroll view starts hidden, and showEmptyLoading or refreshAdapterStatus later
        // decide whether to show it.
        mEmptyScrollView = (ScrollView) view.findViewById(R.id.no_file_scroll_view);

        mEmptyView = view.findViewById(R.id.emptyview_load);
        mEmptyView.setRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry on the empty page only shows the loading dialog and reloads when
                // online; offline the tap does nothing.
                if (new NetworkChecker(getApplicationContext()).isNetworkAvailable()) {
                    showLoadingDialog(R.string.loading_data);
                    mPresenter.loadRecycleBinFiles(0);
                }
            }
        });
        mEmptyScrollView.setVisibility(View.GONE);

        mListView = view.findViewById(R.id.recycle_all_list_file);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setHeaderText(getString(R.string.recyclingbin_list_tip));
        mListView.showLoadMoreFooter();
        mListView.setAutomaticCloseFastScroll(true);
        // The header is added before setListAdapter sets the adapter, which is the order older
        // ListView versions require.
        initRecycleBinAlertView();

        setListAdapter();

        // mSort has to be set before the loader is created, because onCreateLoader and the image
        // preview both read it.
        mSort = CloudFileContract.CloudFileSortConstants.DEFAULT_SORT;

        initRefreshListener();

        // The bottom restore/delete menu is inflated from the stub here, so setupBottomBar can
        // then find its buttons.
        ViewStub viewStub = (ViewStub) view.findViewById(R.id.act_bottom_stub);
        viewStub.setLayoutResource(R.layout.view_cloud_bottom_edit_menu);
        viewStub.inflate();

        setupBottomBar();
    }

    private void setListAdapter() {
        mCursorAdapter = new RecycleBinAdapter(this, mListView);
        mListView.setAdapter(mCursorAdapter);

        // Each row's action button enters edit mode with its row preselected; the position comes
        // from the button's tag.
        mCursorAdapter.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAction(view);
            }
        });
    }

    private void initListener() {
        initTitleBarListener();
    }

    private void initTitleBarListener() {
        // Assumes the host activity is a BaseActivity; the title bar is shared with it rather than
        // owned by this fragment.
        mTitleBar = ((BaseActivity) getActivity()).getTitleBar();
        mTitleBar.setCommonTitleBarClickListener(this);
        mTitleBar.setTitleBarSelectedModeListener(this);
    }

    @Override
    public Loader<CloudFileCursor<CloudFile>> onCreateLoader(int id, Bundle args) {
        DebugLog.d(TAG, "onCreateLoader uri:" + mUri + ", mSort :" + mSort);
        // Queries the recycle-bin projection with no selection, ordered by mSort; ids other than
        // RECYCLE_ALL_LOADER_ID return null.
        switch (id) {
            case RECYCLE_ALL_LOADER_ID:
                CloudFileCursorLoader<CloudFile> loader = new CloudFileCursorLoader<>(getApplicationContext(),
                        mUri, CloudFileContract.RecycleBinQuery.PROJECTION, null, null, mSort, CloudFile.FACTORY);
                // With a 400 ms throttle, a burst of database changes reaches onLoadFinished as at
                // most one cursor per 400 ms.
                loader.setUpdateThrottle(400);
                return loader;
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<CloudFileCursor<CloudFile>> loader,
                               CloudFileCursor<CloudFile> newCursor) {
        if (loader.getId() != RECYCLE_ALL_LOADER_ID) {
            return;
        }
        // Despite its name, this is the row count of the new cursor, with null counted as 0; it is
        // then used as the new list size.
        int oldCount = newCursor == null ? 0 : newCursor.getCount();
        refreshAdapter(loader, newCursor);

        updateSelectModeOnDataChange(oldCount);
    }

    private void updateSelectModeOnDataChange(int oldCount) {
        // Only edit mode needs fixing up: no rows leaves edit mode, select-all reselects every
        // enabled new row, and otherwise positions past the new end are dropped, e.g. {2, 7} with
        // 5 rows becomes {2}.
        if (!isViewMode) {
            if (oldCount == 0) {
                cancelEditMode();
            } else {
                if (mIsAllSelected) {
                    // The set is rebuilt rather than kept, because the new rows may have a
                    // different number of enabled positions.
                    selectedItems.clear();
                    setAllItemChecked();
                    selectSupportItem();
                } else {
                    Iterator<Integer> iterator = selectedItems.iterator();
                    while (iterator.hasNext()) {
                        Integer pos = iterator.next();
                        DebugLog.d(TAG, "pos " + pos);
                        if (pos >= oldCount) {
                            iterator.remove();
                        }
                    }
                }
                updateEditView();
            }
        }
    }

    private void refreshAdapter(Loader<CloudFileCursor<CloudFile>> loader, CloudFileCursor<CloudFile> newCursor) {
        // Read before the swap so the list can jump to the top when it goes from empty to having
        // rows.
        boolean lastEmptyAdapter = mCursorAdapter.isEmpty();
        mCursorAdapter.swapCursor(newCursor);

        DebugLog.d(TAG, "refreshAdapter " + mIsServerLoadFinish);
        boolean showEmptyPage = false;
        int cursorCount = (newCursor == null) ? 0 : newCursor.getCount();
        if (cursorCount == 0) {
            // No rows but more pages expected keeps the loading page, and showEmptyLoading
            // requests offset 0 again through refreshListView.
            if (mHasMore) {
                showEmptyLoading();
            } else {
                // No rows before the first server page arrives changes nothing, so the local empty
                // database does not flash the empty-bin page.
                if (mIsServerLoadFinish) {
                    showEmptyPage = true;
                    refreshAdapterStatus(showEmptyPage);
                }
            }
        } else {
            showEmptyPage = false;
            refreshAdapterStatus(showEmptyPage);
        }
        if (lastEmptyAdapter && cursorCount != 0) {
            mListView.setSelection(0);
        }
    }

    @Override
    public void onLoaderReset(Loader<CloudFileCursor<CloudFile>> loader) {
        mCursorAdapter.changeCursor(null);
    }

    /**
     * Hides the list and its clear button, shows the loading state on the empty page, then asks
     * for a reload, which only happens when online.
     */
    private void showEmptyLoading() {
        mTitleBar.setRightButtonVisible(false);
        if (mEmptyScrollView != null) {
            mEmptyScrollView.setVisibility(View.VISIBLE);
        }
        mListView.setSelectionFromTop(0, 0);
        mListView.setVisibility(View.GONE);
        mEmptyView.setLoading(R.string.loading_data_lazy);

        refreshListView();
    }

    public void showAction(View view) {
        // The row's action button carries its header-free position as an Integer tag, set by the
        // adapter.
        showEditModeView((Integer) view.getTag());
    }

    public void showEditModeView(int posWithoutHeader) {
        // Pull-to-refresh is turned off while selecting, and cancelEditMode turns it back on.
        mListView.setIsRefreshable(false);
        changeListToEditMode();

        // A negative position, as from a long press on the header, enters edit mode with nothing
        // preselected.
        if (posWithoutHeader >= 0) {
            int headerCount = mListView.getHeaderViewsCount();
            // 列表HeaderView 占用了位置
            mListView.setCurrentItemChecked(posWithoutHeader + headerCount);
            setEditModeTitle();
            if (!selectedItems.contains(posWithoutHeader)) {
                selectedItems.add(posWithoutHeader);
            }
        }

        if (!selectedItems.isEmpty()) {
            setEditButtonsEnable(true);
        }

        mTitleBar.switchToEditMode();
        mTitleBar.updateSelectedCount(selectedItems.size(), getOperableCount());
    }

    /**
     * An empty selection keeps edit mode on but disables the buttons and shows a count of zero.
     */
    private void updateEditView() {
        if (selectedItems.isEmpty()) {
            // 已经全部取消选择了
            deselectAll();
        } else {
            setEditButtonsEnable(true);
            setEditModeTitle();
            mTitleBar.updateSelectedCount(selectedItems.size(), getOperableCount());
        }
    }

    /**
     * Counts rows the adapter reports as enabled, and returns 0 before the adapter exists.
     */
    private int getOperableCount() {
        if (mCursorAdapter == null) {
            return 0;
        }

        int count = mCursorAdapter.getCount();
        int available = 0;
        for (int i = 0; i < count; i++) {
            if (mCursorAdapter.isEnabled(i)) {
                available++;
            }
        }

        return available;
    }

    @Override
    public void onRightButtonClicked(View v) {
        // Clearing is refused while the presenter still has an operation running.
        if (mPresenter.hasRunningTask()) {
            return;
        }
        clearRecycleBin();
    }

    @Override
    public void onBackButtonClicked() {
        back();
    }

    private void initRefreshListener() {
        PullWidgetListView.IPullListener listener = new PullWidgetListView.IPullListener() {

            @Override
            public void onRefresh() {
                refreshListView();
            }

            @Override
            public void onLoadMore() {
                // The offset is the number of rows already loaded, so with 200 rows the next
                // request starts at offset 200.
                if (!mListView.canLoadMore()) {
                    return;
                }
                mListView.setLoadingMore();
                int offset = mCursorAdapter.getCount();
                mPresenter.loadRecycleBinFiles(offset);
                DebugLog.d(TAG, "loadMore " + offset);
            }

        };
        mListView.setOnPullListener(listener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the list's scroll state when the fragment is paused.
        if (mListView != null) {
            mListView.resetScrollState();
        }
    }

    /**
     * Ids from the last confirmed delete, kept so a RESULT_OK for request code 352 can run the
     * same delete again.
     */
    private ArrayList<Long> mTmpSelectedToDeleteFiles;

    /**
     * Turns selected positions into file ids, skipping rows that are missing or empty; the order
     * follows HashSet iteration, not list order.
     */
    private ArrayList<Long> getSelectedFileIds() {
        ArrayList<Long> fids = new ArrayList<>();
        for (int pos : selectedItems) {
            CloudFileCursor<CloudFile> item = mCursorAdapter.getItem(pos);
            if (item != null && item.getCount() > 0) {
                fids.add(item.getCloudFile().getFileId());
            }
        }
        return fids;
    }

    private void setRefreshComplete(boolean complete) {
        mListView.onRefreshComplete(complete);
    }

    @Override
    public boolean onBackKeyPressed() {
        back();
        return true;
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
     * Restore and delete are always enabled or disabled together.
     */
    protected void setEditButtonsEnable(boolean enable) {
        mRestoreButton.setEnabled(enable);
        mDeleteButton.setEnabled(enable);
    }

    private void setupBottomBar() {
        bottomBarView = (LinearLayout) findViewById(R.id.bottom_bar);
        bottomBarView.setVisibility(View.GONE);

        mRestoreButton = (Button) findViewById(R.id.restore_button);
        mRestoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRestoreButtonClick();
            }
        });

        mDeleteButton = (Button) findViewById(R.id.delete_button);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteButtonClick();
            }
        });
    }

    private void onRestoreButtonClick() {
        // Restores the selected files at once, without asking for confirmation as delete does.
        mPresenter.restoreFiles(getSelectedFileIds(), true);
        StatisticsLogger.reportEvent("recycle_bin_edit_restore");
    }

    private void onDeleteButtonClick() {
        deleteItems();
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("recycle_bin_edit_delete");
    }

    private void deleteItems() {
        CommonDialogController dialogCtr = new CommonDialogController();
        dialogCtr.setListener(new DialogCtrListener() {
            @Override
            public void onOkBtnClick() {
                // The ids are read when the user confirms, not when the dialog opens, and they are
                // also saved for the request-code-352 retry.
                ArrayList<Long> fids = getSelectedFileIds();
                mTmpSelectedToDeleteFiles = fids;
                mPresenter.deleteFiles(fids, CloudFileOperation.RECYCLE_BIN_DELETE);
            }

            @Override
            public void onCancelBtnClick() {
                // do nothing
            }
        });
        dialogCtr.showDialog(getActivity(), R.string.tips_dialog_title,
                R.string.recycle_bin_delete_tip, R.string.delete_file, R.string.cancel);
    }

    private void clearRecycleBin() {
        // Does nothing when the list has no rows, so no confirmation dialog appears for an empty
        // bin.
        if (mCursorAdapter != null && mCursorAdapter.getCount() > 0) {
            CommonDialogController dialogCtr = new CommonDialogController();
            dialogCtr.setListener(new DialogCtrListener() {
                @Override
                public void onOkBtnClick() {
                    mPresenter.clearRecycleBin();
                    StatisticsLogger.reportEvent("recycle_bin_clear");
                }

                @Override
                public void onCancelBtnClick() {
                    // do nothing
                }
            });
            dialogCtr.showDialog(getActivity(), R.string.tips_dialog_title,
                    R.string.recycle_bin_empty_desc,
                    R.string.delete_file,
                    R.string.cancel);
        }
    }

    private void showLoadingDialog(int msg) {
        // Only one loading dialog at a time; a second call while it is showing keeps the first
        // one's message.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }
        mProgressDialog = LoadingDialog.show(getActivity(), getString(msg));
        mProgressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is swallowed so the user cannot close the loading dialog;
                // dismissDialog is the only way it closes.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private int mProgress;

    /**
     * Negative values are ignored so the last known percentage stays.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            return;
        }

        this.mProgress = progress;
    }

    @Override
    public void showRestoreProgressDialog() {
        final CommonDialogController dialogCtr = new CommonDialogController();
        final FragmentActivity activity = getActivity();
        // Opening a dialog on a finishing activity fails, so this returns early, before the
        // receiver is registered.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mAsyncProgressDialog = dialogCtr.createProgressDialog(activity, R.string.restore_file, R.string.run_in_background, -1, R.layout.file_manager_dialog);
        mProgressText = mAsyncProgressDialog.findViewById(R.id
                .restore_progress_progress);
        mProgressText.setText(mProgress + "%");
        TextView titleText = mAsyncProgressDialog.findViewById(R.id.restore_progress_title);
        ImageView eventImage = mAsyncProgressDialog.findViewById(R.id.img_event);
        ImageView cancelImage = mAsyncProgressDialog.findViewById(R.id
                .img_cancel);

        titleText.setText(R.string.is_restoring);
        cancelImage.setImageResource(R.drawable.file_manager_progress_cancel_style);
        eventImage.setImageResource(R.drawable.file_manager_progress_running_style);
        // The confirm button leaves the task running: it moves the current percentage into an
        // ongoing notification with type 3 and closes the dialog.
        dialogCtr.setListener(new DialogCtrListener() {
            @Override
            public void onOkBtnClick() {
                String notifyStr = getString(R.string.is_restoring);

                DriveContext.showFileManagerOngoingNotify(activity, notifyStr, mProgress, 3);
                dismissAsyncProgressDialog();
            }

            @Override
            public void onCancelBtnClick() {
                // do nothing
            }
        });

        // Not cancelable, so only the run-in-background button or a final broadcast closes the
        // dialog.
        dialogCtr.setCancelable(false);
        mAsyncProgressDialog.show();
        float radius = DeviceInfoUtils.dip2px(activity, 12.0f);
        DialogCornerHelper.setCornerRadius(mAsyncProgressDialog, radius, radius, radius, radius);
        // Registers the receiver only after the dialog exists, because the receiver writes into
        // mProgressText.
        registerReceiver();
    }

    /**
     * Works like the restore dialog, but with the delete layout and texts, and the notification
     * type passed is 4.
     */
    @Override
    public void showDeleteProgressDialog() {
        final CommonDialogController dialogCtr = new CommonDialogController();
        mAsyncProgressDialog = dialogCtr.createProgressDialog(getActivity(), R.string.add_backup_delete, R.string.run_in_background, -1, R.layout.file_manager_delete_dialog);
        mProgressText = mAsyncProgressDialog.findViewById(R.id
                .restore_progress_progress);
        mProgressText.setText(mProgress + "%");
        TextView titleText = mAsyncProgressDialog.findViewById(R.id.restore_progress_title);
        titleText.setText(R.string.is_deleting);
        dialogCtr.setListener(new DialogCtrListener() {
            @Override
            public void onOkBtnClick() {
                String notifyStr = getString(R.string.is_deleting);

                DriveContext.showFileManagerOngoingNotify(getActivity(), notifyStr,
                        mProgress, 4);
                dismissAsyncProgressDialog();
            }

            @Override
            public void onCancelBtnClick() {
                // do nothing
            }
        });

        dialogCtr.setCancelable(false);
        mAsyncProgressDialog.show();
        float radius = DeviceInfoUtils.dip2px(getActivity(), 12.0f);
        DialogCornerHelper.setCornerRadius(mAsyncProgressDialog, radius, radius, radius, radius);
        registerReceiver();
    }

    private void dismissAsyncProgressDialog() {
        if (mAsyncProgressDialog != null && mAsyncProgressDialog.isShowing()) {
            mAsyncProgressDialog.dismiss();
        }

        // Unregistering is posted to the current thread's handler instead of being done inline, so
        // when this runs from onReceive it happens after the receiver returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                unregisterReceiver();
            }
        });
    }

    public void registerReceiver() {
        if (mReceiverRegistered) {
            return;
        }

        // Each registration clears mFirstBroadcast back to true, so the next progress broadcast
        // again clears the notification.
        mFirstBroadcast = true;
        mReceiverRegistered = true;
        IntentFilter filter = new IntentFilter(
                "com.jaldevel.drive.ACTION_FILE_MANAGER_PROGRESS");
        // Priority 100 orders this receiver ahead of lower-priority ones for ordered broadcasts,
        // and abortBroadcast in onReceive then stops those from getting it.
        filter.setPriority(100);

        // The broadcast permission is passed, so only senders that hold it can deliver progress to
        // this receiver.
        getActivity().registerReceiver(mFileManagerReceiver, filter,
                "com.valnetec.drive.permission.BROADCAST", null);
    }

    public void unregisterReceiver() {
        if (!mReceiverRegistered) {
            return;
        }

        mReceiverRegistered = false;
        getActivity().unregisterReceiver(mFileManagerReceiver);
    }

    public void showNoSpaceDialog() {
        // The strategy gets the first chance with codes 10014 and 10018; when it returns true it
        // has dealt with the situation and no dialog is built here.
        if (new NoSpaceSceneStrategyImpl(10014, 10018)
                .handle(getContext(), null)) {
            return;
        }

        CommonDialogController dialog = new CommonDialogController();
        Dialog alertDialog = dialog.createDialog(
                getActivity(),
                getString(R.string.incremental_backup_error_no_space_title),
                getString(R.string.incremental_backup_error_no_space_desc),
                getString(R.string.recycle_bin_clear));

        // A tap outside does not close the no-space dialog.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Receives progress for the background restore or delete started from the progress dialogs;
     * any Throwable is passed to GaeaExceptionCatcher instead of escaping onReceive.
     */
    private BroadcastReceiver mFileManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Broadcasts that arrive while the fragment is being torn down are dropped before
                // any view is touched.
                if (RecycleBinAllFragment.this.isDestroying()) {
                    return;
                }

                if (mFirstBroadcast) {
                    DriveContext.clearFileManagerNotification(context);
                }

                mFirstBroadcast = false;

                FileManagerBroadcastBean result = intent
                        .getParcelableExtra("extra_file_manager_result");

                BroadcastStatistics.statisticReceiveBroadcast(intent.getAction());

                String taskStatus = result.taskStatus;
                // The last percentage is kept in mProgress, so moving to the background
                // notification starts from it.
                mProgress = result.progress;

                int taskType = result.taskType;
                DebugLog.d(TAG, "progress " + mProgress + " " + taskStatus);

                abortBroadcast();

                // The status string chooses the branch: "running" updates the text, "success"
                // shows a toast and closes the dialog, and "failed" closes it and picks an error
                // message; other values only update mProgress.
                if ("running".equals(taskStatus)) {
                    mProgressText.setText(context.getString(R.string.operation_in_progress, mProgress));
                } else if ("success".equals(taskStatus)) {
                    // Task type 3 shows the delete-success text, and any other type shows the
                    // restore-success text.
                    int msgId = taskType == 3
                            ? R.string.delete_succeed_synced : R.string.file_manager_restore_success;
                    ToastUtils.showToast(context, msgId);

                    dismissAsyncProgressDialog();
                } else if ("failed".equals(taskStatus)) {
                    int subFailType = result.failedType;

                    dismissAsyncProgressDialog();

                    int errorType = result.taskError;
                    // The error checks run in a fixed order: taskError -32 opens the no-space
                    // flow, taskError 3 shows a temporary no-space toast, failedType 4 shows the
                    // size-overflow toast, and anything else shows a delete or restore failure
                    // text chosen by task type 3.
                    if (errorType == -32) {
                        RecycleBinAllFragment.this.showNoSpaceDialog();
                    } else if (errorType == 3) {
                        ToastUtils.showToast(context, R.string.error_temp_no_space);
                    } else if (subFailType == 4) {
                        ToastUtils.showToast(context, R.string.add_backup_failed_for_size_overflow);
                    } else {
                        int msgId = taskType == 3
                                ? R.string.file_manager_delete_failed : R.string.file_manager_restore_failed;
                        ToastUtils.showToast(context, msgId);
                    }
                }
            } catch (Throwable e) {
                GaeaExceptionCatcher.handler(e);
            }
        }
    };
}
