package com.jaldevel.drive.service;

import android.app.Notification;

/**
 * Lets a task be asked for its state, deactivated, and given a notification to show.
 */
public interface ITaskActivable {

    /**
     * Deactivate task runtime state
     */
    void deactivate();

    /**
     * @return true if this task state is stopped.
     */
    boolean isStopped();

    /**
     * @return true if this task state is paused.
     */
    boolean isPaused();

    /**
     * @return true if this task state is running.
     */
    boolean isActive();

    /**
     * Shows a {@link Notification} for this object.
     */
    void showNotification(Notification notification);
}
