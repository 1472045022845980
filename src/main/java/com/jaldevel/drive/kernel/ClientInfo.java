package com.jaldevel.drive.kernel;

/** The app's own facts grouped for callers: the same values as config.AppConstants. */
public final class ClientInfo {

    public static final String channel = com.jaldevel.drive.kernel.config.AppConstants.CHANNEL;
    public static final AppConstants appConstants = new AppConstants();

    private ClientInfo() {
    }

    public static final class AppConstants {

        public static final String PACKAGE_NAME = com.jaldevel.drive.kernel.config.AppConstants.PACKAGE_NAME;
        public static final String AUTHORITY_PREFIX = PACKAGE_NAME;
        public static final String VERSION_NAME = com.jaldevel.drive.kernel.config.AppConstants.VERSION_NAME;
        /** The version as the app shows it to the user. */
        public static final String VERSION_DEFINED = VERSION_NAME;

        public String getAppId() {
            return com.jaldevel.drive.kernel.config.AppConstants.getAppId();
        }

        /** The app id used for the second storage box; this build has one id for both. */
        public static String getSecondBoxPcsAppId() {
            return com.jaldevel.drive.kernel.config.AppConstants.getAppId();
        }
    }

    public static final class Debug {

        private Debug() {
        }

        public static final class DebugConfig {

            public static final boolean isDebugEnabled = com.jaldevel.drive.kernel.config.build.BuildConfig.DEBUG;

            private DebugConfig() {
            }
        }

        public static final class DebugFlags {

            public static final boolean isTestMode = com.jaldevel.drive.kernel.config.build.BuildConfig.DEBUG;

            private DebugFlags() {
            }
        }
    }
}
