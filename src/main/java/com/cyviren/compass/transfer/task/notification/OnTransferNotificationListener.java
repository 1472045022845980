/*
 * Callback contract that reports a transfer's progress and its batch counts (total, succeeded and
 * failed tasks) together with its status, and returns a boolean result.
 */
package com.cyviren.compass.transfer.task.notification;

import java.util.List;

public interface OnTransferNotificationListener {
    boolean notifyTransfer(long taskId, double totalSize, int currentTransferredSize, int totalTasks,
                           int successTasks, int failureTasks, int status, boolean isBackupUploadTask,
                           List<String> patchTasksCount);
}
