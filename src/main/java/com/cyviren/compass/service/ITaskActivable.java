/*
 * Declares what a task exposes: activation, its active, cancelled and runnable state, and a
 * notification update.
 */
package com.cyviren.compass.service;

import android.app.Notification;

/**
 * 任务活跃接口
 */
public interface ITaskActivable {
    /**
     * 激活任务
     */
    void activate();

    /**
     * 判断任务是不是活跃的
     */
    boolean isActive();

    boolean isCancelled();

    boolean isRunnable();

    void updateNotification(Notification notification);
}
