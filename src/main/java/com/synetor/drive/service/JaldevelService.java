/*
 * Runs the app's long-lived background service. On create it wires request handling, scheduler
 * callbacks, flow alerts and storage monitoring, then queues a lazy task that builds the download
 * and upload task managers, registers receivers and the network and battery monitors, and reacts
 * to login changes. Start commands go to ServiceDispatcher first, then to its handlables, then to
 * a fixed set of actions. Three flags (isForegroundStarted, isKeepActive, isNotificationClosed)
 * are shared by the keep-active and transfer-notification methods and decide whether the
 * foreground slot belongs to the keep-active notification or to a transfer notification; on
 * Android 12 and later plain notifications are posted instead of calling startForeground.
 */
package com.synetor.drive.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaldevel.drive.ActivityLifecycleManager;
import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.JaldevelApplication;
import com.jaldevel.drive.DynamicSoLoadListener;
import com.jaldevel.drive.DynamicSoLoader;
import com.jaldevel.drive.account.Account;
import com.jaldevel.drive.account.OnLoginCallBack;
import com.jaldevel.drive.backup.AlbumObserverManager;
import com.jaldevel.drive.backup.album.AlbumBackupManager;
import com.jaldevel.drive.backup.album.AlbumBackupRefresher;
import com.jaldevel.drive.backup.album.AlbumBackupSchedulerKey;
import com.jaldevel.drive.base.KeepActiveReporter;
import com.cyviren.compass.base.imageloader.GlideImageLoader;
import com.jaldevel.drive.base.service.ISchedulerService;
import com.jaldevel.drive.base.utils.ConfigUtils;
import com.jaldevel.drive.cloudimage.helper.CloudImageHelper;
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.files.ui.cloudfile.broadcast.FileManagerReceiver;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceUtils;
import com.jaldevel.drive.kernel.android.util.monitor.StorageStatusMonitor;
import com.jaldevel.drive.kernel.android.util.monitor.battery.BatteryMonitor;
import com.jaldevel.drive.kernel.android.util.network.NetWorkMonitor;
import com.jaldevel.drive.kernel.android.util.network.NetworkStatus;
import com.jaldevel.drive.kernel.architecture.config.GlobalConfig;
import com.jaldevel.drive.kernel.architecture.config.PersonalConfig;
import com.jaldevel.drive.kernel.architecture.debug.Logger;
import com.jaldevel.drive.kernel.architecture.job.BaseJob;
import com.jaldevel.drive.network.base.RequestHandlerHolder;
import com.jaldevel.drive.push.LocalPushManager;
import com.jaldevel.drive.push.LocalPushUtils;
import com.jaldevel.drive.remoteconfig.RemoteConfig;
import com.jaldevel.drive.service.AlbumBackupBroadcastReceiver;
import com.jaldevel.drive.service.FlowAlertNotificationBroadcastReceiver;
import com.jaldevel.drive.service.ITaskActivable;
import com.jaldevel.drive.service.TransferReportBroadcastReceiver;
import com.jaldevel.drive.service.ServiceHelper;
import com.jaldevel.drive.service.FlowAlertCallback;
import com.jaldevel.drive.service.NetworkChangeListener;
import com.jaldevel.drive.service.ServiceDispatcher;
import com.jaldevel.drive.service.StatisticsInitializer;
import com.jaldevel.drive.service.ServiceHandler;
import com.jaldevel.drive.service.StorageStatusListener;
import com.jaldevel.drive.sns.util.NotificationHelper;
import com.jaldevel.drive.statistics.BroadcastStatistics;
import com.jaldevel.drive.statistics.EventStatistics;
import com.jaldevel.drive.stats.StatsManager;
import com.jaldevel.drive.transfer.P2PManager;
import com.jaldevel.drive.transfer.helper.TransferInitHelper;
import com.jaldevel.drive.transfer.task.DownloadTaskManager;
import com.jaldevel.drive.transfer.task.TransferTaskManager;
import com.jaldevel.drive.transfer.transmitter.block.BlockTransferConfig;
import com.jaldevel.drive.transfer.transmitter.p2p.P2PTransmitter;
import com.jaldevel.drive.ui.preview.audio.notification.AudioNotificationListener;
import com.jaldevel.drive.ui.preview.audio.notification.AudioNotificationListenerR;
import com.jaldevel.drive.ui.preview.audio.player.control.AudioPlayerController;
import com.jaldevel.drive.util.FeatureSwitch;
import com.jaldevel.drive.util.AppUtils;
import com.jaldevel.drive.vip.VipInfoManager;
import com.jaldevel.drive.vip.model.VipInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.extension.ServiceKt;
import com.torsavio.united.jkeng.daemon.DaemonManager;

/**
 * 主服务
 */
public class JaldevelService extends Service implements ITaskActivable {

    private static final String TAG = "JaldevelService";

    /**
     * Created in onCreate and published through RequestHandlerHolder; lazyInitTask is posted to
     * it, and onDestroy removes it from the holder again.
     */
    private ServiceHandler handler;

    /**
     * Built with the service so onCreate, the listeners and onStart all share one instance; its
     * init runs in onCreate and again on ACTION_INITIAL_SCHEDULERS only when isInitialized reports
     * false.
     */
    private FlowAlertCallback schedulerManager = new FlowAlertCallback();

    private StorageStatusMonitor storageStatusMonitor;

    /**
     * 网络变化监听
     */
    private NetWorkMonitor netWorkMonitor;

    /**
     * Created only when an account is logged in (lazy task or login success) and nulled on login
     * failure; isPaused reads its running task count, so null means not paused.
     */
    private TransferTaskManager uploadTaskManager;

    /**
     * 服务分发器
     */
    private ServiceDispatcher serviceDispatcher;

    private AlbumObserverManager albumObserverManager;

    /**
     * Built from schedulerManager in onCreate, registered there and unregistered in onDestroy.
     */
    private FlowAlertNotificationBroadcastReceiver flowAlertReceiver;

    // 是否启动过startForeground
    private boolean isForegroundStarted = false;
    // 前台通知是否为常驻保活通知
    private boolean isKeepActive = false;

    // 标记前台的通知栏是否被关闭过
    private boolean isNotificationClosed = false;

    // P2P SDK 数据传输
    private P2PManager mP2PManager;
    /**
     * Assigned only inside the native-library load callback of initP2P; schedulerManager.init and
     * initNetworkMonitor receive whatever value it holds at the moment they are called.
     */
    private P2PTransmitter p2pTransmitter;

    // 延迟初始化任务
    private final Runnable lazyInitTask = new Runnable() {
        // Queued on handler by onCreate, so receiver and monitor registration happens after
        // onCreate returns and outside the timed part measured for the oncreate statistic.
        @Override
        public void run() {
            Logger.d(TAG, "lazy init run");
            // Managers are created here only for an account that is already logged in; otherwise
            // onLoginSuccess creates them later.
            if (Account.INSTANCE.isLogin()) {
                String bduss = Account.INSTANCE.getBduss();
                String uId = Account.INSTANCE.getUid();
                JaldevelService.this.mDownloadTaskManager = new DownloadTaskManager(bduss, uId);

                uploadTaskManager = new TransferTaskManager(bduss, uId);
            }

            // Config reads and writes in initAppConfig run on a separate minimum-priority thread
            // so they do not hold up the rest of this task.
            Thread thread = new Thread(() -> initAppConfig());
            thread.setPriority(Thread.MIN_PRIORITY);
            GaeaExceptionCatcher.handlerWildThread("com.synetor.drive.service.JaldevelService$1#run#217");
            thread.start();

            // Success and failure are where per-account state is built up and torn down after
            // startup.
            Account.INSTANCE.registerLoginCallback(new OnLoginCallBack() {

                @Override
                public void onLoginSuccess() {
                    // P2P setup is queued as a background job, so p2pTransmitter is not yet set
                    // when this call returns.
                    initP2P();

                    // Null checks keep managers made by the startup branch above instead of
                    // replacing them when the account was already logged in.
                    if (JaldevelService.this.mDownloadTaskManager == null) {
                        JaldevelService.this.mDownloadTaskManager = new DownloadTaskManager(Account.INSTANCE.getBduss(), Account.INSTANCE.getUid());
                    }
                    if (JaldevelService.this.uploadTaskManager == null) {
                        JaldevelService.this.uploadTaskManager = new TransferTaskManager(Account.INSTANCE.getBduss(), Account.INSTANCE.getUid());
                    }

                    // Shows the keep-active notification after login; it still returns early if
                    // the user closed the bar within the configured cycle.
                    startKeepActive2();

                }

                @Override
                public void onLoginFailed() {

                    // 销毁
                    destroyP2P();

                    Logger.d(TAG, "\u9000\u51fa\u767b\u5f55\uff0c\u9500\u6bc1\u63d0\u901f\u5668 logout");
                    // Dropping the managers makes isActive and isPaused report false until the
                    // next login.
                    mDownloadTaskManager = null;
                    uploadTaskManager = null;

                    ConfigUtils.clear();
                    // Passing false removes the keep-active notification without setting
                    // isNotificationClosed, so a later login can show it again.
                    stopKeepActive(false);
                }
            });
            // Only the actions in this filter are delivered to mReceiver by the local broadcast
            // manager.
            IntentFilter filter = createActionFilter();
            Context context = getApplicationContext();
            // 注册本地广播
            LocalBroadcastManager.getInstance(JaldevelService.this).registerReceiver(mReceiver, filter);
            AppUtils.register(JaldevelService.this);

            // 添加推送
            LocalPushManager.INSTANCE.register();
            // A fresh ServiceHelper is installed here and released again in onDestroy.
            ServiceHelper.setInstance(new ServiceHelper());
            AlbumBackupRefresher.refresh();

            // 添加相册备份的广播
            albumBackupReceiver = new AlbumBackupBroadcastReceiver();
            AlbumBackupBroadcastReceiver.register(context, albumBackupReceiver);

            // 添加文件传输的广播
            transferReportReceiver = new TransferReportBroadcastReceiver();
            TransferReportBroadcastReceiver.register(context, transferReportReceiver);

            // 添加文件管理器的广播
            registerFileManagerReceiver();

            // 初始化网络监听
            initNetworkMonitor(context);

            // 注册电池广播监听
            registerReceiver();

            // 初始化图片服务的助手状态
            initCloudImageHelper(false);

            // Above Q means API 30 and later, which get the R listener; API 29 and below get the
            // older one.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                AudioPlayerController.getInstance().setNotificationListener(new AudioNotificationListenerR());
            } else {
                AudioPlayerController.getInstance().setNotificationListener(new AudioNotificationListener());
            }

            // observeForever ties no lifecycle to the observer, so onDestroy must remove it with
            // removeObserver or the LiveData keeps referencing this service.
            observeVipInfo();
        }
    };

    private AlbumBackupBroadcastReceiver albumBackupReceiver;
    private TransferReportBroadcastReceiver transferReportReceiver;

    /**
     * Every received action is counted by BroadcastStatistics before dispatch, and any throwable
     * is passed to GaeaExceptionCatcher instead of escaping onReceive.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                BroadcastStatistics.statisticReceiveBroadcast(action);
                if ("com.jaldevel.drive.ACTION_REGISTER_ALBUM_OBSERVER".equals(action)) {
                    /* 注册相册监听 */
                    Logger.i(TAG, "register album observer");
                    // Whether image and video observers are enabled is decided per extra in
                    // handleObserverIntent.
                    handleObserverIntent(intent);
                } else if ("com.jaldevel.drive.ACTION_UNREGISTER_ALBUM_OBSERVER".equals(action)) {
                    /* 注销相册监听 */
                    Logger.i(TAG, "unregister album observer");
                    stopAlbumObserver();
                } else if ("com.jaldevel.drive.ACTION_REGISTER_WECHAT_OBSERVER".equals(action)) {
                    /* 注册微信图片监听 */
                    Logger.i(TAG, "register wechat observer");

                    handleObserverIntent(intent);
                } else if ("com.jaldevel.drive.ACTION_UNREGISTER_WECHAT_OBSERVER".equals(action)) {
                    /* 注销微信图片监听 */
                    Logger.i(TAG, "unregister wechat observer");
                    stopAlbumObserver();
                } else if ("com.jaldevel.drive.ACTION_SHOW_NOTIFICATION".equals(action)) {
                    // A missing count extra defaults to zero; the pending local push is destroyed
                    // once the backup notification is shown.
                    int newPhotos = intent.getIntExtra("com.jaldevel.drive.EXTRA_PHOTOS_COUNT", 0);
                    AppUtils.showBackupNotification(BaseApplication.getInstance(), true, newPhotos);
                    LocalPushManager.INSTANCE.destory();
                } else if ("action_keep_active_notification".equals(action)) {
                    Logger.i(TAG, "keep active ACTION_KEEP_ACTIVE_NOTIFICATION " + isKeepActive);
                    // Reports only while the keep-active notification holds the foreground and the
                    // screen is interactive; isKeepActive is set only in the pre-Android 12 branch
                    // of startKeepActive2.
                    if (isKeepActive && DeviceUtils.isInteractive(BaseApplication.getContext())) {
                        KeepActiveReporter.reportKeepActive();
                    }
                } else if ("action_background_today_report".equals(action)) {
                    Logger.i(TAG, "keep active ACTION_BACKGROUND_TODAY_REPORT " + isKeepActive);
                    if (isKeepActive && DeviceUtils.isInteractive(BaseApplication.getContext())) {
                        // If the referrer extra is absent, getStringExtra yields null and that
                        // null is passed on.
                        String referrer = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
                        KeepActiveReporter.reportBackgroundToday(referrer);
                    }
                }
            } catch (Throwable th) {
                GaeaExceptionCatcher.handler(th);
            }
        }
    };

    /**
     * Registered with a broadcast permission in registerFileManagerReceiver and unregistered
     * through Context.unregisterReceiver in onDestroy.
     */
    private BroadcastReceiver mFileManagerReceiver;
    /**
     * Created and dropped together with uploadTaskManager; isActive and getDownloadTaskManager
     * read it.
     */
    private DownloadTaskManager mDownloadTaskManager;
    /**
     * Created only when an account uid exists; see initCloudImageHelper.
     */
    private CloudImageHelper cloudImageHelper;

    @Override
    public void onCreate() {
        // Order matters here: handler must exist before it is published and before lazyInitTask is
        // posted, and flowAlertReceiver is built from schedulerManager before it is registered.
        // Heavier setup is left to lazyInitTask. Any throwable goes to the catcher, which can
        // leave later fields such as storageStatusMonitor null; onDestroy null-checks them.
        try {
            Logger.d("StartUp", "JaldevelService-onCreate");
            // Uptime is monotonic, so the measured duration is unaffected by wall-clock changes.
            long start = SystemClock.uptimeMillis();
            Logger.d(TAG, "AppLaunch:Service Create Start");
            super.onCreate();
            this.albumObserverManager = new AlbumObserverManager();

            serviceDispatcher = new ServiceDispatcher(TaskSchedulerImpl.INSTANCE, getApplicationContext());

            this.flowAlertReceiver = new FlowAlertNotificationBroadcastReceiver(this.schedulerManager);

            StatsManager.getInstance().setScheduler(TaskSchedulerImpl.INSTANCE);

            Logger.i(TAG, "transmit service create initializeTasks");
            // The assignment inside the call both stores the handler in the field and publishes it
            // to RequestHandlerHolder.
            RequestHandlerHolder.setHandler(handler = new ServiceHandler(this));
            Context context = getApplicationContext();
            this.schedulerManager.init(context, p2pTransmitter, this);
            FlowAlertNotificationBroadcastReceiver.register(context, flowAlertReceiver);
            storageStatusMonitor = new StorageStatusMonitor(JaldevelApplication.getApp(), new StorageStatusListener(this, schedulerManager, context));
            Logger.d(TAG, "AppLaunch:Service Create End");
            // If start was 1000 ms and the reading here is 1045 ms, the value sent is the string
            // 45.
            EventStatistics.statisticWithValue("jaldevel_service_oncreate_time",
                    String.valueOf(SystemClock.uptimeMillis() - start));

            // Queued rather than run inline, so onCreate returns before the lazy registrations
            // happen.
            handler.post(lazyInitTask);
        } catch (Throwable th) {
            GaeaExceptionCatcher.handler(th);
        }
    }

    /**
     * Notification id shared by startKeepActive2, stopKeepActive and showNotification for the
     * keep-active notification, kept apart from the transfer notification id 1001.
     */
    private static final int NOTICE_ONGOING_ID = 99999;

    /**
     * Shows the persistent keep-active notification. On Android 12 and later it posts a normal
     * notification and leaves the foreground flags untouched; earlier versions call
     * startForeground only once and set isKeepActive so other methods know the keep-active
     * notification owns the foreground. Nothing is shown once isNotificationClosed is set, and any
     * failure is recorded to Crashlytics with the notification text instead of being thrown.
     */
    private void startKeepActive2() {
        if (!shouldShowNotificationBar(false)) {
            return;
        }
        // Declared outside try so the catch block can log the notification that was being built.
        Notification notification1 = null;
        try {
            Logger.d(TAG, "startKeepActive isJaldevelForeground = " + ActivityLifecycleManager.isAppForeground());
            notification1 = AppUtils.createKeepActiveNotification(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (!isNotificationClosed) {
                    NotificationHelper.getManager().notify(NOTICE_ONGOING_ID, notification1);
                    if (DeviceUtils.isInteractive(this)) {
                        EventStatistics.statisticShow("keep_active_notification_show");
                        KeepActiveReporter.reportKeepActive();
                    }
                }
                return;
            }
            // Skipped when a transfer notification already holds the foreground; deactivate clears
            // isForegroundStarted first so this branch can run again.
            if (!isForegroundStarted) {
                if (!isNotificationClosed) {
                    startForeground(NOTICE_ONGOING_ID, notification1);
                    isForegroundStarted = true;
                    isKeepActive = true;
                    if (DeviceUtils.isInteractive(this)) {
                        EventStatistics.statisticShow("keep_active_notification_show");
                        KeepActiveReporter.reportKeepActive();
                    }
                }
            }
        } catch (Throwable th) {
            FirebaseCrashlytics.getInstance().setCustomKey("startForeground", "startKeepActive()");
            if (notification1 != null) {
                FirebaseCrashlytics.getInstance().log(notification1.toString());
            }
            FirebaseCrashlytics.getInstance().recordException(th);
        }
    }

    /**
     * Removes the keep-active notification; update is true only for the user's close action in
     * onStart, and sets isNotificationClosed so it stays hidden. Before Android 12 nothing happens
     * unless the service is in the foreground: if keep-active owns it, stopForeground removes it
     * and resets both flags; if a transfer notification owns it, only the separately posted
     * keep-active notification is cancelled.
     */
    private void stopKeepActive(boolean update) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            NotificationHelper.getManager().cancel(NOTICE_ONGOING_ID);
            if (update) {
                isNotificationClosed = true;
            }
            return;
        }
        if (isForegroundStarted) {
            if (isKeepActive) {
                stopForeground(true);
                isForegroundStarted = false;
                isKeepActive = false;
            } else {
                NotificationHelper.getManager().cancel(NOTICE_ONGOING_ID);
            }
            if (update) {
                isNotificationClosed = true;
            }
        }
    }

    /**
     * Decides whether the keep-active notification may be shown after the user closed it. On
     * models whose name contains LM-K200 a feature switch alone decides. Otherwise the cycle, in
     * minutes, from remote config or from GlobalConfig when regardless is true, is converted to
     * milliseconds and compared with the time since the stored close time. Example: a 30 minute
     * cycle is 1,800,000 ms; closed 10 minutes ago gives 600,000 ms, so false; 40 minutes ago
     * gives 2,400,000 ms, so true.
     */
    public static boolean shouldShowNotificationBar(boolean regardless) {
        // toUpperCase makes the model match independent of case.
        if (Build.MODEL.toUpperCase().contains("LM-K200")) {
            return FeatureSwitch.isNotificationBarOpen();
        }
        // With no stored close time the default 0 makes offset the full current epoch time, so the
        // check passes unless the cycle exceeds that.
        long lastCloseTime = GlobalConfig.getInstance().getLong("notification_bar_close_time", 0);
        long offset = System.currentTimeMillis() - lastCloseTime;
        long remoteCycleTime = RemoteConfig.INSTANCE.getLong("notification_bar_show_again_time");
        long cycleTime = (regardless) ? GlobalConfig.getInstance().getLong("notification_bar_show_again_time", 0)
                : remoteCycleTime;
        // The comparison is strict: an offset exactly equal to the cycle returns false, and a zero
        // cycle returns true for any positive offset.
        return cycleTime * 60L * 1000L < offset;
    }

    /**
     * Runs on the low-priority thread from lazyInitTask. A stored upload error flag for either
     * statistics kind becomes a need-upload flag, and PersonalConfig is committed only if at least
     * one was set.
     */
    private void initAppConfig() {
        new StatisticsInitializer().init(getApplication());
        // 判断是否有统计的缓存，如果有的话就标记需要上传
        boolean saveData = false;
        if (PersonalConfig.getInstance().getBoolean(
                "statistics_upload_error", false)) {
            PersonalConfig.getInstance().putBoolean("is_need_upload_statistics",
                    true);
            saveData = true;
        }
        // 判断是否有事务统计的缓存，如果有的话就标记需要上传
        if (PersonalConfig.getInstance().getBoolean(
                "mutil_field_statistics_upload_error",
                false)) {
            PersonalConfig.getInstance().putBoolean("is_need_upload_mutil_field_statistics",
                    true);
            saveData = true;
        }
        if (saveData) {
            PersonalConfig.getInstance().commit();
        }

        // Sets the wifi tips flag only the first time, so this commit runs only while the flag is
        // still unset.
        if (!GlobalConfig.getInstance().getBoolean("on_wifi_config_switch_tips")) {
            GlobalConfig.getInstance().putBoolean("on_wifi_config_switch_tips", true);
            GlobalConfig.getInstance().commit();
        }
    }

    /**
     * Only actions added here reach mReceiver; a new action handled there must also be added here.
     */
    private IntentFilter createActionFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jaldevel.drive.ACTION_REGISTER_ALBUM_OBSERVER");
        filter.addAction("com.jaldevel.drive.ACTION_UNREGISTER_ALBUM_OBSERVER");
        filter.addAction("com.jaldevel.drive.ACTION_SHOW_NOTIFICATION");
        filter.addAction("action_keep_active_notification");
        filter.addAction("action_background_today_report");
        return filter;
    }

    /**
     * Stores the current network type in NetworkStatus first, then creates the monitor with a
     * listener sharing schedulerManager; onDestroy unregisters it.
     */
    private void initNetworkMonitor(Context context) {
        NetworkStatus.setNetworkType(NetworkStatus.getNetworkType(JaldevelApplication.getApp()));
        netWorkMonitor = new NetWorkMonitor(new NetworkChangeListener(this, schedulerManager, context, p2pTransmitter), context);
    }

    /**
     * Kept in a field so the same instance can be passed to removeObserver in onDestroy; a fresh
     * lambda there would not match.
     */
    private final Observer<VipInfo> vipInfoObserver = vipInfo -> onVipInfoChanged(vipInfo);

    private void observeVipInfo() {
        VipInfoManager.getVipInfoLiveData().observeForever(vipInfoObserver);
    }

    /**
     * Ignored until schedulerManager is initialized; upload tasks are reloaded only while uploads
     * are running and the block transfer switch is on.
     */
    private void onVipInfoChanged(VipInfo vipInfo) {
        if (!schedulerManager.isInitialized()) {
            return;
        }

        if (isPaused() && BlockTransferConfig.INSTANCE.getSwitch()) {
            schedulerManager.reloadUploadTasks();
        }
    }

    // 是否有下载任务
    @Override
    public boolean isActive() {
        // True only while a download manager exists and reports running tasks; false before login
        // and after a failed login.
        return mDownloadTaskManager != null
                && mDownloadTaskManager.getRunningTaskCount() > 0;
    }

    /**
     * Shows a transfer notification under id 1001. On Android 12 and later it is only posted.
     * Earlier versions give it the foreground whenever there is none or keep-active owns it, then
     * clear isKeepActive; the flags change even if startForeground threw. If the user has not
     * closed the bar and the show cycle allows, the keep-active notification is rebuilt and
     * re-posted under NOTICE_ONGOING_ID as a regular notification.
     */
    @Override
    public void showNotification(Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            NotificationHelper.getManager().notify(1001, notification);
            return;
        }
        if (isKeepActive || !isForegroundStarted) {
            try {
                startForeground(1001, notification);
            } catch (Throwable th) {
                FirebaseCrashlytics.getInstance().setCustomKey("startForeground", "Download(notification)");
                FirebaseCrashlytics.getInstance().log(notification.toString());
                FirebaseCrashlytics.getInstance().recordException(th);
            }

            isForegroundStarted = true;
            isKeepActive = false;
        }
        if (!isNotificationClosed) {
            if (!shouldShowNotificationBar(false)) {
                return;
            }
            // The parameter is reused for the keep-active notification, so the catch below logs
            // that one.
            notification = AppUtils.createKeepActiveNotification(this);
            try {
                NotificationHelper.getManager().notify(NOTICE_ONGOING_ID, notification);
            } catch (Throwable th) {
                FirebaseCrashlytics.getInstance().setCustomKey("startForeground", "Download(permanent)");
                FirebaseCrashlytics.getInstance().log(notification.toString());
                FirebaseCrashlytics.getInstance().recordException(th);
            }
        }
    }

    @Override
    public boolean isStopped() {
        // This service never reports itself as stopped.
        return false;
    }

    @Override
    public void deactivate() {
        // Gives up a foreground held by a transfer notification and restores keep-active; with
        // isForegroundStarted cleared, startKeepActive2 can call startForeground again before
        // Android 12. Does nothing when keep-active owns the foreground or no foreground exists.
        if (isForegroundStarted && !isKeepActive) {
            stopForeground(true);
            isForegroundStarted = false;
            startKeepActive2();
        }
    }

    @Override
    public boolean isPaused() {
        // Reports running upload tasks, null-safe before login; onVipInfoChanged uses it to decide
        // whether to reload uploads.
        return uploadTaskManager != null
                && uploadTaskManager.getRunningTaskCount() > 0;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Each start command passes three stages: a matching ISchedulerService from
        // serviceDispatcher, then the dispatcher's handlables via ServiceKt.onHandle, then the
        // fixed action strings below; the first stage that claims the intent ends the call. A null
        // intent, or a dispatcher not built because onCreate failed early, is ignored.
        try {
            super.onStart(intent, startId);
            Logger.d("StartUp", "JaldevelService-onStart");
            if (intent == null || serviceDispatcher == null) {
                return;
            }

            ISchedulerService service = serviceDispatcher.getSchedulerService(intent);
            if (service != null) {
                service.handle(intent, getApplicationContext());
                return;
            }

            try {
                // Errors from the handlables are only logged, so the action checks still run after
                // one fails.
                if (ServiceKt.onHandle(this, intent, serviceDispatcher.getHandlables().toArray(new IHandlable[serviceDispatcher.getHandlables().size()]))) {
                    return;
                }
            } catch (Throwable throwable) {
                Logger.e(TAG, "onStart", throwable);
            }
            // Transfer setup runs before any action below is handled.
            TransferInitHelper.init(getApplicationContext());

            String action = intent.getAction();
            Logger.d(TAG, action);
            if ("com.jaldevel.ACTION_RESTART_SCHEDULERS".equals(action)) {
                schedulerManager.restart();
            } else if ("com.jaldevel.ACTION_RESET_SCHEDULERS".equals(action)) {
                schedulerManager.reset(false);
            } else if ("com.jaldevel.ACTION_INITIAL_SCHEDULERS".equals(action)) {
                // Init is skipped when already done, but the cloud image helper is always rebuilt
                // with reset true.
                if (!schedulerManager.isInitialized()) {
                    schedulerManager.init(getApplicationContext(), p2pTransmitter, this);
                }
                initCloudImageHelper(true);
            } else if ("com.jaldevel.ACTION_DESTROY_SCHEDULERS".equals(action)) {
                schedulerManager.destroy();
                stopCloudImageHelper();
            } else if ("com.jaldevel.drive.notification.PermanentNotification.close".equals(action)) {
                // 常驻通知被点击
                stopKeepActive(true);
                // The user's close also disables the daemon, and stopKeepActive(true) keeps the
                // bar hidden for later calls.
                DaemonManager.setEnabled(BaseApplication.getContext(), false);
                EventStatistics.statisticClick("keep_active_notification_close");
            } else if ("local_push_action_close".equals(action)) {

                // The default -1 skips cancel, and so does an id of 0, but the ignore click is
                // still counted with the push type looked up from that id.
                int notificationId = intent.getIntExtra("local_push_close_notification_id", -1);
                if (notificationId > 0) {
                    NotificationHelper.getManager().cancel(notificationId);
                }
                EventStatistics.statisticClickWithExtra("local_push_ignore_click",
                        LocalPushUtils.getPushType(notificationId));
            } else {
                if (!TextUtils.isEmpty(action)) {
                    if (Logger.isDebug()) {
                        // In debug builds an unknown non-empty action throws, and the outer catch
                        // hands it to GaeaExceptionCatcher; release builds ignore it.
                        throw new IllegalArgumentException(action + " unhandled");
                    }
                }
            }
        } catch (Throwable th) {
            GaeaExceptionCatcher.handler(th);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the setup from onCreate and lazyInitTask inside one try, so a step that throws
        // skips every later step. Receivers from the lazy task are null-checked because they stay
        // null if it never ran.
        try {
            AppUtils.unregister(this);
            RequestHandlerHolder.removeHandler(handler);
            super.onDestroy();
            if (storageStatusMonitor != null) {
                storageStatusMonitor.unregister(JaldevelApplication.getApp());
            }
            Context context = getApplicationContext();
            schedulerManager.unregister(context);
            if (netWorkMonitor != null) {
                netWorkMonitor.unregister(JaldevelApplication.getApp());
            }

            // 销毁原来的助手
            ServiceHelper.release();

            // 注销相册监听
            stopAlbumObserver();
            VipInfoManager.getVipInfoLiveData().removeObserver(vipInfoObserver);

            // 注销相册备份广播
            if (albumBackupReceiver != null) {
                AlbumBackupBroadcastReceiver.unregister(getApplication(), albumBackupReceiver);
            }

            // 注销文件传输广播
            if (transferReportReceiver != null) {
                TransferReportBroadcastReceiver.unregister(context, transferReportReceiver);
            }

            Logger.i(TAG, "ondestroy");
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);

            LocalPushManager.INSTANCE.destory();
            if (flowAlertReceiver != null) {
                FlowAlertNotificationBroadcastReceiver.unregister(context, flowAlertReceiver);
            }

            if (mFileManagerReceiver != null) {
                // Calls the Context unregisterReceiver with the receiver; the private no-argument
                // overload below handles the battery monitor instead.
                unregisterReceiver(mFileManagerReceiver);
            }
            // 销毁p2p
            destroyP2P();
            GlideImageLoader.getInstance().clearMemoryCache();

            // Removes any foreground notification, whether it came from startKeepActive2 or
            // showNotification.
            stopForeground(true);
            unregisterReceiver();
            stopCloudImageHelper();
            AudioPlayerController.getInstance().release();
        } catch (Throwable th) {
            GaeaExceptionCatcher.handler(th);
        }
    }

    /**
     * Lets bound clients fetch this service or one of two dispatcher-owned objects by class simple
     * name. The cast to T is unchecked, so a wrong type fails with ClassCastException at the
     * caller's assignment. An unknown name, and any name while serviceDispatcher is null, yields
     * the service itself.
     */
    public class LocalBinder extends Binder {
        public <T> T getService(String serviceName) {
            T localService = null;
            if (serviceDispatcher == null) {
                localService = (T) JaldevelService.this;
            } else if (AlbumBackupManager.class.getSimpleName().equals(serviceName)) {
                localService = (T) serviceDispatcher.getAlbumBackupManager();
            } else if (AlbumBackupSchedulerKey.class.getSimpleName().equals(serviceName)) {
                localService = (T) serviceDispatcher.getAlbumBackupSchedulerKey();
            } else {
                localService = (T) JaldevelService.this;
            }
            return localService;
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        try {
            // A new binder is returned for each bind; all of them share this service instance.
            return new LocalBinder();
        } catch (Throwable th) {
            GaeaExceptionCatcher.handler(th);
            return null;
        }

    }

    private void handleObserverIntent(Intent intent) {
        // Each media type is set from its own extra; a missing extra counts as false and disables
        // that observer.
        if (intent.getBooleanExtra("com.jaldevel.drive.EXTRA_OBSERVER_ENABLE_IMAGE", false)) {
            albumObserverManager.enableImageObserver();
        } else {
            albumObserverManager.disableImageObserver();
        }
        if (intent.getBooleanExtra("com.jaldevel.drive.EXTRA_OBSERVER_ENABLE_VIDEO", false)) {
            albumObserverManager.enableVideoObserver();
        } else {
            albumObserverManager.disableVideoObserver();
        }
    }

    private void stopAlbumObserver() {
        albumObserverManager.unregisterObservers();
    }

    public DownloadTaskManager getDownloadTaskManager() {
        // May be null before login or after a failed login.
        return mDownloadTaskManager;
    }

    private void registerFileManagerReceiver() {
        // Priority -1 orders this receiver after default-priority receivers for ordered
        // broadcasts; only senders holding the named permission reach it, and from API 33 the
        // override below also marks it not exported.
        mFileManagerReceiver = new FileManagerReceiver();

        IntentFilter filter = new IntentFilter("com.jaldevel.drive.ACTION_FILE_MANAGER_PROGRESS");
        filter.setPriority(-1);
        registerReceiver(mFileManagerReceiver, filter, "com.valnetec.drive.permission.BROADCAST", null);
    }

    private void initP2P() {
        // Keeps one P2PManager across logins and queues init on the task scheduler. The job loads
        // the native library, and only its onSoLoaded callback initializes the manager and sets
        // p2pTransmitter; the log line runs right after the load call whether or not that callback
        // has fired.
        if (mP2PManager == null) {
            mP2PManager = new P2PManager();
        }
        TaskSchedulerImpl.INSTANCE.addTask(new BaseJob("P2PInit") {
            @Override
            public void performExecute() {
                DynamicSoLoader.INSTANCE.with(BaseApplication.getContext()).load(JaldevelService.class.getName(),
                        new DynamicSoLoadListener() {
                            @Override
                            public void onSoLoaded() {
                                mP2PManager.init(getApplicationContext());
                                p2pTransmitter = mP2PManager.getTransmitter();
                            }
                        });
                Logger.e(TAG, "service initP2P SDK OK");
            }
        });
    }

    private void destroyP2P() {
        // The manager object is kept after destroy, so the next initP2P reuses it.
        if (mP2PManager != null) {
            mP2PManager.destroy();
        }
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 RECEIVER_NOT_EXPORTED is added, so receivers registered through this Context
        // accept broadcasts only from this app or the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return super.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            return super.registerReceiver(receiver, filter);
        }
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission,
                                   Handler scheduler) {
        // Same rule for the permission-and-handler overload that registerFileManagerReceiver uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return super.registerReceiver(receiver, filter, broadcastPermission, scheduler, RECEIVER_NOT_EXPORTED);
        } else {
            return super.registerReceiver(receiver, filter, broadcastPermission, scheduler);
        }
    }

    /**
     * Private no-argument overload, separate from the Context methods above; it registers the
     * battery monitor and pairs with unregisterReceiver in onDestroy.
     */
    private void registerReceiver() {
        BatteryMonitor.register(this);
    }

    private void unregisterReceiver() {
        BatteryMonitor.unregister(this);
    }

    private void initCloudImageHelper(boolean reset) {
        // Does nothing without a logged-in uid. With reset the current helper is stopped and a new
        // one is built for the current uid; otherwise an existing helper is reused. start is
        // called on every call that passes the uid check, including on an existing helper.
        if (TextUtils.isEmpty(Account.INSTANCE.getUid())) {
            return;
        }
        if (reset) {
            stopCloudImageHelper();
            cloudImageHelper = new CloudImageHelper(JaldevelApplication.getApp(), Account.INSTANCE.getUid());
        } else if (cloudImageHelper == null) {
            cloudImageHelper = new CloudImageHelper(JaldevelApplication.getApp(), Account.INSTANCE.getUid());
        }
        cloudImageHelper.start();
    }

    private void stopCloudImageHelper() {
        // Null-safe; the helper object is kept, so a later non-reset init restarts the same
        // instance.
        if (cloudImageHelper != null) {
            cloudImageHelper.stop();
        }
    }

}
