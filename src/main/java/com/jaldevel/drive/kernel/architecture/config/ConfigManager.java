package com.jaldevel.drive.kernel.architecture.config;

/**
 * The current account's settings under the load/save names; the same file as ConfigManager3.
 */
public final class ConfigManager extends ConfigStore {

    static final String FILE = ConfigManager3.FILE;

    private static final ConfigManager INSTANCE = new ConfigManager();

    private ConfigManager() {
    }

    @Override
    protected String storeName() {
        return FILE;
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }
}
