package com.jaldevel.drive.kernel.clientinfo;

/** The app's own facts: the same values as com.jaldevel.drive.kernel.config.AppConstants. */
public final class AppConstants {

    public static final String appId = com.jaldevel.drive.kernel.config.AppConstants.APP_ID;

    private AppConstants() {
    }
}
