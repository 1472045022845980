/*
 * Abstract application base that keeps a process-wide reference to its constructed instance and
 * runs early startup while the base context is attached. That startup records the package name,
 * stops the finalizer watchdog daemon through reflection, and then initializes the startup helper.
 * Subclasses supply the main-process check and the Busable service lookup. Subclasses may also
 * store primary and secondary service classes in static fields that any caller can read back.
 */
package com.jaldevel.drive;

import android.app.Service;
import android.content.Context;

import com.jaldevel.drive.business.bootstrap.BusinessBootstrap;
import com.jaldevel.drive.kernel.BaseShellApplication;
import com.jaldevel.drive.kernel.architecture.AppConstants;
import com.jaldevel.drive.util.StartupHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class BaseApplication extends BaseShellApplication {

    public static int launchCount = 0;

    /**
     * Set in the constructor, so it stays null until the application object has been constructed.
     */
    private static BaseApplication sInstance = null;
    /**
     * 主服务
     */
    private static Class<? extends Service> mPrimaryServiceClass;
    /**
     * 次服务
     */
    private static Class<? extends Service> mSecondaryServiceClass;

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Set before the watchdog and startup helper steps, so those later steps can already read
        // the package name.
        AppConstants.PACKAGE_NAME = appContext.getPackageName();
        disableFinalizerWatchdog();
        StartupHelper.initialize();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    protected abstract boolean isMainProcess();

    public abstract Busable getBusable();

    public BaseApplication() {
        // Assigned before BusinessBootstrap.init, so that init can already reach the instance
        // through getApp.
        sInstance = this;
        BusinessBootstrap.init();
    }

    // Stops the runtime's FinalizerWatchdogDaemon through reflection; failures are only printed.
    private void disableFinalizerWatchdog() {
        Class clazz = null;
        try {
            clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            // getDeclaredMethod only sees members declared on that exact class, so stop is looked
            // up on the superclass; INSTANCE is static, hence get(null).
            Method method = clazz.getSuperclass().getDeclaredMethod("stop");
            method.setAccessible(true);
            Field field = clazz.getDeclaredField("INSTANCE");
            field.setAccessible(true);
            method.invoke(field.get(null));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if called before any subclass constructor has run.
     */
    public static BaseApplication getApp() {
        return sInstance;
    }

    /**
     * Static, so one value is shared by the whole process and the last call wins.
     */
    protected static void setPrimaryServiceClass(Class<? extends Service> primaryServiceClass) {
        mPrimaryServiceClass = primaryServiceClass;
    }

    protected static void setSecondaryServiceClass(Class<? extends Service> secondaryServiceClass) {
        mSecondaryServiceClass = secondaryServiceClass;
    }

    public static Class<? extends Service> getPrimaryServiceClass() {
        return mPrimaryServiceClass;
    }

    /**
     * Returns null until setSecondaryServiceClass has been called.
     */
    public static Class<? extends Service> getSecondaryServiceClass() {
        return mSecondaryServiceClass;
    }
}
