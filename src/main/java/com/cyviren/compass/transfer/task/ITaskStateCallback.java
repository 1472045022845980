/*
 * Contract for hearing when a task starts and when it is cancelled.
 */
package com.cyviren.compass.transfer.task;

public interface ITaskStateCallback {

    /** 任务开始回调*/
    void onStart();

    void onCancel();
}
