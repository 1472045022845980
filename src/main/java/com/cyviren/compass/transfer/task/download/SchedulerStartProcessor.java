/*
 * Restarts download scheduling for an existing task by notifying the scheduler-start URI. It then
 * reports the task id to the listener and sends the action tracker the same message that
 * DownloadTaskRecorder.update sends.
 */
package com.cyviren.compass.transfer.task.download;

import android.os.Bundle;

import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.transfer.base.Processor;
import com.cyviren.compass.transfer.task.TransferTask;

class SchedulerStartProcessor extends Processor {

    private TransferTask task;

    SchedulerStartProcessor(String userName, TransferTask task, int priority) {
        this.task = task;
    }

    @Override
    public void process() {
        // A null task ends processing before even the scheduler notification.
        if (task == null) {
            return;
        }

        // 启动调度器
        BaseApplication.getInstance().getContentResolver()
                .notifyChange(TransferContract.DownloadTasks.START_SCHEDULER_URI, null, false);
        if (onProcessListener != null) {
            onProcessListener.onProcess(task.taskId);
        }
        final Bundle bundle = new Bundle(2);
        bundle.putString("remote_url", task.remoteUrl);
        bundle.putString("local_url", task.getLocalPath());
        MessageDispatcher.ActionTracker.sendMessage(103, task.taskId, 110, bundle);
    }
}
