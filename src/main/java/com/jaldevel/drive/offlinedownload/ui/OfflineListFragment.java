/*
 * Shows the current account's offline download tasks in a pull-to-refresh list, fed by two cursor
 * loaders over the same content URI: one returns complete and downloading rows for the adapter,
 * the other counts failed rows to show or remove a header that opens the offline download input
 * screen. User actions such as item clicks, cancel, delete, clear finished and pull refresh go to
 * OfflineResourcesPresenter, which reports back through showSuccess, showError, startProgress and
 * stopProgress, keyed by integer codes. onCreate starts REST progress polling and a cloud file
 * sync. onPause turns fast polling off, and onFragmentChanged(true) turns it back on.
 */
package com.jaldevel.drive.offlinedownload.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.jaldevel.drive.JaldevelApplication;
import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.base.network.NetworkChecker;
import com.jaldevel.drive.cloudfile.service.CloudFileService;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.kernel.BaseShellApplication;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.config.AppConfig;
import com.jaldevel.drive.kernel.architecture.db.CursorLoader2;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.offlinedownload.module.OfflineResourceEnum;
import com.jaldevel.drive.offlinedownload.presenter.OfflineResourcesPresenter;
import com.jaldevel.drive.offlinedownload.presenter.RestTaskProgressQueryPolling;
import com.jaldevel.drive.offlinedownload.ui.view.IOfflineView;
import com.jaldevel.drive.sharelink.db.OfflineResourcesContract;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.statistics.LocalPushHandler;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.ui.MainActivity;
import com.jaldevel.drive.ui.manager.DialogCtrListener;
import com.jaldevel.drive.ui.manager.DialogManager;
import com.jaldevel.drive.ui.transfer.IRefreshBar;
import com.jaldevel.drive.ui.transfer.ITransferBarListener;
import com.jaldevel.drive.ui.transfer.TransferListTabActivity;
import com.jaldevel.drive.ui.view.IPagerFragment;
import com.jaldevel.drive.ui.widget.BaseFragment;
import com.jaldevel.drive.ui.widget.LoadingDialog;
import com.jaldevel.drive.ui.widget.PullWidgetListView;
import com.jaldevel.drive.ui.widget.titlebar.TitleBar;
import com.jaldevel.drive.util.IRefreshable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kotlin.Unit;

/**
 * 离线下载的列表页。
 */
public class OfflineListFragment extends BaseFragment
        implements IOfflineView<Cursor>, ITransferBarListener, IPagerFragment, IRefreshable {

    private static final String TAG = "OfflineListFragment";

    /**
     * Bundle key under which initParam hands the account's offline resource URI to both loaders;
     * onCreateLoader reads it back from the same bundle.
     */
    private static final String EXTRA_URI = "com.baidu.netdisk.EXTRA_URI";

    /**
     * onCreateLoader, onLoadFinished and onLoaderReset all branch on this id versus the
     * failed-loader id below.
     */
    private static final int OFFLINE_RESOURCE_LOADER_ID = 11;

    private static final int OFFLINE_RESOURCE_FAILED_LOADER_ID = 12;

    // 离线下载结果排序：
    // 离线下载中/失败的排在前面，离线下载成功的排在后面；
    // 各自根据创建时间，时间由新到旧；
    private static final String SORT_INDEX = "CASE "
            + " WHEN status='" + OfflineResourceEnum.DOWNLOAD_COMPLETE.valueOf()
            + "' COLLATE NOCASE THEN 2 "
            + "ELSE 1 END,create_time DESC";

    /**
     * Pull-to-refresh list; once the failed header is attached, click positions include it, so
     * item clicks rely on the row id to skip it.
     */
    private PullWidgetListView mListView;

    /**
     * Created in initParam, so it is null until onCreateView has run; onFragmentChanged returns
     * early in that case.
     */
    private OfflineResourcesPresenter mPresenter;

    /**
     * Bound to the main loader's cursor; item clicks read status, server_url, task_id, fsid and
     * task_type from its rows.
     */
    private OfflineResourceCursorAdapter mAdapter;

    /**
     * 取消正在下载中的资源的进条
     */
    private Dialog mCancelingDialog;

    /**
     * 打开文件，生成下载路径需要显示等待框
     */
    private Dialog mOpeningDialog;

    /**
     * Borrowed from a hosting TransferListTabActivity; under any other host it stays null and
     * onTitleResume skips it.
     */
    private TitleBar mTitleBar;

    /**
     * Made visible by startProgress(13) and hidden by stopProgress(13).
     */
    private LinearLayout mDeletingLayout;

    /**
     * One callbacks object serves both loader ids.
     */
    private ResourceLoaderCallbacks mLoader;
    /**
     * Non-null exactly while the failed header is attached to the list; showFailedHeader and
     * removeFailedHeader keep that pairing.
     */
    private View failedHeader = null;

        @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On the one hand, start polling REST Service;
        RestTaskProgressQueryPolling.getInstance().startPolling();
        // No ResultReceiver is passed, so nothing in this fragment handles the sync result
        // directly.
        CloudFileService.startSync(getContext(), (ResultReceiver) null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so container is not used to resolve the root's layout params.
        mLayoutView = inflater.inflate(R.layout.offline_download_list_fragment, null, false);

        // Order matters: initView builds the list and adapter that loader results from initParam
        // feed, and initParam builds the presenter that initListener's refresh listener binds to.
        initView();
        initParam();
        initListener();
        onTitleResume();
        return mLayoutView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the main list loader is destroyed here, before the presenter is released.
        LoaderManager.getInstance(this).destroyLoader(OFFLINE_RESOURCE_LOADER_ID);

        mPresenter.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds the same adapter to the list on every resume.
        if (mListView != null && mAdapter != null) {
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onPause() {
        DebugLog.i(TAG, "onpause " + getId());
        super.onPause();
        // Polling keeps running, only out of fast mode.
        RestTaskProgressQueryPolling.getInstance().setFastPolling(false);
    }

    private void initView() {
        Activity activity = getActivity();
        if (activity instanceof TransferListTabActivity) {
            TransferListTabActivity mTransferListTabActivity = (TransferListTabActivity) activity;
            if (mTransferListTabActivity.getTitleBar() != null) {
                mTitleBar = mTransferListTabActivity.getTitleBar();
            }
        }

        mListView = mLayoutView.findViewById(R.id.offline_list_view);
        // The first callback cancels a task by its URL; the second deletes one task, wrapped in a
        // one-element list because deleteRestTasks takes a batch. Both return Unit.INSTANCE
        // because the adapter takes Kotlin function types.
        mAdapter = new OfflineResourceCursorAdapter(activity, url -> {
            mPresenter.cancelRestTask(activity, url);
            return Unit.INSTANCE;
        }, taskId -> {
            ArrayList<String> taskIds = new ArrayList<>(1);
            // taskId arrives untyped and is cast; a value that is not a String would throw
            // ClassCastException here.
            taskIds.add((String) taskId);
            mPresenter.deleteRestTasks(taskIds);
            return Unit.INSTANCE;
        });
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(mLayoutView.findViewById(R.id.empty_view));
        mListView.setDivider(null);
        mDeletingLayout = (LinearLayout) mLayoutView.findViewById(R.id.deleting_linear);
    }

    /**
     * Inflates and attaches the header only when none is attached, logging one show event per
     * attachment; later calls only rewrite the count. Example: a failed cursor with 3 rows formats
     * offline_failed_tips_format with 3.
     */
    private void showFailedHeader(int failedCount) {
        if (failedHeader == null) {
            // The list is passed only to resolve layout params; attaching is left to
            // addHeaderView.
            failedHeader = LayoutInflater.from(getContext()).inflate(R.layout.offline_failed_header, mListView, false);
            mListView.addHeaderView(failedHeader);
            failedHeader.findViewById(R.id.go_input)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(OfflineDownloadNavigator.getIntent(getContext()));
                            StatisticsLogger.logClickEvent("remote_upload_trans_fail_floating_bar_click");
                        }
                    });
            StatisticsLogger.logShowEvent("remote_upload_trans_fail_floating_bar_show");
        }
        TextView textView = failedHeader.findViewById(R.id.tips_text);
        textView.setText(textView.getResources().getString(R.string.offline_failed_tips_format, failedCount));
    }

    /**
     * Clearing the reference means the next showFailedHeader call rebuilds the header and logs a
     * fresh show event.
     */
    private void removeFailedHeader() {
        if (failedHeader != null) {
            mListView.removeHeaderView(failedHeader);
            failedHeader = null;
        }
    }
    
    /**
     * Both loaders get the same URI built from the current account uid; they differ only in id,
     * which onCreateLoader uses to pick the status filter.
     */
    protected void initParam() {
        mLoader = new ResourceLoaderCallbacks(this);
        mPresenter = new OfflineResourcesPresenter(this, LoaderManager.getInstance(this));
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_URI, OfflineResourcesContract.OfflineResource
                .buildUri(AccountManager.AccountSession.getAccountUid()));
        LoaderManager.getInstance(this).initLoader(OFFLINE_RESOURCE_LOADER_ID, args, mLoader);
        LoaderManager.getInstance(this).initLoader(OFFLINE_RESOURCE_FAILED_LOADER_ID, args, mLoader);
        mPresenter.queryRestTasksProgress();
        // Any exception while reading the notification extra is only logged, so the list still
        // opens.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            try {
                boolean hasData = intent.getBooleanExtra("com.jaldevel.drive.NAVIGATE_2_OFFLINE_ACTIVITY", false);
                if (hasData) {
                    //代表从设置的远程下载通知点击过来，发送统计
                    JaldevelStatisticsLogForMutilFields.getInstance().logEvent("Resource_Notice_Click");
                    //对于本地推送添加到相应的统计中
                    LocalPushHandler.handleIntent(intent);
                }
            } catch (Exception e) {
                DebugLog.w(TAG, "initParam", e);
            }
        }
    }
    
    public void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored entirely while the device is offline, before any row is read.
                NetworkChecker networkChecker = new NetworkChecker(getActivity());
                    if (!networkChecker.isConnected()) {
                        return;
                }

                // 点击了header或者footer
                if (id == -1) {
                    return;
                }
                
                // The position includes header rows; the list's own adapter maps it to the
                // matching cursor row.
                Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                // Only rows whose status equals DOWNLOAD_COMPLETE open a file; clicks on rows with
                // any other status do nothing.
                if (OfflineResourceEnum.DOWNLOAD_COMPLETE.valueOf() == status) {
                    String serverUrl = cursor.getString(cursor.getColumnIndex("server_url"));
                    String taskId = cursor.getString(cursor.getColumnIndex("task_id"));
                    String fsId = cursor.getString(cursor.getColumnIndex("fsid"));
                    int taskType = cursor.getInt(cursor.getColumnIndex("task_type"));
                    DebugLog.d(TAG, "serverpath=" + serverUrl + " tasktype=" + taskType);
                    mPresenter.openFile(taskId, serverUrl, fsId, taskType);

                    // The click statistic is split by whether the server URL is a BT resource or a
                    // plain link.
                    if (FileType.isBT(serverUrl)) {
                        StatisticsLogger.logClickEvent("click_offline_upload_tab_preview_bt");
                    } else {
                        StatisticsLogger.logClickEvent("click_offline_upload_tab_preview_link");
                    }
                }
            }
        });
        // The method reference captures mPresenter now, so initParam must already have run; the
        // refresh ends when showSuccess or showError receives code 1000.
        mListView.setOnRefreshListener(mPresenter::listRestTasks);
    }
    
    /**
     * 刷新离线资源列表
     * 
     * @param cursor
     *            cursor
     */
    public void refreshData(Cursor cursor) {
        // The adapter switches to the new cursor; a null cursor from onLoaderReset empties it.
        mAdapter.swapCursor(cursor);

        // The host's empty state is updated only while this fragment is its current page, so a
        // background load does not override another tab's state.
        FragmentActivity activity = getActivity();
        if (activity != null && ((TransferListTabActivity) activity).getCurrentFragment() instanceof OfflineListFragment) {
            refreshTittleBar();
        }
    }
    
    /**
     * 复原Title
     */
    private void onTitleResume() {
        if (mTitleBar != null) {
            mTitleBar.refreshTitle();
        }
        // When the host is nested inside a MainActivity, that parent's tab bar is shown again.
        if (getActivity().getParent() instanceof MainActivity) {
            ((MainActivity) getActivity().getParent()).showTabs();
        }
    }

    /**
     * 清除清单
     */
    @Override
    public void onRightBtnClick() {
        // Asks for confirmation first; only OK clears finished tasks, and cancel does nothing.
        DialogManager dialogManager = new DialogManager();
        dialogManager.showConfirmDialog(getActivity(), R.string.confirm_clear_transferled, R.string.confirm, R.string.ok,
                R.string.cancel);
        dialogManager.setListener(new DialogCtrListener() {
            
            @Override
            public void onOkBtnClick() {
                mPresenter.clearFinishedTasks();
            }
            
            @Override
            public void onCancelBtnClick() {
            }
        });
    }

    /**
     * 显示成功信息
     * 
     * @param message
     *            message
     */
    @Override
    public void showSuccess(String message) {
        // Toasts are dropped while destroying or hidden, so a background page shows no messages.
        if (isDestroying() || isHidden()) {
            return;
        }

        ToastUtils.showToast(getContext(), message);
    }

    /**
     * 显示成功信息
     * 
     * @param requestType
     *            requestType
     */
    @Override
    public void showSuccess(int requestType) {
        if (isDestroying()) {
            return;
        }

        // Code 1000 ends the pull refresh as successful; any other code is ignored here.
        if (requestType == 1000) {
            mListView.onRefreshComplete(true);
        }
    }

    /**
     * 显示错误信息
     * 
     * @param message
     *            message
     */
    @Override
    public void showError(String message) {
        if (isDestroying() || isHidden()) {
            return;
        }

        ToastUtils.showToast(getContext(), message);
    }

    /**
     * 显示错误信息
     * 
     * @param errorType
     *            errorType
     */
    @Override
    public void showError(int errorType) {
        if (isDestroying()) {
            return;
        }

        // -1000 opens a local database error dialog, 1000 ends the pull refresh as failed, and
        // other codes are ignored.
        if (-1000 == errorType) {
            // 表格数据非法
            DialogManager dialogManager = new DialogManager();
            dialogManager.showErrorDialog(getActivity(), R.string.error, R.string.error_local_db,
                    R.string.i_konw);
        } else if (errorType
                == 1000) {
            mListView.onRefreshComplete(false);
        }
    }

    @Override
    public void startProgress(int identifier) {
        if (isDestroying()) {
            return;
        }

        // Each identifier drives its own indicator: 2 schedules a check 500 ms later, 3 the
        // canceling dialog, 4 the opening dialog, 13 the deleting banner. stopProgress mirrors 3,
        // 4 and 13, while 2 has no stop counterpart.
        if (2 == identifier) {
            // A Handler made without arguments posts to the calling thread's Looper, so this needs
            // a thread that has one.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After the delay an empty list shows the insert-failed message, otherwise a
                    // lost connection shows the network message; a non-empty list with a network
                    // shows nothing.
                    if (mAdapter.getCount() == 0) {
                        showError(getContext().getString(R.string.symlink_dir_insert_failed));
                    } else if (!NetworkUtils.isNetworkConnected(JaldevelApplication.getJaldevelApp())) {
                        // 设备断网
                        showError(getContext().getString(R.string.failed_network_exception));
                    }
                }
            }, 500);
        } else if (3 == identifier) {
            // 取消离线下载任务
            if (mCancelingDialog == null) {
                // Dialogs are built lazily once and reused on later calls.
                mCancelingDialog = LoadingDialog.build(getActivity(),
                        getContext().getResources().getString(R.string.canceling));
            }
            mCancelingDialog.show();
        } else if (4 == identifier) {
            // 开启文件
            if (mOpeningDialog == null) {
                mOpeningDialog = LoadingDialog.build(getActivity(),
                        getContext().getResources().getString(R.string.dialog_opening));
            }

            // An opening dialog already on screen is dismissed and shown again rather than left as
            // is.
            if (mOpeningDialog.isShowing()) {
                mOpeningDialog.dismiss();
            }
            mOpeningDialog.show();
        } else if (13 == identifier) {
            mDeletingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void stopProgress(int identifier) {
        if (isDestroying()) {
            return;
        }

        // Dismisses only dialogs that exist and are showing, so a stop without a matching start
        // does nothing.
        if (3 == identifier) {
            // 取消离线下载任务
            if (mCancelingDialog != null && mCancelingDialog.isShowing()) {
                mCancelingDialog.dismiss();
            }
        } else if (4 == identifier) {
            // 开启文件
            if (mOpeningDialog != null && mOpeningDialog.isShowing()) {
                mOpeningDialog.dismiss();
            }
        } else if (13 == identifier) {
            mDeletingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * onFragmentChanged
     * 
     * @param isShow
     *            是否显示
     */
    @Override
    public void onFragmentChanged(boolean isShow) {
        // Before onCreateView has built the presenter, page changes are ignored.
        if (mPresenter == null) {
            return;
        }

        if (isShow) {
            // 显示，拉取一次数据
            RestTaskProgressQueryPolling.getInstance().setFastPolling(true);
            RestTaskProgressQueryPolling.getInstance().startPolling();
            // A false or missing list_rest_task_success preference triggers a fresh task list
            // request each time the page is shown.
            boolean isListSync = AppConfig.getPrefs().getBoolean("list_rest_task_success",
                    false);
            if (!isListSync) {
                mPresenter.listRestTasks();
            }
            onTitleResume();
            refreshTittleBar();
        } else {
            // 如果当前Activity的Fragment没有显示，关闭所有Toast提示
            ToastUtils.hide();
        }
    }
    
    @Override
    public boolean isRefreshing() {
        // The three IRefreshable methods delegate to the list and report false before it exists.
        return mListView != null && mListView.isRefreshing();
    }

    @Override
    public boolean canRefresh() {
        return mListView != null && mListView.canRefresh();
    }

    @Override
    public boolean triggerRefresh() {
        return mListView != null && mListView.triggerRefresh();
    }

    @Override
    public Context getContext() {
        Context context = super.getContext();
        // Falls back to the application context when detached, so the delayed check in
        // startProgress and the loaders still get a Context.
        return context == null ? BaseShellApplication.getContext() : context;
    }

    @Override
    public void onTitleBarRightClick(View rightBtn) {
        onRightBtnClick();
    }

    private void refreshTittleBar() {
        // Reports the list adapter's emptiness to a host implementing IRefreshBar; other hosts are
        // left untouched.
        boolean isEmpty = mListView.getAdapter().isEmpty();
        if (getActivity() instanceof IRefreshBar) {
            ((IRefreshBar) getActivity()).onSetListViewEmpty(isEmpty);
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        FragmentActivity activity = getActivity();
        // Nested in a MainActivity, back navigates through that parent; otherwise the host
        // activity finishes. The base result is returned in both cases.
        MainActivity mainActivity = (MainActivity) activity.getParent();
        if (mainActivity != null) {
            mainActivity.back();
        } else {
            activity.finish();
        }
        return super.onBackKeyPressed();
    }

    /**
     * Holds the fragment weakly so the loader manager's reference to these callbacks does not keep
     * it alive; each callback returns early once it has been collected.
     */
    private static class ResourceLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        private final WeakReference<OfflineListFragment> mReference;

        public ResourceLoaderCallbacks(OfflineListFragment fragment) {
            mReference = new WeakReference<>(fragment);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            OfflineListFragment fragment = mReference.get();
            if (fragment == null) {
                return null;
            }

            // args is the bundle built in initParam.
            Uri uri = args.getParcelable(EXTRA_URI);
            DebugLog.d(TAG, "uri=" + uri);
            CursorLoader loader;
            // The main loader selects complete and downloading rows with all columns; the failed
            // loader selects five error statuses and only server_url, since only its row count is
            // used. Both share SORT_INDEX.
            if (OFFLINE_RESOURCE_LOADER_ID == id) {
                loader = new CursorLoader2(
                        fragment.getContext(), uri, null, "status IN (?,?)",
                        new String[]{String.valueOf(OfflineResourceEnum.DOWNLOAD_COMPLETE.valueOf()),
                                String.valueOf(OfflineResourceEnum.DOWNLOADING.valueOf())}, SORT_INDEX);
            } else {
                loader = new CursorLoader2(
                        fragment.getContext(), uri, new String[]{"server_url"}, "status IN (?,?,?,?,?)",
                        new String[]{String.valueOf(OfflineResourceEnum.SYSTEM_ERROR.valueOf()),
                                String.valueOf(OfflineResourceEnum.RESOURCE_NO_EXISTS.valueOf()),
                                String.valueOf(OfflineResourceEnum.DOWNLOAD_TIMEOUT.valueOf()),
                                String.valueOf(OfflineResourceEnum.DOWNLOAD_FAILED.valueOf()),
                                String.valueOf(OfflineResourceEnum.NO_REMOTE_SPACE.valueOf())}, SORT_INDEX);
            }

            // Reloads caused by content changes are spaced at least 500 ms apart.
            loader.setUpdateThrottle(500);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            OfflineListFragment fragment = mReference.get();
            if (fragment == null) {
                return;
            }
            int id = loader.getId();
            if (OFFLINE_RESOURCE_LOADER_ID == id) {
                fragment.refreshData(data);
                DebugLog.d(TAG, "check space by offline list");
            } else if (OFFLINE_RESOURCE_FAILED_LOADER_ID == id) {
                // A null or empty failed cursor removes the header; for example 2 failed rows show
                // it with a count of 2.
                if (data == null || data.getCount() == 0) {
                    fragment.removeFailedHeader();
                } else {
                    fragment.showFailedHeader(data.getCount());
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            OfflineListFragment fragment = mReference.get();
            if (fragment == null) {
                return;
            }
            if (OFFLINE_RESOURCE_LOADER_ID == loader.getId()) {
                // The adapter drops its cursor on reset; a reset of the failed loader only removes
                // the header.
                fragment.refreshData((Cursor) null);
            } else {
                fragment.removeFailedHeader();
            }
        }
    }
}
