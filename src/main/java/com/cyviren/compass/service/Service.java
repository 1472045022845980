/*
 * Hosts the app's background transfer work: the transfer schedulers, album backup observers,
 * network, storage and battery monitors, several broadcast receivers and the keep-active
 * notification. onCreate builds the shared schedulers, the service manager, the message handler
 * and the storage monitor, then posts startupTask, which creates the download and upload managers
 * when a session exists, registers login callbacks and receivers, and starts the monitors. onStart
 * sends each intent first to a resolved scheduler service, then to the handlable list, and only
 * then to the built-in scheduler and notification actions. Below Android 12, foregroundStarted,
 * keepActiveStarted and permanentNotificationClosed are shared by startKeepActive2,
 * stopKeepActive, updateNotification and activate to decide which notification holds the
 * foreground. onDestroy undoes the registrations.
 */
package com.cyviren.compass.service;

import android.app.Notification;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaldevel.drive.base.service.ISchedulerService;
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;
import com.jaldevel.drive.kernel.BaseShellApplication;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceUtils;
import com.jaldevel.drive.kernel.android.util.monitor.StorageStatusMonitor;
import com.jaldevel.drive.kernel.android.util.monitor.battery.BatteryMonitor;
import com.jaldevel.drive.kernel.android.util.network.NetWorkMonitor;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.debug.config.DebugConfig;
import com.jaldevel.drive.network.base.GlobalMessageSender;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.torsavio.kotlin.service.IHandlable;
import com.torsavio.kotlin.service.extension.ServiceKt;
import com.torsavio.united.jkeng.daemon.KeepAliveManager;
import com.cyviren.compass.ActivityLifecycleManager;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.JaldevelApplication;
import com.cyviren.compass.DynamicP2pSoManager;
import com.cyviren.compass.DynamicSoLoadListener;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.account.OnLoginCallBack;
import com.cyviren.compass.backup.BackupScheduler;
import com.cyviren.compass.backup.album.AlbumObserverRegistrar;
import com.cyviren.compass.backup.album.PhotoBackupServiceInfo;
import com.cyviren.compass.backup.album.VideoBackupServiceInfo;
import com.cyviren.compass.base.EventTracker;
import com.cyviren.compass.base.imageloader.GlideImageLoader;
import com.cyviren.compass.base.utils.WifiOnlySetting;
import com.cyviren.compass.cloudimage.helper.LocalMediaMd5Generator;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.files.ui.cloudfile.broadcast.FileManagerReceiver;
import com.cyviren.compass.transfer.P2PManager;
import com.cyviren.compass.transfer.AppStartupHelper;
import com.cyviren.compass.push.LocalPushManager;
import com.cyviren.compass.push.PushNotificationHelper;
import com.cyviren.compass.remoteconfig.RemoteConfigHolder;
import com.cyviren.compass.statistics.BroadcastStat;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.stats.StatsManager;
import com.cyviren.compass.transfer.task.DownloadTaskManager;
import com.cyviren.compass.transfer.task.ExcludedPathFinder;
import com.cyviren.compass.transfer.transmitter.block.ConfigBlockUpload;
import com.cyviren.compass.transfer.transmitter.p2p.P2PTaskInfo;
import com.cyviren.compass.ui.preview.audio.notification.AudioNotificationAboveQImpl;
import com.cyviren.compass.ui.preview.audio.notification.AudioNotificationHostImpl;
import com.cyviren.compass.ui.preview.audio.player.control.AudioControlManager;
import com.cyviren.compass.util.DeviceUtil;
import com.cyviren.compass.util.NotificationHelper;
import com.cyviren.compass.vip.VipInfoManager;

@kotlin.Deprecated(message = "临时:后面需要移除。这哪是因为库引入导致无法被移除，临时占位")
public class Service extends android.app.Service implements ITaskActivable {
    /**
     * Id of the transfer notification passed to updateNotification; on Android 12+ it is only
     * posted, below that it is also used as the foreground notification id.
     */
    private static final int NOTIFICATION_DOWNLOAD = 1001;
    // 常驻保活通知 id
    private static final int NOTIFICATION_KEEP_ACTIVE = 99999;
    /**
     * Built at field initialization, so onCreate, the network and storage listeners, the flow
     * alert receiver and the VIP observer all share this one instance.
     */
    private TransferTaskManager schedulers = new TransferTaskManager();
    private P2PManager p2pManager;

    private ServiceManager serviceManager;
    /**
     * Set only in initP2p's load callback; callers receive the reference held at call time, so
     * objects built earlier keep the older value, which is null in onCreate.
     */
    private P2PTaskInfo p2pSession;
    /**
     * Both managers are built from the account's secret key and access token and are null with no
     * valid session or after logout; isRunnable and isActive treat null as idle.
     */
    private DownloadTaskManager downloadTaskManager;
    private ExcludedPathFinder uploadTaskManager;

    // 媒体库Observer
    private BackupScheduler mediaObserverManager;
    // 网络监听器
    private NetWorkMonitor networkMonitor;
    private FlowAlertNotificationBroadcastReceiver flowAlertReceiver;

    private BroadcastReceiver fileManagerReceiver; // 文件管理器接受广播
    private StorageStatusMonitor storageMonitor; // 磁盘状态监控

    private AlbumBackupBroadcastReceiver albumBackupReceiver;
    private TransferReportBroadcastReceiver transferReportReceiver;

    /**
     * Registered with GlobalMessageSender in onCreate and unregistered in onDestroy; startupTask
     * is also posted through it.
     */
    private ServiceMessageHandler handler;

    private LocalMediaMd5Generator md5Generator;

    /**
     * Kept so onDestroy can remove it, because an observeForever observer is not tied to any
     * lifecycle and stays attached otherwise.
     */
    private Observer<Object> vipInfoObserver;

    /**
     * Below Android 12, true while startForeground is in effect; keepActiveStarted then tells
     * whether the keep-active notification (true) or the download notification (false) holds the
     * foreground.
     */
    private boolean foregroundStarted = false;
    // 后台保活功能是否已经开启
    private boolean keepActiveStarted = false;
    // 常驻通知栏已关闭，所有地方都不再显示常驻通知栏
    private boolean permanentNotificationClosed = false;

    /**
     * Only stops the manager and keeps the reference, so a later initP2p reuses the same
     * P2PManager instance.
     */
    private void stopP2pManager() {
        if (p2pManager != null) {
            p2pManager.stop();
        }
    }

    /**
     * Runs on a minimum-priority thread started by startupTask. A recorded statistics upload error
     * re-arms the matching "need upload" flag, and commit is written only when at least one flag
     * changed. The Wi-Fi tips flag is written only when the key is absent, so a value already
     * stored is never overwritten.
     */
    private void initBackgroundConfig() {
        new SharedPrefsPermission().createSharedPrefsDir(getApplication());

        boolean commit = false;
        if (ConfigManager3.getInstance().getBoolean
                ("statistics_upload_error", false)) {
            ConfigManager3.getInstance().putBoolean("is_need_upload_statistics"
                    , true);
            commit = true;
        }
        if (ConfigManager3.getInstance().getBoolean
                ("mutil_field_statistics_upload_error"
                        , false)) {
            ConfigManager3.getInstance().putBoolean("is_need_upload_mutil_field_statistics"
                    , true);
            commit = true;
        }
        if (commit) {
            ConfigManager3.getInstance().commit();
        }

        if (!ConfigManager2.getInstance().contains(
                "on_wifi_config_switch_tips")) {
            ConfigManager2.getInstance().putBoolean(
                    "on_wifi_config_switch_tips", true);
            ConfigManager2.getInstance().commit();
        }
    }

    /**
     * Does nothing without an access token. With reset true the current generator is stopped and a
     * new one is built with the current token; with reset false an existing generator is reused.
     * start is called in both cases.
     */
    private void startMd5Generation(boolean reset) {
        if (TextUtils.isEmpty(Account.INSTANCE.getAccessToken())) {
            return;
        }

        if (reset) {
            releaseMd5Generator();
            md5Generator = new LocalMediaMd5Generator(JaldevelApplication.getJaldevelInstance(),
                    Account.INSTANCE.getAccessToken());
        } else if (md5Generator == null) {
            md5Generator = new LocalMediaMd5Generator(JaldevelApplication.getJaldevelInstance(),
                    Account.INSTANCE.getAccessToken());
        }
        md5Generator.start();
    }

    /**
     * The P2PManager is created once and reused. Its init runs in a high-priority job only after
     * the dynamic native library reports loaded, and p2pSession is replaced only in that callback;
     * on a load error it keeps its previous value.
     */
    private void initP2p() {
        if (p2pManager == null) {
            p2pManager = new P2PManager();
        }
        TaskSchedulerImpl.INSTANCE.submitHigh(new TimedJob("P2PInit") {
            @Override
            public void performExecute() {
                DynamicP2pSoManager.Companion.getInstance(BaseShellApplication.getInstance())
                        .load(Service.class.getName(), new DynamicSoLoadListener() {
                            @Override
                            public void onLoaded() {
                                p2pManager.init(Service.this.getApplicationContext());
                                p2pSession = p2pManager.getSession();
                            }

                            @Override
                            public void onError(@NonNull Throwable error) {
                            }
                        });
            }
        });
    }

    /**
     * On the listed device model the result is just the device setting. Otherwise the notification
     * may show again once the time since the user closed it exceeds the delay in minutes. The
     * delay comes from remote config, or from the local store when defaultDelay is true.
     */
    public static boolean shouldShowNotification(boolean defaultDelay) {
        if (Build.MODEL.toUpperCase().contains("LM-K200")) {
            return DeviceUtil.isPermanentNotificationEnabled();
        }

        long closeTime = ConfigManager2.getInstance().getLong("notification_bar_close_time", 0L);
        long now = System.currentTimeMillis();
        long closeInterval = now - closeTime;
        long notificationDelayTime = RemoteConfigHolder.INSTANCE.getLong("notification_bar_show_again_time");
        if (defaultDelay) {
            notificationDelayTime = ConfigManager2.getInstance().getLong(
                    "notification_bar_show_again_time", 0L);
        }

        // 60 * 1000 is widened to long when multiplied by the long delay. Example: with a delay of
        // 30, a close 20 minutes ago gives 1,200,000 > 1,800,000, which is false. With no stored
        // close time, closeTime is 0 and the interval is the whole current epoch time.
        return closeInterval > 60 * 1000 * notificationDelayTime;
    }

    @Nullable
    @Override
    public IBinder onBind(@NonNull Intent intent) {
        // Each bind gets a new ServiceBinder; any failure is reported and the bind returns null.
        try {
            return new ServiceBinder();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
            return null;
        }
    }

    private void startNetworkMonitor(Context context) {
        // Stores the current network state before the monitor exists, so code reading NetworkUtils
        // sees a value from the start; the handler gets the p2pSession value held at this moment.
        NetworkUtils.setNetworkState(NetworkUtils.getNetworkState(JaldevelApplication
                .getJaldevelInstance()));

        // register network state monitor
        networkMonitor = new NetWorkMonitor(
                new NetworkChangeHandler(this, schedulers, context, p2pSession),
                context);
    }

    private void updateMediaObservers(final Intent intent) {
        // Photo and video tasks are switched independently; a missing extra reads as false and
        // stops that task.
        if (intent.getBooleanExtra("com.jaldevel.drive.EXTRA_OBSERVER_ENABLE_IMAGE", false)) {
            mediaObserverManager.startPhotoTask();
        } else {
            mediaObserverManager.stopPhotoTask();
        }

        if (intent.getBooleanExtra("com.jaldevel.drive.EXTRA_OBSERVER_ENABLE_VIDEO", false)) {
            mediaObserverManager.startVideoTask();
        } else {
            mediaObserverManager.stopVideoTask();
        }
    }

    /**
     * Receives only broadcasts whose sender holds the named permission. The four-argument call
     * goes through this class's override, which adds RECEIVER_NOT_EXPORTED on Android 13+.
     */
    private void registerFileManagerReceiver() {
        fileManagerReceiver = new FileManagerReceiver();
        IntentFilter intentFilter = new IntentFilter("com.jaldevel.drive.ACTION_FILE_MANAGER_PROGRESS");
        // 设置较为低一点的优先级
        intentFilter.setPriority(-1);
        registerReceiver(fileManagerReceiver, intentFilter,
                "com.valnetec.drive.permission.BROADCAST",
                null);
    }

    private void startBatteryMonitor() {
        BatteryMonitor.register(this);
    }

    private void observeVipInfo() {
        // A VIP change refreshes the schedulers only when they are running, uploads are pending
        // (isActive) and block upload is enabled.
        vipInfoObserver = vipInfo -> {
            if (!schedulers.isRunning()) {
                return;
            }

            if (isActive() && ConfigBlockUpload.INSTANCE.isEnabled()) {
                schedulers.refresh();
            }
        };
        VipInfoManager.getVipInfoLiveData().observeForever(vipInfoObserver);
    }

    /**
     * Posts the persistent keep-active notification unless the user's close is still within the
     * delay. On Android 12+ it is only posted, and neither foreground flag changes. Below that, it
     * takes the foreground only when nothing holds it and sets both flags. The show event is
     * counted only when notifications are enabled, and failures go to Crashlytics together with
     * the notification text.
     */
    private void startKeepActive2() {
        if (!shouldShowNotification(false)) {
            return;
        }

        Notification notification = null;
        try {
            String isJaldevelBgTag = "startKeepActive isJaldevelForeground = " + ActivityLifecycleManager.isAppForeground();
            notification = NotificationHelper.buildPermanentNotification(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (!permanentNotificationClosed) {
                    com.cyviren.compass.sns.util.NotificationHelper.getManager()
                            .notify(NOTIFICATION_KEEP_ACTIVE, notification);
                    if (DeviceUtils.areNotificationsEnabled(this)) {
                        StatisticsReporter.logMultiFieldEvent(
                                "keep_active_notification_show");
                        EventTracker.reportKeepActive();
                    }
                }
            } else {
                if (!foregroundStarted && !permanentNotificationClosed) {
                    startForeground(NOTIFICATION_KEEP_ACTIVE, notification);
                    foregroundStarted = true;
                    keepActiveStarted = true;
                    if (DeviceUtils.areNotificationsEnabled(this)) {
                        StatisticsReporter.logMultiFieldEvent(
                                "keep_active_notification_show");
                        EventTracker.reportKeepActive();
                    }
                }
            }
        } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().setCustomKey("startForeground", "startKeepActive()");
            if (notification != null) {
                FirebaseCrashlytics.getInstance().log(notification.toString());
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * userAction true marks the notification as closed for the rest of this service instance. On
     * Android 12+ it is always cancelled. Below that, nothing happens unless the service is in the
     * foreground.
     */
    private void stopKeepActive(boolean userAction) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            com.cyviren.compass.sns.util.NotificationHelper.getManager()
                    .cancel(NOTIFICATION_KEEP_ACTIVE);
            if (userAction) {
                permanentNotificationClosed = true;
            }
            return;
        }

        if (foregroundStarted) {
            // If the keep-active notification holds the foreground, foreground is dropped and its
            // notification removed. If the download notification holds it, only the keep-active
            // notification is cancelled and the download stays in the foreground.
            if (keepActiveStarted) {
                stopForeground(true);
                foregroundStarted = false;
                keepActiveStarted = false;
            } else {
                com.cyviren.compass.sns.util.NotificationHelper.getManager()
                        .cancel(NOTIFICATION_KEEP_ACTIVE);
            }
            if (userAction) {
                permanentNotificationClosed = true;
            }
        }
    }

    /**
     * Binder clients ask for a service by simple class name: the photo and video info names map to
     * the album scan service and the backup helper. Any other name, or a call before onCreate
     * built serviceManager, returns this Service. The cast is unchecked, so a wrong T fails with
     * ClassCastException at the caller.
     */
    public class ServiceBinder extends Binder {
        @NonNull
        @SuppressWarnings("unchecked")
        public <T> T getService(@NonNull String service) {
            if (serviceManager == null) {
                return (T) Service.this;
            }
            if (PhotoBackupServiceInfo.class.getSimpleName().equals(service)) {
                return (T) serviceManager.getAlbumScanService();
            } else if (VideoBackupServiceInfo.class.getSimpleName().equals(service)) {
                return (T) serviceManager.getAlbumBackupHelper();
            }
            return (T) Service.this;
        }
    }

    @Override
    public void onCreate() {
        // Any exception is reported and the remaining steps are skipped, so later code null-checks
        // most fields this method or startupTask would set.
        try {
            long start = SystemClock.uptimeMillis();
            super.onCreate();

            mediaObserverManager = new BackupScheduler();
            serviceManager = new ServiceManager(TaskSchedulerImpl.INSTANCE, this.getApplicationContext());

            flowAlertReceiver = new FlowAlertNotificationBroadcastReceiver(schedulers);

            StatsManager.getInstance().init(TaskSchedulerImpl.INSTANCE);
            handler = new ServiceMessageHandler(this);

            GlobalMessageSender.registerHandler(handler);

            Context context = this.getApplicationContext();

            // p2pSession is still null here because initP2p runs only from the login callback.
            schedulers.init(context, p2pSession, this);
            FlowAlertNotificationBroadcastReceiver.register(context, flowAlertReceiver);
            storageMonitor = new StorageStatusMonitor(JaldevelApplication.getJaldevelInstance(),
                    new StorageStateListener(this, schedulers, context));

            // The measured time covers only the synchronous part of onCreate; startupTask runs
            // later on the handler.
            long duration = SystemClock.uptimeMillis() - start;

            StatisticsReporter.logMultiFieldValue("jaldevel_service_oncreate_time", String.valueOf(duration));

            // Posting defers receiver registration, monitor startup and account setup until after
            // onCreate has returned.
            handler.post(startupTask);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    public DownloadTaskManager getDownloadTaskManager() {
        return downloadTaskManager;
    }

    /**
     * Registered through LocalBroadcastManager in startupTask with createReceiverFilter's actions.
     * Any exception while handling one broadcast is reported without affecting the others.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();

                BroadcastStat.reportReceive(action);

                if ("com.jaldevel.drive.ACTION_REGISTER_ALBUM_OBSERVER".equals(action)) {
                    updateMediaObservers(intent);
                } else if ("com.jaldevel.drive.ACTION_UNREGISTER_ALBUM_OBSERVER".equals(action)) {
                    stopMediaObservers();
                } else if ("com.jaldevel.drive.ACTION_REGISTER_WECHAT_OBSERVER".equals(action)) {
                    updateMediaObservers(intent);
                } else if ("com.jaldevel.drive.ACTION_UNREGISTER_WECHAT_OBSERVER".equals(action)) {
                    stopMediaObservers();
                } else if ("com.jaldevel.drive.ACTION_SHOW_NOTIFICATION".equals(action)) {
                    // A missing count reads as 0. The pending local push is cancelled once the
                    // backup notification is shown.
                    int photoCount = intent.getIntExtra("com.jaldevel.drive.EXTRA_PHOTOS_COUNT", 0);
                    NotificationHelper.showPhotoBackupNotification(BaseApplication.getInstance2(), true, photoCount);
                    LocalPushManager.INSTANCE.cancelPush();
                } else if ("action_keep_active_notification".equals(action)) {
                    String isJaldevelBgTag = "keep active ACTION_KEEP_ACTIVE_NOTIFICATION " + keepActiveStarted;
                    // keepActiveStarted is set only on the pre-Android 12 path, so on Android 12+
                    // these two report events are never sent.
                    if (keepActiveStarted
                            && DeviceUtils.areNotificationsEnabled(BaseShellApplication.getInstance())) {
                        EventTracker.reportKeepActive();
                    }
                } else if ("action_background_today_report".equals(action)) {
                    String isJaldevelBgTag = "keep active ACTION_BACKGROUND_TODAY_REPORT " + keepActiveStarted;
                    if (keepActiveStarted
                            && DeviceUtils.areNotificationsEnabled(BaseShellApplication.getInstance())) {
                        String source = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
                        EventTracker.reportTodayReport(source);
                    }
                }
            } catch (Throwable e) {
                GaeaExceptionCatcher.handler(e);
            }
        }
    };

    @Override
    public void onDestroy() {
        // The notifications and the global handler are dropped first. The remaining teardown
        // null-checks each field that an onCreate failure or a startupTask that has not run would
        // leave unset.
        try {
            NotificationHelper.cancelAllNotifications(this);
            GlobalMessageSender.unregisterHandler(handler);

            super.onDestroy();

            if (storageMonitor != null) {
                storageMonitor.unregister(JaldevelApplication.getJaldevelInstance());
            }

            Context context = this.getApplicationContext();

            schedulers.stop(context);
            if (networkMonitor != null) {
                networkMonitor.unregister(JaldevelApplication.getJaldevelInstance());
            }

            PowerStateListener.removeListener();
            if (vipInfoObserver != null) {
                VipInfoManager.getVipInfoLiveData().removeObserver(vipInfoObserver);
            }
            stopMediaObservers();
            if (albumBackupReceiver != null) {
                AlbumBackupBroadcastReceiver.unregister(this.getApplication(), albumBackupReceiver);
            }
            if (transferReportReceiver != null) {
                TransferReportBroadcastReceiver.unregister(context, transferReportReceiver);
            }

            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(localReceiver);
            LocalPushManager.INSTANCE.cancelPush();

            if (flowAlertReceiver != null) {
                FlowAlertNotificationBroadcastReceiver.unregister(context, flowAlertReceiver);
            }
            if (fileManagerReceiver != null) {
                unregisterReceiver(fileManagerReceiver);
            }

            stopP2pManager();
            GlideImageLoader.getInstance().resumePreload();

            // Runs even if foreground was never started, and also removes whichever notification
            // holds the foreground.
            stopForeground(true);

            stopBatteryMonitor();
            releaseMd5Generator();
            AudioControlManager.getInstance().clearHosts();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    /**
     * Returns early for a null intent or when onCreate failed before creating serviceManager.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        try {
            super.onStart(intent, startId);

            if (intent == null || serviceManager == null) {
                return;
            }

            // A resolved scheduler service fully handles the intent; the built-in actions below
            // are reached only when none matches.
            ISchedulerService service = serviceManager.resolveService(intent);
            if (service != null) {
                service.schedule(intent, this.getApplicationContext());
                return;
            }

            try {
                // A true result means a handlable consumed the intent. Exceptions from the
                // handlables are swallowed, so the intent falls through to the built-in actions.
                if (ServiceKt.onHandle(this,
                        intent,
                        serviceManager.getHandlableList()
                                .toArray(new IHandlable[serviceManager.getHandlableList().size()]))) {
                    return;
                }
            } catch (Throwable ignore) {

            }

            AppStartupHelper.prepare(this.getApplicationContext());

            String action = intent.getAction();
            if ("com.jaldevel.ACTION_RESTART_SCHEDULERS".equals(action)) {
                schedulers.restartAll();
            } else if ("com.jaldevel.ACTION_RESET_SCHEDULERS".equals(action)) {
                // Reapplies the network state with false; what that flag means is up to
                // TransferTaskManager.
                schedulers.applyNetworkState(false);
            } else if ("com.jaldevel.ACTION_INITIAL_SCHEDULERS".equals(action)) {
                // Schedulers are re-initialized only when not running, and the MD5 generator is
                // always rebuilt with the current token.
                if (!schedulers.isRunning()) {
                    schedulers.init(this.getApplicationContext(), p2pSession, this);
                }
                startMd5Generation(true);
            } else if ("com.jaldevel.ACTION_DESTROY_SCHEDULERS".equals(action)) {
                // Schedulers are destroyed and the MD5 generator stopped together, mirroring
                // ACTION_INITIAL_SCHEDULERS.
                schedulers.destroy();
                releaseMd5Generator();
            } else if ("com.cyviren.compass.notification.PermanentNotification.close".equals(action)) {
                // The user closed the notification: it stays hidden for this service instance, and
                // the keep-alive manager is told the foreground notification is off.
                stopKeepActive(true);
                KeepAliveManager.onForegroundNotificationSwitch(BaseShellApplication.getInstance(), false);
                StatisticsReporter.logEvent("keep_active_notification_close");
            } else if ("local_push_action_close".equals(action)) {
                // A missing id reads as -1; only positive ids are cancelled, but the ignore event
                // is logged in every case.
                int id = intent.getIntExtra("local_push_close_notification_id", -1);
                if (id > 0) {
                    com.cyviren.compass.sns.util.NotificationHelper.getManager().cancel(id);
                }
                StatisticsReporter.logEventWithValue("local_push_ignore_click",
                        PushNotificationHelper.getPushTag(id));
            } else if (!TextUtils.isEmpty(action) && DebugConfig.isDebug()) {
                throw new IllegalArgumentException(action + " unhandled");
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    /**
     * Every two-argument registration made through this service is marked not exported on Android
     * 13+, where the platform requires an explicit export flag.
     */
    @Override
    public Intent registerReceiver(@Nullable BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return super.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return super.registerReceiver(receiver, filter);
    }

    /**
     * Stops the generator but keeps the reference, so startMd5Generation(false) restarts this same
     * instance.
     */
    private void releaseMd5Generator() {
        if (md5Generator != null) {
            md5Generator.stop();
        }
    }

    private void stopMediaObservers() {
        mediaObserverManager.stopAllTasks();
    }

    private void stopBatteryMonitor() {
        BatteryMonitor.unregister(this);
    }

    /**
     * Lists the actions localReceiver gets through LocalBroadcastManager; onReceive handles only
     * the actions that reach it.
     */
    private IntentFilter createReceiverFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jaldevel.drive.ACTION_REGISTER_ALBUM_OBSERVER");
        filter.addAction("com.jaldevel.drive.ACTION_UNREGISTER_ALBUM_OBSERVER");
        filter.addAction("com.jaldevel.drive.ACTION_SHOW_NOTIFICATION");
        filter.addAction("action_keep_active_notification");
        filter.addAction("action_background_today_report");
        return filter;
    }

    /**
     * Runs once, on the handler, right after onCreate. Managers are created here only with a valid
     * session; otherwise onLogin creates them later.
     */
    private final Runnable startupTask = new Runnable() {
        @Override
        public void run() {
            if (Account.INSTANCE.hasValidSession()) {
                String secretKey = Account.INSTANCE.getSecretKey();
                String accessToken = Account.INSTANCE.getAccessToken();
                downloadTaskManager = new DownloadTaskManager(secretKey, accessToken);
                uploadTaskManager = new ExcludedPathFinder(secretKey, accessToken);

            }

            // Config migration runs off the handler thread at minimum priority so it does not
            // delay the registrations below.
            Thread initBackgroundConfigThread = new Thread(() -> initBackgroundConfig());
            initBackgroundConfigThread.setPriority(Thread.MIN_PRIORITY);
            GaeaExceptionCatcher.handlerWildThread("com.cyviren.compass.service.Service$1#run#211");
            initBackgroundConfigThread.start();

            // add handler to handle login/logout callbacks
            Account.INSTANCE.addLoginCallBack(new OnLoginCallBack() {
                @Override
                public void onLogout() {
                    // Logout stops P2P and clears both managers, so isActive and isRunnable become
                    // false, and it removes the keep-active notification without marking it
                    // user-closed.
                    stopP2pManager();
                    downloadTaskManager = null;
                    uploadTaskManager = null;
                    WifiOnlySetting.resetWifiOnly();
                    stopKeepActive(false);
                }

                @Override
                public void onLogin() {
                    initP2p();
                    // Managers left over from the startup session are kept; only missing ones are
                    // built with the new credentials.
                    if (downloadTaskManager == null) {
                        downloadTaskManager = new DownloadTaskManager(Account.INSTANCE.getSecretKey(),
                                Account.INSTANCE.getAccessToken());
                    }
                    if (uploadTaskManager == null) {
                        uploadTaskManager = new ExcludedPathFinder(Account.INSTANCE.getSecretKey(),
                                Account.INSTANCE.getAccessToken());
                    }
                    // Runs after P2P init has been scheduled; the native load finishes
                    // asynchronously, so p2pSession may still be unset here.
                    startKeepActive2();
                }
            });

            // 注册本地广播接收器
            IntentFilter filter = createReceiverFilter();

            Context context = getApplicationContext();
            LocalBroadcastManager.getInstance(Service.this)
                    .registerReceiver(localReceiver, filter);
            NotificationHelper.initNotificationManager(Service.this);
            LocalPushManager.INSTANCE.checkAlbumBackupNotice();
            PowerStateListener.addListener(new PowerStateListener());
            AlbumObserverRegistrar.sendRegisterBroadcast();
            albumBackupReceiver = new AlbumBackupBroadcastReceiver();
            AlbumBackupBroadcastReceiver.register(context, albumBackupReceiver);
            transferReportReceiver = new TransferReportBroadcastReceiver();
            TransferReportBroadcastReceiver.register(context, transferReportReceiver);
            registerFileManagerReceiver();
            startNetworkMonitor(context);
            startBatteryMonitor();
            startMd5Generation(false);

            // Android 11 and later get the newer audio notification host; Android 10 and below get
            // the older one.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                AudioControlManager.getInstance().addHost(new AudioNotificationAboveQImpl());
            } else {
                AudioControlManager.getInstance().addHost(new AudioNotificationHostImpl());
            }

            observeVipInfo();
        }
    };

    @Override
    public boolean isActive() {
        // True only when an upload manager exists and has at least one task.
        return uploadTaskManager != null && uploadTaskManager.getTaskCount() > 0;
    }

    @Override
    public void updateNotification(Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            com.cyviren.compass.sns.util.NotificationHelper.getManager()
                    .notify(NOTIFICATION_DOWNLOAD, notification);
        } else {
            if (keepActiveStarted || !foregroundStarted) {
                try {
                    startForeground(NOTIFICATION_DOWNLOAD, notification);
                } catch (Throwable e) {
                    FirebaseCrashlytics.getInstance().setCustomKey("startForeground", "Download(notification)");
                    FirebaseCrashlytics.getInstance().log(notification.toString());
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                foregroundStarted = true;
                keepActiveStarted = false;
            }

            // Below Android 12, the keep-active notification is reposted as an ordinary
            // notification so it stays visible after the download notification has taken the
            // foreground.
            if (!permanentNotificationClosed) {
                if (!shouldShowNotification(false)) {
                    return;
                }
                Notification permanentNotification = NotificationHelper.buildPermanentNotification(this);
                try {
                    com.cyviren.compass.sns.util.NotificationHelper.getManager()
                            .notify(NOTIFICATION_KEEP_ACTIVE, permanentNotification);
                } catch (Throwable e) {
                    FirebaseCrashlytics.getInstance().setCustomKey("startForeground", "Download(permanent)");
                    FirebaseCrashlytics.getInstance().log(permanentNotification.toString());
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    @Override
    public boolean isCancelled() {
        // Always false, so this task is never seen as cancelled.
        return false;
    }

    @Override
    public boolean isRunnable() {
        // True only when a download manager exists with pending items.
        return downloadTaskManager != null && downloadTaskManager.getPendingCount() > 0;
    }

    @Override
    public void activate() {
        if (foregroundStarted && !keepActiveStarted) {
            stopForeground(true);
            foregroundStarted = false;
            startKeepActive2();
        }
    }

    @Override
    public Intent registerReceiver(@Nullable BroadcastReceiver receiver, IntentFilter filter, @Nullable String broadcastPermission, @Nullable Handler scheduler) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return super.registerReceiver(receiver, filter, broadcastPermission, scheduler, Context.RECEIVER_NOT_EXPORTED);
        }
        return super.registerReceiver(receiver, filter, broadcastPermission, scheduler);
    }
}
