package com.jaldevel.drive.kernel.architecture.config;

/**
 * The current account's settings under the names older callers use; the same file as
 * ConfigManager3.
 */
public final class AppConfig extends ConfigStore {

    static final String FILE = ConfigManager3.FILE;

    private static final AppConfig INSTANCE = new AppConfig();

    private AppConfig() {
    }

    @Override
    protected String storeName() {
        return FILE;
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public static AppConfig getPreferences() {
        return INSTANCE;
    }

    public static AppConfig preferences() {
        return INSTANCE;
    }

    public static AppConfig getPrefs() {
        return INSTANCE;
    }

    public static AppConfig prefs() {
        return INSTANCE;
    }

    public static AppConfig getStore() {
        return INSTANCE;
    }

    public static AppConfig getSharedPreferences() {
        return INSTANCE;
    }
}
