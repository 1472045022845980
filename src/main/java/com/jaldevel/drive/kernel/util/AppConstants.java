package com.jaldevel.drive.kernel.util;

/** The app's own facts: the same values as com.jaldevel.drive.kernel.config.AppConstants. */
public final class AppConstants {

    public static final String MAIN_PROCESS_NAME = com.jaldevel.drive.kernel.config.AppConstants.PACKAGE_NAME;

    private AppConstants() {
    }
}
