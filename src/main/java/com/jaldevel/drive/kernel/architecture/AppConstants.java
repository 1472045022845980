package com.jaldevel.drive.kernel.architecture;

/** The app's own facts: the same values as com.jaldevel.drive.kernel.config.AppConstants. */
public final class AppConstants {

    public static final String PACKAGE_NAME = com.jaldevel.drive.kernel.config.AppConstants.PACKAGE_NAME;
    /** What Android reports for the MAC address to apps since Android 6. */
    public static final String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";
    public static final int VERSION_CODE = com.jaldevel.drive.kernel.config.AppConstants.VERSION_CODE;
    public static final String VERSION_DEFINED = com.jaldevel.drive.kernel.config.AppConstants.VERSION_NAME;
    public static final String versionName = com.jaldevel.drive.kernel.config.AppConstants.VERSION_NAME;
    public static final String signKey = com.jaldevel.drive.kernel.config.AppConstants.SIGN_KEY;

    private AppConstants() {
    }
}
