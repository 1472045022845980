/*
 * Shows transfer tasks in an expandable list whose groups are filled by cursor loaders, while
 * subclasses supply the URIs, projections, layout, adapter and the task operations themselves.
 * initLoaderManager starts the failed, finished, processing and optional backup loaders under
 * consecutive ids. onLoadFinished hands each cursor to adapter group 106, 110, 109 or 200; for the
 * backup loader it first reduces task, paused, failed and queryWaitingWifiTasks results to a
 * one-row summary cursor tagged with a backuptype code. Photo and video backup listeners write
 * their latest state and error into static fields that every instance shares. Long clicks or the
 * title bar button enter a check mode, and batch operations run through MultiOperateTask into
 * operateTask, with deletes pausing the list loaders until the task ends.
 */
package com.cyviren.compass.ui.transfer;

import android.app.Activity;
import android.app.Dialog;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.constant.CloudFileConstants;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.jaldevel.drive.kernel.BaseShellApplication;
import com.jaldevel.drive.kernel.architecture.db.DbCursorLoader;
import com.jaldevel.drive.kernel.architecture.db.cursor.CursorUtils;
import com.jaldevel.drive.kernel.architecture.net.BaseAsyncTask;
import com.jaldevel.drive.kernel.base.util.io.CursorCloser;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.permission.request.PermissionChecker;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.ScopedStorage;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.backup.album.PhotoBackupManager;
import com.cyviren.compass.backup.album.VideoBackupManager;
import com.cyviren.compass.backup.album.WeakBackupListener;
import com.cyviren.compass.backup.albumbackup.AlbumBackupConfig;
import com.cyviren.compass.backup.provider.BackupProviderContracts;
import com.cyviren.compass.backup.provider.BackupTaskDao;
import com.cyviren.compass.backup.ui.BackupNotificationManager;
import com.cyviren.compass.base.utils.BaseHandler;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder;
import com.cyviren.compass.extension.FragmentViewModelKt;
import com.cyviren.compass.preview.image.PreviewBeanLoaderParams;
import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.transfer.P2PManager;
import com.cyviren.compass.transfer.AppStartupHelper;
import com.cyviren.compass.ui.MainActivity;
import com.cyviren.compass.ui.manager.DialogCtrListener;
import com.cyviren.compass.ui.manager.FlowAlertManager;
import com.cyviren.compass.ui.preview.ImagePreviewHelper;
import com.cyviren.compass.ui.preview.OpenFileViewModel;
import com.cyviren.compass.ui.preview.video.Source;
import com.cyviren.compass.ui.preview.video.VideoSourceLauncher;
import com.cyviren.compass.ui.view.IPagerFragment;
import com.cyviren.compass.ui.widget.BaseFragment;
import com.cyviren.compass.ui.widget.EmptyView;
import com.cyviren.compass.ui.widget.LoadingDialog;
import com.cyviren.compass.ui.widget.titlebar.FileListTitleBar;
import com.cyviren.compass.ui.widget.titlebar.ITitleBarSelectedModeListener;
import com.cyviren.compass.util.IRefreshable;
import com.cyviren.compass.util.ImageFileMatcher;

import java.lang.ref.WeakReference;
import java.util.HashSet;

/**
 * Acts as the list's click listener and as the callback for all of its loaders, so every callback
 * tells its loaders apart by comparing the incoming id with the id fields below.
 */
public abstract class TransferListFragment extends BaseFragment implements ITitleBarSelectedModeListener,
        View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>,
        ExpandableListView.OnGroupClickListener, AdapterView.OnItemLongClickListener,
        ExpandableListView.OnChildClickListener, IPagerFragment, ITransferListView,
        ITransferBarListener, IRefreshable {
    public final static String TAG = "TransferListFragment";
    private final static String TAG_BACKUP = "tagbackup";

    /**
     * Operation codes handed to MultiOperateTask and then to the subclass's operateTask, which
     * decides what each one does.
     */
    protected final static int PAUSE_ALL_TASK = 100;
    protected final static int RELOAD_ALL_TASK = 101;
    protected final static int START_ALL_TASK = 102;

    /**
     * Only these two codes make startMultiOperate stop the list loaders before the task runs, and
     * only these two, when returned by operateTask, make onPostExecute restart them and leave edit
     * mode. The delete dialog's first choice sends MULTI_DELETE_TASK and its second sends
     * MULTI_DELETE_TASK_FILES.
     */
    protected final static int MULTI_DELETE_TASK = 105;
    protected final static int MULTI_DELETE_TASK_FILES = 106;

    protected FileListTitleBar mTitleBar;

    protected ExpandableListView mTransferList;
    protected EmptyView mEmptyView;
    protected Button mEditToolsDeleteBtn;
    protected Button mEditToolsP2PShareBtn;
    protected LinearLayout mEditToolsBox;

    /**
     * Set by showEditToolsBox and cleared by hideEditToolsBox; onTitleResume and
     * onSelectCountChange read it to decide whether the title bar shows a selected count.
     */
    private boolean mIsEditMode = false;
    /**
     * Request code checked in onActivityResult, where a RESULT_OK for it leaves edit mode.
     */
    private static final int CODE_LOGIN = 0;
    /**
     * Created at the end of onCreateView; delFiles uses it to cancel tasks that have an fgid and
     * to find the merge path of a local file.
     */
    private P2PManager mP2PManager;

    /**
     * The backup managers and listeners are only created in initBuckupLoader when backup is on, so
     * they stay null otherwise and each removal checks both for null.
     */
    private PhotoBackupManager mPhotoBackupManager;
    private PhotoBackupListener mPhotoBackupListener;

    private VideoBackupManager mVideoBackupManager;
    private VideoBackupListener mVideoBackupListener;

    /**
     * Created lazily by the first showDialog call and reused afterwards, so the first content
     * string passed in is the one it keeps.
     */
    private Dialog mProgressDialog;

    /**
     * Shared instance: onResume passes true to setPaused and onStop passes false, and
     * onLoadFinished keeps its count up to date.
     */
    private BackupNotificationManager mBackupNotification = BackupNotificationManager.getInstance();

    /**
     * The ids are consecutive integers derived from hashCode in initLoaderManager. For a hashCode
     * of 5000 they are failed 5000, finished 5001, processing 5002 and backup 5003; near
     * Integer.MAX_VALUE the additions wrap to negative values under Java int arithmetic.
     */
    protected int mFailedTaskLoaderId;
    protected int mFinishedTaskLoaderId;
    protected int mProcessingTaskLoaderId;
    protected int mTransferProcessingLoaderId;

    /**
     * Holds only 0 or 1: processSingkilTip sets 1 when it finds a state-104 row and 0 otherwise.
     */
    protected int mRunningTaskCount = 0;

    /**
     * The combined backup on/off state last acted on; refreshBuckupStatus compares against it so
     * it only creates or tears down backup loading on a change.
     */
    private volatile boolean mLastBackupOpen = false;
    /**
     * Created in onCreateView before initLoaderManager, which reads it through initBuckupLoader;
     * the loader callbacks read it on every backup load.
     */
    protected AlbumBackupConfig mAlbumBackupOption;
    /**
     * When false the finished loader is never started, but its id is still reserved so the
     * processing id keeps its place at the failed id plus two.
     */
    protected boolean mShowUploadSuccess = true;
    protected boolean mShowBackUp = true;

    /**
     * Static, so every instance sees the same values; the listeners write them from backup
     * callbacks and they start at -1 before any callback arrives. onLoadFinished copies all four
     * into locals so one pass works on one snapshot.
     */
    private static int mPhotoBackupState = -1;
    private static int mPhotoBackupErrNo = -1;
    private static int mVideoBackupState = -1;
    private static int mVideoBackupErrNo = -1;
    /**
     * Built in onCreateView from the account secret key; onLoadFinished and
     * generateBackupCursorData query it directly inside the loader callback.
     */
    protected BackupTaskDao mBackupProviderHelper;
    /**
     * Created at field initialisation so it already exists when onCreate registers it with
     * MessageDispatcher.ActionTracker.
     */
    protected TransferTaskHandler mTransferTaskHandler = new TransferTaskHandler(this);

    /**
     * Accepts only message type 21760 and passes that message's data bundle to
     * onTransferTaskNotify, which does nothing here unless a subclass overrides it.
     */
    private static class TransferTaskHandler extends BaseHandler<TransferListFragment> {

        public TransferTaskHandler(TransferListFragment listFragment) {
            super(listFragment);
        }

        @Override
        public void handleMessage(TransferListFragment listFragment, Message msg) {
            // Repeats the type check from accepts, so handleMessage ignores any other message type
            // even when it is called directly.
            if (msg.what == 21760) {
                Bundle data = msg.getData();
                if (listFragment != null) {
                    listFragment.onTransferTaskNotify(data);
                }
            }
        }

        @Override
        public boolean accepts(int type) {
            return type == 21760;
        }
    }

    /**
     * Set by MultiOperateTask.onPostExecute for operations other than deletes; the next
     * onLoadFinished clears it and dismisses the progress dialog one second later.
     */
    protected boolean mInOperating = false;

    protected abstract String[] getProjection();

    protected abstract Uri getUri();

    protected abstract int getType();

    protected abstract String[] getProcessingTaskProjection();

    /**
     * The URI getters each receive the account secret key that onCreateLoader reads on every
     * loader creation.
     */
    protected abstract Uri getProcessingTaskUri(String uk);

    protected abstract String[] getFailedTaskProjection();

    protected abstract Uri getFailedTaskUri(String uk);

    protected abstract String[] getFinishedTaskProjection();

    protected abstract Uri getFinishedTaskUri(String uk);

    protected abstract String[] getTaskProjection();

    protected abstract int getLayoutId();

    protected abstract int getListViewId();

    /**
     * Called from MultiOperateTask.doInBackground and, for reloads, directly from
     * onReloadBtnClick, always through operateTaskAndRequestPermission. The value it returns
     * becomes the onPostExecute result, where only the two delete codes trigger the post-delete
     * refresh.
     */
    protected abstract int operateTask(int taskOpt);

    /**
     * The returned adapter is set on mTransferList in onCreateView, and all later code fetches it
     * back from the list and casts it to TransferTaskAdapter.
     */
    protected abstract TransferTaskAdapter initAdapter(Activity activity);

    protected abstract void clearStatusBar();

    /**
     * Passed as the last argument of openSourceWithParams in playMediaFile; subclasses may
     * override the default of 2.
     */
    protected int getSourceType() {
        return 2;
    }

    protected void showAdsView() {

    }

    protected void hideAdsView() {

    }

    protected void onTransferTaskNotify(final Bundle bundle) {

    }

    private void initBuckupLoader() {
        // Does nothing unless at least one auto-backup option is on and mShowBackUp is true. The
        // backup loader id is always the processing loader id plus one, so this must run after
        // initLoaderManager has set mProcessingTaskLoaderId.
        if (mAlbumBackupOption.isAnyAutoBackup() && mShowBackUp) {
            mLastBackupOpen = true;
            mTransferProcessingLoaderId = mProcessingTaskLoaderId + 1;
            LoaderManager.getInstance(this).initLoader(mTransferProcessingLoaderId, null, this);

            // Each call builds new managers and listeners; refreshBuckupStatus only calls this
            // again after a prior switch-off has removed the old listeners.
            mPhotoBackupManager = new PhotoBackupManager(BaseApplication.getInstance());
            mPhotoBackupListener = new PhotoBackupListener(this);
            mPhotoBackupManager.addListener(mPhotoBackupListener);

            mVideoBackupManager = new VideoBackupManager(BaseApplication.getInstance());
            mVideoBackupListener = new VideoBackupListener(this);
            mVideoBackupManager.addListener(mVideoBackupListener);
        }
    }

    protected View getFooterView() {
        return null;
    }

    protected void initLoaderManager() {
        String message = "mShowUploadSuccess = " + mShowUploadSuccess + " mShowBackUp = " + mShowBackUp;
        // The fragment's hashCode serves as the base id, so the loader ids of this fragment are
        // derived from it rather than from fixed constants.
        mFailedTaskLoaderId = hashCode();
        LoaderManager.getInstance(this).initLoader(mFailedTaskLoaderId, null, this);

        if (mShowUploadSuccess) {
            mFinishedTaskLoaderId = mFailedTaskLoaderId + 1;
            LoaderManager.getInstance(this).initLoader(mFinishedTaskLoaderId, null, this);
        } else {
            // The id is reserved even when the finished loader is not started, keeping the
            // processing id one step after it.
            mFinishedTaskLoaderId = mFailedTaskLoaderId + 1;
        }

        mProcessingTaskLoaderId = mFinishedTaskLoaderId + 1;
        LoaderManager.getInstance(this).initLoader(mProcessingTaskLoaderId, null, this);

        // Runs last because the backup loader id is computed from the processing id set just
        // above.
        initBuckupLoader();
    }

    private void initViewState() {
        // Stays true until the first onLoadFinished clears it, so it marks the interval between
        // view creation and the first delivered cursor.
        mIsInitViewState = true;
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setLoading(R.string.loading);
    }

    public abstract void onPrivilegeDisable(byte value);

    protected void onTaskProcessing(Cursor cursor) {
        // Subclasses that override this must call it to keep mRunningTaskCount updated from the
        // processing cursor.
        processSingkilTip(cursor);
    }

    // Marks whether any task in the cursor is in state 104.
    private void processSingkilTip(Cursor cursor) {
        // A null cursor leaves the previous count unchanged.
        if (cursor != null) {
            int runningCount = 0;
            try {
                // Scans from the first row and stops at the first row whose state is 104. For
                // states 100, 104, 110 it breaks on the second row with the count 1; with no 104
                // row it runs to the end and the count stays 0.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // The column lookup is repeated for each row, so a cursor without a state
                    // column simply counts as having no match.
                    if (cursor.getColumnIndex("state") >= 0 && cursor.getInt(cursor.getColumnIndex("state")) == 104) {
                        runningCount = 1;
                        break;
                    }
                    cursor.moveToNext();
                }
            } catch (Exception e) {
            } finally {
                // Written in finally, so an exception during the scan still stores whatever had
                // been found before it, which is 0 unless a match was already made.
                mRunningTaskCount = runningCount;
            }
        }
    }

    private void onTitleResume() {
        if (mTitleBar != null) {
            // Brings the title bar in line with mIsEditMode after view creation; outside edit mode
            // it also tells the activity whether the list is empty.
            if (mIsEditMode) {
                mTitleBar.enterEditMode();
            } else {
                mTitleBar.exitEditMode();
                refreshTittleBar();
            }

            String message = "setOnTransferListTabTitleListener  onTitleResume " + this;

            // In edit mode the title shows checked versus total items, both read from the adapter
            // shown now.
            if (mIsEditMode) {
                mTitleBar.setSelectedCount(getCurrentShowTaskAdapter().getCheckedListSize(),
                        getCurrentShowTaskAdapter().getAllItemSize());
            }
        }
    }

    protected void bindView() {
        // The title bar is only taken from a TransferListTabActivity; in any other activity
        // mTitleBar stays null, which is why every later use checks it.
        if (getActivity() instanceof TransferListTabActivity) {
            mTitleBar = ((TransferListTabActivity) getActivity()).getTitleBar();
            mTitleBar.setTitle(R.string.transfer_list);
        }

        mTransferList = (ExpandableListView) findViewById(getListViewId());

        // bindView runs before setAdapter in onCreateView, so any subclass footer is added to the
        // list before the adapter is set.
        View footerView = getFooterView();
        if (footerView != null) {
            mTransferList.addFooterView(footerView);
        }

        mTransferList.setOnGroupClickListener(this);
        mTransferList.setOnItemLongClickListener(this);
        mTransferList.setOnChildClickListener(this);

        mEditToolsBox = (LinearLayout) findViewById(R.id.edit_tools_box);
        mEditToolsDeleteBtn = (Button) findViewById(R.id.edit_tools_delete_btn);
        // The delete button starts disabled; onSelectCountChange enables it only while the checked
        // count is above zero.
        mEditToolsDeleteBtn.setEnabled(false);
        mEditToolsDeleteBtn.setOnClickListener(this);

        // Looked up here because initViewState uses it right after bindView returns.
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
    }

    /**
     * Acts only when the combined on/off state changes. Turning backup off destroys the backup
     * loader and detaches both listeners.
     */
    private void refreshBuckupStatus() {
        boolean open = mAlbumBackupOption.isAnyAutoBackup() && mShowBackUp;
        if (open == mLastBackupOpen) {
            return;
        }
        if (open) {
            initBuckupLoader();
        } else {
            mLastBackupOpen = false;
            // Destroying the loader makes LoaderManager call onLoaderReset for that id if it had
            // delivered data, which clears group 200 while mShowBackUp is true.
            LoaderManager.getInstance(this).destroyLoader(mTransferProcessingLoaderId);

            // The managers themselves are kept; a later switch-on through initBuckupLoader builds
            // new ones with new listeners.
            if (mPhotoBackupManager != null && mPhotoBackupListener != null) {
                mPhotoBackupManager.removeListener(mPhotoBackupListener);
            }
            if (mVideoBackupManager != null && mVideoBackupListener != null) {
                mVideoBackupManager.removeListener(mVideoBackupListener);
            }
        }
    }

    @Override
    public boolean triggerRefresh() {
        if (mTransferList != null) {
            ListAdapter adapter = mTransferList.getAdapter();
            // Only scrolls to the top when the list has rows; it never reloads anything and always
            // reports success.
            if (adapter != null && adapter.getCount() > 0) {
                mTransferList.setSelection(0);
            }
        }
        return true;
    }

    @Override
    public boolean isRefreshing() {
        return false;
    }

    @Override
    public boolean canRefresh() {
        return mTransferList != null && mTransferList.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean onBackKeyPressed() {
        // Back first leaves the title bar's edit mode, then the adapter's check mode, consuming
        // the key in either case. Only outside both does it hand back to the MainActivity that
        // parents the host activity, or finish the host activity when there is none.
        if (mTitleBar != null && mTitleBar.isEditMode()) {
            onCancelClick();
            return true;
        }
        if (getCurrentShowTaskAdapter() != null && getCurrentShowTaskAdapter().getCheckMode()) {
            onCancelClick();
            return true;
        }
        Activity parent = getActivity();
        MainActivity mainActivity = ((MainActivity) parent.getParent());
        if (mainActivity != null) {
            mainActivity.back();
        } else {
            parent.finish();
        }
        return super.onBackKeyPressed();
    }

    private void showDelTaskDialog() {

        // A three-choice dialog: the first choice runs MULTI_DELETE_TASK, the second
        // MULTI_DELETE_TASK_FILES, and each of the three buttons dismisses the dialog.
        DialogFragmentBuilder dialog = new DialogFragmentBuilder(R.layout.dialog_mutil_button_layout,
                DialogFragmentBuilder.Theme.CENTER, (view, fragment) -> {
            view.findViewById(R.id.tv_first_choice).setOnClickListener(v -> {
                startMultiOperate(MULTI_DELETE_TASK);
                fragment.dismiss();
            });
            view.findViewById(R.id.tv_second_choice).setOnClickListener(v -> {
                startMultiOperate(MULTI_DELETE_TASK_FILES);
                fragment.dismiss();
            });
            view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
                fragment.dismiss();
            });
            return null;
        });
        // Outside touches do not close it, so the dialog ends only through one of its three
        // choices.
        dialog.setCanceledOnTouchOutside(false);
        FragmentActivity activity = getActivity();
        // The builder is still created when the fragment has no activity, but it is then dropped
        // without being shown.
        if (activity == null) {
            return;
        }
        dialog.show2(activity, "");
    }


    /**
     * Maps a checked box to MULTI_DELETE_TASK_FILES and an unchecked box to MULTI_DELETE_TASK,
     * both through startMultiOperate.
     */
    DialogInterface.OnMultiChoiceClickListener mMultiClick = new DialogInterface.OnMultiChoiceClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            String message = "multiClickwhich::" + which + ":isChecked:" + isChecked;
            if (isChecked) {
                startMultiOperate(MULTI_DELETE_TASK_FILES);
            } else {
                startMultiOperate(MULTI_DELETE_TASK);
            }
        }
    };

    DialogInterface.OnClickListener mOnclick = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                String message = "onclick::" + which + ":BUTTON_NEGATIVE:";
            } else if (DialogInterface.BUTTON_NEUTRAL == which) {
                String message = "onclick::" + which + ":BUTTON_NEUTRAL:";
            }
        }
    };

    @Override
    public void onTitleBarRightClick(View v) {
        // The title bar's right button is routed through onClick, so the clicked view's id decides
        // what happens.
        onClick(v);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.edit_tools_delete_btn) {
            // A BackupTransferAdapter deletes its selected tasks straight away, while every other
            // adapter asks through showDelTaskDialog first.
            if ((getCurrentShowTaskAdapter() instanceof BackupTransferAdapter)) {
                startMultiOperate(TransferListFragment.MULTI_DELETE_TASK);
            } else {
                showDelTaskDialog();
            }
        } else if (id == R.id.file_list_title_right_one) {
            onRightBtnClick();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for CODE_LOGIN has an effect, leaving edit mode; every other result is
        // ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case CODE_LOGIN:
                        onCancelClick();
                        break;
                    default:
                        break;
                }
                break;
            case Activity.RESULT_CANCELED:
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the handler receives dispatcher
        // messages for the fragment's whole lifetime.
        MessageDispatcher.ActionTracker.register(mTransferTaskHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: views are bound and shown as loading, the adapter is created
        // and set, and only then are the loaders started, so every onLoadFinished finds the
        // adapter on mTransferList.
        mLayoutView = inflater.inflate(getLayoutId(), null, false);
        bindView();
        initViewState();

        TransferTaskAdapter adapter = initAdapter(getActivity());
        // BackupTransferAdapter unregisters its callbacks before registering its backup listener,
        // BackupTaskAdapter registers, and other adapters need no set-up here.
        if (adapter instanceof BackupTransferAdapter) {
            ((BackupTransferAdapter) adapter).unregisterCallbacks();
            ((BackupTransferAdapter) adapter).registerBackupListener();
        } else if (adapter instanceof BackupTaskAdapter) {
            ((BackupTaskAdapter) adapter).register();
        }
        // Must exist before initLoaderManager below, which reads it in initBuckupLoader.
        mAlbumBackupOption = new AlbumBackupConfig();
        mBackupProviderHelper = new BackupTaskDao(Account.INSTANCE.getSecretKey());
        mTransferList.setAdapter(adapter);
        clearStatusBar();
        onTitleResume();
        initLoaderManager();
        mP2PManager = new P2PManager();
        return mLayoutView;
    }

    @Override
    public void onDestroy() {
        // The progress dialog is dismissed before the superclass tears the fragment down; the
        // backup listeners and the dispatcher handler registered in onCreate are then detached.
        dismissDialog();
        super.onDestroy();

        if (mVideoBackupManager != null && mVideoBackupListener != null) {
            mVideoBackupManager.removeListener(mVideoBackupListener);
        }

        if (mPhotoBackupManager != null && mPhotoBackupListener != null) {
            mPhotoBackupManager.removeListener(mPhotoBackupListener);
        }
        if (mTransferTaskHandler != null) {
            MessageDispatcher.ActionTracker.unregister(mTransferTaskHandler);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        Uri uri;
        String[] projection = null;
        String where = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        AsyncTaskLoader<Cursor> loader;
        String token = Account.INSTANCE.getSecretKey();
        // The backup id is tested first, with no projection, selection or sort. When the finished
        // loader is off its id matches no branch and falls through to the processing query at the
        // end, as would any other id.
        if (arg0 == mTransferProcessingLoaderId && mShowBackUp) {
            loader = new DbCursorLoader(getContext(),
                    BackupProviderContracts.contracts.getBackupTaskUri(token, 0), null, null, null, null);
        } else if (arg0 == mFailedTaskLoaderId) {
            uri = getFailedTaskUri(token);
            projection = getFailedTaskProjection();
            where = null;
            selectionArgs = null;
            // Failed and finished tasks are listed newest first by row id.
            sortOrder = "_id DESC";
            loader = new DbCursorLoader(getContext(), uri, projection, where, selectionArgs, sortOrder);
        } else if (arg0 == mFinishedTaskLoaderId && mShowUploadSuccess) {
            uri = getFinishedTaskUri(token);
            projection = getFinishedTaskProjection();
            where = null;
            selectionArgs = null;
            sortOrder = "_id DESC";
            loader = new DbCursorLoader(getContext(), uri, projection, where, selectionArgs, sortOrder);
        } else {
            uri = getProcessingTaskUri(token);
            projection = getProcessingTaskProjection();
            where = null;
            selectionArgs = null;
            // Rows sort by priority descending, and among priority-1 rows by date descending;
            // other rows all get 0 in the second key and keep only the priority order. For rows
            // (1, date 5), (1, date 9), (0, date 7) the order is (1,9), (1,5), (0,7).
            sortOrder = "priority DESC,CASE WHEN priority=1 THEN date ELSE 0 END DESC";
            loader = new DbCursorLoader(getContext(), uri, projection, where, selectionArgs, sortOrder);
        }
        // AsyncTaskLoader will not start a new load until 300 ms have passed since the previous
        // one, so bursts of content changes collapse into fewer reloads.
        loader.setUpdateThrottle(300);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
        mIsInitViewState = false;
        int loaderId = arg0.getId();
        // The adapter is taken from the list each time, so this relies on onCreateView having set
        // it before any loader delivers.
        TransferTaskAdapter adapter = (TransferTaskAdapter) mTransferList.getExpandableListAdapter();
        if (loaderId == mTransferProcessingLoaderId) {
            String loaderMessage = "mTransferProcessingLoaderId = " + mTransferProcessingLoaderId;
            String stateMessage = "photoBackupState:" + mPhotoBackupState + " photoErrorNo:"
                    + mPhotoBackupErrNo + " videoBackupState:" + mVideoBackupState + " videoErrorNo:" + mVideoBackupErrNo;
            // Copies the static backup state once so the whole pass below works on one consistent
            // snapshot even if a listener writes meanwhile.
            int photoState = mPhotoBackupState;
            int photoErrorNo = mPhotoBackupErrNo;
            int videoState = mVideoBackupState;
            int videoErrorNo = mVideoBackupErrNo;
            String snapshotMessage = "photoBackupState:" + photoState + " photoErrorNo:"
                    + photoErrorNo + " videoBackupState:" + videoState + " videoErrorNo:" + videoErrorNo;
            boolean hasPhotoBlockingTask = false;
            boolean hasVideoBlockingTask = false;
            Cursor failedCursor = null;

            // A side counts as blocked only when its state is 3 and its error code is one of those
            // isBlockingError accepts.
            if (photoState == 3) {
                hasPhotoBlockingTask = isBlockingError(photoErrorNo);
            }
            if (videoState == 3) {
                hasVideoBlockingTask = isBlockingError(videoErrorNo);
            }

            // Photo-only backup queries failed tasks of type 2 and ignores any video block;
            // video-only queries type 3 and ignores any photo block; with both on, or neither,
            // type 0 is queried.
            if (mAlbumBackupOption.isPhotoAutoBackup() && !mAlbumBackupOption.isVideoAutoBackup()) {
                failedCursor = mBackupProviderHelper.queryFailedTasks(2);
                hasVideoBlockingTask = false;
            } else if (!mAlbumBackupOption.isPhotoAutoBackup() && mAlbumBackupOption.isVideoAutoBackup()) {
                failedCursor = mBackupProviderHelper.queryFailedTasks(3);
                hasPhotoBlockingTask = false;
            } else {
                failedCursor = mBackupProviderHelper.queryFailedTasks(0);
            }

            int backuptype = 0;
            String blockingMessage = "hasPhotoBlockingTask:" + hasPhotoBlockingTask + " hasVideoBlockingTask:" + hasVideoBlockingTask;
            // With no failed rows and no blocked side, the summary shows either running tasks,
            // paused tasks or what finished today.
            if ((failedCursor == null || failedCursor.getCount() == 0)
                    && !hasPhotoBlockingTask && !hasVideoBlockingTask) { // 没有阻塞任务
                if (arg1 != null) {
                    // The number of rows the backup loader returned; zero means nothing is
                    // running, so paused and finished tasks are checked instead.
                    long processingTaskCount = arg1.getCount();
                    String countMessage = "没有阻塞任务，正在执行的任务数为：" + processingTaskCount;
                    if (processingTaskCount == 0) { // 补充信息
                        Cursor pausedCursor = null;
                        // The paused query uses the same type choice as the failed query above.
                        if (mAlbumBackupOption.isPhotoAutoBackup() && !mAlbumBackupOption.isVideoAutoBackup()) {
                            pausedCursor = mBackupProviderHelper.queryPausedTasks(2);
                        } else if (!mAlbumBackupOption.isPhotoAutoBackup() && mAlbumBackupOption.isVideoAutoBackup()) {
                            pausedCursor = mBackupProviderHelper.queryPausedTasks(3);
                        } else {
                            pausedCursor = mBackupProviderHelper.queryPausedTasks(0);
                        }
                        if (pausedCursor != null && pausedCursor.getCount() != 0) {
                            // Builds a one-row summary from the first paused row, with backuptype
                            // 202. For 4 paused tasks whose first row has offset 300 and size 1000
                            // the row is (4, 300, 1000, that row's local_url).
                            int execute_backup_count = pausedCursor.getCount();
                            mBackupNotification.updateNotification(execute_backup_count);
                            pausedCursor.moveToFirst();
                            long offsetSize =
                                    pausedCursor.getLong(pausedCursor.getColumnIndex("offset_size"));
                            long currentFileSize =
                                    pausedCursor.getLong(pausedCursor.getColumnIndex("size"));
                            String[] projection = new String[]{
                                    "COUNT",
                                    "offset_size", "size",
                                    "local_url"
                            };
                            MatrixCursor cursor =
                                    new MatrixCursor(projection);
                            cursor.addRow(new Object[]{
                                    pausedCursor.getCount(),
                                    offsetSize,
                                    currentFileSize,
                                    pausedCursor.getString(pausedCursor.getColumnIndex("local_url"))
                            });
                            // The summary replaces the loader's cursor, so group 200 receives the
                            // one-row cursor instead.
                            arg1 = cursor;
                            backuptype = 202;
                            CursorCloser.close(pausedCursor);
                        } else {
                            CursorCloser.close(pausedCursor);
                            // With nothing paused, the summary row holds today's finished count
                            // with the first row's date and local_url, or (0, 0, "") when the
                            // query returns no rows or null; either way backuptype is 204.
                            Cursor todayFinishedTaskCusor = mBackupProviderHelper.queryTodayTasks();
                            String[] projection = new String[]{
                                    "COUNT",
                                    "date", "local_url"
                            };
                            if (todayFinishedTaskCusor != null) {
                                todayFinishedTaskCusor.moveToFirst();
                                if (todayFinishedTaskCusor.getCount() > 0) {
                                    MatrixCursor cursor =
                                            new MatrixCursor(projection);
                                    cursor.addRow(new Object[]{
                                            todayFinishedTaskCusor.getCount(),
                                            todayFinishedTaskCusor.getLong(todayFinishedTaskCusor.getColumnIndex("date")),
                                            todayFinishedTaskCusor.getString(todayFinishedTaskCusor.getColumnIndex("local_url"))
                                    });
                                    arg1 = cursor;
                                } else {

                                    MatrixCursor cursor =
                                            new MatrixCursor(projection);
                                    cursor.addRow(new Object[]{
                                            0, 0, ""
                                    });
                                    arg1 = cursor;
                                }
                                CursorCloser.close(todayFinishedTaskCusor);
                            } else {
                                MatrixCursor cursor =
                                        new MatrixCursor(projection);
                                cursor.addRow(new Object[]{
                                        0, 0, ""
                                });
                                arg1 = cursor;
                            }
                            // Nothing is left to back up, so the count is 0.
                            mBackupNotification.updateNotification(0);
                            backuptype = 204;
                        }
                    } else {// 正在执行
                        // Tasks are running: the COUNT column of the first loader row drives the
                        // notification, backuptype is 201, and the loader's cursor is passed on
                        // unchanged.
                        arg1.moveToFirst();
                        long processingimgcount = arg1.getLong(arg1.getColumnIndex("COUNT"));
                        mBackupNotification.updateNotification((int) processingimgcount);
                        backuptype = 201;
                    }
                } else {
                    // A null loader cursor still yields backuptype 201, with a null cursor for the
                    // group.
                    backuptype = 201;
                }
            } else { // 存在阻塞任务
                if (mAlbumBackupOption.isVideoAutoBackup() && mAlbumBackupOption.isPhotoAutoBackup()) {
                    // Both sides are on, so the queryWaitingWifiTasks counts decide whether the
                    // block belongs to photos, to videos or to failures; a null cursor counts as
                    // 0.
                    Cursor photoWaitingWifiCursor = mBackupProviderHelper.queryWaitingWifiTasks(2);
                    Cursor videoWaitingWifiCursor = mBackupProviderHelper.queryWaitingWifiTasks(3);
                    int photoWaitingWifiCount = photoWaitingWifiCursor != null ? photoWaitingWifiCursor.getCount() : 0;
                    int videoWaitingWifiCount = videoWaitingWifiCursor != null ? videoWaitingWifiCursor.getCount() : 0;

                    if (failedCursor != null) {
                        String waitingMessage = "有阻塞任务 photoWaitingWifiCount："
                                + photoWaitingWifiCount + " videoWaitingWifiCount："
                                + videoWaitingWifiCount + " fail count:" + failedCursor.getCount();
                    }
                    // A side counts as having this code only when its state is 3 and its error
                    // code is exactly 1.
                    boolean photoIsNoWifiPriviledge =
                            photoState == 3 && photoErrorNo == 1;
                    boolean videoIsNoWifiPriviledge =
                            videoState == 3 && videoErrorNo == 1;

                    // The photo branch is taken when photo waiting tasks exist, their count is at
                    // least the failed count and no video tasks are waiting, or when only the
                    // photo side has error code 1.
                    if ((photoWaitingWifiCount > 0
                            && failedCursor != null
                            && photoWaitingWifiCount >= failedCursor.getCount() && videoWaitingWifiCount == 0)
                            || (photoIsNoWifiPriviledge && !videoIsNoWifiPriviledge)) { // 图片等待wifi
                        // The type-3 task cursor is passed as the task cursor and the type-2
                        // cursor as the paused cursor; the video branch below swaps both and
                        // passes type 2.
                        Cursor bscursor = mBackupProviderHelper.queryTasksByType(3);
                        Cursor pausedTaskCursor = mBackupProviderHelper.queryTasksByType(2);
                        Pair<Integer, Cursor> pair =
                                generateBackupCursorData(bscursor, 3, photoWaitingWifiCursor,
                                        pausedTaskCursor,
                                        photoErrorNo);
                        // Only the paused cursor is closed here, because generateBackupCursorData
                        // either closes the task cursor itself or returns it as the summary for
                        // the adapter.
                        CursorCloser.close(pausedTaskCursor);
                        backuptype = pair.first;
                        arg1 = pair.second;
                    } else if (
                            (photoWaitingWifiCount == 0
                                    && videoWaitingWifiCount > 0 && failedCursor != null
                                    && videoWaitingWifiCount >= failedCursor.getCount())
                                    || (!photoIsNoWifiPriviledge && videoIsNoWifiPriviledge)
                    ) { // 视频等待wifi
                        Cursor bscursor = mBackupProviderHelper.queryTasksByType(3);
                        Cursor bscursor1 = mBackupProviderHelper.queryTasksByType(2);
                        Pair<Integer, Cursor> pair =
                                generateBackupCursorData(bscursor1,
                                        2, videoWaitingWifiCursor,
                                        bscursor, videoErrorNo);
                        // In this branch the type-3 cursor was the paused argument, so it is the
                        // one closed here, while the type-2 task cursor may come back as the
                        // summary.
                        CursorCloser.close(bscursor);
                        backuptype = pair.first;
                        arg1 = pair.second;
                    } else { // 图片或视频有失败的
                        // Failures not explained by waiting tasks: the error code falls back to
                        // the photo side if blocked, else the video side, else -1.
                        int extraInfo = -1;
                        if (hasPhotoBlockingTask) {
                            extraInfo = photoErrorNo;
                        } else if (hasVideoBlockingTask) {
                            extraInfo = videoErrorNo;
                        }
                        // The loader's cursor is passed as the paused cursor, so its first row's
                        // COUNT column becomes the remaining count in the failed summary.
                        Pair<Integer, MatrixCursor> pair = generateBackupFailedCursor(failedCursor, arg1, extraInfo);
                        backuptype = pair.first;
                        arg1 = pair.second;
                    }
                    // The waiting cursors are closed only after every branch has read them,
                    // including their use as the failed cursor in generateBackupCursorData.
                    CursorUtils.close(photoWaitingWifiCursor);
                    CursorUtils.close(videoWaitingWifiCursor);
                } else {// 单边开启
                    int extraInfo = -1;
                    // Only one side is on, or neither; the enabled side's error code is used, and
                    // -1 when both are off.
                    if (mAlbumBackupOption.isPhotoAutoBackup()) {
                        extraInfo = photoErrorNo;
                    } else if (mAlbumBackupOption.isVideoAutoBackup()) {
                        extraInfo = videoErrorNo;
                    }
                    Pair<Integer, MatrixCursor> pair = generateBackupFailedCursor(failedCursor, arg1, extraInfo);
                    backuptype = pair.first;
                    arg1 = pair.second;
                }
            }

            // Closed after every branch, since generateBackupFailedCursor copies the values it
            // needs into its own MatrixCursor.
            CursorUtils.close(failedCursor);
            String typeMessage = " backuptype = " + backuptype;
            String notifyMessage = "通知adapter更新 backuptype:" + backuptype;
            // Group 200 receives the chosen cursor together with the backuptype code worked out
            // above.
            adapter.setChildrenCursor(200, arg1, backuptype);
        } else if (loaderId == mFailedTaskLoaderId) {
            adapter.setChildrenCursor(106, arg1);
        } else if (loaderId == mFinishedTaskLoaderId) {
            // Guards group 110 the same way the loader creation does, so the finished group stays
            // unset when finished uploads are not shown.
            if (mShowUploadSuccess) {
                adapter.setChildrenCursor(110, arg1);
            }
        } else {
            // The fallback branch feeds group 109 and also reaches onTaskProcessing, which scans
            // the same cursor the adapter now holds.
            adapter.setChildrenCursor(109, arg1);
            onTaskProcessing(arg1);
        }
        // Every delivered load re-expands the groups and switches between the empty view and the
        // list.
        expandAllGroup();
        showListView();

        // After a non-delete batch operation the first load that follows dismisses the progress
        // dialog one second later; new Handler() binds to the looper of the thread that delivers
        // loader results.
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

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // LoaderManager calls this when a loader's data is about to be released, so each matching
        // group's cursor is cleared and the adapter stops holding it.
        TransferTaskAdapter adapter = (TransferTaskAdapter) mTransferList.getExpandableListAdapter();
        int loaderId = arg0.getId();
        if (loaderId == mFailedTaskLoaderId) {
            adapter.setChildrenCursor(106, null);
        } else if (loaderId == mFinishedTaskLoaderId && mShowUploadSuccess) {
            adapter.setChildrenCursor(110, null);
        } else if (loaderId == mProcessingTaskLoaderId) {
            adapter.setChildrenCursor(109, null);
        } else if (loaderId == mTransferProcessingLoaderId && mShowBackUp) {
            adapter.setChildrenCursor(200, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long click is ignored when already in check mode or when the pressed view lacks either
        // position tag, and it is consumed without effect inside group 200.
        if (view == null) {
            return false;
        }
        TransferTaskAdapter adapter = (TransferTaskAdapter) ((ExpandableListView) parent).getExpandableListAdapter();
        if (adapter.getCheckMode()) {
            return false;
        }
        {
            if (view.getTag(R.id.TAG_GROUPPOS) == null || view.getTag(R.id.TAG_CHILDPOS) == null) {
                return false;
            } else {
                // The flat list position is turned into a packed position to find the group, whose
                // id decides whether edit mode may start.
                long packpos = mTransferList.getExpandableListPosition(position);
                int gp = ExpandableListView.getPackedPositionGroup(packpos);
                long groupId = adapter.getGroupId(gp);
                // 不为最近上传添加长按事件
                if (groupId == 200) {
                    return true;
                }
                showEditToolsBox();
                // The pressed item becomes the first checked one, using the group and child
                // positions the adapter stored as Integer tags on the view.
                adapter.insertCheckedItem((Integer) view.getTag(R.id.TAG_GROUPPOS),
                        (Integer) view.getTag(R.id.TAG_CHILDPOS));
                adapter.setCheckMode(true);

                if (mTitleBar != null) {
                    mTitleBar.enterEditMode();
                }
                return true;
            }
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Group clicks are always consumed, so groups are never collapsed by a tap and stay open
        // as expandAllGroup leaves them.
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int g, int c, long id) {
        TransferTaskAdapter adapter = (TransferTaskAdapter) parent.getExpandableListAdapter();
        {
            // In check mode a tap only toggles the item; outside it, taps act only in group 110,
            // which opens the file, and in group 200, which opens the backup list.
            if (!adapter.getCheckMode()) {
                int gp = (int) adapter.getGroupId(g);
                if (110 == gp) {
                    if (adapter instanceof DownloadTaskAdapter) {
                        StatisticsLog.logEvent("filedownload_open_file");
                    } else {
                        StatisticsLog.logEvent("fileupload_open_file");
                    }
                    if (this instanceof BackUpListFragment) {
                        StatisticsLogForMutilFields.getInstance().logEvent("backup_detail_upload_page_click_count");
                    }
                    Cursor cursor = adapter.getChild(g, c);
                    String localUrl = cursor.getString(cursor.getColumnIndex("local_url"));
                    String remoteUrl = cursor.getString(cursor.getColumnIndex("remote_url"));
                    int columnIndex = cursor.getColumnIndex("transmitter_type");
                    // The transmitter_type column is optional; without it the type is null, and
                    // the check for "3" below is then false.
                    String mTransmitterType = columnIndex >= 0 ? cursor.getString(columnIndex) : null;

                    RFile localFile = RFileFactoryKt.toRFile(localUrl);
                    // For a backup adapter, a remote path accepted by
                    // CloudFileConstants.isSafeBoxPath is consumed without opening anything.
                    if (adapter instanceof BackupTransferAdapter && CloudFileConstants.isSafeBoxPath(remoteUrl)) {
                        return true;
                    }
                    String localMessage = "localUrl:" + localUrl;
                    // Images are recognised from the remote path by either check and open in the
                    // image preview; everything else goes to video playback or openFile.
                    if (FileType.isImage(remoteUrl) || ImageFileMatcher.isImageFile(FileType.IMAGE, remoteUrl)) {
                        // 进入图片浏览界面
                        Uri uri = getUri();
                        String mSortOrder = "_id DESC";
                        // calFilePostion gives the tapped file's index in getUri sorted by _id
                        // DESC, so the preview opens at that file.
                        PreviewBeanLoaderParams loaderParams = new PreviewBeanLoaderParams(uri,
                                getProjection(), mSortOrder, calFilePostion(uri, parent, g, c),
                                getType());
                        loaderParams.fromPage = "transfer_list";
                        new ImagePreviewHelper().openImagePreview(getActivity(), loaderParams);
                        StatisticsLogForMutilFields.getInstance().logEvent("open_image_file", "1");
                    } else {
                        // Tasks with transmitter type "3" are played as video even without a video
                        // suffix, and a toast is shown instead when the remote path is empty.
                        if ("3".equals(mTransmitterType)) {
                            if (TextUtils.isEmpty(remoteUrl)) {
                                ToastUtils.showToast(getContext(), R.string.backup_no_cloud_video);
                                StatisticsLogForMutilFields.getInstance().logEvent("transfer_fragment_preview_video_file_not_exist");
                            } else {
                                playMediaFile(0, new VideoSourceLauncher(), adapter, localUrl, remoteUrl,
                                        mTransmitterType);
                                countTransferPreview(adapter);
                            }
                        } else {
                            if (FileType.isVideo(remoteUrl)) {
                                // 进入播放界面
                                String videoMessage = "下载列表，点击视频 : " + remoteUrl;
                                playMediaFile(0, new VideoSourceLauncher(), adapter, localUrl, remoteUrl,
                                        mTransmitterType);
                                countTransferPreview(adapter);
                            } else {
                                // 通过本地打开文件
                                openFile(localUrl, remoteUrl);
                                countTransferPreview(adapter);
                            }
                        }
                    }
                    // Only the group-110 path reports the click as consumed; group 200 and
                    // check-mode taps return false.
                    return true;
                } else if (200 == gp) {
                    StatisticsLogForMutilFields.getInstance().logEvent("backup_item_upload_page_click_count");
                    BackUpListActivity.startBackUpActivity(getActivity());
                }
            } else {
                adapter.performCheckedItemClick(g, c);
            }
        }

        return false;
    }

    public void countTransferPreview(TransferTaskAdapter adapter) {
        // Only download lists report this preview event.
        if (adapter instanceof DownloadTaskAdapter) {
            StatisticsReporter.reportEvent("transfer_fragment_preview");
        }
    }

    private int calFilePostion(final Uri uri, final ExpandableListView parent, final int g, final int c) {
        // The child id is used as the row _id; -1 falls back to the child position.
        long groupId = parent.getExpandableListAdapter().getChildId(g, c);
        if (groupId == -1)
            return c;
        // Counts the rows whose _id is larger, which is the tapped row's index in _id DESC order.
        // For ids 9, 7, 4 and a tap on 7 the count is 1.
        Cursor cursor = getContext().getContentResolver()
                .query(uri, new String[]{"COUNT(0)"}, "_id>?", new String[]{groupId + ""}, null);
        if (cursor == null)
            return c;
        try {
            // The first result row holds the count; a null cursor or an empty result falls back to
            // the child position, and the cursor is closed on every path that opened it.
            while (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        return c;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Backup settings are rechecked on every resume and loading is set up or torn down only if
        // the combined state changed since last time.
        refreshBuckupStatus();
        // setPaused receives true while the fragment is resumed and false again in onStop.
        mBackupNotification.setPaused(true);
        showListView();
    }

    @Override
    public void onStop() {
        super.onStop();
        mBackupNotification.setPaused(false);
    }

    @Override
    public void onPauseAllBtnClick() {
        startMultiOperate(PAUSE_ALL_TASK);
    }

    @Override
    public void onReloadBtnClick() {
        // On OK, or directly when no flow alert can be shown, the reload runs through
        // operateTaskAndRequestPermission on the calling thread rather than through
        // MultiOperateTask.
        DialogCtrListener listener = new DialogCtrListener() {
            @Override
            public void onOkBtnClick() {
                operateTaskAndRequestPermission(RELOAD_ALL_TASK);
            }

            @Override
            public void onCancelBtnClick() {

            }
        };
        if (FlowAlertManager.getInstance().canShowFlowAlert()) {
            // When an alert can be shown but the fragment is neither a download nor an upload
            // list, no alert appears and nothing is reloaded.
            if (this instanceof DownloadListFragment) {
                FlowAlertManager.getInstance().showDownloadFlowAlert(listener);
            } else if (this instanceof UploadListFragment) {
                FlowAlertManager.getInstance().showUploadFlowAlert(listener);
            }
        } else {
            operateTaskAndRequestPermission(RELOAD_ALL_TASK);
        }
        StatisticsLogForMutilFields.getInstance().logEvent("transfer_reload_btn_click");
    }

    @Override
    public void onStartAllBtnClick() {
        startMultiOperate(START_ALL_TASK);
    }

    @Override
    public void onRightBtnClick() {
        // An empty list never enters check mode.
        if (getCurrentShowTaskAdapter().isEmpty()) {
            return;
        }
        showEditToolsBox();
        getCurrentShowTaskAdapter().setCheckMode(true);
        if (mTitleBar != null) {
            mTitleBar.setSelectedCount(0, getCurrentShowTaskAdapter().getAllItemSize());
            mTitleBar.enterEditMode();
        }
        // Starting with zero checked items keeps the delete and share buttons disabled until
        // something is picked.
        onSelectCountChange(0);
    }

    @Override
    public void onCancelClick() {
        // Leaves edit mode in the reverse order of entry and can run before views exist, hence the
        // null checks on the title bar and adapter.
        if (mTitleBar != null) {
            mTitleBar.exitEditMode();
            mTitleBar.setTitle(R.string.transfer_list);
        }
        if (getCurrentShowTaskAdapter() != null) {
            getCurrentShowTaskAdapter().setCheckMode(false);
        }
        hideEditToolsBox();
        refreshTittleBar();
    }

    @Override
    public void onSelectAllClick() {
        // Toggles: when everything is checked it unchecks all, otherwise it checks all.
        if (getCurrentShowTaskAdapter().isAllChecked()) {
            getCurrentShowTaskAdapter().setAllItemUnchecked();
        } else {
            getCurrentShowTaskAdapter().setAllItemChecked();
        }
    }

    @Override
    public void onSelectCountChange(int checkedCount) {
        // The title counts come from the adapter, while the buttons follow the count passed in.
        if (mIsEditMode && mTitleBar != null) {
            mTitleBar.setSelectedCount(getCurrentShowTaskAdapter().getCheckedListSize(),
                    getCurrentShowTaskAdapter().getAllItemSize());
        }
        if (checkedCount > 0) {
            // The share button field may be null, so it is only toggled when present; the delete
            // button is always bound in bindView.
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

    protected void stopMultiOperate() {
        // Counterpart of the stopLoading calls in startMultiOperate, resuming the same loaders and
        // skipping the finished one when it was never started.
        LoaderManager.getInstance(this).getLoader(mFailedTaskLoaderId).startLoading();
        if (mShowUploadSuccess) {
            LoaderManager.getInstance(this).getLoader(mFinishedTaskLoaderId).startLoading();
        }
        LoaderManager.getInstance(this).getLoader(mProcessingTaskLoaderId).startLoading();
    }

    protected void startMultiOperate(int multiOpt) {
        PermissionChecker permissionChecker = new PermissionChecker(getActivity());
        // Nothing happens unless requestPermission(11) returns false; only then is the operation
        // dispatched.
        boolean result = permissionChecker.requestPermission(11);
        if (!result) {
            // Start and reload go through the same flow alert as onReloadBtnClick; when an alert
            // can be shown for neither a download nor an upload list, nothing runs.
            if (multiOpt == RELOAD_ALL_TASK
                    || multiOpt == START_ALL_TASK) {
                // A final copy so the anonymous listener can use the operation code.
                final int operate = multiOpt;
                DialogCtrListener listener = new DialogCtrListener() {
                    @Override
                    public void onOkBtnClick() {
                        new MultiOperateTask(TransferListFragment.this).execute(operate);
                    }

                    @Override
                    public void onCancelBtnClick() {

                    }
                };
                if (FlowAlertManager.getInstance().canShowFlowAlert()) {
                    if (this instanceof DownloadListFragment) {
                        FlowAlertManager.getInstance().showDownloadFlowAlert(listener);
                    } else if (this instanceof UploadListFragment) {
                        FlowAlertManager.getInstance().showUploadFlowAlert(listener);
                    }
                } else {
                    new MultiOperateTask(this).execute(multiOpt);
                }
            } else if (multiOpt == MULTI_DELETE_TASK
                    || multiOpt == MULTI_DELETE_TASK_FILES) {
                // Deletes first stop the failed, finished and processing loaders so they do not
                // deliver while rows are removed; onPostExecute restarts them through
                // stopMultiOperate.
                LoaderManager.getInstance(this).getLoader(mFailedTaskLoaderId).stopLoading();
                if (mShowUploadSuccess) {
                    LoaderManager.getInstance(this).getLoader(mFinishedTaskLoaderId).stopLoading();
                }
                LoaderManager.getInstance(this).getLoader(mProcessingTaskLoaderId).stopLoading();
                new MultiOperateTask(this).execute(multiOpt);
            } else {
                new MultiOperateTask(this).execute(multiOpt);
            }
        }
    }

    protected void hideP2PShareBtn() {
        if (mEditToolsP2PShareBtn != null) {
            mEditToolsP2PShareBtn.setVisibility(View.GONE);
        }
    }

    protected void showP2PShareBtn() {
        if (mEditToolsP2PShareBtn != null) {
            mEditToolsP2PShareBtn.setVisibility(View.VISIBLE);
        }
    }

    protected void delFiles() {
        // Reads the rows returned by the download tasks' deleted-task URI and, after handling
        // their files, removes those rows in one statement.
        Uri uri = TransferContract.DownloadTasks.buildDeletedUri(Account.INSTANCE.getSecretKey());
        String[] projection =
                new String[]{"_id", "local_url", "transmitter_type",
                        "is_delete_file", "p2p_fgid",
                        "state"};
        Cursor cursor = BaseApplication.getInstance().getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return;
        }

        FragmentActivity activity = getActivity();
        // Without an activity nothing is deleted and the cursor is closed before returning.
        if (activity == null) {
            cursor.close();
            return;
        }

        HashSet<Integer> idSet = new HashSet<>();
        boolean isScopedStorage = ScopedStorage.isScopedStorage();
        try {
            while (cursor.moveToNext()) {
                int fileId = cursor.getInt(cursor.getColumnIndex("_id"));

                String localUrl = cursor.getString(cursor.getColumnIndex("local_url"));
                boolean isDeleteFile = cursor.getInt(cursor.getColumnIndex("is_delete_file")) == 1;
                String fgid = null;
                int p2pIndex = cursor.getColumnIndex("p2p_fgid");
                // The p2p_fgid column is optional; a present, non-empty value cancels that task
                // through mP2PManager.
                if (p2pIndex >= 0) {
                    fgid = cursor.getString(p2pIndex);
                }

                int taskState = cursor.getInt(cursor.getColumnIndex("state"));
                RFile localFile = RFileFactoryKt.toRFile(localUrl);
                if (!TextUtils.isEmpty(fgid)) {
                    mP2PManager.cancelTask(fgid, true);
                }
                // 同时删除已下载文件
                if (isDeleteFile && taskState == 110) {
                    localFile.delete2(activity);
                }
                // Under scoped storage any row whose state is not 110 also has its local file
                // deleted; otherwise the task path and the p2p merge path for the local file are
                // deleted instead.
                if (isScopedStorage) {
                    if (taskState != 110) {
                        localFile.delete2(activity);
                    }
                } else {
                    // 删除任务路径
                    String taskPath = AppStartupHelper.getTaskPath(localUrl);
                    PathUtils.delete(taskPath);
                    String p2pPath = mP2PManager.getP2pPath(localUrl);
                    // 删除p2p合并文件
                    PathUtils.delete(p2pPath);
                }

                idSet.add(fileId);
            }
            // Ids are joined into one IN clause, so ids 3 and 8 give "_id IN(3,8)". An exception
            // in any row skips this delete, and the finally closes the cursor on every path.
            if (!idSet.isEmpty()) {
                BaseApplication.getInstance().getContentResolver().delete(uri,
                        "_id IN(" + TextUtils.join(",", idSet) + ")", null);
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
        }
    }

    @Override
    public void onFragmentChanged(boolean isVisible) {
        // Leaving the page cancels edit mode; showing it again only refreshes the activity's empty
        // state.
        if (!isVisible) {
            onCancelClick();
        } else {
            refreshTittleBar();
        }
    }

    protected TransferTaskAdapter getCurrentShowTaskAdapter() {
        // Returns null before the view exists.
        if (mTransferList == null) {
            return null;
        }
        return (TransferTaskAdapter) mTransferList.getExpandableListAdapter();
    }

    private void playMediaFile(int groupId, Source source, TransferTaskAdapter adapter, String localPath,
                               String remotePath, String transmitterType) {
        String message = "playMediaFile:" + remotePath + " localUrl:" + localPath;
        StatisticsLog.logMediaPlay(localPath);
        String where;
        // Backup adapters select only rows whose remote_url has a video suffix; other adapters
        // also include every row with transmitter_type 3.
        if (adapter instanceof BackupTransferAdapter || adapter instanceof BackupTaskAdapter) {
            where = FileType.getFileSelection("remote_url",
                    FileType.VIDEO_SUFFIX);
        } else {
            where = "(" + FileType.getFileSelection("remote_url", FileType.VIDEO_SUFFIX)
                    + ") OR (transmitter_type=3)";
        }
        StatisticsLogForMutilFields.getInstance().logEvent("visit_video_from_transmit_list_count");
        // Playback is built from the finished-task URI in _id DESC order, with the tapped remote
        // and local paths as the starting item.
        source.openSourceWithParams(getContext(),
                getFinishedTaskUri(Account.INSTANCE.getSecretKey()),
                getTaskProjection(), where, null, "_id DESC", remotePath,
                localPath, transmitterType, getSourceType());
    }

    private void openFile(String localPath, String remotePath) {
        // The view model is obtained for this fragment and opens the file from its local and
        // remote paths.
        FragmentViewModelKt.getViewModel(this, OpenFileViewModel.class).openFile(getActivity(), this,
                localPath, remotePath, null);
    }

    protected void expandAllGroup() {
        int groupCount = mTransferList.getExpandableListAdapter().getGroupCount();
        // Only collapsed groups are expanded, so repeated calls after every load leave open groups
        // untouched.
        for (int count = 0; count < groupCount; count++) {
            if (!mTransferList.isGroupExpanded(count)) {
                mTransferList.expandGroup(count);
            }
        }
    }

    protected void refreshTittleBar() {
        // Only an activity implementing IRefreshBar is told whether the list is empty.
        boolean isEmpty = isEmpty();
        if (getActivity() != null && getActivity() instanceof IRefreshBar) {
            ((IRefreshBar) getActivity()).onSetListViewEmpty(isEmpty);
        }
    }

    protected boolean mIsInitViewState; // 是否正处于view初始化状态

    protected boolean isEmpty() {
        // A fragment without its list counts as empty.
        if (mTransferList == null) {
            return true;
        }

        return mTransferList.getExpandableListAdapter().isEmpty();
    }

    protected void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
    }

    protected void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
    }

    protected void showListView() {
        // Visibility follows the adapter: an empty adapter shows the empty view and hides ads, any
        // content hides it, shows ads and expands every group.
        if (mTransferList.getExpandableListAdapter().isEmpty()) {
            showEmptyView();
            hideAdsView();
        } else {
            hideEmptyView();
            showAdsView();
            expandAllGroup();
        }
    }

    protected void showEditToolsBox() {
        // Entering edit mode hides the MainActivity tabs when the host activity's parent is one,
        // then slides the tool box in with an animation.
        mIsEditMode = true;
        if (getActivity().getParent() instanceof MainActivity) {
            ((MainActivity) getActivity().getParent()).hideTabs();
        }
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_bar_show);
        mEditToolsBox.setVisibility(View.VISIBLE);
        mEditToolsBox.startAnimation(animation);

    }

    private void hideEditToolsBox() {
        // The reverse of showEditToolsBox, except that the box is hidden at once without an
        // animation.
        mIsEditMode = false;
        if (getActivity().getParent() instanceof MainActivity) {
            ((MainActivity) getActivity().getParent()).showTabs();
        }
        mEditToolsBox.setVisibility(View.GONE);
    }

    /**
     * Holds the fragment only weakly, and each step re-reads the reference and stops when it has
     * been cleared.
     */
    protected static class MultiOperateTask extends BaseAsyncTask<Integer, Void, Integer> {
        private WeakReference<TransferListFragment> fragmentRef;

        public MultiOperateTask(TransferListFragment fragment) {
            this.fragmentRef = new WeakReference<TransferListFragment>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            TransferListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            Context context = fragment.getContext();
            if (context == null) {
                return;
            }
            // Shows the shared progress dialog before the operation starts; it is dismissed by
            // onPostExecute for deletes and by the next onLoadFinished otherwise.
            fragment.showDialog(null, context.getString(R.string.edit_transfer_list));
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            TransferListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return null;
            }
            // The first parameter is the operation code, and the returned code decides what
            // onPostExecute does.
            return fragment.operateTaskAndRequestPermission(params[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            TransferListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // A cleared WeakReference stays cleared, so a null result from doInBackground always
            // meets the early return above before this unboxing.
            if (result == MULTI_DELETE_TASK || result == MULTI_DELETE_TASK_FILES) {
                if (fragment != null && fragment.isAdded()) {
                    // After a delete the loaders resume, the list visibility is recomputed, checks
                    // are cleared, edit mode ends and the dialog closes with a success toast.
                    fragment.stopMultiOperate();
                    fragment.showListView();
                    fragment.getCurrentShowTaskAdapter().clearCheckedList();
                    fragment.onCancelClick();
                    fragment.dismissDialog();
                    ToastUtils.showLongToast(BaseShellApplication.getInstance(), R.string.edit_transfer_success);
                }
            } else {
                // Other operations leave the dialog up until the next load arrives, as handled at
                // the end of onLoadFinished.
                fragment.mInOperating = true;
            }
        }
    }

    private void showDialog(String title, String content) {
        // The dialog is created once; later calls only show it again if hidden, so a different
        // content string is not applied.
        if (mProgressDialog == null) {
            mProgressDialog = LoadingDialog.show(getActivity(), content);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    protected void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private int operateTaskAndRequestPermission(int multiOpt) {
        FragmentActivity parent = getActivity();
        // Without an activity the operation runs with no permission check.
        if (parent == null) {
            return operateTask(multiOpt);
        }

        PermissionChecker permissionChecker = new PermissionChecker(parent);
        boolean result = permissionChecker.requestPermission(11);
        // When requestPermission returns true the operation is skipped and the incoming code is
        // returned, so a delete code still triggers the post-delete refresh in onPostExecute.
        if (!result) {
            return operateTask(multiOpt);
        }
        return multiOpt;
    }

    private boolean isBlockingError(int errCode) {
        boolean isBlocking = false;
        // Codes 1, 2, 5, 6 and 11 count as blocking; every other code, including the initial -1,
        // does not.
        switch (errCode) {
            case 2:
            case 1:
            case 5:
            case 11:
            case 6:
                isBlocking = true;
                break;
        }
        return isBlocking;
    }

    private int transSchedulerErrorCodeToTaskErrorCode(int schedulerErrorCode) {
        int errorCode = -1;
        // Maps exactly the codes isBlockingError accepts: 1 to 116, 2 to 113, 5 to 115, 6 to 2 and
        // 11 to 7; any other code gives -1.
        switch (schedulerErrorCode) {
            case 1:
                errorCode = 116;
                break;
            case 2:
                errorCode = 113;
                break;
            case 5:
                errorCode = 115;
                break;
            case 6:
                errorCode = 2;
                break;
            case 11:
                errorCode = 7;
                break;
        }
        return errorCode;
    }

    private Pair<Integer, Cursor> generateBackupCursorData(Cursor backupTaskCursor, int backupType,
                                                           Cursor FailedTaskCursor, Cursor pausedTaskCursor,
                                                           int schedulerErrorCode) {
        int backuptype;
        Cursor cursor = backupTaskCursor;
        // A null task cursor gives backuptype 201 and a null summary cursor.
        if (backupTaskCursor != null) {
            {
                long bscurcount = backupTaskCursor.getCount();
                String message = "generateBackupCursorData 只开启了一种流量备份 type:" + backupType + " 执行任务数：" + bscurcount;
                // Running tasks give backuptype 201 with the first row's COUNT column as the
                // notification count, and the task cursor is returned open for the adapter.
                if (bscurcount == 0) {
                    // With nothing running, paused tasks of the given type give a 202 row built
                    // like the one in onLoadFinished; otherwise the failed summary with type 203
                    // is used.
                    Cursor pausedCursor = mBackupProviderHelper.queryPausedTasks(backupType);
                    if (pausedCursor != null && pausedCursor.getCount() != 0) {
                        mBackupNotification.updateNotification(pausedCursor.getCount());
                        backuptype = 202;
                        pausedCursor.moveToFirst();
                        long offsetSize =
                                pausedCursor.getLong(pausedCursor.getColumnIndex("offset_size"));
                        long currentFileSize =
                                pausedCursor.getLong(pausedCursor.getColumnIndex("size"));
                        String[] projection = new String[]{
                                "COUNT",
                                "offset_size", "size",
                                "local_url"
                        };
                        MatrixCursor matrixCursor = new MatrixCursor(projection);
                        matrixCursor.addRow(new Object[]{
                                pausedCursor.getCount(),
                                offsetSize,
                                currentFileSize,
                                pausedCursor.getString(pausedCursor.getColumnIndex("local_url"))
                        });
                        cursor = matrixCursor;
                    } else {
                        Pair<Integer, MatrixCursor> pair = generateBackupFailedCursor(FailedTaskCursor, pausedTaskCursor,
                                schedulerErrorCode);
                        backuptype = pair.first;
                        cursor = pair.second;
                    }
                    // Both cursors are closed only on this branch, because the summary returned
                    // here is always a newly built cursor.
                    CursorCloser.close(pausedCursor);
                    CursorCloser.close(backupTaskCursor);

                } else {
                    backupTaskCursor.moveToFirst();
                    long progress = backupTaskCursor.getLong(backupTaskCursor.getColumnIndex("COUNT"));
                    mBackupNotification.updateNotification((int) progress);
                    backuptype = 201;
                }
            }
        } else {
            backuptype = 201;
        }
        return new Pair<>(backuptype, cursor);
    }

    private Pair<Integer, MatrixCursor> generateBackupFailedCursor(Cursor FailedTaskCursor,
                                                                   Cursor pausedTaskCursor, int schedulerErrorCode) {

        // Always returns backuptype 203 and a one-row cursor of remaining count, error info and
        // local path; neither input cursor is closed here.
        String[] projection = new String[]{
                "COUNT",
                "extra_info", "local_url"
        };
        MatrixCursor cursor = new MatrixCursor(projection);
        long leftNum = 0;
        // The remaining count is the COUNT column of the paused cursor's first row, or 0 when it
        // is null or empty.
        if (pausedTaskCursor != null && pausedTaskCursor.getCount() > 0) {
            pausedTaskCursor.moveToFirst();
            leftNum = pausedTaskCursor.getLong(pausedTaskCursor.getColumnIndex("COUNT"));
        }
        String leftMessage = "generateBackupFailedCursor leftNum:" + leftNum;

        // A failed row supplies its own extra_info string and local_url; without one the scheduler
        // code is converted, so code 2 with a remaining count of 5 yields the row (5, 113, "").
        if (FailedTaskCursor != null && FailedTaskCursor.getCount() > 0) {
            FailedTaskCursor.moveToFirst();
            String errorInfo =
                    FailedTaskCursor.getString(FailedTaskCursor.getColumnIndex("extra_info"));
            String localUrl =
                    FailedTaskCursor.getString(FailedTaskCursor.getColumnIndex("local_url"));
            String infoMessage = "generateBackupFailedCursor errorInfo:" + errorInfo + " localUrl:" + localUrl;
            cursor.addRow(new Object[]{
                    leftNum, errorInfo, localUrl
            });
        } else {
            String extraInfoMessage = "使用传进来的extraInfo：" + schedulerErrorCode;
            int errorCode = transSchedulerErrorCodeToTaskErrorCode(schedulerErrorCode);
            String errorCodeMessage = "转换之后的extraInfo：" + errorCode;

            cursor.addRow(new Object[]{
                    leftNum, errorCode, ""
            });
        }
        String dataMessage = "generateBackupFailedCursor data:" + cursor + " data string:" + cursor.toString();
        return new Pair<>(203, cursor);
    }

    private static class PhotoBackupListener extends WeakBackupListener<TransferListFragment> {

        /**
         * Subclass of WeakBackupListener; onStatusChanged acts on the fragment the base class
         * passes in, which shadows this field.
         */
        private TransferListFragment fragment;

        PhotoBackupListener(TransferListFragment fragment) {
            super(fragment);
            this.fragment = fragment;
        }

        @Override
        public void onStart(int errorNo) {
            String message = "TransferListFragment 图片监听器 onBackupComplete errorNo:" + errorNo;
            // Stores the error code in the shared static field before delegating to the base
            // class.
            mPhotoBackupErrNo = errorNo;
            super.onStart(errorNo);
        }

        @Override
        protected void onStatusChanged(final TransferListFragment fragment, int status) {
            String statusMessage = "图片备份，状态 :  : " + status;
            String message = "TransferListFragment 图片监听器 onStatusChanged state:" + status;
            // Status 2 clears the stored error code; status 3 with a blocking code restarts the
            // backup loader so onLoadFinished rebuilds the summary.
            mPhotoBackupState = status;
            if (status == 2) {
                mPhotoBackupErrNo = -1;
            } else if (status == 3) {
                // 重新启动加载器
                if (fragment != null && fragment.isAdded()
                        && fragment.isBlockingError(mPhotoBackupErrNo)) {
                    // The restart is posted to the main looper because androidx LoaderManager
                    // rejects restartLoader calls made off the main thread.
                    Handler mainHandler = new Handler(fragment.getActivity().getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.restartBackupLoader();
                        }
                    });
                }
            }
        }

    }

    private static class VideoBackupListener extends WeakBackupListener<TransferListFragment> {

        /**
         * Mirrors PhotoBackupListener, writing the video fields instead.
         */
        private TransferListFragment fragment;

        VideoBackupListener(TransferListFragment fragment) {
            super(fragment);
            this.fragment = fragment;
        }

        @Override
        public void onStart(int errorNo) {
            String message = "TransferListFragment 视频监听器 onBackupComplete errorNo:" + errorNo;
            // Stores the video error code in the shared static field before delegating to the base
            // class.
            mVideoBackupErrNo = errorNo;
            super.onStart(errorNo);
        }

        @Override
        protected void onStatusChanged(final TransferListFragment fragment, int status) {
            String message = "TransferListFragment 视频监听器 onStatusChanged state:" + status;
            // Status 2 clears the video error code, and status 3 with a blocking code posts a
            // backup loader restart to the main looper.
            mVideoBackupState = status;
            if (status == 2) {
                mVideoBackupErrNo = -1;
            } else if (status == 3) {
                if (fragment != null && fragment.isAdded()
                        && fragment.isBlockingError(mVideoBackupErrNo)) {
                    Handler mainHandler = new Handler(fragment.getActivity().getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.restartBackupLoader();
                        }
                    });
                }
            }
        }
    }

    private void restartBackupLoader() {
        // Does nothing once the fragment is no longer added or is detached.
        if (!isAdded() || isDetached()) {
            return;
        }
        Loader loader = LoaderManager.getInstance(this).getLoader(mTransferProcessingLoaderId);
        // No backup loader exists when backup was never switched on, so there is nothing to
        // restart.
        if (loader == null)
            return;

        if (mShowBackUp) {
            // Rebuilds a non-positive id from the processing id before restartLoader recreates the
            // loader through onCreateLoader, so the summary is computed again from the latest
            // static state.
            if (mTransferProcessingLoaderId <= 0) {
                mTransferProcessingLoaderId = mProcessingTaskLoaderId + 1;
            }
            LoaderManager.getInstance(this).restartLoader(mTransferProcessingLoaderId, null, this);
        }
    }
}
