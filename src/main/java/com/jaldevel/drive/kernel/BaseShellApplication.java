/*
 * Base Application that stores itself in static fields when constructed, so any code can reach the
 * app as a Context through the static getters. It also overrides two registerReceiver overloads so
 * that on API 33 and later the receivers they register carry the not-exported flag, while older
 * releases pass the call through unchanged.
 */
package com.jaldevel.drive.kernel;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.multidex.MultiDexApplication;

public abstract class BaseShellApplication extends MultiDexApplication {
    
    /**
     * Set in the constructor, so it is non-null once the framework has created the application;
     * the three getters all return this same object, typed differently.
     */
    protected static BaseShellApplication instance;

    /** The application as a Context; usable once the framework has attached its base context. */
    public static Context context;
    
    public boolean initialized = false;
    
    public BaseShellApplication() {
        instance = this;
        context = this;
    }
    
    public static BaseShellApplication getInstance() {
        return instance;
    }

    public static Application getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    // On API 33+ receivers are registered with flag 4 (RECEIVER_NOT_EXPORTED)
    @Override
    public Intent registerReceiver(@Nullable BroadcastReceiver receiver, IntentFilter filter) {
        return Build.VERSION.SDK_INT >= 33 ? super.registerReceiver(receiver, filter, 4)
                : super.registerReceiver(receiver, filter);
    }

    @Override
    public Intent registerReceiver(@Nullable BroadcastReceiver receiver, IntentFilter filter,
                                   @Nullable String broadcastPermission,
                                   @Nullable Handler scheduler) {

        // Same version split as the two-argument overload, keeping the permission and handler
        // arguments as given.
        return Build.VERSION.SDK_INT >= 33
                ? super.registerReceiver(receiver, filter, broadcastPermission, scheduler, 4)
                : super.registerReceiver(receiver, filter, broadcastPermission, scheduler);

    }
}
