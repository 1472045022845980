package com.jaldevel.drive.kernel.architecture.config;

/**
 * Settings of the app as a whole, kept across accounts, also under the names older callers use.
 */
public final class GlobalConfig extends ConfigStore {

    static final String FILE = "global_config";

    private static final GlobalConfig INSTANCE = new GlobalConfig();
    public static final GlobalConfig prefs = INSTANCE;

    private GlobalConfig() {
    }

    @Override
    protected String storeName() {
        return FILE;
    }

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    public static GlobalConfig getConfigStore() {
        return INSTANCE;
    }

    public static GlobalConfig getConfig() {
        return INSTANCE;
    }

    public static GlobalConfig get() {
        return INSTANCE;
    }

    public static GlobalConfig preferences() {
        return INSTANCE;
    }

    public static GlobalConfig getStore() {
        return INSTANCE;
    }

    public static GlobalConfig getPrefs() {
        return INSTANCE;
    }

    public static GlobalConfig getPreferences() {
        return INSTANCE;
    }
}
