/*
 * Shows the current account's backup tasks in an expandable list with three groups (in progress,
 * finished, failed), each filled by its own throttled cursor loader that queries the backup
 * provider. Loader results reach the adapter in onLoadFinished, which also expands the groups,
 * shows the list or empty view, and refreshes the title bar. A long press or the title bar
 * switches to edit mode, and the delete button removes the checked finished and failed tasks after
 * a confirmation dialog. Global pause, start and retry actions go to lazily created photo and
 * video backup managers. Retry first checks network, Wi-Fi and storage, and shows a toast naming
 * the first check that fails.
 */
package com.cyviren.compass.ui.transfer;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.constant.CloudFileConstants;
import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.jaldevel.drive.kernel.android.util.network.NetworkMonitor;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.db.DbCursorLoader;
import com.jaldevel.drive.kernel.system.device.storage.CacheDirProvider;
import com.jaldevel.drive.kernel.util.SafeToast;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.backup.album.PhotoBackupManager;
import com.cyviren.compass.backup.album.VideoBackupManager;
import com.cyviren.compass.backup.provider.BackupProviderContracts;
import com.cyviren.compass.backup.provider.BackupTaskDao;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.ui.manager.DialogBuilder;
import com.cyviren.compass.ui.manager.DialogCtrListener;
import com.cyviren.compass.ui.widget.EmptyView;
import com.cyviren.compass.util.NotificationHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 备份任务列表
 */
public class BackUpListFragment extends TransferListFragment {

    /**
     * Created lazily in operateTask with the application context, then reused for later actions.
     */
    private PhotoBackupManager mPhotoBackupManager;

    private VideoBackupManager mVideoBackupManager;

    /**
     * The three loader IDs come from hashCode() as consecutive values set in initLoaderManager,
     * and onCreateLoader, onLoadFinished and onLoaderReset compare against them to tell the groups
     * apart.
     */
    protected int mBackUpProcessingLoaderId;

    protected int mBackupSuccessLoaderId;

    protected int mBackupFailedLoaderId;
    /**
     * Created on the first delete and keyed by the account secret key in force at that moment.
     */
    private BackupTaskDao mBackupProviderHelper;

    /**
     * A single builder is reused for each delete confirmation, and every click replaces its
     * listener.
     */
    private DialogBuilder mDialogBuilder = new DialogBuilder();

    /**
     * Package-level factory that hands callers this backup variant as the generic list fragment
     * type.
     */
    static TransferListFragment createTransferListFragment() {
        return new BackUpListFragment();
    }

    @Override
    protected String[] getProjection() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_transfer_list_backup;
    }

    @Override
    protected int getListViewId() {
        return R.id.backup_task_list_view;
    }

    @Override
    protected void bindView() {
        // The cast assumes the host is a BackUpListActivity and throws ClassCastException under
        // any other activity.
        BackUpListActivity backupListActivity = ((BackUpListActivity) getActivity());
        mTitleBar = backupListActivity.getTitleBar();
        mTitleBar.setTitle(R.string.backup_list_title);
        mTransferList = (ExpandableListView) findViewById(getListViewId());
        mTransferList.setOnGroupClickListener(this);
        mTransferList.setOnItemLongClickListener(this);
        mTransferList.setOnChildClickListener(this);
        mEditToolsBox = (LinearLayout) findViewById(R.id.edit_tools_box);
        mEditToolsDeleteBtn = (Button) findViewById(R.id.edit_tools_delete_btn);
        // Stays disabled until the adapter reports checked items.
        mEditToolsDeleteBtn.setEnabled(false);
        mEditToolsDeleteBtn.setOnClickListener(this);
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
    }

    @Override
    protected void initLoaderManager() {
        // IDs are derived, for example hashCode 1000 gives 1000 for in-progress, 1001 for finished
        // and 1002 for failed, and an overflow past Integer.MAX_VALUE wraps but the IDs stay
        // distinct. Each ID must be assigned before its initLoader call, because initLoader may
        // call onCreateLoader right away and that method compares against the fields.
        mBackUpProcessingLoaderId = hashCode();
        LoaderManager.getInstance(this).initLoader(mBackUpProcessingLoaderId, null, this);
        mBackupSuccessLoaderId = mBackUpProcessingLoaderId + 1;
        LoaderManager.getInstance(this).initLoader(mBackupSuccessLoaderId, null, this);
        // The failed ID is not checked in onCreateLoader, where any ID other than the first two
        // falls into the failed-tasks branch.
        mBackupFailedLoaderId = mBackupSuccessLoaderId + 1;
        LoaderManager.getInstance(this).initLoader(mBackupFailedLoaderId, null, this);
    }

    @Override
    protected TransferTaskAdapter initAdapter(Activity context) {
        return new BackupTaskAdapter(getActivity(), this);
    }

    @Override
    protected Uri getUri() {
        return BackupProviderContracts.uris.buildAllTasksUri(Account.instance.getSecretKey());
    }

    @Override
    protected String[] getTaskProjection() {
        return null;
    }

    @Override
    protected Uri getProcessingTaskUri(String suid) {
        return TransferContract.UploadTasks.buildProcessingTasksUri(suid);
    }

    @Override
    protected String[] getProcessingTaskProjection() {
        return new String[]{
                "_id",
                "file_type",
                "local_url",
                "remote_url",
                "size",
                "state",
                "offset_size",
                "date",
                "rate"
        };
    }

    @Override
    protected Uri getFailedTaskUri(String suid) {
        return TransferContract.UploadTasks.buildFailedTasksUri(suid);
    }

    @Override
    protected void onTaskProcessing(Cursor data) {
    }

    @Override
    protected String[] getFailedTaskProjection() {
        return new String[]{
                "_id",
                "file_type",
                "local_url",
                "remote_url",
                "size",
                "state",
                "offset_size",
                "date",
                "extra_info",
                "rate"
        };
    }

    @Override
    protected Uri getFinishedTaskUri(String suid) {
        return BackupProviderContracts.uris.buildAllTasksUri(Account.instance.getSecretKey());
    }

    @Override
    protected String[] getFinishedTaskProjection() {
        return new String[]{
                "_id",
                "file_type",
                "local_url",
                "remote_url",
                "size",
                "state",
                "offset_size",
                "date",
                "extra_info",
                "rate"
        };
    }

    @Override
    protected int getSourceType() {
        return 12;
    }

    @Override
    protected boolean isEmpty() {
        // getAllItemSize counts items across all groups, so the list is empty only when all three
        // cursors are empty or unset.
        TransferTaskAdapter adapter = (TransferTaskAdapter) mTransferList.getExpandableListAdapter();
        return adapter.getAllItemSize() == 0;
    }

    @Override
    protected void refreshTittleBar() {
        super.refreshTittleBar();
        TransferTaskAdapter adapter = (TransferTaskAdapter) mTransferList.getExpandableListAdapter();
        // The selected-count display is updated only in edit mode, when the title bar shows "n of
        // total".
        if (mTitleBar != null && mTitleBar.isEditMode()) {
            mTitleBar.setSelectedCount(adapter.getCheckedListSize(),
                    adapter.getAllItemSize());
        }
    }

    @Override
    protected int getType() {
        return 19;
    }

    @Override
    protected void clearStatusBar() {
        // Notification 1005 is cancelled only when NotificationHelper reports that the upload has
        // completed, and is otherwise left in place.
        if (NotificationHelper.getUploadComplete()) {
            NotificationHelper.cancelNotification(getContext(), 1005);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        TransferTaskAdapter adapter = (TransferTaskAdapter) mTransferList
                .getExpandableListAdapter();
        // Detaches each group's cursor with the same group keys (109, 110, 106) that
        // onLoadFinished uses, so the adapter stops reading cursors the loader is about to close.
        int loaderId = loader.getId();
        if (loaderId == mBackUpProcessingLoaderId) {
            adapter.setChildrenCursor(109, null);
        } else if (loaderId == mBackupSuccessLoaderId) {
            adapter.setChildrenCursor(110, null);
        } else if (loaderId == mBackupFailedLoaderId) {
            adapter.setChildrenCursor(106, null);
        }
    }

    @Override
    protected void showEditToolsBox() {
        super.showEditToolsBox();
        hideP2PShareBtn();
    }

    @Override
    protected int operateTask(int viewId) {
        // Both managers are built on first use, whatever action is requested, and then reused for
        // later calls.
        if (mPhotoBackupManager == null) {
            mPhotoBackupManager = new PhotoBackupManager(BaseApplication.getInstance2());
        }

        if (mVideoBackupManager == null) {
            mVideoBackupManager = new VideoBackupManager(BaseApplication.getInstance2());
        }
        switch (viewId) {
            case PAUSE_ALL_TASK:
                mVideoBackupManager.startBackup();
                mPhotoBackupManager.startBackup();
                break;
            case START_ALL_TASK:
                mVideoBackupManager.pauseBackup();
                mPhotoBackupManager.pauseBackup();
                break;
            case RELOAD_ALL_TASK:
                // The managers resume only when backUpRestartBegin passes, and otherwise that
                // method has already shown a toast explaining why.
                if (backUpRestartBegin()) {
                    mVideoBackupManager.resumeBackup();
                    mPhotoBackupManager.resumeBackup();
                }
                break;
            case MULTI_DELETE_TASK:
                if (mBackupProviderHelper == null) {
                    mBackupProviderHelper = new BackupTaskDao(Account.instance.getSecretKey());
                }
                // The checked lists are read from the adapter shown at the moment of the click,
                // which is why loaders are paused before this runs off the UI thread.
                List checkedSuccessList = getCurrentShowTaskAdapter().getCheckedSuccessList();
                List checkedFailList = getCurrentShowTaskAdapter().getCheckedFailList();
                // Finished tasks are deleted by ID and failed tasks through deleteTasks. The clear
                // statistic is counted only when finished tasks are selected.
                if (checkedSuccessList != null && !checkedSuccessList.isEmpty()) {
                    StatisticsLogForMutilFields.getInstance().updateCount("backup_detail_upload_page_clear_count");
                    mBackupProviderHelper.deleteTasksById(checkedSuccessList);
                }

                if (checkedFailList != null && !checkedFailList.isEmpty()) {
                    mBackupProviderHelper.deleteTasks(checkedFailList);
                }
                break;
            default:
                break;
        }

        // The action ID is returned unchanged whatever the outcome.
        return viewId;
    }

    /**
     * 是否可以继续后台添加继续备份的任务
     *
     * @return 可以继续时为 true
     */
    private boolean backUpRestartBegin() {
        // Checks run in order and the first failure sets the toast. For example, a connected
        // network that is not Wi-Fi passes the first two checks and fails the third with code 1,
        // which shows the no-network text.
        if (NetworkMonitor.isNetworkDisabled()) {
            handleFailCodeEnd(2);
            return false;
        }
        if (!NetworkUtils.isConnected(BaseApplication.getInstance2())) {
            handleFailCodeEnd(2);
            return false;
        }

        if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance2())) {
            handleFailCodeEnd(1);
            return false;
        }

        if (!CacheDirProvider.isStorageAvailable()) {
            handleFailCodeEnd(3);
            return false;
        }

        return true;
    }

    /**
     * Maps a reason code to a message. Codes 1 and 2 share the no-network text, and unknown codes
     * leave the buffer empty, so no toast appears and an empty buffer is returned.
     * backUpRestartBegin only ever passes 1, 2 or 3.
     */
    private StringBuffer handleFailCodeEnd(int failReason) {
        StringBuffer exp = new StringBuffer();
        switch (failReason) {
            case 6:
                exp = handleAlbumBackupLackOfRemoteSpace();
                break;
            case 5:
                exp = handleLowPower();
                break;
            case 11:
                exp = handleServerBan();
                break;
            case 3:
                exp = handleAlbumBackupExplain();
                break;
            case 1:
            case 2:
                exp = handleNoNetwork();
                break;
            default:
                break;
        }

        if (exp.length() > 0) {
            SafeToast.makeText(getContext(), exp.toString(), Toast.LENGTH_LONG).show();
        }

        return exp;
    }

    @Override
    protected void startMultiOperate(int action) {
        if (action == MULTI_DELETE_TASK ||
                action == MULTI_DELETE_TASK_FILES) {
            // Both delete operations pause all three loaders so no reload swaps cursors while the
            // task runs. stopMultiOperate restarts them.
            LoaderManager.getInstance(this).getLoader(mBackupFailedLoaderId).stopLoading();
            LoaderManager.getInstance(this).getLoader(mBackupSuccessLoaderId).stopLoading();
            LoaderManager.getInstance(this).getLoader(mBackUpProcessingLoaderId).stopLoading();
        }
        // The action is passed to MultiOperateTask, which runs it in the background and later
        // leads to stopMultiOperate.
        new MultiOperateTask(this).execute(new Integer[]{action});
    }

    @Override
    protected void stopMultiOperate() {
        // All three loaders restart even after a non-delete action, where none were stopped.
        // startLoading also delivers any pending result.
        LoaderManager.getInstance(this).getLoader(mBackupFailedLoaderId).startLoading();
        LoaderManager.getInstance(this).getLoader(mBackupSuccessLoaderId).startLoading();
        LoaderManager.getInstance(this).getLoader(mBackUpProcessingLoaderId).startLoading();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        AsyncTaskLoader<Cursor> loader;
        String suid = Account.instance.getSecretKey();
        // All three groups share one sort order: higher priority first, then, within priority 1,
        // newest date first, while other rows tie on 0. For example, (priority 1, date 5), (1, 9)
        // and (0, 7) sort as (1, 9), (1, 5), (0, 7).
        if (i == mBackUpProcessingLoaderId) {
            // The processing URI gets 0 as its second argument, and the null projection, selection
            // and selection args are passed unchanged to DbCursorLoader.
            loader = new DbCursorLoader(getContext(), BackupProviderContracts.uris.buildProcessingUri(suid, 0), null,
                    null, null, "priority DESC,"
                    + "CASE WHEN priority=1 "
                    + "THEN date ELSE 0 END DESC");
        } else if (i == mBackupSuccessLoaderId) {
            loader = new DbCursorLoader(getContext(), BackupProviderContracts.uris.buildFinishedUri(suid), null,
                    null, null, "priority DESC,"
                    + "CASE WHEN priority=1 "
                    + "THEN date ELSE 0 END DESC");
        } else {
            loader = new DbCursorLoader(getContext(), BackupProviderContracts.uris.buildFailedUri(suid), null,
                    null, null, "priority DESC,"
                    + "CASE WHEN priority=1 "
                    + "THEN date ELSE 0 END DESC");
        }

        // AsyncTaskLoader throttles reloads to at most one per second, so rapid progress updates
        // from the provider are batched.
        loader.setUpdateThrottle(1000);
        return loader;
    }

    @Override
    public void onPrivilegeDisable(byte listtype) {
        Set<Byte> list = new HashSet<Byte>();
        list.add(listtype);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TransferTaskAdapter currentShowTaskAdapter = getCurrentShowTaskAdapter();
        // Only a BackupTaskAdapter is unregistered, and a null adapter, for example when the view
        // was never built, is skipped.
        if (currentShowTaskAdapter != null && currentShowTaskAdapter instanceof BackupTaskAdapter) {
            BackupTaskAdapter adapter = (BackupTaskAdapter) currentShowTaskAdapter;
            adapter.unregister();
        }
    }

    @Override
    protected void showListView() {
        // mIsInitViewState stays true until the first load result arrives, so the empty view is
        // not flashed before any data.
        if (mIsInitViewState) {
            return;
        }
        // The empty-view text includes the cloud source label and comes with the uploading-photo
        // placeholder image.
        mEmptyView.setLoadNoData(getString(R.string.backup_notask_empty_tip,
                CloudFileConstants.sourceLabel),
                R.drawable.null_photo_uploading);
        super.showListView();
    }

    private StringBuffer handleNoNetwork() {
        return getnewDec(R.string.network_not_connect);
    }

    private StringBuffer handleAlbumBackupExplain() {
        return getnewDec(R.string.album_phone_not_critical);
    }

    private StringBuffer handleAlbumBackupLackOfRemoteSpace() {
        return getnewDec(R.string.album_lack_of_remote_space);
    }

    private StringBuffer handleServerBan() {
        return getnewDec(R.string.upload_error_response_forbidden);
    }

    private StringBuffer handleLowPower() {
        return getnewDec(R.string.album_lowpower_device);
    }

    private StringBuffer getnewDec(int resourceid) {
        // Each call returns a new buffer holding the resolved string, so callers may append to it
        // without affecting other messages.
        return new StringBuffer().append(getResources().getString(resourceid));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Clearing this flag first lets the showListView call below actually update the view.
        mIsInitViewState = false;
        int loaderId = loader.getId();
        TransferTaskAdapter adapter = (TransferTaskAdapter) mTransferList
                .getExpandableListAdapter();
        if (loaderId == mBackUpProcessingLoaderId) {
            adapter.setChildrenCursor(109, data);
            onTaskProcessing(data);
        } else if (loaderId == mBackupSuccessLoaderId) {
            adapter.setChildrenCursor(110, data);
        } else if (loaderId == mBackupFailedLoaderId) {
            // The failed-task statistic grows by the row count, for example 3 failed rows add 3,
            // and null or empty results are skipped.
            if (data != null && data.getCount() > 0) {
                StatisticsLogForMutilFields.getInstance().updateCountBy("backup_detail_upload_page_deatil_count", data.getCount());
            }
            adapter.setChildrenCursor(106, data);
        }

        expandAllGroup();
        showListView();
        // When a multi-operation started the progress dialog, the first load afterwards clears the
        // flag and dismisses it one second later. The Handler binds to the looper of the thread
        // calling onLoadFinished.
        if (mInOperating) {
            mInOperating = false;
            Handler h = new Handler();
            h.postDelayed(new Runnable() {

                @Override
                public void run() {
                    dismissDialog();
                }
            }, 1000);
        }
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            BackUpListActivity baActivity = (BackUpListActivity) activity;
            // The title bar is refreshed only while this fragment is the activity's current page,
            // and a detached fragment (null activity) skips it.
            if (baActivity.getCurrentFragment() instanceof BackUpListFragment) {
                refreshTittleBar();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisticsLogForMutilFields.getInstance().updateCount("backup_detail_upload_page_show_count");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The early return keeps the base class from also handling the delete button, and all
        // other clicks go to super.onClick.
        if (id == R.id.edit_tools_delete_btn) {
            // Deleting asks for confirmation first. Only OK starts MULTI_DELETE_TASK; cancel does
            // nothing.
            mDialogBuilder.buildTipsDialog(getActivity(), getString(R.string.backup_clear_tip), getString(R.string.backup_clear_msg)
                    , getString(R.string.ok), getString(R.string.cancle));
            mDialogBuilder.setOnDialogCtrListener(new DialogCtrListener() {
                @Override
                public void onOkBtnClick() {
                    startMultiOperate(MULTI_DELETE_TASK);
                }

                @Override
                public void onCancelBtnClick() {

                }
            });
            return;
        }

        super.onClick(v);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed: with no view, when check mode is
        // already on, or when the row has no group or child position tags (a group header, for
        // example).
        if (view == null) {
            return false;
        }
        ExpandableListView list = (ExpandableListView) parent;
        TransferTaskAdapter adapter = (TransferTaskAdapter) list.getExpandableListAdapter();
        if (adapter.getCheckMode()) {
            return false;
        }

        if (view.getTag(R.id.TAG_GROUPPOS) == null || view.getTag(R.id.TAG_CHILDPOS) == null) {
            return false;
        }

        // The flat list position is turned into a packed position and then a group index, whose
        // adapter group ID tells in-progress rows apart.
        long groupId = adapter.getGroupId(
                ExpandableListView.getPackedPositionGroup(mTransferList
                        .getExpandableListPosition(position)));

        // 备份中的任务不可多选
        if (groupId == 109L) {
            // Returning true consumes the press, so nothing else reacts to it, without entering
            // edit mode.
            return true;
        }
        // The edit box is shown and the pressed row is checked before check mode is turned on, so
        // edit mode starts with that one item selected.
        showEditToolsBox();
        adapter.insertCheckedItem((Integer) view.getTag(R.id.TAG_GROUPPOS),
                (Integer) view.getTag(R.id.TAG_CHILDPOS));
        adapter.setCheckMode(true);
        mTitleBar.switchToEditMode();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces the list to redraw on return, so row progress and state are repainted.
        mTransferList.invalidate();
    }
}
