package com.jaldevel.drive.kernel.config;

import android.content.Context;
import android.os.Build;

import com.jaldevel.drive.kernel.BaseShellApplication;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2;

import java.util.UUID;

/**
 * What the app says about itself in requests and logs: package, version, channel, app id, device
 * id, user agent. The device id is made once per installation and kept in the global settings, as
 * is the time of the first launch. The other AppConstants classes give these same values.
 */
public final class AppConstants {

    public static final String PACKAGE_NAME = "com.valnetec.drive";
    public static final String APP_NAME = "Drive";
    public static final String VERSION_NAME = "0.1";
    public static final int VERSION_CODE = 1;
    /** Channel of this build: built from source, not from a store. */
    public static final String CHANNEL = "source";
    /**
     * App id and signing key sent to the servers. The servers' own values are not part of the
     * sources; this build uses its own, which the local server stand-in accepts.
     */
    public static final String APP_ID = "local";
    public static final String SIGN_KEY = "local";

    private static final String KEY_DEVICE_ID = "device_uid";
    private static final String KEY_FIRST_LAUNCH = "first_launch_time";

    public static String packageName = PACKAGE_NAME;
    public static String signKey = SIGN_KEY;
    public static final String DEVUID;
    public static final long FIRST_LAUNCH_TIME;
    public static final String USER_AGENT = "drive;" + VERSION_NAME + ";Android;" + Build.VERSION.RELEASE
            + ";" + Build.MODEL;

    private static volatile String clientType = "";

    static {
        String deviceId = null;
        long firstLaunch = System.currentTimeMillis();
        Context context = BaseShellApplication.getInstance();
        if (context != null) {
            ConfigManager2 global = ConfigManager2.getInstance();
            deviceId = global.getString(KEY_DEVICE_ID, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                global.putString(KEY_DEVICE_ID, deviceId);
            }
            if (global.hasValue(KEY_FIRST_LAUNCH)) {
                firstLaunch = global.getLong(KEY_FIRST_LAUNCH);
            } else {
                global.putLong(KEY_FIRST_LAUNCH, firstLaunch);
            }
        }
        DEVUID = deviceId != null ? deviceId : UUID.randomUUID().toString().replace("-", "").toUpperCase();
        FIRST_LAUNCH_TIME = firstLaunch;
    }

    // The names that callers use for the values above.
    public static final String userAgent = USER_AGENT;
    public static final String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";
    public static final String VERSION_DEFINED = VERSION_NAME;
    public static final String versionName = VERSION_NAME;
    public static final long firstLaunchTime = FIRST_LAUNCH_TIME;
    public static final String deviceId = DEVUID;
    public static final String deviceUid = DEVUID;
    public static final String appId = APP_ID;
    public static final String CLIENT_VERSION = VERSION_NAME;
    public static final String APP_VERSION = VERSION_NAME;
    public static final String channel = CHANNEL;
    public static final String CUID = DEVUID;
    public static final String VERSION = VERSION_NAME;
    public static final String APPLICATION_ID = PACKAGE_NAME;
    public static final String appKey = SIGN_KEY;
    public static final String appVersion = VERSION_NAME;
    public static final String MAIN_PROCESS_NAME = PACKAGE_NAME;

    private AppConstants() {
    }

    public static String getAppId() {
        return APP_ID;
    }

    public static void setClientType(String type) {
        clientType = type;
    }

    public static String getChannel() {
        return CHANNEL;
    }

    public static String getChannelNo() {
        return CHANNEL;
    }

    public static String getClientType() {
        return clientType;
    }

    /** Scheme of the app's own wrap links ("moder://..."), the one the launcher routes. */
    public static String getWrapScheme() {
        return "moder";
    }

    /** Play feature delivery is not used by this build: every feature is in the app. */
    public static boolean isDynamicFeatureEnabled() {
        return false;
    }
}
