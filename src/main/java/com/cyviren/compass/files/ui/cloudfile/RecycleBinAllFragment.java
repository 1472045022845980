/*
 * Shows the cloud recycle bin as a pull-to-refresh list and lets the user restore, delete or clear
 * its files. The presenter fetches pages from the server; after the first successful fetch a
 * cursor loader on the recycle-bin URI feeds rows to the adapter. Long-press or an item's action
 * button switches into edit mode, where adapter positions collect in selectedItems and the bottom
 * bar acts on their file ids. Restore and delete progress dialogs register a high-priority
 * receiver for file-manager progress broadcasts and unregister it when they close.
 */
package com.cyviren.compass.files.ui.cloudfile;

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
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.valnetec.drive.R;
import com.jaldevel.drive.base.network.NetworkChecker;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.FileManagerBroadcastBean;
import com.jaldevel.drive.cloudfile.service.CloudFileIntentHandler;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.architecture.db.cursor.DbCursorLoader;
import com.jaldevel.drive.kernel.architecture.db.cursor.ModelCursor;
import com.jaldevel.drive.kernel.system.ClipboardUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.IBackKeyListener;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.files.ui.cloudfile.adapter.RecycleBinAdapter;
import com.cyviren.compass.files.ui.cloudfile.presenter.RecycleBinFilePresenter;
import com.cyviren.compass.files.ui.cloudfile.view.IRecycleBinFileView;
import com.cyviren.compass.preview.image.PreviewBeanLoaderParams;
import com.cyviren.compass.statistics.BroadcastStat;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.ui.manager.CommonDialogManager;
import com.cyviren.compass.ui.manager.DialogCtrListener;
import com.cyviren.compass.ui.widget.BaseFragment;
import com.cyviren.compass.ui.widget.EmptyView;
import com.cyviren.compass.ui.widget.LoadingDialog;
import com.cyviren.compass.ui.widget.PullWidgetListView;
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener;
import com.cyviren.compass.ui.widget.titlebar.ITitleBarSelectedModeListener;
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar;
import com.cyviren.compass.util.NightModeUtils;
import com.cyviren.compass.vip.VipInfoManager;
import com.cyviren.compass.vip.scene2.NoSpaceGuideStrategy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

/**
 * Acts as the title bar's click and select-mode listener, the list's click handlers, the loader
 * callbacks and the presenter's view, so most user and data events arrive as overrides below.
 */
public class RecycleBinAllFragment extends BaseFragment implements ICommonTitleBarClickListener,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<ModelCursor<CloudFile>>, IRecycleBinFileView,
        IBackKeyListener, ITitleBarSelectedModeListener {
    /**
     * The mRegistered guard keeps repeated calls from either progress dialog from registering
     * twice. mFirstBroadcast is reset so the next broadcast clears the ongoing notification. Only
     * senders holding the named permission reach this receiver. Priority 100 lets it run ahead of
     * lower-priority receivers of the ordered broadcast so that onReceive can abort it.
     */
    public void registerReceiver() {
        if (mReceiverRegistered) {
            return;
        }
        mFirstBroadcast = true;
        mReceiverRegistered = true;
        IntentFilter broadcastFilter = new IntentFilter("com.jaldevel.drive.ACTION_FILE_MANAGER_PROGRESS");
        broadcastFilter.setPriority(100);
        getActivity().registerReceiver(mFileManagerReceiver, broadcastFilter, "com.valnetec.drive.permission.BROADCAST", null);
    }

    /**
     * The flag check matters because unregistering a receiver that is not registered throws
     * IllegalArgumentException on Android. Both onDestroy and the posted task in
     * dismissAsyncProgressDialog reach this method.
     */
    public void unregisterReceiver() {
        if (!mReceiverRegistered) {
            return;
        }
        mReceiverRegistered = false;
        getActivity().unregisterReceiver(mFileManagerReceiver);
    }

    private View mContentView;
    protected String mSort;
    protected RecycleBinFilePresenter mPresenter;
    private Uri mUri;
    protected boolean isViewMode = true;
    private LinearLayout bottomBarView;
    /**
     * Holds adapter positions with header rows excluded, not file ids. getSelectedFileIds turns
     * them into ids only when an action runs, so the set must be pruned whenever the cursor
     * changes.
     */
    protected HashSet<Integer> selectedItems = new HashSet<>();
    protected ScrollView mEmptyScrollView;
    protected EmptyView mEmptyView;
    protected PullWidgetListView mListView;
    protected RecycleBinAdapter mCursorAdapter;
    private boolean mReceiverRegistered = false;
    private boolean mFirstBroadcast = true;
    private Dialog mAsyncProgressDialog;
    /**
     * Percentage shown in whichever progress dialog is open; set from fragment arguments or from
     * each broadcast, and handed to the ongoing notification when the user leaves the dialog.
     */
    private int mProgress;
    private TextView mProgressText;
    private Button mRestoreButton;
    private Button mDeleteButton;
    private Dialog mProgressDialog;
    private static final long ITEM_CLICK_INTERVAL = 500L;
    private View mRecycleBinAlertView;
    /**
     * True when the last server page returned at least 200 rows, so an empty cursor is treated as
     * still loading rather than as an empty bin.
     */
    private boolean mHasMore = false;
    /**
     * Stays false until the first server fetch finishes; until then an empty cursor shows neither
     * the empty page nor the list.
     */
    private boolean mIsServerLoadFinish;
    /**
     * Makes the renewal-alert statistic fire at most once per fragment instance, on the first
     * non-empty display.
     */
    private boolean isRecycleBinRenewalAlert = false;
    protected GeneralTitleBar mTitleBar;
    public boolean mIsAllSelected = false;

    /**
     * Retention days shown in the tip header and the empty page: KEEP_DAYS for ordinary accounts,
     * VIP_KEEP_DAYS when VipInfoManager reports a VIP.
     */
    public static final int KEEP_DAYS = 10;
    public static final int VIP_KEEP_DAYS = 30;
    public static final int RECYCLE_ALL_LOADER_ID = 1;

    /**
     * Ids captured when deletion is confirmed, kept so a later OK result for request code 352 can
     * run the same deletion again.
     */
    private ArrayList<Long> mTmpSelectedToDeleteFiles;
    public static final String TAG = "RecycleBinAllFragment";

    /**
     * The title bar belongs to the host activity and is shared, so this fragment re-attaches
     * itself as its listener here and again whenever it becomes visible.
     */
    private void initTitleBarListener() {
        mTitleBar = ((BaseActivity) getActivity()).getTitleBar();
        mTitleBar.setTopTitleBarClickListener(this);
        mTitleBar.setSelectedModeListener(this);
    }

    private void initListener() {
        initTitleBarListener();
    }

    /**
     * Toggles. Example: 5 rows with 4 enabled and all 4 selected, a tap clears the selection. With
     * fewer selected, the title shows 4 of 4, every row is checked and the 4 enabled positions are
     * added to selectedItems.
     */
    private void selectAll() {
        if (isAllItemSelected()) {
            deselectAll();
            mListView.setAllItemChecked(false);
            mIsAllSelected = false;
        } else {
            mTitleBar.setSelectedCount(getOperableCount(), getOperableCount());
            setAllItemChecked();
            setEditButtonsEnable(true);
            selectSupportItem();
            setEditModeTitle();
            mIsAllSelected = true;
        }
    }

    private void deselectAll() {
        selectedItems.clear();
        mTitleBar.setSelectedCount(0, getOperableCount());
        setEditButtonsEnable(false);
    }

    private void setEditModeTitle() {
        mTitleBar.setSelectedTitleVisible(true);
    }

    /**
     * Compares set size with the number of enabled rows, not membership. In view mode or with an
     * empty adapter it returns false, so selectAll then takes the select branch.
     */
    private boolean isAllItemSelected() {
        boolean rs = false;
        if (!isViewMode) {
            int count = mCursorAdapter.getCount();
            if (count != 0) {
                int realCount = 0;
                for (int pos = 0; pos < count; pos++) {
                    if (mCursorAdapter.isEnabled(pos)) {
                        realCount++;
                    }
                }
                if (selectedItems.size() == realCount) {
                    rs = true;
                }
            }
        }
        return rs;
    }

    /**
     * In edit mode a back press only leaves edit mode and returns false; in view mode it finishes
     * the host activity and returns true.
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
     * Each position goes through the adapter to a cursor whose model gives the file id. Positions
     * with a null or empty cursor are skipped, and the order follows HashSet iteration rather than
     * list order.
     */
    private ArrayList<Long> getSelectedFileIds() {
        ArrayList<Long> seletedFiles = new ArrayList<>();
        for (int pos : selectedItems) {
            ModelCursor<CloudFile> cursor = mCursorAdapter.getItem(pos);
            if (cursor == null || cursor.getCount() <= 0) {
                continue;
            }
            long fileID = cursor.getModel().getFileId();
            seletedFiles.add(fileID);
        }
        return seletedFiles;
    }

    /**
     * Buttons start disabled until an item is selected, the bottom bar slides in, and a message
     * with the edit flag set to true is dispatched.
     */
    protected void changeListToEditMode() {
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setEditButtonsEnable(false);
        isViewMode = false;
        mTitleBar.setSelectedTitleVisible(true);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_bar_show);
        bottomBarView.setVisibility(View.VISIBLE);
        bottomBarView.startAnimation(animation);
        eventAudioCircle(true);
    }

    /**
     * Re-enables pull-to-refresh, which showEditModeView turns off, and hides the bottom bar
     * without animation.
     */
    public void cancelEditMode() {
        mListView.setIsRefreshable(true);
        mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        isViewMode = true;
        mTitleBar.exitEditMode();
        // 清除selectedItems
        selectedItems.clear();
        mIsAllSelected = false;
        bottomBarView.setVisibility(View.GONE);
        eventAudioCircle(false);
    }

    protected void setEditButtonsEnable(boolean state) {
        mRestoreButton.setEnabled(state);
        mDeleteButton.setEnabled(state);
    }

    /**
     * With a network a server reload from offset 0 starts and the refresh indicator is closed
     * later in onGetFilesFinished; without one the indicator is closed at once with false.
     */
    private void refreshListView() {
        NetworkChecker networkChecker = new NetworkChecker(
                getActivity().getApplicationContext());
        if (networkChecker.checkNetwork()) {
            mPresenter.loadFiles(0);
        } else {
            setRefreshComplete(false);
        }
    }

    /**
     * The adapter's per-row action button routes to showAction, which reads the row position from
     * the clicked view's tag.
     */
    private void setListAdapter() {
        mCursorAdapter = new RecycleBinAdapter(this, mListView);
        mListView.setAdapter(mCursorAdapter);
        mCursorAdapter.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAction(v);
            }
        });
    }

    private void setAllItemChecked() {
        mListView.setAllItemChecked(true);
    }

    /**
     * The tip header is added in initRecycleBinAlertView before setListAdapter, since ListView on
     * older platform versions rejects addHeaderView after setAdapter. Header offsets must be
     * subtracted from every click position later.
     */
    private void initView(View view) {
        mEmptyScrollView = (ScrollView) view.findViewById(R.id.empty);
        mEmptyView = (EmptyView) view.findViewById(R.id.empty_view);
        mEmptyView.setRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty page's refresh shows a blocking loading dialog and requests offset 0;
                // offline it closes the dialog again at once.
                showLoadingDialog(2132280782);
                NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
                if (networkChecker.checkNetwork()) {
                    mPresenter.loadFiles(0);
                } else {
                    dismissDialog();
                }
            }
        });
        mEmptyScrollView.setVisibility(View.GONE);
        mListView = (PullWidgetListView) view.findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setHeaderText(getString(2132279624));
        mListView.showLoadMoreFooter();
        mListView.setAutomaticCloseFastScroll(true);
        initRecycleBinAlertView();
        setListAdapter();
        // The same order string goes to the cursor loader and to the image preview, so preview
        // positions line up with list positions.
        mSort = CloudFileContract.FilesContract.ORDER_DEFAULT_TIME;
        initRefreshListener();
        // The bottom bar only exists once the stub is inflated, so setupBottomBar must run after
        // this; it finds its views through the overridden findViewById on mContentView.
        ViewStub bottomStub = (ViewStub) view.findViewById(R.id.bottom_view_stub);
        bottomStub.setLayoutResource(R.layout.recycle_bin_bottom_bar);
        bottomStub.inflate();
        setupBottomBar();
    }

    private void initRefreshListener() {
        PullWidgetListView.IPullListener listener = new PullWidgetListView.IPullListener() {

            @Override
            public void onLoadMore() {
                // The request argument is the number of rows already in the adapter. Example:
                // after one full page of 200 rows the next request passes 200.
                if (!mListView.canLoadMore()) {
                    return;
                }
                mListView.setLoadingMore();
                int nextPage = mCursorAdapter.getCount();
                mPresenter.loadFiles(nextPage);
                String toast = "loadMore " + nextPage;
            }

            @Override
            public void onRefresh() {
                refreshListView();
            }
        };
        mListView.setOnPullListener(listener);

    }

    private void setupBottomBar() {
        bottomBarView = (LinearLayout) findViewById(R.id.root_bottom_bar);
        bottomBarView.setVisibility(View.GONE);
        mRestoreButton = (Button) findViewById(R.id.btn_to_restore);
        mRestoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRestoreButtonClick();
            }
        });
        mDeleteButton = (Button) findViewById(R.id.btn_to_delete);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteButtonClick();
            }
        });
    }

    /**
     * Runs after each new cursor in edit mode. An empty result leaves edit mode. If everything was
     * selected, the set is rebuilt from enabled rows so new rows are selected too. Otherwise
     * positions past the new count are dropped: with count 3, positions 3 and 5 go while 0 and 2
     * stay.
     */
    private void updateSelectModeOnDataChange(int dataCount) {
        if (!isViewMode) {
            if (dataCount == 0) {
                cancelEditMode();
            } else {
                if (mIsAllSelected) {
                    selectedItems.clear();
                    setAllItemChecked();
                    selectSupportItem();
                } else {
                    Iterator<Integer> itor = selectedItems.iterator();
                    while (itor.hasNext()) {
                        Integer pos = itor.next();
                        String debug = "pos " + pos;
                        if (pos >= dataCount) {
                            itor.remove();
                        }
                    }
                }
                // Resyncs buttons and the title count with the pruned set; an emptied set disables
                // the buttons but keeps edit mode.
                updateEditView();
            }
        }
    }

    /**
     * The URI is built per account before any view exists, and the first server fetch starts here;
     * the loader itself is only created when that fetch reports back.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUri = CloudFileContract.RecycleBinFilesContract.getRecycleBinUri(Account.instance.getSecretKey());
        mPresenter = new RecycleBinFilePresenter(this);
        // 请求网络，回调结束后再request result status
        mPresenter.loadFiles(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent and not attached; the fragment framework attaches the returned
        // view.
        mContentView = inflater.inflate(R.layout.recycle_bin_fragment, null, false);
        return mContentView;
    }

    /**
     * Looks only inside this fragment's inflated layout, so it works only after onCreateView has
     * set mContentView.
     */
    @Override
    protected View findViewById(int resid) {
        return mContentView.findViewById(resid);
    }

    /**
     * Order matters: showEmptyLoading uses the list and empty views from initView and the title
     * bar from initListener, and it starts another offset-0 fetch through refreshListView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initListener();
        showEmptyLoading();
        initArguments();
    }

    /**
     * A progress extra of zero or more means a restore task was already under way when the screen
     * opened, so its dialog reopens at that percentage; the default -1 means none.
     */
    private void initArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        int progress = arguments.getInt("extra_file_manager_progress", -1);
        if (progress >= 0) {
            setProgress(progress);
            showRestoreProgressDialog();
        }
    }

    /**
     * On OK, request code 352 reruns deletion of the ids stored by the last confirmed delete, and
     * 353 reruns clearing the bin; other codes and non-OK results do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String info = " DBG onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode;

        switch (requestCode) {
            case 352:
                if (resultCode == Activity.RESULT_OK) {
                    mPresenter.deleteFiles(mTmpSelectedToDeleteFiles, CloudFileIntentHandler.TYPE_TWO);
                }
                break;
            case 353:
                if (resultCode == Activity.RESULT_OK) {
                    mPresenter.clearBin();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public Loader<ModelCursor<CloudFile>> onCreateLoader(int id, Bundle loader_args) {
        String debug = "onCreateLoader uri:" + mUri + ", mSort :" + mSort;
        Loader loader;
        switch (id) {
            case RECYCLE_ALL_LOADER_ID:
                loader = new DbCursorLoader<>(getApplicationContext(), mUri, CloudFileContract.RecycleBinQuery.PROJECTION,
                        null, null, mSort, CloudFile.FACTORY);
                // 设置change要0.4S反馈，避免操作太频繁刷新过于频繁
                ((AsyncTaskLoader) loader).setUpdateThrottle(400L);
                return loader;
            default:
                return null;
        }
    }

    /**
     * The adapter gets the new cursor before the selection is pruned, so counts in
     * updateSelectModeOnDataChange come from the new data. A null cursor counts as 0 rows.
     */
    @Override
    public void onLoadFinished(Loader<ModelCursor<CloudFile>> loader, ModelCursor<CloudFile> arg1) {
        int loaderId = loader.getId();
        switch (loaderId) {
            case RECYCLE_ALL_LOADER_ID:
                int count = arg1 == null ? 0 : arg1.getCount();
                refreshAdapter(loader, arg1);
                updateSelectModeOnDataChange(count);
                break;
        }

    }

    /**
     * Detaches the adapter from the cursor the loader is about to release so the list stops
     * reading it.
     */
    @Override
    public void onLoaderReset(Loader<ModelCursor<CloudFile>> loader) {
        mCursorAdapter.changeCursor(null);
    }

    @Override
    public void onBackButtonClicked() {
        back();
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
     * Ignored while the presenter reports a running task; otherwise asks before clearing.
     */
    @Override
    public void onRightButtonClicked(View v) {
        if (mPresenter.isTaskRunning()) {
            return;
        }
        clearRecycleBin();
    }

    /**
     * An empty or missing adapter skips the dialog. The clear and its statistic happen only after
     * the user confirms.
     */
    private void clearRecycleBin() {
        if (mCursorAdapter == null || mCursorAdapter.getCount() <= 0) {
            return;
        }
        CommonDialogManager manager = new CommonDialogManager();
        manager.setDialogListener(new DialogCtrListener() {
            @Override
            public void onOkBtnClick() {
                mPresenter.clearBin();
                StatisticsReporter.reportEvent("recycle_bin_clear");
            }

            @Override
            public void onCancelBtnClick() {

            }
        });
        manager.showConfirmDialogFromResIds(getActivity(), 2132279484,
                2132279823,
                2132279928,
                2132279741);
    }

    /**
     * Skipped once the activity is gone or finishing. The loader is created only when none exists,
     * so later fetches leave the running loader as it is. A count of 200 sets mHasMore to true and
     * a count of 150 sets it to false. mIsServerLoadFinish then allows refreshAdapter to show the
     * empty page.
     */
    @Override
    public void onGetFilesFinished(int type, int count) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // 只要请求成功，就更新游标cursor，容忍cursor给出空值。
        Loader loader = LoaderManager.getInstance(this).getLoader(RECYCLE_ALL_LOADER_ID);
        if (loader == null) {
            LoaderManager.getInstance(this).initLoader(RECYCLE_ALL_LOADER_ID, null, this);
        }
        mHasMore = count >= 200;
        mListView.setLoadMoreFinished(mHasMore);
        dismissDialog();
        mIsServerLoadFinish = true;
        setRefreshComplete(true);
    }

    /**
     * Closes the restoring dialog and leaves edit mode, which also clears the selection.
     */
    @Override
    public void onRestoreFinished(final int filesCount) {
        dismissDialog();
        cancelEditMode();
    }

    @Override
    public void onClearBinFinished(int status) {
        // Only status 2 gets a toast; other statuses finish silently.
        if (status == 2) {
            ToastUtils.showToast(2132281975);
        }
    }

    @Override
    public void onDeleteFilesFinished(int action_status) {
        cancelEditMode();
    }

    private void setRefreshComplete(boolean state) {
        mListView.onRefreshComplete(state);
    }

    /**
     * Negative values are ignored so the previous percentage is kept.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            return;
        }
        mProgress = progress;
    }

    /**
     * Non-cancelable dialog that shows mProgress. Its OK button hands the task to an ongoing
     * notification with the current percentage and closes the dialog, which also unregisters the
     * receiver. The receiver is registered after show so broadcasts can update mProgressText.
     */
    @Override
    public void showDeleteProgressDialog() {
        CommonDialogManager manager = new CommonDialogManager();
        mAsyncProgressDialog = manager.showDialogWithLayout(getActivity(),
                2132281907,
                2132280444,
                -1,
                R.layout.recycle_bin_delete_progress_dialog_layout);

        mProgressText = ((TextView) mAsyncProgressDialog.findViewById(R.id.progress_text));

        mProgressText.setText(mProgress + "%");

        final TextView desc = ((TextView) mAsyncProgressDialog.findViewById(R.id.desc_text));
        desc.setText(2132280461);
        manager.setDialogListener(new DialogCtrListener() {
            @Override
            public void onOkBtnClick() {
                String message = getString(2132280461);
                DriveContext.showFileManagerOngoingNotify(getActivity(), message, mProgress, 4);
                dismissAsyncProgressDialog();
            }

            @Override
            public void onCancelBtnClick() {

            }
        });
        manager.setDialogCancelable(false);
        mAsyncProgressDialog.show();
        float radius = DeviceInfoUtils.dpToPx(getActivity(), 12.0F);
        NightModeUtils.applyNightModeDialogForeground(mAsyncProgressDialog, radius, radius, radius, radius);
        registerReceiver();
    }

    /**
     * Updates the open progress dialog from file-manager broadcasts. The first broadcast after
     * registration clears the ongoing notification because the dialog now shows progress.
     * abortBroadcast keeps lower-priority receivers from handling it while the dialog is up. Any
     * Throwable goes to the crash handler instead of escaping.
     */
    private BroadcastReceiver mFileManagerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (isDestroying()) {
                    return;
                }
                if (mFirstBroadcast) {
                    DriveContext.clearFileManagerNotification(context);
                }
                mFirstBroadcast = false;
                FileManagerBroadcastBean fileBean = intent.getParcelableExtra("extra_file_manager_result");
                BroadcastStat.reportReceive(intent.getAction());

                String taskStatus = fileBean.taskStatus;
                mProgress = fileBean.progress;
                int taskType = fileBean.taskType;
                String info = "progress " + mProgress + " " + taskStatus;
                abortBroadcast();

                // Running updates only the percentage text. Success picks a toast by whether
                // taskType is 3 and closes the dialog. Failure closes the dialog and checks
                // taskError -32 first, then 3, then failedType 4, before falling back to a message
                // picked by taskType.
                if ("running".equals(taskStatus)) {
                    mProgressText.setText(context.getString(2132281882, mProgress));
                } else if ("success".equals(taskStatus)) {
                    ToastUtils.showToast(context, taskType == 3 ? 2132280431 : 2132280463);
                    dismissAsyncProgressDialog();
                } else if ("failed".equals(taskStatus)) {
                    int failedType = fileBean.failedType;
                    dismissAsyncProgressDialog();
                    int error = fileBean.taskError;
                    if (error == -32) {
                        showNoSpaceDialog();
                    } else if (error == 3) {
                        ToastUtils.showToast(context, 2132280268);
                    } else if (failedType == 4) {
                        ToastUtils.showToast(context, 2132281073);
                    } else {
                        int messageRes = taskType == 3 ? 2132280430 : 2132280459;
                        ToastUtils.showToast(context, messageRes);
                    }
                }
            } catch (Throwable e) {
                GaeaExceptionCatcher.handler(e);
            }
        }
    };

    /**
     * The unregister is posted through a Handler so it runs on a later turn of this thread's
     * looper, after the current callback such as onReceive has returned.
     */
    private void dismissAsyncProgressDialog() {
        if (mAsyncProgressDialog != null && mAsyncProgressDialog.isShowing()) {
            mAsyncProgressDialog.dismiss();
        }
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                unregisterReceiver();
            }
        });
    }

    @Override
    public void showRestoringDialog() {
        showLoadingDialog(2132282054);
    }

    /**
     * An empty selection routes to deselectAll, which shows 0 and disables the buttons but stays
     * in edit mode; otherwise the title shows selected out of enabled rows.
     */
    private void updateEditView() {
        if (selectedItems.isEmpty()) {
            deselectAll();
        } else {
            setEditButtonsEnable(true);
            setEditModeTitle();
            mTitleBar.setSelectedCount(selectedItems.size(), getOperableCount());
        }
    }

    /**
     * Falls back to the application instance once the fragment is detached, so network checks and
     * loaders never get a null context.
     */
    private Context getApplicationContext() {
        Activity activity = getActivity();
        if (activity == null) {
            return BaseApplication.getInstance();
        } else {
            return activity.getApplicationContext();
        }
    }

    /**
     * At most one loading dialog at a time. The key listener consumes the back key, so the user
     * cannot dismiss it while a request runs; other keys pass through.
     */
    private void showLoadingDialog(int messageRes) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }
        mProgressDialog = LoadingDialog.show(getActivity(), getString(messageRes));
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return (keyCode == KeyEvent.KEYCODE_BACK);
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

    /**
     * Restores the selected files by id through the presenter; the presenter's callbacks close the
     * dialog and leave edit mode.
     */
    private void onRestoreButtonClick() {
        ArrayList<Long> seletedFiles = getSelectedFileIds();
        mPresenter.restoreFiles(seletedFiles, true);
        StatisticsReporter.reportEvent("recycle_bin_edit_restore");
    }

    private void onDeleteButtonClick() {
        deleteItems();
        StatisticsLogForMutilFields.getInstance().reportEvent("recycle_bin_edit_delete");
    }

    /**
     * Ids are read from the selection only when the user confirms, not when the dialog opens, and
     * are stored for a possible rerun in onActivityResult.
     */
    private void deleteItems() {
        CommonDialogManager manager = new CommonDialogManager();
        manager.setDialogListener(new DialogCtrListener() {
            @Override
            public void onOkBtnClick() {
                mTmpSelectedToDeleteFiles = getSelectedFileIds();
                mPresenter.deleteFiles(mTmpSelectedToDeleteFiles, CloudFileIntentHandler.TYPE_TWO);

            }

            @Override
            public void onCancelBtnClick() {

            }
        });
        manager.showConfirmDialogFromResIds(getActivity(), 2132279484,
                2132280057,
                2132279928,
                2132279741);
    }

    /**
     * The position includes header rows and is shifted to an adapter position. A press on the
     * header gives a negative value, which enters edit mode with nothing checked. Returning true
     * consumes the press so no click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (isViewMode) {
            showEditModeView(position - mListView.getHeaderViewsCount());
        }
        return true;
    }

    /**
     * With one header, pos 2 checks list row 3. Pull-to-refresh is turned off until
     * cancelEditMode. A negative pos enters edit mode with an empty selection and the buttons left
     * disabled.
     */
    public void showEditModeView(int pos) {
        mListView.setIsRefreshable(false);
        changeListToEditMode();
        if (pos >= 0) {
            int hdCnt = mListView.getHeaderViewsCount();
            mListView.setCurrentItemChecked(hdCnt + pos);
            setEditModeTitle();
            if (!selectedItems.contains(pos)) {
                selectedItems.add(pos);
            }
        }
        if (!selectedItems.isEmpty()) {
            setEditButtonsEnable(true);
        }
        mTitleBar.enterEditMode();
        mTitleBar.setSelectedCount(selectedItems.size(), getOperableCount());
    }

    /**
     * Dispatches message 5017 carrying whether edit mode is now on, so other parts of the app can
     * react to the mode change.
     */
    private void eventAudioCircle(boolean isEdit) {
        Bundle data = new Bundle();
        data.putBoolean("message_extra_data", isEdit);
        MessageDispatcher.ActionTracker.sendMessage(5017, 0, 0, data);
    }

    /**
     * Time of the last accepted view-mode click. Example: clicks at 1000 and 1300 ms, the second
     * is dropped, and since drops leave this value unchanged a click at 1600 passes (600 ms gap).
     */
    long mLastItemClickTime = 0L;

    /**
     * Header rows give negative positions and are ignored. The adapter may be wrapped in
     * HeaderViewListAdapter when headers exist, so it is unwrapped to reach the cursor.
     * moveToPosition moves the shared cursor before viewItem reads it. In edit mode only enabled
     * rows toggle.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        position = position - mListView.getHeaderViewsCount();
        if (position < 0) {
            return;
        }
        if (isViewMode) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - mLastItemClickTime) < ITEM_CLICK_INTERVAL) {
                return;
            }
            mLastItemClickTime = currentTime;
            Adapter adapter = adapterView.getAdapter();
            ModelCursor<CloudFile> cursor;
            if (adapter instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter wrapperListAdapter = (HeaderViewListAdapter) adapter;
                adapter = wrapperListAdapter.getWrappedAdapter();
                cursor = ((RecycleBinAdapter) adapter).getCursor();
            } else {
                cursor = ((RecycleBinAdapter) adapter).getCursor();
            }
            if (cursor != null && cursor.moveToPosition(position)) {
                viewItem(cursor, position);
            } else {
                String msg = "onItemClick item is null ,posWithoutHeader:" + position;
            }

        } else {
            if (mCursorAdapter.isEnabled(position)) {
                selectItem(position);
            }
        }
    }

    /**
     * The adapter must tag each action view with its Integer position; the position skips header
     * adjustment because it is already an adapter position.
     */
    public void showAction(View v) {
        int position = (int) v.getTag();
        showEditModeView(position);
    }

    /**
     * The preview runs its own query with the same URI, projection and sort, so the tapped
     * position selects the same row there.
     */
    private void viewImage(int position, ModelCursor<CloudFile> cursor) {
        PreviewBeanLoaderParams params = new PreviewBeanLoaderParams(mUri,
                CloudFileContract.RecycleBinQuery.PROJECTION, mSort, position, 4);
        DriveContext.openRecycleBinImagePreviewActivity(getActivity(), params);

        StatisticsLogForMutilFields.getInstance().reportEvent("recycle_bin_view_image");
    }

    /**
     * Column 10 of RecycleBinQuery.PROJECTION is read as the extension string. Images open the
     * preview; anything else offers a restore dialog for that single file.
     */
    private void viewItem(ModelCursor<CloudFile> cursor, int mPosition) {
        // 就单纯的看后缀名
        String ext = cursor.getString(10);
        if (FileType.isImage(ext)) {
            viewImage(mPosition, cursor);
        } else {
            showPreviewFailedInfo(cursor.getModel().getFileId());
        }
    }

    /**
     * Confirming restores just this one file; cancelling does nothing. The statistic is reported
     * when the dialog is shown, whatever the user picks.
     */
    private void showPreviewFailedInfo(final long serverFileId) {
        final ArrayList<Long> fidList = new ArrayList<>();
        fidList.add(serverFileId);
        CommonDialogManager manager = new CommonDialogManager();
        manager.setDialogListener(new DialogCtrListener() {
            @Override
            public void onOkBtnClick() {
                mPresenter.restoreFiles(fidList, true);
            }

            @Override
            public void onCancelBtnClick() {

            }
        });
        manager.showConfirmDialogFromResIds(getActivity(), 2132279484,
                2132279751,
                2132281915,
                2132279741);
        StatisticsLogForMutilFields.getInstance().reportEvent("recycle_bin_view_unsupported_file");
    }

    /**
     * Toggles one position. Removing any item clears mIsAllSelected, so a later data change prunes
     * the set instead of selecting everything again.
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
     * 更新listview页面布局信息
     *
     * @param loading 为true时展示空页面
     */
    private void refreshAdapterStatus(boolean loading) {
        String debug = "refreshAdapterStatus" + loading;
        if (loading) {
            mTitleBar.setRightLayoutVisible(false);
            refreshEmptyPageVipGuide();
            mEmptyScrollView.setVisibility(View.VISIBLE);
            NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
            networkChecker.checkNetwork();
            mListView.setVisibility(View.GONE);
        } else {
            mTitleBar.setRightLayoutVisible(true);
            mEmptyScrollView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            if (!isRecycleBinRenewalAlert) {
                //展示回收站提醒引导框
                StatisticsLogForMutilFields.getInstance().reportEvent("show_recycle_bin_renewal_alert");
                isRecycleBinRenewalAlert = true;
            }
        }
        if (!isViewMode) {
            int selectedCount = selectedItems.size();
            mTitleBar.setSelectedCount(selectedCount, getOperableCount());
        }
    }

    /**
     * Emptiness is read before the swap so the list jumps to the top only when going from empty to
     * non-empty. With 0 rows the code shows loading while more pages are expected, the empty page
     * once the server fetch is done, and otherwise leaves the view as it is.
     */
    private void refreshAdapter(final Loader<ModelCursor<CloudFile>> loader, ModelCursor<CloudFile> cursor) {
        boolean adapterIsEmpty = mCursorAdapter.isEmpty();
        mCursorAdapter.swapCursor(cursor);
        String debug = "refreshAdapter " + mIsServerLoadFinish;
        final int count = cursor == null ? 0 : cursor.getCount();
        if (count == 0) {
            if (mHasMore) {
                showEmptyLoading();
            } else if (mIsServerLoadFinish) {
                refreshAdapterStatus(true);
            }
        } else {
            refreshAdapterStatus(false);
        }
        if (adapterIsEmpty && count != 0) {
            mListView.setSelection(0);
        }
    }

    /**
     * Hides the list behind the empty view in loading state and starts an offset-0 fetch; the null
     * check covers calls before initView has set mEmptyScrollView.
     */
    private void showEmptyLoading() {
        // 展示空数据页面
        mTitleBar.setRightLayoutVisible(false);
        if (mEmptyScrollView != null) {
            mEmptyScrollView.setVisibility(View.VISIBLE);
        }
        mListView.setSelectionFromTop(0, 0);
        mListView.setVisibility(View.GONE);
        mEmptyView.setLoading(2132280841);
        refreshListView();
    }

    /**
     * Does nothing if the activity is gone or finishing. Otherwise it works like the delete
     * dialog, but with restore text and icons and notification type 3. The activity is captured as
     * final so the OK callback can use it after the dialog closes.
     */
    @Override
    public void showRestoreProgressDialog() {
        CommonDialogManager manager = new CommonDialogManager();
        final FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mAsyncProgressDialog = manager.showDialogWithLayout(activity,
                2132281915,
                2132280444,
                -1,
                R.layout.file_manager_progress_dialog_layout);

        mProgressText = ((TextView) mAsyncProgressDialog.findViewById(R.id.progress_text));
        mProgressText.setText(mProgress + "%");
        final TextView desc = ((TextView) mAsyncProgressDialog.findViewById(R.id.desc_text));
        ImageView pic = ((ImageView) mAsyncProgressDialog.findViewById(R.id.right_image));
        ImageView icon = ((ImageView) mAsyncProgressDialog.findViewById(R.id.left_image));
        desc.setText(2132282054);
        icon.setImageResource(R.drawable.filemanager_delete_icon);
        pic.setImageResource(R.drawable.filemanager_folder_icon);
        manager.setDialogListener(new DialogCtrListener() {
            @Override
            public void onOkBtnClick() {
                String message = getString(2132282054);
                DriveContext.showFileManagerOngoingNotify(activity, message, mProgress, 3);
                dismissAsyncProgressDialog();
            }

            @Override
            public void onCancelBtnClick() {
            }
        });
        manager.setDialogCancelable(false);
        mAsyncProgressDialog.show();
        float radius = DeviceInfoUtils.dpToPx(activity, 12.0F);
        NightModeUtils.applyNightModeDialogForeground(mAsyncProgressDialog, radius, radius, radius, radius);
        registerReceiver();
    }

    /**
     * Counts rows the adapter reports as enabled; these are the only ones the user can select.
     * Returns 0 before the adapter exists.
     */
    private int getOperableCount() {
        if (mCursorAdapter == null) {
            return 0;
        }
        int count = mCursorAdapter.getCount();
        int realCount = 0;
        for (int pos = 0; pos < count; pos++) {
            if (mCursorAdapter.isEnabled(pos)) {
                realCount++;
            }
        }
        return realCount;
    }

    /**
     * Adds every enabled position; positions already present are ignored by the HashSet.
     */
    private void selectSupportItem() {
        int count = mCursorAdapter.getCount();
        for (int pos = 0; pos < count; pos++) {
            if (mCursorAdapter.isEnabled(pos)) {
                selectedItems.add(pos);
            }
        }
    }

    /**
     * Inflated without a parent and added as the list's first header, which is why click positions
     * are shifted by the header count.
     */
    private void initRecycleBinAlertView() {
        if (mListView == null) {
            return;
        }
        mRecycleBinAlertView = LayoutInflater.from(getContext()).inflate(R.layout.item_recycle_bin_alert, null);
        if (mRecycleBinAlertView != null) {
            mListView.addHeaderView(mRecycleBinAlertView);
        }
        refreshRecycleBinAlertView();
    }


    /**
     * Needs the fragment attached because it reads strings and resources. VIP accounts get the
     * 30-day text with an icon and coloured background; others get the 10-day text with no icon or
     * padding.
     */
    private void refreshRecycleBinAlertView() {
        if (mListView == null || mRecycleBinAlertView == null || !isAdded()) {
            return;
        }
        final TextView tip = (TextView) mRecycleBinAlertView.findViewById(R.id.tip);
        String text;
        if (VipInfoManager.isVip()) {
            text = getString(2132283095, VIP_KEEP_DAYS);
            tip.setTextAppearance(getApplicationContext(), R.style.Moder_TextAppearance_Smaller_VipRecycle);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_vip_recycle);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            tip.setCompoundDrawables(drawable, null, null, null);
            tip.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.dimen_5dp));
            mRecycleBinAlertView.setBackgroundResource(R.color.color_vio_guide_bg);
        } else {
            text = getString(2132281973, String.valueOf(KEEP_DAYS));
            tip.setTextAppearance(getApplicationContext(), R.style.Moder_TextAppearance_Small_Black);
            tip.setCompoundDrawables(null, null, null, null);
            tip.setCompoundDrawablePadding(0);
        }
        tip.setText(text);
    }

    /**
     * Same VIP split as the tip header, applied to the empty page: VIP accounts get an extra
     * description with an inline icon, which is hidden for others. The refresh control is always
     * shown here.
     */
    private void refreshEmptyPageVipGuide() {
        if (mEmptyView == null || !isAdded()) {
            return;
        }
        if (VipInfoManager.isVip()) {
            mEmptyView.setLoadNoData(getString(2132283096), R.drawable.null_recycle);
            SpannableStringBuilder sss = ClipboardUtils.createImageSpanText(
                    getString(2132283095, VIP_KEEP_DAYS),
                    getResources().getDrawable(R.drawable.ic_vip_recycle),
                    getResources().getDimensionPixelSize(R.dimen.dimen_2dp));
            mEmptyView.showVipRecycleEmptyDesc(sss);
        } else {
            mEmptyView.setLoadNoData(getString(2132281973, String.valueOf(KEEP_DAYS)), R.drawable.null_recycle);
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
     * Unregisters before super.onDestroy while getActivity() still returns the host; the flag
     * makes this harmless if the dialogs already did it.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the shared title bar's listeners point back to it.
        if (!hidden) {
            initListener();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Resets the list's scroll state whenever the fragment pauses; the null check covers a
        // pause before the view was built.
        super.onPause();
        if (mListView != null) {
            mListView.resetScrollState();
        }
    }

    /**
     * Always reports the key as handled; back() decides between leaving edit mode and finishing.
     */
    @Override
    public boolean onBackKeyPressed() {
        back();
        return true;
    }

    /**
     * The VIP guide is tried first with codes 10014 and 10018; only if it shows nothing does a
     * plain info dialog appear, one that outside touches cannot dismiss.
     */
    public void showNoSpaceDialog() {
        if (new NoSpaceGuideStrategy(10014, 10018).showVipGuide(getContext(), null)) {
            return;
        }
        CommonDialogManager commonDialogManager = new CommonDialogManager();
        Dialog dialog = commonDialogManager.showInfoDialog(getActivity(),
                this.getString(2132280093),
                getString(2132280091),
                getString(2132280090));
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
