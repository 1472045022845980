package com.jaldevel.drive.kernel.android.util.monitor.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The battery as the system last broadcast it: level, charging, charger plugged. Registered
 * users keep it listening; listeners hear of chargers plugged in and out.
 */
public final class BatteryMonitor {

    /** At or below this level the battery counts as low (the system's own warning level). */
    public static final int LOW_LEVEL_PERCENT = 15;

    private static final Map<String, PowerListener> LISTENERS = new ConcurrentHashMap<>();
    private static final Map<Object, Boolean> USERS = new ConcurrentHashMap<>();

    private static volatile int levelPercent = -1;
    private static volatile int status = BatteryManager.BATTERY_STATUS_UNKNOWN;
    private static volatile boolean plugged;
    private static Context registeredContext;

    private static final BroadcastReceiver RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update(intent);
        }
    };

    private BatteryMonitor() {
    }

    static void update(Intent intent) {
        if (intent == null || !Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (level >= 0 && scale > 0) {
            levelPercent = level * 100 / scale;
        }
        status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        boolean nowPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        boolean was = plugged;
        plugged = nowPlugged;
        if (nowPlugged != was) {
            for (PowerListener listener : LISTENERS.values()) {
                if (nowPlugged) {
                    listener.onPowerConnected();
                } else {
                    listener.onPowerDisconnected();
                }
            }
        }
    }

    /** Starts listening for this user (the first user registers the receiver). */
    public static synchronized void register(Context context) {
        USERS.put(context, Boolean.TRUE);
        if (registeredContext == null) {
            registeredContext = context.getApplicationContext();
            update(registeredContext.registerReceiver(RECEIVER, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
        }
    }

    /** Stops listening for this user (the last one unregisters the receiver). */
    public static synchronized void unregister(Context context) {
        USERS.remove(context);
        if (USERS.isEmpty() && registeredContext != null) {
            registeredContext.unregisterReceiver(RECEIVER);
            registeredContext = null;
        }
    }

    public static void addListener(String key, PowerListener listener) {
        LISTENERS.put(key, listener);
    }

    public static void removeListener(String key) {
        LISTENERS.remove(key);
    }

    /** 0 to 100; -1 before the first reading. */
    public static int getBatteryLevel() {
        return levelPercent;
    }

    public static boolean isCharging() {
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    public static boolean isPowerConnected() {
        return plugged;
    }

    public static boolean isFullyCharged() {
        return status == BatteryManager.BATTERY_STATUS_FULL || levelPercent >= 100;
    }

    public static boolean isLowBattery() {
        return levelPercent >= 0 && levelPercent <= LOW_LEVEL_PERCENT;
    }

    public static boolean isLowPower() {
        return isLowBattery();
    }
}
