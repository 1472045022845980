package com.cyviren.compass.backup.transfer;

/**
 * 备份Scheduler监听器
 * 用观察者模式
 */

public interface ISchedulerListener {

    void onProgress(int progress);

    /**
     * Receives a resource id rather than message text.
     */
    void onError(int errorResId);
}
