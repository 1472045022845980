package com.cyviren.compass.transfer.transmitter;

import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.cyviren.compass.BaseApplication;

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

    public static synchronized TransmitterManager getInstance() {
        // Created lazily on the first call.
        if (instance == null) {
            instance = new TransmitterManager();
        }
        return instance;
    }

    public void reset(boolean enabled) {
        this.enabled.set(true);
    }

    /**
     * Tells the download scheduler to look at the waiting tasks again; nothing while transfers
     * are switched off. withAdded also announces that tasks were added.
     */
    public void scheduleTasks(boolean withAdded) {
        if (!enabled.get()) {
            return;
        }
        android.content.ContentResolver resolver = BaseApplication.getInstance2().getContentResolver();
        if (withAdded) {
            resolver.notifyChange(TransferContract.DownloadTasks.TASK_ADDED_URI, null, false);
        }
        resolver.notifyChange(TransferContract.DownloadTasks.START_SCHEDULER_URI, null, false);
    }

    /** Offline download calls {@link #scheduleTasks} under this name once a task was added. */
    public void setNeedRefresh(boolean withAdded) {
        scheduleTasks(withAdded);
    }

    /** The offline list calls {@link #scheduleTasks} under this name once a task was removed. */
    public void setPaused(boolean withAdded) {
        scheduleTasks(withAdded);
    }

    /** A backup task calls this with false once it has ended: the waiting transfers may run again. */
    public void setRunning(boolean running) {
        if (!running) {
            scheduleTasks(false);
        }
    }
}
