package com.jaldevel.drive.kernel.architecture.config;

/**
 * Switches set from the debug screens (e.g. IS_ONLINE_AD).
 */
public final class DebugKeyConfig extends ConfigStore {

    static final String FILE = "debug_key_config";

    private static final DebugKeyConfig INSTANCE = new DebugKeyConfig();
    public static final DebugKeyConfig instance = INSTANCE;

    private DebugKeyConfig() {
    }

    @Override
    protected String storeName() {
        return FILE;
    }
}
