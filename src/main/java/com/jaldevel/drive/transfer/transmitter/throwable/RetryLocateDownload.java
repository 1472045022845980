/*
 * A Throwable carrying an error code and a count, thrown to trigger a retry of the locate step.
 */
package com.jaldevel.drive.transfer.transmitter.throwable;

/**
 * 触发重试locate， 包含错误码和重试机制
 */
public class RetryLocateDownload extends Throwable {

    public int errorCode;

    /**
     * Stays -1 only when the private constructor is used; the public constructor always sets it
     * from its count argument.
     */
    public int mCount = -1;

    private RetryLocateDownload() {
    }

    public RetryLocateDownload(int errorCode, String message, int count) {
        super(message);
        this.errorCode = errorCode;
        mCount = count;
    }
}
