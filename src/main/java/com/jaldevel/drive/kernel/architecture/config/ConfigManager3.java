package com.jaldevel.drive.kernel.architecture.config;

/**
 * The current account's settings (cleared when the account changes); ConfigManager,
 * PersonalConfig and AppConfig read and write the same file.
 */
public final class ConfigManager3 extends ConfigStore {

    static final String FILE = "personal_config";

    private static final ConfigManager3 INSTANCE = new ConfigManager3();
    public static final ConfigManager3 instance = INSTANCE;
    public static final ConfigManager3 store = INSTANCE;
    public static final ConfigManager3 config = INSTANCE;
    public static final ConfigManager3 defaultStore = INSTANCE;

    private ConfigManager3() {
    }

    @Override
    protected String storeName() {
        return FILE;
    }

    public static ConfigManager3 getInstance() {
        return INSTANCE;
    }

    public static ConfigManager3 getConfig() {
        return INSTANCE;
    }

    public static ConfigManager3 getStore() {
        return INSTANCE;
    }

    public static ConfigManager3 getConfigManager() {
        return INSTANCE;
    }

    public static ConfigManager3 getConfigStore() {
        return INSTANCE;
    }

    public static ConfigManager3 config() {
        return INSTANCE;
    }
}
