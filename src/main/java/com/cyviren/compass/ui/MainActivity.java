/*
 * Runs the app's main screen: a bottom tab bar whose tabs are fragments, a left drawer holding
 * AboutMeFragment, and a DialogQueue of numbered dialog pages. onCreate first sends the user to
 * another screen and finishes when app init is not done or the target-30 migration is pending.
 * Otherwise it reads the launch intent for push extras, tab tags, actions and activity forwarding,
 * then registers Firebase listeners and the dialog page observer. initView wires the tab bar,
 * whose change listener calls switchTab. onAttachedToWindow posts the rest of the setup 500 ms
 * later, and that step schedules asyncProcess a further 1000 ms on. currentFragment and
 * lastFragmentTag track the visible tab, while static fields keep launch state for the whole
 * process.
 */
package com.cyviren.compass.ui;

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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.NotificationManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.common.ContextManagerKt;
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.component.ApisKt;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.architecture.config.ConfigStore;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.system.clipboard.ClipboardMonitor;
import com.jaldevel.drive.kernel.system.ClipboardUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.shell.RubikInitDynamicKt;
import com.jaldevel.drive.util.WeakRefResultReceiver;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.messaging.FirebaseMessaging;
import com.torsavio.kotlin.extension.LoggerKt;
import com.torsavio.kotlin.service.Result;
import com.torsavio.united.core.os.FragmentUtils;
import com.torsavio.united.core.os.livedata.SingleObserver;
import com.torsavio.united.core.util.MainHandlerHolder;
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter;
import com.torsavio.united.international.webplayer.parser.YoutubeEnvInitializer;
import com.torsavio.united.jkeng.control.JKengController;
import com.torsavio.united.record.ui.adapter.RecentMediaUtil;
import com.torsavio.united.widget.ViewUtils;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.JaldevelApplication;
import com.cyviren.compass.DynamicDocumentSoManager;
import com.cyviren.compass.ScopedStorage;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.account.io.model.UserInfoBean;
import com.cyviren.compass.ads.AdManager;
import com.cyviren.compass.ads.prefetch.AdPrefetchPool;
import com.cyviren.compass.ads.reward.RewardCountDownView;
import com.cyviren.compass.ads.view.NativeAdDialog;
import com.cyviren.compass.backup.BackupGuideHelper;
import com.cyviren.compass.backup.ui.HomeLinkGuideKt;
import com.cyviren.compass.backup.work.IdleBackupWorker;
import com.cyviren.compass.backup.work.WorkManagerProxy;
import com.cyviren.compass.base.DynamicModuleInitKt;
import com.cyviren.compass.base.EventLogger;
import com.cyviren.compass.base.imageloader.ImageLoader;
import com.cyviren.compass.base.imageloader.GlideImageLoader;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.base.utils.StatusBarUtils;
import com.cyviren.compass.business.ICheckViewShow;
import com.cyviren.compass.business.core.state.DialogQueue;
import com.cyviren.compass.business.paths.AppConfig;
import com.cyviren.compass.business.widget.MainScrollStateListener;
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder;
import com.cyviren.compass.business.widget.doubleclick.DoubleClickController;
import com.cyviren.compass.business.widget.webview.CommonWebViewActivity;
import com.cyviren.compass.cloudimage.helper.CloudImageTaskHelper;
import com.cyviren.compass.cloudimage.helper.LocalMediaMergeObserver;
import com.cyviren.compass.cloudimage.ui.TimelineFragment;
import com.torsavio.united.core.os.ScreenUtils;
import com.cyviren.compass.component.base.ErrorDialogHelper;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.deeplink.DeepLinkRouter;
import com.cyviren.compass.deeplink.QueryParser;
import com.cyviren.compass.deeplink.RouteTable;
import com.cyviren.compass.extension.ActivityViewModelKt;
import com.cyviren.compass.fcmtoken.FcmTokenReporter;
import com.cyviren.compass.files.ui.cloudfile.IEditModeListener;
import com.cyviren.compass.files.ui.cloudfile.viewmodel.HomeFileTopBgViewModel;
import com.cyviren.compass.files.upload.SAFResultKt;
import com.cyviren.compass.home.domain.model.WapShareInstallTracker;
import com.cyviren.compass.home.homecard.fragment.HomeCardFragment;
import com.cyviren.compass.home.homecard.fragment.ResourceShortcutHelper;
import com.cyviren.compass.home.util.ShortcutTabFinder;
import com.cyviren.compass.launch.DeeplinkLauncher;
import com.cyviren.compass.login.AccountChangeHandler;
import com.cyviren.compass.login.AccountManager;
import com.cyviren.compass.login.AccountParamsKt;
import com.cyviren.compass.login.IAccount;
import com.cyviren.compass.main.MainInitJob;
import com.cyviren.compass.monitor.HomeLaunchTimer;
import com.cyviren.compass.network.search.sniffer.UrlUtilsKt;
import com.cyviren.compass.network.search.ui.NetSearchActivity;
import com.cyviren.compass.network.search.ui.VideoLinkNavigator;
import com.cyviren.compass.offlinedownload.ui.HomeDownloadFragment;
import com.cyviren.compass.offlinedownload.ui.OfflineUploadNavKt;
import com.cyviren.compass.offlinedownload.ui.viewmodel.LinkVerifyViewModel;
import com.cyviren.compass.p2p.DownloadGuardService;
import com.cyviren.compass.resource.group.guide.GroupTabGuideHelper;
import com.cyviren.compass.share.fragment.HomeGroupFragment;
import com.cyviren.compass.share.fragment.HomeShareFragment;
import com.cyviren.compass.sharelink.domain.ShareLinkManager;
import com.cyviren.compass.shareresource.meta.applinks.MetaDeepLink;
import com.cyviren.compass.shareresource.ui.BanAdultChoiceDialog;
import com.cyviren.compass.shareresource.ui.DismissListener;
import com.cyviren.compass.shareresource.ui.ShareResourceDetailVideoActivity;
import com.cyviren.compass.shareresource.ui.ShareResourcePagerFragment;
import com.cyviren.compass.shareresource.ui.YoutubeVideoActivity;
import com.cyviren.compass.shareresource.util.FollowExposureEventTrace;
import com.cyviren.compass.shareresource.util.ResourceExposureEventTrace;
import com.cyviren.compass.shareresource.viewmodel.ExplorePagerViewModel;
import com.cyviren.compass.shareresource.viewmodel.ExploreTabIconState;
import com.cyviren.compass.shareresource.viewmodel.ShareResourceViewModel;
import com.cyviren.compass.statistics.EventTracker;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.statistics.reporting.StatisticsFileUpload;
import com.cyviren.compass.transfer.task.TaskCounter;
import com.cyviren.compass.ui.cloudfile.HomeFileFragment;
import com.cyviren.compass.ui.cloudfile.HomeFileVPSwitchFragment;
import com.cyviren.compass.ui.cloudfile.UploadFileDialogFragment;
import com.cyviren.compass.ui.earn.EarnTabManager;
import com.cyviren.compass.ui.earn.StationCenterFragment;
import com.cyviren.compass.ui.floatview.FloatViewManager;
import com.cyviren.compass.ui.manager.FlowAlertManager;
import com.cyviren.compass.ui.userguide.RedeemCodeGuideKt;
import com.cyviren.compass.ui.versionupdate.SyneTorUpdateManager;
import com.cyviren.compass.ui.view.IBaseView;
import com.cyviren.compass.ui.viewmodel.MainViewModel;
import com.cyviren.compass.ui.widget.BaseFragment;
import com.cyviren.compass.util.DelayedInitHelper;
import com.cyviren.compass.util.DeviceUtil;
import com.cyviren.compass.util.DrawerEdgeHelper;
import com.cyviren.compass.util.EntranceNavigator;
import com.cyviren.compass.util.MainResumeHelper;
import com.cyviren.compass.util.ManufacturerKt;
import com.cyviren.compass.util.Target30UpdateActivity;
import com.cyviren.compass.util.keepnotification.NotificationRedPointManager;
import com.cyviren.compass.util.sharechain.ChainDialog;
import com.cyviren.compass.util.sharechain.ShareChainOpener;
import com.cyviren.compass.viewmodel.MainTabViewModel;
import com.cyviren.compass.vip.VipInfoManager;
import com.cyviren.compass.vip.model.VipInfo;
import com.cyviren.compass.vip.model.VipTokenUploader;
import com.cyviren.compass.vip.scene.view.IBottomBusinessGuideView;
import com.cyviren.compass.vip.scene2.DownloadSceneStrategyImpl;
import com.cyviren.compass.vip.scene2.NoSpaceGuideStrategy;
import com.cyviren.compass.vip.ui.HomePayPeriodGuide;
import com.cyviren.compass.vip.ui.NonServiceAreaDialogHelper;
import com.cyviren.compass.vip.ui.VipWebActivity;
import com.cyviren.compass.wap.launch.parse.ShareDetailParser;
import com.cyviren.compass.wap.launch.parse.SharePreviewParser;
import com.cyviren.compass.wap.launch.parse.WapParsableBase;
import app.search.launch.SearchLauncher;
import com.cyviren.compass.widget.MainTabExtend;
import com.cyviren.compass.widget.TabItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.LibBusinessShareResourceContext;

/**
 * Tab fragments call back into this activity through the MainScrollStateListener methods below,
 * and a closed share-chain dialog arrives through onDialogClose.
 */
public class MainActivity extends BaseActivity implements IBaseView, MainScrollStateListener,
        ChainDialog.OnShareDialogShowThenCloseListener {

    private static final String TAG = "MainActivity";

    /**
     * Fragment tag for the drawer fragment; addDrawerFragment and assignmentAboutMe both look it
     * up so that a fragment restored after recreation is reused instead of being added a second
     * time.
     */
    private static final String ABOUT_ME_TAG = "AboutMeFragment";
    /**
     * Boolean extra set by the static startActivity helper; handleIntent reads it and then removes
     * it, so a later read of the same intent does not forward again.
     */
    private static final String EXTRA_NEED_FORWARD_ACTIVITY =
            "com.jaldevel.drive.ui.MainActivity.extra_need_forward_activity";
    /**
     * Fully qualified name of the activity to forward to; getLaunchClass reads it and removes it
     * from the intent.
     */
    private static final String EXTRA_FORWARD_ACTIVITY_NAME =
            "com.jaldevel.drive.ui.MainActivity.extra_forward_activity_name";
    /**
     * Intent action that makes handleIntent log the account out and finish this activity before
     * any other extra is looked at.
     */
    public static final String ACTION_LOGOUT = "com.jaldevel.drive.ui.MainActivity.ACTION_LOGOUT";
    /**
     * Time window in milliseconds for the double back press; a second press within 3000 ms of the
     * exit toast sends the task to the background.
     */
    private static final long EXIT_TIMEOUT = 3000;
    /**
     * Request codes that onActivityResult switches on; REQUEST_CODE_SHARE_RESOURCE is also passed
     * to openResourcesDetail and to the VIP web intent, so both results land in the same branch.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 11;
    private static final int REQUEST_CODE_SHARE_RESOURCE = 12;
    private static final int REQUEST_CODE_SHARE_RESOURCE_TRANSFER = 10001;
    /**
     * Names of activities that may be forwarded to, filled only by the static startActivity
     * helper. getLaunchClass removes a name as it consumes it, so each registration allows exactly
     * one forward. The set is a synchronized wrapper because it is static and may be touched from
     * more than one thread.
     */
    private static final Set<String> sPendingForwardActivities =
            Collections.synchronizedSet(new HashSet<>());

    /**
     * Built once when the class loads, from the CDN host; initView and the top-background observer
     * both load it into ivHomeFileTopBg.
     */
    public static final String TAB_TOP_PNG =
            AppConfig.getCdnHost() + "/moder_cdn_resource/home_file_tab_top.png";
    /**
     * Static, so it lives for the whole process and not just this instance; asyncProcess passes it
     * to MetaDeepLink.handleRoute and then clears it, so only the first run in a process sees
     * true.
     */
    private static boolean sFirstBoot = true;
    /**
     * Time of the last exit toast. Starting at 0 means the first back press always shows the
     * toast, since the current time minus 0 is far above 3000.
     */
    private long mExitTime = 0;

    /**
     * Dialog pages are queued with showDialog, drawn by the observer set up in initDialogs, and
     * taken off with removeDialog once their UI is done.
     */
    protected final DialogQueue orderDialogPage = new DialogQueue(100);

    /**
     * Both tab runnables are created lazily and then reused, so removeCallbacks can find and
     * cancel a pending show or hide of the same instance.
     */
    private Runnable mTabShowRunnable;

    private Runnable mTabHideRunnable;

    /**
     * Set by recordUserLaunch to whether the stored launch count was 0; asyncProcess reads it to
     * decide whether to register the deep link callback.
     */
    private static boolean isFirstLaunchApp = false;

    private LinearLayoutCompat mTabView;
    private FloatingActionButton mFabUpload;
    /**
     * Makes initMainTasks run only on the first onWindowFocusChanged call of this instance.
     */
    private boolean isFirstInitTasks = true;

    /**
     * Stays true unless openDrawer ran; onDrawerOpened uses it to pick the statistics event for
     * scroll or avatar tap, then sets it back to true.
     */
    private final AtomicBoolean openDrawerByScroll = new AtomicBoolean(true);

    /**
     * A non-null connection means a bind has been requested; bindService and unBindService both
     * test this.
     */
    private ServiceConnection mDownloadConnection = null;
    /**
     * Set true once the download guard service connects; volatile because the connection callback
     * and other code may run on different threads.
     */
    private volatile boolean downloadServiceBind = false;

    private LinkVerifyViewModel linkVerifyViewModel = null;
    private HomeFileTopBgViewModel fileVm = null;

    private MainTabViewModel mainTabViewModel = null;
    private final EntranceNavigator permanentToolBarActionHandler = new EntranceNavigator();
    private DrawerLayout mDrawerLayout;
    /**
     * Main-looper handler used for the 500 ms delayed work in checkClipboard, enterShareResource,
     * handleIntent and delayRunnable.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private MainTransferHandler mTransferHandler;
    /**
     * Drops quick repeated taps on the upload button so only one upload dialog opens.
     */
    private DoubleClickController buttonClickCtrlUtil = new DoubleClickController();
    private AboutMeFragment aboutMeFragment;
    private IBottomBusinessGuideView mDownloadSceneView;
    private RewardCountDownView downloadRewardCountDownView;
    /**
     * When true, the next setMainTabBg call does nothing except clear the flag. initView sets it
     * after applying the light background, so the first tab selection does not apply it again; the
     * TAB_VIDEO branch clears it first so the dark background is always applied.
     */
    private boolean firstSetBg = false;
    private FrameLayout mGuideLayout;
    /**
     * Static flag that is true between a full onCreate (after both redirects) and onDestroy;
     * exposed through hasAlreadyLaunched.
     */
    private static boolean mIsAlreadyLaunched = false;
    /**
     * Last scroll offsets of the home and download tabs. The tab change listener replays them
     * through onHomeTabScrolled so the status bar background returns to where it was.
     */
    private int homeTabScrollDy = 0;
    private int downloadTabScrollDy = 0;
    /**
     * Tag of the tab that was current before the last initTabs call; the group-expand action
     * passes it to HomeGroupFragment, falling back to TAB_HOME_CARD.
     */
    private String previousTabTag = null;
    /**
     * Reloads local resource data only when the user chose to ban; dismissing with false changes
     * nothing.
     */
    DismissListener banAdultDialogListener = new DismissListener() {
        @Override
        public void onDismiss(boolean isBan) {
            if (isBan) {
                refreshResourceData();
            }
        }
    };

    private HomePayPeriodGuide payPeriodGuide;
    private MainTabExtend mainTabExtend;
    private ShareResourceViewModel shortsItemSwitchViewModel;
    private MainViewModel mainViewModel;

    public static final int DEFAULT_DRAWER_EDGE_SIZE = 40;
    private VipTokenUploader vipTokenUploader;
    private WapShareInstallTracker clipboardChecker;
    private ExplorePagerViewModel explorePagerViewModel;

    /**
     * Makes the container visible and gives it a LayoutTransition of 500 ms whose change animators
     * fade alpha in and out. CHANGE_APPEARING and CHANGE_DISAPPEARING act on siblings whose bounds
     * shift when a child is added or removed, and the disappearing change starts with no delay.
     * Views such as the reward countdown are added to and removed from this container later. Any
     * exception is swallowed, so a failure leaves the container with no transition.
     */
    private void guideLayoutAnimate(ViewGroup v) {
        try {
            ObjectAnimator customAnimatorIn = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
            ObjectAnimator customAnimatorOut = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f);
            v.setVisibility(View.VISIBLE);
            LayoutTransition mTransitioner = new LayoutTransition();
            mTransitioner.setDuration(500);
            mTransitioner.setAnimator(LayoutTransition.CHANGE_APPEARING, customAnimatorIn);
            mTransitioner.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, customAnimatorOut);
            mTransitioner.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
            mTransitioner.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
            v.setLayoutTransition(mTransitioner);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_drawer_container;
    }

    private void observeClipBroad() {
        // Non-empty clipboard text is handed to LinkVerifyViewModel.dispatchUrl. When it accepts
        // the text, both the system clipboard and the monitor's value are cleared, so the same
        // link is not handled again on the next emission.
        ClipboardMonitor.INSTANCE.getClipboardText().observe(getLifecycleOwner(), value -> {
            if (TextUtils.isEmpty(value)) {
                return;
            }
            // The view model is activity scoped and fetched lazily; observeLinkData uses the same
            // instance, so results of dispatchUrl reach the observers registered there.
            if (linkVerifyViewModel == null) {
                linkVerifyViewModel = ActivityViewModelKt.activityViewModel(this, LinkVerifyViewModel.class);
            }
            if (linkVerifyViewModel.dispatchUrl(value)) {
                ClipboardUtils.clearClipboard(getApplicationContext());
                ClipboardMonitor.INSTANCE.setClipboardText(null);
            }
        });
    }

    /**
     * Each LiveData result of the link check turns into a guide bubble or an action, and every
     * click and show is logged with a type label.
     */
    private void observeLinkData() {
        if (linkVerifyViewModel == null) {
            linkVerifyViewModel = ActivityViewModelKt.activityViewModel(this, LinkVerifyViewModel.class);
        }
        // A null video result is skipped; otherwise a guide appears and a tap opens the video
        // detail.
        linkVerifyViewModel.getResourceItem().observe(this, newVideoData -> {
            if (newVideoData == null) {
                return;
            }
            HomeLinkGuideKt.showLinkGuide(this, R.drawable.ic_net_search_video, false, v -> {
                VideoLinkNavigator.startVideoLinkDetail(this, newVideoData);
                StatisticsReporter.logClick("home_intercept_pasteboard_view_click", "video");
            });
            StatisticsReporter.logShow("home_intercept_pasteboard_view_show", "video");
        });
        // A tap on the magnet guide asks the view model for the magnet's file info; that result
        // comes back through getMagnetFiles below.
        linkVerifyViewModel.getMagnetUrl().observe(this, magnetLink ->
                HomeLinkGuideKt.showLinkGuide(this, R.drawable.ic_net_search_magnet, false, v -> {
                    linkVerifyViewModel.queryMagnetInfo(this, magnetLink);
                    StatisticsReporter.logClick("home_intercept_pasteboard_view_click", "magnet");
                }));
        // Errors become a toast, and the show event is logged under the magnet label.
        linkVerifyViewModel.getErrorCode().observe(this, errorCode -> {
            ToastUtils.showToast(errorCode);
            StatisticsReporter.logShow("home_intercept_pasteboard_view_show", "magnet");
        });
        // The pair holds the magnet link and a second value, and the file list is opened at the
        // root path "/".
        linkVerifyViewModel.getMagnetFiles().observe(this, linkAndPath -> linkVerifyViewModel
                .openMagnetFileList(this, linkAndPath.getFirst(), linkAndPath.getSecond(), "/"));
        // The site name of the link picks the guide icon and the statistics label, and a tap
        // starts a search for the raw URL.
        linkVerifyViewModel.getDirectLink().observe(this, url -> {
            String siteName = UrlUtilsKt.getSiteName(url);
            HomeLinkGuideKt.showLinkGuide(this, HomeLinkGuideKt.getSearchIconRes(siteName), true, v -> {
                SearchLauncher.INSTANCE.startSearch(this, "", url, true);
                StatisticsReporter.logClick("home_intercept_pasteboard_view_click", siteName);
            });
            StatisticsReporter.logShow("home_intercept_pasteboard_view_show", siteName);
        });
    }

    @Override
    protected boolean needSetStatusBar() {
        return false;
    }

    /**
     * Moves the status bar background up by the content's scroll so they move together; for
     * example scrollY 120 gives translationY -120. The offset is stored for the home or download
     * tab only, matching the two tabs that show this background.
     */
    @Override
    public void onHomeTabScrolled(int scrollY, int dy) {
        bgStatusBar.setTranslationY(-scrollY);
        if (currentFragment instanceof HomeCardFragment) {
            homeTabScrollDy = scrollY;
        } else if (currentFragment instanceof HomeDownloadFragment) {
            downloadTabScrollDy = scrollY;
        }
    }

    @Override
    public void onFileTabScrollStateChange(int state) {
    }

    @Override
    public void onAlbumTabScrollStateChange(int state) {
    }

    public void onVideoTabScrollStateChange(int state) {
    }

    @Override
    public void onShareTabScrollStateChange(int state) {
    }

    /**
     * Shows the tab bar with no delay; it still goes through a post, so the change happens on the
     * next pass of the message loop.
     */
    public void showTabs() {
        showTabs(0);
    }

    /**
     * Pending show and hide posts are both cancelled before posting, so when calls overlap only
     * the latest one takes effect; removeCallbacks with a hide runnable that is still null does
     * nothing.
     */
    public void showTabs(long delay) {
        if (mTabShowRunnable == null) {
            mTabShowRunnable = new Runnable() {
                @Override
                public void run() {
                    mTabView.setVisibility(View.VISIBLE);
                }
            };
        }
        mTabView.removeCallbacks(mTabShowRunnable);
        mTabView.removeCallbacks(mTabHideRunnable);
        mTabView.postDelayed(mTabShowRunnable, delay);
    }

    public void hideTabs() {
        hideTabs(0);
    }

    /**
     * Mirror of showTabs(long): cancels both pending posts, then posts a GONE change after the
     * delay.
     */
    public void hideTabs(long delay) {
        if (mTabHideRunnable == null) {
            mTabHideRunnable = new Runnable() {
                @Override
                public void run() {
                    mTabView.setVisibility(View.GONE);
                }
            };
        }
        mTabView.removeCallbacks(mTabShowRunnable);
        mTabView.removeCallbacks(mTabHideRunnable);
        mTabView.postDelayed(mTabHideRunnable, delay);
    }

    /**
     * Passes the title bar state on to the tab bar: the back icon shows when collapsed or idle and
     * hides when expanded, and any other value leaves it as it is.
     */
    @Override
    public void onQuarkModeTitleBarStateChanged(@Nullable AppBarLayout appBarLayout, int state) {
        mainTabExtend.setQuarkModeTitleBarState(state);
        if (state == HomeCardFragment.TitleBarState.COLLAPSED.getValue()
                || state == HomeCardFragment.TitleBarState.IDLE.getValue()) {
            mainTabExtend.showBackIcon(false);
        } else if (state == HomeCardFragment.TitleBarState.EXPANDED.getValue()) {
            mainTabExtend.hideBackIcon(false);
        }
    }

    /**
     * Every step is wrapped so that any Throwable goes to GaeaExceptionCatcher instead of crashing
     * the launch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            StatusBarUtils.setTranslucent(this);
            if (savedInstanceState != null) {
                // The saved tab tag is put back before super.onCreate, so it is already set when
                // creation goes on; initTabs later uses it to reopen the same tab.
                lastFragmentTag = savedInstanceState.getString("lastFragmentTag", "");
                String msg = "onCreate restore lastFragmentTag : " + lastFragmentTag;
            }
            super.onCreate(savedInstanceState);
            YoutubeEnvInitializer.INSTANCE.init(0);

            // Until application init has finished, this screen cannot run: the launch timer is
            // reset because this launch will not reach the main frame, Navigate is started and
            // this instance finishes.
            if (!JaldevelApplication.getJaldevelInstance().initialized2.get()) {
                HomeLaunchTimer.INSTANCE.reset();
                startActivity(new Intent(MainActivity.this, Navigate.class));
                finish();
                return;
            }

            // One-time hop to Target30UpdateActivity when the app flag is 1, storage is scoped,
            // and the update tag is not yet set.
            if (BaseApplication.flag == 1 && ScopedStorage.isScopedStorage()
                    && !ConfigManager3.getInstance().getBoolean("target30_update_tag")) {
                HomeLaunchTimer.INSTANCE.reset();
                startActivity(new Intent(this, Target30UpdateActivity.class));
                finish();
                return;
            }

            // Any launch that gets this far records the tag, so later launches skip the target-30
            // redirect.
            ConfigManager3.getInstance().putBoolean("target30_update_tag", true);

            mIsAlreadyLaunched = true;

            // The intent is handled before enterShareResource runs below, because that method
            // reads actionIntent, which handleIntent sets.
            Intent intent = getIntent();
            if (intent != null) {
                handleIntent(intent);
            }

            // A logged-out user still gets this screen, with the error dialog for code -6 shown on
            // top and the event logged.
            if (!Account.instance.isLogin()) {
                new ErrorDialogHelper().handleErrorCode(this, -6);
                StatisticsLogForMutilFields.getInstance().log("enter_main_activity_without_login");
            }

            recordUserLaunch();

            guideLayoutAnimate(mGuideLayout);
            // Registered here and unregistered in onDestroy, so the handler lives exactly as long
            // as this activity.
            MessageDispatcher.ActionTracker.register(mTransferHandler);

            final FirebaseInAppMessaging firebaseInAppMessaging =
                    FirebaseInAppMessaging.getInstance();
            firebaseInAppMessaging.setAutomaticDataCollectionEnabled(true);
            firebaseInAppMessaging.setMessagesSuppressed(false);
            // A tapped in-app message opens its action URL in the web view; actions without a URL
            // are ignored.
            firebaseInAppMessaging.addClickListener((inAppMessage, action) -> {
                if (!TextUtils.isEmpty(action.getActionUrl())) {
                    CommonWebViewActivity.startActivity(this, action.getActionUrl());
                }
            }, null);

            // A failed request stores an error marker in the token key, so the next successful
            // token never equals the stored value and is reported. On success the token is
            // reported only if it differs from the stored one; for example stored
            // "fcm_error_no_response" and new "abc" means a report, then "abc" is saved.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Exception exception = task.getException();
                            if (exception != null) {
                                ConfigManager3.getInstance().putString("fcm_token_key",
                                        "fcm_error_" + exception.getMessage());
                            } else {
                                ConfigManager3.getInstance().putString("fcm_token_key", "fcm_error_no_response");
                            }
                            return;
                        }

                        String token = task.getResult();
                        String logMsg = "FCM registration Token: " + token;

                        String originToken = ConfigManager3.getInstance().getString("fcm_token_key",
                                null);
                        if (!token.equals(originToken)) {
                            FcmTokenReporter reporter = new FcmTokenReporter(this);
                            reporter.reportToken(token);
                        }
                        ConfigManager3.getInstance().putString("fcm_token_key", token);
                    });

            // Created here because onResume calls startUpload on it each time the activity
            // resumes.
            vipTokenUploader = new VipTokenUploader(getApplicationContext());

            updateManager = new SyneTorUpdateManager(getApplicationContext(), new WeakReference<>(this));

            // The dialog queue observer is registered before any code path can queue a page
            // through showDialog.
            initDialogs();
            // Runs the deep link guide 500 ms from now; onNewIntent calls this again for each new
            // intent.
            checkClipboard();
            enterShareResource();
            // Both exposure traces restart for every new main screen.
            ResourceExposureEventTrace.Companion.reset();
            FollowExposureEventTrace.Companion.reset();
            RecentMediaUtil.refreshRecord(this);
            // This passes true to showWithIvt, while asyncProcess passes false for other ads.
            AdManager.INSTANCE.getVideoDownloaderAddTaskDialogAd().showWithIvt(true);
            NetSearchActivity.Companion.registerWebPageOpener();
            setVideoPlayActivityNames(ShareResourceDetailVideoActivity.class.getName(),
                    YoutubeVideoActivity.class.getName());
        } catch (Throwable th) {
            GaeaExceptionCatcher.handler(th);
        }
    }

    /**
     * On each user info emission, the ad user id is updated with the account expiry time and the
     * home card's avatar is refreshed if that fragment exists. If no IAccount manager is
     * registered, nothing is observed.
     */
    private void updateUserInfo() {
        IAccount iAccount = ContextManagerKt.findManager(getApplicationContext(),
                IAccount.class);
        if (iAccount != null) {
            iAccount.getUserInfo().observe(this, new Observer<Result<UserInfoBean>>() {
                @Override
                public void onChanged(Result<UserInfoBean> lRet) {
                    AdManager.INSTANCE.setAdUserId(MainActivity.this,
                            Account.instance.getExpireTime());
                    Fragment fragment =
                            FragmentUtils.findFragment(MainActivity.this, "TAB_HOME_CARD");
                    if (fragment instanceof HomeCardFragment) {
                        ((HomeCardFragment) fragment).refreshAvatar();
                    }
                }
            });
        }
    }

    private void checkClipboard() {
        mHandler.postDelayed(() -> {
            new DeeplinkLauncher().dispatchGuide(this);
        }, 500);
    }

    /**
     * Runs only when the launch intent carried the action "action/resource". After 500 ms it opens
     * the resource detail for the share id stored under apps_flayer_ad_set, provided the feature
     * is enabled; a failure is logged as an event and not rethrown.
     */
    private void enterShareResource() {
        if (!"action/resource".equals(actionIntent)) {
            return;
        }
        mHandler.postDelayed(() -> {
            String shareId = ConfigManager2.getInstance().getString("apps_flayer_ad_set");
            try {
                if (DeviceUtil.isResourceDetailEnabled()) {
                    LibBusinessShareResourceContext.openResourcesDetail(this, "", shareId, 5,
                            REQUEST_CODE_SHARE_RESOURCE);
                }
            } catch (Exception e) {
                e.getMessage();
                StatisticsReporter.logEvent("open_share_resources_main_error");
            }
        }, 500);
    }

    /**
     * Launch counter kept in ConfigManager3: a stored 0 marks this as the first launch and stores
     * 1, a stored 4 gives false and stores 5. The first-launch timestamp is written only while it
     * is still 0, so it keeps the earliest time.
     */
    private void recordUserLaunch() {
        int times = ConfigManager3.getInstance().getInt("user_launch_app_time", 0);
        isFirstLaunchApp = times == 0;
        ConfigManager3.getInstance().putInt("user_launch_app_time", times + 1);
        long lastLaunchTime = ConfigManager3.getInstance().getLong("user_first_launch_app_time",
                0);
        if (lastLaunchTime == 0) {
            ConfigManager3.getInstance().putLong("user_first_launch_app_time",
                    System.currentTimeMillis());
        }
    }

    /**
     * mainTabExtend must exist before setMainTabListener and setExploreTabListener, which register
     * on it. setMainTabListener also triggers the icon config load whose result calls initTabs and
     * so opens the first tab.
     */
    @Override
    protected void initView() {
        mTransferHandler = new MainTransferHandler(this);
        mGuideLayout = findViewById(R.id.fl_guide_container);
        mDrawerLayout = findViewById(R.id.drawer_layout);

        // Adds the drawer fragment before initDrawer installs listeners that look it up.
        addDrawerFragment();
        initDrawer();

        mTabView = findViewById(R.id.mainTabView);
        mainTabExtend = new MainTabExtend(mTabView);
        // The earn tab manager is attached only when the tab bar actually has an Earn tab.
        if (mainTabExtend.containsTab(TabItem.Earn)){
            EarnTabManager.Companion.getInstance().attach(this);
        }

        // Ad prefetching starts as soon as the views exist.
        AdPrefetchPool.INSTANCE.preloadAll(this);

        setMainTabListener();
        setExploreTabListener();
        observeLinkData();
        observeClipBroad();

        // The views found from here on are used by the tab change listener; that listener runs
        // through LiveData callbacks, which are delivered only once the activity is started, after
        // initView.
        ivHomeFileTopBg = findViewById(R.id.iv_home_file_top_bg);
        GlideImageLoader.getInstance().loadImageSimple(TAB_TOP_PNG, ivHomeFileTopBg);
        bgStatusBarLayout = findViewById(R.id.bg_statusbar_layout);
        bgStatusBar = findViewById(R.id.bg_statusbar);
        if (fileVm == null) {
            fileVm = ActivityViewModelKt.activityViewModel(this,
                    HomeFileTopBgViewModel.class);
        }
        // True loads the CDN top image again; false replaces it with plain white.
        fileVm.getTopBg().observe(getLifecycleOwner(), isShowBg -> {
            if (isShowBg) {
                GlideImageLoader.getInstance().loadImageSimple(TAB_TOP_PNG,
                        ivHomeFileTopBg);
            } else {
                ivHomeFileTopBg.setImageResource(R.color.white);
            }
        });

        // Applies the light tab background now while firstSetBg is false, then sets the flag so
        // the first tab selection does not apply it a second time.
        setMainTabBg(false);
        firstSetBg = true;
    }

    private ImageView bgStatusBar;
    private CollapsingToolbarLayout bgStatusBarLayout;
    private ImageView ivHomeFileTopBg;
    private SyneTorUpdateManager updateManager;

    /**
     * The delayed setup is tied to the window being attached, not to onCreate.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        delayRunnable();
    }

    /**
     * Runs 500 ms after attach. It inflates the upload button into the fragment container, starts
     * in-app setup such as the VIP, ad, service-ban, dialog-page and drawer-edge work, and then
     * hands off to asyncProcess.
     */
    private void delayRunnable() {
        Runnable runnable = () -> {

            CoordinatorLayout coordinatorLayout = findViewById(R.id.main_parent);
            FrameLayout fragment_container = findViewById(R.id.fl_container);
            // Inflating with a root attaches the layout to fl_container and returns that root, so
            // the button is looked up inside it.
            View view = LayoutInflater.from(this)
                    .inflate(R.layout.activity_main_float_button, fragment_container);
            mFabUpload = view.findViewById(R.id.fab_upload);
            mFabUpload.setOnClickListener(v -> {
                if (!buttonClickCtrlUtil.isFastClick()) {
                    clickUpload();
                }
            });
            // The button starts hidden; the TAB_FILE branch of the tab listener and the file
            // edit-mode callbacks show it later.
            showFabUpload(false);

            FloatViewManager.init();

            // 显示宽限期提示
            VipInfoManager.getVipInfoLiveData().observe(this, info -> {
                // Appears only when the info says to show grace tips; the guide object is created
                // on the first such emission and reused after that.
                if (info != null && info.isShowGraceTips()) {
                    if (payPeriodGuide == null) {
                        payPeriodGuide = new HomePayPeriodGuide();
                    }
                    payPeriodGuide.show(this, coordinatorLayout);
                }
            });

            AdManager.INSTANCE.getHotAppOpenAd().prepare();

            // The result is not used; the call only creates the shared counter instance early.
            TaskCounter.getInstance();

            VipInfoManager.INSTANCE.refreshVipInfo(this);

            asyncProcess();
            updateUserInfo();
            CloudFileTaskLauncher.startCheckServerBan(getApplicationContext(), null);

            // Once VIP info arrives, the two scene checks queue dialog pages: 1700 for the scene
            // guide and 1600 for the non-service-area dialog, each drawn by the observer in
            // initDialogs.
            new SingleObserver<VipInfo>().observe(VipInfoManager.getVipInfoLiveData(), null, vipInfo -> {
                if (new DownloadSceneStrategyImpl().checkSceneGuide()) {
                    orderDialogPage.showDialog(1700, 2, false);
                }
                if (new DownloadSceneStrategyImpl().checkNonServiceArea()) {
                    orderDialogPage.showDialog(1600, 1, true);
                }
                return null;
            });

            registerLocalMediaMergeObserver();
            // Widens the edge strip from which the drawer can be swiped open to 40 dp.
            DrawerEdgeHelper.setDrawerEdgeSize(mDrawerLayout,
                    ScreenUtils.dpToPx(getBaseContext(), 40.0));

            if (mainViewModel == null) {
                mainViewModel = ActivityViewModelKt.activityViewModel(this,
                        MainViewModel.class);
            }
            StatisticsReporter.logCount("operation_top_image_show");
        };
        mHandler.postDelayed(runnable, 500);
    }

    /**
     * Work that waits until the window first gets focus: image loader setup, the flow alert
     * manager instance, and cloud image backup.
     */
    private void initMainTasks() {
        ImageLoader.getInstance().init(this);
        FlowAlertManager.getInstance();

        CloudImageTaskHelper.startCloudImageBackup(this, null);
    }
    private void initShareResources() {
        DynamicModuleInitKt.initShareResourcesModule();
    }

    /**
     * Handles the actions no other switch case matches. It needs the parsed query to have action
     * "view/image" and a non-empty params_fsid; anything else returns quietly. The file is looked
     * up on a high-priority scheduler job, and a one-item list is opened at position 0; an unknown
     * fsid opens nothing.
     */
    private void actionViewImage(String intentAction) {
        if (TextUtils.isEmpty(intentAction)) {
            return;
        }

        Map<String, String> map = QueryParser.parseQuery(intentAction);
        if (map.isEmpty()) {
            return;
        }

        final String action = map.get("action");
        final String fsid = map.get("params_fsid");
        if (!TextUtils.equals(action, "view/image") || TextUtils.isEmpty(fsid)) {
            return;
        }

        TaskSchedulerImpl.INSTANCE.submitHigh(new TimedJob("Widget2ViewImage") {
            @Override
            protected void performExecute() {
                CloudFile cloudFile = new CloudFileDao(Account.instance.getSecretKey())
                        .getFileByFsid(MainActivity.this, fsid);
                if (cloudFile == null) {
                    return;
                }

                ArrayList<CloudFile> files = new ArrayList<>(1);
                files.add(cloudFile);
                ApisKt.openPreviewAtPosition(MainActivity.this, files, 0);
            }
        });
    }

    private void asyncProcess() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                VipInfoManager.INSTANCE.fetchProductInfoIfNeeded(MainActivity.this);
                TaskSchedulerImpl.INSTANCE.submitHigh(new MainInitJob(() -> {
                    // sFirstBoot is true only on the first run in the process; clearing it makes
                    // later activity instances pass false.
                    MetaDeepLink.INSTANCE.handleRoute(sFirstBoot);
                    if (sFirstBoot) {
                        sFirstBoot = false;
                    }
                    // The deep link callback is registered only on the app's first launch ever, as
                    // recorded by recordUserLaunch.
                    if (isFirstLaunchApp) {
                        MetaDeepLink.INSTANCE.onRouteReady(new MainDeepLinkCallback(MainActivity.this));
                    }
                    // bindService returns at once if a connection already exists, so running this
                    // job again does not bind twice.
                    bindService();
                    // A second launch counter in ConfigManager2, separate from
                    // user_launch_app_time, counted only when this delayed job runs.
                    int times = ConfigManager2.getInstance().getInt("launch_app_times",
                            0);
                    ConfigManager2.getInstance().putInt("launch_app_times", times + 1);
                    String session = ConfigManager2.getInstance().getString("server_passport_psign");
                    // An empty stored session leads to a local logout.
                    if (TextUtils.isEmpty(session)) {
                        AccountManager manager = new AccountManager(
                                MainActivity.this.getApplicationContext());
                        manager.logout();
                    }
                    ShareLinkManager shareLinkManager = new ShareLinkManager(
                            MainActivity.this.getApplicationContext());
                    shareLinkManager.clearAllShares(AccountParamsKt.buildCommonParameters(
                            Account.instance, MainActivity.this));
                    // Created once and registered here; onDestroy unregisters it.
                    if (clipboardChecker == null) {
                        clipboardChecker = new WapShareInstallTracker();
                    }
                    clipboardChecker.registerListener();
                    RubikInitDynamicKt.initOnDemandFeatureModule();
                    // JKeng is switched off unless the device config enables it.
                    if (!DeviceUtil.isJkengEnabled()) {
                        JKengController.INSTANCE.disable(
                                MainActivity.this);
                    }
                    reportGaid();
                    return null;
                }, MainActivity.this.getApplicationContext()));
                // Schedules the idle backup worker through the work manager on every run.
                WorkManagerProxy workManagerProxy = new WorkManagerProxy();
                workManagerProxy.scheduleBackup(MainActivity.this, IdleBackupWorker.class);
                AdManager.INSTANCE.getHomeVipIconInsertAd().load();
                AdManager.INSTANCE.getMainTabSwitchInsertAd().load();
                AdManager.INSTANCE.getExitAppDialogAd().showWithIvt(false);
                AdManager.INSTANCE.getHorizontalVideoPauseNativeAd().showWithIvt(false);
                AdManager.INSTANCE.getVideoBondingNativeAd().showWithIvt(false);
                AdManager.INSTANCE.getVideoSaveSuccessDialogAd().showWithIvt(false);

                // The app instance id is requested but its value is not kept; any exception from
                // the task is caught and dropped.
                try {
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(
                            MainActivity.this);
                    Task<String> idTask = firebaseAnalytics.getAppInstanceId();
                    idTask.getResult();
                } catch (Exception exception) {
                    String tag = exception.getMessage();
                }

                if (mainViewModel == null) {
                    mainViewModel = ActivityViewModelKt.activityViewModel(
                            MainActivity.this, MainViewModel.class);
                }

                DynamicDocumentSoManager.Companion.getInstance(MainActivity.this).loadSo("", null);
                DelayedInitHelper.init();
                if (shortsItemSwitchViewModel == null) {
                    shortsItemSwitchViewModel = ActivityViewModelKt.activityViewModel(
                            MainActivity.this, ShareResourceViewModel.class);
                }
            }
        }, 1000);
    }

    /**
     * getAdvertisingIdInfo blocks and may not run on the main thread, so this must be called from
     * a background thread. The id is logged under gaid_key; any failure, such as the services
     * being unavailable, is swallowed and nothing is logged.
     */
    @WorkerThread
    private void reportGaid() {
        String reportKey = "gaid_key";
        try {
            AdvertisingIdClient.Info info =
                    AdvertisingIdClient.getAdvertisingIdInfo(this);
            String gaid = info.getId();
            StatisticsLogForMutilFields.getInstance().log(reportKey, gaid);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Guarded by the connection field so only one bind is ever outstanding. BIND_AUTO_CREATE makes
     * the system create the download guard service for the bind. Disconnects leave
     * downloadServiceBind unchanged; only unBindService clears it.
     */
    private void bindService() {
        if (mDownloadConnection != null) {
            return;
        }
        mDownloadConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                downloadServiceBind = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        bindService(new Intent(this, DownloadGuardService.class), mDownloadConnection, BIND_AUTO_CREATE);
    }

    /**
     * The show count defaults to 1, so the first call stores 2, along with the current time as the
     * last show time.
     */
    private void updateBindDialogShowTimes() {
        ConfigStore configStore = ConfigManager3.getInstance();
        int bindDialogShowTime = configStore.getInt("key_bind_email_show_times",
                1);
        configStore.putLong("key_bind_email_time",
                System.currentTimeMillis());
        configStore.putInt("key_bind_email_show_times",
                bindDialogShowTime + 1);
    }

    /**
     * The create-folder option is offered only from the file tab. When that tab's file fragment is
     * not at the root, its current folder is passed as the target. Offline download is always
     * enabled. The dialog is shown only while the activity is neither finishing nor destroyed.
     */
    private void clickUpload() {
        Bundle bundle = new Bundle();
        boolean isShowCreateFolder = TextUtils.equals(lastFragmentTag, "TAB_FILE");
        bundle.putBoolean("extra_support_create_folder",
                isShowCreateFolder);
        bundle.putBoolean("extra_support_offline_download", true);
        if (isShowCreateFolder && currentFragment != null) {
            // The file tab keeps its switcher as a child fragment under the tag
            // HomeFileVPSwitchFragment; any other child type is skipped.
            Fragment categoryFragment = currentFragment.getChildFragmentManager()
                    .findFragmentByTag("HomeFileVPSwitchFragment");
            if (categoryFragment instanceof HomeFileVPSwitchFragment) {
                boolean isRootDir =
                        ((HomeFileVPSwitchFragment) categoryFragment).getJaldevelFileFragment()
                                .isRootDir();
                if (!isRootDir) {
                    bundle.putParcelable("create_folder_path",
                            ((HomeFileVPSwitchFragment) categoryFragment).getJaldevelFileFragment()
                                    .getCurrentFile());
                }
            }
            StatisticsReporter.logCount("upload_dialog_from_file_tab");
        } else if (TextUtils.equals(lastFragmentTag, "TAB_HOME_CARD")) {
            StatisticsReporter.logCount("upload_dialog_from_home_tab");
        }
        if (!isDestroyed() && !isFinishing()) {
            UploadFileDialogFragment uploadFileDialogFragment =
                    UploadFileDialogFragment.newInstance(bundle, null);
            uploadFileDialogFragment.show(getSupportFragmentManager(),
                    "UploadFileDialogFragment");
        }
    }

    /**
     * Null-checked because the button exists only after delayRunnable has inflated it, and tab or
     * edit-mode callbacks can arrive earlier.
     */
    private void showFabUpload(boolean show) {
        if (mFabUpload != null) {
            mFabUpload.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A reused instance handles the new intent the same way as at creation and runs the deep link
     * guide again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);
            handleIntent(intent);
            checkClipboard();
        } catch (Throwable th) {
            GaeaExceptionCatcher.handler(th);
        }
    }

    /**
     * Steps run in order: logout action, then extras-based handling (red point, push tracking,
     * jump link, notification cancel, tab selection, actions, invalid-session dialog, activity
     * forwarding). An intent without extras stops after the logout check. Any Throwable is caught
     * so a bad intent cannot crash the screen.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        try {
            String action = intent.getAction();
            if (ACTION_LOGOUT.equals(action)) {
                HomeLaunchTimer.INSTANCE.reset();
                AccountChangeHandler.logout(this, true, 0);
                finish();
                return;
            }

            Bundle bundle = intent.getExtras();
            if (bundle == null || bundle.size() == 0) {
                return;
            }

            // Missing or non-positive values (default -1) do not count as a red point click.
            int redPointType = bundle.getInt("push_click_parameter", -1);
            if (redPointType > 0) {
                NotificationRedPointManager.Companion.getInstance().onRedPointClicked(redPointType);
            }

            String pushFrom = bundle.getString("push_from");
            if (TextUtils.equals(pushFrom, "moderServerPush")
                    || TextUtils.equals(pushFrom, "from_local_push")) {
                EventTracker.trackPushClick(intent);
            }

            // "jumplink" wins; "url" is used only when jumplink is empty.
            String jumpLink = bundle.getString("jumplink");
            if (TextUtils.isEmpty(jumpLink)) {
                jumpLink = bundle.getString("url");
            }
            final String url = jumpLink;
            // Cancels the notification that launched this intent; hasExtra is checked first so the
            // -1 default only applies when the value has another type.
            if (intent.hasExtra("notification_id")) {
                int notificationId = bundle.getInt("notification_id", -1);
                NotificationManagerCompat.from(this).cancel(notificationId);
            }

            // Opened 500 ms later: links with the app's own scheme go through DeepLinkRouter,
            // other links open in the web view, and routing errors are caught inside the runnable.
            if (!TextUtils.isEmpty(url)) {
                HomeLaunchTimer.INSTANCE.reset();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (RouteTable.isModerScheme(url)) {
                                DeepLinkRouter deepLinkRouter = new DeepLinkRouter(MainActivity.this);
                                deepLinkRouter.openLink(url, "moderServerPush");
                                StatisticsReporter.logEvent("push_open_page_success");
                            } else {
                                CommonWebViewActivity.startActivity(MainActivity.this, url);
                            }
                        } catch (Throwable e) {
                            String msg = "main router error : " + e.getMessage();
                        }
                    }
                }, 500);
            }

            String tabTag = bundle.getString("TAB_TAG");
            logAction(pushFrom, tabTag, bundle.getString("permanent_tool_bar_action"));
            // setIntent makes later icon-config emissions, which call initTabs(getIntent()), keep
            // selecting this tab instead of the launch intent's tab.
            if (tabTag != null) {
                setIntent(intent);
                initTabs(intent);
            }

            // Stored in the field because enterShareResource reads it after handleIntent has
            // returned.
            actionIntent = bundle.getString(Intent.EXTRA_INTENT);
            String actionParams = bundle.getString("action_params");
            String msg = "actionIntent " + actionIntent;
            if (!TextUtils.isEmpty(actionIntent)) {
                handleAction(actionIntent, actionParams);
            }

            // Local push actions go through the same handleAction switch, with no params.
            String localAction = bundle.getString("key_local_push_action");
            msg = "localPushAction" + localAction;
            if (!TextUtils.isEmpty(localAction)) {
                handleAction(localAction, null);
            }
            // The invalid-session dialog is shown only when the intent both comes from a
            // notification and carries that exact action.
            if (intent.getBooleanExtra("extra_is_from_notification",
                    false) && "com.cyviren.drive.util.ACTION_SHOW_INVALID_DIALOG".equals(
                    action)) {
                new ErrorDialogHelper().handleErrorCode(this, -6);
            }
            boolean needForward =
                    intent.getBooleanExtra(EXTRA_NEED_FORWARD_ACTIVITY, false);
            // Removed right away so the forward happens at most once for this intent, even if it
            // is read again later.
            intent.removeExtra(EXTRA_NEED_FORWARD_ACTIVITY);
            if (needForward) {
                // The forward goes to a copy of the activity's current intent with its class
                // replaced by the target; a missing or refused class means no forward.
                Intent wrapIntent = new Intent(getIntent());
                Class forwardClass = getLaunchClass(intent);
                if (forwardClass != null) {
                    wrapIntent.setClass(this, forwardClass);
                    String extra = wrapIntent.getExtras() != null
                            ? wrapIntent.getExtras().toString() : null;
                    msg = "intent:" + extra;
                    try {
                        startActivity(wrapIntent);
                        HomeLaunchTimer.INSTANCE.reset();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            }

            if (intent.getBooleanExtra("extra_from_push_system_notify",
                    false)) {
                StatisticsLogForMutilFields.getInstance().log("push_system_notify_click_time");
            }
        } catch (Throwable e) {
            String msg = "main handleIntent error : " + e.getMessage();
        }
    }

    /**
     * Logs only for the Keep_Active_Notification source, and branches are tested top to bottom.
     * The file, share and earn tabs come before the toolbar actions, which come before the group
     * and download tabs. So TAB_FILE plus "clean" logs the upload event and skips the clean
     * action, while TAB_GROUP plus "clean" runs the clean branch and its handleAction.
     */
    private void logAction(String pushFrom, String tabTag, String toolBarAction) {
        if ("Keep_Active_Notification".equals(pushFrom)) {
            if ("TAB_FILE".equals(tabTag)) {
                StatisticsReporter.logActive("keep_active_notification_launcher_home_from_upload");
                EventLogger.log("keep_active_notification_launcher_home_from_upload");
            } else if ("TAB_SHARE".equals(tabTag)) {
                StatisticsReporter.logActive("keep_active_notification_launcher_home_from_share");
                EventLogger.log("keep_active_notification_launcher_home_from_share");
            } else if ("TAB_EARN".equals(tabTag)) {
                StatisticsReporter.logActive("keep_active_notification_launcher_home_from_earn");
                EventLogger.log("keep_active_notification_launcher_home_from_earn");
            } else if ("clean".equals(toolBarAction)) {
                StatisticsReporter.logActive("keep_active_notification_launcher_home_from_clean");
                EventLogger.log("keep_active_notification_launcher_home_from_clean");
                handleAction(toolBarAction, null);
            } else if ("bonus/center".equals(toolBarAction)) {
                StatisticsReporter.logActive("keep_active_notification_launcher_home_from_bonus_center");
                EventLogger.log("keep_active_notification_launcher_home_from_bonus_center");
                handleAction(toolBarAction, null);
            } else if ("resources/search".equals(toolBarAction)) {
                StatisticsReporter.logActive("keep_active_notification_launcher_home_from_search");
                EventLogger.log("keep_active_notification_launcher_home_from_search");
                handleAction(toolBarAction, null);
            } else if ("action/setting".equals(toolBarAction)) {
                StatisticsReporter.logActive("keep_active_notification_close");
                EventLogger.log("keep_active_notification_close");
                handleAction(toolBarAction, null);
            } else if ("TAB_GROUP".equals(tabTag)) {
                StatisticsReporter.logActive("keep_active_notification_launcher_home_from_hive");
                EventLogger.log("keep_active_notification_launcher_home_from_hive");
            } else if ("TAB_DOWNLOAD".equals(tabTag)) {
                StatisticsReporter.logActive("keep_active_notification_launcher_home_from_download");
                EventLogger.log("keep_active_notification_launcher_home_from_download");
            } else {
                StatisticsReporter.logActive("keep_active_notification_launcher_home");
                EventLogger.log("keep_active_notification_launcher_home");
            }
        }
    }

    /**
     * Maps action strings to UI steps. Cases that act on the current fragment check its type first
     * and do nothing when another tab is showing. Any string not listed, including the
     * "view/image" form, falls to actionViewImage.
     */
    private void handleAction(String action, String params) {
        switch (action) {
            case "action/upload":
            case "capture/upload":
                clickUpload();
                break;
            case "action/shareedit":
                if (currentFragment instanceof HomeFileFragment) {
                    ((HomeFileFragment) currentFragment).showEditModel();
                }
                break;
            case "action/openAudio":
                if (currentFragment instanceof HomeFileFragment) {
                    ((HomeFileFragment) currentFragment).startCategoryFragment(2, null);
                }
                break;
            // Listed so this action does nothing instead of reaching the default image-preview
            // branch.
            case "action/autobackup":
                break;
            case "action/offline":
                if (currentFragment instanceof HomeFileFragment) {
                    ((HomeFileFragment) currentFragment).showOfflineTab();
                }
                break;
            case "action/setting":
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case "clean":
                permanentToolBarActionHandler.openStorageAnalyzer(this);
                break;
            case "bonus/center":
                permanentToolBarActionHandler.openWelfareCenter(this);
                break;
            case "resources/search":
                permanentToolBarActionHandler.openSearch(this);
                break;
            case "user/center":
                // The drawer is opened 500 ms later instead of immediately.
                mDrawerLayout.postDelayed(this::openDrawer, 500);
                break;
            case "action/resource":
                // Waits 500 ms, then passes params to TAB_VIDEO's inner pager fragment. Nothing
                // happens if that tab or its pager is not present or params is empty.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Fragment resourceFragment = FragmentUtils
                                .findFragment(MainActivity.this, "TAB_VIDEO");
                        if (resourceFragment != null) {
                            Fragment searchFragment = resourceFragment.getChildFragmentManager()
                                    .findFragmentByTag("inner_pager_fragment_tag");
                            if (searchFragment != null) {
                                if (!TextUtils.isEmpty(params)) {
                                    LibBusinessShareResourceContext
                                            .openResourceHandleTabAction(searchFragment, params);
                                }
                            }
                        }
                    }
                }, 500);
                break;
            case "action/shortcut/resource":
                ResourceShortcutHelper.setOpenFromShortcut(true);
                break;
            case "local_push_action_clean":
                permanentToolBarActionHandler.openStorageAnalyzer(this);
                break;
            // From the download tab, the tab change listener is invoked directly. switchTab
            // commits at once, so currentFragment is the group fragment by the type check below.
            // The tab bar is hidden and the group fragment expands with the previous tab, or
            // TAB_HOME_CARD when none is known.
            case "action/group/switch/to/expand":
                if (currentFragment instanceof HomeDownloadFragment) {
                    mainTabExtend.getOnTabChangeListener().invoke("TAB_GROUP");
                }
                String selected = "TAB_HOME_CARD";
                if (!TextUtils.isEmpty(previousTabTag)) {
                    selected = previousTabTag;
                }
                mTabView.setVisibility(View.GONE);
                if (currentFragment instanceof HomeGroupFragment) {
                    ((HomeGroupFragment) currentFragment).expandFragment(selected);
                }
                break;
            case "action/chain/info":
                final String from =
                        ConfigManager2.getInstance().getString("last_share_link_from_other");
                // The stored source value and the current intent's extras go to the share chain
                // opener.
                ShareChainOpener.open(this, from, getIntent().getExtras());
                break;
            case "video/downloader":
            case "tab/downloader":
                // With the download tab enabled, MainActivity is started again with TAB_TAG
                // TAB_DOWNLOAD; otherwise the offline upload screen opens with an empty argument.
                if (DeviceUtil.isDownloadTabEnabled()) {
                    switchAction(this, "TAB_DOWNLOAD", null);
                } else {
                    OfflineUploadNavKt.openOfflineUpload(this, "");
                }
                break;
            case "extra_bt_tab":
            case "extra_link_tab":
                // The action string itself names the inner tab that the download fragment should
                // select.
                if (currentFragment instanceof HomeDownloadFragment) {
                    ((HomeDownloadFragment) currentFragment).switchSelectedTab(action);
                }
                break;
            default:
                actionViewImage(action);
                break;
        }
    }

    /**
     * Consumes the forward name and checks it in order: empty name, not in
     * sPendingForwardActivities, class not found, or not an Activity subclass each give null. For
     * example a name registered once by startActivity passes on the first intent; a second intent
     * with the same name fails because the name was removed from the set.
     */
    private Class getLaunchClass(Intent intent) {
        String action = "";
        try {
            action = intent.getStringExtra(EXTRA_FORWARD_ACTIVITY_NAME);
            intent.removeExtra(EXTRA_FORWARD_ACTIVITY_NAME);
            String msg = "start " + action;
            if (TextUtils.isEmpty(action)) {
                return null;
            }
            if (!sPendingForwardActivities.remove(action)) {
                return null;
            }
            Class<?> launchClass = Class.forName(action);
            if (!Activity.class.isAssignableFrom(launchClass)) {
                return null;
            }
            return launchClass;
        } catch (ClassNotFoundException e) {
            String msg = action + " not found";
            return null;
        }
    }

    /**
     * An empty lastFragmentTag means no tab has been shown yet in this instance.
     */
    private BaseFragment currentFragment = null;
    private String lastFragmentTag = "";

    /**
     * Picks the tab to show: TAB_HOME_CARD by default, the last shown tag when one exists (for
     * example restored after recreation), and the intent's TAB_TAG above both. previousTabTag
     * keeps the tab that was current before this call.
     */
    private void initTabs(Intent intent) {
        if (currentFragment != null
                && !TextUtils.isEmpty(currentFragment.getTag())) {
            previousTabTag = currentFragment.getTag();
        } else {
            previousTabTag = null;
        }
        String currentTag = "TAB_HOME_CARD";
        if (!TextUtils.isEmpty(lastFragmentTag)) {
            currentTag = lastFragmentTag;
            Fragment lastFragment = FragmentUtils.findFragment(this, currentTag);
            if (lastFragment instanceof BaseFragment) {
                currentFragment = (BaseFragment) lastFragment;
            }
        }
        // An explicit tab request closes an open upload dialog when a tab is already showing; an
        // IllegalStateException from dismissing is ignored.
        if (intent != null && intent.hasExtra("TAB_TAG")) {
            currentTag = intent.getStringExtra("TAB_TAG");
            if (currentFragment != null) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                        "UploadFileDialogFragment");
                if (fragment instanceof UploadFileDialogFragment) {
                    UploadFileDialogFragment dialog = (UploadFileDialogFragment) fragment;
                    try {
                        dialog.dismissAllowingStateLoss();
                    } catch (IllegalStateException e) {
                    }
                }
            }
        }
        // The chosen tag is handed to the tab bar, and the bar is made visible again if an action
        // had hidden it.
        if (mainTabExtend != null) {
            mainTabExtend.setCurrentTab(currentTag);
        }

        if (mTabView != null) {
            if (mTabView.getVisibility() != View.VISIBLE) {
                mTabView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the fragment for tag and hides the previous one in a single transaction. Fragments are
     * created on first use and later shown again, so each tab keeps its state. The earn fragment
     * goes into the preload container. That container becomes visible while the main one turns
     * INVISIBLE, which keeps its layout, and other tabs reverse this.
     */
    private void switchTab(String tag) {

        Fragment fragment = FragmentUtils.findFragment(this, tag);
        Fragment lastFragment = FragmentUtils.findFragment(this, lastFragmentTag);
        int container = R.id.fl_container;

        ViewGroup mainContainer = findViewById(R.id.fl_container);
        ViewGroup preloadContainer = findViewById(R.id.fl_container_preload);

        // The dialog queue is refreshed on every call, including when the same tab is selected
        // again.
        orderDialogPage.refresh();

        // Selecting the current tab again does not change fragments; it only makes the main
        // container visible if it was not, and seeds the tab view model when it has no tab yet.
        if (TextUtils.equals(lastFragmentTag, tag)) {
            if (mainContainer != null && mainContainer.getVisibility() != View.VISIBLE) {
                mainContainer.setVisibility(View.VISIBLE);
                if (mainTabViewModel == null) {
                    mainTabViewModel = ActivityViewModelKt.activityViewModel(this, MainTabViewModel.class);
                }
                String idType = mainTabViewModel.getCurrentTab().getValue();
                if (TextUtils.isEmpty(idType)) {
                    mainTabViewModel.setCurrentTab(tag);
                }
            }
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (lastFragment != null && lastFragment.isAdded()) {
            ft.hide(lastFragment);
        }
        boolean isStationCenter = false;
        if (fragment == null) {
            fragment = createFragment(tag);
            isStationCenter = fragment instanceof StationCenterFragment;
        }
        else if (fragment instanceof StationCenterFragment) {
            isStationCenter = true;
        }
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            // Example: from TAB_FILE to TAB_EARN the file fragment is hidden, the station fragment
            // is added to fl_container_preload under the tag TAB_EARN, and that container is made
            // visible.
            ft.add(isStationCenter ? R.id.fl_container_preload : container, fragment, tag);
        }
        if (isStationCenter) {
            preloadContainer.setVisibility(View.VISIBLE);
            mainContainer.setVisibility(View.INVISIBLE);
        }
        else {
            mainContainer.setVisibility(View.VISIBLE);
            preloadContainer.setVisibility(View.INVISIBLE);
        }
        // commitNow applies the change before returning, so currentFragment and the fragment
        // manager agree by the time the tab listener's per-tab code runs.
        ft.commitNowAllowingStateLoss();
        // The cast holds for every fragment createFragment makes, as well as for fragments found
        // by these tab tags.
        currentFragment = (BaseFragment) fragment;
        lastFragmentTag = tag;

        if (mainTabViewModel == null) {
            mainTabViewModel = ActivityViewModelKt.activityViewModel(this, MainTabViewModel.class);
        }
        mainTabViewModel.setCurrentTab(tag);
    }

    /**
     * Any tag not listed, including TAB_HOME_CARD itself, yields a HomeCardFragment.
     */
    private Fragment createFragment(String tag) {
        BaseFragment fragment;
        switch (tag) {
            case "TAB_FILE":
                fragment = createHomeFileFragment();
                break;
            case "TAB_TIMELINE":
                fragment = new TimelineFragment();
                break;
            case "TAB_SHARE":
                fragment = new HomeShareFragment();
                break;
            case "TAB_DOWNLOAD":
                fragment = new HomeDownloadFragment();
                break;
            case "TAB_VIDEO":
                fragment = new HomeExploreFragment();
                break;
            case "TAB_GROUP":
                fragment = new HomeGroupFragment();
                break;
            case "TAB_EARN":
                fragment = new StationCenterFragment();
                break;
            default:
                fragment = new HomeCardFragment();
                break;
        }
        return fragment;
    }

    /**
     * The upload button is hidden while the file list is in edit mode and shown again when it
     * leaves that mode.
     */
    private HomeFileFragment createHomeFileFragment() {
        HomeFileFragment fragment = new HomeFileFragment();
        fragment.setFileModeListener(new IEditModeListener() {
            @Override
            public void onEditModeExit() {
                showFabUpload(true);
            }

            @Override
            public void onEditModeEnter(int count) {
                showFabUpload(false);
            }
        });
        return fragment;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            super.onPostCreate(savedInstanceState);
        } catch (Throwable th) {
            GaeaExceptionCatcher.handler(th);
        }
    }

    /**
     * The tab tag is saved only when one has been shown; onCreate reads it back with "" as the
     * default.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            if (!TextUtils.isEmpty(lastFragmentTag)) {
                String msg = "onSaveInstanceState save lastFragmentTag : " + lastFragmentTag;
                outState.putString("lastFragmentTag", lastFragmentTag);
            }
        } catch (Throwable th) {
            GaeaExceptionCatcher.handler(th);
        }
    }

    /**
     * Exceptions while restoring are dropped without being reported; other Throwables, such as
     * Errors, go to GaeaExceptionCatcher.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
        } catch (Throwable th) {
            GaeaExceptionCatcher.handler(th);
        }
    }

    /**
     * On every back ACTION_DOWN the event is consumed: an open drawer closes first, then the
     * current fragment may handle it, and otherwise back() runs. Other keys and actions go to the
     * default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                return true;
            }
            if (currentFragment != null && currentFragment.onBackKeyPressed()) {
                return true;
            }
            back();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * When the back-to-tab feature is on and the last exit toast is older than 3000 ms, the tab
     * view model is told about a first back press. With an exit ad enabled and ready, a dialog
     * decides whether to leave; otherwise the double-press rule applies. Leaving moves the task to
     * the background and does not finish the activity.
     */
    public void back() {
        if (DeviceUtil.isBackToTabEnabled()) {
            if (System.currentTimeMillis() - mExitTime > EXIT_TIMEOUT) {
                mainTabViewModel.notifyFirstBack(currentFragment);
            }
        }

        MonitoredAdPresenter ad = AdManager.INSTANCE.getExitAppDialogAd();
        StatisticsReporter.logClick("click_main_pager_back_button", "" + ad.isAdEnabled());
        if (ad.isAdEnabled() && ad.isAdReady(true)) {
            new NativeAdDialog().show(this, ad, DialogFragmentBuilder.Theme.BOTTOM, () -> {
                ad.showWithIvt(true);
                return null;
            }, () -> {
                BackupGuideHelper.checkFileListGuide();
                moveTaskToBack(true);
                ToastUtils.cancelToast();
                StatisticsReporter.logEvent("click_exit_app_dialog_copnfirm");
                return null;
            });
            StatisticsReporter.logCount("show_ad_app_exit");
        } else {
            // Example: mExitTime 0 and a press at t=10000 shows the toast and stores 10000; a
            // press at 12000 is 2000 ms later, so the task moves back; a press at 14000 instead
            // would be 4000 ms later and show the toast again.
            if (System.currentTimeMillis() - mExitTime > EXIT_TIMEOUT) {
                ToastUtils.showToast(R.string.exit_tip);
                mExitTime = System.currentTimeMillis();
            } else {
                BackupGuideHelper.checkFileListGuide();
                moveTaskToBack(true);
                ToastUtils.cancelToast();
            }
        }
    }

    /**
     * After a restart, the tab bar background and tab UI are set again from the current tab, with
     * TAB_VIDEO getting the dark style. On the device family that ManufacturerKt checks, running
     * Android 9 (API 28), the tag is taken from the current fragment instead of the view model.
     */
    @Override
    protected void onRestart() {
        try {
            super.onRestart();
            if (mainTabViewModel != null) {
                String currentTabIdType = mainTabViewModel.getCurrentTab().getValue();
                if (ManufacturerKt.isVivo() && Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                    currentTabIdType = currentFragment.getTag();
                }
                if (currentTabIdType != null) {
                    setMainTabBg(currentTabIdType.equals("TAB_VIDEO"));
                    if (mainTabExtend != null) {
                        mainTabExtend.refreshTabUI(currentTabIdType);
                    }
                }
            }
        } catch (Throwable th) {
            GaeaExceptionCatcher.handler(th);
        }
    }

    /**
     * Each resume refreshes red points, ad config and VIP token upload, and runs the resume
     * checks. Page 2100 is queued only when the reward ad can show and no countdown view is on
     * screen. A pending ban-adult choice state of 1 is reset and its dialog shown when the feature
     * is enabled.
     */
    @Override
    protected void onResume() {
        try {
            super.onResume();
            NotificationRedPointManager.Companion.getInstance().updateRedPointState();
            AdManager.INSTANCE.ensureConfigLoaded(getApplicationContext(), VipInfoManager.isVip());
            vipTokenUploader.startUpload();
            MainResumeHelper.check(this);
            StatisticsFileUpload.uploadIfNeeded(this);
            if (isShouldShowDownloadRewardCountDownView()) {
                orderDialogPage.showDialog(2100, 2, false);
            }
            orderDialogPage.refresh();
            if (BanAdultChoiceDialog.Companion.getChoiceState() == 1) {
                BanAdultChoiceDialog.Companion.resetChoiceState();
                if (DeviceUtil.isBanAdultEnabled()) {
                    BanAdultChoiceDialog.Companion.show(this,
                            false, banAdultDialogListener);
                }
            }
        } catch (Throwable th) {
            GaeaExceptionCatcher.handler(th);
        }
    }

    /**
     * Each icon state emission from the explore pager is mirrored onto the explore tab's icon.
     */
    private void setExploreTabListener() {
        if (explorePagerViewModel == null) {
            explorePagerViewModel = ActivityViewModelKt.activityViewModel(this, ExplorePagerViewModel.class);
        }
        explorePagerViewModel.getTabIconState().observe(this, state ->
                mainTabExtend.updateExploreTabIconState(state));
    }

    /**
     * Each home icon config emission updates the tab bar and runs initTabs with the current
     * intent. Tapping the selected tab again scrolls or refreshes that tab. A tab change first
     * calls switchTab, so currentFragment is the new tab, then sets up the screen chrome for it.
     */
    private void setMainTabListener() {
        if (mainViewModel == null) {
            mainViewModel = ActivityViewModelKt.activityViewModel(this,
                    MainViewModel.class);
        }
        mainViewModel.getHomeIconLiveData().observe(this, value -> {
            mainTabExtend.setMainIconConfig(value);
            initTabs(getIntent());
        });
        mainViewModel.loadHomeIconConfig();
        mainTabExtend.setOnSameTabSelectListener(currentSelectTab -> {
            LoggerKt.d("currentSelectTab:" + currentSelectTab, "onSameTabClick");
            switch (currentSelectTab) {
                case "TAB_FILE":
                    if (currentFragment != null && currentFragment instanceof HomeFileFragment) {
                        ((HomeFileFragment) currentFragment).onSameTabChoose();
                    }
                    break;
                case "TAB_HOME_CARD":
                    if (currentFragment instanceof HomeCardFragment) {
                        ((HomeCardFragment) currentFragment).scrollToTop();
                    }
                    break;
                case "TAB_VIDEO":
                    // The video tab scrolls to the top, and also asks for a refresh when its icon
                    // is in the View state.
                    if (currentFragment instanceof HomeExploreFragment) {
                        ((HomeExploreFragment) currentFragment).scrollToTop();
                        if (mainTabExtend.getExploreTabIconState() == ExploreTabIconState.View) {
                            explorePagerViewModel.postRefresh(true);
                        }
                    }
                    break;
            }
            return null;
        });
        mainTabExtend.setOnTabChangeListener(currentSelectTab -> {
            LoggerKt.d("currentSelectTab:" + currentSelectTab, "onTabSwitch");
            switchTab(currentSelectTab);
            switch (currentSelectTab) {
                // Only the home and download tabs show the status bar background layout, and each
                // replays its stored scroll offset so the background lines up with the content.
                case "TAB_HOME_CARD":
                    setMainTabBg(false);
                    showOrHideDownloadSceneView(true);
                    AdManager.INSTANCE.getHomeCardAd().showWithIvt(true);
                    showFabUpload(false);
                    ivHomeFileTopBg.setVisibility(View.GONE);
                    bgStatusBarLayout.setVisibility(View.VISIBLE);
                    onHomeTabScrolled(homeTabScrollDy, 0);
                    break;
                // The file tab is the only one that shows the upload button and the top image.
                case "TAB_FILE":
                    setMainTabBg(false);
                    showOrHideDownloadSceneView(true);
                    showFabUpload(true);
                    ivHomeFileTopBg.setVisibility(View.VISIBLE);
                    bgStatusBarLayout.setVisibility(View.GONE);
                    break;
                // firstSetBg is cleared first so the dark background is applied even if the skip
                // flag from initView is still set.
                case "TAB_VIDEO":
                    firstSetBg = false;
                    setMainTabBg(true);
                    showOrHideDownloadSceneView(false);
                    showFabUpload(false);
                    ivHomeFileTopBg.setVisibility(View.GONE);
                    bgStatusBarLayout.setVisibility(View.GONE);
                    break;
                case "TAB_TIMELINE":
                    setMainTabBg(false);
                    showOrHideDownloadSceneView(true);
                    AdManager.INSTANCE.getTimeLineAd().showWithIvt(true);
                    showFabUpload(false);
                    ivHomeFileTopBg.setVisibility(View.GONE);
                    bgStatusBarLayout.setVisibility(View.GONE);
                    break;
                case "TAB_SHARE":
                    setMainTabBg(false);
                    showOrHideDownloadSceneView(true);
                    showFabUpload(false);
                    // Switching to the share tab closes the net search entry dialog if it is
                    // showing.
                    DialogFragment entranceFragment = (DialogFragment) getSupportFragmentManager()
                            .findFragmentByTag("NetSearchEntryFragment");
                    if (entranceFragment != null) {
                        entranceFragment.dismissAllowingStateLoss();
                    }
                    ivHomeFileTopBg.setVisibility(View.GONE);
                    bgStatusBarLayout.setVisibility(View.GONE);
                    break;
                case "TAB_DOWNLOAD":
                    setMainTabBg(false);
                    showOrHideDownloadSceneView(true);
                    showFabUpload(false);
                    ivHomeFileTopBg.setVisibility(View.GONE);
                    bgStatusBarLayout.setVisibility(View.VISIBLE);
                    onHomeTabScrolled(downloadTabScrollDy, 0);
                    break;
                case "TAB_GROUP":
                    setMainTabBg(false);
                    showOrHideDownloadSceneView(true);
                    showFabUpload(false);
                    ivHomeFileTopBg.setVisibility(View.GONE);
                    bgStatusBarLayout.setVisibility(View.GONE);
                    break;
                case "TAB_EARN":
                    setMainTabBg(false);
                    showOrHideDownloadSceneView(true);
                    showFabUpload(false);
                    bgStatusBarLayout.setVisibility(View.GONE);
                    ivHomeFileTopBg.setVisibility(View.GONE);
                    // The earn tab is told it was selected only when the current fragment is a
                    // StationCenterFragment.
                    if (currentFragment instanceof StationCenterFragment){
                        ((StationCenterFragment) currentFragment).onEarnTabSelected();
                    }
                    break;
            }
            return null;
        });
    }

    /**
     * Does nothing until a scene view exists. Otherwise it sets the view's visibility and tells
     * the current fragment, if it implements ICheckViewShow, whether the view is both attached and
     * shown.
     */
    private void showOrHideDownloadSceneView(boolean show) {
        if (mDownloadSceneView == null) {
            return;
        }
        ViewUtils.setVisible(mDownloadSceneView, show);
        if (currentFragment instanceof ICheckViewShow) {
            ((ICheckViewShow) currentFragment).checkViewShow(mDownloadSceneView.isAttachedToWindow() && show);
        }
    }

    /**
     * The observer is tied to this activity's lifecycle, so it follows the activity's start, stop
     * and destroy.
     */
    private void registerLocalMediaMergeObserver() {
        getLifecycle().addObserver(new LocalMediaMergeObserver());
    }

    private void unBindService() {
        if (mDownloadConnection == null) {
            return;
        }
        // unbindService is called whenever a bind was requested, connected or not. The fields
        // are reset in both cases, so a later bindService can bind again.
        try {
            // unbindService throws IllegalArgumentException when the connection is not registered;
            // that exception is caught so the fields below are still reset.
            unbindService(mDownloadConnection);
        } catch (IllegalArgumentException e) {
            e.getMessage();
        }
        downloadServiceBind = false;
        mDownloadConnection = null;
    }

    /**
     * Clears the launched flag and releases what this instance registered (transfer handler,
     * service bind, reward countdown, clipboard listener) before super.onDestroy runs.
     */
    @Override
    protected void onDestroy() {
        try {
            mIsAlreadyLaunched = false;
            MessageDispatcher.ActionTracker.unregister(mTransferHandler);
            unBindService();
            if (downloadRewardCountDownView != null) {
                downloadRewardCountDownView.cancel();
            }
            if (clipboardChecker != null) {
                clipboardChecker.unregisterListener();
            }
            super.onDestroy();
        } catch (Throwable th) {
            GaeaExceptionCatcher.handler(th);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Every result first goes to the update manager and the SAF result handler, then to the
     * request-code switch. Code 100 logs when the app is exempt from battery optimization (Android
     * 6 and up). Code 1001 acts like a closed dialog. Unknown codes are forwarded to the file
     * tab's visible child when the file tab is showing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (updateManager != null) {
                updateManager.onProgressChanged(requestCode, resultCode);
            }
            SAFResultKt.handleActivityResult(this, requestCode, resultCode, data, null);
            switch (requestCode) {
                case 100:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                        if (powerManager != null
                                && powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                            StatisticsReporter.logCount("power_saving_plan");
                        }
                    }
                    break;
                case 1001:
                    onDialogClose(true);
                    break;
                case REQUEST_CODE_TAKE_PHOTO:
                    if (resultCode == RESULT_OK) {
                        permanentToolBarActionHandler.openTakePhotoUpload(this);
                    }
                    break;
                case REQUEST_CODE_SHARE_RESOURCE_TRANSFER:
                    Fragment videoFragment = FragmentUtils.findFragment(this, "TAB_VIDEO");
                    if (videoFragment != null) {
                        videoFragment.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
                case REQUEST_CODE_SHARE_RESOURCE:
                    if (resultCode == RESULT_OK) {
                        // The shortcut view that ShortcutTabFinder returns gets a click, but only
                        // after a successful result.
                        View shareView = ShortcutTabFinder.findShortcutTab(this, 3);
                        if (shareView != null) {
                            shareView.performClick();
                        }
                    }
                    break;
                default:
                    if (TextUtils.equals(lastFragmentTag, "TAB_FILE") && currentFragment != null) {
                        Fragment fragment = getHomeFileCurrentChild();
                        if (fragment != null) {
                            fragment.onActivityResult(requestCode, resultCode, data);
                        }
                    }
            }
        } catch (Throwable th) {
            GaeaExceptionCatcher.handler(th);
        }
    }

    /**
     * Prefers the CategoryFileFragment child while it is not hidden, and otherwise returns the
     * view-pager switch fragment. The caller must check that currentFragment is not null.
     */
    private Fragment getHomeFileCurrentChild() {
        Fragment categoryFragment = currentFragment.getChildFragmentManager().findFragmentByTag("HomeFileVPSwitchFragment");
        Fragment childFragment = currentFragment.getChildFragmentManager().findFragmentByTag("CategoryFileFragment");
        if (childFragment != null && !childFragment.isHidden()) {
            return childFragment;
        }
        return categoryFragment;
    }

    /**
     * When the group tab guide is still needed, page 2400 is queued; the observer in initDialogs
     * draws it.
     */
    @Override
    public void onDialogClose(boolean isCheck) {
        if (GroupTabGuideHelper.INSTANCE.needShowGuide()) {
            orderDialogPage.showDialog(2400, 1, true);
        }
    }

    /**
     * The top image gets a white background during edit mode or when the top background is turned
     * off, and the card drawable otherwise; with no view model the background counts as on.
     */
    @Override
    public void onEditModeChange(boolean isInEditModel) {
        boolean isShowBg = true;
        if (fileVm != null) {
            isShowBg = fileVm.getTopBg().getValue();
        }
        if (isInEditModel || !isShowBg) {
            ivHomeFileTopBg.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            ivHomeFileTopBg.setBackgroundResource(R.drawable.home_card_top_bg);
        }
    }

    /**
     * The launch duration is recorded on every focus gain. initMainTasks runs on the first focus
     * change whether focus was gained or lost.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            super.onWindowFocusChanged(hasFocus);
            if (hasFocus) {
                HomeLaunchTimer.INSTANCE.recordLaunchDuration(this);
            }
            if (isFirstInitTasks) {
                initMainTasks();
                isFirstInitTasks = false;
            }
        } catch (Throwable th) {
            GaeaExceptionCatcher.handler(th);
        }
    }

    @Override
    protected void onPostResume() {
        try {
            super.onPostResume();
        } catch (Throwable th) {
            GaeaExceptionCatcher.handler(th);
        }
    }

    private String actionIntent;

    /**
     * Only the file tab takes part in back navigation here; every other tab returns false.
     */
    @Override
    public boolean backFragment() {
        if (currentFragment instanceof HomeFileFragment) {
            return ((HomeFileFragment) currentFragment).backFragment();
        }
        return false;
    }

    /**
     * On open, the drawer guide is marked as seen and the drawer fragment is found (it may have
     * been restored by tag after recreation), then told it opened. One of two entry events is
     * logged depending on openDrawerByScroll.
     */
    private void initDrawer() {
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (aboutMeFragment != null) {
                    aboutMeFragment.onDrawerClosed();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                ConfigManager3.getInstance().putBoolean("key_once_drawer_guide_appeared",
                        true);
                assignmentAboutMe();
                if (aboutMeFragment != null) {
                    aboutMeFragment.onDrawerOpened();
                }
                if (openDrawerByScroll.get()) {
                    StatisticsReporter.logCount("enter_user_center_by_scroll_home");
                } else {
                    StatisticsReporter.logCount("enter_user_center_by_click_head_img");
                    openDrawerByScroll.set(true);
                }
                StatisticsReporter.logCount("enter_user_center_appear");
            }
        });
    }

    /**
     * Marks the next open as coming from a tap, so onDrawerOpened logs the avatar event instead of
     * the scroll event.
     */
    public void openDrawer() {
        openDrawerByScroll.set(false);
        mDrawerLayout.openDrawer(Gravity.LEFT);
        StatisticsReporter.logEvent("user_center_page_show");
    }


    public void closeDrawer(boolean withAnim) {
        mDrawerLayout.closeDrawer(Gravity.LEFT, withAnim);
    }

    public boolean isDrawerOpen() {
        // False before initView has found the drawer.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    /**
     * Adds the drawer fragment only when the fragment manager does not already hold one. After
     * recreation the restored fragment is used, and the field stays null until assignmentAboutMe
     * finds it.
     */
    private void addDrawerFragment() {
        if (getSupportFragmentManager().findFragmentByTag(ABOUT_ME_TAG) == null) {
            if (aboutMeFragment == null) {
                aboutMeFragment = new AboutMeFragment();
            }
            FragmentUtils
                    .addFragmentWithTag(this, aboutMeFragment, R.id.drawer_left_main_layout,
                            ABOUT_ME_TAG);
        }
    }

    private void assignmentAboutMe() {
        if (aboutMeFragment == null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(ABOUT_ME_TAG);
            if (fragment instanceof AboutMeFragment) {
                aboutMeFragment = (AboutMeFragment) fragment;
            }
        }
    }

    /**
     * Video tab: dark status bar and black backgrounds. Other tabs: light status bar, the tab
     * drawable, and a transparent main parent. Skipped once while firstSetBg is set.
     */
    private void setMainTabBg(boolean valueTab) {
        if (firstSetBg) {
            firstSetBg = false;
            return;
        }
        if (valueTab) {
            StatusBarUtils.setDarkStatusBar(this);
            mTabView.setBackgroundColor(getResources().getColor(R.color.black));
            findViewById(R.id.main_parent).setBackgroundResource(R.color.black);
        } else {
            StatusBarUtils.setLightStatusBar(this);
            mTabView.setBackgroundResource(R.drawable.bg_dn_main_tab_backgroud);
            findViewById(R.id.main_parent).setBackgroundColor(0);
        }
    }

    /**
     * Renders each queued page by its number. Each handler must call removeDialog when its UI is
     * done so the queue can move on. Every branch returns true, including pages not listed.
     */
    private void initDialogs() {
        orderDialogPage.observe(this, pageState -> {
            switch (pageState.getPage()) {
                case 1600:
                    NonServiceAreaDialogHelper.showNonServiceAreaDialog(
                            MainActivity.this, () -> {
                                orderDialogPage.removeDialog(pageState.getPage());
                                return null;
                            });
                    return true;
                case 1700:
                    return true;
                case 1900:
                    RedeemCodeGuideKt.showRedeemCodeDialog(MainActivity.this, () -> {
                        orderDialogPage.removeDialog(pageState.getPage());
                        return null;
                    });
                    return true;
                case 2100:
                    showDownloadRewardCountDownView();
                    return true;
                // The no-space guide is removed at once if it did not show; otherwise it is
                // removed when its result receiver fires. The receiver holds the activity through
                // a weak reference.
                case 2200:
                    boolean isShow = new NoSpaceGuideStrategy().show(
                            MainActivity.this,
                            new WeakRefResultReceiver<Activity>(MainActivity.this,
                                    MainHandlerHolder.INSTANCE.getMainHandler()) {
                                @Override
                                protected void onResult(@NonNull Activity ref, int resultCode, Bundle resultData) {
                                    orderDialogPage.removeDialog(pageState.getPage());
                                }
                            });
                    if (!isShow) {
                        orderDialogPage.removeDialog(pageState.getPage());
                    }
                    return true;
                // Tapping the guide's view switches to the group tab, and its dismiss callback
                // takes page 2400 off the queue.
                case 2400:
                    GroupTabGuideHelper.INSTANCE.showGuide(this, mainTabExtend.getGroupIconLeft(),
                            view -> mainTabExtend.setCurrentTab("TAB_GROUP"),
                            () -> {
                                orderDialogPage.removeDialog(2400);
                                return null;
                            });
                    return true;
            }
            return true;
        });
    }

    /**
     * Creates the countdown holder lazily. Returns true only when the reward ad can show and no
     * countdown view is on screen, so the page is not queued twice.
     */
    private boolean isShouldShowDownloadRewardCountDownView() {
        if (downloadRewardCountDownView == null) {
            downloadRewardCountDownView = new RewardCountDownView(new WeakReference<>(this));
        }
        return AdManager.INSTANCE.getDownloadRewardAd().canShow()
                && downloadRewardCountDownView.getView() == null;
    }

    /**
     * Checks the same conditions again, because they can change between queueing and drawing. The
     * view goes into mGuideLayout. Closing it removes the view and the page, and tapping it opens
     * the VIP web page with REQUEST_CODE_SHARE_RESOURCE and removes the page. If the view cannot
     * show, the page is removed at once so the queue continues.
     */
    private void showDownloadRewardCountDownView() {
        if (downloadRewardCountDownView == null) {
            downloadRewardCountDownView = new RewardCountDownView(new WeakReference<>(this));
        }
        if (AdManager.INSTANCE.getDownloadRewardAd().canShow()
                && downloadRewardCountDownView.getView() == null) {
            View view = downloadRewardCountDownView.show(
                    () -> {
                        View removeView = downloadRewardCountDownView.getView();
                        if (removeView != null) {
                            mGuideLayout.removeView(removeView);
                        }

                        orderDialogPage.removeDialog(2100);
                        return null;
                    },
                    () -> {
                        startActivity(VipWebActivity.Companion.createIntent(this, REQUEST_CODE_SHARE_RESOURCE));
                        orderDialogPage.removeDialog(2100);
                        return null;
                    });
            if (null != view) {
                mGuideLayout.addView(view);
                StatisticsReporter.logCount("show_download_speed_up_view");
            }
        } else {
            orderDialogPage.removeDialog(2100);
        }
    }

    /**
     * Restarts this activity with CLEAR_TOP and SINGLE_TOP and TAB_TAG TAB_FILE. A running
     * instance gets it through onNewIntent, so handleIntent selects the file tab.
     */
    public void goToFolder(String uriPath) {
        String msg = "goToFolder  path:" + uriPath;
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("TAB_TAG", "TAB_FILE");
        startActivity(intent);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Refreshes the home tab's local aggregate card and the video tab's local tags, for whichever
     * of these fragments exist.
     */
    public void refreshResourceData() {
        Fragment homeFragment = FragmentUtils.findFragment(this, "TAB_HOME_CARD");
        if (homeFragment instanceof HomeCardFragment) {
            ((HomeCardFragment) homeFragment).refreshLocalAggregateCard();
        }
        Fragment videoFragment = FragmentUtils.findFragment(this, "TAB_VIDEO");
        if (videoFragment != null) {
            Fragment pagerFragment = videoFragment.getChildFragmentManager()
                    .findFragmentByTag("inner_pager_fragment_tag");
            if (pagerFragment instanceof ShareResourcePagerFragment) {
                ((ShareResourcePagerFragment) pagerFragment).refreshLocalTags();
            }
        }
    }

    /**
     * Locking closed stops the drawer from opening by swipe; unlocking allows it again.
     */
    public void setDrawerEnable(boolean enable) {
        if (enable) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public static boolean hasAlreadyLaunched() {
        return mIsAlreadyLaunched;
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, since the platform requires
     * a new task in that case. The from value goes in EXTRA_INTENT, which handleIntent reads as
     * the action string; a null value means no action.
     */
    public static void switchAction(Context ctx, String tag, String from) {
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.putExtra("TAB_TAG", tag);
        intent.putExtra(Intent.EXTRA_INTENT, from);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * Same as above, but with caller-built extras that handleIntent reads.
     */
    public static void switchAction(Context ctx, Bundle bundle) {
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.putExtras(bundle);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
    /**
     * Registers the target class name before starting, so getLaunchClass will accept this forward.
     * If the start throws, the name is removed again so it cannot authorize a later forward. A
     * null intent is replaced by a new one.
     */
    public static void startActivity(Intent intent, Activity activity, Class activityClass,
                                     String tab) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("TAB_TAG", tab);
        intent.putExtra(EXTRA_FORWARD_ACTIVITY_NAME, activityClass.getName());
        intent.putExtra(EXTRA_NEED_FORWARD_ACTIVITY, true);
        intent.setClass(activity, MainActivity.class);
        sPendingForwardActivities.add(activityClass.getName());
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            sPendingForwardActivities.remove(activityClass.getName());
            e.getMessage();
        }
    }

    /**
     * Hosts equal to "share_detail" use the detail parser and all others use the preview parser.
     * The clipboard is cleared only when parsing yields an intent, which is then started.
     */
    private void parseAfDpLink(Uri uri) {
        WapParsableBase parser = new SharePreviewParser();
        if (TextUtils.equals(uri.getHost(), "share_detail")) {
            parser = new ShareDetailParser();
        }
        Intent intent = parser.parse(this, uri);
        if (intent != null) {
            ClipboardUtils.clearClipboard(this);
            startActivity(intent);
        }
    }

    /** The screens that play video (set at start); no built class reads them yet. */
    private static final java.util.Set<String> VIDEO_PLAY_ACTIVITY_NAMES = new java.util.HashSet<>();

    /**
     * Adds every given name to the static set; a name already present is not stored twice.
     */
    private static void setVideoPlayActivityNames(String... names) {
        java.util.Collections.addAll(VIDEO_PLAY_ACTIVITY_NAMES, names);
    }
}
