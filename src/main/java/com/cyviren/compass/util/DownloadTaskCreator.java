/*
 * Queues a single file download. It normalises the size and name, and builds a transfer request
 * and a file info keyed by the file's id. It hands both to a new DownloadTaskManager built from
 * the current account's secret key and access token, then shows a toast.
 */
package com.cyviren.compass.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyviren.compass.account.Account;
import com.cyviren.compass.transfer.base.Processor;
import com.cyviren.compass.transfer.base.entity.TransferDataSource;
import com.cyviren.compass.transfer.base.entity.TransferFileInfo;
import com.cyviren.compass.transfer.base.entity.TransferSourceRange;
import com.cyviren.compass.transfer.task.DownloadTaskManager;
import com.cyviren.compass.transfer.task.download.request.model.TransferTaskRequest;
import com.cyviren.compass.ui.transfer.RejectAddTaskListener;
import com.jaldevel.drive.kernel.util.ToastUtils;

public class DownloadTaskCreator {
    private void enqueueTask(@NonNull String fileFsId, long fileSize, @Nullable String fileName,
                             @Nullable Processor.OnAddTaskListener onAddTaskListener, int downloadType) {
        // A negative size is stored as 0, so neither the range nor the file info carries a
        // negative length.
        long size = fileSize < 0 ? 0 : fileSize;
        // A null or empty name becomes "unknown".
        String name = TextUtils.isEmpty(fileName) ? "unknown" : fileName;
        // With no listener supplied, a RejectAddTaskListener stands in, so the request always
        // carries a non-null listener.
        TransferTaskRequest request = new TransferTaskRequest(new TransferDataSource(),
                new TransferSourceRange(fileFsId, size),
                onAddTaskListener == null ? new RejectAddTaskListener() : onAddTaskListener, downloadType);
        TransferFileInfo info = new TransferFileInfo(fileFsId, name, size);
        new DownloadTaskManager(
                Account.INSTANCE.getSecretKey(), Account.INSTANCE.getAccessToken()).addTask(info, request, null, 1);
        ToastUtils.showToast(2132279640);
    }

    public void addDownloadTask(@NonNull String fileFsId, long fileSize, @Nullable String fileName) {
        // Public entry point: no listener and download type 0.
        enqueueTask(fileFsId, fileSize, fileName, null, 0);
    }
}
