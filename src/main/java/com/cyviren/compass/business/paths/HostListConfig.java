package com.cyviren.compass.business.paths;

/**
 * The hosts that the app's own requests may go to: the server of {@link AppConfig} under its
 * domain names.
 */
public final class HostListConfig {
    private HostListConfig() {
    }

    public static String[] getHostList() {
        return AppConfig.getDomains();
    }
}
