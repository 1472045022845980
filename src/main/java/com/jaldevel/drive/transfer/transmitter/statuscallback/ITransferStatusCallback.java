/*
 * Extends the status callback with notices for when a transfer starts and pauses.
 */
package com.jaldevel.drive.transfer.transmitter.statuscallback;

/**
 * 传输状态回调接口
 */
public interface ITransferStatusCallback extends IStatusCallback {
    void onStart();

    void onPause();
}
