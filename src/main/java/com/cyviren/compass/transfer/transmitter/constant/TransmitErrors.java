package com.cyviren.compass.transfer.transmitter.constant;

/**
 * Messages of the transmit stop codes that a transmitter checks before each block.
 */
public final class TransmitErrors {

    private TransmitErrors() {
    }

    public static String getMessage(int code) {
        switch (code) {
            case 101:
                return "network blocked";
            case 102:
                return "network not connected";
            case 103:
                return "wifi required";
            default:
                return "transmit error " + code;
        }
    }
}
