/*
 * Upload-side base for transfer tasks that also reports each state change through
 * MessageDispatcher. A task built from a file takes its size from the local file, while one
 * rebuilt from a row keeps whatever the superclass set. onStart, onCancel and onFailed start, stop
 * or remove the transmitter. They then send message 102 carrying the task id, a status value and
 * both URLs.
 */
package com.cyviren.compass.transfer.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.jaldevel.drive.kernel.util.RFile;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.p2p.start.TransferStartHook;
import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.transfer.transmitter.p2p.OnP2PTaskListener;
import com.cyviren.compass.transfer.transmitter.p2p.P2PTaskInfo;

/**
 * 传输任务的基类
 */
abstract class AbstractUploadTask extends TransferTask {

    protected Context context;

    AbstractUploadTask(Context context, RFile file, String taskTag) {
        super(file, taskTag);
        this.taskType = 0;
        this.context = context;
        updateFileSize();
    }

    AbstractUploadTask(Context ctx, Cursor cursor) {
        super(cursor);
        this.taskType = 0;
        this.context = ctx;
    }

    /**
     * Leaves fileSize unchanged when the path is missing or is a directory.
     */
    private void updateFileSize() {
        if (localFile.exists() && localFile.isFile()) {
            fileSize = localFile.length();
        }
    }

    /**
     * arg2 becomes the message's second int: the current status on start (104) and cancel (105),
     * and the fixed value 10 on failure.
     */
    private void notifyStatus(int arg2) {
        Bundle data = new Bundle(2);
        data.putString("local_url", this.localFile.getUriString());
        data.putString("remote_url", remoteUrl);
        MessageDispatcher.ActionTracker.sendMessage(102, taskId, arg2, data);
    }

    @Override
    protected void onCancel() {
        status = 105;
        if (transmitter != null) {
            transmitter.stop();
            transmitter = null;
        }
        notifyStatus(status);
    }

    @Override
    protected void onFailed(boolean restartable) {
        // Read before the transmitter is removed, so it sees 104 if the status has not changed
        // since onStart.
        if (104 == status) {
            StatisticsLog.logEvent("upload_failed_user_cancel");
        }
        if (transmitter != null) {
            transmitter.remove(restartable);
            transmitter = null;
        }
        notifyStatus(10);
    }

    @Override
    protected void onStart(ContentResolver resolver, P2PTaskInfo p2PTaskInfo, OnP2PTaskListener listener) {
        TransferStartHook.onUploadStart();
        status = 104;
        transmitter = createTransmitter(resolver, p2PTaskInfo, listener);
        transmitter.start();
        notifyStatus(status);
    }
}
