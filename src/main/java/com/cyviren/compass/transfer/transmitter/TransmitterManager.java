package com.cyviren.compass.transfer.transmitter;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 传输开关单例
 */
public class TransmitterManager {
    /** 是否启用 默认开启 调用reset赋值为true */
    public AtomicBoolean enabled;
    /** 单例 */
    private static TransmitterManager instance;

    public TransmitterManager() {
        // Transfers start enabled. The flag is atomic so other threads see a single value.
        enabled = new AtomicBoolean(true);
    }

    public static TransmitterManager getInstance() {
        // Created lazily on the first call.
        if (instance == null) {
            instance = new TransmitterManager();
        }
        return instance;
    }

    public void reset(boolean enabled) {
        this.enabled.set(true);
    }

}
