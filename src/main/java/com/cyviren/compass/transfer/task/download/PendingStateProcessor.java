/*
 * Puts an existing task back into the pending state, optionally with a new priority, and reports
 * its id.
 */
package com.cyviren.compass.transfer.task.download;

import com.cyviren.compass.transfer.base.Processor;
import com.cyviren.compass.transfer.task.TransferTask;

public class PendingStateProcessor extends Processor {

    private final String remoteUrl;
    private final String localPath;
    private TransferTask task;
    private final int priority;

    public PendingStateProcessor(String remoteUrl, String localPath, TransferTask task, int priority) {
        this.remoteUrl = remoteUrl;
        this.localPath = localPath;
        this.task = task;
        this.priority = priority;
    }

    /**
     * The listener is told before the row is reset. The recorder's user and save path are the
     * first two constructor arguments, while setPending reads only the task id.
     */
    @Override
    public void process() {
        if (task == null) {
            return;
        }

        if (onProcessListener != null) {
            onProcessListener.onProcess(task.taskId);
        }

        DownloadTaskRecorder recorder = new DownloadTaskRecorder(remoteUrl, localPath);
        recorder.setPending(task, priority);

        String s = "taskPath = " + task.getLocalPath();
    }
}
