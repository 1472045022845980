package com.jaldevel.drive.kernel.env;

/** The app's own facts: the same values as com.jaldevel.drive.kernel.config.AppConstants. */
public final class AppConstants {

    public static final String appKey = com.jaldevel.drive.kernel.config.AppConstants.SIGN_KEY;
    public static final String deviceId = com.jaldevel.drive.kernel.config.AppConstants.DEVUID;
    public static final String appVersion = com.jaldevel.drive.kernel.config.AppConstants.VERSION_NAME;
    public static final long firstLaunchTime = com.jaldevel.drive.kernel.config.AppConstants.FIRST_LAUNCH_TIME;

    private AppConstants() {
    }

    public static String getAppId() {
        return com.jaldevel.drive.kernel.config.AppConstants.getAppId();
    }
}
