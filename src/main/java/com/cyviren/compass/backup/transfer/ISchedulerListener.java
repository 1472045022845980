package com.cyviren.compass.backup.transfer;

/**
 * 备份Scheduler监听器
 * 用观察者模式
 */

public interface ISchedulerListener {

    void onProgress(int progress);

    /**
     * Called when the scheduler ends, with 0 or the code it ended with.
     */
    void onComplete(int errorNo);
}
