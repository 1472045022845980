/*
 * Abstract application base that stores itself in a static field from its constructor and runs
 * KernelBootstrap.init. During attachBaseContext it sets client constants, stops the finalizer
 * watchdog and runs StartupUtils.init. Subclasses supply the process check and a Busable. Static
 * setters hold service classes for later lookup.
 */
package com.cyviren.compass;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.jaldevel.drive.kernel.BaseShellApplication;
import com.jaldevel.drive.kernel.config.AppConstants;
import com.cyviren.compass.business.paths.KernelBootstrap;
import com.cyviren.compass.util.StartupUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Application基类
 */

public abstract class BaseApplication extends BaseShellApplication {

    @SuppressLint("StaticFieldLeak")
    private static BaseApplication instance;
    /**
     * Null until the matching setter is called; the getters return whatever was last stored.
     */
    private static Class<? extends Service> downloadServiceClass;
    private static Class<? extends Service> uploadServiceClass;

    public static int flag = 0;

    public BaseApplication() {
        // Assigned first, so getInstance and getInstance2 return this object from construction
        // onward.
        instance = this;
        KernelBootstrap.init();
    }

    /**
     * 当前application是否在主进程中
     *
     * @return true: 主进程;  false: 子进程
     */
    protected abstract boolean isMainProcess();

    /**
     * Stops the runtime's FinalizerWatchdogDaemon through reflection.
     */
    private void disableFinalizerWatchdog() {
        try {
            // On a runtime without this nested class, the catch below prints the trace and startup
            // continues.
            Class clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");

            // stop is declared on the daemon's superclass, so it is looked up there and made
            // accessible.
            Method method = clazz.getSuperclass().getDeclaredMethod("stop");
            method.setAccessible(true);

            Field field = clazz.getDeclaredField("INSTANCE");
            field.setAccessible(true);

            // INSTANCE is static, so get(null) reads the daemon object, and stop is invoked on it.
            method.invoke(field.get(null));

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static Class<? extends Service> getDownloadServiceClass() {
        return downloadServiceClass;
    }

    /**
     * Same object as getInstance. JaldevelApplication hides getInstance and reaches the stored
     * object through this method.
     */
    public static BaseApplication getInstance2() {
        return instance;
    }

    /** The application (hides BaseShellApplication's, with this type). */
    public static BaseApplication getInstance() {
        return instance;
    }

    public static Class<? extends Service> getUploadServiceClass() {
        return uploadServiceClass;
    }

    public static void setDownloadServiceClass(Class<? extends Service> cls) {
        downloadServiceClass = cls;
    }

    public static void setUploadServiceClass(Class<? extends Service> cls) {
        uploadServiceClass = cls;
    }

    public abstract Busable getBusable();

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected void attachBaseContext(Context base) {
        // super runs first; the package name is then read through BaseShellApplication.context.
        super.attachBaseContext(base);
        AppConstants.setClientType("20");
        AppConstants.packageName = BaseShellApplication.context.getPackageName();
        disableFinalizerWatchdog();
        StartupUtils.init();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
