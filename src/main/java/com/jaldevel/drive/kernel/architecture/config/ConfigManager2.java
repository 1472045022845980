package com.jaldevel.drive.kernel.architecture.config;

/**
 * Settings of the app as a whole, kept across accounts; GlobalConfig and ConfigStore2 read
 * and write the same file.
 */
public final class ConfigManager2 extends ConfigStore {

    static final String FILE = "global_config";

    private static final ConfigManager2 INSTANCE = new ConfigManager2();

    private ConfigManager2() {
    }

    @Override
    protected String storeName() {
        return FILE;
    }

    public static ConfigManager2 getInstance() {
        return INSTANCE;
    }

    public static ConfigManager2 getConfigStore() {
        return INSTANCE;
    }

    public static ConfigManager2 getConfig() {
        return INSTANCE;
    }

    public static ConfigManager2 get() {
        return INSTANCE;
    }
}
