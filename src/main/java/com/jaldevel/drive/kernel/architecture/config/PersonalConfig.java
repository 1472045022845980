package com.jaldevel.drive.kernel.architecture.config;

/**
 * The current account's settings; the same file as ConfigManager3.
 */
public final class PersonalConfig extends ConfigStore {

    static final String FILE = ConfigManager3.FILE;

    private static final PersonalConfig INSTANCE = new PersonalConfig();

    private PersonalConfig() {
    }

    @Override
    protected String storeName() {
        return FILE;
    }

    public static PersonalConfig getInstance() {
        return INSTANCE;
    }
}
