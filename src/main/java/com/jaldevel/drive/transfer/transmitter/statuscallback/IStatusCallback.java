/*
 * Callback for a download's progress, its success with a URL, and its failure with an error code.
 */
package com.jaldevel.drive.transfer.transmitter.statuscallback;

/**
 * 下载状态回调
 */
public interface IStatusCallback {
    int onProgress(long total, long finished);

    void onSuccess(String url);

    void onError(int errorCode, String reason);
}
