package com.cyviren.compass.transfer.base;

/**
 * Receives progress and every subtask a Processor produces while it runs.
 * Listeners override only the calls they need. The processors report a known or queued task
 * through onProcess/onTaskReady and a task written for a file through onTaskProcessed; these are
 * handed on to onProcessStart and onProcessed.
 */
public interface OnProcessListener {
    /**
     * 回调进度
     * @param progress 进度
     */
    default void onProgress(int progress) {
    }

    /**
     * 回调处理出的子任务
     * @param total 子任务总数
     * @param subTask 子任务
     */
    default void onProcessItem(int total, FileInfo subTask) {
    }

    /** The task with this id is queued or already known. */
    default void onProcessStart(int taskId) {
    }

    /** The task with this id was written for the given file. */
    default void onProcessed(int taskId, FileInfo fileInfo) {
    }

    default void onProcessUpdate(int taskId, FileInfo fileInfo) {
    }

    default void onStateChanged(int state) {
    }

    default void onAllProcessed(int count) {
    }

    default void onProcess(int taskId) {
        onProcessStart(taskId);
    }

    default void onTaskReady(int taskId) {
        onProcessStart(taskId);
    }

    default void onTaskProcessed(int taskId, FileInfo fileInfo) {
        onProcessStart(taskId);
        onProcessed(taskId, fileInfo);
        onProcessUpdate(taskId, fileInfo);
    }
}
