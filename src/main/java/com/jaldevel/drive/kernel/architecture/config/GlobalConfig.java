package com.jaldevel.drive.kernel.architecture.config;

/**
 * Settings of the app as a whole; the same file as ConfigManager2.
 */
public final class GlobalConfig extends ConfigStore {

    static final String FILE = ConfigManager2.FILE;

    private static final GlobalConfig INSTANCE = new GlobalConfig();

    private GlobalConfig() {
    }

    @Override
    protected String storeName() {
        return FILE;
    }

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }
}
