/*
 * Extends the status callbacks with start and pause notifications for transfers.
 */
package com.cyviren.compass.transfer.transmitter.statuscallback;

public interface ITransferStatusCallback extends IStatusCallback {

    void onStart();

    void onPause();
}
