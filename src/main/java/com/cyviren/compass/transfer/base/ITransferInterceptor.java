package com.cyviren.compass.transfer.base;

/**
 * Watches the uploads of one request: told of each task that the queue accepted, then once when the
 * request's tasks have been added.
 */
public interface ITransferInterceptor {

    /**
     * 拦截: one upload task was accepted into the queue.
     */
    void onIntercept(TransferInfo info);

    /**
     * Every task of the request has been handed to the queue.
     */
    void onFinish();
}
