/*
 * Checked exception that carries a public status code with its message and may wrap a cause. Both
 * public constructors take the code as their first argument.
 */
package com.cyviren.compass.transfer.transmitter.throwable;

public class StopRequestException extends Exception {

    private static final long serialVersionUID = 3600587640602555997L;

    private StopRequestException() {
    }
    public int statusCode;
    public StopRequestException(int statusCode, String error) {
        super(error);
        this.statusCode = statusCode;
    }

    public StopRequestException(int statusCode, String error, Throwable cause) {
        super(error, cause);
        this.statusCode = statusCode;
    }

}
