/*
 * Hosts the main screen: a bottom tab bar whose tabs are fragments that stay alive and are swapped
 * by hide and show, a left drawer holding AboutMeFragment, an upload button, and a queue of
 * ordered guide dialogs. The launch intent and every later intent go through handleIntent. It
 * reports pushes, opens jump links, selects a tab, passes action strings to handleAction, and can
 * forward on to another activity. Start-up work is staged: onCreate does the redirects and light
 * setup, window attachment posts delayRunnable after 500 ms, that posts asyncProcess after another
 * 1000 ms, and the first focus change runs initMainTasks. lastFragmentTag and currentFragment
 * record which tab is visible. switchTab updates them, and the back key, the upload button,
 * activity results and scroll callbacks all read them.
 */
package com.jaldevel.drive.ui;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.NotificationManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.JaldevelApplication;
import com.jaldevel.drive.DynamicModuleManager;
import com.jaldevel.drive.R;
import com.jaldevel.drive.SaveFileUtils;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.account.io.model.UserInfoBean;
import com.jaldevel.drive.ads.AdManager;
import com.jaldevel.drive.ads.lifecycle.AdLifecycleBinder;
import com.jaldevel.drive.ads.reward.RewardCountDownView;
import com.jaldevel.drive.ads.view.NativeAdDialog;
import com.jaldevel.drive.backup.BackupHelper;
import com.jaldevel.drive.backup.ui.FloatTipView;
import com.jaldevel.drive.backup.work.BackupWorkScheduler;
import com.jaldevel.drive.backup.work.IdleBackupWorker;
import com.jaldevel.drive.base.BaseTracker;
import com.jaldevel.drive.base.ShareResourcesInit;
import com.jaldevel.drive.base.imageloader.ImageLoader;
import com.jaldevel.drive.base.imageloader.GlideImageLoader;
import com.jaldevel.drive.base.utils.ActivityUtils;
import com.jaldevel.drive.base.utils.PerformanceTracker;
import com.jaldevel.drive.business.ICheckViewShow;
import com.jaldevel.drive.business.config.BanCodeFormatter;
import com.jaldevel.drive.business.core.dialog.OrderDialogPage;
import com.jaldevel.drive.business.widget.MainScrollStateListener;
import com.jaldevel.drive.business.widget.click.ButtonClickCtrlUtil;
import com.jaldevel.drive.business.widget.dialog.DialogFragmentBuilder;
import com.jaldevel.drive.business.widget.webview.CommonWebViewActivity;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.service.CloudFileService;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDbUtils;
import com.jaldevel.drive.cloudimage.helper.LocalMediaMergeObserver;
import com.jaldevel.drive.cloudimage.helper.LocalMediaSyncHelper;
import com.jaldevel.drive.cloudimage.ui.TimelineFragment;
import com.jaldevel.drive.common.ServiceLocator;
import com.jaldevel.drive.common.scheduler.TaskScheduler;
import com.jaldevel.drive.component.ComponentNavigator;
import com.jaldevel.drive.component.base.ErrorDialogHelper;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.extension.ActivityExtensions;
import com.jaldevel.drive.fcmtoken.FcmTokenReporter;
import com.jaldevel.drive.files.ui.cloudfile.IEditModeListener;
import com.jaldevel.drive.files.ui.cloudfile.NewBaseFileFragment;
import com.jaldevel.drive.files.ui.cloudfile.viewmodel.FileViewModel;
import com.jaldevel.drive.files.upload.UploadResultHandler;
import com.jaldevel.drive.home.domain.model.ClipboardChecker;
import com.jaldevel.drive.home.homecard.fragment.HomeCardFragment;
import com.jaldevel.drive.home.homecard.fragment.HomeCardFragmentHelper;
import com.jaldevel.drive.home.homecard.model.SearchViewExtension;
import com.jaldevel.drive.home.util.HomeTabViewFinder;
import com.jaldevel.drive.kernel.android.util.ClipboardContent;
import com.jaldevel.drive.kernel.android.util.SpannableTextUtils;
import com.jaldevel.drive.kernel.architecture.config.AppConfig;
import com.jaldevel.drive.kernel.architecture.config.ConfigStore2;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.login.IAccount;
import com.jaldevel.drive.login.LoginNavigator;
import com.jaldevel.drive.login.LoginUtils;
import com.jaldevel.drive.login.PassportSignFetcher;
import com.jaldevel.drive.main.LaunchTaskJob;
import com.jaldevel.drive.maintab.FileFragmentViewModel;
import com.jaldevel.drive.monitor.LaunchMonitor;
import com.jaldevel.drive.network.search.component.UrlOpener;
import com.jaldevel.drive.network.search.ui.NetSearchActivity;
import com.jaldevel.drive.network.search.ui.VideoResourceOpener;
import com.jaldevel.drive.network.search.util.UrlChecker;
import com.jaldevel.drive.offlinedownload.ui.HomeDownloadFragment;
import com.jaldevel.drive.offlinedownload.ui.OfflineDownloadDialog;
import com.jaldevel.drive.offlinedownload.ui.viewmodel.LinkVerifyViewModel;
import com.jaldevel.drive.p2p.JaldevelDownloadGuardService;
import com.jaldevel.drive.resource.group.guide.GroupGuideHelper;
import com.jaldevel.drive.router.RouterNavigator;
import com.jaldevel.drive.router.RouterUtils;
import com.jaldevel.drive.router.UriParamParser;
import com.jaldevel.drive.share.fragment.HomeGroupFragment;
import com.jaldevel.drive.share.fragment.HomeShareFragment;
import com.jaldevel.drive.sharelink.domain.ShareLinkUpdater;
import com.jaldevel.drive.shareresource.meta.applinks.MetaDeepLinkManager;
import com.jaldevel.drive.shareresource.meta.applinks.MetaDeepLinkParams;
import com.jaldevel.drive.shareresource.ui.BanAdultChoiceDialog;
import com.jaldevel.drive.shareresource.ui.DismissListener;
import com.jaldevel.drive.shareresource.ui.ShareResourceDetailVideoActivity;
import com.jaldevel.drive.shareresource.ui.ShareResourcePagerFragment;
import com.jaldevel.drive.shareresource.ui.YoutubeVideoActivity;
import com.jaldevel.drive.shareresource.util.ShareResourceConfigPreloader;
import com.jaldevel.drive.shareresource.util.ShareResourceDataPreloader;
import com.jaldevel.drive.shell.ShellHelper;
import com.jaldevel.drive.sniffer.util.SnifferHelper;
import com.jaldevel.drive.sns.util.DensityConverter;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.statistics.LocalPushHandler;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.statistics.activation.ActivationStatistics;
import com.jaldevel.drive.transfer.task.TransferTaskHelper;
import com.jaldevel.drive.ui.cloudfile.HomeFileFragment;
import com.jaldevel.drive.ui.cloudfile.HomeFileVPSwitchFragment;
import com.jaldevel.drive.ui.cloudfile.UploadFileDialogFragment;
import com.jaldevel.drive.ui.floatview.FloatViewShowManager;
import com.jaldevel.drive.ui.manager.DialogManager2;
import com.jaldevel.drive.ui.userguide.UserGuideHelper;
import com.jaldevel.drive.ui.versionupdate.SyneTorUpdateManager;
import com.jaldevel.drive.ui.view.IBaseView;
import com.jaldevel.drive.ui.viewmodel.MainViewModel;
import com.jaldevel.drive.ui.widget.BaseFragment;
import com.jaldevel.drive.util.DisplayUtils;
import com.jaldevel.drive.util.DrawerUtils;
import com.jaldevel.drive.util.FeatureSwitch;
import com.jaldevel.drive.util.PermanentToolBarActionHandler;
import com.jaldevel.drive.util.ResumeTaskHelper;
import com.jaldevel.drive.util.SessionConfig;
import com.jaldevel.drive.util.Target30UpdateActivity;
import com.jaldevel.drive.util.WeakRefResultReceiver;
import com.jaldevel.drive.util.sharechain.ChainDialog;
import com.jaldevel.drive.util.sharechain.ShareChainDialogShowHelper;
import com.jaldevel.drive.vip.VipManager;
import com.jaldevel.drive.vip.model.VipTokenUploader;
import com.jaldevel.drive.vip.scene.view.IBottomBusinessGuideView;
import com.jaldevel.drive.vip.strategy.DownloadGuideStrategy;
import com.jaldevel.drive.vip.strategy.NoSpaceSceneStrategyImpl;
import com.jaldevel.drive.vip.ui.PayPeriodGuide;
import com.jaldevel.drive.vip.ui.VipGuideHelper;
import com.jaldevel.drive.vip.ui.VipWebActivity;
import com.jaldevel.drive.wap.ClipboardLinkChecker;
import com.jaldevel.drive.wap.launch.parser.CommonDeepLinkParser;
import com.jaldevel.drive.wap.launch.parser.DeepLinkParser;
import com.jaldevel.drive.wap.launch.parser.ShareDetailDeepLinkParser;
import com.jaldevel.drive.widget.MainTabExtend;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.messaging.FirebaseMessaging;
import com.torsavio.kotlin.extension.LoggerKt;
import com.torsavio.kotlin.service.Result;
import com.torsavio.united.core.os.FragmentUtils;
import com.torsavio.united.core.os.livedata.LiveDataMediator;
import com.torsavio.united.core.util.thread.MainThreadHandler;
import com.torsavio.united.international.ads.exit.AdController;
import com.torsavio.united.international.webplayer.parser.WebParserManager;
import com.torsavio.united.jkeng.core.JkengReporter;
import com.torsavio.united.record.ui.adapter.RecordAdapterUtils;
import com.torsavio.united.widget.ViewVisibilityUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.LibBusinessShareResourceContext;

/**
 * Receives scroll, base-view and share-dialog callbacks from child fragments and dialogs. Most of
 * these act on currentFragment, so they only take effect once switchTab has run at least once.
 */
public class MainActivity extends BaseActivity implements MainScrollStateListener, IBaseView, ChainDialog.OnShareDialogShowThenCloseListener {
    private static final String ABOUT_ME_TAG = "AboutMeFragment";
    public static final String ACTION_LOGOUT = "com.jaldevel.drive.ui.MainActivity.ACTION_LOGOUT";
    public static final int DEFAULT_DRAWER_EDGE_SIZE = 40;
    /**
     * Window in milliseconds for the second back press: back() exits only when the previous press
     * was more than this long ago has not yet elapsed, that is, when the two presses are at most
     * 3000 ms apart.
     */
    private static final long EXIT_TIMEOUT = 3000;
    /**
     * Holds the class name that handleIntent resolves through getLaunchClass and opens on top of
     * this screen; getLaunchClass removes it from the intent once read.
     */
    private static final String EXTRA_FORWARD_ACTIVITY_NAME = "com.jaldevel.drive.ui.MainActivity.extra_forward_activity_name";
    /**
     * Set together with EXTRA_FORWARD_ACTIVITY_NAME by the static startActivity. handleIntent
     * removes it right after reading, so handling the same intent object again does not forward a
     * second time.
     */
    private static final String EXTRA_NEED_FORWARD_ACTIVITY = "com.jaldevel.drive.ui.MainActivity.extra_need_forward_activity";
    /**
     * Request codes dispatched by hand in onActivityResult; results with these codes are not
     * passed on to the file tab's child fragment.
     */
    private static final int REQUEST_CODE_SHARE_RESOURCE = 12;
    private static final int REQUEST_CODE_SHARE_RESOURCE_TRANSFER = 10001;
    private static final int REQUEST_CODE_TAKE_PHOTO = 11;
    private static final String TAG = "MainActivity";
    /**
     * Built once, when the class is loaded, from the CDN host. It is used both at first display
     * and whenever FileViewModel asks for the top background to be shown again.
     */
    public static final String TAB_TOP_PNG = BanCodeFormatter.getCdnHost() + "/SyneTor_cdn_resource/home_file_tab_top.png";
    /**
     * Static, so it survives activity recreation within one process. It is passed to
     * MetaDeepLinkManager.fetchDeepLink and cleared afterwards, so only the first MainActivity in
     * a process fetches with the flag set.
     */
    private static boolean sFirstBoot = true;
    /**
     * Set by recordUserLaunch before asyncProcess runs. It is true only when the stored launch
     * counter was still zero, and it gates the first-launch deep link listener.
     */
    private static boolean isFirstLaunchApp = false;
    /**
     * True from a successful onCreate until onDestroy. Being static, it lets other code ask
     * through hasAlreadyLaunched whether a main screen currently exists.
     */
    private static boolean mIsAlreadyLaunched = false;
    private AboutMeFragment aboutMeFragment;
    private String actionIntent;
    private ImageView bgStatusBar1;
    private ImageView bgStatusBar2;
    private CollapsingToolbarLayout bgStatusBarLayout;
    private ImageView bgStatusBarOnScroll;
    private DrawerLayout mDrawerLayout;
    private FloatingActionButton mFabUpload;
    private FrameLayout mGuideLayout;
    private MainTabExtend mainTabExtend;
    private MainViewModel mainViewModel;
    private PayPeriodGuide payPeriodGuide;
    private RewardCountDownView downloadRewardCountDownView;
    private ClipboardChecker clipboardChecker;
    private VipTokenUploader vipTokenUploader;
    /**
     * Created lazily and then reused, so removeCallbacks in hideTabs and showTabs can cancel a
     * pending instance by identity.
     */
    private Runnable mTabHideRunnable;
    private Runnable mTabShowRunnable;
    private SyneTorUpdateManager updateManager;
    /**
     * Starts at 0, so the first back press always falls outside the exit window, because the
     * current time is far beyond 3000 ms, and only shows the hint toast.
     */
    private long mExitTime = 0;
    /**
     * Queue of guide dialogs keyed by integer id. The callback registered in initDialogs shows an
     * entry, and the entry stays queued until removeDialog is called with its id.
     */
    protected final OrderDialogPage orderDialogPage = new OrderDialogPage(100);
    private ImageView ivHomeFileTopBg;
    /**
     * Makes sure initMainTasks runs only on the first window focus change of this instance.
     */
    private boolean isFirstInitTasks = true;
    /**
     * True unless openDrawer has just been called. onDrawerOpened reads it to tell a swipe-open
     * from a click-open, then resets it to true.
     */
    private final AtomicBoolean openDrawerByScroll = new AtomicBoolean(true);
    private IBottomBusinessGuideView mDownloadSceneView;
    private MainTransferHandler mTransferHandler;
    private ServiceConnection mDownloadConnection = null;
    private View mTabView;
    private LinkVerifyViewModel linkVerifyViewModel = null;
    private FileViewModel fileVm = null;
    private FileFragmentViewModel mainTabViewModel = null;
    private final PermanentToolBarActionHandler permanentToolBarActionHandler = new PermanentToolBarActionHandler();
    /**
     * Main-looper handler used for the 500 ms deferrals of intent navigation, clipboard checks and
     * the share resource entry.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ButtonClickCtrlUtil buttonClickCtrlUtil = new ButtonClickCtrlUtil();
    private SearchViewExtension searchView;
    /**
     * One-shot skip flag for setMainTabBg. initView sets it after applying the light style, so the
     * next call, normally from the first tab selection, does not re-apply the same style.
     */
    private boolean firstSetBg = false;
    /**
     * Last scroll offset of the home card tab, stored by onHomeTabScrolled and replayed when that
     * tab is selected again, so the status bar overlay matches the restored list position.
     */
    private int homeTabScrollDy = 0;
    private int downloadTabScrollDy = 0;
    /**
     * Refreshes resource data only when the ban-adult choice actually changed; a dismiss with no
     * change does nothing.
     */
    private DismissListener banAdultDialogListener = new DismissListener() {
        @Override
        public void onDismiss(boolean changed) {
            if (changed) {
                MainActivity.this.refreshResourceData();
            }
        }
    };
    /**
     * Tag of the visible tab fragment; it is also the tag that fragment is added under in the
     * fragment manager. It stays empty until the first switchTab, and it is saved in
     * onSaveInstanceState and read back in onCreate.
     */
    private String lastFragmentTag = "";
    /**
     * The visible tab fragment. It is set by switchTab, or by initTabs when a restored fragment is
     * found under lastFragmentTag, and stays null before that.
     */
    private BaseFragment currentFragment = null;

    @Override
    public void onShareTabScrollStateChange(int i) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Window features must be requested before any content is added to the window, which
            // is why this comes ahead of super.onCreate.
            requestWindowFeature(1);
            ActivityUtils.initStatusBar(this);
            // The saved tag is read before super.onCreate. initTabs can then find the fragment
            // restored under that tag and reuse it, instead of falling back to the home card tab.
            if (savedInstanceState != null) {
                this.lastFragmentTag = savedInstanceState.getString("lastFragmentTag", "");
                DebugLog.e(TAG, "onCreate restore lastFragmentTag : " + this.lastFragmentTag);
            }
            super.onCreate(savedInstanceState);
            WebParserManager.INSTANCE.setStartTime(0L);
            // If application initialisation has not finished, start-up is handed to Navigate and
            // this instance finishes without any further setup. Every early exit resets
            // LaunchMonitor first.
            if (!JaldevelApplication.getJaldevelApp().appHelper.getInitState().get()) {
                LaunchMonitor.INSTANCE.reset();
                startActivity(new Intent(this, Navigate.class));
                finish();
                return;
            }
            // Redirect to Target30UpdateActivity. The flag is written just below, so once any
            // MainActivity gets past this point, later launches never take this redirect.
            if (BaseApplication.launchCount == 1 && SaveFileUtils.isTarget30Upgrade() && !AppConfig.getInstance().getBoolean("target30_update_tag")) {
                LaunchMonitor.INSTANCE.reset();
                startActivity(new Intent(this, Target30UpdateActivity.class));
                finish();
                return;
            }
            AppConfig.getInstance().putBoolean("target30_update_tag", true);
            mIsAlreadyLaunched = true;
            // handleIntent must run before enterShareResource, because it sets actionIntent, which
            // enterShareResource checks.
            Intent intent = getIntent();
            if (intent != null) {
                handleIntent(intent);
            }
            // A missing login shows an error dialog and logs an event, but setup still continues
            // below.
            if (!AccountManager.AccountSession.isLogin()) {
                new ErrorDialogHelper().showErrorDialog(this, -6);
                DebugLog.i(TAG, "\u672a\u767b\u5f55\u8fdb\u5165\u9996\u9875\uff0c\u9000\u51fa\u91cd\u65b0\u767b\u5f55");
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("enter_main_activity_without_login");
            }
            // Must run before asyncProcess is posted, since the deferred launch tasks read
            // isFirstLaunchApp.
            recordUserLaunch();
            guideLayoutAnimate(this.mGuideLayout);
            PerformanceTracker.INSTANCE.addHandler(this.mTransferHandler);
            FirebaseInAppMessaging instance = FirebaseInAppMessaging.getInstance();
            instance.setAutomaticDataCollectionEnabled(true);
            instance.setMessagesSuppressed(false);
            // Opens the clicked in-app message's action URL in the web view activity; messages
            // without a URL are only logged.
            instance.addClickListener((message, action) -> {
                DebugLog.d("Installation", "messageClicked");
                if (!TextUtils.isEmpty(action.getActionUrl())) {
                    CommonWebViewActivity.startActivity(this, action.getActionUrl());
                }
            }, null);
            // Asynchronous token fetch. On failure an error marker is stored under the token key
            // instead of a token, so the next successful fetch never equals the stored value and
            // is reported.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    Exception exception = task.getException();
                    DebugLog.w(TAG, "Fetching FCM registration token failed", exception);
                    if (exception != null) {
                        AppConfig.getInstance().putString("fcm_token_key", "fcm_error_" + exception.getMessage());
                    } else {
                        AppConfig.getInstance().putString("fcm_token_key", "fcm_error_no_response");
                    }
                    return;
                }
                String result = task.getResult();
                DebugLog.d(TAG, "FCM registration Token: " + result);
                // The token is reported only when it differs from the stored one. For example, if
                // the stored value is the same token as last launch, nothing is sent; a new token
                // or a stored error marker triggers report.
                if (!result.equals(AppConfig.getInstance().getString("fcm_token_key", null))) {
                    new FcmTokenReporter(this).report(result);
                }
                AppConfig.getInstance().putString("fcm_token_key", result);
            });
            this.vipTokenUploader = new VipTokenUploader(getApplicationContext());
            // The activity is held through a WeakReference; onActivityResult forwards every result
            // to this manager.
            this.updateManager = new SyneTorUpdateManager(getApplicationContext(), new WeakReference<>(this));
            // Registers the dialog callback before delayRunnable or onResume add entries to
            // orderDialogPage.
            initDialogs();
            checkClipboard();
            enterShareResource();
            ShareResourceConfigPreloader.INSTANCE.preload();
            ShareResourceDataPreloader.INSTANCE.preload();
            RecordAdapterUtils.init(this);
            AdManager.INSTANCE.getMainEnterAd().loadAd(true);
            NetSearchActivity.Companion.init();
            setVideoPlayActivityNames(ShareResourceDetailVideoActivity.class.getName(), YoutubeVideoActivity.class.getName());
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    private void enterShareResource() {
        // Acts only when the intent carried the "action/resource" action; all other launches skip
        // the share resource entry.
        if (!"action/resource".equals(this.actionIntent)) {
            return;
        }
        // Opens resource detail 500 ms later, only if the feature switch allows it. A failure is
        // logged and reported as an event instead of being thrown.
        this.mHandler.postDelayed(() -> {
            String adSet = ConfigStore2.getInstance().getString("apps_flayer_ad_set");
            try {
                if (FeatureSwitch.isOpenResourceEnabled()) {
                    LibBusinessShareResourceContext.openResourcesDetail(this, "", adSet, 5, 12);
                }
            } catch (Exception e) {
                DebugLog.e(TAG, e.getMessage());
                StatisticsLogger.reportEvent("open_share_resources_main_error");
            }
        }, 500L);
    }

    private void initShareResources() {
        ShareResourcesInit.init();
    }

    private void delayRunnable() {
        // Deferred setup, posted from onAttachedToWindow: it inflates the upload button, starts
        // the VIP observers and the transfer work, and posts asyncProcess.
        Runnable runnable = () -> {
            DebugLog.w(TAG, "start delayRunnable");
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_coordinator_layout);
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fragment_container);
            // The upload button is inflated into the fragment container and starts hidden.
            // showFabUpload does nothing until this has run, so tab switches before then cannot
            // show it.
            LayoutInflater.from(this).inflate(R.layout.fab_upload_layout, frameLayout);
            this.mFabUpload = (FloatingActionButton) frameLayout.findViewById(R.id.fab_add);
            this.mFabUpload.setOnClickListener(view -> {
                // isFastClick ignores rapid repeated taps, so only one upload dialog opens per
                // burst.
                if (!this.buttonClickCtrlUtil.isFastClick()) {
                    clickUpload();
                }
            });
            showFabUpload(false);
            FloatViewShowManager.checkShow();
            VipManager.getVipInfoLiveData().observe(this, vipInfo -> {
                DebugLog.e(TAG, "VipInfoManager.getVipInfoLiveData.....");
                // Shows the grace-period guide on each VIP update that asks for it, reusing one
                // PayPeriodGuide instance.
                if (vipInfo != null && vipInfo.isShowGraceTips()) {
                    if (this.payPeriodGuide == null) {
                        this.payPeriodGuide = new PayPeriodGuide();
                    }
                    this.payPeriodGuide.show(this, coordinatorLayout);
                }
            });
            AdManager.INSTANCE.getAdSdk().init();
            TransferTaskHelper.resumeTasks();
            VipManager.INSTANCE.checkVipStatus(this);
            asyncProcess();
            updateUserInfo();
            CloudFileService.syncFileList(getApplicationContext(), null);
            // On each VIP info change, the retain guide (1700) and the open guide (1600) are
            // queued if DownloadGuideStrategy asks for them. Re-adding an id already queued is
            // left to orderDialogPage.
            new LiveDataMediator<>().observe(VipManager.getVipInfoLiveData(), null, vipInfo -> {
                if (new DownloadGuideStrategy().shouldShowRetainGuide()) {
                    this.orderDialogPage.addDialog(1700, 2, false);
                }
                if (new DownloadGuideStrategy().shouldShowOpenGuide()) {
                    this.orderDialogPage.addDialog(1600, 1, true);
                }
                return null;
            });
            registerLocalMediaMergeObserver();
            // Widens the drawer's swipe edge to 40 dp, the value of DEFAULT_DRAWER_EDGE_SIZE. At a
            // density of 3.0 this is 120 px.
            DrawerUtils.setEdgeSize(this.mDrawerLayout, DensityConverter.dpToPx(getBaseContext(), 40.0d));
            if (this.mainViewModel == null) {
                this.mainViewModel = ActivityExtensions.getViewModel(this, MainViewModel.class);
            }
            StatisticsLogger.reportShow("operation_top_image_show");
        };
        // Runs 500 ms after the window is attached, so this work starts after the first layout.
        this.mHandler.postDelayed(runnable, 500L);
    }

    private void observeClipBroad() {
        // Empty or null clipboard text is ignored. Text that LinkVerifyViewModel accepts as a
        // valid link clears both the system clipboard and the LiveData, so the same text is not
        // processed again.
        ClipboardContent.INSTANCE.asLiveData().observe(getLifecycleOwner(), text -> {
            if (TextUtils.isEmpty(text)) {
                return;
            }
            if (this.linkVerifyViewModel == null) {
                this.linkVerifyViewModel = ActivityExtensions.getViewModel(this, LinkVerifyViewModel.class);
            }
            if (this.linkVerifyViewModel.isValidLink(text)) {
                SpannableTextUtils.clearClipboard(getApplicationContext());
                ClipboardContent.INSTANCE.setValue(null);
            }
        });
    }

    private void initDialogs() {
        // Invoked by orderDialogPage for the entry it decides to show. It returns true for every
        // id, and each branch that shows UI removes its own entry when that UI finishes.
        this.orderDialogPage.register(this, dialog -> {
            switch (dialog.getId()) {
                case 1600:
                    // Id 1600: VIP guide, removed from the queue when the guide reports
                    // completion.
                    VipGuideHelper.showGuide(this, () -> {
                        this.orderDialogPage.removeDialog(dialog.getId());
                        return null;
                    });
                    return true;
                // Id 1700 is accepted without showing anything and without being removed here.
                case 1700:
                    return true;
                case 1900:
                    // Id 1900: user guide, removed on completion.
                    UserGuideHelper.showGuide(this, () -> {
                        this.orderDialogPage.removeDialog(dialog.getId());
                        return null;
                    });
                    return true;
                case 2100:
                    // Id 2100: the download reward countdown; showDownloadRewardCountDownView
                    // removes the entry itself.
                    showDownloadRewardCountDownView();
                    return true;
                case 2200:
                    // Id 2200: if the no-space scene does not show, the entry is removed at once.
                    // Otherwise it is removed when the receiver gets a result, which is delivered
                    // on the main thread through a weak activity reference.
                    if (!new NoSpaceSceneStrategyImpl().show(this,
                            new WeakRefResultReceiver<Activity>(this, MainThreadHandler.get()) {
                                @Override
                                protected void onResult(Activity activity, int resultCode, Bundle resultData) {
                                    orderDialogPage.removeDialog(dialog.getId());
                                }
                            })) {
                        this.orderDialogPage.removeDialog(dialog.getId());
                    }
                    return true;
                case 2400:
                    // Id 2400: group guide. Clicking its view selects the group tab, and finishing
                    // the guide removes the entry.
                    GroupGuideHelper.INSTANCE.showGuide(this, view -> this.mainTabExtend.setCurrentTab("TAB_GROUP"), () -> {
                        this.orderDialogPage.removeDialog(2400);
                        return null;
                    });
                    return true;
                default:
                    return true;
            }
        });
    }

    private void recordUserLaunch() {
        // Stored launch counter: 0 marks the first launch and is then written as 1. For example, a
        // stored 4 gives isFirstLaunchApp false and writes 5.
        int launchTimes = AppConfig.getInstance().getInt("user_launch_app_time", 0);
        isFirstLaunchApp = launchTimes == 0;
        AppConfig.getInstance().putInt("user_launch_app_time", launchTimes + 1);
        // The first-launch timestamp is written only while it is still 0, so it keeps the time of
        // the very first launch.
        if (AppConfig.getInstance().getLong("user_first_launch_app_time", 0L) == 0) {
            AppConfig.getInstance().putLong("user_first_launch_app_time", System.currentTimeMillis());
        }
    }

    public void setDrawerEnable(boolean enable) {
        // Lock mode 0 lets the user open the drawer; 1 keeps it closed against swipes.
        if (enable) {
            this.mDrawerLayout.setDrawerLockMode(0);
        } else {
            this.mDrawerLayout.setDrawerLockMode(1);
        }
    }

    private void bindService() {
        // A non-null connection means a bind is already in place, so repeated calls bind only
        // once.
        if (this.mDownloadConnection != null) {
            return;
        }
        this.mDownloadConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                DebugLog.d(TAG, "connected   DownloadGuardService");
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                DebugLog.d(TAG, "disconnected   DownloadGuardService");
            }
        };
        DebugLog.d(TAG, "\u4e0b\u8f7d\u670d\u52a1  bindService");
        // Flag 1 is BIND_AUTO_CREATE, so the guard service is created if it is not already
        // running.
        bindService(new Intent(this, JaldevelDownloadGuardService.class), this.mDownloadConnection, 1);
    }

    private void unBindService() {
        if (this.mDownloadConnection == null) {
            return;
        }
        // unbindService throws IllegalArgumentException when the connection is not registered;
        // that is logged, and the field is cleared anyway so a later bindService can bind again.
        try {
            DebugLog.d(TAG, "\u4e0b\u8f7d\u670d\u52a1  unBindService");
            unbindService(this.mDownloadConnection);
        } catch (IllegalArgumentException e) {
            DebugLog.e(TAG, e.getMessage());
        }
        this.mDownloadConnection = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_activity;
    }

    @Override
    protected boolean needSetStatusBar() {
        return false;
    }

    @Override
    protected void initView() {
        // The transfer handler is created here; onCreate registers it with PerformanceTracker, and
        // onDestroy removes it.
        this.mTransferHandler = new MainTransferHandler(this);
        this.mGuideLayout = (FrameLayout) findViewById(R.id.guide_layout);
        this.mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer fragment is added first, so the listener from initDrawer can later find it
        // through assignmentAboutMe.
        addDrawerFragment();
        initDrawer();
        this.mTabView = findViewById(R.id.main_tab_layout);
        // MainTabExtend wraps the tab layout. It has to exist before setMainTabListener and the
        // tab visibility checks below use it.
        this.mainTabExtend = new MainTabExtend(this.mTabView);
        AdLifecycleBinder.INSTANCE.bind(this);
        setMainTabListener();
        observeLinkData();
        observeClipBroad();
        this.ivHomeFileTopBg = (ImageView) findViewById(R.id.iv_home_file_top_bg);
        GlideImageLoader.getInstance().displayImage(TAB_TOP_PNG, this.ivHomeFileTopBg);
        this.bgStatusBarLayout = (CollapsingToolbarLayout) findViewById(R.id.bg_statusbar_collapsing_layout);
        this.bgStatusBarOnScroll = (ImageView) findViewById(R.id.ll_toolbar_on_scroll);
        this.bgStatusBar1 = (ImageView) findViewById(R.id.bg_status_bar1);
        this.bgStatusBar2 = (ImageView) findViewById(R.id.bg_status_bar2);
        ViewGroup.LayoutParams layoutParams = this.bgStatusBarOnScroll.getLayoutParams();
        // The scroll overlay covers the status bar plus the tab bar. For example, a 72 px status
        // bar and a 144 px tab dimension give a 216 px overlay.
        layoutParams.height = DisplayUtils.getStatusBarHeight(this) + getContext().getResources().getDimensionPixelOffset(R.dimen.tab_layout_height);
        this.bgStatusBarOnScroll.setLayoutParams(layoutParams);
        if (this.fileVm == null) {
            this.fileVm = ActivityExtensions.getViewModel(this, FileViewModel.class);
        }
        // Switches the file tab's top image between the remote picture and a plain background
        // colour whenever FileViewModel toggles it.
        this.fileVm.getShowTopBg().observe(getLifecycleOwner(), showTopBg -> {
            if (showTopBg) {
                GlideImageLoader.getInstance().displayImage(TAB_TOP_PNG, this.ivHomeFileTopBg);
            } else {
                this.ivHomeFileTopBg.setImageResource(R.color.main_scaffold_bg_color);
            }
        });
        if (SessionConfig.INSTANCE.getConfig().isVideoTabHidden()) {
            this.mainTabExtend.hideVideoTab();
        }
        if (!FeatureSwitch.isDownloadTabEnabled()) {
            this.mainTabExtend.hideDownloadTab();
        }
        // The group tab is hidden unless it is enabled and the download tab is disabled. For
        // example, with both enabled only the download tab stays visible.
        if (!FeatureSwitch.isGroupTabEnabled() || FeatureSwitch.isDownloadTabEnabled()) {
            this.mainTabExtend.hideGroupTab();
        }
        // firstSetBg is still false here, so the light style is applied now. Setting the flag
        // afterwards makes the next setMainTabBg call a no-op.
        setMainTabBg(false);
        this.firstSetBg = true;
        // The tab decisions above used the switch values as they were before this refresh.
        FeatureSwitch.refresh();
    }

    private void observeLinkData() {
        if (this.linkVerifyViewModel == null) {
            this.linkVerifyViewModel = ActivityExtensions.getViewModel(this, LinkVerifyViewModel.class);
        }
        // Every link kind the view model recognises shows a FloatTipView; its click opens the
        // matching handler and is logged with the link kind. A null video item is ignored.
        this.linkVerifyViewModel.getVideoItemData().observe(this, item -> {
            if (item == null) {
                return;
            }
            FloatTipView.show(this, R.drawable.float_resource, false, view -> {
                VideoResourceOpener.open(this, item);
                StatisticsLogger.reportClick("home_intercept_pasteboard_view_click", "video");
            });
            StatisticsLogger.reportShow("home_intercept_pasteboard_view_show", "video");
        });
        // Clicking the magnet tip starts a file info query. Its answer arrives through
        // getMagnetFilesData, which opens the file list at the root path "/".
        this.linkVerifyViewModel.getMagnetUrlData().observe(this, url -> FloatTipView.show(this, R.drawable.float_magnet, false, view -> {
            this.linkVerifyViewModel.queryMagnetFileInfo(this, url);
            StatisticsLogger.reportClick("home_intercept_pasteboard_view_click", "magnet");
        }));
        this.linkVerifyViewModel.getErrorResData().observe(this, errorRes -> {
            ToastUtils.showToast(errorRes);
            StatisticsLogger.reportShow("home_intercept_pasteboard_view_show", "magnet");
        });
        this.linkVerifyViewModel.getMagnetFilesData().observe(this,
                pair -> this.linkVerifyViewModel.openMagnetFileList(this, pair.getFirst(), pair.getSecond(), "/"));
        // The link type chosen by UrlChecker sets both the tip icon and the label used in the show
        // and click events.
        this.linkVerifyViewModel.getLinkUrlData().observe(this, url -> {
            String linkType = UrlChecker.getLinkType(url);
            FloatTipView.show(this, FloatTipView.getIconRes(linkType), true, view -> {
                UrlOpener.openUrl(this, "", url, true);
                StatisticsLogger.reportClick("home_intercept_pasteboard_view_click", linkType);
            });
            StatisticsLogger.reportShow("home_intercept_pasteboard_view_show", linkType);
        });
    }

    private void setMainTabListener() {
        if (this.mainViewModel == null) {
            this.mainViewModel = ActivityExtensions.getViewModel(this, MainViewModel.class);
        }
        // Every icon config update re-runs initTabs. The first tab selection therefore waits for
        // the icon config, and each reload re-applies the tab chosen from the intent or
        // lastFragmentTag.
        this.mainViewModel.getIconConfig().observe(this, iconConfig -> {
            this.mainTabExtend.setMainIconConfig(iconConfig);
            initTabs(getIntent());
        });
        this.mainViewModel.loadIconConfig();
        // Reselecting a tab: FILE lets HomeFileFragment react, HOME_CARD and VIDEO scroll back to
        // the top, and other tabs ignore it.
        this.mainTabExtend.setOnSameTabSelectListener(tab -> {
            if (tab == null) {
                return null;
            }
            LoggerKt.d("currentSelectTab:" + tab, "onSameTabClick");
            switch (tab) {
                case "TAB_FILE":
                    if (this.currentFragment != null && this.currentFragment instanceof HomeFileFragment) {
                        ((HomeFileFragment) this.currentFragment).onSameTabChoose();
                    }
                    break;
                case "TAB_HOME_CARD":
                    if (this.currentFragment instanceof HomeCardFragment) {
                        ((HomeCardFragment) this.currentFragment).scrollToTop();
                    }
                    break;
                case "TAB_VIDEO":
                    if (this.currentFragment instanceof HomeExploreFragment) {
                        ((HomeExploreFragment) this.currentFragment).scrollToTop();
                    }
                    break;
                default:
                    break;
            }
            return null;
        });
        this.mainTabExtend.setOnTabChangeListener(tab -> {
            LoggerKt.d("currentSelectTab:" + tab, "onTabSwitch");
            // switchTab runs first, so currentFragment already points at the new fragment when
            // onHomeTabScrolled decides which offset field to store.
            switchTab(tab);
            switch (tab) {
                case "TAB_HOME_CARD":
                    setMainTabBg(false);
                    showOrHideDownloadSceneView(true);
                    AdManager.INSTANCE.getHomeTabAd().loadAd(true);
                    showFabUpload(false);
                    this.ivHomeFileTopBg.setVisibility(View.GONE);
                    this.bgStatusBarLayout.setVisibility(View.VISIBLE);
                    // Replays the offset saved for this tab, so the status bar overlay alpha and
                    // translation match its scroll position again. The download tab does the same
                    // with its own field.
                    onHomeTabScrolled(this.homeTabScrollDy, 0);
                    break;
                case "TAB_DOWNLOAD":
                    setMainTabBg(false);
                    showOrHideDownloadSceneView(true);
                    showFabUpload(false);
                    this.ivHomeFileTopBg.setVisibility(View.GONE);
                    this.bgStatusBarLayout.setVisibility(View.VISIBLE);
                    onHomeTabScrolled(this.downloadTabScrollDy, 0);
                    break;
                case "TAB_FILE":
                    setMainTabBg(false);
                    showOrHideDownloadSceneView(true);
                    showFabUpload(true);
                    this.ivHomeFileTopBg.setVisibility(View.VISIBLE);
                    this.bgStatusBarLayout.setVisibility(View.GONE);
                    break;
                case "TAB_TIMELINE":
                    setMainTabBg(false);
                    showOrHideDownloadSceneView(true);
                    AdManager.INSTANCE.getTimelineTabAd().loadAd(true);
                    showFabUpload(false);
                    this.ivHomeFileTopBg.setVisibility(View.GONE);
                    this.bgStatusBarLayout.setVisibility(View.GONE);
                    break;
                case "TAB_VIDEO":
                    // Clearing the skip flag guarantees that the dark video style is applied, even
                    // if this is the first selection after initView.
                    this.firstSetBg = false;
                    setMainTabBg(true);
                    showOrHideDownloadSceneView(false);
                    showFabUpload(false);
                    this.ivHomeFileTopBg.setVisibility(View.GONE);
                    this.bgStatusBarLayout.setVisibility(View.GONE);
                    break;
                case "TAB_GROUP":
                    setMainTabBg(false);
                    showOrHideDownloadSceneView(true);
                    showFabUpload(false);
                    this.ivHomeFileTopBg.setVisibility(View.GONE);
                    this.bgStatusBarLayout.setVisibility(View.GONE);
                    break;
                case "TAB_SHARE": {
                    setMainTabBg(false);
                    showOrHideDownloadSceneView(true);
                    showFabUpload(false);
                    // Selecting the share tab dismisses an open search entry dialog, if there is
                    // one.
                    DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("NetSearchEntryFragment");
                    if (dialogFragment != null) {
                        dialogFragment.dismissAllowingStateLoss();
                    }
                    this.ivHomeFileTopBg.setVisibility(View.GONE);
                    this.bgStatusBarLayout.setVisibility(View.GONE);
                    break;
                }
                default:
                    break;
            }
            return null;
        });
    }

    private void setMainTabBg(boolean videoTab) {
        // Three outcomes: consume the one-shot skip, apply the dark video style to the status bar,
        // tab bar and coordinator, or restore the light style with a transparent coordinator
        // background.
        if (this.firstSetBg) {
            this.firstSetBg = false;
        } else if (videoTab) {
            ActivityUtils.setDarkStatusBar(this);
            this.mTabView.setBackgroundColor(getResources().getColor(R.color.activity_main_tab_video_bg));
            findViewById(R.id.main_coordinator_layout).setBackgroundResource(R.color.activity_main_tab_video_bg);
        } else {
            ActivityUtils.setLightStatusBar(this);
            this.mTabView.setBackgroundResource(R.drawable.address_bar_background);
            findViewById(R.id.main_coordinator_layout).setBackgroundColor(0);
        }
    }

    private void showFabUpload(boolean show) {
        FloatingActionButton floatingActionButton = this.mFabUpload;
        if (floatingActionButton != null) {
            // Visibility 0 is VISIBLE and 8 is GONE.
            floatingActionButton.setVisibility(show ? 0 : 8);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attachment of the window posts the deferred setup in delayRunnable.
        delayRunnable();
    }

    @Override
    protected void onRestart() {
        try {
            super.onRestart();
            // After returning from another activity, the background and tab UI are re-applied for
            // the tab recorded in FileFragmentViewModel, which switchTab keeps current.
            if (this.mainTabViewModel != null) {
                String tab = (String) this.mainTabViewModel.getCurrentTab().getValue();
                if (tab != null) {
                    setMainTabBg(tab.equals("TAB_VIDEO"));
                    MainTabExtend mainTabExtend = this.mainTabExtend;
                    if (mainTabExtend != null) {
                        mainTabExtend.refreshTabUI(tab);
                    }
                }
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // VIP state and the VIP token are pushed on every resume, so ads and the server follow
            // VIP changes made on other screens.
            AdManager.INSTANCE.updateVipState(getApplicationContext(), VipManager.isVip());
            this.vipTokenUploader.upload();
            ResumeTaskHelper.onResume(this);
            ActivationStatistics.report(this);
            // Queues the reward countdown (2100) only when the reward ad can show and no countdown
            // view is on screen. notifyChanged then lets orderDialogPage pick an entry to show.
            if (isShouldShowDownloadRewardCountDownView()) {
                this.orderDialogPage.addDialog(2100, 2, false);
            }
            this.orderDialogPage.notifyChanged();
            // The pending flag is cleared before the feature check, so one pending request leads
            // to at most one dialog, and to none when the feature is off.
            if (BanAdultChoiceDialog.Companion.getPendingShowFlag() == 1) {
                BanAdultChoiceDialog.Companion.clearPendingShowFlag();
                if (FeatureSwitch.isBanAdultDialogEnabled()) {
                    BanAdultChoiceDialog.Companion.show(this, false, this.banAdultDialogListener);
                }
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    private boolean isShouldShowDownloadRewardCountDownView() {
        if (this.downloadRewardCountDownView == null) {
            this.downloadRewardCountDownView = new RewardCountDownView(new WeakReference<>(this));
        }
        // A null content view means no countdown is on screen. The view object is created lazily
        // here so the same instance is reused later by showDownloadRewardCountDownView.
        return AdManager.INSTANCE.getDownloadRewardAd().canShow() && this.downloadRewardCountDownView.getContentView() == null;
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            String action = intent.getAction();
            // A logout intent sends the user to login and finishes this screen before any extras
            // are read.
            if (ACTION_LOGOUT.equals(action)) {
                LaunchMonitor.INSTANCE.reset();
                LoginNavigator.startLogin(this, true, 0);
                finish();
                return;
            }
            Bundle extras = intent.getExtras();
            // Intents without extras stop here, so no tab, action or forward handling happens for
            // them.
            if (extras == null || extras.size() == 0) {
                return;
            }
            String pushFrom = extras.getString("push_from");
            // Push clicks are reported only for the server-push and local-push markers.
            if (TextUtils.equals(pushFrom, "teraboxServerPush") || TextUtils.equals(pushFrom, "from_local_push")) {
                LocalPushHandler.reportPushClick(intent);
            }
            String jumpLink = extras.getString("jumplink");
            // "jumplink" takes priority; "url" is used only when jumplink is missing or empty.
            if (TextUtils.isEmpty(jumpLink)) {
                jumpLink = extras.getString("url");
            }
            if (intent.hasExtra("notification_id")) {
                // The notification is cancelled when the intent carries a "notification_id" extra;
                // -1 is used if that id cannot be read as an int.
                int notificationId = extras.getInt("notification_id", -1);
                NotificationManagerCompat.from(this).cancel(notificationId);
            }
            if (!TextUtils.isEmpty(jumpLink)) {
                LaunchMonitor.INSTANCE.reset();
                String finalUrl = jumpLink;
                // Opens the link 500 ms later. Router URLs go to RouterNavigator and all others to
                // the web view activity, and errors are only logged.
                this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (RouterUtils.isRouterUrl(finalUrl)) {
                                new RouterNavigator(MainActivity.this).navigate(finalUrl, "teraboxServerPush");
                                StatisticsLogger.reportEvent("push_open_page_success");
                            } else {
                                CommonWebViewActivity.startActivity(MainActivity.this, finalUrl);
                            }
                        } catch (Throwable e) {
                            DebugLog.e(TAG, "main router error : " + e.getMessage(), e);
                        }
                    }
                }, 500L);
            }
            String tabTag = extras.getString("TAB_TAG");
            logAction(pushFrom, tabTag, extras.getString("permanent_tool_bar_action"));
            if (tabTag != null) {
                // setIntent makes this intent the current one, so the initTabs call triggered
                // later by the icon config observer also selects this tab.
                setIntent(intent);
                initTabs(intent);
            }
            // The action string is read from the standard extra-intent key as a plain string. It
            // is stored in actionIntent, which enterShareResource reads afterwards.
            this.actionIntent = extras.getString("android.intent.extra.INTENT");
            String actionParams = extras.getString("action_params");
            DebugLog.d(TAG, "actionIntent " + this.actionIntent);
            if (!TextUtils.isEmpty(this.actionIntent)) {
                handleAction(this.actionIntent, actionParams);
            }
            String localPushAction = extras.getString("key_local_push_action");
            DebugLog.d(TAG, "localPushAction" + localPushAction);
            // A local push action goes through the same dispatcher, with no parameters.
            if (!TextUtils.isEmpty(localPushAction)) {
                handleAction(localPushAction, null);
            }
            // The invalid-session dialog needs both the from-notification flag and the matching
            // intent action.
            if (intent.getBooleanExtra("extra_is_from_notification", false) && "com.jaldevel.drive.util.ACTION_SHOW_INVALID_DIALOG".equals(action)) {
                new ErrorDialogHelper().showErrorDialog(this, -6);
            }
            boolean needForward = intent.getBooleanExtra(EXTRA_NEED_FORWARD_ACTIVITY, false);
            // The flag is removed before acting on it, so handling this intent object a second
            // time does not forward again.
            intent.removeExtra(EXTRA_NEED_FORWARD_ACTIVITY);
            if (needForward) {
                // The copy is taken from getIntent(). That is this intent when setIntent ran above
                // or when this is the launch intent; its target class is then replaced with the
                // class resolved by getLaunchClass.
                Intent forwardIntent = new Intent(getIntent());
                Class launchClass = getLaunchClass(intent);
                if (launchClass != null) {
                    forwardIntent.setClass(this, launchClass);
                    StringBuilder sb = new StringBuilder();
                    sb.append("intent:");
                    sb.append(forwardIntent.getExtras() != null ? forwardIntent.getExtras().toString() : null);
                    DebugLog.d(TAG, sb.toString());
                    try {
                        startActivity(forwardIntent);
                        LaunchMonitor.INSTANCE.reset();
                    } catch (Exception e) {
                        DebugLog.e(TAG, e.getMessage(), e);
                    }
                }
            }
            if (intent.getBooleanExtra("extra_from_push_system_notify", false)) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("push_system_notify_click_time");
            }
        } catch (Throwable e) {
            DebugLog.e(TAG, "main handleIntent error : " + e.getMessage(), e);
        }
    }

    private void logAction(String from, String tabTag, String toolBarAction) {
        // Only keep-active notification launches are logged. Tab checks come before toolbar
        // actions, so for example TAB_FILE together with "clean" logs an upload launch and does
        // not run the clean action.
        if ("Keep_Active_Notification".equals(from)) {
            if ("TAB_FILE".equals(tabTag)) {
                StatisticsLogger.reportNotificationEvent("keep_active_notification_launcher_home_from_upload");
                BaseTracker.track("keep_active_notification_launcher_home_from_upload");
            } else if ("TAB_SHARE".equals(tabTag)) {
                StatisticsLogger.reportNotificationEvent("keep_active_notification_launcher_home_from_share");
                BaseTracker.track("keep_active_notification_launcher_home_from_share");
            } else if ("clean".equals(toolBarAction)) {
                StatisticsLogger.reportNotificationEvent("keep_active_notification_launcher_home_from_clean");
                BaseTracker.track("keep_active_notification_launcher_home_from_clean");
                handleAction(toolBarAction, null);
            } else if ("bonus/center".equals(toolBarAction)) {
                StatisticsLogger.reportNotificationEvent("keep_active_notification_launcher_home_from_bonus_center");
                BaseTracker.track("keep_active_notification_launcher_home_from_bonus_center");
                handleAction(toolBarAction, null);
            } else if ("resources/search".equals(toolBarAction)) {
                StatisticsLogger.reportNotificationEvent("keep_active_notification_launcher_home_from_search");
                BaseTracker.track("keep_active_notification_launcher_home_from_search");
                handleAction(toolBarAction, null);
            } else if ("action/setting".equals(toolBarAction)) {
                StatisticsLogger.reportNotificationEvent("keep_active_notification_close");
                BaseTracker.track("keep_active_notification_close");
                handleAction(toolBarAction, null);
            } else if ("TAB_GROUP".equals(tabTag)) {
                StatisticsLogger.reportNotificationEvent("keep_active_notification_launcher_home_from_hive");
                BaseTracker.track("keep_active_notification_launcher_home_from_hive");
            } else if ("TAB_DOWNLOAD".equals(tabTag)) {
                StatisticsLogger.reportNotificationEvent("keep_active_notification_launcher_home_from_download");
                BaseTracker.track("keep_active_notification_launcher_home_from_download");
            } else {
                StatisticsLogger.reportNotificationEvent("keep_active_notification_launcher_home");
                BaseTracker.track("keep_active_notification_launcher_home");
            }
        }
    }

    private Class getLaunchClass(Intent intent) {
        // Reads and removes the class name. Empty names and names that cannot be loaded return
        // null, and handleIntent then skips forwarding.
        String className = "";
        try {
            className = intent.getStringExtra(EXTRA_FORWARD_ACTIVITY_NAME);
            intent.removeExtra(EXTRA_FORWARD_ACTIVITY_NAME);
            DebugLog.d(TAG, "start " + className);
            if (TextUtils.isEmpty(className)) {
                return null;
            }
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            DebugLog.w(TAG, className + " not found");
            return null;
        }
    }

    /**
     * Opens MainActivity on the given tab and marks the intent so that handleIntent then opens cls
     * on top. The caller's intent is reused when it is given, so its extras travel along to cls.
     */
    public static void startActivity(Intent intent, Activity activity, Class cls, String tab) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("TAB_TAG", tab);
        intent.putExtra(EXTRA_FORWARD_ACTIVITY_NAME, cls.getName());
        intent.putExtra(EXTRA_NEED_FORWARD_ACTIVITY, true);
        intent.setClass(activity, MainActivity.class);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            DebugLog.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);
            DebugLog.d(TAG, "onNewIntent");
            handleIntent(intent);
            checkClipboard();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    private void checkClipboard() {
        // The clipboard check runs 500 ms later on the main handler.
        this.mHandler.postDelayed(() -> new ClipboardLinkChecker().check(this), 500L);
    }

    private void parseAfDpLink(Uri uri) {
        DeepLinkParser launcher = new CommonDeepLinkParser();
        if (TextUtils.equals(uri.getHost(), "share_detail")) {
            launcher = new ShareDetailDeepLinkParser();
        }
        Intent intent = launcher.parse(this, uri);
        if (intent != null) {
            SpannableTextUtils.clearClipboard(this);
            startActivity(intent);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            super.onWindowFocusChanged(hasFocus);
            // LaunchMonitor is told only when focus is gained. The one-time tasks run on the first
            // focus change either way.
            if (hasFocus) {
                LaunchMonitor.INSTANCE.onWindowFocused(this);
            }
            if (this.isFirstInitTasks) {
                initMainTasks();
                this.isFirstInitTasks = false;
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    private void initMainTasks() {
        // Image loader, dialog manager and local media sync are started on the first focus change,
        // not in onCreate.
        ImageLoader.getInstance().init(this);
        DialogManager2.init();
        LocalMediaSyncHelper.start(this, null);
    }

    @Override
    protected void onDestroy() {
        try {
            DebugLog.d(TAG, "on destory");
            // Clears the static launched flag, unregisters the transfer handler, unbinds the guard
            // service and releases the countdown view and clipboard checker before the base class
            // tears down.
            mIsAlreadyLaunched = false;
            PerformanceTracker.INSTANCE.removeHandler(this.mTransferHandler);
            unBindService();
            RewardCountDownView rewardCountDownView = this.downloadRewardCountDownView;
            if (rewardCountDownView != null) {
                rewardCountDownView.destroy();
            }
            if (this.clipboardChecker != null) {
                this.clipboardChecker.unregister();
            }
            super.onDestroy();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Key code 4 is the back key and action 0 is key-down. The drawer closes first, then the
        // current fragment may consume the press, and otherwise back() runs. Back key-down is
        // always consumed here.
        if (4 == keyEvent.getKeyCode() && keyEvent.getAction() == 0) {
            DrawerLayout drawerLayout = this.mDrawerLayout;
            if (drawerLayout != null && drawerLayout.isDrawerOpen(3)) {
                this.mDrawerLayout.closeDrawer(3);
                return true;
            }
            BaseFragment baseFragment = this.currentFragment;
            if (baseFragment != null && baseFragment.onBackKeyPressed()) {
                return true;
            }
            back();
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    public void back() {
        AdController adController = AdManager.INSTANCE.getBackExitAd();
        StatisticsLogger.reportClick("click_main_pager_back_button", "" + adController.isEnabled());
        // Without a ready back-exit ad, a double press exits. For example, a press at t=0 shows
        // the toast and stores t, and a press at t+2000 ms moves the task to the back; a second
        // press at t+3500 ms only shows the toast again.
        if (!adController.isEnabled() || !adController.isAdReady(true)) {
            if (System.currentTimeMillis() - this.mExitTime > EXIT_TIMEOUT) {
                ToastUtils.showToast(R.string.press_again_back);
                this.mExitTime = System.currentTimeMillis();
                return;
            }
            BackupHelper.onAppExit();
            moveTaskToBack(true);
            ToastUtils.hide();
            return;
        }
        // With a ready ad, a native ad dialog is shown. One callback reloads the ad for the next
        // time, and the confirm callback exits the same way as the double press does.
        new NativeAdDialog().show(this, adController, DialogFragmentBuilder.Theme.BOTTOM, () -> {
            adController.loadAd(true);
            return null;
        }, () -> {
            BackupHelper.onAppExit();
            moveTaskToBack(true);
            ToastUtils.hide();
            StatisticsLogger.reportEvent("click_exit_app_dialog_copnfirm");
            return null;
        });
        StatisticsLogger.reportShow("show_ad_app_exit");
    }

    public void hideTabs() {
        hideTabs(0L);
    }

    /**
     * Any pending show or hide is cancelled before posting, so the latest call wins. For example,
     * hideTabs(300) followed by showTabs() within 300 ms leaves the tab bar visible.
     */
    public void hideTabs(long delay) {
        if (this.mTabHideRunnable == null) {
            this.mTabHideRunnable = new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.mTabView.setVisibility(8);
                }
            };
        }
        this.mTabView.removeCallbacks(this.mTabShowRunnable);
        this.mTabView.removeCallbacks(this.mTabHideRunnable);
        this.mTabView.postDelayed(this.mTabHideRunnable, delay);
    }

    public void showTabs() {
        showTabs(0L);
    }

    /**
     * Mirror of hideTabs; it also cancels both pending runnables before posting.
     */
    public void showTabs(long delay) {
        if (this.mTabShowRunnable == null) {
            this.mTabShowRunnable = new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.mTabView.setVisibility(0);
                }
            };
        }
        this.mTabView.removeCallbacks(this.mTabShowRunnable);
        this.mTabView.removeCallbacks(this.mTabHideRunnable);
        this.mTabView.postDelayed(this.mTabShowRunnable, delay);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        try {
            super.onSaveInstanceState(bundle);
            // The tag is saved only when it is non-empty; onCreate reads it back with an empty
            // default.
            if (!TextUtils.isEmpty(this.lastFragmentTag)) {
                DebugLog.d(TAG, "onSaveInstanceState save lastFragmentTag : " + this.lastFragmentTag);
                bundle.putString("lastFragmentTag", this.lastFragmentTag);
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        try {
            super.onRestoreInstanceState(bundle);
        } catch (Exception e) {
            // failures while restoring state are ignored
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    private void showOrHideDownloadSceneView(boolean show) {
        // Returns early while no scene view is set. Otherwise the fragment is told the view counts
        // as shown only if it is both requested and attached to the window.
        if (this.mDownloadSceneView == null) {
            return;
        }
        ViewVisibilityUtils.setVisible(this.mDownloadSceneView, show);
        BaseFragment baseFragment = this.currentFragment;
        if (baseFragment instanceof ICheckViewShow) {
            ((ICheckViewShow) baseFragment).checkViewShow(this.mDownloadSceneView.isAttachedToWindow() && show);
        }
    }

    public void goToFolder(String path) {
        DebugLog.w(TAG, "goToFolder  path:" + path);
        // Reopens this activity with the file tab tag; handleIntent then selects the file tab
        // through initTabs.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(603979776);
        intent.putExtra("TAB_TAG", "TAB_FILE");
        startActivity(intent);
    }

    private void clickUpload() {
        Bundle bundle = new Bundle();
        // Creating a folder is offered only on the file tab. There, when the visible file list is
        // not at its root, the current folder is passed as the target for the new folder.
        boolean equals = TextUtils.equals(this.lastFragmentTag, "TAB_FILE");
        bundle.putBoolean("extra_support_create_folder", equals);
        bundle.putBoolean("extra_support_offline_download", true);
        if (!equals || this.currentFragment == null) {
            if (TextUtils.equals(this.lastFragmentTag, "TAB_HOME_CARD")) {
                StatisticsLogger.reportShow("upload_dialog_from_home_tab");
            }
        } else {
            Fragment findFragmentByTag = this.currentFragment.getChildFragmentManager().findFragmentByTag("HomeFileVPSwitchFragment");
            if (findFragmentByTag instanceof HomeFileVPSwitchFragment) {
                NewBaseFileFragment jaldevelFileFragment = ((HomeFileVPSwitchFragment) findFragmentByTag).getJaldevelFileFragment();
                if (!jaldevelFileFragment.isRootDir()) {
                    bundle.putParcelable("create_folder_path", jaldevelFileFragment.getCurrentFile());
                }
            }
            StatisticsLogger.reportShow("upload_dialog_from_file_tab");
        }
        // The dialog fragment is not shown on an activity that is finishing or already destroyed.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        UploadFileDialogFragment.newInstance(bundle, null).show(getSupportFragmentManager(), "UploadFileDialogFragment");
    }

    private void initDrawer() {
        this.mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                if (MainActivity.this.aboutMeFragment != null) {
                    MainActivity.this.aboutMeFragment.onDrawerClosed();
                }
            }

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                // The first opening of the drawer records that the drawer guide has been seen.
                AppConfig.getInstance().putBoolean("key_once_drawer_guide_appeared", true);
                MainActivity.this.assignmentAboutMe();
                if (MainActivity.this.aboutMeFragment != null) {
                    MainActivity.this.aboutMeFragment.onDrawerOpened();
                }
                // A click-open set the flag to false in openDrawer. It is reported as a click and
                // reset, so the next open counts as a swipe unless openDrawer runs again.
                if (MainActivity.this.openDrawerByScroll.get()) {
                    StatisticsLogger.reportShow("enter_user_center_by_scroll_home");
                } else {
                    StatisticsLogger.reportShow("enter_user_center_by_click_head_img");
                    MainActivity.this.openDrawerByScroll.set(true);
                }
                StatisticsLogger.reportShow("enter_user_center_appear");
            }
        });
    }

    private void assignmentAboutMe() {
        // After recreation the fragment manager restores the drawer fragment while the field is
        // still null, so the field is filled by looking up the tag.
        if (this.aboutMeFragment == null) {
            Fragment findFragmentByTag = getSupportFragmentManager().findFragmentByTag(ABOUT_ME_TAG);
            if (findFragmentByTag instanceof AboutMeFragment) {
                this.aboutMeFragment = (AboutMeFragment) findFragmentByTag;
            }
        }
    }

    private void addDrawerFragment() {
        // Adds the drawer fragment only if none exists under ABOUT_ME_TAG, which avoids a second
        // copy after state restoration.
        if (getSupportFragmentManager().findFragmentByTag(ABOUT_ME_TAG) == null) {
            if (this.aboutMeFragment == null) {
                this.aboutMeFragment = new AboutMeFragment();
            }
            FragmentUtils.addFragment(this, this.aboutMeFragment, R.id.drawer_fragment_container, ABOUT_ME_TAG);
        }
    }

    public void openDrawer() {
        // The flag is cleared before the drawer opens, so onDrawerOpened reports the opening as a
        // click.
        this.openDrawerByScroll.set(false);
        this.mDrawerLayout.openDrawer(3);
        StatisticsLogger.reportEvent("user_center_page_show");
    }

    public boolean isDrawerOpen() {
        DrawerLayout drawerLayout = this.mDrawerLayout;
        return drawerLayout != null && drawerLayout.isDrawerOpen(3);
    }

    public void closeDrawer(boolean animate) {
        // Gravity 3 is the left edge, the same edge used by openDrawer and by the back key check.
        this.mDrawerLayout.closeDrawer(3, animate);
    }

    private void registerLocalMediaMergeObserver() {
        getLifecycle().addObserver(new LocalMediaMergeObserver());
    }

    public static void switchAction(Context context, String tab, String action) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("TAB_TAG", tab);
        intent.putExtra("android.intent.extra.INTENT", action);
        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void switchAction(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MainActivity.class);
        // Copies the caller's bundle as the extras, so handleIntent sees any TAB_TAG, action or
        // push keys it contains.
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void initTabs(Intent intent) {
        // Tab priority: an intent TAB_TAG beats lastFragmentTag, which beats TAB_HOME_CARD. For
        // example, a restored "TAB_FILE" with no intent tab selects the file tab and reuses its
        // restored fragment.
        String tab;
        if (!TextUtils.isEmpty(this.lastFragmentTag)) {
            tab = this.lastFragmentTag;
            Fragment fragment = FragmentUtils.findFragment(this, tab);
            if (fragment instanceof BaseFragment) {
                this.currentFragment = (BaseFragment) fragment;
            }
        } else {
            tab = "TAB_HOME_CARD";
        }
        if (intent != null && intent.hasExtra("TAB_TAG")) {
            tab = intent.getStringExtra("TAB_TAG");
            // An explicit tab request dismisses an open upload dialog. A dismiss that fails after
            // state loss is only logged.
            if (this.currentFragment != null) {
                Fragment findFragmentByTag = getSupportFragmentManager().findFragmentByTag("UploadFileDialogFragment");
                if (findFragmentByTag instanceof UploadFileDialogFragment) {
                    UploadFileDialogFragment uploadFileDialogFragment = (UploadFileDialogFragment) findFragmentByTag;
                    try {
                        uploadFileDialogFragment.dismissAllowingStateLoss();
                    } catch (IllegalStateException e) {
                        DebugLog.e(TAG, "uploadFragment dismiss exception", e);
                    }
                }
            }
        }
        MainTabExtend mainTabExtend = this.mainTabExtend;
        if (mainTabExtend != null) {
            // The tab is applied only when MainTabExtend exists, that is, after initView.
            mainTabExtend.setCurrentTab(tab);
        }
    }

    private void switchTab(String tab) {
        Fragment fragment = FragmentUtils.findFragment(this, tab);
        Fragment lastFragment = FragmentUtils.findFragment(this, this.lastFragmentTag);
        this.orderDialogPage.notifyChanged();
        // Reselecting the current tab only makes the fragment container visible again if it was
        // hidden, and seeds the view model when it has no tab yet; no transaction is made.
        if (TextUtils.equals(this.lastFragmentTag, tab)) {
            View findViewById = findViewById(R.id.fragment_container);
            if (findViewById != null && findViewById.getVisibility() != 0) {
                findViewById.setVisibility(View.VISIBLE);
                if (this.mainTabViewModel == null) {
                    this.mainTabViewModel = ActivityExtensions.getViewModel(this, FileFragmentViewModel.class);
                }
                if (TextUtils.isEmpty((CharSequence) this.mainTabViewModel.getCurrentTab().getValue())) {
                    this.mainTabViewModel.setCurrentTab(tab);
                }
            }
            return;
        }
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        // The previous fragment is hidden, not removed, so its state and scroll position survive
        // the switch.
        if (lastFragment != null && lastFragment.isAdded()) {
            beginTransaction.hide(lastFragment);
        }
        if (fragment == null) {
            fragment = createFragment(tab);
        }
        if (fragment.isAdded()) {
            beginTransaction.show(fragment);
        } else {
            // Added under the tab string as its tag, which is how FragmentUtils.findFragment and
            // lastFragmentTag locate it later.
            beginTransaction.add(R.id.fragment_container, fragment, tab);
        }
        findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
        // Committing now makes the fragment present before currentFragment is reassigned. The
        // state-loss variant lets a switch happen even after onSaveInstanceState.
        beginTransaction.commitNowAllowingStateLoss();
        this.currentFragment = (BaseFragment) fragment;
        this.lastFragmentTag = tab;
        if (this.mainTabViewModel == null) {
            this.mainTabViewModel = ActivityExtensions.getViewModel(this, FileFragmentViewModel.class);
        }
        // Publishing the tab here is what lets onRestart re-apply the matching background.
        this.mainTabViewModel.setCurrentTab(tab);
    }

    private Fragment createFragment(String tab) {
        int index;
        // Maps the tag to an index, then to a fragment. For example, "TAB_VIDEO" gives 4 and a
        // HomeExploreFragment; "TAB_HOME_CARD" and any unknown tag give -1 and a HomeCardFragment.
        switch (tab) {
            case "TAB_DOWNLOAD":
                index = 3;
                break;
            case "TAB_FILE":
                index = 0;
                break;
            case "TAB_TIMELINE":
                index = 1;
                break;
            case "TAB_GROUP":
                index = 2;
                break;
            case "TAB_SHARE":
                index = 5;
                break;
            case "TAB_VIDEO":
                index = 4;
                break;
            default:
                index = -1;
                break;
        }
        return index != 0 ? index != 1 ? index != 2 ? index != 3 ? index != 4 ? index != 5 ? new HomeCardFragment() : new HomeShareFragment() : new HomeExploreFragment() : new HomeDownloadFragment() : new HomeGroupFragment() : new TimelineFragment() : createHomeFileFragment();
    }

    private HomeFileFragment createHomeFileFragment() {
        HomeFileFragment homeFileFragment = new HomeFileFragment();
        // Entering edit mode shows the upload button, and any change to the selected count hides
        // it again.
        homeFileFragment.setFileModeListener(new IEditModeListener() {
            @Override
            public void onEnterEditMode() {
                MainActivity.this.showFabUpload(true);
            }

            @Override
            public void onSelectedCountChanged(int count) {
                MainActivity.this.showFabUpload(false);
            }
        });
        return homeFileFragment;
    }

    private void showDownloadRewardCountDownView() {
        if (this.downloadRewardCountDownView == null) {
            this.downloadRewardCountDownView = new RewardCountDownView(new WeakReference<>(this));
        }
        // The countdown view is added to the guide layout. Closing it removes the view and entry
        // 2100, and the second callback opens the VIP page before removing the entry.
        if (AdManager.INSTANCE.getDownloadRewardAd().canShow() && this.downloadRewardCountDownView.getContentView() == null) {
            View countDownView = this.downloadRewardCountDownView.createView(() -> {
                View contentView = this.downloadRewardCountDownView.getContentView();
                if (contentView != null) {
                    this.mGuideLayout.removeView(contentView);
                }
                this.orderDialogPage.removeDialog(2100);
                return null;
            }, () -> {
                startActivity(VipWebActivity.Companion.buildIntent(this, 12));
                this.orderDialogPage.removeDialog(2100);
                return null;
            });
            // If createView returns nothing, the entry stays queued until another removal.
            if (countDownView != null) {
                this.mGuideLayout.addView(countDownView);
                StatisticsLogger.reportShow("show_download_speed_up_view");
            }
            return;
        }
        // When the countdown cannot show, entry 2100 is removed at once so orderDialogPage can
        // move on.
        this.orderDialogPage.removeDialog(2100);
    }

    private void guideLayoutAnimate(ViewGroup viewGroup) {
        try {
            // The guide layout is made visible and given a 500 ms fade-in and fade-out transition
            // for views added to or removed from it, such as the countdown view. Errors are only
            // logged.
            ObjectAnimator ofFloat = ObjectAnimator.ofFloat(viewGroup, "alpha", 0.0f, 1.0f);
            ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(viewGroup, "alpha", 1.0f, 0.0f);
            viewGroup.setVisibility(0);
            LayoutTransition layoutTransition = new LayoutTransition();
            layoutTransition.setDuration(500L);
            layoutTransition.setAnimator(0, ofFloat);
            layoutTransition.setAnimator(1, ofFloat2);
            layoutTransition.enableTransitionType(1);
            layoutTransition.setStartDelay(1, 0L);
            viewGroup.setLayoutTransition(layoutTransition);
        } catch (Exception e) {
            DebugLog.e(TAG, e.getMessage(), e);
        }
    }

    public static boolean hasAlreadyLaunched() {
        return mIsAlreadyLaunched;
    }

    private void updateUserInfo() {
        IAccount account = ServiceLocator.getService(getApplicationContext(), IAccount.class);
        if (account != null) {
            // Each user info result, whatever its content, pushes the current account key to
            // AdManager.
            account.getUserInfo().observe(this, new Observer<Result<UserInfoBean>>() {
                @Override
                public void onChanged(Result<UserInfoBean> result) {
                    AdManager.INSTANCE.updateUser(MainActivity.this, AccountManager.AccountSession.getUk());
                }
            });
        }
    }

    private void updateBindDialogShowTimes() {
        AppConfig appConfig = AppConfig.getInstance();
        int showTimes = appConfig.getInt("key_bind_email_show_times", 1);
        appConfig.putLong("key_bind_email_time", System.currentTimeMillis());
        appConfig.putInt("key_bind_email_show_times", showTimes + 1);
    }

    private void asyncProcess() {
        // Runs 1000 ms after delayRunnable, itself 500 ms after window attachment, so about 1.5 s
        // after the window appears.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            private Unit runLaunchTasks() {
                // Fetches the deep link with the first-boot flag, then clears that flag for the
                // rest of the process.
                MetaDeepLinkManager.INSTANCE.fetchDeepLink(MainActivity.sFirstBoot);
                if (MainActivity.sFirstBoot) {
                    MainActivity.sFirstBoot = false;
                }
                if (MainActivity.isFirstLaunchApp) {
                    // Only on first launch: a resource detail deep link skips the ban-adult
                    // dialog; any other result shows the dialog when needShowOnFirstLaunch allows
                    // it.
                    MetaDeepLinkManager.INSTANCE.addDeepLinkListener((MetaDeepLinkParams params) -> {
                        Uri uri = params.getUri();
                        if (uri != null && uri.toString().startsWith("synetor://resource/detail?shareId=")) {
                            BanAdultChoiceDialog.Companion.skipShow();
                        } else if (BanAdultChoiceDialog.Companion.needShowOnFirstLaunch()) {
                            BanAdultChoiceDialog.Companion.show(MainActivity.this, false, MainActivity.this.banAdultDialogListener);
                        }
                        return null;
                    });
                }
                MainActivity.this.bindService();
                // Process-independent launch counter. For example, a stored 9 becomes 10.
                int launchTimes = ConfigStore2.getInstance().getInt("launch_app_times", 0);
                ConfigStore2.getInstance().putInt("launch_app_times", launchTimes + 1);
                // The passport sign is fetched only while none is stored.
                if (TextUtils.isEmpty(ConfigStore2.getInstance().getString("server_passport_psign"))) {
                    new PassportSignFetcher(MainActivity.this.getApplicationContext()).fetch();
                }
                new ShareLinkUpdater(MainActivity.this.getApplicationContext())
                        .update(LoginUtils.getCommonParams(AccountManager.AccountSession, MainActivity.this));
                // Created once per activity and unregistered in onDestroy.
                if (MainActivity.this.clipboardChecker == null) {
                    MainActivity.this.clipboardChecker = new ClipboardChecker();
                }
                MainActivity.this.clipboardChecker.register();
                ShellHelper.init();
                if (!FeatureSwitch.isJkengDisabled()) {
                    JkengReporter.report(MainActivity.this);
                }
                MainActivity.this.reportGaid();
                return null;
            }

            @Override
            public void run() {
                VipManager.INSTANCE.syncVipInfo(MainActivity.this);
                // The launch tasks run as a job on TaskScheduler, not in this runnable.
                TaskScheduler.INSTANCE.addJob(new LaunchTaskJob(() -> runLaunchTasks(), MainActivity.this.getApplicationContext()));
                new BackupWorkScheduler().schedule(MainActivity.this, IdleBackupWorker.class);
                AdManager.INSTANCE.getAppOpenAd().loadAd();
                AdManager.INSTANCE.getHotOpenAd().loadAd();
                AdManager.INSTANCE.getBackExitAd().loadAd(false);
                AdManager.INSTANCE.getInterstitialAd().loadAd(false);
                AdManager.INSTANCE.getNativeListAd().loadAd(false);
                AdManager.INSTANCE.getRewardVideoAd().loadAd(false);
                try {
                    // getResult throws while the task is still incomplete; such an exception is
                    // only logged.
                    FirebaseAnalytics.getInstance(MainActivity.this).getAppInstanceId().getResult();
                } catch (Exception e) {
                    DebugLog.e(TAG, e.getMessage());
                }
                if (MainActivity.this.mainViewModel == null) {
                    MainActivity mainActivity = MainActivity.this;
                    mainActivity.mainViewModel = ActivityExtensions.getViewModel(mainActivity, MainViewModel.class);
                }
                DynamicModuleManager.Companion.getInstance(MainActivity.this).install("", null);
                SnifferHelper.init();
            }
        }, 1000L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            super.onActivityResult(requestCode, resultCode, intent);
            // The update manager and UploadResultHandler see every result before the request-code
            // dispatch below.
            if (this.updateManager != null) {
                this.updateManager.onResult(requestCode, resultCode);
            }
            UploadResultHandler.handleResult(this, requestCode, resultCode, intent, null);
            // Dispatch: 11 with OK runs the photo handler; 12 with OK clicks the tab view found at
            // index 3; 100 checks battery optimisation; 1001 runs onDialogClose; 10001 goes to the
            // video tab fragment. Any other code goes to the visible file child when the file tab
            // is current.
            if (requestCode != REQUEST_CODE_TAKE_PHOTO) {
                if (requestCode != REQUEST_CODE_SHARE_RESOURCE) {
                    if (requestCode != 100) {
                        if (requestCode != 1001) {
                            if (requestCode != REQUEST_CODE_SHARE_RESOURCE_TRANSFER) {
                                if (TextUtils.equals(this.lastFragmentTag, "TAB_FILE") && this.currentFragment != null) {
                                    Fragment homeFileCurrentChild = getHomeFileCurrentChild();
                                    if (homeFileCurrentChild != null) {
                                        homeFileCurrentChild.onActivityResult(requestCode, resultCode, intent);
                                    }
                                }
                            } else {
                                Fragment fragment = FragmentUtils.findFragment(this, "TAB_VIDEO");
                                if (fragment != null) {
                                    fragment.onActivityResult(requestCode, resultCode, intent);
                                }
                            }
                        } else {
                            onDialogClose(true);
                        }
                    } else if (Build.VERSION.SDK_INT >= 23) {
                        PowerManager powerManager = (PowerManager) getSystemService("power");
                        if (powerManager != null && powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                            StatisticsLogger.reportShow("power_saving_plan");
                        }
                    }
                } else if (resultCode == -1) {
                    View tabView = HomeTabViewFinder.findTabView(this, 3);
                    if (tabView != null) {
                        tabView.performClick();
                    }
                }
            } else if (resultCode == -1) {
                this.permanentToolBarActionHandler.handlePhotoResult(this);
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    private Fragment getHomeFileCurrentChild() {
        Fragment switchFragment = this.currentFragment.getChildFragmentManager().findFragmentByTag("HomeFileVPSwitchFragment");
        Fragment categoryFragment = this.currentFragment.getChildFragmentManager().findFragmentByTag("CategoryFileFragment");
        // A visible category fragment takes precedence over the view-pager switch fragment.
        if (categoryFragment != null && !categoryFragment.isHidden()) {
            return categoryFragment;
        }
        return switchFragment;
    }

    @Override
    public boolean backFragment() {
        // Only the file tab has nested pages to go back through; every other tab returns false.
        BaseFragment baseFragment = this.currentFragment;
        if (baseFragment instanceof HomeFileFragment) {
            return ((HomeFileFragment) baseFragment).backFragment();
        }
        return false;
    }

    private void handleAction(String action, String actionParams) {
        // Dispatches action strings from intents, push extras and toolbar shortcuts. Strings that
        // match no case are tried as an image-view URI in actionViewImage.
        switch (action) {
            case "action/upload":
            case "capture/upload":
                clickUpload();
                break;
            case "action/shareedit":
                // File-tab actions act only when the file tab is current, so from any other tab
                // they are silently skipped.
                if (this.currentFragment instanceof HomeFileFragment) {
                    ((HomeFileFragment) this.currentFragment).showEditModel();
                }
                break;
            case "action/openAudio":
                if (this.currentFragment instanceof HomeFileFragment) {
                    ((HomeFileFragment) this.currentFragment).startCategoryFragment(2, null);
                }
                break;
            case "action/autobackup":
                break;
            case "action/offline":
                if (this.currentFragment instanceof HomeFileFragment) {
                    ((HomeFileFragment) this.currentFragment).showOfflineTab();
                }
                break;
            case "action/setting":
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case "clean":
                this.permanentToolBarActionHandler.openClean(this);
                break;
            case "bonus/center":
                this.permanentToolBarActionHandler.openBonusCenter(this);
                break;
            case "resources/search":
                this.permanentToolBarActionHandler.openResourceSearch(this);
                break;
            case "user/center":
                // The drawer opens 500 ms later, posted on the drawer layout, and is reported as a
                // click-open.
                this.mDrawerLayout.postDelayed(this::openDrawer, 500L);
                break;
            case "action/resource":
                // After 500 ms the parameters go to the video tab's inner pager. Nothing happens
                // if that tab has not been created yet or the parameters are empty.
                this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Fragment fragment = FragmentUtils.findFragment(MainActivity.this, "TAB_VIDEO");
                        if (fragment != null) {
                            Fragment pagerFragment = fragment.getChildFragmentManager().findFragmentByTag("inner_pager_fragment_tag");
                            if (pagerFragment != null && !TextUtils.isEmpty(actionParams)) {
                                LibBusinessShareResourceContext.openResourceHandleTabAction(pagerFragment, actionParams);
                            }
                        }
                    }
                }, 500L);
                break;
            case "action/shortcut/resource":
                HomeCardFragmentHelper.setFromShortcut(true);
                break;
            case "local_push_action_clean":
                this.permanentToolBarActionHandler.openClean(this);
                break;
            case "action/group/switch/to/expand":
                if (this.currentFragment instanceof HomeDownloadFragment) {
                    // From the download tab, the change listener is called directly, so switchTab
                    // runs synchronously. The check below then already sees the group fragment as
                    // current and expands it.
                    this.mainTabExtend.getOnTabChangeListener().invoke("TAB_GROUP");
                }
                if (this.currentFragment instanceof HomeGroupFragment) {
                    ((HomeGroupFragment) this.currentFragment).expandFragment("TAB_HOME_CARD");
                }
                break;
            case "action/chain/info":
                ShareChainDialogShowHelper.show(this, ConfigStore2.getInstance().getString("last_share_link_from_other"), getIntent().getExtras());
                break;
            case "video/downloader":
            case "tab/downloader":
                // With the download tab enabled, a new intent is sent to MainActivity carrying
                // TAB_DOWNLOAD; otherwise the offline download dialog opens.
                if (FeatureSwitch.isDownloadTabEnabled()) {
                    switchAction(this, "TAB_DOWNLOAD", null);
                    break;
                }
                OfflineDownloadDialog.showOfflineUploadDialog(this, "");
                break;
            case "extra_bt_tab":
            case "extra_link_tab":
                // The action string itself names the sub-tab to select.
                if (this.currentFragment instanceof HomeDownloadFragment) {
                    ((HomeDownloadFragment) this.currentFragment).switchSelectedTab(action);
                }
                break;
            default:
                actionViewImage(action);
                break;
        }
    }

    private void actionViewImage(String uri) {
        // Empty strings and strings with no parsable parameters are ignored.
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        Map<String, String> params = UriParamParser.parse(uri);
        if (params.isEmpty()) {
            return;
        }
        String action = params.get("action");
        final String fsid = params.get("params_fsid");
        // Needs action "view/image" and a non-empty "params_fsid". The database lookup runs as a
        // scheduled job, and a file that is not found opens nothing.
        if (TextUtils.equals(action, "view/image") && !TextUtils.isEmpty(fsid)) {
            TaskScheduler.INSTANCE.addJob(new ArchitectureJob("Widget2ViewImage") {
                @Override
                protected void performExecute() {
                    CloudFile file = new CloudFileDbUtils(AccountManager.AccountSession.getUid()).getFileByFsid(MainActivity.this, fsid);
                    if (file == null) {
                        return;
                    }
                    ArrayList<CloudFile> list = new ArrayList<>(1);
                    list.add(file);
                    ComponentNavigator.openImagePreview(MainActivity.this, list, 0);
                }
            });
        }
    }

    private void reportGaid() {
        try {
            // getAdvertisingIdInfo blocks and throws when called on the main thread. Any
            // exception, including that one, is only logged.
            String id = AdvertisingIdClient.getAdvertisingIdInfo(this).getId();
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("gaid_key", id);
        } catch (Exception e) {
            DebugLog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onEditModeChange(boolean editMode) {
        FileViewModel fileViewModel = this.fileVm;
        // A missing FileViewModel counts as showing the top image. The file tab drawable is used
        // only outside edit mode and while the top image is shown; otherwise the plain background
        // colour is used.
        boolean showTopBg = fileViewModel == null || ((Boolean) fileViewModel.getShowTopBg().getValue()).booleanValue();
        if (!editMode && showTopBg) {
            this.ivHomeFileTopBg.setBackgroundResource(R.drawable.bg_file_tab_for_synetor);
        } else {
            this.ivHomeFileTopBg.setBackgroundColor(getResources().getColor(R.color.main_scaffold_bg_color));
        }
    }

    @Override
    public void onFileTabScrollStateChange(int i) {
    }

    @Override
    public void onAlbumTabScrollStateChange(int i) {
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onHomeTabScrolled(int scrollDy, int i) {
        // Both status bar images move up with the list. The overlay alpha is scrollDy / 200, so
        // 100 gives 0.5 and 200 gives 1.0.
        float translation = -scrollDy;
        this.bgStatusBar1.setTranslationY(translation);
        this.bgStatusBar2.setTranslationY(translation);
        if (this.currentFragment instanceof HomeCardFragment) {
            this.homeTabScrollDy = scrollDy;
        } else if (this.currentFragment instanceof HomeDownloadFragment) {
            this.downloadTabScrollDy = scrollDy;
        }
        float alpha = scrollDy / 200.0f;
        // Values above 1 are written only while the overlay is not yet opaque. Once it has reached
        // 1, further scrolling stops updating the overlay and the search view.
        if (alpha <= 1.0f || this.bgStatusBarOnScroll.getAlpha() < 1.0f) {
            this.bgStatusBarOnScroll.setAlpha(alpha);
            SearchViewExtension searchViewExtension = this.searchView;
            if (searchViewExtension != null) {
                searchViewExtension.updateScrollAlpha(alpha);
            }
        }
    }

    public void refreshResourceData() {
        // Refreshes only tab fragments that already exist; tabs that were never opened load fresh
        // data when created.
        Fragment homeCard = FragmentUtils.findFragment(this, "TAB_HOME_CARD");
        if (homeCard instanceof HomeCardFragment) {
            ((HomeCardFragment) homeCard).refreshLocalAggregateCard();
        }
        Fragment videoTab = FragmentUtils.findFragment(this, "TAB_VIDEO");
        if (videoTab != null) {
            Fragment pagerFragment = videoTab.getChildFragmentManager().findFragmentByTag("inner_pager_fragment_tag");
            if (pagerFragment instanceof ShareResourcePagerFragment) {
                ((ShareResourcePagerFragment) pagerFragment).refreshLocalTags();
            }
        }
    }

    @Override
    public void onDialogClose(boolean closed) {
        // Queues the group guide (2400) whenever GroupGuideHelper asks for it, regardless of the
        // argument.
        if (GroupGuideHelper.INSTANCE.shouldShowGuide()) {
            this.orderDialogPage.addDialog(2400, 1, true);
        }
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        try {
            // Throwables from the base class are handed to GaeaExceptionCatcher, as in the other
            // lifecycle overrides.
            super.onPostCreate(bundle);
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

    public void onVideoTabScrollStateChange(int i) {
    }
}
