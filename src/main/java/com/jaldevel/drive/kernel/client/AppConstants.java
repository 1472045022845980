package com.jaldevel.drive.kernel.client;

/** The app's own facts: the same values as com.jaldevel.drive.kernel.config.AppConstants. */
public final class AppConstants {

    public static final long firstLaunchTime = com.jaldevel.drive.kernel.config.AppConstants.FIRST_LAUNCH_TIME;
    public static final String userAgent = com.jaldevel.drive.kernel.config.AppConstants.USER_AGENT;
    public static final String deviceId = com.jaldevel.drive.kernel.config.AppConstants.DEVUID;
    public static final String deviceUid = com.jaldevel.drive.kernel.config.AppConstants.DEVUID;

    private AppConstants() {
    }
}
