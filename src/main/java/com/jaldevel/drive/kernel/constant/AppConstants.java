package com.jaldevel.drive.kernel.constant;

/** The app's own facts: the same values as com.jaldevel.drive.kernel.config.AppConstants. */
public final class AppConstants {

    public static final String CLIENT_VERSION = com.jaldevel.drive.kernel.config.AppConstants.VERSION_NAME;
    public static final String APP_VERSION = com.jaldevel.drive.kernel.config.AppConstants.VERSION_NAME;
    public static final String channel = com.jaldevel.drive.kernel.config.AppConstants.CHANNEL;
    public static final String CUID = com.jaldevel.drive.kernel.config.AppConstants.DEVUID;
    public static final String VERSION = com.jaldevel.drive.kernel.config.AppConstants.VERSION_NAME;
    public static final String PACKAGE_NAME = com.jaldevel.drive.kernel.config.AppConstants.PACKAGE_NAME;
    public static final String VERSION_NAME = com.jaldevel.drive.kernel.config.AppConstants.VERSION_NAME;
    public static final String userAgent = com.jaldevel.drive.kernel.config.AppConstants.USER_AGENT;
    public static final String DEVUID = com.jaldevel.drive.kernel.config.AppConstants.DEVUID;

    private AppConstants() {
    }

    public static String getAppId() {
        return com.jaldevel.drive.kernel.config.AppConstants.getAppId();
    }
}
