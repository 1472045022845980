/*
 * Callbacks a transfer uses to report success, failure with an error number, and progress.
 */
package com.cyviren.compass.transfer.transmitter.statuscallback;

public interface IStatusCallback {

    void onSuccess(String newfile);

    void onFailed(int errno, String message);

    int onProgress(long offset, long rate);
}
