package com.cyviren.compass.transfer.transmitter.statuscallback.preview;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;

import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.transfer.db.DownloadCloudFilesQuery;
import com.cyviren.compass.transfer.transmitter.statuscallback.ITransferStatusCallback;

/**
 * Status of a download task of the transfer list: writes the state, progress and rate into its
 * row of the account's download tasks and sends message 103 (the list's download change) with
 * the state. Error codes map to the row's state as in the preview callback: 103 (no Wi-Fi)
 * keeps the task waiting (100), every other error fails it (106).
 */
public class TransferStatusCallback implements ITransferStatusCallback {

    protected final ContentResolver mContentResolver;
    protected final int mTaskId;
    private final DownloadCloudFilesQuery store;
    protected final Uri mFinishUri;
    private final ContentValues values = new ContentValues();

    public TransferStatusCallback(ContentResolver resolver, String accountId, int taskId) {
        this.mContentResolver = resolver;
        this.mTaskId = taskId;
        this.store = new DownloadCloudFilesQuery(accountId);
        this.mFinishUri = TransferContract.DownloadTasks.buildTasksUri(accountId);
    }

    private void send(int state, int innerCode) {
        Bundle data = new Bundle(1);
        data.putInt("extra_info_num", innerCode);
        MessageDispatcher.ActionTracker.sendMessage(103, mTaskId, state, data);
    }

    @Override
    public void onStart() {
        store.updateTaskState(mContentResolver, mTaskId, 104, 0);
        send(104, 0);
    }

    @Override
    public void onPause() {
        store.updateTaskState(mContentResolver, mTaskId, 105, 0);
        send(105, 0);
    }

    @Override
    public void onSuccess(String newfile) {
        store.updateSuccess(mContentResolver, mFinishUri, mTaskId, 110, 0);
        send(110, 0);
    }

    @Override
    public void onFailed(int errno, String message) {
        int state = errno == 103 ? 100 : 106;
        int innerCode;
        switch (errno) {
            case -7:
                innerCode = 4;
                break;
            case 1000:
                innerCode = 3;
                break;
            case 31066:
                innerCode = 1;
                break;
            case 31426:
                innerCode = 9;
                break;
            case 101:
            case 102:
            case 103:
                innerCode = errno;
                break;
            default:
                innerCode = 0;
                break;
        }
        store.updateFailure(mContentResolver, mFinishUri, mTaskId, state, innerCode, message);
        send(state, innerCode);
    }

    /** Written only while the row runs; a result of 0 (the task was paused or deleted) pauses the transmitter. */
    @Override
    public int onProgress(long offset, long rate) {
        values.clear();
        values.put("offset_size", offset);
        if (rate >= 0) {
            values.put("rate", rate);
        }
        return mContentResolver.update(mFinishUri, values, "_id=? AND state=?",
                new String[]{String.valueOf(mTaskId), "104"});
    }
}
