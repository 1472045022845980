/*
 * Shows a user's transfer tasks in an expandable list, grouped as failed, finished, in progress
 * and an album-backup summary. Each group is fed by its own cursor loader, and the loader IDs are
 * consecutive integers starting from hashCode(). onLoadFinished hands each cursor to the
 * subclass's adapter under a group key. For the backup group it first builds a one-row summary
 * cursor, using static photo and video status fields that the backup listeners write. Edit mode,
 * entered by long press or the title button, lets the user check rows for batch delete. Start,
 * pause, reload and delete run through MultiOperateTask, and the list loaders are paused during
 * deletes and resumed afterwards.
 */
package com.jaldevel.drive.ui.transfer;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.R;
import com.jaldevel.drive.SaveFileUtils;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.backup.album.AlbumBackupCallback;
import com.jaldevel.drive.backup.album.PhotoBackupManager;
import com.jaldevel.drive.backup.album.VideoBackupManager;
import com.jaldevel.drive.backup.albumbackup.AlbumBackupConfig;
import com.jaldevel.drive.backup.provider.BackupCursorProvider;
import com.jaldevel.drive.backup.provider.BackupProviderContract;
import com.jaldevel.drive.backup.ui.BackupNotification;
import com.jaldevel.drive.base.utils.PerformanceTracker;
import com.jaldevel.drive.base.utils.WeakRefHandler;
import com.jaldevel.drive.business.widget.dialog.DialogFragmentBuilder;
import com.jaldevel.drive.cloudfile.constant.CloudFileConstants;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.jaldevel.drive.extension.FragmentExtensions;
import com.jaldevel.drive.kernel.android.util.io.FileNameUtils;
import com.jaldevel.drive.kernel.android.util.io.StreamCloser;
import com.jaldevel.drive.kernel.architecture.db.CursorLoader2;
import com.jaldevel.drive.kernel.architecture.db.cursor.CursorUtils;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.architecture.net.BackgroundTask;
import com.jaldevel.drive.kernel.util.FileHashUtils;
import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.permission.checker.PermissionRequester;
import com.jaldevel.drive.preview.image.PreviewBeanLoaderParams;
import com.jaldevel.drive.statistics.JaldevelStatisticsLog;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.transfer.P2PManager;
import com.jaldevel.drive.transfer.task.TransferInitializer;
import com.jaldevel.drive.ui.MainActivity;
import com.jaldevel.drive.ui.manager.DialogCtrListener;
import com.jaldevel.drive.ui.manager.DialogManager2;
import com.jaldevel.drive.ui.preview.ImagePreviewIntentFactory;
import com.jaldevel.drive.ui.preview.RefreshHandler;
import com.jaldevel.drive.ui.preview.video.VideoPlayer;
import com.jaldevel.drive.ui.preview.video.VideoPlayerLauncher;
import com.jaldevel.drive.ui.view.IPagerFragment;
import com.jaldevel.drive.ui.widget.BaseFragment;
import com.jaldevel.drive.ui.widget.EmptyView;
import com.jaldevel.drive.ui.widget.LoadingDialog;
import com.jaldevel.drive.ui.widget.titlebar.ITitleBarSelectedModeListener;
import com.jaldevel.drive.ui.widget.titlebar.TitleBar;
import com.jaldevel.drive.util.FileTypeUtils;
import com.jaldevel.drive.util.IRefreshable;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * Abstract base that subclasses complete by supplying the layout, list id, adapter, URIs,
 * projections and operateTask. The fragment itself is registered as the click, long-click, loader
 * and title-bar callback target, so all those events meet the shared state held in the fields
 * below.
 */
public abstract class TransferListFragment extends BaseFragment
    implements View.OnClickListener, AdapterView.OnItemLongClickListener,
    ExpandableListView.OnChildClickListener,
    ExpandableListView.OnGroupClickListener,
    LoaderManager.LoaderCallbacks<Cursor>, ITransferBarListener, ITransferListView, IPagerFragment,
    ITitleBarSelectedModeListener, IRefreshable {
    
    public static final String TAG = "TransferListFragment";
    
    /**
     * Log tag used only for tracing how the backup summary state is computed and how the listeners
     * report status.
     */
    private static final String TAG_BACKUP = "tagbackup";
    
    /**
     * Option codes passed to startMultiOperate and on to operateTask. The two delete codes also
     * pause the list loaders while the batch runs, and MultiOperateTask compares its result
     * against them to choose how to finish.
     */
    protected static final int START_ALL_TASK = 102;
    
    protected static final int PAUSE_ALL_TASK = 100;
    
    protected static final int RELOAD_ALL_TASK = 101;
    
    protected static final int MULTI_DELETE_TASK = 105;
    
    /**
     * Request code checked in onActivityResult. A result of -1 for it makes the fragment leave
     * edit mode.
     */
    private static final int CODE_LOGIN = 0;
    
    protected static final int MULTI_DELETE_TASK_FILES = 106;
    
    /**
     * Last photo backup status reported to PhotoBackupListener, with -1 meaning none reported yet.
     * The field is static, so every instance of this fragment class reads and writes the same
     * value. onLoadFinished reads it when building the backup summary.
     */
    private static int mPhotoBackupState = -1;
    
    /**
     * Photo backup error number stored by PhotoBackupListener.onBackupComplete. It is reset to -1
     * when a status of 2 arrives, so a success clears an older error.
     */
    private static int mPhotoBackupErrNo = -1;
    
    /**
     * Video counterpart of mPhotoBackupState, written by VideoBackupListener and also shared by
     * all instances through static storage.
     */
    private static int mVideoBackupState = -1;
    
    /**
     * Video backup error number from VideoBackupListener.onBackupComplete, reset to -1 on status 2
     * exactly as on the photo side.
     */
    private static int mVideoBackupErrNo = -1;
    
    protected TitleBar mTitleBar;
    
    protected ExpandableListView mTransferList;
    
    /**
     * True from showEditToolsBox until hideEditToolsBox. onTitleResume and onSelectCountChange
     * read it to decide whether the title bar shows a selected count.
     */
    private boolean mIsEditMode = false;

    protected EmptyView mEmptyView;
    
    /**
     * Set by processSingkilTip to either 0 or 1. The scan stops at the first row in state 104, so
     * the value never exceeds 1.
     */
    protected int mRunningTaskCount = 0;
    
    /**
     * Shared notification helper. Its foreground flag is true between onResume and onStop, and
     * onLoadFinished pushes backup counts into it through updateCount.
     */
    private BackupNotification mBackupNotification = BackupNotification.getInstance();
    
    /**
     * Records whether the backup loader and listeners are currently set up. refreshBuckupStatus
     * compares it with the live setting so it only acts when the setting has changed.
     */
    private volatile boolean mLastBackupOpen = false;
    
    private P2PManager mP2PManager;

    private PhotoBackupManager mPhotoBackupManager;

    private VideoBackupManager mVideoBackupManager;
    
    protected boolean mShowUploadSuccess = true;
    
    protected boolean mShowBackUp = true;
    
    /**
     * The four loader IDs are consecutive: failed is hashCode(), finished is failed+1, processing
     * is finished+1 and backup is processing+1. mTransferProcessingLoaderId stays 0 until
     * initBuckupLoader runs.
     */
    protected int mFailedTaskLoaderId;
    
    protected int mFinishedTaskLoaderId;
    
    protected int mProcessingTaskLoaderId;
    
    protected int mTransferProcessingLoaderId;
    
    /**
     * p2p分享按钮
     */
    protected Button mEditToolsP2PShareBtn;
    
    /**
     * 编辑工具盒
     */
    protected LinearLayout mEditToolsBox;
    
    /**
     * Disabled in bindView and enabled by onSelectCountChange only while at least one row is
     * checked.
     */
    protected Button mEditToolsDeleteBtn;
    
    /**
     * Created with the fragment, registered with PerformanceTracker in onCreate and removed in
     * onDestroy. It forwards its one accepted message code to onTransferTaskNotify.
     */
    protected TransferTaskHandler mTransferTaskHandler = new TransferTaskHandler(this);
    
    /**
     * Built in onCreateView before initLoaderManager runs, because initBuckupLoader and
     * onLoadFinished read its backup switches. Any code that starts the loaders must run after it
     * exists.
     */
    protected AlbumBackupConfig mAlbumBackupOption;
    
    /**
     * Bound to the account uid at view creation. It supplies the failed, pausing, success,
     * executing and waiting-wifi cursors, queried by type 2 for photos, 3 for videos or 0 for
     * both.
     */
    protected BackupCursorProvider mBackupProviderHelper;
    
    /**
     * True from initViewState until the first onLoadFinished call of any loader clears it.
     */
    protected boolean mIsInitViewState;
    
    /**
     * 操作进行中
     */
    protected boolean mInOperating = false;
    
    private PhotoBackupListener mPhotoBackupListener;
    
    private VideoBackupListener mVideoBackupListener;
    
    /**
     * Loading dialog created on first showDialog and kept for reuse. dismissDialog only hides it.
     */
    private Dialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration must pair with the removeHandler call in onDestroy, or the tracker would
        // keep delivering messages after the fragment is destroyed.
        PerformanceTracker.INSTANCE.addHandler(mTransferTaskHandler);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutView = inflater.inflate(getLayoutId(), null, false);

        // bindView must run first: it assigns mTransferList, mEmptyView and the edit tools that
        // initViewState and the code below use.
        bindView();

        initViewState();

        // The subclass decides the adapter. Upload adapters additionally watch network and task
        // events, and backup adapters watch task events.
        TransferBaseAdapter currentAdapter = initAdapter(getActivity());

        if(currentAdapter instanceof UploadTaskAdapter)
        {
            UploadTaskAdapter uploadTaskAdapter = (UploadTaskAdapter)currentAdapter;
            uploadTaskAdapter.registerNetworkListener();
            uploadTaskAdapter.registerTaskListener();
        }else if(currentAdapter instanceof BackUpTaskAdapter)
        {
            BackUpTaskAdapter backUpTaskAdapter = (BackUpTaskAdapter)currentAdapter;
            backUpTaskAdapter.registerTaskListener();
        }
        mAlbumBackupOption = new AlbumBackupConfig();
        mBackupProviderHelper = new BackupCursorProvider(AccountManager.AccountSession.getUid());
        // The adapter is attached before any loader starts, because onLoadFinished and
        // onLoaderReset cast getExpandableListAdapter() to TransferBaseAdapter.
        mTransferList.setAdapter(currentAdapter);
        
        clearStatusBar();
        
        // Placed after setAdapter because the edit-mode path of onTitleResume reads checked and
        // total counts from the adapter.
        onTitleResume();

        initLoaderManager();

        // Created after the loaders. delFiles relies on it to cancel peer-to-peer tasks and locate
        // their temp files.
        mP2PManager = new P2PManager();
        
        return mLayoutView;
    }
    
    /**
     * Worked example of the ID scheme: if hashCode() is 1000, the failed loader is 1000 and the
     * finished ID is 1001, whose loader starts only when mShowUploadSuccess is set. Processing is
     * then 1002, and backup is 1003 when enabled.
     */
    protected void initLoaderManager() {
        DebugLog.d(TAG, "mShowUploadSuccess = " + mShowUploadSuccess + " mShowBackUp = " + mShowBackUp);
        // 失败的任务
        mFailedTaskLoaderId = hashCode();
        LoaderManager.getInstance(this).initLoader(mFailedTaskLoaderId, null, this);
        
        // 成功的任务
        if (mShowUploadSuccess) {
            mFinishedTaskLoaderId = mFailedTaskLoaderId + 1;
            LoaderManager.getInstance(this).initLoader(mFinishedTaskLoaderId, null, this);
        } else {
            // The finished ID is reserved even when no finished loader starts, so the processing
            // ID comes out the same in both cases.
            mFinishedTaskLoaderId = mFailedTaskLoaderId + 1;
        }
        
        // 正在进行的任务
        mProcessingTaskLoaderId = mFinishedTaskLoaderId + 1;
        // The processing loader always starts; onCreateLoader also uses it as the fallback for any
        // ID it does not recognise.
        LoaderManager.getInstance(this).initLoader(mProcessingTaskLoaderId, null, this);
        
        //自动备份设置的任务
        initBuckupLoader();
    }
    
    /**
     * Runs only when album backup is enabled and this fragment shows backup. It starts the backup
     * loader and attaches fresh photo and video listeners to new manager instances.
     * refreshBuckupStatus may call it again after backup was turned off and on.
     */
    private void initBuckupLoader() {
        if (mAlbumBackupOption.isBackupEnabled() && mShowBackUp) {
            mLastBackupOpen = true;
            mTransferProcessingLoaderId = mProcessingTaskLoaderId + 1;
            LoaderManager.getInstance(this).initLoader(mTransferProcessingLoaderId, null, this);
            mPhotoBackupManager = new PhotoBackupManager(BaseApplication.getApp());
            mPhotoBackupListener = new PhotoBackupListener(this);
            mPhotoBackupManager.addListener(mPhotoBackupListener);
            mVideoBackupManager = new VideoBackupManager(BaseApplication.getApp());
            mVideoBackupListener = new VideoBackupListener(this);
            mVideoBackupManager.addListener(mVideoBackupListener);
        }
    }
    
    /**
     * Called from onResume to pick up a backup setting changed while the fragment was away. With
     * no change it returns at once. Example: if the last state was false and backup is now on, it
     * starts the backup loader; in the opposite case it destroys the loader and detaches both
     * listeners, while the manager objects stay.
     */
    private void refreshBuckupStatus() {
        boolean isBackupOpen = mAlbumBackupOption.isBackupEnabled() && mShowBackUp;
        if (isBackupOpen == mLastBackupOpen) {
            return;
        }
        if (isBackupOpen) {
            initBuckupLoader();
        } else {
            mLastBackupOpen = false;
            // Destroying the loader leads LoaderManager to call onLoaderReset, which clears the
            // backup group from the adapter.
            LoaderManager.getInstance(this).destroyLoader(mTransferProcessingLoaderId);
            if (mPhotoBackupManager != null && mPhotoBackupListener != null) {
                mPhotoBackupManager.removeListener(mPhotoBackupListener);
            }
            if (mVideoBackupManager != null && mVideoBackupListener != null) {
                mVideoBackupManager.removeListener(mVideoBackupListener);
            }
        }
    }
    
    @Override
    public void onDestroy() {
        // The loading dialog is closed first so it does not stay on screen once the fragment is
        // gone.
        dismissDialog();
        super.onDestroy();
        // Detaching the listeners stops the backup managers from calling back into this fragment
        // after destruction.
        if (mVideoBackupManager != null && mVideoBackupListener != null) {
            mVideoBackupManager.removeListener(mVideoBackupListener);
        }
        if (mPhotoBackupManager != null && mPhotoBackupListener != null) {
            mPhotoBackupManager.removeListener(mPhotoBackupListener);
        }

        if (mTransferTaskHandler != null) {
            PerformanceTracker.INSTANCE.removeHandler(mTransferTaskHandler);
        }
    }
    
    /**
     * 初始化界面状态
     */
    private void initViewState() {
        mIsInitViewState = true;
        // 第一次进入loading
        mEmptyView.setVisibility(View.VISIBLE);
        // The empty view first serves as a loading indicator. showListView later hides or shows it
        // depending on whether the adapter has rows.
        mEmptyView.setLoading(R.string.loading);
    }
    
    protected void bindView() {
        // A title bar exists only under TransferListTabActivity. With any other host mTitleBar
        // stays null, and the title-bar calls elsewhere check for that.
        if (getActivity() instanceof TransferListTabActivity) {
            mTitleBar = ((TransferListTabActivity) getActivity()).getTitleBar();
            mTitleBar.setCenterLabel(R.string.transfer_list);
        }
        mTransferList = (ExpandableListView) findViewById(getListViewId());
        // The footer is added here, before onCreateView attaches the adapter. A null footer from
        // getFooterView means none is added.
        View footerView = getFooterView();
        if (footerView != null) {
            mTransferList.addFooterView(footerView);
        }
        mTransferList.setOnGroupClickListener(this);
        mTransferList.setOnItemLongClickListener(this);
        mTransferList.setOnChildClickListener(this);
        mEditToolsBox = (LinearLayout) findViewById(R.id.edit_tools);
        mEditToolsDeleteBtn = (Button) findViewById(R.id.delete_btn);
        // Delete starts disabled because nothing is checked yet.
        mEditToolsDeleteBtn.setEnabled(false);
        mEditToolsDeleteBtn.setOnClickListener(this);
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Brings the backup loader into line with the current setting, then refreshes the empty
        // and expanded state.
        refreshBuckupStatus();
        mBackupNotification.setForeground(true);
        showListView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the foreground flag set in onResume, so the notification helper knows the list is
        // no longer visible.
        mBackupNotification.setForeground(false);
    }

    /**
     * Restores the title bar to match mIsEditMode. In normal mode it also reports emptiness to the
     * host; in edit mode it shows checked versus total rows from the current adapter.
     */
    private void  onTitleResume(){
        if (mTitleBar != null)
        {
            if (mIsEditMode)
            {
                mTitleBar.switchToEditMode();
            } else
            {
                mTitleBar.switchToNormalMode();
                refreshTittleBar();
            }
            DebugLog.d(TAG ,"setOnTransferListTabTitleListener  onTitleResume "+this);
            if (mIsEditMode)
            {
                mTitleBar.setSelectedNum(getCurrentShowTaskAdapter().getCheckedListSize(),
                    getCurrentShowTaskAdapter().getAllItemSize());
            }
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Expands every collapsed group. Together with onGroupClick consuming taps, this keeps all
     * groups permanently open.
     */
    protected void expandAllGroup() {
        int groupNum = mTransferList.getExpandableListAdapter().getGroupCount();
        for (int i = 0; i < groupNum; i++) {
            if (!mTransferList.isGroupExpanded(i)) {
                mTransferList.expandGroup(i);
            }
        }
    }
    
    protected void showListView() {
        // When the adapter is empty the empty view is shown and ads hidden. Otherwise the reverse
        // happens and groups are expanded, since new groups may have appeared. Both ad hooks do
        // nothing unless a subclass overrides them.
        if (mTransferList.getExpandableListAdapter().isEmpty()) {
            showEmptyView();
            hideAdsView();
        } else {
            hideEmptyView();
            showAdsView();
            expandAllGroup();
        }
    }
    
    /**
     * Enters edit mode. The main tabs are hidden when the hosting activity's parent is
     * MainActivity, so the tool box can take their place, and the box slides in with an animation.
     */
    protected void showEditToolsBox() {
        mIsEditMode = true;
        if (getActivity().getParent() instanceof MainActivity) {
            ((MainActivity) getActivity().getParent()).hideTabs();
        }
        Animation animationButtonShow = AnimationUtils.loadAnimation(getContext(),
            R.anim.file_operation_box_show_anim);
        mEditToolsBox.setVisibility(View.VISIBLE);
        mEditToolsBox.startAnimation(animationButtonShow);
    }
    
    protected void showP2PShareBtn() {
        if (mEditToolsP2PShareBtn != null) {
            mEditToolsP2PShareBtn.setVisibility(View.VISIBLE);
        }
    }

    protected void hideP2PShareBtn() {
        if (mEditToolsP2PShareBtn != null) {
            mEditToolsP2PShareBtn.setVisibility(View.GONE);
        }
    }
    
    /**
     * Leaves edit mode and restores the main tabs. The box is hidden at once without an animation.
     */
    private void hideEditToolsBox() {
        mIsEditMode = false;
        if (getActivity().getParent() instanceof MainActivity) {
            ((MainActivity) getActivity().getParent()).showTabs();
        }
        mEditToolsBox.setVisibility(View.GONE);
    }
    
    /**
     * 得到当前正在显示的任务adapter
     */
    protected TransferBaseAdapter getCurrentShowTaskAdapter() {
        // Returns null before bindView has run. Otherwise it returns whatever adapter is attached,
        // cast to TransferBaseAdapter.
        if (mTransferList == null)
        {
            return null;
        }
        return (TransferBaseAdapter) mTransferList.getExpandableListAdapter();
    }
    
    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Delete in edit mode goes straight to a batch delete for upload lists. Other lists first
        // ask whether local files should be removed too. The title bar's right button enters edit
        // mode.
        final int id = v.getId();
        if (id == R.id.delete_btn)
        { // 编辑模式删除按钮
            if (getCurrentShowTaskAdapter() instanceof UploadTaskAdapter)
            {
                startMultiOperate(MULTI_DELETE_TASK);
            } else
            {
                showDelTaskDialog();
            }
        } else if (id == R.id.title_bar_right_btn)
        { // 进入编辑模式
            onRightBtnClick();
        }
    }
    
    /**
     * Receive the result from a previous call to
     * {@link #startActivityForResult(Intent, int)}.  This follows the
     * related Activity API as described there in
     * {@link Activity#onActivityResult(int, int, Intent)}.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so only a successful return for CODE_LOGIN leaves edit mode.
        if (-1 == resultCode && requestCode == CODE_LOGIN) {
            onCancelClick();
        }
    }
    
    @Override
    public void onSelectCountChange(int count) {
        // The checked and total counts come from the adapter rather than from count, so the title
        // stays accurate even when count is 0.
        if (mIsEditMode && mTitleBar != null) {
            mTitleBar.setSelectedNum(getCurrentShowTaskAdapter().getCheckedListSize(),
                getCurrentShowTaskAdapter().getAllItemSize());
        }
        // Both edit buttons are enabled only while at least one row is checked. The peer-to-peer
        // share button may be absent, hence the null checks.
        if (count > 0) {
            //编辑模式被选中个数大于0
            if (mEditToolsP2PShareBtn != null) {
                mEditToolsP2PShareBtn.setEnabled(true);
            }
            mEditToolsDeleteBtn.setEnabled(true);
        } else {
            if (mEditToolsP2PShareBtn != null) {
                mEditToolsP2PShareBtn.setEnabled(false);
            }
            mEditToolsDeleteBtn.setEnabled(false);
        }
    }
    
    /**
     * Clears every transfer task of the current account. For each row it cancels any peer-to-peer
     * task, deletes local or temp files according to the row state and the save mode, and collects
     * the row id. All collected rows are then deleted in one statement. It stops early when the
     * fragment has no activity or the query returns null.
     */
    protected void delFiles() {
        Uri uri = TransferContract.TransferUris.buildTasksUri(AccountManager.AccountSession.getUid());
        String[] projection = new String[]{
            "_id",
            "local_url",
            "transmitter_type",
            "is_delete_file",
            "p2p_fgid",
            "state"
        };
        
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        ContentResolver resolver = BaseApplication.getApp().getContentResolver();
        Cursor cursor = resolver.query(uri, projection, null, null, null);
        if (cursor == null) {
            return;
        }
        
        Set<Integer> ids = new HashSet<>();
        // Read once before the loop, so every row is handled under the same save mode.
        boolean isLocalNotRemove = SaveFileUtils.isDirectSave();
        try {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String localUrl = cursor.getString(cursor.getColumnIndex("local_url"));
                boolean isDeleteFile = cursor.getInt(cursor.getColumnIndex(
                    "is_delete_file")) == 1;
                // getColumnIndex returns -1 when the provider leaves p2p_fgid out, and p2pfgid
                // then stays null. That null skips the cancel call.
                final int fgidIndex = cursor.getColumnIndex("p2p_fgid");
                String p2pfgid = null;
                if (fgidIndex >= 0) {
                    p2pfgid = cursor.getString(fgidIndex);
                }
                int state = cursor.getInt(cursor.getColumnIndex("state"));
                
                RFile localFile = FileHashUtils.getRFile(localUrl);
                
                if (!TextUtils.isEmpty(p2pfgid)) {
                    mP2PManager.cancelTask(p2pfgid, true);
                }

                // 110: 已完成
                if (isDeleteFile && state == 110) {
                    // A finished task whose row asks for file deletion has its local file removed,
                    // whatever the save mode.
                    localFile.deleteFile(activity);
                }

                // In direct-save mode, an unfinished task's local file is deleted, for example one
                // in state 104, while finished files stay. In the other mode only the transfer and
                // peer-to-peer temp files derived from the local path are removed.
                if (isLocalNotRemove) {
                    if (state != 110) {
                        localFile.deleteFile(activity);
                    }
                } else {
                    FileNameUtils.deleteFile(TransferInitializer.getTempPath(localUrl));
                    FileNameUtils.deleteFile(mP2PManager.getTempFilePath(localUrl));
                }
                
                // Rows are collected even when file deletion did nothing, so the database cleanup
                // covers every task returned by the query.
                ids.add(id);
            }
            if (!ids.isEmpty()) {
                // Builds a selection such as "_id IN(3,7,9)" from the collected ids. HashSet order
                // is arbitrary, which IN does not care about.
                resolver.delete(uri, "_id IN(" + TextUtils.join(",", ids) + ")", null);
            }
        } catch (Exception e) {
            // An exception from any row skips the delete call that follows the loop, so no rows
            // are removed on that pass; the cursor is still closed in finally.
            DebugLog.e(TAG, "delFiles", e);
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs operateTask directly when there is no activity. When the permission check with code 11
     * says a request is needed, it returns the option itself without running operateTask. That way
     * MultiOperateTask still receives a value it can compare against the delete codes.
     */
    private int operateTaskAndRequestPermission(int option) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return operateTask(option);
        }

        PermissionRequester permissionRequester = new PermissionRequester(activity);
        return permissionRequester.needRequestPermission(11)
                ? option : operateTask(option);
    }

    /**
     * 开始一个多操作任务
     */
    protected void startMultiOperate(final int option) {
        // If the permission must still be requested, nothing else runs, including the confirmation
        // dialog and the background task.
        PermissionRequester permissionRequester = new PermissionRequester(getActivity());
        if (permissionRequester.needRequestPermission(11)) {
            return;
        }

        // Start and reload may first need the user's confirmation from DialogManager2, and the
        // task then runs only from onOkBtnClick. When a dialog is needed but the fragment is
        // neither a download nor an upload list, the method returns without running anything.
        if (option == RELOAD_ALL_TASK || option == START_ALL_TASK) {
            DialogCtrListener listener = new DialogCtrListener() {

                @Override
                public void onOkBtnClick() {
                    new MultiOperateTask(TransferListFragment.this).execute(new Integer[]{option});
                }

                @Override
                public void onCancelBtnClick() {

                }
            };
            if (DialogManager2.getInstance().needShowDialog())
            {
                if (TransferListFragment.this instanceof DownloadListFragment)
                {
                    DialogManager2.getInstance().showDownloadDialog(listener);
                } else if (TransferListFragment.this instanceof UploadListFragment)
                {
                    DialogManager2.getInstance().showUploadDialog(listener);
                }
                return;
            }
        }

        // 删除时停止相应的Loader
        if (option == MULTI_DELETE_TASK || option == MULTI_DELETE_TASK_FILES) {
            // During a delete the failed, finished (only if it was created) and processing loaders
            // are paused so they do not reload while rows are being removed. stopMultiOperate
            // resumes them when the task reports a delete code.
            LoaderManager.getInstance(this).getLoader(mFailedTaskLoaderId).stopLoading();
            if (mShowUploadSuccess) {
                LoaderManager.getInstance(this).getLoader(mFinishedTaskLoaderId).stopLoading();
            }
            LoaderManager.getInstance(this).getLoader(mProcessingTaskLoaderId).stopLoading();
            new MultiOperateTask(this).execute(new Integer[]{option});
            return;
        }
        // Pause-all and the cases that need no confirmation go straight to the background task.
        new MultiOperateTask(this).execute(new Integer[]{option});
    }
    
    /**
     * 停止多操作任务
     */
    protected void stopMultiOperate() {
        // Resumes the loaders paused by startMultiOperate for deletes. The finished loader is
        // touched only when it was created, matching the stop side.
        LoaderManager.getInstance(this).getLoader(mFailedTaskLoaderId).startLoading();
        if (mShowUploadSuccess) {
            LoaderManager.getInstance(this).getLoader(mFinishedTaskLoaderId).startLoading();
        }
        LoaderManager.getInstance(this).getLoader(mProcessingTaskLoaderId).startLoading();
    }
    
    /**
     * 删除任务
     */
    private void showDelTaskDialog() {
        // Offers two delete choices: delete_file runs MULTI_DELETE_TASK, and delete_file_local
        // runs MULTI_DELETE_TASK_FILES. Each button and cancel dismisses the dialog fragment.
        DialogFragmentBuilder deleteTransferDialogFigmentBuilder = new DialogFragmentBuilder(
                R.layout.dialog_delete_transfer_task, DialogFragmentBuilder.Theme.CENTER,
                (view, dialogFragment) -> {
                    view.findViewById(R.id.delete_file).setOnClickListener(view1 -> {
                        startMultiOperate(MULTI_DELETE_TASK);
                        dialogFragment.dismiss();
                    }
                    );
                    view.findViewById(R.id.delete_file_local).setOnClickListener(view1 -> {
                        startMultiOperate(MULTI_DELETE_TASK_FILES);
                        dialogFragment.dismiss();
                    }
                    );
                    view.findViewById(R.id.cancel).setOnClickListener(view12 -> dialogFragment.dismiss()
                    );
                    return null;
                });
        // Touching outside does not close the dialog, so the user must pick one of the three
        // buttons.
        deleteTransferDialogFigmentBuilder.setCanceledOnTouchOutside(false);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        deleteTransferDialogFigmentBuilder.showInActivity(activity, "");
    }
    
    private void showDialog(String dialogTitle, String dialogText) {
        // The dialog is created only once. Afterwards it is shown again only if it is currently
        // hidden.
        if (mProgressDialog == null) {
            mProgressDialog = LoadingDialog.show(getActivity(), dialogText);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }
    
    protected void dismissDialog() {
        // Only hides the dialog; the instance is kept so showDialog can reuse it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
    
    /**
     * Callback method to be invoked when an item in this AdapterView has
     * been clicked and held.
     * <p>
     * Implementers can call getItemAtPosition(position) if they need access to
     * the data associated with the selected item.
     *
     * @param parent   The AbsListView where the click happened
     * @param view     The view within the AbsListView that was clicked
     * @param position The position of the view in the list
     * @param id       The row id of the item that was clicked
     * @return true if the callback consumed the long click, false otherwise
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long press is ignored in check mode and on views without both row tags. Rows in the
        // backup group consume the press without entering edit mode. Any other tagged row turns on
        // edit mode with the pressed row already checked.
        if (view == null) {
            return false;
        }
        TransferBaseAdapter adapter = (TransferBaseAdapter) ((ExpandableListView) parent)
            .getExpandableListAdapter();
        if (adapter.getCheckMode()) {
            return false;
        }
        // getExpandableListPosition turns the flat list position into a packed position, and
        // getPackedPositionGroup extracts just the group index from it.
        int groupPositionAndChildPosition = ExpandableListView
            .getPackedPositionGroup(mTransferList.getExpandableListPosition(position));
        if (view.getTag(R.id.TAG_CHID_ID) != null && view.getTag(R.id.TAG_GROUP_ID) != null) {
            // The group id identifies the group type, and 200 marks the backup group, which cannot
            // be multi-selected.
            long typeID = adapter.getGroupId(groupPositionAndChildPosition);
            // 200: 备份分组
            if (typeID == 200L)
            {
                return true;
            }
            showEditToolsBox();
            // The row tags carry the child and group indices that the adapter uses to record the
            // checked item.
            adapter.insertCheckedItem((Integer) view.getTag(R.id.TAG_CHID_ID),
                (Integer) view.getTag(R.id.TAG_GROUP_ID));
            adapter.setCheckMode(true);
            // 设置标题栏
            if (mTitleBar != null) {
                mTitleBar.switchToEditMode();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Callback method to be invoked when a child in this expandable list has
     * been clicked.
     *
     * @param parent        The ExpandableListConnector where the click happened
     * @param view          The view within the expandable list/ListView that was clicked
     * @param groupPosition The group position that contains the child that
     *                      was clicked
     * @param childPosition The child position within the group
     * @param id            The row id of the child that was clicked
     * @return True if the click was handled
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View clickedTask, int groupPosition,
                                int childPosition, long id) {
        // In check mode a tap toggles the row. Otherwise only two group types react: 110 opens the
        // finished file, and 200 opens the backup detail screen. The method returns true only for
        // a handled finished row.
        TransferBaseAdapter adapter = (TransferBaseAdapter) parent.getExpandableListAdapter();
        if (!adapter.getCheckMode()) { // 非多选窗口状态
            // The group id doubles as the group type, the same keys that onLoadFinished passes to
            // setChildrenCursor.
            int type = (int)adapter.getGroupId(groupPosition);
            // 110: 已完成分组
            if (110 == type)
            {
                if (adapter instanceof DownloadTaskAdapter)
                {
                    JaldevelStatisticsLog.logEvent("filedownload_open_file");
                } else
                {
                    JaldevelStatisticsLog.logEvent("fileupload_open_file");
                }
                
                if (this instanceof BackUpListFragment) {
                    JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                        "backup_detail_upload_page_click_count");
                }
                // The adapter returns a cursor already positioned on the tapped row, so its
                // columns can be read directly.
                Cursor child = adapter.getChild(groupPosition, childPosition);
                String localUrl = child
                    .getString(child.getColumnIndex("local_url"));
                String remoteUrl = child
                    .getString(child.getColumnIndex("remote_url"));
                int transmitterInt = child.getColumnIndex("transmitter_type");
                String transmitter = null;
                if (transmitterInt >= 0) {
                    transmitter = child.getString(transmitterInt);
                }

                FileHashUtils.getRFile(localUrl);

                // Finished upload rows whose remote path is restricted consume the tap and open
                // nothing.
                if (adapter instanceof UploadTaskAdapter
                    && (CloudFileConstants.isRestrictedPath(remoteUrl))) {
                    return true;
                }
                
                DebugLog.d(TAG, "localUrl:" + localUrl);
                // 点击图片
                String recentUrl = remoteUrl;
                // Images are detected from the remote path. The preview covers the subclass's
                // whole image list, starting at the index computed by calFilePostion.
                if (FileType.isImage(recentUrl) || FileTypeUtils.isFileType(FileType.IMAGE, recentUrl)) {
                    DebugLog.d("recent_report", "下载列表，点击图片");
                    Uri uri = getUri();
                    PreviewBeanLoaderParams params = new PreviewBeanLoaderParams(uri,
                        getProjection(), "_id DESC",
                        calFilePostion(uri, parent, groupPosition, childPosition), getType());
                    params.fromPage = "transfer_list";
                    new ImagePreviewIntentFactory().openPreview(getActivity(), params);
                    JaldevelStatisticsLogForMutilFields.getInstance().logEvent("open_image_file", "1");
                } else {
                    // Rows with transmitter type 3 go to the video player whatever the file name
                    // says, but only when a remote path exists; otherwise a toast is shown.
                    if ("3".equals(transmitter)) {
                        DebugLog.d("recent_report", "下载列表，点击视频");
                        if (TextUtils.isEmpty(remoteUrl)) {
                            ToastUtils.showToast(getContext(),R.string.recent_file_not_exist);
                            JaldevelStatisticsLogForMutilFields.getInstance()
                                .logEvent("transfer_fragment_preview_video_file_not_exist");
                        } else {
                            playMediaFile(0, new VideoPlayerLauncher(), adapter, localUrl, remoteUrl, transmitter);
                            countTransferPreview(adapter);
                        }
                    } else if (FileType.isVideo(remoteUrl)) {
                        DebugLog.d("recent_report", "下载列表，点击视频 : " + remoteUrl);
                        playMediaFile(0, new VideoPlayerLauncher(), adapter, localUrl, remoteUrl, transmitter);
                        countTransferPreview(adapter);
                    } else {
                        openFile(localUrl, remoteUrl);
                        countTransferPreview(adapter);
                    }
                }
                return true;
            } else if (200 == type)
            {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                    "backup_item_upload_page_click_count");
                BackUpListActivity.startBackUpActivity(getActivity());
            }
        } else
        { // 多选窗口状态刷新多选状态
            adapter.performCheckedItemClick(groupPosition, childPosition);
        }
        return false;
    }
    
    private void openFile(String localUrl, String remoteUrl) {
        // The handler is looked up as a component of this fragment, and opening is delegated to it
        // along with both paths.
        RefreshHandler refreshHandler = FragmentExtensions.getComponent(this, RefreshHandler.class);
        refreshHandler.openFile(getActivity(), this, localUrl, remoteUrl, null);
    }
    
    public void countTransferPreview(TransferBaseAdapter adapter)
    {
        // Only download lists count preview events.
        if (adapter instanceof DownloadTaskAdapter)
        {
            StatisticsLogger.countEvent("transfer_fragment_preview");

        }
    }

    /**
     * Callback method to be invoked when a group in this expandable list has
     * been clicked.
     *
     * @param parent        The ExpandableListConnector where the click happened
     * @param v             The view within the expandable list/ListView that was clicked
     * @param groupPosition The group position that was clicked
     * @param id            The row id of the group that was clicked
     * @return True if the click was handled
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes group taps, so groups cannot be collapsed and stay expanded by
        // expandAllGroup.
        return true;
    }
    
    /**
     * 计算指定文件
     *
     * @param uri             文件索引URI
     * @param parent          父对象
     * @param groupPosition   分组索引
     * @param childPosition   分组对象附属索引
     * @return 文件真实索引
     */
    private int calFilePostion(Uri uri, ExpandableListView parent, int groupPosition,
                               int childPosition) {
        // Finds the row's index in a list sorted "_id DESC" by counting rows with a larger _id.
        // Example: ids 9, 7 and 4 with 7 tapped gives COUNT 1, so the preview opens at index 1. It
        // falls back to childPosition when the id is -1, the query returns null or no row comes
        // back.
        long childID = parent.getExpandableListAdapter().getChildId(groupPosition, childPosition);
        if (childID == -1) {
            return childPosition;
        }
        Cursor mCursor = getContext().getContentResolver()
            .query(uri, new String[]{"COUNT(0)"}, "_id>?",
                new String[]{String.valueOf(childID)}, null);
        if (mCursor == null) {
            return childPosition;
        }
        try {
            if (!mCursor.moveToNext()) {
                return childPosition;
            } else {
                return mCursor.getInt(0);
            }
        } finally {
            mCursor.close();
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Picks the query by loader ID. The backup ID is tested first, and any ID not matched ends
        // in the processing branch. Failed and finished lists are newest first.
        final String un = AccountManager.AccountSession.getUid();
        CursorLoader cursorLoader = null;
        if (id == mTransferProcessingLoaderId && mShowBackUp) {
            cursorLoader = new CursorLoader2(getContext(),
                    BackupProviderContract.BackupUriProvider.buildUri(un, 0),
                    null, null, null, null);
        } else if (id == mFailedTaskLoaderId) {
            cursorLoader = new CursorLoader2(getContext(),
                    getFailedTaskUri(un),
                    getFailedTaskProjection(), null, null,
                "_id DESC");
        } else if (id == mFinishedTaskLoaderId && mShowUploadSuccess) {
            cursorLoader = new CursorLoader2(getContext(),
                    getFinishedTaskUri(un),
                    getFinishedTaskProjection(), null, null,
                "_id DESC");
        } else {
            // Processing rows sort by priority descending. Among rows with priority 1 the newest
            // date comes first, while every other priority ties at 0 and keeps the provider's
            // order.
            cursorLoader = new CursorLoader2(getContext(),
                    getProcessingTaskUri(un),
                    getProcessingTaskProjection(), null, null,
                "priority DESC,CASE WHEN priority=1 THEN date ELSE 0 END DESC");
        }
        // Reloads are throttled to one every 300 ms so rapid progress updates do not redraw the
        // list constantly.
        cursorLoader.setUpdateThrottle(300);
        return cursorLoader;
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each loader's cursor goes to its own adapter group: failed to 106, finished to 110 (only
        // when shown), processing to 109 and backup to 200. The backup cursor is first replaced by
        // a summary row, with a type value that tells the adapter which state to draw.
        mIsInitViewState = false;
        int loaderId = loader.getId();
        Cursor transferProcessingCursor = cursor;
        TransferBaseAdapter adapter = (TransferBaseAdapter) mTransferList
            .getExpandableListAdapter();
        if (loaderId == mTransferProcessingLoaderId) {
            DebugLog.i(TAG ,"mTransferProcessingLoaderId = " + mTransferProcessingLoaderId);
            DebugLog.d(
                TAG_BACKUP,"photoBackupState:" + mPhotoBackupState + " photoErrorNo:" +
                            mPhotoBackupErrNo + " videoBackupState:" + mVideoBackupState +
                            " videoErrorNo:" + mVideoBackupErrNo);
            // The static status fields are copied once, so every decision below uses the same set
            // of values even if a listener writes new ones meanwhile.
            int photoBackupState = mPhotoBackupState;
            int photoBackupErrNo = mPhotoBackupErrNo;
            int videoBackupState = mVideoBackupState;
            int videoBackupErrno = mVideoBackupErrNo;
            DebugLog.d(TAG_BACKUP, "photoBackupState:" + photoBackupState + " photoErrorNo:" +
                                                    photoBackupErrNo + " videoBackupState:"
                                                     + videoBackupState + " videoErrorNo:"
                                       + videoBackupErrno);
            // 状态3: 备份失败
            boolean hasPhotoBlockingTask =
                (photoBackupState == 3 &&
                    isBlockingError(photoBackupErrNo)) ? true : false;
            boolean hasVideoBlockingTask =
                (videoBackupState == 3 &&
                    isBlockingError(videoBackupErrno)) ? true : false;
            
            // With only one backup type enabled, the other type's blocking flag is cleared and
            // failed rows are queried for the enabled type only (2 or 3). Otherwise both types are
            // queried with 0.
            Cursor failedCursor = null;
            // 只开启了一种类型的流量备份（2: 图片, 3: 视频, 0: 全部）
            if (mAlbumBackupOption.isPhotoBackupEnabled()
                && !mAlbumBackupOption.isVideoBackupEnabled()) {
                hasVideoBlockingTask = false;
                failedCursor = mBackupProviderHelper.getFailedCursor(2);
            } else if (!mAlbumBackupOption.isPhotoBackupEnabled()
                       && mAlbumBackupOption.isVideoBackupEnabled()) {
                hasPhotoBlockingTask = false;
                failedCursor = mBackupProviderHelper.getFailedCursor(3);
            } else {
                failedCursor = mBackupProviderHelper.getFailedCursor(0);
            }
            
            DebugLog.d(TAG_BACKUP, "hasPhotoBlockingTask:" + hasPhotoBlockingTask +
                                                  " hasVideoBlockingTask:" + hasVideoBlockingTask);
            // Three outcomes when nothing is failed or blocking: 201 while tasks run, 202 when
            // only paused tasks remain, and 204 when neither exists.
            int backupType;
            // 没有阻塞性任务
            if ((failedCursor == null || failedCursor.getCount() == 0) &&
                !hasPhotoBlockingTask &&
                !hasVideoBlockingTask) {
                if (transferProcessingCursor != null) {
                    int count = (int) transferProcessingCursor.getCount();
                    DebugLog.d(TAG_BACKUP, "没有阻塞任务，正在执行的任务数为：" + count);
                    // A zero count from the backup cursor means nothing is running, so paused rows
                    // decide between the paused and success summaries.
                    if (count == 0) {
                        Cursor pausingCursor = null;
                        // 只开启了一种类型的流量备份
                        if (mAlbumBackupOption.isPhotoBackupEnabled()
                            && !mAlbumBackupOption.isVideoBackupEnabled()) {
                            pausingCursor = mBackupProviderHelper.getPausingCursor(2);
                        } else if (!mAlbumBackupOption.isPhotoBackupEnabled()
                                   && mAlbumBackupOption.isVideoBackupEnabled()) {
                            pausingCursor = mBackupProviderHelper.getPausingCursor(3);
                        } else {
                            pausingCursor = mBackupProviderHelper.getPausingCursor(0);
                        }
                        
                        if (pausingCursor == null || pausingCursor.getCount() == 0) {
                            DebugLog.d(TAG_BACKUP, "没有阻塞任务，也没有正在执行的任务，当前为备份成功状态");
                            StreamCloser.closeQuietly(pausingCursor);
                            Cursor success = mBackupProviderHelper.getSuccessCursor();
                            // Success summary row: COUNT holds the number of successful rows, and
                            // date and local_url come from the first of them. With no successful
                            // rows, or no cursor, the row is 0, 0 and "".
                            String[] columns = new String[]{"COUNT", 
                                "date",  "local_url"};
                            if (success != null) {
                                success.moveToFirst();
                                if (success != null && success.getCount() > 0) {
                                    MatrixCursor c = new MatrixCursor(columns);
                                    c.addRow(new Object[]{
                                        (int) success.getCount(),
                                        success.getLong(success
                                            .getColumnIndex("date")),
                                        success.getString(success
                                            .getColumnIndex("local_url"))});
                                    cursor = c;
                                } else {
                                    MatrixCursor c = new MatrixCursor(columns);
                                    c.addRow(new Object[]{0, 0, ""});
                                    cursor = c;
                                }
                                StreamCloser.closeQuietly(success);
                            } else {
                                MatrixCursor c = new MatrixCursor(columns);
                                c.addRow(new Object[]{0, 0, ""});
                                cursor = c;
                            }
                            // Nothing is left to back up, so the notification count drops to 0.
                            mBackupNotification.updateCount(0);
                            backupType = 204;

                        } else {
                            
                            DebugLog.d(TAG_BACKUP, "没有阻塞任务，但是有暂停的任务，当前为备份暂停状态");
                            // Paused summary: the notification shows the paused count, and the row
                            // carries that count plus offset_size, size and local_url of the first
                            // paused row.
                            mBackupNotification.updateCount(pausingCursor.getCount());
                            pausingCursor.moveToFirst();
                            long offsetSize = pausingCursor.getLong(pausingCursor.getColumnIndex(
                                "offset_size"));
                            long size = pausingCursor.getLong(pausingCursor.getColumnIndex(
                                "size"));
                            String[] columns = new String[]{"COUNT", "offset_size", "size",
                                "local_url"};
                            MatrixCursor c = new MatrixCursor(columns);
                            c.addRow(new Object[]{
                                pausingCursor.getCount(),
                                offsetSize, size, pausingCursor.getString(pausingCursor.getColumnIndex(
                                    "local_url"))});
                            StreamCloser.closeQuietly(pausingCursor);
                            cursor = c;
                            backupType = 202;
                        }
                    } else {

                        DebugLog.d(TAG_BACKUP, "没有阻塞任务，有正在执行的任务，当前为备份中状态");
                        // While tasks run, the loader's own cursor is passed on unchanged, and its
                        // first row's COUNT column feeds the notification.
                        transferProcessingCursor.moveToFirst();
                        long total = transferProcessingCursor.getLong(transferProcessingCursor
                            .getColumnIndex("COUNT"));
                        mBackupNotification.updateCount((int) total);
                        backupType = 201;
                    }
                } else {
                    // A null cursor still reports the running state, and the adapter receives the
                    // null cursor.
                    backupType = 201;
                }
            } else {
                // 同时开启了两种备份
                Pair<Integer, ? extends Cursor> resultPair = null;
                // Blocking branch with both types enabled: waiting-wifi counts and wifi error
                // flags decide whether just one side is stalled on wifi or the backup has failed.
                if (mAlbumBackupOption.isVideoBackupEnabled()
                    && mAlbumBackupOption.isPhotoBackupEnabled()) {
                    DebugLog.d(TAG_BACKUP, "同时开启了两种备份，且有阻塞任务，备份失败");
                    
                    Cursor photoWaitingWifiCursor = mBackupProviderHelper
                        .getWaitingWifiCursor(2);
                    Cursor videoWaitingWifiCursor = mBackupProviderHelper
                        .getWaitingWifiCursor(3);
                    int photoWaitingWifiCount = photoWaitingWifiCursor == null ? 0
                        : photoWaitingWifiCursor.getCount();
                    int videoWaitingWifiCount = videoWaitingWifiCursor == null ? 0
                        : videoWaitingWifiCursor.getCount();
                    
                    if (failedCursor == null) {
                        DebugLog.d(TAG_BACKUP, "失败未入库，根据监听状态确定的有阻塞任务");
                    } else {
                        DebugLog.d(TAG_BACKUP, "有阻塞任务 photoWaitingWifiCount："
                                 + photoWaitingWifiCount + " videoWaitingWifiCount："
                                               + videoWaitingWifiCount + " fail count:" +
                                failedCursor.getCount());
                    }
                    // 错误码1: 等待wifi
                    boolean isOnlyPhotoOnWifi = photoBackupState == 3 &&
                                                photoBackupErrNo == 1;
                    // Error number 1 means waiting for wifi, as noted above. These flags cover
                    // failures reported by the listeners that have not reached the database yet.
                    boolean isOnlyVideoOnWifi = videoBackupState == 3 &&
                                                videoBackupErrno == 1;
                    
                    // 只有图片在等待wifi
                    if ((photoWaitingWifiCount > 0 && failedCursor != null
                         && photoWaitingWifiCount >= failedCursor.getCount()
                         && videoWaitingWifiCount == 0)
                        || (isOnlyPhotoOnWifi && !isOnlyVideoOnWifi)) {
                        // Photo side waits for wifi. Example: 4 photo rows waiting for wifi, 4
                        // failed rows and 0 video rows waiting. The video executing cursor is
                        // checked for running tasks, with 3 as the type for the paused lookup, and
                        // the photo cursors supply the failure details.
                        DebugLog.d(TAG_BACKUP, "只有图片备份有等待wifi任务, 且没有其他类型阻塞任务");
                        Cursor videoIng = mBackupProviderHelper.getExecutingCursor(3);
                        Cursor photoIng = mBackupProviderHelper.getExecutingCursor(2);
                        resultPair = generateBackupCursorData(videoIng,
                                                       3, photoWaitingWifiCursor
                            ,
                                                       photoIng,
                            photoBackupErrNo);
                        // photoIng is only read for its COUNT column, so it is closed here.
                        // videoIng may become the returned cursor, and generateBackupCursorData
                        // closes it only when it is empty.
                        StreamCloser.closeQuietly(photoIng);
                        DebugLog.d(TAG_BACKUP, "生成最后的type和data");
                        // 只有视频备份有等待wifi任务，且没有其他类型阻塞任务
                    } else if ((photoWaitingWifiCount == 0 && videoWaitingWifiCount > 0 &&
                                failedCursor != null && videoWaitingWifiCount >= failedCursor
                                    .getCount())
                               || (!isOnlyPhotoOnWifi && isOnlyVideoOnWifi)) {
                        // Mirror case with the video side waiting for wifi. The photo executing
                        // cursor is checked and 2 is the type for the paused lookup, while
                        // videoIng feeds the failure COUNT and is closed here.
                        DebugLog.d(TAG_BACKUP, "只有视频备份有等待wifi任务，且没有其他类型阻塞任务");
                        Cursor videoIng = mBackupProviderHelper.getExecutingCursor(3);
                        resultPair = generateBackupCursorData(mBackupProviderHelper
                                                           .getExecutingCursor(2),
                                                       2, videoWaitingWifiCursor
                            ,
                            videoIng,
                            videoBackupErrno);
                        StreamCloser.closeQuietly(videoIng);
                        // 此外都是因为有阻塞任务，失败
                    } else {
                        DebugLog.d(TAG_BACKUP, "有阻塞任务，直接失败");
                        // For the failure row the error number is chosen in order: photo's own if
                        // photo blocks, otherwise video's if video blocks, otherwise -1.
                        if (!hasPhotoBlockingTask) {
                            if (hasVideoBlockingTask) {
                                photoBackupErrNo = videoBackupErrno;
                            } else {
                                photoBackupErrNo = -1;
                            }
                        }
                        resultPair = generateBackupFailedCursor(failedCursor,
                            transferProcessingCursor, photoBackupErrNo);
                    }
                    // The waiting-wifi cursors are closed here, after the summary has been built
                    // from them.
                    CursorUtils.closeCursor(photoWaitingWifiCursor);
                    CursorUtils.closeCursor(videoWaitingWifiCursor);
                } else {
                    DebugLog.d(TAG_BACKUP, "只开启了一种类型备份，那有阻塞任务，直接失败");
                    // 不是同时开启的备份
                    if (mAlbumBackupOption.isVideoBackupEnabled()) {
                        // With one type enabled, the error number of that type is used: video's
                        // when video is on, photo's when only photo is on, and -1 when neither is
                        // on.
                        photoBackupErrNo = videoBackupErrno;
                    } else if (!mAlbumBackupOption.isPhotoBackupEnabled()) {
                        photoBackupErrNo = -1;
                    }
                    resultPair = generateBackupFailedCursor(failedCursor, transferProcessingCursor,
                        photoBackupErrNo);
                }
                // first holds the backup state type and second the cursor the adapter will show.
                backupType = resultPair.first.intValue();
                cursor = resultPair.second;
            }
            // Safe to close here, because the failure summary copies the values it needs into its
            // own MatrixCursor.
            CursorUtils.closeCursor(failedCursor);
            DebugLog.i(TAG, " backuptype = " + backupType);
            DebugLog.d(TAG_BACKUP, "通知adapter更新 backuptype:" + backupType);
            adapter.setChildrenCursor(200, cursor, backupType);
        } else if (loaderId == mFailedTaskLoaderId) {
            adapter.setChildrenCursor(106, cursor);
        } else if (loaderId == mFinishedTaskLoaderId) {
            if (mShowUploadSuccess) {
                adapter.setChildrenCursor(110, cursor);
            }
        } else {
            adapter.setChildrenCursor(109, cursor);
            onTaskProcessing(cursor);
        }
        expandAllGroup();
        showListView();
        // mInOperating is set by MultiOperateTask after non-delete batches. The next load clears
        // it and hides the loading dialog one second later, so the refreshed list is visible
        // first. The Handler uses the looper of the calling thread.
        if (mInOperating) {
            mInOperating = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            }, 1000);
        }
    }
    
    /**
     * Builds the summary when one type waits for wifi. Running tasks of the other type give type
     * 201 with executingCursor itself. When it is empty, paused rows of clientClass give 202 with
     * a summary row, and none give a failure summary. A null executingCursor gives 201 with a null
     * cursor.
     */
    private Pair<Integer, Cursor> generateBackupCursorData(Cursor executingCursor, int clientClass, 
                                                       Cursor errorCursor,
                                                       Cursor waitExceptionCursor,
                                                       int errorNo) {
        // The type starts at 201, running, and changes to 202 only in the paused case.
        Pair<Integer, Cursor> resultPair = null;
        // 201: 备份中, 202: 备份暂停
        int backupType = 201;
        Cursor ret = executingCursor;
        if (executingCursor != null) {
            long total = executingCursor.getCount();
            DebugLog.d(TAG_BACKUP,"generateBackupCursorData 只开启了一种流量备份" +
                                          " type:"
                                             + clientClass + " 执行任务数："+total);
            if(total == 0)
            {
                Cursor pausingCursor = mBackupProviderHelper.
                    getPausingCursor(clientClass);
                if(pausingCursor == null || pausingCursor.getCount() == 0)
                {
                    DebugLog.d(TAG_BACKUP,"generateBackupCursorData 没有正在执行的任务和暂停的任务，成功");
                    
                    // Nothing runs or is paused, so the wifi wait is reported as a failure built
                    // from the waiting-wifi rows and error number.
                    Pair<Integer, MatrixCursor> failedPair = generateBackupFailedCursor(errorCursor,
                                                     waitExceptionCursor, errorNo);
                    resultPair = new Pair<>(failedPair.first, failedPair.second);
                }else
                {
                    DebugLog.d(TAG_BACKUP,"generateBackupCursorData 有暂停的任务，当前为暂停态");
                    backupType = 202;
                    // The notification count and the summary row both come from the paused cursor.
                    // The row has the same shape as the paused summary in onLoadFinished.
                    mBackupNotification.updateCount(pausingCursor.getCount());
                    ret = pausingCursor;
                    ret.moveToFirst();
                    long offsetSize = ret.getLong(ret.getColumnIndex(
                        "offset_size"));
                    long size = ret.getLong(ret.getColumnIndex(
                        "size"));
                    String[] columns = new String[]{"COUNT", "offset_size", "size",
                        "local_url"};
             
                    MatrixCursor c = new MatrixCursor(columns);
                    c.addRow(new Object[]{
                        ret.getCount(),
                        offsetSize, size,
                        ret.getString(ret.getColumnIndex(
                            "local_url"))});
                    resultPair = new Pair<>(backupType, c);
                }
                // Both cursors are closed on the empty-executing path, because their values have
                // already been copied into new cursors.
                StreamCloser.closeQuietly(pausingCursor);
                StreamCloser.closeQuietly(executingCursor);
            }else
            {
                DebugLog.d(TAG_BACKUP,"generateBackupCursorData 有正在执行的任务，当前为执行态");
                //获取到执行中的任务
                ret.moveToFirst();
                // The executing cursor carries a COUNT column, read from its first row. The cursor
                // stays open because the adapter receives it.
                long trunkTotal = ret.getLong(ret.getColumnIndex("COUNT"));
                mBackupNotification.updateCount((int) trunkTotal);
                resultPair = new Pair<>(backupType, ret);
            }    
        } else
        {
             resultPair = new Pair<>(backupType, ret);
        }
        
        return resultPair;
    }
    
    /**
     * Always returns type 203, failed. The single row has COUNT from the waiting cursor's first
     * row, or 0 when it is null or empty. extra_info and local_url come from the first failed row
     * when there is one. Otherwise they are the translated errorNo and "", for example errorNo 1
     * becoming 116.
     */
    private Pair<Integer, MatrixCursor> generateBackupFailedCursor(Cursor failedCursor,
                                                                   Cursor waitIngCursor,
                                                                   int errorNo) {
        // 203: 备份失败
        int backupType = 203;
        long leftNum = 0l;
        String[] columns = new String[]{"COUNT", "extra_info",
            "local_url"};
        MatrixCursor c = new MatrixCursor(columns);
        if (waitIngCursor != null && waitIngCursor.getCount() > 0) {
            waitIngCursor.moveToFirst();
            leftNum = waitIngCursor.getLong(waitIngCursor.getColumnIndex("COUNT"));
        }
        DebugLog.d(TAG_BACKUP, "generateBackupFailedCursor leftNum:" + leftNum);
        String errorInfo = "";
        int errorCode;
        String localUrl = "";
        
        if (failedCursor != null && failedCursor.getCount() > 0) {
            failedCursor.moveToFirst();
            errorInfo = failedCursor.getString(failedCursor
                .getColumnIndex("extra_info"));
            localUrl = failedCursor
                .getString(failedCursor.getColumnIndex("local_url"));
            DebugLog.d(TAG_BACKUP, "generateBackupFailedCursor errorInfo:"
                                           + errorInfo + " localUrl:" + localUrl);
            c.addRow(new Object[]{leftNum, errorInfo, localUrl});
        } else
        {
            DebugLog.d(TAG_BACKUP,"使用传进来的extraInfo："+errorNo);
            errorCode = transSchedulerErrorCodeToTaskErrorCode(errorNo);
            DebugLog.d(TAG_BACKUP,"转换之后的extraInfo："+errorCode);
            c.addRow(new Object[]{leftNum, errorCode, localUrl});
        }
        
        DebugLog.d(TAG_BACKUP, "generateBackupFailedCursor data:" + c + " data string:" + c.toString());
        Pair<Integer, MatrixCursor> resultPair = new Pair<>(backupType, c);
        return resultPair;
    }
    
    /**
     * Forces a new backup query so onLoadFinished recomputes the summary after a listener reports
     * a blocking failure. It does nothing when the fragment is not attached or the backup loader
     * does not exist.
     */
    private void restartBackupLoader() {
        if (!isAdded() || isDetached()) {
            return;
        }
        Loader<Cursor> loader = LoaderManager.getInstance(this)
            .getLoader(mTransferProcessingLoaderId);
        if (loader != null && mShowBackUp) {
            // Fallback that rebuilds the backup ID from the processing ID when it was never
            // assigned.
            if (mTransferProcessingLoaderId <= 0) {
                mTransferProcessingLoaderId = mProcessingTaskLoaderId + 1;
            }
            LoaderManager.getInstance(this)
                .restartLoader(mTransferProcessingLoaderId, null, this);
        }
    }
    
    protected void onTaskProcessing(Cursor cursor) {
        // Hook that subclasses may extend. By default it only updates mRunningTaskCount from the
        // processing rows.
        processSingkilTip(cursor);
    }
    
    private void processSingkilTip(Cursor tempCursor) {
        if (tempCursor == null) {
            return;
        }
        int tempCount = 0;
        try {
            tempCursor.moveToFirst();
            while (!tempCursor.isAfterLast()) {
                // The state column may be missing from the projection, so getColumnIndex can
                // return -1. Such rows are skipped without reading the column.
                int index = tempCursor.getColumnIndex("state");
                // 104: 暂停状态
                if (index >= 0 && tempCursor.getInt(index) == 104) {
                    tempCount++;
                    break;
                }
                tempCursor.moveToNext();
            }
        } catch (Exception ex) {
            DebugLog.w(TAG, "processSingkilTip", ex);
        } finally {
            // Assigned in finally, so an exception during the scan still leaves the count at
            // whatever was found, 0 or 1.
            mRunningTaskCount = tempCount;
        }
    }
    
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears each group's cursor when its loader resets, so the adapter stops holding cursors
        // the loader is about to close. The finished and backup groups are cleared only when they
        // are shown.
        TransferBaseAdapter adapter = (TransferBaseAdapter) mTransferList
            .getExpandableListAdapter();
        int loaderId = loader.getId();
        if (loaderId == mFailedTaskLoaderId) {
            adapter.setChildrenCursor(106, null);
        } else if (loaderId == mFinishedTaskLoaderId && mShowUploadSuccess) {
            adapter.setChildrenCursor(110, null);
        } else if (loaderId == mProcessingTaskLoaderId) {
            adapter.setChildrenCursor(109, null);
        } else if (loaderId == mTransferProcessingLoaderId && mShowBackUp){
            adapter.setChildrenCursor(200, null);
        }
    }
    
    protected void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
    }
    
    protected void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
    }

    /**
     * @see ITransferListView#onReloadBtnClick()
     */
    @Override
    public void onReloadBtnClick() {
        // 重新下载
        DialogCtrListener listener = new DialogCtrListener() {

            @Override
            public void onOkBtnClick() {
                operateTaskAndRequestPermission(RELOAD_ALL_TASK);
            }

            @Override
            public void onCancelBtnClick() {

            }
        };
        // Same confirmation rule as startMultiOperate. Here, though, the reload runs directly on
        // the calling thread rather than through MultiOperateTask, and when a dialog is needed for
        // a list that is neither download nor upload, nothing runs. The click is logged in every
        // case.
        if (DialogManager2.getInstance().needShowDialog()) {
            if (TransferListFragment.this instanceof DownloadListFragment) {
                DialogManager2.getInstance().showDownloadDialog(listener);
            } else if (TransferListFragment.this instanceof UploadListFragment) {
                DialogManager2.getInstance().showUploadDialog(listener);
            }
        } else {
            operateTaskAndRequestPermission(RELOAD_ALL_TASK);
        }
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("transfer_reload_btn_click");
    }
    
    @Override
    public void onFragmentChanged(boolean isSelectedPage) {
        // Switching away from this page leaves edit mode. Returning refreshes the host's
        // empty-list state.
        if (!isSelectedPage) {
            onCancelClick();
        } else {
            refreshTittleBar();
        }
    }

    /**
     * Empty hook called by showListView when the list has no rows.
     */
    protected void hideAdsView() {
    }


    /**
     * Empty hook called by showListView when the list has rows.
     */
    protected void showAdsView(){
    }

    @Override
    public void onTitleBarRightClick(View view) {
        // Forwarded so the title bar button's id reaches the title_bar_right_btn branch of
        // onClick.
        onClick(view);
    }
    
    protected void refreshTittleBar() {
        // Only hosts implementing IRefreshBar are told whether the list is empty.
        boolean isEmpty = isEmpty();
        if (getActivity() != null && getActivity() instanceof IRefreshBar) {
            ((IRefreshBar)getActivity()).onSetListViewEmpty(isEmpty);
        }
    }

     protected boolean isEmpty() {
        // Counts as empty before bindView has run.
        if (mTransferList == null) {
            return true;
        }
        return mTransferList.getExpandableListAdapter().isEmpty();
     }
    
    @Override
    public void onCancelClick() {
        // Resets the title bar to normal with the list label, turns off check mode, hides the tool
        // box and refreshes the host's empty state. Page switches and the back key use this same
        // exit path.
        if (mTitleBar != null) {
            mTitleBar.switchToNormalMode();
            mTitleBar.setCenterLabel(R.string.transfer_list);
        }
        if (getCurrentShowTaskAdapter() != null) {
            getCurrentShowTaskAdapter().setCheckMode(false);
        }
        hideEditToolsBox();
        refreshTittleBar();
    }
    
    /**
     * Toggles between checking all rows and unchecking all rows, depending on whether every row is
     * already checked.
     */
    @Override
    public void onSelectAllClick() {
        // 全选
        if (getCurrentShowTaskAdapter().isAllChecked()) {
            getCurrentShowTaskAdapter().setAllItemUnchecked();
        } else {
            getCurrentShowTaskAdapter().setAllItemChecked();
        }
    }
    
    /**
     * 处理返回键--调至首页
     */
    @Override
    public boolean onBackKeyPressed() {
        // In edit mode, by title bar or adapter check mode, the back key only leaves edit mode and
        // is consumed. Otherwise MainActivity goes back, or the activity finishes when it has no
        // such parent, and the base class decides the return value.
        if (mTitleBar != null && mTitleBar.isSelectedMode()) {// 编辑模式
            onCancelClick();
            return true;
        }
        if (getCurrentShowTaskAdapter() != null && getCurrentShowTaskAdapter().getCheckMode()) {
            onCancelClick();
            return true;
        }
        FragmentActivity activity = getActivity();
        MainActivity mainTabActivity = (MainActivity) activity.getParent();
        if (mainTabActivity != null) {
            mainTabActivity.back();
        }else {
            activity.finish();
        }
        return super.onBackKeyPressed();
    }

    private void playMediaFile(int startPosition, VideoPlayer videoPlayer, TransferBaseAdapter adapter, String localUrl,
                               String remoteUrl, String transmitter) {

        DebugLog.d(TAG, "playMediaFile:" + remoteUrl + " localUrl:" + localUrl);
        JaldevelStatisticsLog.logVideoPlay(localUrl);
        // The filter limits the player's playlist to finished tasks whose remote path has a video
        // suffix. Download lists also include rows with transmitter type 3. The playlist is read
        // newest first from the finished-task URI.
        String filter = "";
        if (adapter instanceof UploadTaskAdapter
                || adapter instanceof BackUpTaskAdapter) {
            filter = FileType.getFileSelection("remote_url",
                FileType.VIDEO_SUFFIX);
        }else {
            filter = "("+FileType.getFileSelection("remote_url",
                FileType.VIDEO_SUFFIX)+") OR "+"("+"transmitter_type" + "=3"+")";
        }
        JaldevelStatisticsLogForMutilFields.getInstance()
                .logEvent("visit_video_from_transmit_list_count");

        videoPlayer.playVideo(getContext(), getFinishedTaskUri(AccountManager.AccountSession.getUid()), getTaskProjection(),
                filter, null, "_id DESC", remoteUrl, localUrl, transmitter, getSourceType());
    }


    /**
     * 点击title按钮切换到编辑模式
     */
    @Override
    public void onRightBtnClick() {
        // Does nothing when the list is empty. Otherwise it enters check mode with zero checked
        // out of all rows, and onSelectCountChange(0) keeps the edit buttons disabled.
        if (getCurrentShowTaskAdapter().isEmpty()) {
            return;
        }
        showEditToolsBox();
        getCurrentShowTaskAdapter().setCheckMode(true);

        // 设置标题栏
        if (mTitleBar != null) {
            mTitleBar.setSelectedNum(0, getCurrentShowTaskAdapter().getAllItemSize());
            mTitleBar.switchToEditMode();
        }
        onSelectCountChange(0);
    }
    
    @Override
    public void onStartAllBtnClick() {
        startMultiOperate(START_ALL_TASK);
    }
    
    @Override
    public void onPauseAllBtnClick() {
        startMultiOperate(PAUSE_ALL_TASK);
    }

    /*************************************************abstract function****************************/

    protected abstract void  clearStatusBar();

    @Override
    public boolean canRefresh() {
        // Refresh is offered only while the list view exists and is visible.
        return mTransferList != null && mTransferList.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isRefreshing() {
        return false;
    }

    @Override
    public boolean triggerRefresh() {
        // Refresh here only scrolls back to the first row when the list has items, and always
        // reports success.
        if (null != mTransferList) {
            ListAdapter adapter = mTransferList.getAdapter();
            if (null != adapter && adapter.getCount() > 0) {
                mTransferList.setSelection(0);
            }
        }
        return true;
    }
    /**
     * 具体的页面将会实现该函数
     */
    protected abstract int getLayoutId();
    /**
     * 得到TransferListAdapter的属性type
     */
    protected abstract int getType();
    /**
     * 返回 传输列表控件 id
     */
    protected abstract int getListViewId();
    
    /**
     * 得到初始化好的adapter
     */
    protected abstract TransferBaseAdapter initAdapter(Activity activity);
    
    /**
     * Performs the batch option. It is called on the background thread by MultiOperateTask and
     * directly from onReloadBtnClick. Its return value is compared against the delete codes to
     * choose the post-task cleanup.
     */
    protected abstract int operateTask(int option);
    
    /**
     * Default of no footer; bindView adds a footer only when a subclass returns a view.
     */
    protected View getFooterView() {
        return null;
    }
    
    protected abstract String[] getFailedTaskProjection();
    
    /**
     * Default source type passed to the video player in playMediaFile.
     */
    protected int getSourceType() {
        return 2;
    }

    /**
     * Hook called on the handler's thread for each task notification message. By default it does
     * nothing.
     */
    protected void onTransferTaskNotify(Bundle bundle) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
    
    protected abstract String[] getFinishedTaskProjection();
    
    protected abstract String[] getProcessingTaskProjection();
    
    protected abstract String[] getProjection();
    
    protected abstract String[] getTaskProjection();
    
    
    protected abstract Uri getUri();
    
    protected abstract Uri getFailedTaskUri(String un);
    
    protected abstract Uri getFinishedTaskUri(String un);
    
    protected abstract Uri getProcessingTaskUri(String un);

    /********************************* inner class ******************************************/

    private static class TransferTaskHandler extends WeakRefHandler<TransferListFragment> {
        
        /**
         * Holds the fragment weakly, so a pending message does not keep a destroyed fragment
         * alive; dispatchMessage may therefore receive null.
         */
        public TransferTaskHandler(final TransferListFragment reference) {
            super(reference);
        }

        @Override
        public void dispatchMessage(final TransferListFragment thisObj, final Message msg) {
            switch (msg.what) {
                case 21760: {
                    Bundle bundle = msg.getData();
                    if (thisObj != null) {
                        thisObj.onTransferTaskNotify(bundle);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public boolean isHandledWhat(final int what) {
            // Reports the one message code this handler accepts, matching the case in
            // dispatchMessage.
            return what == 21760;
        }
    } 

    /**
     * Runs a batch option off the main thread. Before it starts, the loading dialog is shown.
     * After it ends, delete codes restart the loaders, refresh the list, clear checks, leave edit
     * mode, dismiss the dialog and toast; any other result sets mInOperating so the next load
     * hides the dialog. The fragment is held weakly throughout.
     */
    protected static class MultiOperateTask extends BackgroundTask {
        
        private WeakReference<TransferListFragment> weakReference;

        public MultiOperateTask(final TransferListFragment reference) {
            weakReference = new WeakReference<>(reference);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            TransferListFragment thisObj = weakReference.get();
            if (thisObj == null) {
                return;
            }

            Context context = thisObj.getContext();
            if (context == null) {
                return;
            }

            // The dialog appears only while the fragment is still referenced and attached to a
            // context.
            thisObj.showDialog(null, context.getString(R.string.loading_tips));
        }

        /**
         * override this method to complete you background task.
         *
         * @param params The parameter of the task.
         * @return The result of the task.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            // Callers always pass an Integer[] holding one option, so the cast and params[0] line
            // up.
            return doOperateInBackground((Integer[]) params);

        }

        protected Integer doOperateInBackground(Integer... params) {
            TransferListFragment thisObj = weakReference.get();
            if (thisObj == null) {
                return null;
            }

            return thisObj.operateTaskAndRequestPermission(params[0]);
        }

        /**
         * This method is called after doInBackground(Params...) method
         * completes processing.the result return by doInBackground(Params...).
         *
         * @param result The result of the doInBackground(Params...) method.
         */
        @Override
        protected void onPostExecute(Object result) {
            onPostExecuteResult((Integer)result);
        }


        protected void onPostExecuteResult(Integer result) {
            super.onPostExecute(result);
            DebugLog.d(TAG, "onPostExecute Begin");
            TransferListFragment thisObj = weakReference.get();
            if (thisObj == null) {
                return;
            }
            if (result == MULTI_DELETE_TASK
                    || result == MULTI_DELETE_TASK_FILES) {
                // The cleanup touches views and the adapter, so it runs only while the fragment is
                // still added.
                if (thisObj != null && thisObj.isAdded()) {
                    thisObj.stopMultiOperate();
                    thisObj.showListView();
                    thisObj.getCurrentShowTaskAdapter().clearCheckedList();
                    thisObj.onCancelClick();
                    thisObj.dismissDialog();
                    ToastUtils.showAppToast(BaseApplication.getAppContext(),
                        R.string.delete_complete);
                }
            } else {
                thisObj.mInOperating = true;
            }
            DebugLog.d(TAG, "onPostExecute finish");
        }

    }

    /**
     * Tracks video backup events in the static video fields. A status of 3 with a blocking error
     * schedules a backup-loader restart on the main looper, so the summary is recomputed.
     */
    private static class VideoBackupListener extends AlbumBackupCallback {

        private TransferListFragment fragment;

        @Override
        protected void notifyStatusChanged(Object target, int status)
        {
            // The target is the fragment passed to the super constructor, cast back to reach
            // handleVideoStatusChanged.
            handleVideoStatusChanged((TransferListFragment) target, status);
        }

        VideoBackupListener(TransferListFragment fragment) {
            super(fragment);
            this.fragment = fragment;
        }
        
        @Override
        public void onBackupComplete(int statusCode) {
            DebugLog.d(
                    "tagbackup","TransferListFragment 视频监听器 onBackupComplete errorNo:" + statusCode);
            // The error number is stored before the base callback runs, so a status change that
            // follows can already test it with isBlockingError.
            mVideoBackupErrNo = statusCode;
            super.onBackupComplete(statusCode);
        }

        protected void handleVideoStatusChanged(TransferListFragment thisObj, int status) {
            DebugLog.d(TAG_BACKUP,"TransferListFragment 视频监听器 onStatusChanged state:" +status);
            mVideoBackupState = status;
            if(status == 2) //成功的时候清空上一次储存的错误码
            {
                mVideoBackupErrNo = -1;
            }else if(status == 3 && thisObj != null && 
                    thisObj.isAdded() && thisObj.isBlockingError(mVideoBackupErrNo)) {
                DebugLog.d(TAG_BACKUP,"TransferListFragment 视频监听器 onStatusChanged restartLoader");
               
                // Loader calls must happen on the main thread, so the restart is posted to the
                // activity's main looper instead of running on the callback's thread.
                new Handler(thisObj.getActivity().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        thisObj.restartBackupLoader();
                    }
                });
                
            }
        }
    }

    /**
     * Photo counterpart of VideoBackupListener, writing the static photo fields and restarting the
     * backup loader on a blocking failure.
     */
    private static class PhotoBackupListener extends AlbumBackupCallback {
        private TransferListFragment fragment;

        @Override
        protected void notifyStatusChanged(Object target, int status) {
            handlePhotoStatusChanged((TransferListFragment) target, status);
        }


        PhotoBackupListener(TransferListFragment fragment) {
            super(fragment);
            this.fragment = fragment;
        }
        
        @Override
        public void onBackupComplete(int statusCode) {
            DebugLog.d(
                    TAG_BACKUP,"TransferListFragment 图片监听器 onBackupComplete errorNo:" + statusCode);
            // Stored before the base callback, matching the video listener, so later status
            // handling reads the current error.
            mPhotoBackupErrNo = statusCode;
            super.onBackupComplete(statusCode);
        }

        protected void handlePhotoStatusChanged(TransferListFragment thisObj, int status) {
            DebugLog.d(
                    TAG, "图片备份，状态 :  : " + status);
            DebugLog.d(TAG_BACKUP,"TransferListFragment 图片监听器 onStatusChanged state:" + status);
            mPhotoBackupState = status;
            if(status == 2) //成功的时候清空上一次储存的错误码
            {
                mPhotoBackupErrNo = -1;
            }else if(status == 3 &&
                    thisObj != null && thisObj.isAdded()
                    && thisObj.isBlockingError(mPhotoBackupErrNo)) {
                DebugLog.d(TAG_BACKUP, "TransferListFragment 图片监听器 onStatusChanged " +
                        "restartLoader");
                // Posted to the main looper for the same reason as in the video listener:
                // restartBackupLoader works through LoaderManager.
                new Handler(thisObj.getActivity().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        thisObj.restartBackupLoader();
                    }
                });
            }
        }
    }
    
    /**
     * Choice listener mapping a checked item to deleting tasks with their local files, and an
     * unchecked item to deleting the task rows only.
     */
    DialogInterface.OnMultiChoiceClickListener mMultiClick = new DialogInterface.OnMultiChoiceClickListener() {
        
        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            
            DebugLog.d(TAG, "multiClickwhich::" + which + ":isChecked:" + isChecked);
            
            if (isChecked) {
                
                startMultiOperate(MULTI_DELETE_TASK_FILES);
                
            } else {
                
                startMultiOperate(MULTI_DELETE_TASK);
                
            }
            
        }
        
    };
    
    /**
     * Button listener that only logs the neutral and negative buttons, and ignores any other
     * button.
     */
    DialogInterface.OnClickListener mOnclick = new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case Dialog.BUTTON_NEUTRAL:
                    DebugLog.d(TAG, "onclick::" + which + ":BUTTON_NEUTRAL:");
                    
                    break;
                
                case Dialog.BUTTON_NEGATIVE:
                    DebugLog.d(TAG, "onclick::" + which + ":BUTTON_NEGATIVE:");
                    
                    break;
                
                default:
                    break;
            }
        }
        
    };
    
    /**
     * The error numbers treated as blocking a backup are 1, 2, 5, 6 and 11, where 1 is waiting for
     * wifi. Any other value, including -1, does not block.
     */
    private boolean isBlockingError(int errNo) {
        return errNo == 2
               || errNo == 1
               || errNo == 5
               || errNo == 11 ||
               errNo == 6;
    }
    
    /**
     * Translates a backup scheduler error number into the task error code stored in the failure
     * row's extra_info column. Example: 11 becomes 7 and 1 becomes 116, while any number outside
     * the five blocking ones becomes -1.
     */
    private int transSchedulerErrorCodeToTaskErrorCode(int errorCode) {
        int taskErrorCode = -1;
        switch (errorCode) {
            case 1:
                // 等待wifi
                taskErrorCode = 116;
                break;
            case 2:
                taskErrorCode = 113;
                break;
            case 5:
                taskErrorCode = 115;
                break;
            case 6:
                taskErrorCode = 2;
                break;
            case 11:
                taskErrorCode = 7;
                break;
            default:
                break;
        }
        return taskErrorCode;
    }

}
