/*
 * Shows the user's offline-download tasks in a pull-to-refresh list fed by two cursor loaders over
 * one content URI: one returns tasks that are downloading or complete, the other returns failed
 * tasks. Loader results pass through OfflineLoaderCallbacks. The first loader's cursor goes to
 * refreshData, which swaps the adapter cursor and updates the host title bar. The second loader's
 * row count goes to showFailedHeader or removeFailedHeader, which add or drop a header row showing
 * that count. Cancel, delete, open, clean and pull-to-refresh are handed to
 * OfflineResourcesPresenter, which reports back through the show and progress callbacks keyed by
 * integer codes. A shared polling singleton is started on create, re-enabled when the page is
 * shown, and disabled on pause.
 */
package com.cyviren.compass.offlinedownload.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.valnetec.drive.R;
import com.jaldevel.drive.base.network.NetworkChecker;
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.kernel.BaseShellApplication;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.architecture.db.DbCursorLoader;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.JaldevelApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.offlinedownload.module.OfflineResourceEnum;
import com.cyviren.compass.offlinedownload.presenter.OfflineResourcesPresenter;
import com.cyviren.compass.offlinedownload.presenter.RestTaskProgressQueryPolling;
import com.cyviren.compass.offlinedownload.ui.view.IOfflineView;
import com.cyviren.compass.sharelink.db.OfflineResourcesContract;
import com.cyviren.compass.statistics.EventTracker;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.ui.MainActivity;
import com.cyviren.compass.ui.manager.DialogBuilder;
import com.cyviren.compass.ui.manager.DialogCtrListener;
import com.cyviren.compass.ui.transfer.IRefreshBar;
import com.cyviren.compass.ui.transfer.ITransferBarListener;
import com.cyviren.compass.ui.transfer.TransferListTabActivity;
import com.cyviren.compass.ui.view.IPagerFragment;
import com.cyviren.compass.ui.widget.BaseFragment;
import com.cyviren.compass.ui.widget.LoadingDialog;
import com.cyviren.compass.ui.widget.PullWidgetListView;
import com.cyviren.compass.ui.widget.titlebar.FileListTitleBar;
import com.cyviren.compass.util.IRefreshable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kotlin.Unit;

public class OfflineListFragment extends BaseFragment
        implements IOfflineView<Cursor>, IPagerFragment, ITransferBarListener, IRefreshable {

    /**
     * Holds the fragment only through a weak reference, so the loader manager cannot keep a
     * destroyed fragment alive. Every callback returns early, or creates no loader, once the
     * fragment is gone, and each one dispatches on the loader id.
     */
    private static class OfflineLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        private final WeakReference<OfflineListFragment> fragmentRef;

        public OfflineLoaderCallbacks(OfflineListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        public void onLoaderReset(Loader<Cursor> loader) {
            OfflineListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            int id = loader.getId();
            // A reset of the main loader clears the adapter cursor. A reset of any other id, which
            // here is the failed loader, removes the failure header.
            if (OFFLINE_RESOURCE_LOADER_ID == id) {
                // 更新 ListView and 更新 TitleBar
                fragment.refreshData(null);
            } else {
                fragment.removeFailedHeader();
            }
        }

        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            OfflineListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            int id = loader.getId();
            if (OFFLINE_RESOURCE_LOADER_ID == id) {
                // 更新 ListView and 更新 TitleBar
                fragment.refreshData(cursor);
            } else if (OFFLINE_RESOURCE_FAILED_LOADER_ID == id) {
                // A null or empty failed cursor removes the header. Otherwise its row count is
                // shown; for example, three failed rows give a header reading 3.
                if (cursor != null && cursor.getCount() != 0) {
                    fragment.showFailedHeader(cursor.getCount());
                } else {
                    fragment.removeFailedHeader();
                }
            }
        }

        public Loader<Cursor> onCreateLoader(int id, Bundle target) {
            OfflineListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return null;
            }
            // Both loaders read the URI from the args bundle built in initParam, so target must be
            // that non-null bundle.
            Uri uri = target.getParcelable(EXTRA_URI);
            String logInfo = "uri=" + uri;

            AsyncTaskLoader<Cursor> loader;
            if (id == OFFLINE_RESOURCE_LOADER_ID) {
                // Main list query: all columns, rows whose status is complete or downloading,
                // ordered by SORT_INDEX.
                loader = new DbCursorLoader(fragment.getContext(),
                        uri,
                        null,
                        "status" + " IN (?,?)",
                        new String[]{String.valueOf(OfflineResourceEnum.DOWNLOAD_COMPLETE.valueOf()),
                                String.valueOf(OfflineResourceEnum.DOWNLOADING.valueOf())},
                        SORT_INDEX);
            } else {
                // Only the row count of this query is used, so it projects the single server_url
                // column and matches the five failure statuses.
                loader = new DbCursorLoader(fragment.getContext(),
                        uri,
                        new String[]{"server_url"},
                        "status" + " IN (?,?,?,?,?)",
                        new String[]{String.valueOf(OfflineResourceEnum.SYSTEM_ERROR.valueOf()),
                                String.valueOf(OfflineResourceEnum.RESOURCE_NO_EXISTS.valueOf()),
                                String.valueOf(OfflineResourceEnum.DOWNLOAD_TIMEOUT.valueOf()),
                                String.valueOf(OfflineResourceEnum.DOWNLOAD_FAILED.valueOf()),
                                String.valueOf(OfflineResourceEnum.NO_REMOTE_SPACE.valueOf())},
                        SORT_INDEX);
            }
            // Delays reloads caused by content changes to at most one every 500 ms, so frequent
            // progress writes do not requery on every change.
            loader.setUpdateThrottle(500L);
            return loader;
        }
        
    }

    private static final String TAG = "OfflineListFragment";
    /**
     * The two ids let the shared callbacks tell the main loader from the failed loader.
     */
    private static final int OFFLINE_RESOURCE_LOADER_ID = 11;
    private static final int OFFLINE_RESOURCE_FAILED_LOADER_ID = 12;
    /**
     * Bundle key under which the content URI is passed to both loaders.
     */
    private static final String EXTRA_URI = "com.baidu.netdisk.EXTRA_URI";
    /**
     * Rows that are not complete get key 1 and complete rows get key 2, so unfinished tasks come
     * first, newest create_time first within each group. For example, a task still downloading
     * since yesterday sorts above one completed today. The status is compared as quoted text,
     * case-insensitively.
     */
    private static final String SORT_INDEX =
            "CASE " +
                    " WHEN " +
                    "status" +
                    "='" +
                    OfflineResourceEnum.DOWNLOAD_COMPLETE.valueOf() +
                    "' COLLATE NOCASE THEN 2" +
                    " ELSE 1 END," +
                    "create_time"
                            + " DESC";
    private PullWidgetListView mListView;
    private LinearLayout mDeletingLayout;
    private OfflineResourceCursorAdapter mAdapter;
    private OfflineResourcesPresenter mPresenter;
    private Dialog mCancelingDialog;
    private Dialog mOpeningDialog;
    private FileListTitleBar mTitleBar;
    /**
     * Non-null exactly while the failure header is attached to the list.
     */
    private View failedHeader = null;
    private OfflineLoaderCallbacks mLoader;

    @Override
    public boolean canRefresh() {
        return mListView != null && mListView.canRefresh();
    }

    /**
     * 初始化页面组件
     */
    private void initView() {
        // The title bar is taken only from a TransferListTabActivity host. Otherwise it stays
        // null, and onTitleResume skips it.
        Activity activity = getActivity();
        if (activity instanceof TransferListTabActivity) {
            TransferListTabActivity parentActivity = (TransferListTabActivity) activity;
            if (parentActivity.getTitleBar() != null) {
                mTitleBar = parentActivity.getTitleBar();
            }
        }
        mListView = (PullWidgetListView) mLayoutView.findViewById(R.id.resource_list);
        // The adapter's first callback cancels a single task. The second wraps one resource in a
        // one-element list for the presenter's bulk delete. Both return Unit because they are
        // Kotlin function types.
        mAdapter = new OfflineResourceCursorAdapter(activity,
                resource -> {
                    mPresenter.cancelRestTask(activity, resource);
                    return Unit.INSTANCE;
                },
                resource -> {
                    ArrayList list = new ArrayList<>(1);
                    list.add(resource);
                    mPresenter.deleteRestTasks(list);
                    return Unit.INSTANCE;
                });
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(mLayoutView.findViewById(R.id.empty_view));
        mListView.setDivider(null);
        mDeletingLayout = (LinearLayout) mLayoutView.findViewById(R.id.loading_layout);
    }

    private void onTitleResume() {
        // 刷新标题栏
        if (mTitleBar != null) {
            mTitleBar.exitEditMode();
        }
        // Tabs are shown only when the host activity is nested inside a MainActivity parent.
        if (getActivity().getParent() instanceof MainActivity) {
            ((MainActivity) getActivity().getParent()).showTabs();
        }
    }

    /**
     * A null cursor, delivered on loader reset, empties the list. The title bar is refreshed only
     * while this fragment is the tab currently shown.
     */
    public void refreshData(Cursor data) {
        mAdapter.swapCursor(data);
        FragmentActivity activity = getActivity();
        if (activity != null
                && ((TransferListTabActivity) activity).getCurrentFragment() instanceof OfflineListFragment) {
            refreshTittleBar();
        }
    }

    private void refreshTittleBar() {
        // With a header attached, the list's adapter is a header wrapper whose isEmpty reflects
        // only task rows, so the host is told whether any downloading or complete rows exist.
        boolean isEmpty = mListView.getAdapter().isEmpty();
        if (getActivity() instanceof IRefreshBar) {
            ((IRefreshBar) getActivity()).onSetListViewEmpty(isEmpty);
        }
    }

    private void removeFailedHeader() {
        if (failedHeader != null) {
            mListView.removeHeaderView(failedHeader);
            failedHeader = null;
            // With the failed bar gone, an empty list is again swapped for the empty view.
            mListView.setEmptyView(mLayoutView.findViewById(R.id.empty_view));
        }
    }

    @Override
    public Context getContext() {
        // Falls back to the application context when the fragment is detached. Inflation, toasts
        // and loader creation that run late still get a usable context.
        Context context = super.getContext();
        return context == null ? BaseShellApplication.getInstance() : context;
    }

    private void showFailedHeader(int failCount) {
        // The header is inflated, wired and reported once. Later calls with the header already
        // present only update the count text.
        if (failedHeader == null) {
            failedHeader = LayoutInflater.from(getContext())
                    .inflate(R.layout.transfer_list_groupbar_failed, mListView, false);
            mListView.addHeaderView(failedHeader);
            // The failed bar is a row of the list: the list stays shown, without its empty view,
            // while there are failed tasks (a header alone counts as an empty list).
            mListView.setEmptyView(null);
            mLayoutView.findViewById(R.id.empty_view).setVisibility(View.GONE);
            failedHeader.findViewById(R.id.detailBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(TransferFailureListActivityKt.createOfflineFailListIntent(getContext()));

                    StatisticsReporter.reportEvent("remote_upload_trans_fail_floating_bar_click");
                }

            });
            StatisticsReporter.reportShowEvent("remote_upload_trans_fail_floating_bar_show");
        }

        TextView countTv = (TextView) failedHeader.findViewById(R.id.countTv);
        // The failure count is formatted into a string resource.
        countTv.setText(countTv.getResources().getString(R.string.group_bar_failed_count, failCount));
    }

    public void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item clicks do nothing without a network connection.
                NetworkChecker networkChecker = new NetworkChecker(getActivity());
                if (!networkChecker.checkNetwork()) {
                    return;
                }
                // Header rows report id -1 in a header-wrapped list, so taps on the failure bar
                // are ignored here.
                if (id == -1) {
                    return;
                }

                // 已经完成的资源直接打开
                Cursor c = (Cursor) parent.getAdapter().getItem(position);
                // The cursor comes from parent.getAdapter(), so the position is correct even with
                // a header row. Only completed tasks open; rows with other statuses fall through
                // with no action.
                int status = c.getInt(c.getColumnIndex("status"));
                if (OfflineResourceEnum.DOWNLOAD_COMPLETE.valueOf() == status) {
                    String serverPath = c.getString(c.getColumnIndex("server_url"));
                    String taskId = c.getString(c.getColumnIndex("task_id"));
                    String fsId = c.getString(c.getColumnIndex("fsid"));
                    int type = c.getInt(c.getColumnIndex("task_type"));

                    String Log = "serverpath=" + serverPath + " tasktype=" + type;
                    mPresenter.openOfflineFile(taskId, serverPath, fsId, type);
                    // A separate statistics event is sent for BT-type paths and for link-type
                    // paths.
                    if (FileType.isBT(serverPath)) {
                        StatisticsReporter.reportEvent("click_offline_upload_tab_preview_bt");
                    } else {
                        StatisticsReporter.reportEvent("click_offline_upload_tab_preview_link");
                    }
                    return;
                }
            }
        });

        // The presenter ends the pull-to-refresh by calling showSuccess or showError with code
        // 1000.
        mListView.setOnRefreshListener(
                () -> mPresenter.loadRestTaskProgress()
        );
    }

    protected void initParam() {
        // The callbacks and presenter must exist before the loaders start. The adapter from
        // initView must also exist, because initLoader can deliver an existing loader's data right
        // away to refreshData.
        mLoader = new OfflineLoaderCallbacks(this);
        mPresenter = new OfflineResourcesPresenter(
                this, LoaderManager.getInstance(this));
        Bundle args = new Bundle();
        // The URI is built from the current account's key, so the query covers only that account's
        // rows.
        args.putParcelable(EXTRA_URI,
                OfflineResourcesContract.OfflineResource.buildUriForBduss(Account.INSTANCE.getSecretKey()));

        LoaderManager.getInstance(this).initLoader(OFFLINE_RESOURCE_LOADER_ID, args, mLoader);
        LoaderManager.getInstance(this).initLoader(OFFLINE_RESOURCE_FAILED_LOADER_ID, args, mLoader);
        mPresenter.queryRestTaskProgress();

        Activity activity = getActivity();
        Intent _intent = activity.getIntent();
        // Records a click from a notification. Any exception thrown while reading the intent
        // extras is swallowed, so view creation still completes.
        try {
            if (_intent != null
                    && _intent.getBooleanExtra("com.cyviren.drive.NAVIGATE_2_OFFLINE_ACTIVITY", false)) {
                StatisticsLogForMutilFields.getInstance().logEvent("Resource_Notice_Click");
                EventTracker.reportIntent(_intent);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean isRefreshing() {
        return mListView != null && mListView.isRefreshing();
    }

    @Override
    public boolean onBackKeyPressed() {
        Activity activity = getActivity();
        // A null parent means the activity is not embedded in MainActivity, so it simply finishes.
        MainActivity tabActivity = (MainActivity) activity.getParent();
        if (tabActivity != null) {
            tabActivity.back();
        } else {
            activity.finish();
        }
        return super.onBackKeyPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The polling singleton is shared across the app. It is started here, disabled in onPause,
        // and re-enabled in onFragmentChanged(true).
        RestTaskProgressQueryPolling.getInstance().startPolling();
        CloudFileTaskLauncher.startDiffNoFrequencyCtrl(getContext(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root ignores layout params from
        // container.
        mLayoutView = inflater.inflate(R.layout.fragment_offline_resource, null, false);
        initView();
        initParam();
        initListener();
        onTitleResume();
        return mLayoutView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoaderManager.getInstance(this).destroyLoader(OFFLINE_RESOURCE_LOADER_ID);
        // The presenter destroys the loaders it created itself.
        mPresenter.destroyLoaders();
    }

    @Override
    public void onFragmentChanged(boolean show) {
        // A null presenter means the view was never created, so there is nothing to resume or
        // hide.
        if (mPresenter == null) {
            return;
        }
        if (show) {
            // 显示后恢复定时查询
            RestTaskProgressQueryPolling.getInstance().setPollingEnabled(true);
            RestTaskProgressQueryPolling.getInstance().startPolling();
            // Task progress is reloaded only while the config flag list_rest_task_success is false
            // or absent.
            if (!ConfigManager3.getInstance().getBoolean("list_rest_task_success", false)) {
                mPresenter.loadRestTaskProgress();
            }
            onTitleResume();
            refreshTittleBar();
        } else {
            // 隐藏时关闭toast
            ToastUtils.cancelToast();
        }
    }

    @Override
    public void onPause() {
        String Log = "onpause " + getId();
        super.onPause();
        // Polling stays disabled while the page is paused, until onFragmentChanged(true) enables
        // it again.
        RestTaskProgressQueryPolling.getInstance().setPollingEnabled(false);
    }

    @Override
    public void onRightBtnClick() {
        // Shows a confirm dialog. OK calls presenter.loadRestTasks, and cancel does nothing.
        DialogBuilder dialogBuilder = new DialogBuilder();
        dialogBuilder.buildTipsDialog(getActivity(), R.string.clean_tip, R.string.clean_task_des,
                R.string.clean_confirm, R.string.cancel);
        dialogBuilder.setOnDialogCtrListener(new DialogCtrListener() {

            @Override
            public void onCancelBtnClick() {
            }

            @Override
            public void onOkBtnClick() {
                mPresenter.loadRestTasks();
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListView != null && mAdapter != null) {
            // Reattaches the same adapter on resume so the list rebinds its rows.
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onTitleBarRightClick(View rightView) {
        onRightBtnClick();
    }

    @Override
    public void showError(int what) {
        if (isDestroying()) {
            return;
        }
        // Code -1000 shows a network error dialog, and code 1000 ends pull-to-refresh as failed.
        // Other codes are ignored.
        if (-1000 == what) {
            DialogBuilder dialogBuilder = new DialogBuilder();
            dialogBuilder.buildOneButtonDialog(getActivity(), R.string.network_error_dialog_title,
                    R.string.network_error_dialog_tip, R.string.confirm);
        } else if (what == 1000) {
            mListView.onRefreshComplete(false);
        }
    }

    /**
     * 显示错误提示
     */
    @Override
    public void showError(String errorMsg) {
        // Toasts are suppressed while the fragment is hidden or being destroyed;
        // showSuccess(String) below does the same.
        if (isDestroying() || isHidden()) {
            return;
        }
        ToastUtils.showToast(getContext(), errorMsg);
    }

    @Override
    public void showSuccess(int what) {
        if (isDestroying()) {
            return;
        }
        // Code 1000 ends pull-to-refresh as successful. Other codes are ignored.
        if (what == 1000) {
            mListView.onRefreshComplete(true);
        }
    }

    /**
     * 显示成功提示
     */
    @Override
    public void showSuccess(String errorMsg) {
        if (isDestroying() || isHidden()) {
            return;
        }
        ToastUtils.showToast(getContext(), errorMsg);
    }

    @Override
    public void startProgress(int what) {
        if (isDestroying()) {
            return;
        }
        // Code 2 schedules a check 500 ms later. If the adapter is still empty, it shows the
        // car_great string; otherwise, if the network is down, it shows the network tip. Codes 3,
        // 4 and 13 show the cancelling dialog, the opening dialog and the deleting overlay.
        // stopProgress undoes each of these by the same code.
        if (2 == what) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mAdapter.getCount() == 0) {
                        showError(getContext().getString(R.string.car_great));
                    } else {
                        if (!NetworkUtils.isNetworkAvailable(
                                JaldevelApplication.getJaldevelInstance())) {
                            showError(getContext().getString(R.string.network_error_dialog_tip));
                        }
                    }
                }
            }, 500);
        } else if (3 == what) {
            // The dialog is created lazily once and then reused by later calls and by
            // stopProgress.
            if (mCancelingDialog == null) {
                mCancelingDialog = LoadingDialog
                        .build(getActivity(), getContext().getResources().getString(R.string.canceling_tip));
            }
            mCancelingDialog.show();
        } else if (4 == what) {
            if (mOpeningDialog == null) {
                mOpeningDialog = LoadingDialog
                        .build(getActivity(), getContext().getResources().getString(R.string.loading_tips));
            }
            // A dialog already showing is dismissed and shown again, so repeated opens restart it
            // instead of stacking.
            if (mOpeningDialog.isShowing()) {
                mOpeningDialog.dismiss();
            }
            mOpeningDialog.show();
        } else if (13 == what) {
            // 显示删除loading
            mDeletingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void stopProgress(int what) {
        if (isDestroying()) {
            return;
        }
        if (3 == what) {
            if (mCancelingDialog != null && mCancelingDialog.isShowing()) {
                mCancelingDialog.dismiss();
            }
        } else if (4 == what) {
            if (mOpeningDialog != null && mOpeningDialog.isShowing()) {
                mOpeningDialog.dismiss();
            }
        } else if (13 == what) {
            // 移除删除loading
            mDeletingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean triggerRefresh() {
        return mListView != null && mListView.triggerRefresh();
    }

}
