/*
 * Shows the transfer lists in a ViewPager: download, upload and, only when
 * DeviceUtil.isOfflineDownloadEnabled() is true, offline download, with a tab strip, a title bar
 * and dot indicators on the first two tabs. onCreate registers a message handler and calls
 * initTabs. initTabs picks the starting tab from the intent extra, or from which kind of task is
 * active when the extra is -1 or -3. initTabAfterGetIndex then positions the strip, clears dots
 * and notifies the current fragment. Swiping goes through onPageSelected and switchTab, which
 * notify the old and new fragments, update the title bar's right button and schedule or cancel a
 * one-time power-saving guide dialog. Apart from onSaveInstanceState, the lifecycle callbacks it
 * overrides catch any Throwable and pass it to GaeaExceptionCatcher.
 */
package com.cyviren.compass.ui.transfer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.architecture.config.ServerConfig;
import com.jaldevel.drive.transfer.task.IDownloadTaskManager;
import com.jaldevel.drive.transfer.task.IUploadTaskManager;
import com.torsavio.united.jkeng.control.JKengController;
import com.torsavio.united.widget.pagertabstrip.PagerFixedTabStrip;
import com.torsavio.united.widget.pagertabstrip.PagerTabProvider;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.backup.phoenix.transfer.TransferNumMonitor;
import com.cyviren.compass.backup.ui.BackupNotificationManager;
import com.cyviren.compass.base.EventTracker;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.extension.ActivityViewModelKt;
import com.cyviren.compass.offlinedownload.module.OfflineResourceEnum;
import com.cyviren.compass.offlinedownload.presenter.RestTaskProgressQueryPolling;
import com.cyviren.compass.offlinedownload.ui.OfflineListFragment;
import com.cyviren.compass.statistics.NotificationClickReporter;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.offlinedownload.resource.OfflineResourceDao;
import com.cyviren.compass.ui.view.IPagerFragment;
import com.cyviren.compass.ui.widget.BaseFragment;
import com.cyviren.compass.ui.widget.FragmentAdapter;
import com.cyviren.compass.ui.widget.GuidePowerSaveDialog;
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener;
import com.cyviren.compass.ui.widget.titlebar.ITitleBarSelectedModeListener;
import com.cyviren.compass.ui.widget.titlebar.FileListTitleBar;
import com.cyviren.compass.util.DeviceUtil;
import com.cyviren.compass.util.NotificationHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 传输列表页面，包含[下载,上传,离线下载]三个tab
 */
public class TransferListTabActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        ICommonTitleBarClickListener, IRefreshBar {
    /**
     * Tab index extra: 0 is download, 1 is upload and 2 is offline. -1 or WIFE_STATUS_BAR lets
     * initTabs choose from the active tasks, and NOT_FROM_NOTIFICATION means no tab was requested.
     */
    public static final String EXTRA_TAB_INDEX_KEY = "EXTRA_TAB_INDEX_KEY";
    public static final String EXTRA_SPEED_UP_SHOW = "EXTRA_SPEED_UP_SHOW";
    /**
     * Read only in onNewIntent, and counted only when extra_is_from_notification is also true.
     */
    public static final String EXTRA_SECURITY_SCAN_FILE = "EXTRA_SECURITY_SCAN_FILE";
    public static final String EXTRA_BACKUP = "EXTRA_BACKUP";


    /**
     * initTabs writes this value back into the intent once it has used a requested index, so a
     * later read of the same intent keeps the current tab.
     */
    public static final int NOT_FROM_NOTIFICATION = -2;
    /**
     * Treated like -1: initTabs picks the tab from whichever transfers are active.
     */
    public static final int WIFE_STATUS_BAR = -3;
    private static final String TAG = "TransferListTabActivity";
    private static final int PAGE_COUNT = 3;
    /**
     * Main-looper handler, used here only to post and cancel powerGuideRunable.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private TabPagerAdapter mPageAdapter;
    /**
     * Set to 3 or 2 in initView and returned by the adapter's getCount, so the offline page exists
     * only when that feature is enabled.
     */
    private int mPageCount = PAGE_COUNT;
    /**
     * Stays true until the first initTabs pass finishes. On that pass the index is read from the
     * intent, with mCurrentIndex (0 at start) as the default when the extra is missing.
     */
    private boolean mFirstIn = true;
    /**
     * Page whose fragment receives title-bar clicks, back keys and change callbacks. Only
     * switchTab assigns it.
     */
    protected int mCurrentIndex;
    protected ViewPager mViewPager;
    private PagerFixedTabStrip mPagerTabStrip;
    private LinearLayout llContainer;
    private TransferListTabHandler mTransferHandler;
    /**
     * Set in initView when any download or upload is active, and cleared once that tab has been
     * shown, so the dot disappears after the first visit.
     */
    private boolean needShowDownloadIndicator;
    private boolean needShowUploadIndicator;
    /**
     * Written by the transfer-count observer from onCreate and read by powerGuideRunable when the
     * delayed post runs.
     */
    private AtomicBoolean isBackuping = new AtomicBoolean(false);

    /**
     * Unlike getOfflineTabIntent, this targets the nested TransferListTabActivity3 subclass and
     * adds no launch flags.
     */
    public static Intent getNewPageOfflineTabIntent(Context context){
        return new Intent(context, TransferListTabActivity3.class)
                .putExtra(EXTRA_TAB_INDEX_KEY, 2);
    }

    /*
    离线下载结果保存成功，跳转查看
     */
    public static Intent getOfflineTabIntent(Context context) {
        // setFlags replaces any existing flags. CLEAR_TOP removes the activities stacked above an
        // existing instance in the task.
        return new Intent(context, TransferListTabActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(EXTRA_TAB_INDEX_KEY, 2);
    }

    /**
     * 获取接收[下载列表，上传列表，离线下载列表]三种类型的intent
     *
     * @param context
     * @param tabIndex 指定要显示的tab
     * @return
     */
    public static Intent getTransferActivityIntent(final Context context, final int tabIndex) {
        // With CLEAR_TOP plus SINGLE_TOP, an instance already in the task receives onNewIntent
        // instead of being recreated, so initTabs runs again with the new index. NEW_TASK lets a
        // non-activity context start it.
        Intent intentO = new Intent(context, TransferListTabActivity.class);
        intentO.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle extra = new Bundle(1);
        extra.putInt(EXTRA_TAB_INDEX_KEY, tabIndex);
        intentO.putExtras(extra);
        return intentO;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transfer_list_tab;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Any Throwable from the base class is passed to the crash handler instead of ending the
        // activity.
        try {
            super.onPostCreate(savedInstanceState);
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            // A window feature must be requested before any content is added, so this comes ahead
            // of super.onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            // Registered here and unregistered in onDestroy; the two calls must stay paired.
            mTransferHandler = new TransferListTabHandler(this);
            MessageDispatcher.ActionTracker.register(mTransferHandler);
            mFirstIn = true;
            // initTabs dereferences mPagerTabStrip and the adapter, so the views set up in
            // initView must already exist by this point.
            initTabs(getIntent());

            final TransferNumMonitor transferNumMonitor = ActivityViewModelKt.activityViewModel(this, TransferNumMonitor.class);
            // Only the backup count is used. Any positive value marks a backup as running, and
            // zero or less clears the flag that powerGuideRunable checks.
            transferNumMonitor.observeTransferNum(this, (downloadCount, uploadCount, backupCount, offlineCount) -> {
                // 大于0时认为正在备份
                if (backupCount > 0){
                    isBackuping.set(true);
                }else{
                    isBackuping.set(false);
                }
                return null;
            },7);
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    /**
     * Runs 2000 ms after the upload tab is selected. It shows the guide only if a backup is
     * running, the fragment manager is alive and isEnablePowerPlan agrees. The
     * "guidePowerPlan_appear" flag is set only when the dialog is shown, so a failed check lets a
     * later visit try again.
     */
    private Runnable powerGuideRunable = () -> {
        if (isBackuping.get() && getSupportFragmentManager() != null
                && !getSupportFragmentManager().isDestroyed() && isEnablePowerPlan(getContext())) {
            GuidePowerSaveDialog guidePowerSaveDialog = new GuidePowerSaveDialog();
            guidePowerSaveDialog.setOnConfirmClickListener(() -> {
                guidePowerSaveDialog.dismissDialog();
                try {
                    // Any exception here is ignored; the dialog has already been dismissed.
                    JKengController.requestIgnoreBatteryOptimization(this);
                } catch (Exception e) {
                }
                return null;
            });
            ConfigManager3.getInstance().putBoolean("guidePowerPlan_appear", true);
            guidePowerSaveDialog.showDialog(this);
        }
    };

    @Override
    protected void initView() {
        llContainer = findViewById(R.id.llContainer);
        // Replaces the base title bar with a FileListTitleBar. getTitleBar and the casts
        // throughout this class rely on that type.
        mTitleBar = new FileListTitleBar(this);
        // 确保左上角的返回键能点击
        ((FileListTitleBar) mTitleBar).setBackEnabled(true);
        ((FileListTitleBar) mTitleBar).setOnBackClickListener(v -> TransferListTabActivity.this.onBackButtonClicked());
        ((FileListTitleBar) mTitleBar).setCenterTitle(R.string.dn_filelist_backup_file_transform_list);
        ((FileListTitleBar) mTitleBar).setRightButton(R.drawable.bg_dn_common_titlebar_btn_select, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleFragmentTitleClick(view);
            }
        });

        if (DeviceUtil.isOfflineDownloadEnabled()) {
            mPageCount = PAGE_COUNT;
        } else {
            mPageCount = 2;
        }

        mViewPager = findViewById(R.id.fragment_container);
        mPageAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPageAdapter);
        // With at most three pages and a limit of 2, every page stays attached once it is created
        // instead of being destroyed when swiped away.
        mViewPager.setOffscreenPageLimit(2);

        mPagerTabStrip = findViewById(R.id.pager_tab_strip);

        // Active counts are taken once here. Only the upload dot is shown here;
        // initTabAfterGetIndex shows the download dot when the starting tab is not 0.
        IDownloadTaskManager downloadManager = (IDownloadTaskManager) getService("download_service");
        int dTaskCount = downloadManager.getActiveCount();
        IUploadTaskManager uploadManager = (IUploadTaskManager) getService("upload_service");
        int uTaskCount = uploadManager.getActiveCount();
        if (dTaskCount > 0) {
            needShowDownloadIndicator = true;
        }

        if (uTaskCount > 0) {
            needShowUploadIndicator = true;
        }

        mPagerTabStrip.setOnPageChangeListener(this);
        // The listener is set first so page selections reach onPageSelected once the strip is
        // bound to the pager.
        mPagerTabStrip.setViewPager(mViewPager);

        if (needShowUploadIndicator){
            updateIndicator(1,true);
        }

    }

    /**
     * Returns true only when the server switch key_power_blank_switch is on, the app is not
     * already exempt from battery optimization, and the battery is above 50% or charging or full.
     * Examples: 40% and not charging gives false; 40% and charging gives true; exactly 50% and not
     * charging gives false.
     */
    protected boolean isEnablePowerPlan(Context context) {
        if (!ServerConfig.instance.getBoolean("key_power_blank_switch", false)) {
            return false;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isIgnore = false;
        // Below M, isIgnore stays false, so only the battery checks decide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = context.getPackageName();
            boolean isIgnoring = powerManager.isIgnoringBatteryOptimizations(packageName);
            isIgnore = isIgnoring;
        }
        if (isIgnore) {
            return false;
        }
        //电量满足
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(
                Context.BATTERY_SERVICE);
        int capacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);//获得当前电量百分比
        //充电状态
        Intent batteryStatus = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // 是否在充电
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;

        return capacity > 50 || isCharging;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // 不调用super，不保存页面状态
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent must come before initTabs, because initTabAfterGetIndex reads getIntent() for
        // its notification statistics.
        try {
            super.onNewIntent(intent);
            setIntent(intent);
            initTabs(intent);

            // 针对从通知栏打开需要统计的功能点添加计数统计
            if (getIntent().getBooleanExtra("extra_is_from_notification", false)) {
                if (getIntent().getBooleanExtra(EXTRA_SECURITY_SCAN_FILE, false)) {
                    StatisticsLogForMutilFields.getInstance().updateCount("start_security_scan_by_notification");
                }
            }
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    /**
     * Shows the strip, counts the request, resolves the tab index and hands it to
     * initTabAfterGetIndex. Any exception while resolving keeps the index reached so far and may
     * leave mFirstIn true.
     */
    private void initTabs(Intent intent) {
        showTabs();
        try {
            // Counted whenever the key is present, whatever its value.
            if (intent.hasExtra(EXTRA_TAB_INDEX_KEY)) {
                StatisticsLogForMutilFields.getInstance().updateCount("NOTIFICATION_TO_TRANSFERTAB");
            }
        } catch (Exception e) {
        }
        // The current tab is kept unless this is the first pass or the intent carries a real
        // index.
        int nIndex = mCurrentIndex;
        try {
            // Examples: a first launch without the extra gives mCurrentIndex, which is 0.
            // onNewIntent with extra 1 gives 1. onNewIntent with -2, or with no extra, keeps the
            // current tab.
            if (mFirstIn || intent.getIntExtra(EXTRA_TAB_INDEX_KEY, NOT_FROM_NOTIFICATION)
                    != NOT_FROM_NOTIFICATION) {
                nIndex = intent.getIntExtra(EXTRA_TAB_INDEX_KEY, nIndex);
                // Priority is download, then upload or enabled backup, then downloading offline
                // resources. If none applies, the index stays negative and initTabAfterGetIndex
                // clamps it to 0.
                if ((nIndex == -1 || nIndex == WIFE_STATUS_BAR)) {
                    // 下载任务优先，其次是上传或备份，最后是离线下载
                    IDownloadTaskManager downloadManager = (IDownloadTaskManager) getService("download_service");
                    int dTaskCount = downloadManager.getActiveCount();
                    IUploadTaskManager uploadManager = (IUploadTaskManager) getService("upload_service");
                    int uTaskCount = uploadManager.getActiveCount();
                    OfflineResourceDao offlineResourceDao = new OfflineResourceDao(Account.INSTANCE.getSecretKey());
                    int downloadingOfflineCount = offlineResourceDao.countByStatus(this.getApplicationContext(),
                            OfflineResourceEnum.DOWNLOADING);
                    if (dTaskCount > 0) {
                        nIndex = 0;
                    } else if (uTaskCount > 0 || BackupNotificationManager.getInstance().isBackupEnabled()) {
                        nIndex = 1;
                    } else if (downloadingOfflineCount > 0) {
                        nIndex = 2;
                    }
                }
                // clear
                intent.putExtra(EXTRA_TAB_INDEX_KEY, NOT_FROM_NOTIFICATION);
            }
            mFirstIn = false;
        } catch (Exception e) {
        }
        initTabAfterGetIndex(nIndex);
    }

    private void initTabAfterGetIndex(int nIndex) {
        // Offline progress polling is enabled and started only when the offline tab is the
        // requested start.
        if (nIndex == 2) {
            RestTaskProgressQueryPolling.getInstance().setPollingEnabled(true);
            RestTaskProgressQueryPolling.getInstance().startPolling();
        }

        // Negative indexes (-1, -3 or -2) open the download tab.
        if (nIndex < 0) {
            nIndex = 0;
        }
        // A download dot set in initView stays visible when the user lands on another tab.
        if (nIndex != 0 && needShowDownloadIndicator) {
            updateIndicator(0, true);
        }
        if (nIndex == 0) {
            needShowDownloadIndicator = false;
            updateIndicator(0, false);
        }

        if (nIndex == 1) {
            needShowUploadIndicator = false;
            updateIndicator(1, false);
        }

        // An index past the last tab, such as 2 when only two tabs exist, falls back to the last
        // tab.
        if (nIndex >= mPagerTabStrip.getChildCount()) {
            mPagerTabStrip.initTabPosition(mPagerTabStrip.getChildCount() - 1);
        } else {
            mPagerTabStrip.initTabPosition(nIndex);
        }

        // Tells the fragment at mCurrentIndex that it is now the active page.
        handleFragmentChange(true);

        // 统计点写在这里是因为要先初始化tab，界面才会显示到对应的tab
        if (getIntent().getBooleanExtra("extra_is_from_notification", false)) {
            NotificationClickReporter.report(getIntent());
        }
        // 针对从备份通知栏打开需要统计的功能点添加计数统计
        if (getIntent().getBooleanExtra("extra_is_backup_finish", false)) {
            StatisticsReporter.reportEvent("background_backup_finish_push_click");
            EventTracker.track("background_backup_finish_push_click");
        }
    }

    /**
     * Each tab view is expected to be a ViewGroup whose second child is the dot ImageView. When
     * the tab or child is missing or of another type, nothing changes.
     */
    private void updateIndicator(int position, boolean isShow) {
        ImageView imageView = null;
        if (mPagerTabStrip.getChildCount() > position
                && mPagerTabStrip.getChildAt(position) instanceof ViewGroup) {
            ViewGroup childViewGroup = (ViewGroup) mPagerTabStrip.getChildAt(position);
            if (childViewGroup.getChildCount() > 1
                    && childViewGroup.getChildAt(1) instanceof ImageView) {
                imageView = (ImageView) childViewGroup.getChildAt(1);
                imageView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }
    }


    private void showTabs() {
        if (mPagerTabStrip != null)
            mPagerTabStrip.setVisibility(View.VISIBLE);
    }

    /**
     * Positions map to download (0), upload (1) and offline (2); any other position throws. The
     * offline fragment gets an empty arguments bundle.
     */
    private Fragment createFragment(int position) {
        Fragment fragment;
        if (position == 0) {
            fragment = new DownloadListFragment();
        } else if (position == 2) {
            fragment = new OfflineListFragment();
            fragment.setArguments(new Bundle());
        } else if (position == 1) {
            fragment = new UploadListFragment();
        } else {
            throw new IllegalArgumentException("createFragment illegalArgument Exception");
        }

        return fragment;
    }

    @Override
    public void onBackButtonClicked() {
        // Back is ignored while the title bar is in edit mode or the activity is finishing.
        if (mTitleBar.isEditMode() || isFinishing()) {
            return;
        }
        onBackPressed();
    }

    /**
     * Builds each page and its tab view. Tab labels come from setTabText, which accepts only 0 to
     * 2, matching getCount.
     */
    private class TabPagerAdapter extends FragmentAdapter implements PagerTabProvider {

        public TabPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is created on each call. The title bar's selection listener is bound
            // here only for the current page; onPageSelected binds it for later pages.
            Fragment fragment = createFragment(position);
            if (position == mCurrentIndex && fragment instanceof ITitleBarSelectedModeListener) {
                getTitleBar().setSelectedModeListener((ITitleBarSelectedModeListener) fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mPageCount;
        }

        @Override
        public View getTabView(int position) {
            // Inflated without a parent; the tab strip attaches the returned view.
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.tab_indicator_text_dot, null);
            TextView textView = view.findViewById(R.id.tab_text);
            setTabText(position, textView);
            return view;
        }
    }

    /**
     * Installs a fresh adapter so every page is rebuilt. mCurrentIndex is saved first because
     * moving to page 0 can reach switchTab and reset it. Jumping back to the saved index then
     * reselects the original page.
     */
    public void reLoadData() {
        mPageAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPageAdapter);
        final int currentPosition = mCurrentIndex;
        mViewPager.setCurrentItem(0);
        mViewPager.setCurrentItem(currentPosition);
    }

    private void setTabText(int pos, TextView tabView) {
        switch (pos) {
            case 0:
                tabView.setText(R.string.download);
                break;
            case 1:
                tabView.setText(R.string.upload);
                break;
            case 2:
                tabView.setText(2132280715);
                break;
            default:
                throw new IllegalArgumentException("页面位置 " + pos + " 不在正确的范围内");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        switchTab(position);
        if (mPageAdapter.getFragment(position) instanceof ITitleBarSelectedModeListener) {
            getTitleBar().setSelectedModeListener(
                    (ITitleBarSelectedModeListener) mPageAdapter.getFragment(position));
        }
        if (position == 0 && needShowDownloadIndicator) {
            updateIndicator(0, false);
            needShowDownloadIndicator = false;
        }
        if (position == 1 && needShowUploadIndicator) {
            updateIndicator(1, false);
            needShowUploadIndicator = false;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * A null context is ignored. The intent opens the upload tab through index 1.
     */
    public static void startUploadActivity(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context.getApplicationContext(), TransferListTabActivity.class);
        intent.putExtra(TransferListTabActivity.EXTRA_TAB_INDEX_KEY, 1);
        context.startActivity(intent);
    }

    /**
     * The old fragment is told it lost focus before mCurrentIndex changes, and the new one is told
     * afterwards, so each receives the matching callback.
     */
    private void switchTab(int index) {
        handleFragmentChange(false);
        mCurrentIndex = index;
        handleFragmentChange(true);
        switch (index) {
            case 0:
                StatisticsReporter.reportClick("Jaldevel_Transfer_Download_List_Click");
                // Opening the download tab cancels its notification if one is showing.
                if (NotificationHelper.isDownloadNotificationShowing()) {
                    NotificationHelper.cancelNotification(getContext(), 1004);
                }
                ((FileListTitleBar) mTitleBar).setRightButtonImage(R.drawable.bg_dn_common_titlebar_btn_select);
                // Leaving the upload tab cancels a pending power-guide post.
                mHandler.removeCallbacks(powerGuideRunable);
                break;
            case 1:
                StatisticsReporter.reportClick("Jaldevel_Transfer_Upload_List_Click");
                if (NotificationHelper.isUploadNotificationShowing()) {
                    NotificationHelper.cancelNotification(getContext(), 1005);
                }
                // 引导加入省电计划的弹窗只展示一次
                if (!ConfigManager3.getInstance().getBoolean("guidePowerPlan_appear", false)) {
                    mHandler.postDelayed(powerGuideRunable, 2000);
                }
                ((FileListTitleBar) mTitleBar).setRightButtonImage(R.drawable.bg_dn_common_titlebar_btn_select);
                break;
            case 2:
                ((FileListTitleBar) mTitleBar).setRightButtonImage(R.drawable.offline_download_del_icon);
                mHandler.removeCallbacks(powerGuideRunable);
                break;
            default:
                break;
        }
    }

    @Override
    public FileListTitleBar getTitleBar() {
        return (FileListTitleBar) super.getTitleBar();
    }

    /**
     * Returns null when the adapter has not yet created the page at mCurrentIndex.
     */
    public Fragment getCurrentFragment() {
        return mPageAdapter.getFragment(mCurrentIndex);
    }

    /**
     * Called with true for the page becoming active and false for the page being left, as
     * switchTab and initTabAfterGetIndex do.
     */
    public void handleFragmentChange(boolean change) {
        Fragment fragment;
        if (getCurrentFragment() != null) {
            fragment = getCurrentFragment();
            if (fragment instanceof IPagerFragment) {
                ((IPagerFragment) fragment).onFragmentChanged(change);
            }
        }
    }

    public void handleFragmentTitleClick(View v) {
        Fragment fragment;
        if (getCurrentFragment() != null) {
            fragment = getCurrentFragment();
            if (fragment instanceof IPagerFragment) {
                ((IPagerFragment) fragment).onTitleBarRightClick(v);
            }
        }
    }

    @Override
    protected void onPostResume() {
        try {
            super.onPostResume();
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The current fragment may consume the back key first; it is cast to BaseFragment.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getCurrentFragment() != null) {
                if (((BaseFragment) getCurrentFragment()).onBackKeyPressed())
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            MessageDispatcher.ActionTracker.unregister(mTransferHandler);
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Override
    public void onRightButtonClicked(View v) {
        // Only fragments implementing ITransferBarListener react to this title bar callback.
        if (getCurrentFragment() instanceof ITransferBarListener) {
            ((ITransferBarListener) getCurrentFragment()).onRightBtnClick();
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            StatisticsLogForMutilFields.getInstance().updateCount("open_transferlist");
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // For request code 100 on M and later, a "power_saving_plan" event is reported only if
            // the app is now exempt from battery optimizations.
            if (requestCode == 100
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager powerManager =
                        (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    String packageName = getPackageName();
                    if (powerManager.isIgnoringBatteryOptimizations(packageName)) {
                        StatisticsReporter.reportEvent("power_saving_plan");
                    }
                }
            }
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Override
    public void onSetListViewEmpty(boolean isEmpty) {
        ((FileListTitleBar) mTitleBar).setRightButtonEnabled(!isEmpty);
    }

    /**
     * Nested subclass started by getNewPageOfflineTabIntent. It wraps these callbacks in another
     * Throwable catch and otherwise keeps the parent's behaviour.
     */
    public static class TransferListTabActivity3 extends TransferListTabActivity{
        @Override
        protected void onResume() {
            try {
                super.onResume();
            } catch (Throwable throwable) {
                GaeaExceptionCatcher.handler(throwable);
            }
        }

        @Override
        protected void onPostCreate(Bundle savedInstanceState) {
            try {
                super.onPostCreate(savedInstanceState);
            } catch (Throwable throwable) {
                GaeaExceptionCatcher.handler(throwable);
            }
        }

        @Override
        protected void onPostResume() {
            try {
                super.onPostResume();
            } catch (Throwable throwable) {
                GaeaExceptionCatcher.handler(throwable);
            }
        }
    }
}
