/*
 * Wakes the download engine for an existing task without writing any row. process does nothing
 * when the task is null. Otherwise it fires a content-change notification on the download-tasks
 * URI, so observers of that table re-read it. It then reports onTaskReady with the task's id.
 */
package com.cyviren.compass.ui.personalpage.download.processor;

import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.transfer.base.Processor;
import com.cyviren.compass.transfer.task.TransferTask;

/**
 * 通知下载引擎
 *
 */

public class NotifyProcessor extends Processor {

    private TransferTask task;

    public NotifyProcessor(TransferTask task){
        this.task = task;
    }

    @Override
    public void process() {
        if(task == null){
            return;
        }
        BaseApplication context = BaseApplication.getInstance();
        context.getBaseContext().getContentResolver().notifyChange(TransferContract.DownloadTasks.CONTENT_URI, null, false);
        if (this.processListener != null) {
            this.processListener.onTaskReady(task.taskId);
        }
        String logMessage = "taskPath = " + task.getLocalPath();
    }
}
