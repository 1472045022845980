/*
 * Adds start and pause notifications for backup uploads to the general transfer status callback.
 */
package com.cyviren.compass.backup.transmitter.statuscallback;

import com.cyviren.compass.transfer.transmitter.statuscallback.IStatusCallback;

public interface IBackupStatusCallback extends IStatusCallback {
    /**
     * 通知上传任务Uploader已启动
     */
    void onStart();

    /**
     * 停止上传后通知上传任务
     */
    void onPause();
}
