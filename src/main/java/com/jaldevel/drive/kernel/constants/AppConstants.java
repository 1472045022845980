package com.jaldevel.drive.kernel.constants;

/** The app's own facts: the same values as com.jaldevel.drive.kernel.config.AppConstants. */
public final class AppConstants {

    public static final String APPLICATION_ID = com.jaldevel.drive.kernel.config.AppConstants.PACKAGE_NAME;

    private AppConstants() {
    }
}
