package com.jaldevel.drive.transfer.base;

public interface ITransferInterceptor {
    /**
     * Preparation hook. onIntercept takes an UploadInfo, whatever its parameter name says.
     */
    void onPrepare();

    /**
     * 拦截
     */
    void onIntercept(UploadInfo transferTask);
}
