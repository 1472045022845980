/*
 * Drives the media backup settings screen: photo and video backup switches, their cellular-data
 * switches, a folder-backup entry and a list of albums to pick for backup. Two loaders feed photo
 * and video cursors into the shared MergeCursorManager, whose updateCursor callback decides
 * whether the album list or an empty state is shown. Switch changes update AlbumBackupConfig or
 * preferences, log events and ask CommonbackupPresenter to start or stop backup. Album selection
 * paths are submitted on a background HandlerThread. A user who is not logged in gets anonymous
 * switch state and may be sent to login.
 */
package com.jaldevel.drive.backup.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.backup.AbstractMediaBackupServiceInfo;
import com.jaldevel.drive.backup.album.AlbumBackupNoticeHelper;
import com.jaldevel.drive.backup.album.AlbumBackupHelper;
import com.jaldevel.drive.backup.album.AlbumBackupRefresher;
import com.jaldevel.drive.backup.albumbackup.AlbumBackupConfig;
import com.jaldevel.drive.backup.work.BackupWorkScheduler;
import com.jaldevel.drive.backup.work.IdleBackupWorker;
import com.jaldevel.drive.base.BaseTracker;
import com.jaldevel.drive.base.utils.SizeUtils;
import com.jaldevel.drive.business.widget.clickwidgets.ClickThrottle;
import com.jaldevel.drive.business.widget.common.BaseSettingsItemView;
import com.jaldevel.drive.business.widget.common.SettingsItemView;
import com.jaldevel.drive.cloudfile.constant.CloudFileConstants;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.android.util.monitor.battery.BatteryMonitor;
import com.jaldevel.drive.kernel.architecture.config.AppConfig;
import com.jaldevel.drive.kernel.architecture.config.ConfigStore2;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.localfile.basecursorloader.PhotoCursorLoader;
import com.jaldevel.drive.localfile.basecursorloader.VideoCursorLoader;
import com.jaldevel.drive.localfile.basecursorloader.cursormanager.CursorUpdateListener;
import com.jaldevel.drive.localfile.basecursorloader.cursormanager.MergeCursorManager;
import com.jaldevel.drive.log.ActionLogger;
import com.jaldevel.drive.login.ui.activity.AccountWebViewActivity;
import com.jaldevel.drive.permission.requester.PermissionRequester;
import com.jaldevel.drive.statistics.JaldevelStatisticsLog;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.statistics.LocalPushHandler;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.ui.presenter.CommonbackupPresenter;
import com.jaldevel.drive.ui.transfer.TransferListTabActivity;
import com.jaldevel.drive.ui.view.IBaseView;
import com.jaldevel.drive.ui.webview.WebViewLauncher;
import com.jaldevel.drive.ui.widget.PullWidgetListView;
import com.jaldevel.drive.ui.widget.titlebar.CommonTitleBar;
import com.jaldevel.drive.util.AppUtils;
import com.jaldevel.drive.vip.VipManager;
import com.jaldevel.drive.vip.ui.BusinessGuideActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * 云备份设置页面
 */
public class CommonBackupSettingActivity extends BaseActivity implements View.OnClickListener,
        AbstractMediaBackupServiceInfo.AlbumBackupStatusCallback, BucketsListAdapter.IOnCheckBoxListener,
        BaseSettingsItemView.OnCheckBoxChanged, CursorUpdateListener, IBaseView {
    /**
     * Log tag for general debug output; VIDEO_COMPRESS_TAG below is used only for the video switch
     * log line.
     */
    private static final String TAG = "AlbumBackupSettingActivity";
    private static final String VIDEO_COMPRESS_TAG = "video_compress_tag";

    /**
     * Loader ids keep the photo and video loaders apart inside this activity's LoaderManager; both
     * must stay distinct or initLoader would reuse the first loader for the second call.
     */
    private static final int LOADER_PHOTO_ID = 0;
    private static final int LOADER_VIDEO_ID = 1;
    /**
     * Request code for the login screen, matched in onActivityResult to apply the login result.
     */
    private static final int LOGIN_REQUEST_CODE = 785;

    private View mTopHeaderView;
    private PullWidgetListView mListView;
    private View mListHeaderView;

    /**
     * True only when the intent asked for login and the user is not logged in; while true,
     * handleBackupCheck routes to login instead of starting or stopping backup.
     */
    private boolean mGotoLogin = false;
    private boolean mFromCloudImage = false;
    /**
     * Album cursor last handed over by updateCursor; it is null when that cursor was empty, which
     * makes isNeedSelectAll and closeAllWithOutDCIM return early.
     */
    private Cursor mCursor;
    private AlbumBackupConfig mAlbumBackupOption = new AlbumBackupConfig();
    private BucketsListAdapter mAdapter;
    private TextView mSelectAll;
    /**
     * Set around refreshUIStatus calls made during setup and resume, so onCheckBoxChanged ignores
     * checkbox callbacks raised while the UI is being synced to stored state.
     */
    private boolean mCheckChangedByInit = false;
    private View mBucketListSourceTip;
    private View mBucketListHeaderTitle;
    private ClickThrottle searchBtnClick = new ClickThrottle();
    /**
     * Posts work to mCursorInitThread's looper, so the Runnables it runs execute off the UI
     * thread; it is created in onCreate after that thread starts.
     */
    private Handler mHandler;
    private View mFootEmptyParentView;
    private String mToPage;
    private View mFootEmptyView;
    private String mFrom = FROM_OTHER;
    private static final int AUTO_OPEN_DELAY_TIME = 500;

    /**
     * These two flags are passed to setInternetBackupEnabled when a cellular switch is turned off;
     * a dialog cancel clears them so the next off event is reported as false, and each off event
     * sets them back to true.
     */
    private boolean needPhotoReport = true;
    private boolean needVideoReport = true;
    /**
     * Started in onCreate and quit in onDestroy; getLooper blocks until the thread's looper
     * exists, so the start must come first.
     */
    private HandlerThread mCursorInitThread = new HandlerThread("");

    public static final String FROM_TIMELINE_TO_OPEN_NOTE = "from_timeline_to_open_note";
    public static final String FROM_NOTIFICATION = "from_noticfication";
    public static final String FROM_OTHER = "from_other";
    public static final String FROM = "from";
    public static final String EXTRA_TO_WHERE = "extra_to_where";

    /**
     * Switch state kept only in memory while no account is logged in; refreshUIStatus shows these
     * instead of the config values, and a failed or cancelled login clears both.
     */
    private boolean isAnonymousPhotoEnable;
    private boolean isAnonymousVideoEnable;

    private CommonbackupPresenter mPresenter;
    private SettingsItemView mPhotoBackupCheck;
    private SettingsItemView mPhotoBackupUseInternetCheck;
    private boolean isNeedAutoOpenBackup;
    /**
     * Listener for the photo cellular-data dialog; confirm logs with type 0 and cancel clears
     * needPhotoReport, then refreshUIStatus puts the switch back to the value stored under
     * key_use_internet_backup_photo.
     */
    private BackupDialogHelper.BackupDialogListener mPhotoBackupDialogListener =
            new BackupDialogHelper.BackupDialogListener() {
        @Override
        public void onConfirm() {
            mPresenter.logOpenCellularBackupClick(0);
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("display_backup_photo_dialog_confirm");
        }

        @Override
        public void onCancel() {
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("display_backup_photo_dialog_cancle");
            needPhotoReport = false;
            refreshUIStatus();
        }
    };
    private SettingsItemView mVideoBackupCheck;
    private SettingsItemView mVideoBackupUseInternetCheck;
    private SettingsItemView mFolderBackupCheck;
    /**
     * Same pattern as the photo dialog listener but for video, using type 1 and needVideoReport.
     */
    private BackupDialogHelper.BackupDialogListener mVideoBackupDialogListner =
            new BackupDialogHelper.BackupDialogListener() {
        @Override
        public void onConfirm() {
            mPresenter.logOpenCellularBackupClick(1);
        }

        @Override
        public void onCancel() {
            needVideoReport = false;
            refreshUIStatus();
        }
    };

    /**
     * Alternates on each gotoLogin call that gets past the mGotoLogin check: one call launches
     * login and sets it, the next only clears it and returns.
     */
    private boolean isStartLogin = false;
    /**
     * Set when the photo switch row is tapped and cleared by onStartComplete or onCancelComplete,
     * so taps in between are ignored.
     */
    private boolean isPhotoLoading = false;
    private boolean hasClickItemEvent = false;

    @Override
    protected int getLayoutId() {
        return R.layout.common_backup_settings_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any Throwable from setup goes to GaeaExceptionCatcher instead of crashing the activity.
        try {
            // Android requires window features to be requested before content is set, so this must
            // come before super.onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Read before super.onCreate so the value is already set for any view setup that
            // passes it to BucketsListAdapter.
            mToPage = getIntent().getStringExtra(EXTRA_TO_WHERE);
            super.onCreate(savedInstanceState);

            CommonTitleBar titleBar = (CommonTitleBar) findViewById(R.id.common_header_bar);
            titleBar.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBack();
                    finish();
                }
            });

            //监听电池电量广播
            BatteryMonitor.register(this);
            // Loaders are registered here, and this activity is added as a cursor update listener
            // there, so album data can arrive through updateCursor.
            initLoader(null);
            AbstractMediaBackupServiceInfo.registerAlbumCallback(this);

            mPresenter = new CommonbackupPresenter(this);
            // parserIntent reads mTopHeaderView, so the header views must already be inflated when
            // this runs.
            parserIntent();
            JaldevelStatisticsLog.logEvent("choose_album_backup");
            GaeaExceptionCatcher.handlerWildThread("com.jaldevel.drive.backup.ui.CommonBackupSettingActivity#onCreate#269");
            // The thread is started before the Handler is built on its looper; onCheckBoxListener
            // posts to that Handler.
            mCursorInitThread.start();
            mHandler = new Handler(mCursorInitThread.getLooper());
            // Asks for permission group 11; onActivityResult treats request code 1000 with type 11
            // and a missing grant as a reason to finish.
            new PermissionRequester(this).requestPermission(11);
            StatisticsLogger.logPageView("backup_setting_view");
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void initView() {
        // Builds the list with two headers, switches and album title, plus a footer for the
        // empty-album state, then syncs switches to stored state.
        mListView = (PullWidgetListView) findViewById(R.id.album_bucket_list_view);
        mTopHeaderView = LayoutInflater.from(this).inflate(R.layout.backup_album_upload_head, null);
        mTopHeaderView.findViewById(R.id.cloud_album_indicator_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = TransferListTabActivity.getTransferActivityIntent(CommonBackupSettingActivity.this,
                        1);
                startActivity(intent);
            }
        });
        mListHeaderView = LayoutInflater.from(this).inflate(R.layout.backup_album_upload_head_buckets, null);
        mSelectAll = (TextView) mListHeaderView.findViewById(R.id.select_all);
        mSelectAll.setClickable(true);
        mSelectAll.setOnClickListener(this);
        mBucketListSourceTip = mListHeaderView.findViewById(R.id.bucket_list_source_tip);
        mBucketListHeaderTitle = mListHeaderView.findViewById(R.id.tv_select_album);

        ((TextView) mBucketListSourceTip).setText(getContext().
                getString(R.string.bucket_list_source_tip, CloudFileConstants.APP_NAME));

        mPhotoBackupCheck = (SettingsItemView) mTopHeaderView.findViewById(R.id.backup_photo_check);
        mPhotoBackupCheck.setTitle(R.string.album_backup_photo_check_text);
        mPhotoBackupCheck.showHint(false);
        mPhotoBackupCheck.setOnCheckBoxChangedListener(this);
        mPhotoBackupCheck.setOnItemClickListener(this);

        TextView photoDescView = mPhotoBackupCheck.getItemDescView();
        // The photo description view becomes a small badge: 9dip text on a background, with 5dp
        // side padding converted to pixels.
        photoDescView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        photoDescView.setBackgroundResource(R.drawable.bg_backup_online);
        photoDescView.setText(R.string.backup_online);
        photoDescView.setPadding(SizeUtils.dp2px(5),0,SizeUtils.dp2px(5),0);
        photoDescView.setTextColor(getResources().getColor(R.color.cFFFFFF));
        photoDescView.setVisibility(View.VISIBLE);

        mPhotoBackupUseInternetCheck = (SettingsItemView) mTopHeaderView.findViewById(R.id.backup_photo_use_internet_check);
        mPhotoBackupUseInternetCheck.setOnCheckBoxChangedListener(this);
        mPhotoBackupUseInternetCheck.setOnItemClickListener(this);

        mVideoBackupCheck = (SettingsItemView) mTopHeaderView.findViewById(R.id.backup_video_check);
        VipManager.loadVipInfo();
        mVideoBackupCheck.setOnCheckBoxChangedListener(this);
        mVideoBackupCheck.setOnItemClickListener(this);

        TextView descView = mVideoBackupCheck.getItemDescView();
        // The video and folder rows show a premium icon as their description background with empty
        // text.
        descView.setBackgroundResource(R.drawable.premium_icon);
        descView.setText("");
        descView.setVisibility(View.VISIBLE);

        mFolderBackupCheck = (SettingsItemView) mTopHeaderView.findViewById(R.id.backup_folder_check);
        VipManager.loadVipInfo();

        TextView folderView = mFolderBackupCheck.getItemDescView();
        folderView.setBackgroundResource(R.drawable.premium_icon);
        folderView.setText("");
        folderView.setVisibility(View.VISIBLE);

        mFolderBackupCheck.setOnItemClickListener(this);

        mVideoBackupUseInternetCheck = (SettingsItemView) mTopHeaderView.findViewById(R.id.backup_video_use_internet_check);
        mVideoBackupUseInternetCheck.setOnCheckBoxChangedListener(this);
        mVideoBackupUseInternetCheck.setOnItemClickListener(this);

        mFootEmptyParentView = LayoutInflater.from(this).inflate(R.layout.backup_album_upload_head_buckets_foot, null);
        mFootEmptyView = (View) mFootEmptyParentView.findViewById(R.id.empty_folder);

        mListView.addHeaderView(mTopHeaderView);
        // The album header and footer are added as non-selectable, so only album rows and the top
        // header react to list item clicks.
        mListView.addHeaderView(mListHeaderView, null, false);
        mListView.addFooterView(mFootEmptyParentView, null, false);
        mFootEmptyView.setVisibility(View.GONE);
        mAdapter = new BucketsListAdapter(this, mToPage);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnCheckBoxListener(this);
        // refreshUIStatus sets checkboxes; the flag makes any resulting onCheckBoxChanged call
        // return early instead of acting as a user change.
        mCheckChangedByInit = true;
        refreshUIStatus();
        mCheckChangedByInit = false;

        // If every album is already selected, the label offers cancel; otherwise it offers select
        // all.
        if (mAlbumBackupOption.isSelectAll()) {
            setSelectAllText(false);
        } else {
            setSelectAllText(true);
        }
        findViewById(R.id.serve_item).setOnClickListener(this);
    }

    /**
     * Registers one loader for photos and one for videos; both feed the same MergeCursorManager
     * and then notify its listeners, so the merged data reaches updateCursor. A null cursor is
     * ignored and leaves the manager's data as it was.
     */
    protected void initLoader(Bundle savedInstanceState) {
        MergeCursorManager cursorManager = MergeCursorManager.getInstance(getContext());
        cursorManager.addUpdateListener(this);
        LoaderManager.getInstance(this).initLoader(LOADER_PHOTO_ID, null, new LoaderManager.LoaderCallbacks() {
            public void onCursorLoaded(Loader<MatrixCursor> cursorLoader, MatrixCursor cursor) {
                if (cursor != null) {
                    cursorManager.setPhotoCursor(cursor);
                    cursorManager.notifyCursorUpdated();
                }
            }

            @Override
            public void onLoaderReset(Loader loader) {
            }

            @Override
            public void onLoadFinished(Loader loader, Object data) {
                onCursorLoaded(loader, (MatrixCursor) data);
            }

            @Override
            public Loader<MatrixCursor> onCreateLoader(int id, Bundle args) {
                // Each loader gets the cursor manager so it can work with the shared merged data.
                PhotoCursorLoader photoCursorLoader = new PhotoCursorLoader(getContext());
                photoCursorLoader.setCursorManager(cursorManager);
                return photoCursorLoader;
            }
        });
        LoaderManager.getInstance(this).initLoader(LOADER_VIDEO_ID, null, new LoaderManager.LoaderCallbacks() {
            public void onCursorLoaded(Loader<MatrixCursor> cursorLoader, MatrixCursor cursor) {
                if (cursor != null) {
                    cursorManager.setVideoCursor(cursor);
                    cursorManager.notifyCursorUpdated();
                }
            }

            @Override
            public void onLoaderReset(Loader loader) {
            }

            @Override
            public void onLoadFinished(Loader loader, Object data) {
                onCursorLoaded(loader, (MatrixCursor) data);
            }

            @Override
            public Loader<MatrixCursor> onCreateLoader(int id, Bundle args) {
                VideoCursorLoader videoCursorLoader = new VideoCursorLoader(getContext());
                videoCursorLoader.setCursorManager(cursorManager);
                return videoCursorLoader;
            }
        });
    }

    /**
     * Clears the adapter and hides the cellular switches and album header, for when no backup type
     * is on.
     */
    public void showEmptyView() {
        mAdapter.swapCursor(null);
        mVideoBackupUseInternetCheck.setVisibility(View.GONE);
        mPhotoBackupUseInternetCheck.setVisibility(View.GONE);
        mBucketListHeaderTitle.setVisibility(View.GONE);
        mSelectAll.setVisibility(View.GONE);
    }

    public void showListView() {
        // Swaps in mCursor, which is null after an empty album cursor, so the list can show no
        // rows while headers stay visible.
        mAdapter.swapCursor(mCursor);
        if (mAlbumBackupOption.isPhotoBackupEnabled()) {
            mPhotoBackupUseInternetCheck.setVisibility(View.VISIBLE);
        } else {
            mPhotoBackupUseInternetCheck.setVisibility(View.GONE);
        }

        if (mAlbumBackupOption.isVideoBackupEnabled()) {
            mVideoBackupUseInternetCheck.setVisibility(View.VISIBLE);
        } else {
            mVideoBackupUseInternetCheck.setVisibility(View.GONE);
        }

        // The divider under the photo cellular switch shows only when the video rows follow it,
        // that is when both backups are on.
        if (mAlbumBackupOption.isPhotoBackupEnabled() && mAlbumBackupOption.isVideoBackupEnabled()) {
            mPhotoBackupUseInternetCheck.setmBottomLineShow();
        } else {
            mPhotoBackupUseInternetCheck.setmBottomLineGone();
        }

        mBucketListHeaderTitle.setVisibility(View.VISIBLE);
        mSelectAll.setVisibility(View.VISIBLE);
    }

    /**
     * Called after the album selection changes; it updates the select-all label and then, on the
     * background thread, sends the selected paths for type 0 and type 1 and reruns backup for each
     * type that is enabled.
     */
    @Override
    public void onCheckBoxListener() {
        DebugLog.d("AlbumBackupSettingActivity","去打开备份");
        hasClickItemEvent = true;
        setSelectAllText(isNeedSelectAll());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Both types receive the same path list; getSelectedItemPaths is evaluated twice,
                // once per call.
                mPresenter.submitBackupPaths(0, getSelectedItemPaths());
                mPresenter.submitBackupPaths(1, getSelectedItemPaths());
                if (mAlbumBackupOption.isPhotoBackupEnabled()) {
                    mPresenter.runBackupTask(0);
                }
                if (mAlbumBackupOption.isVideoBackupEnabled()) {
                    mPresenter.runBackupTask(1);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // Once logged in, the pending login redirect is dropped so handleBackupCheck acts on
            // backup again.
            if (AccountManager.AccountSession.isLogin()) {
                mGotoLogin = false;
            }
            mCheckChangedByInit = true;
            refreshUIStatus();
            mCheckChangedByInit = false;
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    /**
     * Syncs every switch on the page to stored state. Logged out, the main switches reflect the
     * anonymous fields only; logged in, they follow AlbumBackupConfig, and each enabled type also
     * shows its cellular switch and the album header. Cellular switches follow preferences with
     * false as default and are set only when they differ.
     */
    private void refreshUIStatus() {
        if (!AccountManager.AccountSession.isLogin()) {
            mPhotoBackupCheck.setChecked(isAnonymousPhotoEnable);
            mVideoBackupCheck.setChecked(isAnonymousVideoEnable);
        } else {
            mVideoBackupCheck.setChecked(mAlbumBackupOption.isVideoBackupEnabled());
            mPhotoBackupCheck.setChecked(mAlbumBackupOption.isPhotoBackupEnabled());

            if (mAlbumBackupOption.isPhotoBackupEnabled()) {
                mPhotoBackupUseInternetCheck.setVisibility(View.VISIBLE);
                mBucketListHeaderTitle.setVisibility(View.VISIBLE);
                mSelectAll.setVisibility(View.VISIBLE);
            } else {
                mPhotoBackupUseInternetCheck.setVisibility(View.GONE);
            }

            if (mAlbumBackupOption.isVideoBackupEnabled()) {
                mVideoBackupUseInternetCheck.setVisibility(View.VISIBLE);
                mBucketListHeaderTitle.setVisibility(View.VISIBLE);
                mSelectAll.setVisibility(View.VISIBLE);
            } else {
                mVideoBackupUseInternetCheck.setVisibility(View.GONE);
            }

            if (mAlbumBackupOption.isPhotoBackupEnabled() && mAlbumBackupOption.isVideoBackupEnabled()) {
                mPhotoBackupUseInternetCheck.setmBottomLineShow();
            } else {
                mPhotoBackupUseInternetCheck.setmBottomLineGone();
            }
        }

        if (mPhotoBackupUseInternetCheck.isChecked() != AppConfig.getPreferences().getBoolean("key_use_internet_backup_photo", false)) {
            mPhotoBackupUseInternetCheck.setChecked(AppConfig.getPreferences().getBoolean("key_use_internet_backup_photo", false));
        }

        if (mVideoBackupUseInternetCheck.isChecked() != AppConfig.getPreferences().getBoolean("key_use_internet_backup_video", false)) {
            mVideoBackupUseInternetCheck.setChecked(AppConfig.getPreferences().getBoolean("key_use_internet_backup_video", false));
        }

        // The folder row shows an open or buy status text according to key_backup_folder_switch,
        // default false.
        if (AppConfig.getPreferences().getBoolean("key_backup_folder_switch", false)) {
            mFolderBackupCheck.showStatusText(R.string.backup_folder_switch_open);
        } else {
            mFolderBackupCheck.showStatusText(R.string.backup_folder_switch_buy);
        }
    }

    /**
     * Main reaction to switch changes; it returns early during UI syncing. Each main switch case
     * ends with refreshUIStatus, handleBackupCheck for its type and an AlbumBackupRefresher
     * refresh.
     */
    @Override
    public void onCheckBoxChanged(BaseSettingsItemView settingsItemView, boolean checked) {
        if (mCheckChangedByInit) {
            DebugLog.d(TAG, "onCheckBoxChanged mCheckChangedByInit");
            return;
        }
        switch (settingsItemView.getId()) {
            case R.id.backup_photo_check:
                // Logged out, only the anonymous field changes; the config and the switch
                // statistics event are left alone.
                if (!AccountManager.AccountSession.isLogin()) {
                    isAnonymousPhotoEnable = checked;
                } else {
                    mAlbumBackupOption.setPhotoBackupEnabled(checked);
                    Bundle bundle = new Bundle();
                    // The event carries from "4" when opened from the timeline note entry and "3"
                    // otherwise, plus type "1" for on and "0" for off.
                    if (FROM_TIMELINE_TO_OPEN_NOTE.equals(mFrom)) {
                        bundle.putString(FROM, "4");
                    } else {
                        bundle.putString(FROM, "3");
                    }
                    if (checked) {
                        bundle.putString("type", "1");
                    } else {
                        bundle.putString("type", "0");
                    }
                    StatisticsLogger.logEventWithBundle("switch_auto_backup", bundle);
                }
                // The album list stays visible if either type is on; turning photo off while video
                // is on keeps the list.
                if (checked || mAlbumBackupOption.isVideoBackupEnabled()) {
                    showListView();
                } else {
                    showEmptyView();
                }
                if (checked) {
                    if (getIntent().hasExtra("com.jaldevel.ALBUMBACKUPACTIVITY_2_LOGIN")) {
                        StatisticsLogger.logEvent("backup_photo_open_from_notification");
                    }
                    JaldevelStatisticsLog.logEvent("choose_backup_photo");
                    StatisticsLogger.logEvent("choose_backup_photo_click");
                    AppConfig.getPreferences().putBoolean("key_user_click_photo_or_video_backup", true);
                    AppConfig.getPreferences().apply();

                    // When not charging a toast is shown, but the backup trigger still runs.
                    boolean isCharging = BatteryMonitor.isCharging();
                    if (!isCharging) {
                        ToastUtils.showToast(this, getString(R.string.disable_to_backup_in_battery_status,
                                CloudFileConstants.APP_NAME));
                    }
                    AlbumBackupHelper.triggerBackup();
                } else {
                    StatisticsLogger.logEvent("cancel_backup_photo_click");
                    // Turning photo backup off also clears its cellular preference, so the
                    // refreshUIStatus call just below turns the cellular switch off too.
                    AppConfig.getPreferences().putBoolean("key_use_internet_backup_photo", false);
                    AppConfig.getPreferences().apply();
                    needPhotoReport = true;
                    JaldevelStatisticsLog.logEvent("cancel_backup_photo");
                }
                refreshUIStatus();
                handleBackupCheck(0);
                AlbumBackupRefresher.refresh();
                // Idle backup work is scheduled after every photo switch change, on or off.
                new BackupWorkScheduler().schedule(this, IdleBackupWorker.class);
                break;
            case R.id.backup_photo_use_internet_check:
                if (checked) {
                    StatisticsLogger.logEvent("choose_backup_photo_use_internet_click");
                    JaldevelStatisticsLogForMutilFields.getInstance().logEvent("display_backup_photo_dialog");
                    // Turning cellular photo backup on only shows a dialog here; the dialog
                    // listener handles confirm and cancel.
                    BackupDialogHelper.showDialog(this, BackupDialogHelper.PHOTO_DIALOG_TYPE, mPhotoBackupDialogListener);
                } else {
                    StatisticsLogger.logEvent("cancel_backup_photo_close_internet_click");
                    // Turning it off reports with needPhotoReport, which is false right after a
                    // dialog cancel and true otherwise, then resets it to true.
                    mPresenter.setInternetBackupEnabled(0, needPhotoReport);
                    needPhotoReport = true;
                }
                break;
            case R.id.backup_video_check:
                if (!AccountManager.AccountSession.isLogin()) {
                    isAnonymousVideoEnable = checked;
                }
                DebugLog.d(VIDEO_COMPRESS_TAG, "onCheckBoxChanged backup_video_check:" + checked);
                if (checked) {
                    AppConfig.getPreferences().putBoolean("key_user_click_photo_or_video_backup", true);
                    AppConfig.getPreferences().apply();
                    // Only VIP users get video backup enabled here; others see scene guide 10009
                    // and a VIP info refresh, and the config stays unchanged, so refreshUIStatus
                    // below puts the switch back to the stored value when logged in.
                    if (VipManager.isVip()) {
                        boolean isCharging = BatteryMonitor.isCharging();
                        if (!isCharging) {
                            ToastUtils.showToast(this, getString(R.string.backup_off, CloudFileConstants.APP_NAME));
                        }
                        mAlbumBackupOption.setVideoBackupEnabled(true);
                        AlbumBackupHelper.triggerBackup();

                        showListView();

                        StatisticsLogger.logAction("vip_video_backup_open_action");
                        ActionLogger.logAction("premium_agent_video_backup");
                    } else {
                        BusinessGuideActivity.startSceneGuide(this, 10009);
                        VipManager.refreshVipInfo(this);
                        StatisticsLogger.logAction("non_vip_video_backup_open_action");
                    }
                } else {
                    // Logged out, the config is left unchanged; only the anonymous field set above
                    // changes.
                    if (AccountManager.AccountSession.isLogin()) {
                        mAlbumBackupOption.setVideoBackupEnabled(false);
                    }
                    // The empty view is shown only if photo backup is also off, since the album
                    // list serves both types.
                    if (!mAlbumBackupOption.isPhotoBackupEnabled()) {
                        showEmptyView();
                    }
                    AppConfig.getPreferences().putBoolean("key_use_internet_backup_video", false);
                    AppConfig.getPreferences().apply();
                    needVideoReport = true;

                    StatisticsLogger.logAction("vip_video_backup_close_action");
                }
                refreshUIStatus();
                handleBackupCheck(1);
                AlbumBackupRefresher.refresh();
                break;
            case R.id.backup_video_use_internet_check:
                if (checked) {
                    BackupDialogHelper.showDialog(this, BackupDialogHelper.VIDEO_DIALOG_TYPE, mVideoBackupDialogListner);
                } else {
                    mPresenter.setInternetBackupEnabled(1, needVideoReport);
                    needVideoReport = true;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backup_photo_check:
                // Ignores taps while a previous photo start or stop has not yet reported back
                // through onStartComplete or onCancelComplete.
                if (isPhotoLoading) {
                    return;
                }
                SettingsItemView scv = (SettingsItemView) v;
                // Flips the photo switch to the opposite of the tapped row's current state.
                mPhotoBackupCheck.setChecked(!scv.isChecked());
                isPhotoLoading = true;

                break;
            case R.id.backup_photo_use_internet_check:
                needPhotoReport = true;
                SettingsItemView scv1 = (SettingsItemView) v;
                mPhotoBackupUseInternetCheck.setChecked(!scv1.isChecked());
                break;

            case R.id.select_all:
                if (searchBtnClick.isFastClick()) {
                    return;
                }
                // With nothing selected, the select-all button only shows a toast and does nothing
                // else.
                if (mAdapter.getSelectedCount() == 0) {
                    ToastUtils.showToast(R.string.no_select_items);
                    return;
                }
                if (mAdapter != null && mAdapter.getSelectedCount() != 0) {
                    // Example: 5 albums with 3 selected makes isNeedSelectAll true, so all are
                    // selected; 5 of 5 makes it false, so the selection drops back to camera
                    // albums only.
                    if (isNeedSelectAll()) {
                        setSelectAllCheckBoxState(true);
                        mAlbumBackupOption.setAllSelected(true);
                    } else {
                        setSelectAllCheckBoxState(false);
                        mAlbumBackupOption.setAllSelected(false);
                    }
                }
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("common_backup_setting_select_all_click");
                break;

            case R.id.serve_item:
                WebViewLauncher.launch(this);
                break;

            case R.id.backup_folder_check:
                startActivity(new Intent(this, BackupFolderActivity.class));
                StatisticsLogger.logAction("backup_folder_entry_click");
                break;
        }
    }

    /**
     * True when the selected count differs from the album cursor's row count; false when the
     * adapter or the cursor is missing, which covers an empty album cursor.
     */
    private boolean isNeedSelectAll() {
        if (mAdapter == null) {
            return false;
        }
        if (mCursor == null) {
            return false;
        }
        if (mAdapter.getSelectedCount() != mCursor.getCount()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets a temporary choice mode, applies it to the rows, refreshes the list, returns the
     * adapter to normal mode and then calls onCheckBoxListener to submit the new selection.
     */
    private void setSelectAllCheckBoxState(boolean checked) {
        if (mListView == null) {
            return;
        }
        if (mAdapter == null) {
            return;
        }
        if (checked) {
            mAdapter.setChoiceMode(BucketsListAdapter.CHOICE_MODE_SELECT_ALL);
            openAllAlbum();
        } else {
            mAdapter.setChoiceMode(BucketsListAdapter.CHOICE_MODE_SELECT_NONE);
            closeAllWithOutDCIM();
            ToastUtils.showToast(R.string.already_cancel_all_backup);
        }
        mAdapter.notifyDataSetChanged();
        mAdapter.setChoiceMode(BucketsListAdapter.CHOICE_MODE_SELECT_NORMAL);
        onCheckBoxListener();
    }

    /**
     * Builds each row's view with no convertView and checks its album checkbox; an exception on
     * one row is logged and the loop moves on.
     */
    private void openAllAlbum() {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            try {
                View view = mAdapter.getView(i, null, null);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.album_checkbox);
                checkBox.setChecked(true);
            } catch (Exception e) {
                DebugLog.d(TAG, "setopenAllCheckBoxState error");
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks the rows with mCursor at the same position and keeps checked only albums whose first
     * cover path starts with the device camera path from the presenter; an empty camera path
     * unchecks every row.
     */
    private void closeAllWithOutDCIM() {
        if (mPresenter == null) {
            return;
        }
        if (mCursor == null) {
            return;
        }
        if (mAdapter == null) {
            return;
        }
        String deviceCamera = mPresenter.getDevicePath();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            try {
                if (mCursor.moveToPosition(i)) {
                    String path = mCursor.getString(mCursor.getColumnIndex("COVER_PHOTO_PATH_0"));
                    View view = mAdapter.getView(i, null, null);
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.album_checkbox);
                    // Example: with a camera path of /x/Camera, a cover path /x/Camera/1.jpg stays
                    // checked and /x/Other/2.jpg is unchecked.
                    if (TextUtils.isEmpty(deviceCamera) || !path.startsWith(deviceCamera)) {
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked(true);
                    }
                }
            } catch (Exception e) {
                DebugLog.d(TAG, "setcloseAllCheckBoxState error");
                e.printStackTrace();
            }
        }
    }

    /**
     * True shows the select-all text; false shows the cancel text.
     */
    private void setSelectAllText(boolean isNeedSelectAll) {
        if (mSelectAll == null) {
            return;
        }
        if (isNeedSelectAll) {
            mSelectAll.setText(getResources().getText(R.string.select_all));
        } else {
            mSelectAll.setText(getResources().getText(R.string.cancel_select));
        }
    }

    /**
     * Reads the entry source, works out whether a login redirect is needed and clears the backup
     * notification if asked. When opened from a notification it simulates a tap on the photo
     * switch.
     */
    private void parserIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        if (intent.hasExtra(FROM)) {
            mFrom = intent.getStringExtra(FROM);
        }
        boolean hasLoginExtra = intent.hasExtra("com.jaldevel.ALBUMBACKUPACTIVITY_2_LOGIN");
        // The redirect is needed only when the extra is true and no account is logged in.
        mGotoLogin = intent.getBooleanExtra("com.jaldevel.ALBUMBACKUPACTIVITY_2_LOGIN", false)
                && !AccountManager.AccountSession.isLogin();
        if (intent.getBooleanExtra("com.jaldevel.NOTIFICATION_CLEAR_ALBUMBACKUP", false)) {
            AppUtils.clearAlbumBackupNotification(this);
        }
        if (mFrom != null && mFrom.equals(FROM_NOTIFICATION)) {
            mTopHeaderView.findViewById(R.id.backup_photo_check).performClick();
            StatisticsLogger.logEvent("album_backup_notification_click");
            BaseTracker.trackEvent("album_backup_notification_click");
            LocalPushHandler.handleIntent(intent);
        }

        // With the login extra present, one event is logged if login is still needed and another
        // if it is not.
        if (hasLoginExtra) {
            if (mGotoLogin) {
                JaldevelStatisticsLog.logMtjEvent("Mtj_5_2_0_10");
            } else {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("NOTIFICATION_TO_ALBUM_SETTING");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            parserIntent();
            // parserIntent runs on getIntent(), before the base class handles the new intent.
            super.onNewIntent(intent);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();

            // Before closing, stores whether every album is selected, but only when at least one
            // is selected, so an empty selection leaves the stored flag unchanged.
            if (mAlbumBackupOption != null && mAdapter != null && mAdapter.getSelectedCount() != 0) {
                mAlbumBackupOption.setAllSelected(!isNeedSelectAll());
            }

            if (mCursor != null) {
                mCursor.close();
            }
            // Pending path submissions are dropped before the background thread is told to quit.
            mHandler.removeCallbacksAndMessages(null);
            // quitSafely exists only from API 18; on older versions the thread is not quit here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mCursorInitThread.quitSafely();
            }
            BatteryMonitor.unregister(this);
            AbstractMediaBackupServiceInfo.unregisterAlbumCallback(this);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    /**
     * Type 0 is photo and 1 is video. If a login redirect is pending, it only goes to login;
     * otherwise it starts backup for an enabled type and stops it for a disabled one, recording
     * the open time when starting.
     */
    private void handleBackupCheck(int type) {
        if (mGotoLogin) {
            JaldevelStatisticsLog.logMtjEvent("Mtj_5_2_0_11");
            gotoLogin();
            return;
        }
        if (type == 0) {
            if (mAlbumBackupOption.isPhotoBackupEnabled()) {
                AlbumBackupNoticeHelper.recordAlbumBackupOpenTime();
                mPresenter.startBackup(type);
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("phone_setting_page_setting_photo_backup");
            } else {
                mPresenter.stopBackup(type);
            }
        } else {
            if (mAlbumBackupOption.isVideoBackupEnabled()) {
                AlbumBackupNoticeHelper.recordVideoBackupOpenTime();
                mPresenter.startBackup(type);
            } else {
                mPresenter.stopBackup(type);
            }
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
        super.onBackPressed();
    }

    /**
     * Called on back press and on the title bar back button, so the event is logged on either exit
     * path.
     */
    public void onBack() {
    	//退出相册备份界面时，将状态埋点发送出去
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("album_backup_from_type_and_is_open", mFrom, String.valueOf(mAlbumBackupOption.isPhotoBackupEnabled()));
    }

    /**
     * Does nothing unless a login redirect is pending; because of isStartLogin, only every other
     * call opens the login screen, and each call that opens it also stores the anonymous album
     * backup flag.
     */
    private void gotoLogin() {
        if (!mGotoLogin) {
            return;
        }
                if (isStartLogin) {
                    isStartLogin = false;
                    return;
                }

        startActivityForResult(AccountWebViewActivity.Companion.buildIntent(this, 0, false), LOGIN_REQUEST_CODE);
                isStartLogin = true;
                //开启相册备份
                saveAlbumSettingAnonymous();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            super.onActivityResult(requestCode, resultCode, intent);
            DebugLog.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
            // A successful login drops the redirect; any other result keeps it and clears both
            // anonymous switches before the UI is synced.
            if (LOGIN_REQUEST_CODE == requestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    mGotoLogin = false;
                } else {
                    mGotoLogin = true;
                    isAnonymousPhotoEnable = false;
                    isAnonymousVideoEnable = false;
                }
                refreshUIStatus();
            } else if (requestCode == 1000) {//权限请求回调
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    int permissionType = intent.getIntExtra("key_request_permission_type", -1);
                    boolean isAllPermissionGranted = intent.getBooleanExtra("key_all_permission_granted", false);
                    if (permissionType == 11 && !isAllPermissionGranted) {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    private void saveAlbumSettingAnonymous() {
        ConfigStore2.getPreferences().putBoolean("KEY_ANONYMOUS_ALBUM_BACKUP_OPEN", true);
        ConfigStore2.getPreferences().apply();
    }


    /**
     * Both launchers pass the entry source under FROM, which parserIntent reads into mFrom.
     */
    public static void startActivity(Activity activity, String from) {
        Intent intent = new Intent(activity, CommonBackupSettingActivity.class);
        intent.putExtra(FROM, from);
        activity.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, String from, int requestCode) {
        Intent intent = new Intent(activity, CommonBackupSettingActivity.class);
        intent.putExtra(FROM, from);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Backup callbacks may arrive off the UI thread, so the switch reset and the loading flag are
     * posted to it; the start and cancel callbacks do the same.
     */
    @Override
    public void onCancelComplete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPhotoBackupCheck.switchCheckboxNormalMode();
                isPhotoLoading = false;
            }
        });
    }

    @Override
    public void onStartComplete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPhotoBackupCheck.switchCheckboxNormalMode();
                isPhotoLoading = false;
            }
        });
    }

    /**
     * 根据相册数据和备份开关，显示相册列表或空视图
     * @param cursor 相册数据
     */
    private void initSelectedItem(Cursor cursor) {
        // A null cursor leaves the current view as it is. An empty cursor clears mCursor and, if
        // either backup type is on, shows the headers with the empty-folder footer.
        if (cursor == null) {
            return;
        }
        if (cursor.getCount() == 0) {
            mCursor = null;
            if (mAlbumBackupOption.isPhotoBackupEnabled() || mAlbumBackupOption.isVideoBackupEnabled()) {
                showListView();
                mFootEmptyView.setVisibility(View.VISIBLE);
            } else {
                mFootEmptyView.setVisibility(View.GONE);
                showEmptyView();
            }
            return;
        }
        if (mAlbumBackupOption.isVideoBackupEnabled() || mAlbumBackupOption.isPhotoBackupEnabled()) {
            showListView();
            if (cursor.getCount() != 0) {
                mFootEmptyView.setVisibility(View.GONE);
            } else {
                mFootEmptyView.setVisibility(View.VISIBLE);
            }

        } else {
            mFootEmptyView.setVisibility(View.GONE);
            showEmptyView();
        }
    }

    /**
     * Collects the selected album paths, with repeats and parent-child pairs reduced through
     * removeDuplicatePaths, in the SparseArray's ascending key order.
     */
    private List<String> getSelectedItemPaths() {
        ArrayList<String> tmpList = new ArrayList<>();
        SparseArray<BucketItem> selectedItem = mAdapter.getSelectedItems();
        for (int i = 0, length = selectedItem.size(); i < length; i++) {
            BucketItem item = selectedItem.valueAt(i);
            String path = item.getPath();
            removeDuplicatePaths(tmpList, path);
        }
        return tmpList;
    }

    @Override
    public void updateCursor(Cursor cursor) {
        if (mAdapter != null) {
            mCursor = cursor;
            initSelectedItem(cursor);
        }
    }

    /**
     * Adds addedPath while keeping the list free of repeats and of paths related by isParentPath.
     * If isParentPath(addedPath, entry) holds, that entry is replaced by addedPath. If
     * isParentPath(entry, addedPath) holds or the two are equal, the loop stops and addedPath is not
     * added. The loop stops at the first related entry, so at most one entry is removed per call.
     */
    private void removeDuplicatePaths(List<String> paths, String addedPath) {
        // Example trace: with list [A], adding C that is unrelated to A sets shouldAdd and gives
        // [A, C]; adding C when isParentPath(A, C) holds stops the loop and leaves [A].
        if (paths.size() == 0) {
            paths.add(addedPath);
            return;
        }
        if (paths.contains(addedPath)) {
            return;
        }
        boolean shouldAdd = false;
        ListIterator<String> iterator = paths.listIterator();
        while (iterator.hasNext()) {
            String pathInList = iterator.next();
            if (mAdapter.isParentPath(addedPath, pathInList)) {
                shouldAdd = true;
                iterator.remove();
                break;
            }
            if (!mAdapter.isParentPath(pathInList, addedPath) && !pathInList.equals(addedPath)) {
                shouldAdd = true;
            } else {
                shouldAdd = false;
                break;
            }
        }
        if (shouldAdd) {
            paths.add(addedPath);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            super.onPostCreate(savedInstanceState);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onPostResume() {
        try {
            super.onPostResume();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }
}
