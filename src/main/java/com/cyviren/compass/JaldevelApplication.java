/*
 * Application that wires the app's startup. attachBaseContext starts monitors and registers
 * lifecycle callbacks. It then asks StartupHelper whether the startup-manager path is enabled; if
 * not, it starts AppInit's own init thread. onCreate releases the startup barriers and either
 * hands startAll(false) to the startup manager or waits on AppInit. The Busable serves three bus
 * interfaces by class name. onTerminate and onTrimMemory do their cleanup only in the main
 * process.
 */
package com.cyviren.compass;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.jaldevel.drive.kernel.config.debug.DebugConfig;
import com.bumptech.glide.Glide;
import com.torsavio.kotlin.extension.Logger;
import com.torsavio.united.clientmonitor.MonitorManager;
import com.cyviren.compass.base.UniteActivityLifecycleCallbacks;
import com.cyviren.compass.base.imageloader.GlideImageLoader;
import com.cyviren.compass.cloudimage.backupstatus.CloudImageBusImpl;
import com.cyviren.compass.cloudimage.backupstatus.ConfigParserFactory;
import com.cyviren.compass.cloudimage.backupstatus.HybridActionFactory;
import com.cyviren.compass.business.core.domain.IConfigParserFactory;
import com.cyviren.compass.business.paths.KernelBootstrap;
import com.cyviren.compass.business.widget.webview.hybrid.IHybridActionFactory;
import com.cyviren.compass.cloudimage.bus.ICloudImageBus;
import com.cyviren.compass.component.mediation.MediationInitializer;
import com.cyviren.compass.crash.LooperCatcher;
import com.cyviren.compass.debug.JaldevelDebuger;
import com.cyviren.compass.initialize.NavigateResumedBarrier;
import com.cyviren.compass.initialize.ProviderInitBarrier;
import com.cyviren.compass.monitor.StartupMonitor;
import com.cyviren.compass.monitor.performance.Performance;
import com.cyviren.compass.service.NetworkChangeHandler;
import com.cyviren.compass.util.ApplicationHelper;
import com.cyviren.compass.util.NotificationHelper;
import com.cyviren.compass.util.ProcessChecker;
import com.rousetime.startup.StartupManager;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

@SuppressLint("NewApi")
public class JaldevelApplication extends BaseApplication {
    public final AppInit appInitializer = new AppInit(this);
    public final AtomicBoolean initialized2 = new AtomicBoolean(false);
    // 监控Activity生命周期的逻辑
    private final UniteActivityLifecycleCallbacks activityCallbacks = new UniteActivityLifecycleCallbacks();

    private boolean startupReady = false;

    private StartupHelper startupHelper;

    /**
     * Matches on class-name strings. Each match returns a new instance cast to the requested type,
     * and any other class gets null.
     */
    private Busable mBusable = new Busable() {

        @Override
        public <T> T getBusComponent(Class<T> componentClass) {
            if (componentClass.getName().equals(ICloudImageBus.class.getName())) {
                return componentClass.cast(new CloudImageBusImpl());
            } else if (componentClass.getName().equals(IHybridActionFactory.class.getName())) {
                return componentClass.cast(new HybridActionFactory());
            } else if (componentClass.getName().equals(IConfigParserFactory.class.getName())) {
                return componentClass.cast(new ConfigParserFactory());
            }

            return null;
        }
    };

    public JaldevelApplication() {
        // Runs after the BaseApplication constructor has stored this object; logging is enabled
        // only in debug builds.
        KernelBootstrap.init();
        Logger.INSTANCE.setEnable(DebugConfig.isDebug());
    }

    public static JaldevelApplication getJaldevelInstance() {
        return (JaldevelApplication) getInstance2();
    }

    /**
     * Hides BaseApplication.getInstance so callers get this subclass type.
     */
    public static JaldevelApplication getInstance() {
        return getJaldevelInstance();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MediationInitializer.init();
        StartupMonitor.INSTANCE.startMonitoring();
        ApplicationHelper.attach(this);
        Performance.INSTANCE.markLaunchStart();

        // Goes through the override below. UniteActivityLifecycleCallbacks does not contain the
        // matched name, so it is registered with the framework.
        registerActivityLifecycleCallbacks(activityCallbacks);
        MonitorManager.INSTANCE.start();
        LooperCatcher.init(this);
        // getJaldevelInstance() casts the instance the base constructor stored, which is this object.
        JaldevelDebuger.INSTANCE.registerSensor(getJaldevelInstance());

        startupHelper = new StartupHelper(this);
        boolean isFromPackage = startupHelper.isStartupEnabled();
        // Kept for onCreate. When true, the init thread is not started and startAll(false) is
        // handed to the startup manager.
        startupReady = isFromPackage;

        if (!isFromPackage) {
            // Without the startup-manager path, AppInit starts its work on its own thread here,
            // and onCreate later waits for it.
            appInitializer.startInitThread();
        }

        StartupMonitor.INSTANCE.startInstallProvider();
    }

    @Override
    public Busable getBusable() {
        return mBusable;
    }

    @Override
    protected boolean isMainProcess() {
        return ProcessChecker.getInstance(this).isMainProcess();
    }

    @Override
    public void onCreate() {
        StartupMonitor.INSTANCE.startLock();

        super.onCreate();
        ProviderInitBarrier.INSTANCE.release();
        // The resumed-navigation barrier is opened early only in a non-main process that uses the
        // startup-manager path.
        if (!isMainProcess() && startupReady) {
            NavigateResumedBarrier.INSTANCE.release();
        }

        StartupManager startupManager = startupHelper.getStartupManager();
        // Needs both the flag from attachBaseContext and a non-null manager. If the manager is
        // null, control falls to awaitInit even when the flag is true.
        if (startupReady && startupManager != null ) {
            startupManager.startAndAwait(() -> {
                appInitializer.startAll(false);
                return Unit.INSTANCE;
            });
        } else {
            appInitializer.awaitInit();
        }

        StartupMonitor.INSTANCE.startApplication();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Non-main processes stop after super.onTerminate and skip notification, executor and
        // scheduler cleanup.
        if (!isMainProcess()) {
            return;
        }

        NotificationHelper.cancelAllNotifications(this);
        NetworkChangeHandler.shutdownExecutor();

        AppServiceHelper.INSTANCE.stopSchedulerService(this);
    }

    @Override
    public void onTrimMemory(int level) {
        try {
            super.onTrimMemory(level);

            if (!isMainProcess()) {
                return;
            }

            // Only the MODERATE and COMPLETE levels clear Glide's memory cache. A failure there is
            // caught on its own, so the load report still runs.
            if (level == TRIM_MEMORY_MODERATE || level == TRIM_MEMORY_COMPLETE) {
                try {
                    Glide.get(this).clearMemory();
                } catch (Exception e) {
                    String msg = "onTrimMemory e = " + e.toString();
                }
                GlideImageLoader.getInstance().reportLoadStatistics();
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * MonitorActivityCallback instances are handed to the unified lifecycle callbacks
     * instead of being registered directly.
     */
    @Override
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        // A substring match on the runtime class name. Any callback whose class name contains
        // MonitorActivityCallback is handed to activityCallbacks, which already receives framework
        // events, instead of being registered itself.
        String name = callback.getClass().getName();
        String log = "registerActivityLifecycleCallbacks " + name;
        if (name.contains("MonitorActivityCallback")) {
            activityCallbacks.setMonitorActivityCallback(callback);
        } else {
            super.registerActivityLifecycleCallbacks(callback);
        }
    }
}
