/*
 * Throwable that carries a numeric error code with its message; the code defaults to zero.
 */
package com.cyviren.compass.transfer.transmitter.throwable;

public class Retry extends Throwable {
    public int errorCode = 0;

    private Retry() {
    }

    public Retry(int errorCode, String error) {
        super(error);
        this.errorCode = errorCode;
    }
}
