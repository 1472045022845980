/*
 * Contract for a backup scheduler: listener registration, start, and running or paused queries.
 */
package com.cyviren.compass.backup.transfer;

/**
 * 备份传输调度器
 */

public interface IBackupScheduler {

    void addListener(ISchedulerListener listener);

    void start();

    boolean isRunning();

    boolean isPaused();
}
