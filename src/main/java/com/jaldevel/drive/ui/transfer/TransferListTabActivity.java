/*
 * Hosts the transfer list screen: a tab strip over a ViewPager with download, upload and, when the
 * feature switch allows, offline-download pages. On creation and on each new intent, initTabs
 * picks the starting tab from the intent extra or, for the automatic values, from live task
 * counts. It then hands that index to initTabAfterGetIndex, which updates the tab indicators and
 * positions the strip. Tab changes run through onPageSelected and switchTab, which notify the
 * outgoing and incoming fragments and schedule or cancel the power-plan guide. mCurrentIndex, the
 * indicator flags and isBackuping are shared between these paths. The view model observer writes
 * isBackuping and the delayed guide runnable reads it.
 */
package com.jaldevel.drive.ui.transfer;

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

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.backup.phoenix.transfer.TransferViewModel;
import com.jaldevel.drive.backup.ui.BackupUiManager;
import com.jaldevel.drive.base.BaseTracker;
import com.jaldevel.drive.base.utils.PerformanceTracker;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.extension.ActivityExtensions;
import com.jaldevel.drive.kernel.architecture.config.AppConfig;
import com.jaldevel.drive.kernel.architecture.config.AppConfigStore;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.offlinedownload.storage.OfflineDataStore;
import com.jaldevel.drive.offlinedownload.module.OfflineResourceEnum;
import com.jaldevel.drive.offlinedownload.presenter.RestTaskProgressQueryPolling;
import com.jaldevel.drive.offlinedownload.ui.OfflineListFragment;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.statistics.LocalPushHandler;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.transfer.task.IDownloadTaskManager;
import com.jaldevel.drive.transfer.task.IUploadTaskManager;
import com.jaldevel.drive.ui.view.IPagerFragment;
import com.jaldevel.drive.ui.widget.BaseFragment;
import com.jaldevel.drive.ui.widget.BaseFragmentPagerAdapter;
import com.jaldevel.drive.ui.widget.PowerGuideDialog;
import com.jaldevel.drive.ui.widget.titlebar.ICommonTitleBarClickListener;
import com.jaldevel.drive.ui.widget.titlebar.ITitleBarSelectedModeListener;
import com.jaldevel.drive.ui.widget.titlebar.TitleBar;
import com.jaldevel.drive.util.FeatureSwitch;
import com.jaldevel.drive.util.AppUtils;
import com.torsavio.united.jkeng.util.PowerPlanHelper;
import com.torsavio.united.widget.pagertabstrip.PagerFixedTabStrip;
import com.torsavio.united.widget.pagertabstrip.PagerTabProvider;

import java.util.concurrent.atomic.AtomicBoolean;

public class TransferListTabActivity extends BaseActivity
        implements
        ViewPager.OnPageChangeListener, IRefreshBar, ICommonTitleBarClickListener {

    /**
     * Intent extra keys and sentinel tab indexes. NOT_FROM_NOTIFICATION means no tab was
     * requested. Both -1 and WIFE_STATUS_BAR make initTabs choose a tab from current task counts.
     */
    public static final String EXTRA_BACKUP = "EXTRA_BACKUP";
    public static final String EXTRA_TAB_INDEX_KEY = "EXTRA_TAB_INDEX_KEY";
    public static final String EXTRA_SPEED_UP_SHOW = "EXTRA_SPEED_UP_SHOW";
    public static final int NOT_FROM_NOTIFICATION = -2;
    public static final int WIFE_STATUS_BAR = -3;
    public static final String EXTRA_SECURITY_SCAN_FILE = "EXTRA_SECURITY_SCAN_FILE";
    private static final String TAG = "TransferListTabActivity";
    /**
     * Full page count: download at 0, upload at 1, offline at 2. mPageCount drops to two when the
     * offline tab is switched off.
     */
    private static final int PAGE_COUNT = 3;
    /**
     * Index of the page treated as current. getCurrentFragment, the adapter's title-bar binding
     * and initTabs all read it, and switchTab is the only place that writes it.
     */
    protected int mCurrentIndex;
    protected ViewPager mViewPager;
    private TabPagerAdapter mPageAdapter;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private PagerFixedTabStrip mPagerTabStrip;
    private int mPageCount = PAGE_COUNT;
    private TransferEventHandler mTransferHandler;
    private boolean mFirstIn = true;
    /**
     * Set by the TransferViewModel observer when the upload list is non-empty, and read later on
     * the main thread by powerGuideRunable.
     */
    private AtomicBoolean isBackuping = new AtomicBoolean(false);
    /**
     * Pending "new tasks" markers for the download and upload tabs. They are set in initView from
     * task counts and cleared once that tab is shown.
     */
    private boolean needShowDownloadIndicator;
    private boolean needShowUploadIndicator;
    private LinearLayout llContainer;
    /**
     * Posted two seconds after the upload tab is selected. It shows the dialog only if an upload
     * is still in progress, the fragment manager is not destroyed and isEnablePowerPlan agrees.
     */
    private Runnable powerGuideRunable = () -> {
        if (isBackuping.get()
                && getSupportFragmentManager() != null
                && !getSupportFragmentManager().isDestroyed()
                && isEnablePowerPlan(getContext())) {
            PowerGuideDialog powerGuideDialog = new PowerGuideDialog();
            // Confirming closes the dialog and opens the system power settings. A failure there is
            // only logged, and null is returned to satisfy the callback's return type.
            powerGuideDialog.setOnConfirm(() -> {
                powerGuideDialog.dismiss();
                try {
                    PowerPlanHelper.openPowerSettings(
                            TransferListTabActivity.this
                    );
                } catch (Exception e) {
                    DebugLog.e(TAG, "", e);
                }
                return null;
            });
            // Records that the guide has appeared, so switchTab never posts this runnable again.
            AppConfig.getInstance().putBoolean("guidePowerPlan_appear", true);
            powerGuideDialog.show(TransferListTabActivity.this);
        }
    };

    /**
     * NEW_TASK lets a non-activity context start the screen. CLEAR_TOP with SINGLE_TOP reuses a
     * running instance, so the tab index arrives through onNewIntent and initTabs.
     */
    public static Intent getTransferActivityIntent(Context context, int currentIndex) {
        Intent intent = new Intent(context, TransferListTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle(1);
        bundle.putInt(EXTRA_TAB_INDEX_KEY, currentIndex);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The window feature has to be requested before the content view is set, so this call
            // comes ahead of super.onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            // The handler registered here is unregistered in onDestroy, so the tracker does not
            // keep listening after the screen is gone.
            mTransferHandler = new TransferEventHandler(this);
            PerformanceTracker.INSTANCE.registerListener(mTransferHandler);
            mFirstIn = true;
            // initTabs reaches initTabAfterGetIndex, which reads mPagerTabStrip, so the views must
            // already be bound by this point.
            initTabs(getIntent());

            ActivityExtensions.getViewModel(this, TransferViewModel.class).observe(
                    this,
                    (backupState, allSizeList, uploadList, uploadOptions) -> {
                        // Any uploadList value above zero counts as backing up. For example, 3
                        // sets the flag and 0 clears it.
                        if (uploadList > 0) {
                            isBackuping.set(true);
                        } else {
                            isBackuping.set(false);
                        }
                        return null;
                    },
                    7
            );
        } catch (Throwable e) {
            // Each lifecycle override wraps its work so that any Throwable goes to
            // GaeaExceptionCatcher instead of propagating out of the callback.
            GaeaExceptionCatcher.handler(e);
        }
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
    protected void onResume() {
        try {
            super.onResume();
            // Counts one "open_transferlist" event on every resume, including returns from other
            // screens.
            JaldevelStatisticsLogForMutilFields.getInstance().updateCount("open_transferlist");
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
    protected void onPause() {
        try {
            super.onPause();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.swipe_tab_list_pager;
    }

    @Override
    protected void initView() {
        llContainer = findViewById(R.id.ll_container);

        // The right button's click goes to whichever pager fragment is current, through
        // handleFragmentTitleClick.
        mTitleBar = new TitleBar(this);
        ((TitleBar)mTitleBar).setBackButtonVisible(true);
        ((TitleBar)mTitleBar).setOnBackClickListener(v -> {
            onBackButtonClicked();
        });
        ((TitleBar)mTitleBar).setTitle(R.string.transfer_transferlist);
        ((TitleBar)mTitleBar).setRightButton(
                2131558908,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleFragmentTitleClick(v);
                    }
                }
        );
        // With the offline tab disabled, the adapter reports two pages and index 2 can no longer
        // be shown.
        if (!FeatureSwitch.isOfflineTabEnabled()) {
            // 关闭后只显示上传下载两个Tab
            mPageCount = PAGE_COUNT - 1;
        } else {
            mPageCount = PAGE_COUNT;
        }
        mViewPager = findViewById(R.id.pager);
        mPageAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPageAdapter);
        // There are at most three pages, so a limit of two keeps every page attached whichever tab
        // is showing.
        mViewPager.setOffscreenPageLimit(2);
        mPagerTabStrip = findViewById(R.id.pagertabstrip);

        IDownloadTaskManager downloadTaskDataManager = ((IDownloadTaskManager)
                getService("download_service"));
        IUploadTaskManager uploadTaskManager = ((IUploadTaskManager) getService("upload_service"));
        // Task counts taken at view creation decide which tabs start with an indicator.
        int downloadTaskCount = downloadTaskDataManager.getTaskCount();
        int uploadTaskCount = uploadTaskManager.getTaskCount();

        if (downloadTaskCount > 0) {
            needShowDownloadIndicator = true;
        }

        if (uploadTaskCount > 0) {
            needShowUploadIndicator = true;
        }

        // The strip is given this activity as its page-change listener and then bound to the
        // pager. Selections therefore reach onPageSelected.
        mPagerTabStrip.setOnPageChangeListener(this);
        mPagerTabStrip.setViewPager(mViewPager);

        // Only the upload indicator is shown here. The download indicator is shown in
        // initTabAfterGetIndex, and only when the chosen tab is not 0.
        if (needShowUploadIndicator) {
            updateIndicator(1, true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            PerformanceTracker.INSTANCE.unregisterListener(mTransferHandler);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);
            DebugLog.d(TAG, "onNewIntent");
            // The new intent is stored first because initTabAfterGetIndex reads extras through
            // getIntent.
            setIntent(intent);
            initTabs(intent);
            if (getIntent().getBooleanExtra("extra_is_from_notification", false)) {
                if (getIntent().getBooleanExtra(EXTRA_SECURITY_SCAN_FILE, false)) {
                    JaldevelStatisticsLogForMutilFields.getInstance()
                            .updateCount("start_security_scan_by_notification");
                }
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    /**
     * An empty list disables the title bar menu, and a non-empty one enables it again.
     */
    @Override
    public void onSetListViewEmpty(boolean isEmpty) {
        ((TitleBar)mTitleBar).setMenuEnabled(!isEmpty);
    }

    @Override
    public TitleBar getTitleBar() {
        return (TitleBar) super.getTitleBar();
    }

    private void initTabs(Intent intent) {
        DebugLog.d(TAG, "initTabs");
        // Any extra carrying a tab index is counted as a notification-to-tab event, even when it
        // comes from a plain launcher intent.
        showTabs();
        try {
            if (intent.hasExtra(EXTRA_TAB_INDEX_KEY)) {
                JaldevelStatisticsLogForMutilFields.getInstance().updateCount("NOTIFICATION_TO_TRANSFERTAB");
            }
        } catch (Exception e) {
            DebugLog.w(TAG, "initTabs", e);
        }
        // Falls back to the current tab when the intent asks for nothing on a later visit.
        int index = mCurrentIndex;
        try {
            // A tab is resolved on first entry, or whenever the extra holds a real request rather
            // than NOT_FROM_NOTIFICATION.
            if (mFirstIn || intent.getIntExtra(EXTRA_TAB_INDEX_KEY, NOT_FROM_NOTIFICATION) != NOT_FROM_NOTIFICATION) {
                // When the extra is absent, the index stays at mCurrentIndex.
                index = intent.getIntExtra(EXTRA_TAB_INDEX_KEY, index);
                if (index == -1 || index == WIFE_STATUS_BAR) {
                    IDownloadTaskManager instance = ((IDownloadTaskManager) getService("download_service"));
                    IUploadTaskManager uploadInstance = ((IUploadTaskManager) getService("upload_service"));
                    int downloadTaskCount = instance.getTaskCount();
                    int uploadTaskCount = uploadInstance.getTaskCount();

                    int offlineDownloadCount = new OfflineDataStore(AccountManager.AccountSession.current())
                            .countResources(getApplicationContext(),
                                    OfflineResourceEnum.DOWNLOADING
                            );
                    // Priority: downloads first, then uploads or a running backup, then offline
                    // downloads, otherwise 0. For example, counts of 0, 0 and 2 with no backup
                    // give index 2.
                    if (downloadTaskCount > 0) {
                        index = 0;
                    } else {
                        if (uploadTaskCount > 0 || BackupUiManager.getInstance().isBackingUp()) {
                            index = 1;
                        } else {
                            if (offlineDownloadCount > 0) {
                                index = 2;
                            } else {
                                index = 0;
                            }
                        }
                    }
                }
                // Overwrites the request in the intent itself, so handling the same intent again
                // keeps the current tab instead of jumping back.
                intent.putExtra(EXTRA_TAB_INDEX_KEY, NOT_FROM_NOTIFICATION);
            }
            mFirstIn = false;
        } catch (Exception e) {
            DebugLog.w(TAG, "initTabs", e);
        }
        // Runs even if resolution threw, using whatever index was reached at that point.
        initTabAfterGetIndex(index);
    }

    private void initTabAfterGetIndex(int index) {
        // Showing the offline tab switches its progress polling to fast mode and starts it.
        // Negative indexes, such as an unresolved sentinel, clamp to 0.
        if (index == 2) {
            RestTaskProgressQueryPolling.getInstance().setFastPolling(true);
            RestTaskProgressQueryPolling.getInstance().startPolling();
        } else if (index < 0) {
            index = 0;
        }

        // Leaving tab 0 unselected keeps its pending download marker visible. Selecting tab 0 or 1
        // clears that tab's own marker.
        if (index != 0 && needShowDownloadIndicator) {
            updateIndicator(0, true);
        }

        if (index == 0) {
            needShowDownloadIndicator = false;
            updateIndicator(0, false);
        }

        if (index == 1) {
            needShowUploadIndicator = false;
            updateIndicator(1, false);
        }

        // Clamps to the last tab view. For example, with the strip holding two tabs, index 2
        // becomes 1.
        if (index >= mPagerTabStrip.getChildCount()) {
            mPagerTabStrip.initTabPosition(mPagerTabStrip.getChildCount() - 1);
        } else {
            mPagerTabStrip.initTabPosition(index);
        }

        // Tells the current fragment it is selected. The strip position is set just before, but
        // mCurrentIndex is only changed in switchTab.
        handleFragmentChange(true);
        DebugLog.d(TAG, "initTabs::index = " + index);

        if (getIntent().getBooleanExtra("extra_is_from_notification", false)) {
            LocalPushHandler.handleIntent(getIntent());
        }

        if (getIntent().getBooleanExtra("extra_is_backup_finish", false)) {
            StatisticsLogger.logEvent("background_backup_finish_push_click");
            BaseTracker.logEvent("background_backup_finish_push_click");
        }
    }

    private void showTabs() {
        if (mPagerTabStrip != null) {
            mPagerTabStrip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The old fragment is told it was deselected before mCurrentIndex moves, and the new one is
     * then told it was selected. Reversing these steps would notify the wrong fragments.
     */
    private void switchTab(int index) {
        DebugLog.d(TAG, "switchTab::index = " + index);
        handleFragmentChange(false);
        mCurrentIndex = index;
        handleFragmentChange(true);
        if (index != 0) {
            if (index == 1) {
                StatisticsLogger.logClickEvent("Jaldevel_Transfer_Upload_List_Click");
                // The numeric codes passed to showGuide are used as given.
                if (AppUtils.shouldShowUploadGuide()) {
                    AppUtils.showGuide(getContext(), 1005);
                }
                // The power guide is scheduled only while the appearance flag is unset. Leaving
                // the upload tab for tab 0 or 2 cancels a pending post.
                if (!AppConfig
                        .getInstance()
                        .getBoolean("guidePowerPlan_appear", false)) {
                    mHandler.postDelayed(powerGuideRunable, 2 * 1000);
                }
                ((TitleBar)mTitleBar).setRightButtonText(2131558908);
            } else if (index == 2) {
                ((TitleBar)mTitleBar).setRightButtonText(2131560298);
                mHandler.removeCallbacks(powerGuideRunable);
            }
        } else {
            StatisticsLogger.logClickEvent("Jaldevel_Transfer_Download_List_Click");
            if (AppUtils.shouldShowDownloadGuide()) {
                AppUtils.showGuide(
                        getContext(),
                        1004
                );
            }
            ((TitleBar)mTitleBar).setRightButtonText(2131558908);
            mHandler.removeCallbacks(powerGuideRunable);
        }
    }

    /**
     * Returns true only when the remote switch is on, the app is not already exempt from battery
     * optimization (API 23 and up), and the device either has more than 50 percent charge or is
     * charging or full. For example, 40 percent not charging gives false, while 30 percent
     * charging gives true.
     */
    protected boolean isEnablePowerPlan(Context context) {
        // 检测开关
        boolean isGuideFirstLaunch = AppConfigStore.INSTANCE.getBoolean(
                "key_power_blank_switch", false);
        if (!isGuideFirstLaunch) {
            return false;
        }
        // 检测白名单
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(
                    context.getPackageName());
            if (isIgnoringBatteryOptimizations) return false;
        }
        // 检测电量
        final BatteryManager manager = (BatteryManager) context.getSystemService(
                Context.BATTERY_SERVICE);
        int batteryCapacity = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        // 获取充电状态，true-正在充电，false-未充电
        Intent batteryStatus = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
        return batteryCapacity > 50 || isCharging;
    }

    public void handleFragmentChange(boolean selected) {
        Fragment fragment = getCurrentFragment();
        // Only fragments that implement IPagerFragment receive selection changes. Others are
        // skipped silently.
        if (fragment != null && fragment instanceof IPagerFragment) {
            ((IPagerFragment)fragment).onFragmentChanged(selected);
        }
    }

    public void handleFragmentTitleClick(View retView) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof IPagerFragment) {
            ((IPagerFragment)fragment).onTitleBarRightClick(retView);
        }
    }

    /**
     * Replaces the adapter so every page fragment is recreated. The index is saved first because
     * page-change callbacks reaching switchTab may overwrite mCurrentIndex. Moving to 0 and back
     * then reselects the saved page.
     */
    public void reLoadData() {
        mPageAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPageAdapter);
        int index = mCurrentIndex;
        mViewPager.setCurrentItem(0);
        mViewPager.setCurrentItem(index);
    }

    /**
     * Supplies both the page fragments and the tab views, so the tabs and pages share one index
     * mapping.
     */
    private class TabPagerAdapter extends BaseFragmentPagerAdapter implements PagerTabProvider {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = createFragment(position);
            // The fragment created for the current index is bound to the title bar's selected-mode
            // handling as soon as it exists. Other pages get bound when selected.
            if (position == mCurrentIndex) {
                if (fragment instanceof ITitleBarSelectedModeListener) {
                    getTitleBar().bindSelectedModeListener((ITitleBarSelectedModeListener) fragment);
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Reads mPageCount live, which initView sets before the adapter is attached.
            return mPageCount;
        }

        @Override
        public View createTabView(int index) {
            View childLayout = LayoutInflater.from(getContext())
                    .inflate(R.layout.sliding_tab_title_item, null);
            // The title text goes into the tab_item view. updateIndicator expects the indicator
            // image to be the layout's second child.
            TextView tabTitle = (TextView) childLayout.findViewById(R.id.tab_item);
            setTabText(index, tabTitle);
            return childLayout;
        }

    }
    /**
     * Maps tab positions to titles in the same order as createFragment. Any other position throws.
     */
    private void setTabText(int index, TextView tv) {
        switch (index) {
            case 0:
                tv.setText(R.string.downloading);
                break;
            case 1:
                tv.setText(R.string.uploading);
                break;
            case 2:
                tv.setText(R.string.transfer_download_office_automatic);
                break;
            default:
                throw new IllegalArgumentException("页面位置 " + index + " 不在正确的范围内");
        }
    }

    /**
     * Shows or hides the indicator image of one tab. Each check on child count and view type turns
     * a missing view into a no-op instead of a crash.
     */
    private void updateIndicator(int position, boolean show) {
        if (mPagerTabStrip.getChildCount() > position) {
            View pagerTitleView = mPagerTabStrip.getChildAt(position);
            if (pagerTitleView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) pagerTitleView;
                if (viewGroup.getChildCount() > 1) {
                    View indicatorView = viewGroup.getChildAt(1);
                    if (indicatorView instanceof ImageView) {
                        indicatorView.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        // switchTab updates mCurrentIndex first, so the binding below and getCurrentFragment see
        // the newly selected page.
        switchTab(index);
        if (getCurrentFragment() instanceof ITitleBarSelectedModeListener) {
            getTitleBar().bindSelectedModeListener((ITitleBarSelectedModeListener)
                    getCurrentFragment());
        }

        // Viewing a tab clears its pending marker once. The flag keeps later visits from repeating
        // the work.
        if (index == 0 && needShowDownloadIndicator) {
            updateIndicator(0, false);
            needShowDownloadIndicator = false;
        }

        if (index == 1 && needShowUploadIndicator) {
            updateIndicator(1, false);
            needShowUploadIndicator = false;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onRightButtonClicked(View retView) {
        // The title bar's right-button event is forwarded only to fragments implementing
        // ITransferBarListener.
        if (getCurrentFragment() instanceof ITransferBarListener) {
            ((ITransferBarListener)getCurrentFragment()).onRightBtnClick();
        }
    }

    @Override
    public void onBackButtonClicked() {
        // While the title bar is in selection mode the back button does nothing, and it also does
        // nothing once the activity is finishing.
        if (mTitleBar.isInSelectedMode() || isFinishing()) {
            return;
        }
        onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The current fragment gets the first chance to consume the back key. Returning true stops
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && getCurrentFragment() != null) {
            if (((BaseFragment)getCurrentFragment()).onBackKeyPressed()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public Fragment getCurrentFragment() {
        // The fragment can be null when the adapter holds none for that index. The callers above
        // check for null or use instanceof.
        return mPageAdapter.getFragmentAt(mCurrentIndex);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // On a result for request code 100 (API 23 and up), an event is logged only if the app
            // is now exempt from battery optimization.
            if (requestCode == 100 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (powerManager != null && powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                    StatisticsLogger.logEvent("power_saving_plan");
                }
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    /**
     * Index order matches setTabText: 0 is downloads, 1 is uploads and 2 is offline, which gets an
     * empty argument bundle. Any other index throws.
     */
    private Fragment createFragment(int index) {
        Fragment fragment;
        if (index == 0) {
            fragment = new DownloadListFragment();
        } else if (index == 2) {
            fragment = new OfflineListFragment();
            Bundle bundle = new Bundle();
            fragment.setArguments(bundle);
        } else if (index == 1) {
            fragment = new UploadListFragment();
        } else {
            throw new IllegalArgumentException("createFragment illegalArgument Exception");
        }
        return fragment;
    }

    /**
     * Requests the upload tab. With no flags set, the activity is started as a new instance rather
     * than delivered to a running one.
     */
    public static void startUploadActivity(Context activity) {
        if (null == activity) {
            return;
        }
        Intent transferIntent = new Intent(activity.getApplicationContext(), TransferListTabActivity.class);
        transferIntent.putExtra(EXTRA_TAB_INDEX_KEY, 1);
        activity.startActivity(transferIntent);

    }


    /**
     * CLEAR_TOP reuses a running instance above which other activities are cleared, with the
     * offline tab requested.
     */
    public static Intent getOfflineTabIntent(Context context) {
        Intent intent = new Intent(context, TransferListTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_TAB_INDEX_KEY, 2);
        return intent;
    }

    /**
     * Targets the nested subclass, so the offline tab opens in its own activity class separate
     * from the main transfer screen.
     */
    public static Intent getNewPageOfflineTabIntent(Context context) {
        Intent intent = new Intent(context, TransferListTabActivity3.class);
        intent.putExtra(EXTRA_TAB_INDEX_KEY, 2);
        return intent;
    }

    /**
     * Inherits all tab behavior and only wraps these callbacks again in the same exception
     * catcher.
     */
    public static class TransferListTabActivity3 extends TransferListTabActivity {

        @Override
        protected void onPostCreate(Bundle savedInstanceState) {
            try {
                super.onPostCreate(savedInstanceState);
            } catch (Throwable e) {
                GaeaExceptionCatcher.handler(e);
            }
        }

        @Override
        protected void onResume() {
            try {
                super.onResume();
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
}
