package com.jaldevel.drive.kernel.app;

/** The app's own facts: the same values as com.jaldevel.drive.kernel.config.AppConstants. */
public final class AppConstants {

    public static final String userAgent = com.jaldevel.drive.kernel.config.AppConstants.USER_AGENT;

    private AppConstants() {
    }
}
