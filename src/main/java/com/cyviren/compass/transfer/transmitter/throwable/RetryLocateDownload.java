/*
 * Throwable that carries an error code and a status with its message, all three set by its
 * constructor.
 */
package com.cyviren.compass.transfer.transmitter.throwable;

public class RetryLocateDownload extends Throwable {
    public int errorCode = 0;
    public int status = -1;

    public RetryLocateDownload(int errorCode, String error, int status) {
        super(error);
        this.errorCode = errorCode;
        this.status = status;
    }
}
