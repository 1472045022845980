package com.cyviren.compass.transfer.transmitter.statuscallback.preview;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;

import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.transfer.transmitter.statuscallback.ITransferStatusCallback;

/**
 * Status of an upload task: writes the state, progress and rate into its row of the upload tasks
 * named by the key and sends message 102 (the list's upload change) with the state. 103 (no
 * Wi-Fi) keeps the task waiting (100), every other error fails it (106) with the error as its
 * inner code.
 */
public class UploadTaskStatusCallback implements ITransferStatusCallback {

    private final ContentResolver resolver;
    private final int taskId;
    private final Uri tasksUri;
    private final ContentValues values = new ContentValues();

    public UploadTaskStatusCallback(ContentResolver resolver, String key, int taskId) {
        this.resolver = resolver;
        this.taskId = taskId;
        this.tasksUri = TransferContract.UploadTasks.buildUri(key);
    }

    private int update(ContentValues values) {
        try {
            return resolver.update(tasksUri, values, "_id=?", new String[]{String.valueOf(taskId)});
        } catch (Exception e) {
            return 0;
        }
    }

    private void setState(int state, int innerCode) {
        ContentValues v = new ContentValues(3);
        v.put("state", state);
        v.put("rate", 0);
        v.put("extra_info_num", innerCode);
        update(v);
        Bundle data = new Bundle(1);
        data.putInt("extra_info_num", innerCode);
        MessageDispatcher.ActionTracker.sendMessage(102, taskId, state, data);
    }

    @Override
    public void onStart() {
        setState(104, 0);
    }

    @Override
    public void onPause() {
        setState(105, 0);
    }

    @Override
    public void onSuccess(String newfile) {
        setState(110, 0);
    }

    @Override
    public void onFailed(int errno, String message) {
        setState(errno == 103 ? 100 : 106, errno);
    }

    /** A result of 0 (the row is gone: the task was deleted) pauses the transmitter. */
    @Override
    public int onProgress(long offset, long rate) {
        values.clear();
        values.put("offset_size", offset);
        if (rate >= 0) {
            values.put("rate", rate);
        }
        return update(values);
    }
}
