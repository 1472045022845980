/*
 * Runs the automatic photo and video backup settings screen. Two loaders feed photo and video
 * folder cursors into a shared MergeCursorManager, which hands the merged cursor back through
 * updateCursor to fill a folder list. Folder choices are pushed to MediaBackupPresenter on a
 * background HandlerThread. Header switches write AlbumBackupConfig and ConfigManager3 keys when a
 * session exists, or anonymous flags when it does not, then start or stop backup through the
 * presenter, or open login when the intent asked for it. refreshUIStatus re-syncs every switch
 * from stored state; mCheckChangedByInit wraps the forced changes so onCheckBoxChanged ignores
 * them.
 */
package com.cyviren.compass.backup.ui;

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

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.constant.CloudFileConstants;
import com.jaldevel.drive.kernel.android.util.monitor.battery.BatteryMonitor;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.permission.request.PermissionChecker;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.backup.AbstractMediaBackupServiceInfo;
import com.cyviren.compass.backup.album.AlbumBackupNoticeHelper;
import com.cyviren.compass.backup.album.AlbumObserverRegistrar;
import com.cyviren.compass.backup.album.MediaDiffScheduler;
import com.cyviren.compass.backup.albumbackup.AlbumBackupConfig;
import com.cyviren.compass.backup.work.IdleBackupWorker;
import com.cyviren.compass.backup.work.WorkManagerProxy;
import com.cyviren.compass.base.EventTracker;
import com.cyviren.compass.base.utils.SizeUtils;
import com.cyviren.compass.business.widget.common.BaseSettingsItemView;
import com.cyviren.compass.business.widget.common.SettingsItemView;
import com.cyviren.compass.business.widget.doubleclick.DoubleClickController;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.localfile.basecursorloader.PhotoCursorLoader;
import com.cyviren.compass.localfile.basecursorloader.VideoCursorLoader;
import com.cyviren.compass.localfile.basecursorloader.cursormanager.CursorUpdateListener;
import com.cyviren.compass.localfile.basecursorloader.cursormanager.MergeCursorManager;
import com.cyviren.compass.log.VipPayLoggerKt;
import com.cyviren.compass.login.ui.activity.AccountWebViewActivity;
import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.ui.backup.MediaBackupPresenter;
import com.cyviren.compass.ui.transfer.TransferListTabActivity;
import com.cyviren.compass.ui.view.IBaseView;
import com.cyviren.compass.ui.webview.SafetyInstructionsHelper;
import com.cyviren.compass.ui.widget.PullWidgetListView;
import com.cyviren.compass.ui.widget.titlebar.CommonTitleBar;
import com.cyviren.compass.util.NotificationHelper;
import com.cyviren.compass.vip.VipInfoManager;
import com.cyviren.compass.vip.ui.BusinessGuideActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * One instance receives callbacks from several sources: header switches, the folder adapter's
 * check boxes, backup service start and cancel completion, and cursor updates. onCreate registers
 * it as a backup status callback and onDestroy removes it again.
 */
public class CommonBackupSettingActivity extends BaseActivity implements IBaseView, View.OnClickListener,
        BaseSettingsItemView.OnCheckBoxChanged, AbstractMediaBackupServiceInfo.AlbumBackupStatusCallback,
        BucketsListAdapter.IOnCheckBoxListener, CursorUpdateListener {
    private static final String TAG = "AlbumBackupSettingActivity";

    private static final String VIDEO_COMPRESS_TAG = "video_compress_tag";
    private static final int LOADER_PHOTO_ID = 0;
    private static final int LOADER_VIDEO_ID = 1;

    public static final String FROM = "from";//入口
    public static final String FROM_NOTIFICATION = "from_noticfication";//来自通知
    public static final String FROM_OTHER = "from_other";//其他入口

    public static final String FROM_TIMELINE_TO_OPEN_NOTE = "from_timeline_to_open_note";//来自时间轴通知

    /**
     * onActivityResult matches this code to tell the login result apart from other results; it
     * then clears or re-arms mGotoLogin.
     */
    private static final int LOGIN_REQUEST_CODE = 0x311;
    public static final String EXTRA_TO_WHERE = "extra_to_where";

    private static final int AUTO_OPEN_DELAY_TIME = 500;

    private PullWidgetListView mListView;
    /**
     * Holds the latest merged folder cursor from updateCursor, or null when that cursor had no
     * rows. closeAllWithOutDCIM and isNeedSelectAll read it, and onDestroy closes it.
     */
    private Cursor mCursor;
    private MediaBackupPresenter mPresenter;
    private SettingsItemView mPhotoBackupCheck, mVideoBackupCheck;
    private SettingsItemView mFolderBackupCheck;
    /**
     * parserIntent sets this only when the intent asks for login and there is no valid session.
     * While it is true, handleBackupCheck opens login instead of starting or stopping backup. A
     * successful login result clears it, and so does onResume once a session exists.
     */
    private boolean mGotoLogin = false;
    private View mTopHeaderView;//包括开启功能和权限等UI
    private View mListHeaderView;//包括相册选择等UI

    private View mFootEmptyParentView;//FootView是包含TextView的，需要有一个ParentView
    private View mFootEmptyView;
    private View mBucketListSourceTip;
    private View mBucketListHeaderTitle;
    /**
     * These are passed as the report argument of setInternetBackupEnabled when mobile-data backup
     * is switched off. They are reset to true right after each use. A dialog cancel sets one to
     * false, so only the next switch-off goes unreported.
     */
    private boolean needPhotoReport = true;
    private boolean needVideoReport = true;
    private SettingsItemView mPhotoBackupUseInternetCheck, mVideoBackupUseInternetCheck;

    private String mFrom = FROM_OTHER;
    private boolean mFromCloudImage = false;
    private TextView mSelectAll;
    private AlbumBackupConfig mAlbumBackupOption = new AlbumBackupConfig();
    /**
     * These hold the photo and video switch states while there is no valid session. In that case
     * the switches are not written to mAlbumBackupOption, and refreshUIStatus restores them from
     * here.
     */
    private boolean isAnonymousPhotoEnable;
    private boolean isAnonymousVideoEnable;
    private boolean isNeedAutoOpenBackup;
    private String mToPage;
    private boolean mCheckChangedByInit = false;//初始状态强改checkbox，不会响应onCheckChange

    private BucketsListAdapter mAdapter;
    private DoubleClickController searchBtnClick = new DoubleClickController();

    /**
     * 跳转入口
     *
     * @param activity
     * @param from
     */
    public static void startActivity(Activity activity, String from) {
        // The key "from" is the same string as FROM, so parserIntent reads the value back into
        // mFrom. An intent without it leaves mFrom at FROM_OTHER.
        Intent intent = new Intent(activity, CommonBackupSettingActivity.class);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    /**
     * 跳转入口
     */
    public static void startActivityForResult(Activity activity, String from, int requestCode) {
        Intent intent = new Intent(activity, CommonBackupSettingActivity.class);
        intent.putExtra("from", from);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * This Handler runs on mCursorInitThread and is created in onCreate. onCheckBoxListener posts
     * to it, so a list check before onCreate finishes would hit a null handler.
     */
    private Handler mHandler;

    /**
     * Set when the photo switch is tapped and cleared on the UI thread by onStartComplete or
     * onCancelComplete. Taps on the photo row are ignored until the backup service reports back.
     */
    private boolean isPhotoLoading = false;
    private boolean hasClickItemEvent = false; //子项点击标识
    private HandlerThread mCursorInitThread = new HandlerThread("");

    // 移除不在外部存储DCIM文件夹下的相册
    private void closeAllWithOutDCIM() {
        // This is the "deselect all" path. A row stays checked only when its COVER_PHOTO_PATH_0
        // starts with the presenter's device identifier, and every other row is unchecked. Each
        // row's view comes from a fresh adapter.getView call. Each exception is caught per row, so
        // one bad row does not stop the loop.
        if (mPresenter == null) {
            return;
        }
        if (mCursor == null) {
            return;
        }
        if (mAdapter == null) {
            return;
        }

        String identify = mPresenter.getDeviceIdentifier();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            try {
                if (mCursor.moveToPosition(i)) {
                    View v = mAdapter.getView(i, null, null);
                    final CheckBox mCheckBox = v.findViewById(R.id.item_check_box);

                    String coverImage = mCursor.getString(mCursor
                            .getColumnIndex("COVER_PHOTO_PATH_0"));
                    // Example: with identifier /a, a cover at /a/x is checked and one at /b/y is
                    // unchecked. If getDeviceIdentifier gives an empty value, every row is
                    // unchecked. A null cover path throws there and is caught, which leaves that
                    // row as it was.
                    if (!TextUtils.isEmpty(identify) && coverImage.startsWith(identify)) {
                        mCheckBox.setChecked(true);
                        continue;
                    }
                    mCheckBox.setChecked(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each selected bucket path is folded in turn through removeDuplicatePaths. The result depends
     * on the SparseArray order, and a parent path can replace children already collected. This
     * runs on mHandler's thread when it is called from onCheckBoxListener.
     */
    private List<String> getSelectedItemPaths() {
        List<String> paths = new ArrayList<String>();
        SparseArray<SelectedBucket> all = mAdapter.getSelectedItems();
        int count = all.size();
        for (int i = 0; i < count; i++) {
            SelectedBucket bucket = all.valueAt(i);
            removeDuplicatePaths(paths, bucket.getPath());
        }
        return paths;
    }

    // 新路径包含已有路径时替换已有路径，否则按已有路径的父子关系决定是否加入
    private void removeDuplicatePaths(List<String> paths, String path) {
        // Worked cases, where P is the new path. With paths [A, B] and P related to neither, both
        // entries set hasOtherPath and P is appended. With [A] and isParentPath(A, P) true, the
        // loop ends with needAdd false and P is dropped. With [A] and isParentPath(P, A) true, A
        // is removed and P is added, giving [P].
        if (paths.size() == 0) {
            paths.add(path);
            return;
        }
        if (paths.contains(path)) {
            return;
        }
        boolean hasOtherPath = false;
        boolean needAdd = true;
        ListIterator<String> iterator = paths.listIterator();
        // The loop only ends through a break. After a removal, needAdd stays true and the new path
        // replaces the removed one. An entry with isParentPath(existing, path) keeps the path out.
        // When the list runs out, the path is added only if an unrelated entry was passed first.
        while (true) {
            if (iterator.hasNext()) {
                String existing = iterator.next();
                // Only the first entry that P covers is removed before the loop breaks. With [A1,
                // A2] both under P, the result is [A2, P].
                if (mAdapter.isParentPath(path, existing)) {
                    iterator.remove();
                    break;
                }
                if (!mAdapter.isParentPath(existing, path) && !existing.equals(path)) {
                    hasOtherPath = true;
                    continue;
                }
                needAdd = false;
                break;
            }
            needAdd = hasOtherPath;
            break;
        }
        if (needAdd) {
            paths.add(path);
        }
    }

    private void gotoLogin() {
        // isStartLogin alternates on every call while mGotoLogin is set. The first call launches
        // login and sets the flag, and the next call only clears it. Three calls therefore launch,
        // skip, and launch. Each launch also stores the anonymous-open flag in ConfigManager2.
        if (mGotoLogin) {
            if (isStartLogin) {
                isStartLogin = false;
                return;
            }

            startActivityForResult(AccountWebViewActivity.Companion.getLoginIntent(this, 0, false), LOGIN_REQUEST_CODE);

            isStartLogin = true;
            saveAlbumSettingAnonymous();
        }
    }

    /**
     * Type 0 is photo and any other value is video; each side is read from its own flag in
     * mAlbumBackupOption. The flag must already be updated by onCheckBoxChanged before this call.
     * When login is pending, nothing starts or stops and only gotoLogin runs.
     */
    private void handleBackupCheck(int type) {
        if (mGotoLogin) {
            StatisticsLog.logEvent("Mtj_5_2_0_11");
            gotoLogin();
            return;
        }

        if (type == 0) {
            if (mAlbumBackupOption.isPhotoAutoBackup()) {
                AlbumBackupNoticeHelper.markAlbumBackupOpened();
                mPresenter.startBackup(type);
                // 相册备份总开关
                StatisticsLogForMutilFields.getInstance().logEvent("phone_setting_page_setting_photo_backup");
            } else {
                mPresenter.stopBackup(type);
            }

        } else {
            if (mAlbumBackupOption.isVideoAutoBackup()) {
                AlbumBackupNoticeHelper.markVideoBackupOpened();
                mPresenter.startBackup(type);
            } else {
                mPresenter.stopBackup(type);
            }
        }
    }

    /**
     * The list shows only when at least one of photo or video backup is on. With zero rows,
     * mCursor is nulled, so showListView swaps in null and the empty footer appears instead. With
     * rows and backup on, the footer is hidden.
     */
    private void initSelectedItem(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        if (cursor.getCount() == 0) {
            mCursor = null;
            if (!mAlbumBackupOption.isPhotoAutoBackup() && !mAlbumBackupOption.isVideoAutoBackup()) {
                mFootEmptyView.setVisibility(View.GONE);
                showEmptyView();
            } else {
                showListView();
                mFootEmptyView.setVisibility(View.VISIBLE);
            }
        } else if (!mAlbumBackupOption.isVideoAutoBackup() && !mAlbumBackupOption.isPhotoAutoBackup()) {
            mFootEmptyView.setVisibility(View.GONE);
            showEmptyView();
        } else {
            showListView();
            if (cursor.getCount() != 0) {
                mFootEmptyView.setVisibility(View.GONE);
            } else {
                mFootEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean isNeedSelectAll() {
        if (mAdapter == null) {
            return false;
        }

        if (mCursor == null) {
            return false;
        }

        // Example: with 5 folder rows and 3 selected, this returns true, so the header offers
        // "select all". With all 5 selected it returns false. A null adapter or cursor also gives
        // false.
        return mAdapter.getSelectedCount() != mCursor.getCount();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings_album_backup;
    }

    @Override
    protected void initView() {
        mListView = findViewById(R.id.album_back_up_list);

        mTopHeaderView = LayoutInflater.from(this).inflate(R.layout.album_backup_header, null);
        mTopHeaderView.findViewById(R.id.check_backup_in_tranfer_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = TransferListTabActivity.getTransferActivityIntent(CommonBackupSettingActivity.this,
                        1);
                startActivity(i);
            }
        });
        mListHeaderView = LayoutInflater.from(this).inflate(R.layout.album_backup_buckest_list_header, null);
        mSelectAll = mListHeaderView.findViewById(R.id.album_select_all);
        mSelectAll.setClickable(true);
        mSelectAll.setOnClickListener(this);
        mBucketListSourceTip = mListHeaderView.findViewById(R.id.buckets_source_tip);
        mBucketListHeaderTitle = mListHeaderView.findViewById(R.id.buckets_list_header_title);
        ((TextView) mBucketListSourceTip).setText(getContext().getString(2132281802, CloudFileConstants.SOURCE_LABEL));

        mPhotoBackupCheck = mTopHeaderView.findViewById(R.id.backup_photo_check);
        mPhotoBackupCheck.setTitle(2132281805);
        mPhotoBackupCheck.showHint(false);
        mPhotoBackupCheck.setOnCheckBoxChangedListener(this);
        mPhotoBackupCheck.setOnItemClickListener(this);

        TextView descView = mPhotoBackupCheck.getItemDescView();
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        descView.setBackgroundResource(R.drawable.shape_rect_h20_w47_r10_1a5564ff);
        descView.setText(2132279471);
        descView.setPadding(SizeUtils.dpToPx(5.0F), 0, SizeUtils.dpToPx(5.0F), 0);
        descView.setTextColor(getResources().getColor(R.color.color_0797c4));
        descView.setVisibility(View.VISIBLE);

        mPhotoBackupUseInternetCheck = mTopHeaderView.findViewById(R.id.photo_internet_backup_check);
        mPhotoBackupUseInternetCheck.setOnCheckBoxChangedListener(this);
        mPhotoBackupUseInternetCheck.setOnItemClickListener(this);

        mVideoBackupCheck = mTopHeaderView.findViewById(R.id.backup_video_check);
        VipInfoManager.isVipDisabled();
        mVideoBackupCheck.setOnCheckBoxChangedListener(this);
        mVideoBackupCheck.setOnItemClickListener(this);
        TextView videoDescView = mVideoBackupCheck.getItemDescView();
        videoDescView.setBackgroundResource(R.drawable.vip_ic_backup_setting_video_vip);
        videoDescView.setText("");
        videoDescView.setVisibility(View.VISIBLE);
        // 备份文件夹
        mFolderBackupCheck = mTopHeaderView.findViewById(R.id.auto_folder_backup);
        VipInfoManager.isVipDisabled();
        TextView videoDescView1 = mFolderBackupCheck.getItemDescView();
        videoDescView1.setBackgroundResource(R.drawable.vip_ic_backup_setting_video_vip);
        videoDescView1.setText("");
        videoDescView1.setVisibility(View.VISIBLE);
        mFolderBackupCheck.setOnItemClickListener(this);

        mVideoBackupUseInternetCheck = mTopHeaderView.findViewById(R.id.video_internet_backup_check);
        mVideoBackupUseInternetCheck.setOnCheckBoxChangedListener(this);
        mVideoBackupUseInternetCheck.setOnItemClickListener(this);

        mFootEmptyParentView = LayoutInflater.from(this).inflate(R.layout.album_backup_buckest_list_null_view, null);
        mFootEmptyView = mFootEmptyParentView.findViewById(R.id.footer);

        mListView.addHeaderView(mTopHeaderView);
        // The false argument makes the folder-list header and the empty footer non-selectable list
        // rows, so taps on them are not treated as item clicks.
        mListView.addHeaderView(mListHeaderView, null, false);
        mListView.addFooterView(mFootEmptyParentView, null, false);
        mFootEmptyView.setVisibility(View.GONE);

        // mToPage is read from the intent in onCreate before super.onCreate, so it is already set
        // whenever this adapter is built.
        mAdapter = new BucketsListAdapter(this, mToPage);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnCheckBoxListener(this);

        // 初始用户状态
        mCheckChangedByInit = true;
        // Forcing the switches from stored state happens inside the mCheckChangedByInit window. As
        // a result, these changes do not start or stop backup or log events in onCheckBoxChanged.
        refreshUIStatus();
        mCheckChangedByInit = false;
        // The saved select-all option picks the header text. A stored true means everything was
        // selected, so the text offers the opposite action.
        if (mAlbumBackupOption.isBackupSelectAll()) {
            setSelectAllText(false);
        } else {
            setSelectAllText(true);
        }

        findViewById(R.id.safe_ability_layout).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            String tag = "onActivityResult " + requestCode + " " + resultCode;
            // A login that is not OK resets both anonymous flags and re-arms mGotoLogin, so the
            // next backup switch tap opens login again. refreshUIStatus then redraws the switches
            // from the new state.
            if (LOGIN_REQUEST_CODE == requestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    mGotoLogin = false;
                } else {
                    mGotoLogin = true;
                    isAnonymousPhotoEnable = false;
                    isAnonymousVideoEnable = false;
                }
                refreshUIStatus();
            } else if (requestCode == 1000) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int type = data.getIntExtra(
                            "key_request_permission_type", -1);
                    boolean isPermissionOkay = data.getBooleanExtra(
                            "key_all_permission_granted", false);
                    if (type == 11) {
                        if (!isPermissionOkay) {
                            finish();
                        }
                    }
                } else {
                    finish();
                }
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    /**
     * Logs where the screen was opened from and whether photo backup is on. Both back-press and
     * the title bar's left button call this before leaving.
     */
    public void onBack() {
        StatisticsLogForMutilFields.getInstance().logEvent("album_backup_from_type_and_is_open",
                mFrom, String.valueOf(mAlbumBackupOption.isPhotoAutoBackup()));
    }

    @Override
    public void onBackPressed() {
        onBack();
        super.onBackPressed();
    }

    @Override
    public void onCancelComplete() {
        // Service callbacks may arrive off the UI thread, so the switch reset and the release of
        // isPhotoLoading are posted with runOnUiThread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mPhotoBackupCheck.switchCheckboxNormalMode();
                isPhotoLoading = false;
            }
        });
    }

    @Override
    public void onCheckBoxChanged(BaseSettingsItemView item, boolean isChecked) {
        //初始状态强改checkbox，不会响应onCheckBoxChange
        if (mCheckChangedByInit) {
            return;
        }
        int id = item.getId();
        if (id == R.id.backup_photo_check) {
            // Without a session, only the anonymous flag changes, and mAlbumBackupOption is left
            // alone. handleBackupCheck below then sends the user to login if the intent requested
            // it.
            if (!Account.instance.hasValidSession()) {
                isAnonymousPhotoEnable = isChecked;
            } else {
                mAlbumBackupOption.setPhotoAutoBackup(isChecked);
                Bundle params = new Bundle();
                if (FROM_TIMELINE_TO_OPEN_NOTE.equals(mFrom)) {//来自时间轴开启弹窗
                    params.putString("from", "4");
                } else {
                    params.putString("from", "3");
                }
                if (isChecked) {
                    params.putString("type", "1");
                } else {
                    params.putString("type", "0");
                }

                StatisticsReporter.logEventWithParams("switch_auto_backup", params);
            }

            // The folder list stays visible while the other media type is still backed up. For
            // example, turning photo off while video is on keeps the list.
            if (!isChecked && !mAlbumBackupOption.isVideoAutoBackup()) {
                showEmptyView();
            } else {
                showListView();
            }
            
            if (isChecked) {
                if (getIntent().hasExtra("com.cyviren.ALBUMBACKUPACTIVITY_2_LOGIN")) {//来自通知
                    StatisticsReporter.logClick("backup_photo_open_from_notification");
                }
                StatisticsLog.logEventOnce("choose_backup_photo");

                StatisticsReporter.logClick("choose_backup_photo_click");

                // Records that the user turned on photo or video backup. The video branch writes
                // the same key.
                ConfigManager3.getInstance().putBoolean("key_user_click_photo_or_video_backup", true);
                ConfigManager3.getInstance().commit();
                // The toast is shown only when the device is not charging. The message text comes
                // from a resource with the source label filled in.
                if (!BatteryMonitor.isCharging()) {
                    ToastUtils.showToast(this, getString(2132281804, CloudFileConstants.SOURCE_LABEL));
                }
                MediaDiffScheduler.schedule();
            } else {
                StatisticsReporter.logClick("cancel_backup_photo_click");
                // Turning photo backup off also clears the mobile-data photo setting, so
                // refreshUIStatus will uncheck that switch. needPhotoReport is set back to true
                // for the next switch-off.
                ConfigManager3.getInstance().putBoolean("key_use_internet_backup_photo", false);
                ConfigManager3.getInstance().commit();
                needPhotoReport = true;
                StatisticsLog.logEventOnce("cancel_backup_photo");
            }
            // Order matters here. The option is already updated, refreshUIStatus redraws from it,
            // and only then does handleBackupCheck read the option to start or stop backup. The
            // observer broadcast and the idle worker schedule follow.
            refreshUIStatus();
            handleBackupCheck(0);
            AlbumObserverRegistrar.sendRegisterBroadcast();
            new WorkManagerProxy().scheduleBackup(this, IdleBackupWorker.class);
        } else if (id == R.id.photo_internet_backup_check) {
            // Turning mobile-data backup on does not save anything here; it only shows the
            // confirmation dialog. Turning it off goes straight to the presenter with the current
            // report flag.
            if (isChecked) {
                StatisticsReporter.logClick("choose_backup_photo_use_internet_click");
                StatisticsLogForMutilFields.getInstance().logEvent("display_backup_photo_dialog");
                InternetBackupDialog.show(this, "dialog_type_photo", mPhotoBackupDialogListener);
            } else {
                StatisticsReporter.logClick("cancel_backup_photo_close_internet_click");
                mPresenter.setInternetBackupEnabled(0, needPhotoReport);
                needPhotoReport = true;
            }
        } else if (id == R.id.backup_video_check) {
            if (!Account.instance.hasValidSession()) {
                isAnonymousVideoEnable = isChecked;
            }
            String mess = "onCheckBoxChanged backup_video_check:" + isChecked;
            if (isChecked) {
                ConfigManager3.getInstance().putBoolean("key_user_click_photo_or_video_backup", true);
                ConfigManager3.getInstance().commit();

                // Only VIP users get video backup turned on. Other users see the guide scene and
                // have their VIP info refreshed. For a signed-in non-VIP user the option stays
                // off, so refreshUIStatus below sets the switch back from the option.
                if (VipInfoManager.isVip()) {
                    if (!BatteryMonitor.isCharging()) {
                        ToastUtils.showToast(this, getString(2132283002, CloudFileConstants.SOURCE_LABEL));
                    }

                    mAlbumBackupOption.setVideoAutoBackup(true);
                    MediaDiffScheduler.schedule();
                    showListView();

                    // 视频备份VIP用户开通
                    StatisticsReporter.logEvent("vip_video_backup_open_action");
                    VipPayLoggerKt.logEvent("premium_agent_video_backup");
                } else {
                    BusinessGuideActivity.startSceneGuide(this,
                            10009);
                    VipInfoManager.refreshVipInfo(this);

                    StatisticsReporter.logEvent("non_vip_video_backup_open_action");
                }
            } else {
                // Without a session, the option is not written; the switch state lives in
                // isAnonymousVideoEnable instead. Either way the mobile-data video key is cleared.
                if (Account.instance.hasValidSession()) {
                    mAlbumBackupOption.setVideoAutoBackup(false);
                }
                if (!mAlbumBackupOption.isPhotoAutoBackup()) {
                    showEmptyView();
                }
                ConfigManager3.getInstance().putBoolean("key_use_internet_backup_video", false);
                ConfigManager3.getInstance().commit();
                needVideoReport = true;
                StatisticsReporter.logEvent("vip_video_backup_close_action");
            }
            refreshUIStatus();
            handleBackupCheck(1);
            AlbumObserverRegistrar.sendRegisterBroadcast();
        } else if (id == R.id.video_internet_backup_check) {
            if (isChecked) {
                InternetBackupDialog.show(this, "dialog_type_video", mVideoBackupDialogListner);
            } else {
                mPresenter.setInternetBackupEnabled(1, needVideoReport);
                needVideoReport = true;
            }
        }
    }

    @Override
    public void onCheckBoxListener() {
        // The header text updates at once. The path work runs on mHandler's thread. Both media
        // types receive the same de-duplicated folder list, and a backup task is scheduled only
        // for the types that are switched on.
        hasClickItemEvent = true;
        setSelectAllText(isNeedSelectAll());

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mPresenter.addBackupPaths(0, getSelectedItemPaths());
                mPresenter.addBackupPaths(1, getSelectedItemPaths());

                if (mAlbumBackupOption.isPhotoAutoBackup()) {
                    mPresenter.scheduleBackupTask(0);
                }

                if (mAlbumBackupOption.isVideoAutoBackup()) {
                    mPresenter.scheduleBackupTask(1);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.backup_photo_check) {
            // The tap only flips the switch; onCheckBoxChanged does the real work. isPhotoLoading
            // then blocks further taps until the service reports start or cancel completion.
            if (isPhotoLoading) {
                return;
            }
            SettingsItemView item = (SettingsItemView) view;
            mPhotoBackupCheck.setChecked(!item.isChecked());
            isPhotoLoading = true;
        } else if (id == R.id.photo_internet_backup_check) {
            needPhotoReport = true;
            SettingsItemView item = (SettingsItemView) view;
            mPhotoBackupUseInternetCheck.setChecked(!item.isChecked());
        } else if (id == R.id.album_select_all) {
            // Fast repeat taps are dropped. With nothing selected, a toast is shown and nothing
            // changes, since the deselect path would have nothing to reduce.
            if (searchBtnClick.isFastClick()) {
                return;
            }

            if (mAdapter.getSelectedCount() == 0) {
                ToastUtils.showToast(2132279901);
                return;
            }

            if (mAdapter != null && mAdapter.getSelectedCount() != 0) {
                // When some rows are unselected, every row is selected and the option is saved as
                // true. When all rows are selected, the choice goes back to the device-identifier
                // subset from closeAllWithOutDCIM and the option is saved as false.
                if (isNeedSelectAll()) {
                    setSelectAllCheckBoxState(true);
                    mAlbumBackupOption.setBackupSelectAll(true);
                } else {
                    setSelectAllCheckBoxState(false);
                    mAlbumBackupOption.setBackupSelectAll(false);
                }
            }
            StatisticsLogForMutilFields.getInstance().logEvent("common_backup_setting_select_all_click");
        } else if (id == R.id.safe_ability_layout) {
            SafetyInstructionsHelper.showSafetyInstructions(this);
        } else if (id == R.id.auto_folder_backup) {
            Intent intent = new Intent(this, BackupFolderActivity.class);
            startActivity(intent);
            StatisticsReporter.logEvent("backup_folder_entry_click");
        }
    }

    private void refreshUIStatus() {
        // Without a session, only the two main switches are restored, from the anonymous flags.
        // With one, the switches follow mAlbumBackupOption and each mobile-data switch shows only
        // when its media type is on.
        if (!Account.instance.hasValidSession()) {
            mPhotoBackupCheck.setChecked(isAnonymousPhotoEnable);
            mVideoBackupCheck.setChecked(isAnonymousVideoEnable);
        } else {
            mVideoBackupCheck.setChecked(mAlbumBackupOption.isVideoAutoBackup());
            mPhotoBackupCheck.setChecked(mAlbumBackupOption.isPhotoAutoBackup());
            if (mAlbumBackupOption.isPhotoAutoBackup()) {
                mPhotoBackupUseInternetCheck.setVisibility(View.VISIBLE);
                // The header title and select-all are shown here when either type is on, but they
                // are never hidden here; showEmptyView does that.
                mBucketListHeaderTitle.setVisibility(View.VISIBLE);
                mSelectAll.setVisibility(View.VISIBLE);
            } else {
                mPhotoBackupUseInternetCheck.setVisibility(View.GONE);
            }

            if (mAlbumBackupOption.isVideoAutoBackup()) {
                mVideoBackupUseInternetCheck.setVisibility(View.VISIBLE);
                mBucketListHeaderTitle.setVisibility(View.VISIBLE);
                mSelectAll.setVisibility(View.VISIBLE);
            } else {
                mVideoBackupUseInternetCheck.setVisibility(View.GONE);
            }
            if (mAlbumBackupOption.isPhotoAutoBackup() && mAlbumBackupOption.isVideoAutoBackup()) {
                mPhotoBackupUseInternetCheck.setmBottomLineShow();
            } else {
                mPhotoBackupUseInternetCheck.setmBottomLineGone();
            }
        }

        // setChecked is called only when the switch differs from the stored key, so an unchanged
        // value causes no extra check change.
        if (mPhotoBackupUseInternetCheck.isChecked() != ConfigManager3.getInstance().getBoolean("key_use_internet_backup_photo", false)) {
            mPhotoBackupUseInternetCheck.setChecked(ConfigManager3.getInstance().getBoolean("key_use_internet_backup_photo", false));
        }
        if (mVideoBackupUseInternetCheck.isChecked() != ConfigManager3.getInstance().getBoolean("key_use_internet_backup_video", false)) {
            mVideoBackupUseInternetCheck.setChecked(ConfigManager3.getInstance().getBoolean("key_use_internet_backup_video", false));
        }
        if (ConfigManager3.getInstance().getBoolean("key_backup_folder_switch", false)) {
            mFolderBackupCheck.showStatusText(2132280635);
        } else {
            mFolderBackupCheck.showStatusText(2132281160);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The target page is read before super.onCreate so it is already available when the
            // adapter is built. requestWindowFeature must run before content is set, which is why
            // it comes first.
            mToPage = getIntent().getStringExtra(EXTRA_TO_WHERE);
            super.onCreate(savedInstanceState);
            CommonTitleBar titleBar = findViewById(R.id.titlebar);
            titleBar.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBack();
                    finish();
                }
            });
            BatteryMonitor.register(this);
            initLoader(null);
            AbstractMediaBackupServiceInfo.addStatusCallback(this);
            mPresenter = new MediaBackupPresenter(this);
            parserIntent();
            StatisticsLog.logEventOnce("choose_album_backup");
            HandlerThread handlerThread = mCursorInitThread;
            GaeaExceptionCatcher.handlerWildThread(
                    "com.cyviren.compass.backup.ui.CommonBackupSettingActivity#onCreate#272");
            // The thread is started before its looper is used. getLooper waits for the started
            // thread's looper, so mHandler is ready when onCreate returns.
            handlerThread.start();
            mHandler = new Handler(mCursorInitThread.getLooper());
            new PermissionChecker(this).requestPermission(11);

            StatisticsReporter.logPageView("backup_setting_view");
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // The select-all option is saved only when something is selected. It is stored as true
            // exactly when every row is selected.
            if (mAlbumBackupOption != null && mAdapter != null && mAdapter.getSelectedCount() != 0) {
                mAlbumBackupOption.setBackupSelectAll(!isNeedSelectAll());
            }
            if (mCursor != null) {
                mCursor.close();
            }
            // Pending path updates are dropped before the thread stops. quitSafely exists only
            // from API 18, so older devices skip that call.
            mHandler.removeCallbacksAndMessages(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mCursorInitThread.quitSafely();
            }
            BatteryMonitor.unregister(this);
            AbstractMediaBackupServiceInfo.removeStatusCallback(this);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            parserIntent();
            super.onNewIntent(intent);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    private boolean isStartLogin = false;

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

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // A session gained elsewhere, such as after login, clears the pending-login flag. The
            // switches are then redrawn inside the mCheckChangedByInit window.
            if (Account.instance.hasValidSession()) {
                mGotoLogin = false;
            }
            mCheckChangedByInit = true;
            refreshUIStatus();
            mCheckChangedByInit = false;
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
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
     * This reads getIntent() and touches mTopHeaderView, so it needs initView to have run. A null
     * intent leaves every field unchanged.
     */
    private void parserIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        if (intent.hasExtra(FROM)) {
            mFrom = intent.getStringExtra(FROM);
        }

        boolean gotoLogin = intent.hasExtra("com.cyviren.ALBUMBACKUPACTIVITY_2_LOGIN");
        // gotoLogin records whether the extra key is present at all, while mGotoLogin needs the
        // extra to be true and no valid session. Both are used for the event choice below.
        mGotoLogin = intent.getBooleanExtra("com.cyviren.ALBUMBACKUPACTIVITY_2_LOGIN", false) && !Account.instance
                .hasValidSession();

        if (intent.getBooleanExtra("com.cyviren.NOTIFICATION_CLEAR_ALBUMBACKUP", false)) {
            NotificationHelper.cancelPhotoBackupNotification(this);
        }
        // Opening from the notification toggles the photo switch through the same onClick path as
        // a user tap, so it is subject to the isPhotoLoading guard.
        if (mFrom != null && mFrom.equals(CommonBackupSettingActivity.FROM_NOTIFICATION)) {
            mTopHeaderView.findViewById(R.id.backup_photo_check).performClick();
            StatisticsReporter.logClick("album_backup_notification_click");
            EventTracker.logEvent("album_backup_notification_click");
            EventTracker.reportIntent(intent);
        }

        if (gotoLogin) {
            if (mGotoLogin) {
                StatisticsLog.logEvent("Mtj_5_2_0_10");
            } else {
                StatisticsLogForMutilFields.getInstance().logEvent("NOTIFICATION_TO_ALBUM_SETTING");
            }
        }
    }

    private void saveAlbumSettingAnonymous() {
        ConfigManager2.getInstance().putBoolean("KEY_ANONYMOUS_ALBUM_BACKUP_OPEN", true);
        ConfigManager2.getInstance().commit();
    }

    /**
     * The adapter's choice mode is set before the redraw and reset to -1 after
     * notifyDataSetChanged. onCheckBoxListener then sends the new selection to the presenter.
     */
    private void setSelectAllCheckBoxState(boolean isClick) {
        if (mListView == null) {
            return;
        }
        if (mAdapter == null) {
            return;
        }
        if (isClick) {//点击的是全选
            mAdapter.setChoiceMode(1);
            openAllAlbum();
        } else {
            mAdapter.setChoiceMode(0);
            closeAllWithOutDCIM();
            ToastUtils.showToast(2132279902);
        }
        mAdapter.notifyDataSetChanged();
        mAdapter.setChoiceMode(-1);
        onCheckBoxListener();
    }

    /**
     * true shows the "select all" text, and false shows the other text, used when everything is
     * already selected.
     */
    private void setSelectAllText(boolean isSelectAll) {
        if (mSelectAll == null) {
            return;
        }
        if (isSelectAll) {
            mSelectAll.setText(getResources().getText(2132282228));
        } else {
            mSelectAll.setText(getResources().getText(2132279748));
        }
    }

    public void showEmptyView() {
        // The adapter's cursor is swapped for null rather than closed; mCursor is kept, so
        // showListView can restore it later.
        mAdapter.swapCursor(null);
        mVideoBackupUseInternetCheck.setVisibility(View.GONE);
        mPhotoBackupUseInternetCheck.setVisibility(View.GONE);
        mBucketListHeaderTitle.setVisibility(View.GONE);
        mSelectAll.setVisibility(View.GONE);
    }

    public void showListView() {
        // mCursor may be null here when the last cursor had no rows. In that case the list shows
        // only the headers and the footer.
        mAdapter.swapCursor(mCursor);
        if (mAlbumBackupOption.isPhotoAutoBackup()) {
            mPhotoBackupUseInternetCheck.setVisibility(View.VISIBLE);
        } else {
            mPhotoBackupUseInternetCheck.setVisibility(View.GONE);
        }
        if (mAlbumBackupOption.isVideoAutoBackup()) {
            mVideoBackupUseInternetCheck.setVisibility(View.VISIBLE);
        } else {
            mVideoBackupUseInternetCheck.setVisibility(View.GONE);
        }
        if (mAlbumBackupOption.isPhotoAutoBackup() && mAlbumBackupOption.isVideoAutoBackup()) {
            mPhotoBackupUseInternetCheck.setmBottomLineShow();
        } else {
            mPhotoBackupUseInternetCheck.setmBottomLineGone();
        }
        mBucketListHeaderTitle.setVisibility(View.VISIBLE);
        mSelectAll.setVisibility(View.VISIBLE);
    }

    /**
     * 全选相册
     */
    private void openAllAlbum() {
        // Each row is checked through a fresh adapter.getView call. A failing row is caught and
        // skipped, and the loop carries on.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            try {
                View v = mAdapter.getView(i, null, null);
                final CheckBox mCheckBox = v.findViewById(R.id.item_check_box);
                mCheckBox.setChecked(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateCursor(Cursor cursor) {
        // The cursor is ignored until the adapter exists, because initSelectedItem touches views
        // that initView creates.
        if (mAdapter != null) {
            mCursor = cursor;
            initSelectedItem(cursor);
        }
    }

    protected void initLoader(Bundle args) {
        // The photo and video loaders share one MergeCursorManager. Each finished load stores its
        // cursor and asks for a merge, and the manager then calls updateCursor on this activity. A
        // null cursor from either loader skips the merge.
        final MergeCursorManager cursorManager = MergeCursorManager.getInstance(getContext());
        cursorManager.addUpdateListener(this);
        LoaderManager.getInstance(this).initLoader(
                LOADER_PHOTO_ID, null, new LoaderManager.LoaderCallbacks<MatrixCursor>() {

                    @Override
                    public void onLoadFinished(Loader<MatrixCursor> loader, MatrixCursor cursor) {
                        if (null != cursor) {
                            cursorManager.setPhotoCursor(cursor);
                            cursorManager.mergeCursors();
                        }
                    }

                    @Override
                    public Loader<MatrixCursor> onCreateLoader(int loaderId, Bundle args) {
                        final PhotoCursorLoader cursorLoader = new PhotoCursorLoader(getContext());
                        cursorLoader.setCursorManager(cursorManager);
                        return cursorLoader;
                    }

                    @Override
                    public void onLoaderReset(Loader<MatrixCursor> loader) {
                    }
                }
        );
        LoaderManager.getInstance(this).initLoader(
                LOADER_VIDEO_ID, null, new LoaderManager.LoaderCallbacks<MatrixCursor>() {

                    @Override
                    public void onLoadFinished(Loader<MatrixCursor> loader, MatrixCursor cursor) {
                        if (null != cursor) {
                            cursorManager.setVideoCursor(cursor);
                            cursorManager.mergeCursors();
                        }
                    }

                    @Override
                    public Loader<MatrixCursor> onCreateLoader(int loaderId, Bundle args) {
                        VideoCursorLoader cursorLoader = new VideoCursorLoader(getContext());
                        cursorLoader.setCursorManager(cursorManager);
                        return cursorLoader;
                    }

                    @Override
                    public void onLoaderReset(Loader<MatrixCursor> loader) {
                    }
                }
        );
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    private InternetBackupDialog.DialogActionListener mPhotoBackupDialogListener = new InternetBackupDialog.DialogActionListener() {

        @Override
        public void onCancelClick() {
            StatisticsLogForMutilFields.getInstance().logEvent("display_backup_photo_dialog_cancle");
            // needPhotoReport is set to false before refreshUIStatus, and the switch goes back to
            // the stored value. The next setInternetBackupEnabled(0, ...) call therefore gets
            // false, after which the switch-off branch sets the flag back to true.
            needPhotoReport = false;
            refreshUIStatus();
        }

        @Override
        public void onOkClick() {
            mPresenter.logOpenPageClick(0);
            StatisticsLogForMutilFields.getInstance().logEvent("display_backup_photo_dialog_confirm");
        }
    };

    private InternetBackupDialog.DialogActionListener mVideoBackupDialogListner = new InternetBackupDialog.DialogActionListener() {

        @Override
        public void onCancelClick() {
            // Same as the photo cancel: the next video switch-off call gets needVideoReport false,
            // and then the flag is reset.
            needVideoReport = false;
            refreshUIStatus();
        }

        @Override
        public void onOkClick() {
            mPresenter.logOpenPageClick(1);
        }
    };
}
