/*
 * A Throwable carrying an error code, used to ask for a retry when some condition occurs.
 */
package com.jaldevel.drive.transfer.transmitter.throwable;

/**
 * 某些条件制造的重试
 */
public class Retry extends Throwable {

    public int errorCode;

    /**
     * Private, so every instance has to be built with an error code.
     */
    private Retry() {
    }

    public Retry(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
