package com.jaldevel.drive.kernel.architecture.config;

/**
 * The current account's settings (cleared when the account changes), also under the load/save
 * names; PersonalConfig and AppConfig read and write the same file.
 */
public final class ConfigManager extends ConfigStore {

    static final String FILE = "personal_config";

    private static final ConfigManager INSTANCE = new ConfigManager();
    public static final ConfigManager instance = INSTANCE;
    public static final ConfigManager store = INSTANCE;
    public static final ConfigManager config = INSTANCE;
    public static final ConfigManager defaultStore = INSTANCE;

    private ConfigManager() {
    }

    @Override
    protected String storeName() {
        return FILE;
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public static ConfigManager getConfig() {
        return INSTANCE;
    }

    public static ConfigManager getStore() {
        return INSTANCE;
    }

    public static ConfigManager getConfigManager() {
        return INSTANCE;
    }

    public static ConfigManager getConfigStore() {
        return INSTANCE;
    }

    public static ConfigManager t() {
        return INSTANCE;
    }

    public static ConfigManager config() {
        return INSTANCE;
    }
}
