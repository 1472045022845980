/*
 * A checked exception that stops a request and carries an integer exit code with its message and,
 * optionally, its cause.
 */
package com.jaldevel.drive.transfer.transmitter.throwable;

/**
 * 停止请求异常
 */
public class StopRequestException extends Exception {
    private static final long serialVersionUID = 3600587640602555997L;

    /**
     * Exit code for this request.
     */
    public int errorCode;

    /**
     * Private, so every instance has to be built with an exit code.
     */
    private StopRequestException() {

    }

    public StopRequestException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public StopRequestException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
