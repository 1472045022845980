/*
 * Shows the account's photo and video backup tasks in an expandable list with three groups, each
 * fed by its own cursor loader: processing, succeeded and failed. initLoaderManager derives the
 * three loader ids from the fragment's hash code, onCreateLoader maps each id to a backup provider
 * URI, and onLoadFinished hands each cursor to its adapter group, then expands the groups, shows
 * the list and refreshes the title bar. A long click on a row outside the processing group enters
 * check mode, and the delete button asks for confirmation before running type 105 through
 * startMultiOperate. For type 105 or 106, startMultiOperate first stops the three loaders, and
 * stopMultiOperate starts them again. operateTask starts, pauses or cancels the photo and video
 * backup managers, or deletes the checked success and failure records; a start first checks
 * network and backup availability and shows a toast when one check blocks it.
 */
package com.jaldevel.drive.ui.transfer;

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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.backup.album.PhotoBackupManager;
import com.jaldevel.drive.backup.album.VideoBackupManager;
import com.jaldevel.drive.backup.provider.BackupCursorProvider;
import com.jaldevel.drive.backup.provider.BackupProviderContract;
import com.jaldevel.drive.cloudfile.constant.CloudFileConstants;
import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.jaldevel.drive.kernel.android.util.backup.BackupAvailabilityChecker;
import com.jaldevel.drive.kernel.android.util.network.NetworkConditions;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.db.CursorLoader2;
import com.jaldevel.drive.kernel.util.SafeToast;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.ui.manager.DialogCtrListener;
import com.jaldevel.drive.ui.manager.DialogManager;
import com.jaldevel.drive.ui.widget.EmptyView;
import com.jaldevel.drive.util.AppUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the photo and video backup tasks, grouped into processing, finished and failed,
 * each group loaded by its own loader.
 */
public class BackUpListFragment extends TransferListFragment {

    /**
     * The three loader ids are consecutive, processing then success then failed, and are only
     * valid after initLoaderManager has run.
     */
    protected int mBackUpProcessingLoaderId;
    protected int mBackupSuccessLoaderId;
    protected int mBackupFailedLoaderId;
    /**
     * Both backup managers are created lazily with the application context on the first
     * operateTask call, then reused.
     */
    private VideoBackupManager mVideoBackupManager;
    private PhotoBackupManager mPhotoBackupManager;
    /**
     * Created on the first delete with the bduss current at that moment, and kept for later
     * deletes.
     */
    private BackupCursorProvider mBackupProviderHelper;
    /**
     * One dialog manager for the fragment; each delete click shows a new confirm dialog and
     * replaces its listener.
     */
    private DialogManager mDialogBuilder = new DialogManager();

    static TransferListFragment createTransferListFragment() {
        return new BackUpListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("backup_detail_upload_page_show_count");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is released only when it is a BackUpTaskAdapter, the type initAdapter
        // creates.
        TransferBaseAdapter adapter = getCurrentShowTaskAdapter();
        if (adapter != null && adapter instanceof BackUpTaskAdapter) {
            ((BackUpTaskAdapter) adapter).release();
        }
    }

    @Override
    protected void clearStatusBar() {
        // Cancels the status bar notification only when AppUtils reports that notifications can be
        // cancelled.
        if (AppUtils.canCancelNotification()) {
            AppUtils.cancelNotification(getContext(), 1005);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader2 cursorLoader;
        // All three queries are scoped to the current account's bduss.
        String bduss = AccountManager.INSTANCE.getBduss();
        // Any id other than the processing or success id falls through to the failed URI, so ids
        // must come from initLoaderManager.
        if (id == mBackUpProcessingLoaderId) {
            // The sort puts higher priority first; within priority 1 the newest date comes first,
            // while other priorities all map to 0 and keep no date order. For example, priority 1
            // rows dated 5 and 9 come out as 9, 5, both ahead of priority 0 rows.
            cursorLoader = new CursorLoader2(getContext(),
                    BackupProviderContract.BackupUriProvider.getProcessingUri(bduss, 0),
                    null, null, null, "priority DESC,CASE WHEN priority=1 THEN date ELSE 0 END DESC");
        } else if (id == mBackupSuccessLoaderId) {
            cursorLoader = new CursorLoader2(getContext(),
                    BackupProviderContract.BackupUriProvider.getSuccessUri(bduss),
                    null, null, null, "priority DESC,CASE WHEN priority=1 THEN date ELSE 0 END DESC");
        } else {
            cursorLoader = new CursorLoader2(getContext(),
                    BackupProviderContract.BackupUriProvider.getFailedUri(bduss),
                    null, null, null, "priority DESC,CASE WHEN priority=1 THEN date ELSE 0 END DESC");
        }
        // Throttles updates to at most one per 1000 ms, so bursts of row changes during a backup
        // don't reload the list on every change.
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    @Override
    protected void initLoaderManager() {
        // Ids are based on hashCode so they don't clash with other loaders in this manager; if
        // hashCode is 1000, the ids are 1000, 1001 and 1002. An int overflow on the additions only
        // wraps and the ids stay distinct.
        mBackUpProcessingLoaderId = hashCode();
        LoaderManager.getInstance(this).initLoader(mBackUpProcessingLoaderId, null, this);
        mBackupSuccessLoaderId = mBackUpProcessingLoaderId + 1;
        LoaderManager.getInstance(this).initLoader(mBackupSuccessLoaderId, null, this);
        mBackupFailedLoaderId = mBackupSuccessLoaderId + 1;
        LoaderManager.getInstance(this).initLoader(mBackupFailedLoaderId, null, this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Clearing this flag lets showListView go on to render the list once any loader has
        // delivered data.
        mIsInitViewState = false;

        final int id = loader.getId();

        // Each result goes into a fixed adapter group: processing to 109, success to 110, failed
        // to 106.
        TransferBaseAdapter adapter = (TransferBaseAdapter)
                mTransferList.getExpandableListAdapter();

        if (id == mBackUpProcessingLoaderId) {
            adapter.setChildrenCursor(109, cursor);
            onTaskProcessing(cursor);
        } else if (id == mBackupSuccessLoaderId) {
            adapter.setChildrenCursor(110, cursor);
        } else if (id == mBackupFailedLoaderId) {
            // The failed count is logged only when there is at least one failed row; a null or
            // empty cursor is still passed on to clear the group.
            if (cursor != null && cursor.getCount() > 0) {
                JaldevelStatisticsLogForMutilFields.getInstance()
                        .logIntEvent("backup_detail_upload_page_deatil_count",
                                cursor.getCount());
            }
            adapter.setChildrenCursor(106, cursor);
        }


        expandAllGroup();

        showListView();

        // An operation in progress ends with this load; its dialog is dismissed after a 1 s delay
        // on the current thread's looper, not at once.
        if (mInOperating) {
            mInOperating = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            }, 1000L);
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The host is assumed to be a BackUpListActivity, and the title bar is refreshed only
            // while this fragment is the one shown.
            Fragment currentFragment = ((BackUpListActivity) activity).getCurrentFragment();
            if (currentFragment instanceof BackUpListFragment) {
                refreshTittleBar();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the matching group so the adapter no longer holds a cursor that the loader is
        // about to close.
        TransferBaseAdapter adapter = (TransferBaseAdapter)
                mTransferList.getExpandableListAdapter();
        int id = loader.getId();
        if (id == mBackUpProcessingLoaderId) {
            adapter.setChildrenCursor(109, null);
        } else if (id == mBackupSuccessLoaderId) {
            adapter.setChildrenCursor(110, null);
        } else if (id == mBackupFailedLoaderId) {
            adapter.setChildrenCursor(106, null);
        }
    }

    @Override
    protected void refreshTittleBar() {
        super.refreshTittleBar();
        TransferBaseAdapter adapter = (TransferBaseAdapter)
                mTransferList.getExpandableListAdapter();
        // The selected count is updated only in edit mode, shown as checked items out of all items
        // across the groups.
        if (mTitleBar != null && mTitleBar.isEditMode()) {
            mTitleBar.setSelectedCount(adapter.getCheckedListSize(), adapter.getAllItemSize());
        }
    }

    @Override
    protected boolean isEmpty() {
        TransferBaseAdapter adapter = (TransferBaseAdapter)
                mTransferList.getExpandableListAdapter();
        return adapter.getAllItemSize() == 0;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {

        // A long click without a view is ignored and returns false, so the default handling
        // applies.
        if (view == null) {
            return false;
        }
        TransferBaseAdapter adapter = (TransferBaseAdapter)
                ((ExpandableListView) parent).getExpandableListAdapter();
        // Already in check mode, long clicks are not consumed; selection then goes through the
        // normal click path.
        if (adapter.getCheckMode()) {
            return false;
        }

        Object objectLogid = view.getTag(R.id.logid);
        Object objectPosition = view.getTag(R.id.view_data_position);
        // Only row views that carry both the logid and data position tags can start a selection,
        // so group headers fall through to false.
        if (objectLogid != null && objectPosition != null) {
            // Converts the flat list position to a packed position to find which group the
            // long-clicked row belongs to.
            int pos = ExpandableListView.getPackedPositionGroup(
                    mTransferList.getExpandableListPosition(position));
            // tasks still being processed cannot be selected
            if (adapter.getGroupId(pos) == 109L) {
                // Returning true consumes the long click without entering edit mode.
                return true;
            }
            // Entering edit mode shows the tool box, checks the pressed item, switches the adapter
            // to check mode and puts the title bar into edit mode.
            showEditToolsBox();
            adapter.insertCheckedItem((Integer) objectLogid, (Integer) objectPosition);
            adapter.setCheckMode(true);
            mTitleBar.switchToEditMode();
            return true;
        }
        return false;
    }

    @Override
    protected void bindView() {
        // Takes the title bar from the host activity, so the fragment must be attached to a
        // BackUpListActivity.
        mTitleBar = ((BackUpListActivity) getActivity()).getTitleBar();
        mTitleBar.setMiddleTitle(R.string.transfer_backup);
        mTransferList = (ExpandableListView) findViewById(getListViewId());
        mTransferList.setOnGroupClickListener(this);
        mTransferList.setOnItemLongClickListener(this);
        mTransferList.setOnChildClickListener(this);
        mEditToolsBox = (LinearLayout) findViewById(R.id.edit_tools_box);
        mEditToolsDeleteBtn = (Button) findViewById(R.id.edit_tools_delete_btn);
        // The delete button starts disabled and doesn't enable itself here.
        mEditToolsDeleteBtn.setEnabled(false);
        mEditToolsDeleteBtn.setOnClickListener(this);
        mEmptyView = (EmptyView) findViewById(R.id.loading_container);
    }

    @Override
    protected void startMultiOperate(int type) {
        // For type 105 or 106 all three loaders are stopped first, so that rows changed during the
        // operation don't redeliver cursors while it runs; stopMultiOperate starts them again.
        if (type == 105
                || type == 106) {
            LoaderManager.getInstance(this).getLoader(mBackupFailedLoaderId).stopLoading();
            LoaderManager.getInstance(this).getLoader(mBackupSuccessLoaderId).stopLoading();
            LoaderManager.getInstance(this).getLoader(mBackUpProcessingLoaderId).stopLoading();
        }

        // The operation type is handed to a MultiOperateTask created with this fragment.
        MultiOperateTask task = new MultiOperateTask(this);
        task.execute(type);
    }

    @Override
    protected void stopMultiOperate() {
        // Restarts loading in the reverse order of startMultiOperate, so each group is queried
        // again.
        LoaderManager.getInstance(this).getLoader(mBackupFailedLoaderId).startLoading();
        LoaderManager.getInstance(this).getLoader(mBackupSuccessLoaderId).startLoading();
        LoaderManager.getInstance(this).getLoader(mBackUpProcessingLoaderId).startLoading();
    }

    @Override
    protected void showListView() {
        // Skipped until the first onLoadFinished, so the empty view isn't shown before any data
        // has arrived.
        if (mIsInitViewState) {
            return;
        }

        // The empty message is formatted with the backup folder name.
        mEmptyView.setLoadNoData(getString(R.string.empty_backup_time,
                CloudFileConstants.BACKUP_FOLDER_NAME), R.drawable.empty_transfer);

        super.showListView();
    }

    @Override
    protected TransferBaseAdapter initAdapter(Activity activity) {
        return new BackUpTaskAdapter(getActivity(), this);
    }

    @Override
    protected Uri getFailedTaskUri(String bduss) {
        return TransferContract.UploadTasks.buildFailedUri(bduss);
    }

    @Override
    protected Uri getFinishedTaskUri(String bduss) {
        // Uses the bduss from AccountManager, not the parameter passed in.
        return BackupProviderContract.BackupUriProvider.getFinishedUri(AccountManager.INSTANCE.getBduss());
    }

    @Override
    protected Uri getProcessingTaskUri(String bduss) {
        return TransferContract.UploadTasks.buildProcessingUri(bduss);
    }

    @Override
    protected String[] getProcessingTaskProjection() {
        String[] processingCols = {
                "_id", "file_type",
                "local_url", "remote_url", "size",
                "state", "offset_size", "date",
                "rate"
        };

        return processingCols;
    }

    @Override
    protected String[] getFailedTaskProjection() {
        // Unlike the processing projection, the failed and finished projections also read
        // extra_info.
        String[] failedCols = {
                "_id",
                "file_type",
                "local_url", "remote_url", "size",
                "state", "offset_size",
                "date",
                "extra_info", "rate"
        };

        return failedCols;
    }

    @Override
    protected String[] getFinishedTaskProjection() {
        String[] finishedCols = {
                "_id",
                "file_type",
                "local_url", "remote_url", "size",
                "state", "offset_size",
                "date",
                "extra_info", "rate"
        };

        return finishedCols;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the list on return, so rows show current state without waiting for a new load.
        mTransferList.invalidate();
    }

    @Override
    protected int operateTask(int type) {

        if (mPhotoBackupManager == null) {
            mPhotoBackupManager = new PhotoBackupManager(BaseApplication.getApp());
        }

        if (mVideoBackupManager == null) {
            mVideoBackupManager = new VideoBackupManager(BaseApplication.getApp());
        }
        // Returns the type unchanged whatever the branch, including unknown types that do nothing.
        switch (type) {
            // 开始
            case 101:
                // Both managers start only when the precondition checks pass; otherwise the user
                // has already been shown a toast.
                if (backUpRestartBegin()) {
                    mVideoBackupManager.startBackup();
                    mPhotoBackupManager.startBackup();
                }
                break;
            //暂停备份
            case 100:
                mVideoBackupManager.pauseBackup();
                mPhotoBackupManager.pauseBackup();
                break;
            // 取消备份
            case 102:
                mVideoBackupManager.stopBackup();
                mPhotoBackupManager.stopBackup();
                break;
            // 删除上传记录
            case 105:

                if (mBackupProviderHelper == null) {
                    mBackupProviderHelper = new BackupCursorProvider(AccountManager.INSTANCE.getBduss());
                }
                // Both lists come from the adapter's current check state; a null or empty list
                // skips its delete.
                List successList =
                        getCurrentShowTaskAdapter().getCheckedSuccessList();
                List failList =
                        getCurrentShowTaskAdapter().getCheckedFailList();

                if (successList != null && !successList.isEmpty()) {
                    // The clear event is logged only when success records are actually deleted.
                    JaldevelStatisticsLogForMutilFields.getInstance()
                            .logEvent("backup_detail_upload_page_clear_count");
                    mBackupProviderHelper.deleteSuccessTasks(successList);
                }
                if (failList != null && !failList.isEmpty()) {
                    mBackupProviderHelper.deleteFailedTasks(failList);
                }
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * The checks run in this order, and the first one that fails shows its message and stops the
     * start: network disabled or unavailable gives code 2, network not allowed gives code 1, and
     * backup unavailable gives code 3.
     */
    private boolean backUpRestartBegin() {
        if (NetworkConditions.isNetworkDisabled()) {
            handleFailCodeEnd(2);
            return false;
        }

        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApp())) {
            handleFailCodeEnd(2);
            return false;
        }

        if (!NetworkUtils.isNetworkAllowed(BaseApplication.getApp())) {
            handleFailCodeEnd(1);
            return false;
        }

        if (!BackupAvailabilityChecker.isBackupAvailable()) {

            handleFailCodeEnd(3);
            return false;
        }
        return true;
    }

    /**
     * Maps a failure code to a message and shows it as a long toast. Codes 1 and 2 share the
     * no-network text, and unknown codes leave the buffer empty, so no toast is shown.
     */
    private StringBuffer handleFailCodeEnd(int resultCode) {
        StringBuffer dialogBuffer = new StringBuffer();
        switch (resultCode) {
            case 3:
                dialogBuffer = handleAlbumBackupExplain();
                break;

            case 1:
            case 2:
                dialogBuffer = handleNoNetwork();
                break;

            case 6:
                dialogBuffer = handleAlbumBackupLackOfRemoteSpace();
                break;

            case 5:
                dialogBuffer = handleLowPower();
                break;

            case 11:
                dialogBuffer = handleServerBan();
                break;

            default:
                break;
        }

        if (dialogBuffer.length() > 0) {
            SafeToast.makeText(getContext(), dialogBuffer.toString(), Toast.LENGTH_LONG).show();
        }

        return dialogBuffer;
    }

    private StringBuffer handleServerBan() {
        return getResourceText(R.string.backup_failure_server_banned);
    }

    private StringBuffer handleNoNetwork() {
        return getResourceText(R.string.no_netwrok_text);
    }

    private StringBuffer handleLowPower() {
        return getResourceText(R.string.low_power_text);
    }

    private StringBuffer handleAlbumBackupLackOfRemoteSpace() {
        return getResourceText(R.string.album_backup_lack_of_remote_space);
    }

    private StringBuffer handleAlbumBackupExplain() {
        return getResourceText(R.string.album_backup_explain);
    }

    /**
     * Wraps a string resource in a new buffer; this needs the fragment attached, since
     * getResources requires a context.
     */
    private StringBuffer getResourceText(int resId) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(getResources().getString(resId));
        return stringBuffer;
    }

    @Override
    protected void showEditToolsBox() {
        super.showEditToolsBox();
        // Backup lists never show the P2P share button in the edit tools box.
        hideP2PShareBtn();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.edit_tools_delete_btn) {
            // Deletion runs only after the user confirms; the OK button starts operation 105, and
            // cancel does nothing.
            mDialogBuilder.showConfirmDialog(getActivity(), getString(R.string.delete_files),
                    getString(R.string.confirm_delete),
                    getString(R.string.button_ok), getString(R.string.button_cancel));
            mDialogBuilder.setDialogCtrListener(new DialogCtrListener() {
                @Override
                public void onOkBtnClick() {
                    startMultiOperate(105);
                }

                @Override
                public void onCancelBtnClick() {

                }
            });
        } else {
            // Other clicks are left to the base fragment.
            super.onClick(v);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jaldevel_backup_list;
    }

    @Override
    protected int getListViewId() {
        return R.id.transfer_list;
    }

    @Override
    protected Uri getUri() {
        return BackupProviderContract.BackupUriProvider.getFinishedUri(AccountManager.INSTANCE.getBduss());
    }

    @Override
    protected String[] getProjection() {
        return null;
    }

    @Override
    protected String[] getTaskProjection() {
        return null;
    }

    @Override
    protected void onTaskProcessing(Cursor cursor) {

    }

    @Override
    protected int getSourceType() {
        return 12;
    }

    @Override
    protected int getType() {
        return 19;
    }

    public void onPrivilegeDisable(byte privilegeType) {
        Set<Byte> disabledPrivileges = new HashSet<>();
        disabledPrivileges.add(privilegeType);
    }
}
