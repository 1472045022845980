/*
 * Concrete application that wires the app's startup, service lookup and memory cleanup. Its
 * Busable maps three interface types to implementation objects and returns null for any other
 * type. Base-context attachment and onCreate each run their init steps between MonitorHub start
 * and end markers, so monitoring brackets the whole sequence. Activity lifecycle callbacks whose
 * class name matches a monitor pattern go to ActivityCallbackManager; all others go to the
 * framework. Termination and trim-memory cleanup act only in the main process.
 */
package com.jaldevel.drive;

import android.content.ComponentCallbacks2;
import android.content.Context;

import com.jaldevel.drive.base.ActivityCallbackManager;
import com.jaldevel.drive.base.imageloader.GlideImageLoader;
import com.jaldevel.drive.business.bootstrap.BusinessBootstrap;
import com.jaldevel.drive.business.core.config.domain.IConfigParserFactory;
import com.jaldevel.drive.business.widget.webview.hybrid.IHybridActionFactory;
import com.jaldevel.drive.cloudimage.bus.ICloudImageBus;
import com.jaldevel.drive.component.mediation.MediationManager;
import com.jaldevel.drive.crash.CrashReporter;
import com.jaldevel.drive.dynamic.business.core.DynamicBusiness;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.monitor.MonitorHub;
import com.jaldevel.drive.monitor.performance.PerformanceMonitor;
import com.jaldevel.drive.service.NetworkChangeListener;
import com.jaldevel.drive.util.AppInitializer;
import com.jaldevel.drive.util.AppUtils;
import com.jaldevel.drive.util.ProcessUtils;
import com.jaldevel.drive.impl.CloudImageBusImpl;
import com.jaldevel.drive.impl.ConfigParserFactory;
import com.jaldevel.drive.impl.HybridActionFactoryImpl;
import com.torsavio.kotlin.extension.Logger;
import com.torsavio.united.clientmonitor.ClientMonitor;

public class JaldevelApplication extends BaseApplication {
    private static final String TAG = "JaldevelApplication";
    public final AppHelper appHelper = new AppHelper(this);

    private final ActivityCallbackManager activityCallbacks = new ActivityCallbackManager();

    /**
     * Matches by class name and builds a new object on every call; for example,
     * getService(ICloudImageBus.class) yields a fresh CloudImageBusImpl, while an unlisted
     * interface yields null.
     */
    private Busable busable = new Busable() {
        @Override
        public <T> T getService(Class<T> interfaceClazz) {
            if (interfaceClazz.getName().equals(ICloudImageBus.class.getName())) {
                return interfaceClazz.cast(new CloudImageBusImpl());
            } else if (interfaceClazz.getName().equals(IHybridActionFactory.class.getName())) {
                return interfaceClazz.cast(new HybridActionFactoryImpl());
            } else if (interfaceClazz.getName().equals(IConfigParserFactory.class.getName())) {
                return interfaceClazz.cast(new ConfigParserFactory());
            } else {
                return null;
            }
        }
    };

    @Override
    protected boolean isMainProcess() {
        return ProcessUtils.getInstance(this).isMainProcess();
    }

    @Override
    public Busable getBusable() {
        return busable;
    }

    public JaldevelApplication() {
        // BaseApplication's constructor has already run by this point, so sInstance is set and
        // BusinessBootstrap.init has been called once.
        DebugLog.d(TAG, "JaldevelApplication setBaseActivityCallback");
        BusinessBootstrap.init();
        Logger.INSTANCE.setEnable(DebugLog.isDebug());
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Runs the base steps first, so the package name is recorded and the startup helper is
        // initialized before mediation and monitoring start.
        super.attachBaseContext(context);
        MediationManager.init();
        MonitorHub.INSTANCE.onAttachStart();
        AppInitializer.init(this);
        PerformanceMonitor.INSTANCE.start();
        DynamicBusiness.init(this);
        // Goes through the override below: the class name ActivityCallbackManager does not contain
        // the monitor text, so the manager itself is registered with the framework.
        registerActivityLifecycleCallbacks(activityCallbacks);

        ClientMonitor.start();
        CrashReporter.init(this);
        appHelper.attach();
        MonitorHub.INSTANCE.onAttachEnd();
    }

    @Override
    public void onCreate() {
        // Marked before super.onCreate so the measured span includes the base class's onCreate.
        MonitorHub.INSTANCE.onCreateStart();
        super.onCreate();
        appHelper.create();
        MonitorHub.INSTANCE.onCreateEnd();
    }

    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        String name = callback.getClass().getName();
        DebugLog.d(TAG, "registerActivityLifecycleCallbacks " + name);
        // Substring match on the fully qualified class name; any matching callback is held only by
        // the manager and never registered with the framework directly.
        if (name.contains("MonitorActivityCallback")) {
            activityCallbacks.addMonitorCallback(callback);
        } else {
            super.registerActivityLifecycleCallbacks(callback);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Other processes stop after the framework call, so release, network-listener stop and
        // unbinding run only in the main process.
        if (!isMainProcess()) {
            return;
        }
        AppUtils.release(this);
        NetworkChangeListener.stop();
        appHelper.unBindService();
    }

    @Override
    public void onTrimMemory(int level) {
        // Any exception from the framework call or the cleanup below is logged here rather than
        // thrown.
        try {
            super.onTrimMemory(level);
            if (!isMainProcess()) {
                return;
            }
            // Only the COMPLETE and MODERATE levels clear image caches; any other level just
            // forwards to super.
            if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE || level == ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
                // Has its own catch so GlideImageLoader's cache is still cleared if this call throws.
                try {
                    com.bumptech.glide.____2.dq(this).gb();
                } catch (Exception e) {
                    DebugLog.e(TAG, "onTrimMemory e = " + e.toString());
                }
                GlideImageLoader.getInstance().clearCache();
            }
        } catch (Exception e) {
            DebugLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * The cast holds only while the instance is a JaldevelApplication; before construction this
     * returns null.
     */
    public static JaldevelApplication getJaldevelApp() {
        return (JaldevelApplication) getApp();
    }

}
