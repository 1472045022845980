package com.jaldevel.drive.kernel.architecture.config;

/**
 * Settings of the app as a whole under the names older callers use; the same file as
 * ConfigManager2.
 */
public final class ConfigStore2 extends ConfigStore {

    static final String FILE = ConfigManager2.FILE;

    private static final ConfigStore2 INSTANCE = new ConfigStore2();
    public static final ConfigStore2 prefs = INSTANCE;

    private ConfigStore2() {
    }

    @Override
    protected String storeName() {
        return FILE;
    }

    public static ConfigStore2 getInstance() {
        return INSTANCE;
    }

    public static ConfigStore2 preferences() {
        return INSTANCE;
    }

    public static ConfigStore2 getStore() {
        return INSTANCE;
    }

    public static ConfigStore2 getPrefs() {
        return INSTANCE;
    }

    public static ConfigStore2 getPreferences() {
        return INSTANCE;
    }
}
